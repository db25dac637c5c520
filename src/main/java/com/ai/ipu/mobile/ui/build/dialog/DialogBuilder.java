package com.ai.ipu.mobile.ui.build.dialog;

import android.content.Context;

/**
 * DialogBuilder，通过继承构建对话框
 *
 * @param <Type> 对话框类型
 */
public abstract class DialogBuilder<Type> {
    /**
     * Kept for subclasses so they can build the dialog against this context.
     */
    protected Context context;

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public DialogBuilder(Context context) {
        // The reference is stored as given, with no null check.
        this.context = context;
    }

    /**
     * 返回对话框对象
     *
     * @return 对话框对象
     */
    public abstract Type build();

    /**
     * 获得上下文
     *
     * @return 上下文
     */
    public Context getContext() {
        return context;
    }
}
