/*
 * Hosts a web page in an activity with a configurable top bar, a more-menu popup and camera or
 * gallery upload for page file inputs. initParam reads the launching intent's url, title, colours,
 * buttons and hidden-icon flags. onCreate builds the view, where initView puts a NetWebView inside
 * a FlipperLayout, then wires the buttons and applies styling; loadHomePage loads the url.
 * CameraWebClient stores the page's file callback and starts a capture or pick activity, and
 * onActivityResult hands the resulting Uri back and clears the stored callback. closeUrl returns
 * an optional result string to the caller under KEY_RESULT.
 */
package com.ai.ipu.mobile.ui.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.ipu.mobile.R;
import com.ai.ipu.mobile.app.IpuAppInfo;
import com.ai.ipu.mobile.frame.activity.NetMobileActivity;
import com.ai.ipu.mobile.frame.client.IpuWebViewClient;
import com.ai.ipu.mobile.frame.client.MobileClient;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.event.impl.NetWebViewEvent;
import com.ai.ipu.mobile.frame.impl.WebviewSetting;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.frame.webview.NetWebView;
import com.ai.ipu.mobile.ui.comp.dialog.ConfirmDialog;
import com.ai.ipu.mobile.ui.layout.ConstantParams;
import com.ai.ipu.mobile.ui.view.FlipperLayout;
import com.ai.ipu.mobile.ui.view.FloatButton;
import com.ai.ipu.mobile.ui.view.PopupMore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IpuUrlActivity extends NetMobileActivity implements View.OnClickListener {
	public static final int ERROR_CODE = -1;

	public static final int SUCCESS_CODE = 1;

	/**
	 * Request code that onActivityResult matches to tell a camera capture (101) from a gallery
	 * pick (102, below).
	 */
	private static int captureRequestCode = 101;

	private static int pickRequestCode = 102;

	public static final String KEY_RESULT = "result";

	public static final String KEY_DATA = "data";

	private Intent intent;

	private String url;

	private boolean showTopBar;

	private String title;

	private String topbarColor;

	private String textColor;

	private String iconColor;

	private String popupButtons;

	/**
	 * Flags from the isHideIcons extra, used only when there are exactly four, in the order back,
	 * close, more, refresh; true makes that button invisible while it keeps its space.
	 */
	private boolean[] hiddenIcons;

	private int screenWidth;

	/**
	 * The array form is set by onShowFileChooser and the single form by openFileChooser;
	 * onActivityResult answers the array one first and nulls whichever it used.
	 */
	private ValueCallback<Uri[]> filePathsCallback;
	private ValueCallback<Uri> fileCallback;
	/**
	 * File Uri the camera is told to write to in verifyLicense; onActivityResult passes this same
	 * Uri back rather than reading the capture's result data.
	 */
	private Uri cameraImageUri;

	private int getResourceId(String name, String defType) {
		return getResources().getIdentifier(name, defType, getPackageName());
	}

	private FloatButton floatButton;
	/**
	 * Click handler of the floating back button, which asks for confirmation before finishing.
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			new ConfirmDialog(getActivity(), "返回主应用", null) {
				@Override
				protected void okEvent() {
					IpuUrlActivity.this.finish();
				}
			}.show();
		}
	};

	/**
	 * Builds the floating back button used when the top bar is hidden; onCreate adds it as an
	 * extra content view.
	 */
	private View registerCloseReceiver() {
		floatButton = new FloatButton(getWindow(), this, R.drawable.button_back);
		floatButton.setOnClickListener(backClickListener);
		return floatButton;
	}


	/**
	 * setAcceptThirdPartyCookies exists only from API 21, so older devices keep the CookieManager
	 * default.
	 */
	private void enableThirdPartyCookies(WebView webView) {
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptThirdPartyCookies(webView, true);
		}
	}

	private void showToast(CharSequence text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Treats null, empty and the literal text null in any case as no value, so an extra holding
	 * the string null falls back to defaults.
	 */
	private boolean isEmptyValue(String value) {
		return TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value);
	}

	/**
	 * Accepts anything Color.parseColor understands, such as #FF0000 or red; any other string is
	 * looked up as a colour resource name in this package, so topbar_bg would resolve
	 * R.color.topbar_bg.
	 */
	private int parseColor(String colorStr) {
		int color;
		try {
			color = Color.parseColor(colorStr);
		} catch (IllegalArgumentException e) {
			color = getResources().getColor(
					getResourceId(colorStr, "color"));
		}
		return color;
	}

	private void applyFontScale() {
	}

	/**
	 * Applies the intent's styling once the views from initView exist: text colour to the title
	 * and popup, icon colour to all four buttons, the title text, the bar and popup background,
	 * then the popup's item list.
	 */
	@SuppressLint("ResourceAsColor")
	private void unregisterCloseReceiver() {
		if (!showTopBar) {
			topbar.setVisibility(View.GONE);
		}

		if (!isEmptyValue(textColor)) {
			int color = parseColor(textColor);
			tvTitle.setTextColor(color);
			popupMore.setTextColor(color);
		}
		if (!isEmptyValue(iconColor)) {
			int color = parseColor(iconColor);
			btnRefresh.setTextColor(color);
			btnMore.setTextColor(color);
			btnClose.setTextColor(color);
			btnBack.setTextColor(color);
		}
		tvTitle.setText(title);

		if (!isEmptyValue(topbarColor)) {
			int color = parseColor(topbarColor);
			topbar.setBackgroundColor(color);
			popupMore.setBackGroundColor(color);
		}

		popupMore.initItems(popupButtons);

		// With one visible item the more button shows that item's icon; with none it is hidden and
		// given zero width so it takes no room.
		if (popupMore.getVisableItemCount() == 1) {
			String onlyIcon = popupMore.getOnlyIcon();
			if (onlyIcon != null) {
				btnMore.setText(onlyIcon);
			}
		} else if (popupMore.getVisableItemCount() == 0) {
			btnMore.setVisibility(View.INVISIBLE);
			btnMore.setWidth(0);
		}

		// A config value openUrl_freshBtn_hidden of exactly true removes the refresh button.
		if ("true".equals(MobileConfig.getInstance().getConfigValue("openUrl_freshBtn_hidden"))) {
			btnRefresh.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts the system camera with EXTRA_OUTPUT pointing at a timestamped jpg in the app's img
	 * folder, creating the folder first; the Uri is kept in cameraImageUri for onActivityResult.
	 */
	private void verifyLicense() {
		Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
		String imgFilePath = IpuAppInfo.getSdcardAppPath() + "/img";
		File fileDir = new File(imgFilePath);
		File existingDir = new File(imgFilePath);
		if (!existingDir.exists()) {
			fileDir.mkdirs();
		}
		String imageFileName = imgFilePath + File.separator + new SimpleDateFormat("yyyyMMDD_HHmmss").format(new Date()).toString() + ".jpg";
		cameraImageUri = Uri.fromFile(new File(imageFileName));
		getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
		startActivityForResult(getImageByCamera, captureRequestCode);
	}

	/**
	 * Opens the system image gallery; the chosen image returns as data.getData() in
	 * onActivityResult.
	 */
	private void launchFilePicker() {
		Intent systemPicker = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(systemPicker, pickRequestCode);
	}


	/**
	 * Closes with SUCCESS_CODE (1).
	 */
	public void closeUrl(String result) {
		closeUrl(result, SUCCESS_CODE);
	}

	/**
	 * A null result sends no data intent at all, so the caller receives null data; otherwise the
	 * string is under KEY_RESULT.
	 */
	public void closeUrl(String result, int resultCode) {
		Intent intent = null;
		if (result != null) {
			intent = new Intent();
			intent.putExtra(KEY_RESULT, result);
		}
		setResult(resultCode, intent);
		finish();
	}

	@Override
	protected ViewGroup createContentView() {
		initView();
		return mainLayout;
	}

	/**
	 * The subclass installs an IpuWebViewClient whose loadingError, after the default handling,
	 * replaces the page with a small HTML error page showing the failing url, error code and
	 * description. Both strings are HTML-escaped, a null becomes the text null through
	 * String.valueOf, and the load is posted with runOnUiThread.
	 */
	protected NetWebView createNetWebView() {
		netWebView = new NetWebView(this) {
			private IpuWebViewClient webViewClient;
			@Override
			protected void initialize() {
				webViewClient = new IpuWebViewClient(ipumobile, new NetWebViewEvent(ipumobile) {
					@Override
					public void loadingError(final WebView webView, final int errorCode,
											 final String description, final String failingUrl) {
						super.loadingError(webView, errorCode, description, failingUrl);
						IpuUrlActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String content="<h1>"+TextUtils.htmlEncode(String.valueOf(failingUrl))+" 打开出错<h1>"
										+"<p>errorCode:"+errorCode+"</p>"
										+"<p>"+TextUtils.htmlEncode(String.valueOf(description))+"</p>";
								webView.loadData(content, "text/html; charset=UTF-8", "UTF-8");
							}
						});
					}
				});
				setWebViewClient(webViewClient);
			}
		};
		return netWebView;
	}


	/**
	 * The flipper holds the web views; whichever is shown is the one that loadHomePage and
	 * onBackPressed act on.
	 */
	@Override
	public IpuWebView getCurrentWebView() {
		return (IpuWebView) flipperLayout.getCurrView();
	}

	@Override
	public FlipperLayout getFlipperLayout() {
		return flipperLayout;
	}


	/**
	 * All four top bar buttons share onClick, which tells them apart by view id.
	 */
	protected void initListner() {
		btnBack.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
	}

	/**
	 * Reads url, isShowTopBar (default true), title (empty when missing), the three colours,
	 * buttons and isHideIcons; missing colours give a white bar with black text and icons.
	 */
	protected void initParam() {
		intent = getIntent();
		url = intent.getStringExtra("url");
		showTopBar = intent.getBooleanExtra("isShowTopBar", true);
		title = !isEmptyValue(intent.getStringExtra("title")) ? intent.getStringExtra("title") : "";
		topbarColor = intent.getStringExtra("topbarbg");
		textColor = intent.getStringExtra("textcolor");
		iconColor = intent.getStringExtra("iconcolor");

		if (isEmptyValue(topbarColor)) {
			topbarColor = "#FFFFFF";
		}
		if (isEmptyValue(textColor)) {
			textColor = "#000000";
		}
		if (isEmptyValue(iconColor)) {
			iconColor = "#000000";
		}
		popupButtons = intent.getStringExtra("buttons");
		hiddenIcons = intent.getBooleanArrayExtra("isHideIcons");
	}

	/**
	 * Creates the more-menu only once, sized with a quarter of the screen width (1080 px gives
	 * 270), so screenWidth must be set first. Each item acts on netWebView, then dismisses the
	 * popup.
	 */
	protected void initPopup() {
		if (popupMore == null) {
			popupMore = new PopupMore(this, ViewGroup.LayoutParams.WRAP_CONTENT, screenWidth / 4);
			popupMore.setListener(new PopupMore.ListenerItem() {
				@Override
				public void refresh() {
					netWebView.reload();
					popupMore.dismiss();
				}

				@Override
				public void share() {
					// Shares the current page url as plain text through a chooser.
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, netWebView.getUrl());
					startActivity(Intent.createChooser(intent, "分享到："));
					popupMore.dismiss();
				}

				@Override
				public void copyLink() {
					ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData mClipData = ClipData.newPlainText("url", netWebView.getUrl());
					cm.setPrimaryClip(mClipData);
					showToast((CharSequence) "已复制网址");
					popupMore.dismiss();
				}

				@Override
				public void search() {
					showToast((CharSequence) "暂未实现");
					popupMore.dismiss();
				}

				@Override
				public void close() {
					finish();
					popupMore.dismiss();
				}
			});
		}
	}

	/**
	 * Sets fixed sample values, including the named colours white and gray that parseColor
	 * accepts.
	 */
	protected void initTestParam() {
		url = netWebView.getUrl();
		title = "这是titile";
		topbarColor = "white";
		textColor = "gray";
	}

	protected TextView btnBack, btnMore, btnClose, btnRefresh;

	protected TextView tvTitle;

	protected View topbar;

	protected ProgressBar loadingBar;

	protected PopupMore popupMore;

	private FlipperLayout flipperLayout;

	/**
	 * Inflates the layout, finds the top bar views, then appends a FlipperLayout filling the rest
	 * and shows the NetWebView as its first page; the hidden-icon flags are applied here, so
	 * initParam must have read them.
	 */
	protected void initView() {
		mainLayout = (ViewGroup) View.inflate(this, R.layout.activity_ipuurl,
				null);
		btnBack = (TextView) mainLayout.findViewById(R.id.btn_url_back);
		btnMore = (TextView) mainLayout.findViewById(R.id.btn_url_more);
		btnClose = (TextView) mainLayout.findViewById(R.id.btn_close);
		btnRefresh = (TextView) mainLayout.findViewById(R.id.btn_refresh);
		tvTitle = (TextView) mainLayout.findViewById(R.id.tv_url_title);
		topbar = mainLayout.findViewById(R.id.topbar_url);
		loadingBar = (ProgressBar) mainLayout.findViewById(R.id.url_webload_bar);
		flipperLayout = new FlipperLayout(this);
		flipperLayout
				.setLayoutParams(ConstantParams.getFillParams(LinearLayout.LayoutParams.class, true));
		mainLayout.addView(flipperLayout);
		netWebView = createNetWebView();
		netWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		flipperLayout.addNextView(netWebView);
		flipperLayout.showNextView();
		initPopup();

		if(hiddenIcons!=null && hiddenIcons.length==4){
			btnBack.setVisibility(hiddenIcons[0]?View.INVISIBLE:View.VISIBLE);
			btnClose.setVisibility(hiddenIcons[1]?View.INVISIBLE:View.VISIBLE);
			btnMore.setVisibility(hiddenIcons[2]?View.INVISIBLE:View.VISIBLE);
			btnRefresh.setVisibility(hiddenIcons[3]?View.INVISIBLE:View.VISIBLE);
		}

	}

	/**
	 * Replaces webviewSetting with one that adds DOM storage, geolocation, mixed content
	 * compatibility on API 21 and up, and pinch zoom without on-screen controls. It also installs
	 * CameraWebClient whenever a web view client is set and enables third party cookies during
	 * styling.
	 */
	@Override
	protected void initialize() {
		super.initialize();
		webviewSetting = new WebviewSetting(this) {
			@Override
			protected void setWebViewClient(WebView webView) {
				super.setWebViewClient(webView);
				IpuUrlActivity.this.setWebViewClient();
			}

			@Override
			protected void setWebViewCommon(WebSettings webSettings) {
				super.setWebViewCommon(webSettings);
				webSettings.setDomStorageEnabled(true);
				// 启用地理定位
				webSettings.setGeolocationEnabled(true);
				if (android.os.Build.VERSION.SDK_INT >= 21) {
					webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
				}
				// 是否支持缩放
				webSettings.setSupportZoom(true);
				// 缩放控件
				webSettings.setBuiltInZoomControls(true);
				webSettings.setDisplayZoomControls(false);
			}

			@Override
			public void setWebViewStyle(WebView webview) {
				super.setWebViewStyle(webview);
				IpuUrlActivity.this.enableThirdPartyCookies(webview);
			}
		};
	}

	/**
	 * Loads the url extra into the page the flipper currently shows.
	 */
	@Override
	protected void loadHomePage() {
		getCurrentWebView().loadRemoteUrl(url);
	}

	/**
	 * For a capture, success delivers cameraImageUri; on cancel the array callback gets
	 * parseResult, which is null for a non-OK result, while the single callback still gets
	 * cameraImageUri. For a pick, success delivers data.getData() and failure delivers null. With
	 * no callback waiting a toast is shown instead, except for a cancelled pick.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Toast toast;
		if (requestCode == captureRequestCode) {
			if (resultCode == RESULT_OK) {
				if (this.filePathsCallback != null) {
					this.filePathsCallback.onReceiveValue(new Uri[]{cameraImageUri});
					this.filePathsCallback = null;
					return;
				} else if (this.fileCallback != null) {
					this.fileCallback.onReceiveValue(cameraImageUri);
				} else {
					toast = Toast.makeText(this, "照片数据获取失败！", Toast.LENGTH_SHORT);
					toast.show();
					return;
				}
			} else {
				if (this.filePathsCallback != null) {
					// Below API 21 the array callback is cleared without being answered.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						this.filePathsCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
					}
					this.filePathsCallback = null;
					return;
				} else if (this.fileCallback != null) {
					this.fileCallback.onReceiveValue(cameraImageUri);
				} else {
					toast = Toast.makeText(this, "拍照失败！", Toast.LENGTH_SHORT);
					toast.show();
					return;
				}
			}
		} else if (requestCode == pickRequestCode) {
			if (resultCode != RESULT_OK) {
				if (this.filePathsCallback != null) {
					this.filePathsCallback.onReceiveValue(null);
					this.filePathsCallback = null;
					return;
				} else if (this.fileCallback != null) {
					this.fileCallback.onReceiveValue(null);
				} else {
					return;
				}
			} else {
				Uri chooseImageUri = data.getData();
				if (this.filePathsCallback != null) {
					this.filePathsCallback.onReceiveValue(new Uri[]{chooseImageUri});
					this.filePathsCallback = null;
					return;
				} else if (this.fileCallback != null) {
					this.fileCallback.onReceiveValue(chooseImageUri);
				} else {
					toast = Toast.makeText(this, "照片数据获取失败！", Toast.LENGTH_SHORT);
					toast.show();
					return;
				}
			}
		} else {
			return;
		}
		// Reached only after the single-Uri callback was answered, since every array path returns
		// earlier.
		this.fileCallback = null;
	}


	/**
	 * Back goes first to an earlier flipper page, then to the web view's history, and only then
	 * closes with no result.
	 */
	@Override
	public void onBackPressed() {
		if(flipperLayout.isCanBack()){
			flipperLayout.back();
		}else if(getCurrentWebView().canGoBack()){
			getCurrentWebView().goBack();
		}else{
			applyFontScale();
			closeUrl(null);
		}
	}

	/**
	 * The back button skips flipper pages and finishes without setting a result; the more button
	 * opens the popup only when it has several items, otherwise it runs the single item directly.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == btnBack.getId()) {
			if (netWebView.canGoBack()) {
				netWebView.goBack();
			} else {
				finish();
			}
		} else if (v.getId() == btnMore.getId()) {
			if (popupMore.getVisableItemCount() > 1) {
				showPopup();
			} else {
				popupMore.performClickOnlyItem();
			}
		} else if (v.getId() == btnClose.getId()) {
			finish();
		} else if (v.getId() == btnRefresh.getId()) {
			netWebView.reload();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The extras and screen width are read before super.onCreate, so any view building reached
		// from it already sees hiddenIcons, colours and screenWidth.
		this.initParam();

		int height = getResources().getDisplayMetrics().heightPixels;
		screenWidth = getResources().getDisplayMetrics().widthPixels;

		super.onCreate(savedInstanceState);
		this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar);

		this.initListner();
		this.unregisterCloseReceiver();
		// Without a top bar the floating back button is the way out; it is posted to the web
		// view's queue so it is added after onCreate returns.
		if (!showTopBar) {
			netWebView.post(new Runnable() {
				@Override
				public void run() {
					addContentView(registerCloseReceiver(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				}
			});
		}

		netWebView.getSettings().setAppCacheEnabled(true);
	}

	protected void setWebViewClient() {
		netWebView.setWebChromeClient(new CameraWebClient());
	}

	/**
	 * Chrome client that routes file inputs to the camera or gallery, asks the user about
	 * geolocation for each origin, and drives the loading bar.
	 */
	public class CameraWebClient extends MobileClient {
		public CameraWebClient() {
			super(IpuUrlActivity.this);
		}

		/**
		 * Always returns true, claiming the request; below API 21 it only stores the callback,
		 * otherwise the capture flag chooses the camera over the gallery.
		 */
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			IpuUrlActivity.this.filePathsCallback = filePathCallback;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if (fileChooserParams.isCaptureEnabled()) {
					IpuUrlActivity.this.verifyLicense();
				} else {
					IpuUrlActivity.this.launchFilePicker();
				}
			}
			return true;
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> filePathCallback) {
			IpuUrlActivity.this.fileCallback = filePathCallback;
			IpuUrlActivity.this.verifyLicense();
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
			IpuUrlActivity.this.fileCallback = filePathCallback;
			// Any non-empty capture value opens the camera, while null or empty opens the gallery;
			// acceptType is not consulted.
			if(capture!=null && !capture.isEmpty()) {
				IpuUrlActivity.this.verifyLicense();
			}else{
				IpuUrlActivity.this.launchFilePicker();
			}
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
													   final GeolocationPermissions.Callback callback) {
			// The user answers for each origin; the answer is not kept.
			new ConfirmDialog(getActivity(), origin + " 请求获取您的位置", null) {
				@Override
				protected void okEvent() {
					callback.invoke(origin, true, false);
				}

				@Override
				protected void cancelEvent() {
					callback.invoke(origin, false, false);
				}
			}.show();
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar hides at 100 and shows otherwise, so 45 makes it visible with progress 45.
			if (newProgress == 100) {
				loadingBar.setVisibility(View.GONE);
			} else {
				loadingBar.setVisibility(View.VISIBLE);
				loadingBar.setProgress(newProgress);
			}
		}
	}

	/**
	 * The popup closes when its content loses focus; focusable is set so it can hold focus, and it
	 * drops 10 px below the more button.
	 */
	protected void showPopup() {
		initPopup();
		popupMore.getContentView().setOnFocusChangeListener(
				new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							popupMore.dismiss();
						}
					}
				});
		popupMore.setFocusable(true);
		popupMore.showAsDropDown(btnMore, 0, 10);
	}

}
