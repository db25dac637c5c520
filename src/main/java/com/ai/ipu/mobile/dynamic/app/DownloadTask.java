/*
 * Downloads one file on a background thread while a horizontal progress dialog is shown, then
 * reports the outcome to a DownloadCallback. onPreExecute builds and shows the dialog before
 * doInBackground runs; DownloadProgressListener and CancelListener update and cancel it through
 * the package-visible fields, and onPostExecute dismisses it and calls onSuccess or onFailure.
 */
package com.ai.ipu.mobile.dynamic.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;

import com.ai.ipu.basic.net.http.HttpTool;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.ui.build.dialog.progressdialog.SimpleProgressDialog;

import java.io.File;

    final class DownloadTask extends AsyncTask<String, Integer, Integer> {
        DownloadTask(Context context, NativeMenu menu, NativeMenuManager.DownloadCallback callback) {
            this.context = context;
            this.menu = menu;
            this.callback = callback;
        }

        final Context context;
        final NativeMenu menu;
        final NativeMenuManager.DownloadCallback callback;
        ProgressDialog progressDialog;
        /**
         * Written by DownloadProgressListener; finished tells CancelListener whether the file is
         * complete.
         */
        int downloadedBytes = 0;
        boolean finished = false;

        @Override
        protected Integer doInBackground(String... params) {
            // Callers pass the download URL first and the local target path second, as
            // NativeMenuManager.downloadApk does.
            String targetUrl = params[0];
            String targetPath = params[1];

            try {
                File apkFile = new File(targetPath);
                File apkDirFile = apkFile.getParentFile();

                // Missing parent directories are created first; if that fails the task returns 1.
                if(!apkDirFile.exists()){
                    if (!apkDirFile.mkdirs()){
                        HintUtil.tip((Activity) context, "下载文件夹创建失败!");
                        return 1;
                    }
                }

                HttpTool.httpDownload(targetUrl, targetPath, 5000,
                        new DownloadProgressListener(this));
            }
            catch (Exception e) {
                e.printStackTrace();
                return 1;
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer mark) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // Only 0 and 1 are ever returned, so exactly one callback runs.
            if (0 == mark) {
                callback.onSuccess();
            }
            else if (1 == mark) {
                callback.onFailure();
            }
        }

        @Override
        protected void onPreExecute() {
            SimpleProgressDialog builder = new SimpleProgressDialog(context)
                    .setMessage("下载进度...");
            builder.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Starts at 0 until startDownload supplies the real total.
            builder.getProgressDialog().setMax(0);
            builder.getProgressDialog().getWindow().setGravity(Gravity.CENTER);
            progressDialog = builder.build();
            // Cancelling the dialog cancels this task and may delete the partial file.
            progressDialog.setOnCancelListener(new CancelListener(this));
            progressDialog.show();
        }
    }
