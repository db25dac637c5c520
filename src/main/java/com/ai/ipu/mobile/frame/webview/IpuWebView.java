package com.ai.ipu.mobile.frame.webview;

import android.app.Activity;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.client.IpuWebViewClient;
import com.ai.ipu.mobile.frame.event.impl.NetWebViewEvent;

/**
 * 描述:
 * 承载页面的WebView：注入插件管理器作为页面调用原生插件的桥
 */
public class IpuWebView extends SafeWebView {
	protected IIpuMobile ipumobile;
	protected Activity context;

	public IpuWebView(IIpuMobile ipumobile) {
		super(ipumobile.getActivity());
		this.ipumobile = ipumobile;
		this.context = ipumobile.getActivity();
		addSafeJavascriptInterface(ipumobile.getPluginManager(), "PluginManager");
		initialize();
	}

	protected void initialize() {
		setWebViewClient(new IpuWebViewClient(ipumobile, new NetWebViewEvent(ipumobile)));
	}

	/**
	 * 在界面线程中执行页面脚本
	 */
	public void executeJs(final String js) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				evaluateJavascript(js, null);
			}
		});
	}

	public void loadRemoteUrl(String url) {
		loadUrl(url);
	}
}
