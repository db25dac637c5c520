package com.ai.ipu.mobile.frame.plugin;

import android.app.Activity;
import android.content.Intent;

import com.ai.ipu.basic.string.EscapeUnescape;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.activity.IpuMobileActivity;
import com.ai.ipu.mobile.frame.webview.IpuWebView;

/**
 * 描述:
 * 页面可调用的原生插件基类；每个public x(JSONArray)方法是一个动作，结果经callback/error回到页面
 */
public abstract class Plugin implements IPlugin {
	protected final String TAG = getClass().getSimpleName();
	protected Activity context;
	protected IIpuMobile ipumobile;
	private String callback;

	public Plugin(IIpuMobile ipumobile) {
		setIpuMobile(ipumobile);
	}

	@Override
	public void setIpuMobile(IIpuMobile ipuMobile) {
		this.ipumobile = ipuMobile;
		this.context = ipuMobile.getActivity();
	}

	/**
	 * 成功结果回到页面的回调函数
	 */
	@Override
	public void callback(String msg) {
		sendToPage("callback", msg);
	}

	/**
	 * 错误信息回到页面的回调函数
	 */
	public void error(String msg) {
		sendToPage("error", msg);
	}

	private void sendToPage(String func, String msg) {
		String callback = getCallback();
		if (callback == null) {
			return;
		}
		executeJs("IpuMobile." + func + "('" + EscapeUnescape.escape(callback) + "','"
				+ EscapeUnescape.escape(msg == null ? "" : msg) + "')");
	}

	public void executeJs(String js) {
		IpuWebView webView = ipumobile.getCurrentWebView();
		if (webView != null) {
			webView.executeJs(js);
		}
	}

	protected String getCallback() {
		return callback;
	}

	@Override
	public void setCallback(String callback) {
		this.callback = callback;
	}

	public boolean isNull(String value) {
		return value == null || value.length() == 0 || "null".equals(value) || "undefined".equals(value);
	}

	/**
	 * 启动Activity，结果经宿主的onActivityResult回到本插件
	 */
	public void startActivityForResult(Intent intent, int requestCode) {
		if (context instanceof IpuMobileActivity) {
			((IpuMobileActivity) context).setCallbackPlugin(this);
		}
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onStop() {
	}
}
