/*
 * IWebViewEvent implementation whose four load callbacks all do nothing; it only holds the
 * IIpuMobile passed to its constructor in a protected field, where subclasses overriding these
 * callbacks can reach it.
 */
package com.ai.ipu.mobile.frame.event.impl;

import android.webkit.WebView;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.event.IWebViewEvent;

/**
 * 此类为控制webview是否打开网络地址
 * 
 */
public class NetWebViewEvent implements IWebViewEvent {
    protected IIpuMobile ipumobile;

    /**
     * 通过构造函数传入IIpuMobile
     */
    public NetWebViewEvent(IIpuMobile ipumobile) {
        this.ipumobile = ipumobile;
    }

    /**
     * 当每个页面加载开始时调用此方法
     * 
     * @param view
     * @param url
     */
    @Override
    public void loadingStart(WebView view, String url) {

    }

    @Override
    public void loadingFinished(WebView view, String url) {

    }

    @Override
    public void loadingError(WebView view, int errorCode, String description, String failingUrl) {

    }
    
    @Override
    public void onLoadResource(WebView view, String url) {
        
    }
}
