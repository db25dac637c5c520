package com.ai.ipu.mobile.frame.event;

import android.webkit.WebView;

/**
 * webview中内容加载事件定义
 * 
 */
public  interface IWebViewEvent {
    /**
     * 加载初始化
     */
    void loadingStart(WebView view, String url);

    /**
     * 内容加载完成
     */
    void loadingFinished(WebView view, String url);

    /**
     * 加载错误
     */
    void loadingError(WebView view, int errorCode, String description, String failingUrl);
    
    /**
     * 获得资源
     * 
     * @param view
     * @param url
     */
    public void onLoadResource(WebView view, String url);
}
