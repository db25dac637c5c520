/*
 * Full-screen web activity that loads the page given in the "url" extra. The page sits in a web
 * view held by a FlipperLayout, under a progress bar. Load errors are replaced by a small HTML
 * page with the encoded URL and description. Back steps through the flipper, then web history,
 * then finishes through closeUrl, which returns an optional result string to the caller.
 */
package com.normeria.yth.renew;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ai.ipu.mobile.frame.activity.NetMobileActivity;
import com.ai.ipu.mobile.frame.client.IpuWebViewClient;
import com.ai.ipu.mobile.frame.event.impl.NetWebViewEvent;
import com.ai.ipu.mobile.frame.impl.WebviewSetting;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.frame.webview.NetWebView;
import com.ai.ipu.mobile.ui.layout.ConstantParams;
import com.ai.ipu.mobile.ui.view.FlipperLayout;

public class PotentialUserUrlActivity extends NetMobileActivity {

	private String homeUrl;
	protected ProgressBar loadingBar;
	private FlipperLayout flipperLayout;
	public static final String KEY_RESULT = "result";
	public static final int SUCCESS_CODE = 1;


	protected NetWebView createNetWebView() {
		netWebView = new NetWebView(this) {
			private IpuWebViewClient webViewClient;
			@Override
			protected void initialize() {
				// Wraps the framework's web view event, so a load error still runs the default
				// handling before the error page is drawn.
				webViewClient = new IpuWebViewClient(ipumobile, new NetWebViewEvent(ipumobile) {
					@Override
					public void loadingError(final WebView webView, final int errorCode,
											 final String description,final String failingUrl) {
						super.loadingError(webView, errorCode, description, failingUrl);
						// Loads the error page on the UI thread, since the web view must be
						// touched there.
						PotentialUserUrlActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// 转义后再拼入错误页面
								String div = "<h1>" + TextUtils.htmlEncode(String.valueOf(failingUrl)) + " 打开出错<h1><p>errorCode:"
										+ errorCode + "</p><p>" + TextUtils.htmlEncode(String.valueOf(description))
										+ "</p>";
								webView.loadData(div, "text/html; charset=UTF-8",
										"UTF-8");
							}
						});
					}
				});
				setWebViewClient(webViewClient);
			}
		};
		return netWebView;
	}

	private void registerCloseReceiver() {
	}

	private void enableThirdPartyCookies(WebView webView) {
		// Third-party cookie control exists only from API 21 (Lollipop), so older devices keep the
		// default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptThirdPartyCookies(webView, true);
		}
	}

	@Override
	public FlipperLayout getFlipperLayout() {
		return flipperLayout;
	}

	@Override
	public IpuWebView getCurrentWebView() {
		// Casts the flipper's current view. initView shows netWebView as the first view, so that
		// is the normal case.
		return (IpuWebView) flipperLayout.getCurrView();
	}

	protected void initParam() {
		homeUrl = getIntent().getStringExtra("url");
	}

	public void closeUrl(String result) {
		closeUrl(result, SUCCESS_CODE);
	}

	public void closeUrl(String result, int resultCode) {
		// A null result sends no data Intent, but the result code is still set before finishing.
		Intent data = null;
		if (result != null) {
			data = new Intent();
			data.putExtra(KEY_RESULT, result);
		}
		setResult(resultCode, data);
		finish();
	}

	@Override
	protected ViewGroup createContentView() {
		initView();
		return mainLayout;
	}

	protected void initView() {
		// The layout's own top bar is hidden. The flipper holding netWebView is added after the
		// progress bar.
		mainLayout = (ViewGroup) View.inflate(this, R.layout.activity_ipuurl, null);
		mainLayout.findViewById(R.id.topbar_url).setVisibility(View.GONE);
		loadingBar = (ProgressBar) mainLayout.findViewById(R.id.url_webload_bar);
		flipperLayout = new FlipperLayout(this);
		flipperLayout.setLayoutParams(ConstantParams.getFillParams(
				LinearLayout.LayoutParams.class, true));
		mainLayout.addView(flipperLayout);
		netWebView = createNetWebView();
		netWebView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		flipperLayout.addNextView(netWebView);
		flipperLayout.showNextView();
	}

	@Override
	protected void initialize() {
		super.initialize();
		webviewSetting = new WebviewSetting(this) {
			@Override
			protected void setWebViewClient(WebView webview) {
				super.setWebViewClient(webview);
				// Installs the progress-tracking chrome client each time the framework sets up a
				// web view client.
				PotentialUserUrlActivity.this.setWebViewClient();
			}

			@Override
			protected void setWebViewCommon(WebSettings setting) {
				super.setWebViewCommon(setting);
				setting.setDomStorageEnabled(true);
				setting.setGeolocationEnabled(true);/*定位相关*/
				if (Build.VERSION.SDK_INT >= 21) {
					// From API 21, HTTPS pages may load HTTP images and media, but not HTTP scripts.
					setting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
				}
			}

			@Override public void setWebViewStyle(WebView webView) {
				super.setWebViewStyle(webView);
				enableThirdPartyCookies(webView);
			}
		};
	}

	@Override
	protected void loadHomePage() {
		// Loads homeUrl, which comes from the "url" extra read in initParam.
		getCurrentWebView().loadRemoteUrl(homeUrl);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Flipper pages are popped before web history. Only when neither can go back does the
		// activity close, with result code 1 and no data.
		if (flipperLayout.isCanBack()) {
			flipperLayout.back();
		} else if (getCurrentWebView().canGoBack()) {
			getCurrentWebView().goBack();
		} else {
			registerCloseReceiver();
			closeUrl(null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reads homeUrl before the base onCreate, so it is set before any base step during
		// creation.
		initParam();
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		// netWebView is assigned in initView, which createContentView calls.
		netWebView.getSettings().setAppCacheEnabled(true);
	}

	protected void setWebViewClient() {
		netWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Progress 100 hides the bar. Any lower value shows it with that percentage.
				if (progress == 100) {
					loadingBar.setVisibility(View.GONE);
				} else {
					loadingBar.setVisibility(View.VISIBLE);
					loadingBar.setProgress(progress);
				}
			}

			@Override
			public void onReceivedTitle(WebView webView, String title) {
				super.onReceivedTitle(webView, title);
			}
		});
	}

}
