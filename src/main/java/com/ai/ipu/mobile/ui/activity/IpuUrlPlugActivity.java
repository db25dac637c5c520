/*
 * Shows a remote page in the framework's web view, taking its address from the intent's "url"
 * extra. It enables DOM storage and third-party cookies, and steps back through page history
 * before closing.
 */
package com.ai.ipu.mobile.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ai.ipu.mobile.frame.activity.NetMobileActivity;
import com.ai.ipu.mobile.frame.impl.WebviewSetting;

public class IpuUrlPlugActivity extends NetMobileActivity {

	private Intent intent;

	private String url;

	private void registerCloseReceiver() {

	}

	private void enableThirdPartyCookies(WebView webView) {
		// setAcceptThirdPartyCookies exists only from API level 21, so older versions keep their
		// default cookie policy.
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptThirdPartyCookies(webView, true);
		}
	}


	@Override
	protected void initialize() {
		super.initialize();
		// Replaces the settings object made by the base initialize with a subclass that keeps
		// every default from super and adds DOM storage and third-party cookies.
		webviewSetting = new WebviewSetting(this) {
			@Override
			protected void setWebViewCommon(WebSettings webSettings) {
				super.setWebViewCommon(webSettings);
				webSettings.setDomStorageEnabled(true);
			}

			@Override
			public void setWebViewStyle(WebView webview) {
				super.setWebViewStyle(webview);
				IpuUrlPlugActivity.this.enableThirdPartyCookies(webview);
			}
		};
	}

	@Override
	protected void loadHomePage() {
		// Loads the address read in onCreate; it is null when the intent carried no "url" extra.
		getCurrentWebView().loadRemoteUrl(url);
	}

	@Override
	public void onBackPressed() {
		if(getCurrentWebView().canGoBack()){
			getCurrentWebView().goBack();
		}else{
			this.registerCloseReceiver();
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extra is read before super.onCreate, so url is already assigned for any base-class
		// startup code that reaches loadHomePage.
		intent = getIntent();
		url = intent.getStringExtra("url");
		super.onCreate(savedInstanceState);
	}

}
