/*
 * Collects progress dialog settings through chained setters and applies them in one pass to a
 * dialog instance the subclass supplies. Type is the subclass itself, so each setter casts this to
 * it and returns it, letting a chain keep the subclass type. build() asks getProgressDialog() for
 * the instance, then sets style, centred gravity, cancel behaviour and number format, and copies
 * icon, title and message only when they are non-null.
 */
package com.ai.ipu.mobile.ui.build.dialog.progressdialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import com.ai.ipu.mobile.ui.build.dialog.DialogBuilder;

/**
 * ProgressDialogBuilder，使用这个对象创建进度条
 */
public abstract class ProgressDialogBuilder<Type> extends DialogBuilder<ProgressDialog> {
    protected boolean cancelable;
    protected boolean canceledOnTouchOutside;
    protected Drawable icon;
    protected String title;
    protected String message;
    protected String format;
    protected int progressDialogStyle;
    /**
     * Same values as ProgressDialog's spinner and horizontal styles, which setProgressStyle passes
     * straight through.
     */
    protected final int STYLE_SPINNER = 0;// 圆框转圈等待进度
    protected final int STYLE_HORIZONTAL = 1;// 进度条直线进度

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public ProgressDialogBuilder(Context context) {
        super(context);
        progressDialogStyle = STYLE_SPINNER;
        cancelable = true;
        canceledOnTouchOutside = false;
        // Default format: with progress 5 and maximum 100 the dialog shows 5/100.
        format = "%1d/%2d";
    }

    @Override
    public ProgressDialog build() {
        // The subclass decides whether a new or reused dialog comes back; with a reused one, a
        // null icon, title or message leaves whatever was set before.
        ProgressDialog progressDialog = getProgressDialog();
        progressDialog.setProgressStyle(progressDialogStyle);
        progressDialog.getWindow().setGravity(Gravity.CENTER);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        progressDialog.setProgressNumberFormat(format);
        if (icon != null) {
            progressDialog.setIcon(icon);
        }
        if (title != null) {
            progressDialog.setTitle(title);
        }
        if (message != null) {
            progressDialog.setMessage(message);
        }
        return progressDialog;
    }

    /**
     * 获得实例
     *
     * @return 进度框实例
     */
    public abstract ProgressDialog getProgressDialog();

    /**
     * 设置是否启动取消
     *
     * @param cancelable 是否可取消
     */
    public Type setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        // Unchecked cast; it holds only when the subclass passes its own type as Type, as
        // SimpleProgressDialog does.
        return (Type) this;
    }

    /**
     * 设置是否点击外部自动取消
     *
     * @param canceledOnTouchOutside 点击外部是否取消
     */
    public Type setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return (Type) this;
    }

    /**
     * 设置进度条Icon
     *
     * @param icon 图标
     */
    public Type setIcon(Drawable icon) {
        this.icon = icon;
        return (Type) this;
    }

    /**
     * 设置进度条提示消息
     *
     * @param message 提示消息
     */
    public Type setMessage(String message) {
        this.message = message;
        return (Type) this;
    }

    /**
     * 设置进度数据的显示格式 例如format="%1d/%2d"，进度数据显示为 1/100，"%1d"为当前进度，"%2d"为进度最大值
     *
     * @param format 显示格式
     */
    public Type setProgressNumberFormat(String format) {
        this.format = format;
        return (Type) this;
    }

    /**
     * 设置进度条样式，{@link #STYLE_SPINNER},{@link #STYLE_HORIZONTAL}
     *
     * @param style 样式
     */
    public Type setProgressStyle(int style) {
        this.progressDialogStyle = style;
        return (Type) this;
    }

    /**
     * 设置进度标题Title
     *
     * @param title 标题
     */
    public Type setTitle(String title) {
        this.title = title;
        return (Type) this;
    }

}
