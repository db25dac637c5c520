/*
 * Feeds HttpTool download events into the owning DownloadTask's shared fields. Start sets the
 * dialog maximum to the total size, each chunk adds to the running byte count and refreshes both
 * the bar and the "downloaded/total" text, and the end marks the task finished so CancelListener
 * keeps the file.
 */
package com.ai.ipu.mobile.dynamic.app;

import android.text.format.Formatter;

import com.ai.ipu.basic.net.http.HttpTool;

class DownloadProgressListener extends HttpTool.DownloadOper {
    DownloadProgressListener(DownloadTask task) {
        this.task = task;
    }

    final DownloadTask task;

    @Override
    public void downloading(int totalBytes, int len) {
        super.downloading(totalBytes, len);
        // The count is cumulative; for example chunks of 4096 and 1024 bytes give 5120 shown
        // against the total.
        task.downloadedBytes += len;
        task.progressDialog.setProgressNumberFormat(Formatter.formatFileSize(task.context, task.downloadedBytes) + "/"
                + Formatter.formatFileSize(task.context, totalBytes));
        task.progressDialog.setProgress(task.downloadedBytes);
    }

    @Override
    public void endDownload(boolean result, String errMsg) {
        super.endDownload(result, errMsg);
        task.finished = true;

        if (task.progressDialog != null && task.progressDialog.isShowing()) {
            task.progressDialog.dismiss();
            // Nulled here so onPostExecute's own null check skips a second dismiss.
            task.progressDialog = null;
        }
    }

    @Override
    public void startDownload(int totalBytes) {
        super.startDownload(totalBytes);
        task.progressDialog.setMax(totalBytes);
    }
}
