/*
 * Brings local resource files up to date with the server's versions and shows progress while it
 * does so. updateResource starts a background thread that fetches the resource key and the remote
 * versions, then calls downloadResource. downloadResource hands each entry of the update map to a
 * five-thread pool running downloadItem, and polls until the items are counted or the pool
 * terminates; it then calls the subclass's downloadComplete. Workers share downloadCount and
 * downloadFailedList under the instance lock, and report progress as message code 2 either to the
 * internal dialog handler or to a handler the caller supplies.
 */
package com.ai.ipu.mobile.frame.template;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.net.http.HttpTool;
import com.ai.ipu.basic.thread.IpuThread;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.config.ServerPageConfig;
import com.ai.ipu.mobile.frame.multiple.MultipleManager;
import com.ai.ipu.mobile.security.RequestCrypto;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.ui.build.dialog.progressdialog.SimpleProgressDialog;
import com.ai.ipu.mobile.util.Constant;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.ai.ipu.mobile.util.Messages;
import com.wade.mobile.util.CpuArchitecture;

import app.crypto.DigestUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 模版下载器抽象类
 *
 */
public abstract class TemplateDownloader {
    private static final String LOG_TAG = "TemplateDownloader";
    private Activity activity;
    /**
     * Replaced by a fresh five-thread pool in downloadResource once shut down, so one downloader
     * can run more than one pass.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(5);
    private Constant.LoadingDialogStyle loadingDialogStyle = Constant.LoadingDialogStyle.HORIZONTAL;
    /**
     * Set only by the two-argument constructor, and receives progress code 2 only while
     * resDialogHandler is null.
     */
    private Handler externalHandler;
    /**
     * Message codes: 1 shows the update dialog, 2 refreshes its progress and 3 dismisses it; when
     * this is null, progress goes to externalHandler instead.
     */
    private Handler resDialogHandler;
    private ProgressDialog resProgressDialog;
    /**
     * Codes: 1 shows the dialog displayed while remote versions are fetched, and 2 dismisses it.
     */
    private Handler takeVersionHandler;
    private ProgressDialog takeVersionDialog;
    /**
     * Count of resources handled in the current pass, written by worker threads through
     * addDownloadCount and compared with ResVersionManager.getUpdateCount() to detect completion.
     */
    private int downloadCount;
    /**
     * Set by interrupt and never reset; checked between submissions, in the wait loop and after
     * the remote versions are fetched.
     */
    private boolean interrupted;
    private List<String[]> downloadFailedList; // 资源下载失败的文件列表

    /**
     * The Handler is created without a Looper argument, so this constructor has to run on a thread
     * that has a Looper, normally the UI thread.
     */
    public TemplateDownloader(Activity activity) {
        this.resDialogHandler = createResDialogHandler();
        this.activity = activity;
    }

    /**
     * No internal dialog handler is made here, so every progress update goes to the given handler
     * as an empty code 2 message, and the receiver reads the count through getDownloadCount.
     */
    public TemplateDownloader(Activity activity, Handler handler) {
        this.externalHandler = handler;
        this.activity = activity;
    }

    /**
     * Holds the instance lock so concurrent workers don't lose increments; the message carries no
     * number, so the receiver reads downloadCount itself.
     */
    private void addDownloadCount(int num) {
        synchronized (this) {
            this.downloadCount += num;
            if (this.resDialogHandler != null) {
                this.resDialogHandler.sendEmptyMessage(2);
            } else if (this.externalHandler != null) {
                this.externalHandler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Brings one remote path up to date and counts it, unless its recorded version already matches
     * or it is a libs entry outside the current CPU folder. A local file whose digest equals the
     * remote version is only recorded, not downloaded. Failed downloads are recorded and still
     * counted, but exceptions thrown before the download (a bad path, a directory error) propagate
     * and leave the item uncounted.
     */
    private void downloadItem(String remotePath) throws Exception {
        String localPath;
        // Library files for other CPU architectures are only marked as current, never downloaded
        // or counted.
        if (remotePath.startsWith(CpuArchitecture.LIBS_PATH)
                && !remotePath.startsWith(CpuArchitecture.CPU_ARCHITECTURE_PATH)) {
            ResVersionManager.setLocalResVersion(remotePath, ResVersionManager
                    .getRemoteResVersion(remotePath));
            return;
        } else if (remotePath.startsWith("encrypt")) {
            // substring(8) drops the 7-character prefix plus the separator after it, so
            // 'encrypt/js/app.js' becomes 'js/app.js' under the base path.
            localPath = FileUtil.connectFilePath(TemplateManager.getBasePath(), remotePath.substring(8));
        } else {
            localPath = FileUtil.connectFilePath(TemplateManager.getBasePath(), remotePath);
        }
        // Rejects any '..' segment so the joined local path can't leave the base directory; the
        // libs branch above returns before this check.
        if (hasParentSegment(remotePath)) {
            throw new IllegalArgumentException("invalid resource path:" + remotePath);
        }
        File file = new File(localPath);
        // 资源是否存在，保证目录存在
        if (!file.exists()) {
            // The parent directory is everything before the last separator, so localPath must
            // contain Constant.FILE_SEPARATOR or substring throws.
            String dir = localPath.substring(0, localPath.lastIndexOf(Constant.FILE_SEPARATOR));
            if (!FileUtil.checkDir(dir)) {
                FileUtil.createDir(dir);
            }
        } else if (!"true".equals(MobileConfig.getInstance().getConfigValue("is_debug"))) {
            // 本地文件存在后，判断是否进行MD5的校验
            if (checkMD5BySuffix(remotePath)) {
                // 校验MD5，如果服务器的md5和本地文件的md5一致，则将该资源的版本写入本地缓存，不下载该资源；
                // 不一致则下载该资源。
                if (ResVersionManager.getRemoteResVersion(remotePath).equals(
                        DigestUtil.digestFilePath(localPath))) {
                    // The digest already matches, so only the recorded version is updated, which
                    // counts as one handled item; if that version was already recorded, nothing is
                    // counted.
                    if (!ResVersionManager.getRemoteResVersion(remotePath).equals(
                            ResVersionManager.getLocalResVersion(remotePath))) {
                        ResVersionManager.setLocalResVersion(remotePath, ResVersionManager
                                .getRemoteResVersion(remotePath));
                        addDownloadCount(1); // 已经更新
                    }
                    return;
                }
            } else {
                // 校验版本
                if (ResVersionManager.getRemoteResVersion(remotePath).equals(
                        ResVersionManager.getLocalResVersion(remotePath))) {
                    return;
                } else if (ResVersionManager.getRemoteResVersion(remotePath).equals(
                        DigestUtil.digestFilePath(localPath))) {
                    // The recorded version differs, but the file's digest equals the remote
                    // version, so the file is current and only the record is refreshed.
                    ResVersionManager.setLocalResVersion(remotePath, ResVersionManager
                            .getRemoteResVersion(remotePath));
                    addDownloadCount(1);// 已经更新
                    return;
                }
            }

        }
        // 下载资源
        String resUrl = FileUtil.connectFilePath(TemplateManager.getResBaseUrl(), remotePath);
        // The URL joins the resource base URL with the full remote path, keeping the 'encrypt'
        // prefix that the local path drops.
        try {
            HttpTool.httpDownload(resUrl, localPath);
            IpuMobileLog.d(LOG_TAG, "download resource successful:" + localPath);
            // The local version is recorded only after a successful download, so a failed item
            // still differs on the next pass.
            ResVersionManager.setLocalResVersion(remotePath, ResVersionManager
                    .getRemoteResVersion(remotePath));
        } catch (Exception e) {
            IpuMobileLog.e(LOG_TAG, "download resource failed:" + localPath);
            // 多个下载线程可能同时失败
            synchronized (this) {
                if (downloadFailedList == null) {
                    downloadFailedList = new ArrayList<String[]>();
                }
                // Each entry is {url, local path}; the list stays null until the first failure,
                // and callers of getDownloadFailedList take null to mean nothing failed.
                downloadFailedList.add(new String[]{resUrl, localPath});
            }
        }
        // Reached after both success and failure, so a failed download doesn't hold back the
        // completion check.
        addDownloadCount(1);// ++downloadCount
    }

    /**
     * Splits on both '/' and '\', so 'a\..\b' and 'a/ ../b' are caught, while names that only
     * contain dots, such as 'a..b', pass.
     */
    private static boolean hasParentSegment(String path) {
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment.trim())) {
                return true;
            }
        }
        return false;
    }

    private Handler createResDialogHandler() {
        return new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: // 更新资源提示框
                        // Built anew on each code 1 message, taking the progress maximum from
                        // ResVersionManager.updateCount at that moment.
                        resProgressDialog = createUpdateResProgressDialog();
                        resProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            // 取消本次更新
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling clears multiple-app mode, stops the loops through
                                // interrupt, then calls the cancelDownload hook; tasks already in
                                // the pool still run.
                                MultipleManager.setMultiple(false);
                                TemplateDownloader.this.interrupt();
                                TemplateDownloader.this.cancelDownload();
                            }
                        });
                        try {
                            resProgressDialog.show();
                        } catch (Exception e) {
                            // If show fails the dialog is dropped, so later codes 2 and 3 skip it.
                            resProgressDialog = null;
                        }
                        break;
                    case 2: // 下载过程中更新进度
                        if (resProgressDialog != null
                                && Constant.LoadingDialogStyle.HORIZONTAL.equals(loadingDialogStyle)) {
                            // Progress is the raw count against the maximum from updateCount, so 3
                            // of 10 handled items shows 30%.
                            resProgressDialog.setProgress(downloadCount);
                        }
                        break;
                    case 3: // 下载完成
                        if (resProgressDialog != null) {
                            resProgressDialog.dismiss();
                        }
                        break;
                }
            }

        };
    }

    private Handler createTakeVersionHandler() {
        return new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: // 开始获取服务器资源版本提示框
                        // Cancelling this dialog before the versions arrive makes the background
                        // thread return after the fetch without downloading.
                        takeVersionDialog = createTakeVersionProgressDialog();
                        takeVersionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            // 取消本次更新
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                MultipleManager.setMultiple(false);
                                TemplateDownloader.this.interrupt();
                                TemplateDownloader.this.cancelDownload();
                            }
                        });
                        takeVersionDialog.show();
                        break;
                    case 2:
                        if (takeVersionDialog != null) {
                            takeVersionDialog.dismiss();
                            takeVersionDialog = null;
                        }
                        break;
                }
            }
        };
    }

    /**
     * 取消下载时回调，覆盖此方法可处理资源下载的取消
     */
    protected void cancelDownload() {
        // default do nothing
    }

    /**
     * MD5校验开关。按后缀名判断，需校验的后缀名在配置文件中配置
     *
     * @param resourcePath 判定路径
     * @return boolean
     */
    protected boolean checkMD5BySuffix(String resourcePath) {
        // Takes everything from the last dot as the suffix and tests it with String.contains
        // against the configured text, e.g. 'page/index.html' gives '.html', which a setting such
        // as '.html,.js' matches; a missing setting matches nothing.
        if (resourcePath.indexOf(".") > -1) {
            String tempSuffix = resourcePath.substring(resourcePath.lastIndexOf("."));
            String suffix = MobileConfig.getInstance().getCheckMD5File();
            if (suffix == null) {
                suffix = "";
            }
            return suffix.contains(tempSuffix);
        } else {
            return false;
        }
    }

    /**
     * 获取服务器资源版本时的提示对话框。子类可覆盖。
     *
     * @return 提示对话框
     */
    protected ProgressDialog createTakeVersionProgressDialog() {
        SimpleProgressDialog builder = new SimpleProgressDialog(activity);
        builder.setMessage("加载功能中，请耐心等待……");
        return builder.build();
    }

    /**
     * 更新资源提示对话框。子类可覆盖。
     *
     * @return 提示对话框
     */
    protected ProgressDialog createUpdateResProgressDialog() {
        SimpleProgressDialog builder = new SimpleProgressDialog(activity);
        builder.setMessage(Messages.RES_INIT);
        if (Constant.LoadingDialogStyle.HORIZONTAL.equals(loadingDialogStyle)) {
            builder.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The maximum equals the number of resources to update, which is what downloadCount
            // reaches when every item is counted.
            builder.getProgressDialog().setMax(ResVersionManager.updateCount);// 设置进度条的最大值
            builder.getProgressDialog().getWindow().setGravity(Gravity.CENTER);
        }
        return builder.build();
    }

    /**
     * 资源下载完成后的处理方法
     */
    protected abstract void downloadComplete();

    /**
     * 下载所有资源
     *
     * @throws Exception 下载资源错误
     */
    public void downloadResource() throws Exception {
        long beginTime = System.currentTimeMillis();
        Map<?, ?> resVersionMap;
        // In multiple-app mode the map of the current sub-app is used; its keys are the remote
        // paths passed to downloadItem.
        if (MultipleManager.isMultiple()) {
            resVersionMap = (Map<?, ?>) ResVersionManager.multipleUpdateResMap.get(MultipleManager.getCurrAppId());
        } else {
            resVersionMap = ResVersionManager.updateResMap;
        }
        Iterator<?> keySetIterator = resVersionMap.keySet().iterator();
        // 资源下载多线程处理
        // 保证Pool始终是新的，或是正在运行的
        if (executor.isShutdown() || null == executor) {
            executor = Executors.newFixedThreadPool(5);
        }
        while (keySetIterator.hasNext()) {
            // Stops submitting further items once interrupted; items already submitted keep
            // running.
            if (interrupted || Thread.currentThread().isInterrupted()) {
                return;
            }
            final String itemName = keySetIterator.next().toString();
            // Exceptions are logged inside each task, so one bad path doesn't stop the others.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        downloadItem(itemName);
                    } catch (Exception e) {
                        IpuMobileLog.e(LOG_TAG, e.getMessage(), e);
                    }
                }
            });
        }
        // shutdown lets the queued tasks finish but accepts no more, which is what lets
        // isTerminated below become true.
        executor.shutdown();

        // Polls without sleeping until done or interrupted; returning on an interrupt skips both
        // the dismiss message and downloadComplete.
        while (true) {
            // 被打断
            if (interrupted || Thread.currentThread().isInterrupted()) {
                return;
            }
            // 下载完成
            if (ResVersionManager.getUpdateCount() == getDownloadCount() || executor.isTerminated()) {
                IpuMobileLog.d(LOG_TAG, "resource download time : "
                        + (System.currentTimeMillis() - beginTime));
                ServerPageConfig.getInstance();
                if (this.resDialogHandler != null) {
                    this.resDialogHandler.sendEmptyMessage(3);
                }
                // Runs on the thread that called downloadResource, which is the background thread
                // when started from updateResource.
                downloadComplete();
                break;
            }
        }
    }

    /**
     * 获取已下载资源数量
     *
     * @return int
     */
    public int getDownloadCount() {
        synchronized (this) {
            return this.downloadCount;
        }
    }

    /**
     * 获取下载资源失败的文件列表，如果不为null，说明有下载失败的文件
     *
     * @return 下载失败资源列表
     */
    public List<String[]> getDownloadFailedList() {
        // Returns the list itself, which is null when no download has failed during this
        // downloader's lifetime.
        return downloadFailedList;
    }

    /**
     * 打断线程
     */
    public void interrupt() {
        // Only sets a flag, so downloads already running are not stopped.
        this.interrupted = true;
    }

    /**
     * 打开子应用失败回调
     *
     * @param exceptionMessage 异常消息
     */
    protected void onOpenSubAppError(String exceptionMessage) {
        HintUtil.alert(activity, "打开子应用错误：" + exceptionMessage);
    }

    /**
     * 指定加载统一dialog样式.如不指定,默认为<code>HORIZONTAL</code>
     *
     * @param loadingDialogStyle dialog样式
     */
    public void setLoadingDialogStyle(Constant.LoadingDialogStyle loadingDialogStyle) {
        // Must be set before the update dialog is built, since it decides the horizontal bar and
        // whether code 2 moves the progress.
        this.loadingDialogStyle = loadingDialogStyle;
    }

    /**
     * 下载资源方法
     *
     * @throws Exception 异常信息
     */
    public void updateResource() throws Exception {
        // Created on the calling thread, which therefore needs a Looper; the rest of the update
        // runs on the 'subUpdate' thread.
        this.takeVersionHandler = createTakeVersionHandler();
        new IpuThread("subUpdate") {
            @Override
            protected void execute() throws Exception {
                takeVersionHandler.sendEmptyMessage(1);
                String keyStr = RequestCrypto.getResKey();
                // A null key leaves the previously initialised key in place.
                if (keyStr != null) {
                    TemplateManager.initResKey(keyStr);
                }
                Map<String, String> serverResVersions = ResVersionManager.getRemoteResVersions();
                // Set when a dialog is cancelled; returning here means downloadResource is never
                // called.
                if (interrupted) {
                    return;
                }
                takeVersionHandler.sendEmptyMessage(2);
                boolean isUpdate = ResVersionManager.isUpdateResource(serverResVersions);
                if (isUpdate) { // 版本不一致，有资源需要下载，更新资源控件才具有意义
                    if (TemplateDownloader.this.resDialogHandler != null) {
                        TemplateDownloader.this.resDialogHandler.sendEmptyMessage(1);
                    }
                } else { // 无资源更新，提示控件就没有意义了
                    // With nothing to update the dialog handler is dropped, so downloadResource
                    // neither shows nor dismisses a dialog, and progress goes to externalHandler
                    // if there is one.
                    TemplateDownloader.this.resDialogHandler = null;
                }
                // Runs synchronously on this thread, wait loop included.
                downloadResource();
            }

            @Override
            protected void error(Exception e) {
                e.printStackTrace();
                // Any failure in the steps above closes both dialogs and reports the message to
                // the user.
                takeVersionHandler.sendEmptyMessage(2);
                if (TemplateDownloader.this.resDialogHandler != null) {
                    resDialogHandler.sendEmptyMessage(3);
                }
                onOpenSubAppError(e.getMessage());
            }
        }.start();
    }

}
