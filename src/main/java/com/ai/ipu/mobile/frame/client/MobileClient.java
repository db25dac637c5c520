/*
 * Turns page JavaScript alert and confirm calls into native dialogs, sends marked prompt messages
 * to SafeWebView, and answers file-input requests by starting the camera or a content picker. The
 * chooser entry points first hand the page's ValueCallback to the IpuMobileActivity context and
 * then start an activity for result with CAMERA_REQUEST_CODE or FILE_REQUEST_CODE. For the camera,
 * the output Uri is also stored on that activity before launch. Alert and confirm dialogs are
 * shown only while the activity is alive; otherwise the JsResult is cancelled so the page is not
 * left waiting.
 */
package com.ai.ipu.mobile.frame.client;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.ai.ipu.mobile.app.IpuAppInfo;
import com.ai.ipu.mobile.frame.activity.IpuMobileActivity;
import com.ai.ipu.mobile.frame.webview.SafeWebView;
import com.ai.ipu.mobile.util.Messages;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * IPU Client
 */
public class MobileClient extends WebChromeClient {

    /**
     * Used as an IpuMobileActivity by openCamera and openFilePicker and as an Activity by the
     * dialog handlers; these casts throw if it is neither, and only the chooser entry points check
     * the type first.
     */
    private Context context;

    public MobileClient(Context context) {
        this.context = context;
    }

    /**
     * 打开系统相机
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Photos go into an img folder under the app's sdcard path, created with its parents when
        // absent.
        String path = IpuAppInfo.getSdcardAppPath() + "/img";
        File file = new File(path);
        if (!new File(path).exists()) {
            file.mkdirs();
        }
        // The name comes from the current time to the second, so two captures within the same
        // second share one file name.
        String filename = path
                + File.separator
                + new SimpleDateFormat("yyyyMMDD_HHmmss").format(new Date())
                .toString() + ".jpg";

        // Stored on the activity before launch because, with EXTRA_OUTPUT, the camera writes the
        // image to this file rather than returning it in the result Intent.
        Uri imgUri = Uri.fromFile(new File(filename));

        ((IpuMobileActivity) context).setImgUri(imgUri);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);

        ((IpuMobileActivity) context).startActivityForResult(intent, IpuMobileActivity.CAMERA_REQUEST_CODE);
    }

    private void openFilePicker(String fileType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(TextUtils.isEmpty(fileType) ? "*/*" : fileType);
        try {
            ((IpuMobileActivity) context).startActivityForResult(intent, IpuMobileActivity.FILE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // When no app handles GET_CONTENT only a toast appears; the stored callback is not
            // answered here.
            Toast.makeText(context, "无法选择文件", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Null gives false; on API 17 and above a destroyed activity gives false; a finishing activity
     * gives false on every level. Example: a live, non-finishing activity on API 16 returns true.
     */
    public static boolean isActivityrunning(Activity activityClass) {
        boolean isrun = false;

        if (activityClass != null) {
            isrun = true;
            //如果低于17，则不判断该系数
            if (Build.VERSION.SDK_INT >= 17) {
                isrun = !activityClass.isDestroyed();
            }
            //如果正在结束，则视为未运行
            isrun = isrun && !activityClass.isFinishing();
        }
        return isrun;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(context);
        localBuilder.setMessage(message);
        localBuilder.setTitle(Messages.DIALOG_TITLE_HINT);
        // Not cancelable and with only OK, so the JsResult is settled only by that button while
        // the page's alert call waits.
        localBuilder.setCancelable(false);
        localBuilder.setPositiveButton(android.R.string.ok, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
        // 屏蔽Activity finish()导致的崩溃
        if (isActivityrunning((Activity) context)) {
            try {
                localBuilder.show();
                return true;
            } catch (Exception e) {
                // 暂时不做处理
            }
        }
        // Reached when the activity is gone or show threw; cancelling releases the waiting script,
        // and returning true keeps WebView from showing its own dialog.
        result.cancel();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(context);
        localBuilder.setMessage(message);
        localBuilder.setTitle(Messages.DIALOG_TITLE_HINT);
        localBuilder.setCancelable(false);
        localBuilder.setPositiveButton(android.R.string.ok, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
        localBuilder.setNegativeButton(android.R.string.cancel, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });

        // Same guard as onJsAlert; since the dialog is not cancelable, only OK or Cancel settles
        // the result.
        if (isActivityrunning((Activity) context)) {
            try {
                localBuilder.show();
                return true;
            } catch (Exception e) {
                // 暂时不做处理
            }
        }
        result.cancel();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {


        //如果是IPU的SafeWebView则优先执行SafeWebView的拦截Js操作
        if (view instanceof SafeWebView) {
            SafeWebView webView = (SafeWebView) view;
            // Only prompts carrying this prefix go to SafeWebView, and only while its injection is
            // enabled; every other prompt gets the default handling.
            if (webView.isSafeInject() && message.startsWith("_$$_SafelyJsInterface:_")) {
                return webView.handleJsPrompt(view, url, message, defaultValue, result);
            } else {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    //For Android 5.0
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (context instanceof IpuMobileActivity) {
            ((IpuMobileActivity) context).setValueCallbackAboveL(filePathCallback);
        } else {
            // Returning false reports the request as unhandled when the context is not an
            // IpuMobileActivity.
            return false;
        }

        // A capture request goes straight to the camera; otherwise the platform builds the picker
        // intent from the page's accept types.
        if (fileChooserParams.isCaptureEnabled()) {
            openCamera();
        } else {
            Intent intent = fileChooserParams.createIntent();
            try {
                ((IpuMobileActivity) context).startActivityForResult(intent, IpuMobileActivity.FILE_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "无法选择文件", Toast.LENGTH_LONG).show();
            }
        }
        // Returning true commits to invoking filePathCallback later, which is why it was stored on
        // the activity first.
        return true;
    }

    /**
     * Single-argument form used by older WebViews; it always opens the camera after storing the
     * callback.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        if (context instanceof IpuMobileActivity) {
            ((IpuMobileActivity) context).setValueCallback(uploadMsg);
        } else {
            return;
        }
        openCamera();
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (context instanceof IpuMobileActivity) {
            ((IpuMobileActivity) context).setValueCallback(uploadMsg);
        } else {
            return;
        }
        // A non-empty capture value chooses the camera; otherwise the picker is filtered by
        // acceptType.
        if (null != capture && !capture.isEmpty()) {
            openCamera();
        } else {

            openFilePicker(acceptType);
        }
    }


}
