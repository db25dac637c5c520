/*
 * A plugin that lets script code change or clear the request host, path, servlet and resource
 * path. Afterwards it either restarts the app or, in the NoRestart variants, checks remote
 * resource versions and downloads resources in place. UI work goes through a main-looper handler
 * keyed by message codes 0 to 5: show or dismiss the version-check dialog, update download
 * progress, start the update, dismiss the update dialog, and offer a retry. Results reach the
 * caller as ChangeTypeEnum codes, either directly or later from the download thread.
 */
package com.ai.ipu.mobile.common.config;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;

import com.ai.ipu.basic.thread.IpuThread;
import com.ai.ipu.mobile.security.RequestCrypto;
import com.ai.ipu.mobile.app.IpuAppInfo;
import com.ai.ipu.mobile.app.MobileOperation;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.config.ServerConfig;
import com.ai.ipu.mobile.frame.config.ServerDataConfig;
import com.ai.ipu.mobile.frame.config.ServerPageConfig;
import com.ai.ipu.mobile.frame.jsconfig.JsMobileConfig;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.frame.template.ResVersionManager;
import com.ai.ipu.mobile.frame.template.TemplateManager;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.ui.build.dialog.progressdialog.SimpleProgressDialog;
import com.ai.ipu.mobile.ui.comp.dialog.ConfirmDialog;
import com.ai.ipu.mobile.ui.comp.dialog.impl.ConfirmDialogEvent;
import com.ai.ipu.mobile.util.Messages;

import java.io.File;

import org.json.JSONArray;

public class MobileJsConfig extends Plugin {
    public MobileJsConfig(IIpuMobile ipumobile) {
        super(ipumobile);
    }

    /**
     * Each dialog is created on demand inside the handler or startResourceUpdate. The dismiss
     * cases check for null in case the dialog was never built.
     */
    private ProgressDialog checkVersionDialog;
    private ProgressDialog updateResDialog;

    /**
     * Result codes sent through callback: "0" means success, "1" means nothing changed, and "2"
     * means failure.
     */
    public enum ChangeTypeEnum {
        SUCCESS("0"), NO_NEED("1"), FAIL("2");

        private String resultCode;

        private ChangeTypeEnum(String resultCode) {
            this.resultCode = resultCode;
        }

        public String getResultCode() {
            return resultCode;
        }

        public void setResultCode(String resultCode) {
            this.resultCode = resultCode;
        }
    }

    /**
     * Bound to the main looper, so messages sent from the update thread still create and change
     * dialogs on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    checkVersionDialog = createCheckVersionProgressDialog();
                    checkVersionDialog.show();
                    break;
                case 1:
                    if (checkVersionDialog == null)
                        return;
                    checkVersionDialog.dismiss();
                    break;
                case 2:
                    // Sets the bar to TemplateManager's download count, against the maximum fixed
                    // from ResVersionManager.updateCount when the dialog was built.
                    updateResDialog.setProgress(TemplateManager.getDownloadCount());
                    break;
                case 3:
                    startResourceUpdate();
                    break;
                case 4:
                    if (updateResDialog == null)
                        return;
                    updateResDialog.dismiss();
                    break;
                case 5:
                    // Retry runs the whole update again with a new dialog and thread; cancel exits
                    // the app.
                    ConfirmDialog resUpdateFailedDialog = createResUpdateFailedDialog();
                    resUpdateFailedDialog.setConfirmDialogEvent(new ConfirmDialogEvent() {

                        @Override
                        public void okEvent() {
                            startResourceUpdate();
                        }

                        @Override
                        public void cancelEvent() {
                            ipumobile.getIpuMobileClient().exitApp();
                        }
                    });
                    resUpdateFailedDialog.show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 启动资源更新
     */
    private void startResourceUpdate() {
        updateResDialog = this.createUpdateResProgressDialog();
        // Cancelling the download dialog cannot be undone. It interrupts the download, shows a tip
        // and kills the app, so no callback is sent.
        updateResDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // 中断下载
                TemplateManager.interrupteDownloadResource();
                HintUtil.tip(context, "应用退出,请重新启动");
                MobileOperation.killApp();
            }
        });
        updateResDialog.show();
        IpuThread updateThread = new IpuThread("updateResource") {

            @Override
            protected void execute() throws Exception {
                // The download runs on this worker thread and is handed the handler. Message 4
                // closes the progress dialog before the result is checked. A non-null failed list
                // sends message 5, and no callback goes out until a retry succeeds.
                TemplateManager.downloadResource(context, handler);
                handler.sendEmptyMessage(4);
                if (TemplateManager.getDownloadFailedList() != null) {
                    handler.sendEmptyMessage(5);
                } else {
                    // The three server config maps are refreshed before success is reported, so
                    // the caller sees the updated configuration once called back.
                    ServerConfig.getInstance().updateConfigMap();
                    ServerPageConfig.getInstance().updateConfigMap();
                    ServerDataConfig.getInstance().updateConfigMap();
                    callback(ChangeTypeEnum.SUCCESS.getResultCode());
                }
            }

            @Override
            protected void error(Exception e) {
                handler.sendEmptyMessage(4);
                // 删除js配置信息
                JsMobileConfig.clearJsConfig();
                callback(ChangeTypeEnum.FAIL.getResultCode());
            }

        };
        updateThread.start();
    }

    protected ProgressDialog createCheckVersionProgressDialog() {
        return new SimpleProgressDialog(context).setMessage("检查资源中……").build();
    }

    protected ConfirmDialog createResUpdateFailedDialog() {
        return new ConfirmDialog(context, "提示", "网络不好，资源更新中断，是否重试?", "重试", "取消");
    }

    protected ProgressDialog createUpdateResProgressDialog() {

        SimpleProgressDialog progressDialog = new SimpleProgressDialog(context).setMessage(Messages.RES_INIT);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.getProgressDialog().setMax(ResVersionManager.updateCount);
        progressDialog.getProgressDialog().getWindow().setGravity(Gravity.CENTER);
        return progressDialog.build();
    }

    /**
     * Restarts only when clearJsConfig returns true. Otherwise it does nothing and sends no
     * callback.
     */
    public void resetMobileConfig(JSONArray arg) throws Exception {
        // 删除js配置的信息

        if (JsMobileConfig.clearJsConfig()) {
            // 重新启动
            restartApp();
        }
    }

    public void resetMobileConfigNoRestart(JSONArray arg) throws Exception {
        // 删除js配置的信息
        ChangeTypeEnum result = ChangeTypeEnum.NO_NEED;
        // When nothing was cleared, the result stays NO_NEED and is reported at once, with no
        // version check.
        if (JsMobileConfig.clearJsConfig()) {
            handler.sendEmptyMessage(0);
            // 是否需要更新资源
            boolean needUpdate;
            try {
                // The remote version check runs on the calling thread. On failure it closes the
                // check dialog and rethrows, so no result code is sent.
                needUpdate = ResVersionManager.isUpdateResource(ResVersionManager.getRemoteResVersions());
            } catch (Exception e) {
                handler.sendEmptyMessage(1);
                throw e;
            }
            if (needUpdate) {
                // 关闭检查版本进度窗口
                handler.sendEmptyMessage(1);
                // Returns without a callback; the result is sent later by the update thread
                // started through message 3.
                handler.sendEmptyMessage(3);
                return;
            } else {
                // 关闭检查版本进度窗口
                handler.sendEmptyMessage(1);
                result = ChangeTypeEnum.SUCCESS;
            }
        }
        callback(result.getResultCode());
    }

    /**
     * 重启app
     */
    public void restartApp() {
        // Starts a fresh launch activity with CLEAR_TOP and then kills the current process, so
        // nothing after this call runs.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void setMobileConfig(JSONArray arg) throws Exception {
        String jsHost = arg.optString(0);
        String jsPath = arg.optString(1);
        String jsResPath = arg.optString(2);
        String jsServlet = arg.optString(3);

        // Only the host, path and servlet setter results decide the restart. A change to the
        // resource path alone never restarts.
        boolean isResetHost = JsMobileConfig.setJsReqHost(jsHost);
        boolean isResetPath = JsMobileConfig.setJsReqPath(jsPath);
        JsMobileConfig.setJsResPath(jsResPath);
        boolean isResetServlet = JsMobileConfig.setJsReqServlet(jsServlet);
        if (isResetHost || isResetPath || isResetServlet) {
            // 重新启动
            restartApp();
        }
    }

    public void setMobileConfigNoRestart(JSONArray arg) throws Exception {
        String jsHost = arg.optString(0);
        String jsPath = arg.optString(1);
        String jsResPath = arg.optString(2);
        String jsServlet = arg.optString(3);

        boolean isResetHost = JsMobileConfig.setJsReqHost(jsHost);
        boolean isResetPath = JsMobileConfig.setJsReqPath(jsPath);
        JsMobileConfig.setJsResPath(jsResPath);
        boolean isResetServlet = JsMobileConfig.setJsReqServlet(jsServlet);
        ChangeTypeEnum result = ChangeTypeEnum.NO_NEED;
        if (isResetHost || isResetPath || isResetServlet) {
            // The base path and resource key are set up again before the version check.
            TemplateManager.initBasePath(IpuAppInfo.getSdcardAppPath() + File.separator);

            handler.sendEmptyMessage(0);
            try {
                // 设置秘钥
                String resKey = RequestCrypto.getResKey();
                if (resKey != null) {
                    TemplateManager.initResKey(resKey);
                }
                // 是否需要更新资源
                if (ResVersionManager.isUpdateResource(ResVersionManager.getRemoteResVersions())) {
                    // 关闭检查版本进度窗口
                    handler.sendEmptyMessage(1);
                    handler.sendEmptyMessage(3);

                } else {
                    // 关闭检查版本进度窗口
                    handler.sendEmptyMessage(1);
                    result = ChangeTypeEnum.SUCCESS;
                    callback(result.getResultCode());
                }
            } catch (Exception e) {
                // Any failure while setting the key or checking versions closes the check dialog,
                // clears the script-set configuration and reports FAIL.
                handler.sendEmptyMessage(1);
                // 删除js配置信息
                JsMobileConfig.clearJsConfig();
                result = ChangeTypeEnum.FAIL;
                callback(result.getResultCode());
            }
        } else {
            callback(result.getResultCode());
        }
    }
}
