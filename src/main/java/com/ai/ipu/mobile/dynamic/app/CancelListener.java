/*
 * Cancels the owning download when its progress dialog is cancelled, and deletes the partial APK
 * if the download had not yet ended.
 */
package com.ai.ipu.mobile.dynamic.app;

import android.content.DialogInterface;

import com.ai.ipu.basic.file.FileUtil;

/**
 * 取消操作时删除文件
 */
class CancelListener implements DialogInterface.OnCancelListener {
    CancelListener(DownloadTask task) {
        this.task = task;
    }

    final DownloadTask task;

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);

        if (!task.finished) {
            FileUtil.deleteFile(task.menu.getApkPath());
        }
    }
}
