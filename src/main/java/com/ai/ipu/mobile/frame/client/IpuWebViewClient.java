package com.ai.ipu.mobile.frame.client;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.event.IWebViewEvent;

/**
 * 描述:
 * 把WebView的加载事件交给IWebViewEvent
 */
public class IpuWebViewClient extends WebViewClient {
	protected IIpuMobile ipumobile;
	protected IWebViewEvent event;

	public IpuWebViewClient(IIpuMobile ipumobile, IWebViewEvent event) {
		this.ipumobile = ipumobile;
		this.event = event;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		event.loadingStart(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		event.loadingFinished(view, url);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		event.loadingError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
		event.onLoadResource(view, url);
	}
}
