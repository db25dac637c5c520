/*
 * Opens the intent's "url" extra in a full-screen UrlWebView built in code, without the
 * framework's activity base class, and steps back through page history before leaving.
 */
package com.ai.ipu.mobile.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.ai.ipu.mobile.frame.impl.WebviewSetting;
import com.ai.ipu.mobile.frame.webview.UrlWebView;

public class OpenUrlActivity extends Activity {
	protected FrameLayout frameLayout;
	protected String url;
	protected UrlWebView webView;
	protected WebviewSetting webviewSetting;

	protected void initWebView(){
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		frameLayout = new FrameLayout(this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		frameLayout.setLayoutParams(layoutParams);

		webView = new UrlWebView(this);
		ViewGroup.LayoutParams webParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(webParams);

		frameLayout.addView(webView);
		setContentView(frameLayout);
		webviewSetting = new WebviewSetting(this,null);
		webviewSetting.setWebViewStyle(webView);
	}

	@Override
	public void onBackPressed() {
		// The null check covers a back press before initWebView has created the view; otherwise
		// history is popped first, and only an empty history falls through to the default finish.
		if(webView!=null && webView.canGoBack())
			webView.goBack();
		else
			super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		url = intent.getStringExtra("url");

		initWebView();

		// initWebView has to run first, since webView stays null until it is created there.
		webView.loadUrl(url);
	}

}
