/*
 * Base for builders that create views from a stored context and can walk a view up to its topmost
 * ViewGroup ancestor.
 */
package com.ai.ipu.mobile.ui.build.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.ai.ipu.mobile.ui.build.IBuilder;

/**
 * ViewBuilder，提供创建View对象的方法
 */
public abstract class ViewBuilder implements IBuilder {
    protected Context context;

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public ViewBuilder(Context context) {
        this.context = context;
    }

    /**
     * 获得上下文
     *
     * @return 上下文
     */
    public Context getContext() {
        return this.context;
    }

    /**
     * 获得本View的容器
     *
     * @param view 现有的View
     * @return View的顶级容器
     */
    protected View getParentView(View view) {
        // Recurses upward while the parent is a ViewGroup; a detached view, or one whose parent is
        // not a ViewGroup such as the window root, is returned as is.
        View parent = view;
        if (view.getParent() == null) {
            return parent;
        }
        ViewParent pparent = view.getParent();
        if (pparent instanceof ViewGroup) {
            // 根据view的链定向,找到view的最上层的parent节点
            parent = getParentView((ViewGroup) pparent);
        }
        return parent;
    }
}
