package com.ai.ipu.mobile.frame.webview;

import android.content.Context;
import android.webkit.WebView;

/**
 * 描述:
 * 只打开网络地址的WebView：页面的网络图片在加载结束后才取，加载结束由UrlWebViewEvent通知
 */
public class UrlWebView extends WebView {

	public UrlWebView(Context context) {
		super(context);
		getSettings().setBlockNetworkImage(true);
	}

	/**
	 * 页面加载结束（完成或出错），放开网络图片
	 */
	public void loadOver() {
		getSettings().setBlockNetworkImage(false);
	}
}
