package com.ai.ipu.mobile.frame.impl;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.client.IpuWebViewClient;
import com.ai.ipu.mobile.frame.client.MobileClient;
import com.ai.ipu.mobile.frame.event.IWebViewEvent;
import com.ai.ipu.mobile.frame.event.impl.UrlWebViewEvent;
import com.ai.ipu.mobile.frame.webview.UrlWebView;

/**
 * 描述:
 * WebView的公共设置；子类覆盖setWebViewCommon/setWebViewClient加入各自的设置
 */
public class WebviewSetting {
	protected Activity activity;
	protected IWebViewEvent webViewEvent;

	public WebviewSetting(Activity activity) {
		this(activity, null);
	}

	/**
	 * @param webViewEvent UrlWebView的加载事件，为空时用UrlWebViewEvent
	 */
	public WebviewSetting(Activity activity, IWebViewEvent webViewEvent) {
		this.activity = activity;
		this.webViewEvent = webViewEvent;
	}

	public void setWebViewStyle(WebView webView) {
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		setWebViewCommon(webView.getSettings());
		setWebViewClient(webView);
	}

	protected void setWebViewCommon(WebSettings webSettings) {
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setAllowFileAccess(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
	}

	protected void setWebViewClient(WebView webView) {
		webView.setWebChromeClient(new MobileClient(activity));
		if (webView instanceof UrlWebView) {
			IIpuMobile ipumobile = activity instanceof IIpuMobile ? (IIpuMobile) activity : null;
			webView.setWebViewClient(new IpuWebViewClient(ipumobile,
					webViewEvent != null ? webViewEvent : new UrlWebViewEvent(activity, (UrlWebView) webView)));
		}
	}
}
