/*
 * Supplies one ProgressDialog, created with the context, whose show() only displays it when the
 * context is an Activity that MobileClient reports as running; the builder's build() configures
 * and returns that same instance on every call.
 */
package com.ai.ipu.mobile.ui.build.dialog.progressdialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.ai.ipu.mobile.frame.client.MobileClient;

/**
 * 简易进度框
 */
public class SimpleProgressDialog extends ProgressDialogBuilder<SimpleProgressDialog> {
    protected ProgressDialog progressDialog;

    private static String logTag = "SimpleProgressDialog";

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public SimpleProgressDialog(Context context) {
        super(context);
        progressDialog = new ProgressDialog(context) {
            @Override
            public void show() {
                // A non-Activity context never reaches super.show(); a stopped Activity only gets
                // an error log.
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (MobileClient.isActivityrunning(activity)) {
                        super.show();
                    } else {
                        Log.e(logTag, "SimpleProgressDialog showing when activity not running -" + context);
                    }
                }
            }

        };
    }

    @Override
    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }
}
