/*
 * Handles page-load callbacks for a UrlWebView. On finish or error it marks the view's load as
 * over; on finish it also interrupts any thread IpuThreadManager holds under that URL, and on
 * error, when overtime retry is configured, it posts message 2 so the retry dialog is built on the
 * handler's thread. The dialog's button reloads the webView given to the constructor.
 */
package com.ai.ipu.mobile.frame.event.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.ai.ipu.basic.thread.IpuThreadManager;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.event.IWebViewEvent;
import com.ai.ipu.mobile.frame.webview.UrlWebView;
import com.ai.ipu.mobile.util.Messages;

/**
 * 可以进行网络加载的事件类
 * 
 */
public class UrlWebViewEvent implements IWebViewEvent {
    /**
     * 加载错误弹出框
     */
    protected AlertDialog.Builder retryDialog;

    /**
     * A no-argument Handler binds to the creating thread's Looper, so this object must be
     * constructed on a thread that has one, usually the UI thread.
     */
    protected Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 2 is the only one handled; loadingError sends it with the failing URL,
                // which is not used here.
                case 2:
                    retryReloadUrl();
                    break;
            }
        }
    };

    /**
     * 获得activity
     */
    private Activity activity;

    /**
     * 加载的webview
     */
    private UrlWebView webView;

    public UrlWebViewEvent(Activity activity, UrlWebView webView) {

        this.activity = activity;
        this.webView = webView;
    }

    /**
     * 发送消息到handler
     */
    private void sendHandlerMessage(int msgID, Object data) {
        Message m = new Message();
        m = Message.obtain(handler, msgID, data);
        handler.sendMessage(m);
    }

    /**
     * 加载初始化
     */
    @Override
    public void loadingStart(WebView view, String url) {
    }

    /**
     * 页面加载完成
     */
    @Override
    public void loadingFinished(WebView view, String url) {
        ((UrlWebView) view).loadOver();
        
        // A thread registered under this URL, if any, is interrupted once the page has finished
        // loading.
        Thread t = IpuThreadManager.getInstance().getThread(url);
        if (t != null) {
            t.interrupt();
        }
    }

    /**
     * 加载错误
     */
    @Override
    public void loadingError(WebView view, int errorCode, String description, String failingUrl) {
        ((UrlWebView) view).loadOver();
        // 放到handler中的消息
        if (MobileConfig.getInstance().isOvertimeRetry())
            sendHandlerMessage(2, failingUrl);
    }

    /**
     * 重新加载网络地址
     */
    protected void retryReloadUrl() {
        // The builder is made once and reused; each retry sets the positive button again and shows
        // a new dialog.
        if (retryDialog == null)
            retryDialog = new AlertDialog.Builder(activity).setMessage(Messages.NETWORK_UNSTABLE);
        retryDialog.setPositiveButton(Messages.TRY_AGAIN, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                webView.reload();
            }
        });
        retryDialog.show();
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        
    }
}
