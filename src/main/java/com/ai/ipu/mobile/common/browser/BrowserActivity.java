/*
 * A simple in-app browser screen. It reads a start URL and a title-bar flag from the launching
 * intent and loads that URL in a WebView. The address field and five buttons drive load, home,
 * back, forward and exit-confirm actions. The back key first walks WebView history. After that, a
 * first press only shows a toast and arms backPressedOnce, and the next press goes to the default
 * Activity handling.
 */
package com.ai.ipu.mobile.common.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ai.ipu.mobile.R;

public class BrowserActivity extends Activity implements View.OnClickListener {
	private EditText urlInput;
	private Button visitButton;
	private WebView webView;
	private Button homeButton, leftButton, rightButton, exitButton;
	/**
	 * Set by onKeyDown when it shows the toast instead of exiting. Cleared only in initView and
	 * when the back key steps through WebView history.
	 */
	private boolean backPressedOnce;
	// 默认首页地址
	private String homeUrl;
	/**
	 * Kept as the raw extra string. Only the exact value "false" hides the button bar; null or any
	 * other text keeps it visible.
	 */
	private String hasTitle;

	/**
	 * Focuses the WebView when it is touched. Returning false leaves the event unconsumed, so the
	 * WebView still scrolls and follows taps.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			if (v.getId() == R.id.web) {
				webView.requestFocus();
			}
			return false;
		}
	};

	/**
	 * Returning true after loading the URL itself keeps link navigation inside this WebView.
	 * Setting the text keeps the address field in step with each followed link.
	 */
	WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			urlInput.setText(url);
			return true;
		}
	};

	WebChromeClient chromeClient = new WebChromeClient() {

		@Override
		public void onRequestFocus(WebView view) {
			super.onRequestFocus(view);
			view.requestFocus();
		}
	};

	/**
	 * The positive button finishes the activity. The negative button, or any other button code,
	 * only cancels the dialog.
	 */
	DialogInterface.OnClickListener exitDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				BrowserActivity.this.finish();
				break;
			default:
				dialog.cancel();
			}
		}
	};

	private void showExitDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("确定退出？").setPositiveButton("确定", exitDialogListener).setNegativeButton("取消",
				exitDialogListener).create();
		dialog.show();
	}

	private void loadUrl(String url) {
		webView.loadUrl(url);
	}

	private void goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			Toast.makeText(BrowserActivity.this, "已经是第一页", Toast.LENGTH_SHORT).show();
		}
	}

	private void goForward() {
		if (webView.canGoForward()) {
			webView.goForward();
		} else {
			Toast.makeText(BrowserActivity.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
		}
	}

	private void initView() {
		// Expects the launching intent to carry both the "url" and "hasTitle" extras; initView
		// reads them before any view setup.
		Bundle bundle = getIntent().getExtras();
		homeUrl = bundle.getString("url");
		hasTitle = bundle.getString("hasTitle");

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_btn);

		if ("false".equals(hasTitle)) {
			linearLayout.setVisibility(View.GONE);
		}
		backPressedOnce = false;
		urlInput = (EditText) findViewById(R.id.et_url);
		urlInput.setText(homeUrl);
		visitButton = (Button) findViewById(R.id.btn_visit);
		webView = (WebView) findViewById(R.id.web);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 处理JavaScript不能打开窗口的问题
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 不保存表单数据
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);// 设置不保存密码
		// 设置应用缓存
		webSettings.setAppCacheEnabled(true);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(chromeClient);

		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// The WebView height is 96% of the visible window frame, truncated by the int cast. For
		// example, a 1800 px frame gives 1728 px.
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int height = (int) (frame.height() * 0.96);

		// 设置高度
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
		webView.setLayoutParams(lParams);

		homeButton = (Button) findViewById(R.id.btn_home);
		leftButton = (Button) findViewById(R.id.btn_left);
		rightButton = (Button) findViewById(R.id.btn_right);
		exitButton = (Button) findViewById(R.id.btn_exit);
		exitButton = (Button) findViewById(R.id.btn_exit);

		visitButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		exitButton.setOnClickListener(this);

		webView.setOnTouchListener(touchListener);

		// The first load reads the address field, which was just filled with homeUrl.
		loadUrl(urlInput.getText().toString());
	}

	@Override
	public void onClick(View v) {
		String url = "";
		// 访问按钮
		if (v.getId() == R.id.btn_visit) {
			url = urlInput.getText().toString();
			loadUrl(url);
		}
		// 首页按钮
		else if (v.getId() == R.id.btn_home) {
			url = homeUrl;
			loadUrl(url);
		}
		// 后退按钮
		else if (v.getId() == R.id.btn_left) {
			goBack();
		}
		// 前进按钮
		else if (v.getId() == R.id.btn_right) {
			goForward();
		}
		// 退出按钮
		else if (v.getId() == R.id.btn_exit) {
			showExitDialog();
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, which is why initView runs
		// only after the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.browser);

		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Any key other than back, or back with no history, lands in the else branch. The first
		// such press is consumed with a toast, and only the next one reaches super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			backPressedOnce = false;
		} else {
			if (backPressedOnce) {
				result = super.onKeyDown(keyCode, event);
			} else {
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				backPressedOnce = true;
			}
		}
		return result;
	}
}
