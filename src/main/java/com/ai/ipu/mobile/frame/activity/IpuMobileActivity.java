package com.ai.ipu.mobile.frame.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.ai.ipu.mobile.frame.IActivityOverload;
import com.ai.ipu.mobile.frame.IIpuBasicApplication;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.client.IpuMobileClient;
import com.ai.ipu.mobile.frame.event.IKeyListenerEvent;
import com.ai.ipu.mobile.frame.event.impl.KeyListenerEvent;
import com.ai.ipu.mobile.frame.impl.ActivityOverload;
import com.ai.ipu.mobile.frame.impl.WebviewSetting;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.frame.plugin.PluginManager;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.ryg.dynamicload.internal.DLPluginPackage;

/**
 * 描述:
 * 所有页面宿主的基类：onCreate中先initialize()再createContentView()，
 * 生命周期交给ActivityOverload，返回/菜单键可被页面重载，Activity结果回到发起的插件或文件选择
 */
public abstract class IpuMobileActivity extends Activity implements IIpuMobile {
	protected final String TAG = getClass().getSimpleName();
	public static final int CAMERA_REQUEST_CODE = 0x1001;
	public static final int FILE_REQUEST_CODE = 0x1002;

	protected ViewGroup mainLayout;
	protected WebviewSetting webviewSetting;
	protected IActivityOverload activityOverload;
	protected IKeyListenerEvent keyListenerEvent;

	/** 执行中的动态插件包，由DynamicPluginManager反射设置 */
	private DLPluginPackage dlPluginPackage;
	private PluginManager pluginManager;
	private IpuMobileClient ipuMobileClient;
	private Plugin callbackPlugin;
	private Uri imgUri;
	private ValueCallback<Uri> valueCallback;
	private ValueCallback<Uri[]> valueCallbackAboveL;

	protected abstract ViewGroup createContentView();

	protected void error(Exception e) {
		IpuMobileLog.e(TAG, e.getMessage(), e);
	}

	protected void initialize() {
		webviewSetting = new WebviewSetting(this);
		activityOverload = new ActivityOverload(this);
		keyListenerEvent = new KeyListenerEvent(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			initialize();
			setContentView(createContentView());
			if (getCurrentWebView() != null) {
				webviewSetting.setWebViewStyle(getCurrentWebView());
			}
			activityOverload.onCreate();
		} catch (Exception e) {
			error(e);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			activityOverload.onStart();
		} catch (Exception e) {
			error(e);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			activityOverload.onRestart();
		} catch (Exception e) {
			error(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			activityOverload.onResume();
		} catch (Exception e) {
			error(e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			activityOverload.onPause();
		} catch (Exception e) {
			error(e);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			activityOverload.onStop();
		} catch (Exception e) {
			error(e);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			activityOverload.onDestroy();
		} catch (Exception e) {
			error(e);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		try {
			activityOverload.onBackPressed();
		} catch (Exception e) {
			error(e);
		}
	}

	/**
	 * 页面重载了返回键或菜单键时，按键交给页面处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && keyListenerEvent.getOverloadFlag(IKeyListenerEvent.Action.back)) {
			keyListenerEvent.back();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_MENU && keyListenerEvent.getOverloadFlag(IKeyListenerEvent.Action.menu)) {
			keyListenerEvent.menu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CAMERA_REQUEST_CODE || requestCode == FILE_REQUEST_CODE) {
			Uri result = null;
			if (resultCode == RESULT_OK) {
				result = requestCode == CAMERA_REQUEST_CODE ? imgUri : (data == null ? null : data.getData());
			}
			if (valueCallbackAboveL != null) {
				valueCallbackAboveL.onReceiveValue(result != null ? new Uri[] { result }
						: WebChromeClient.FileChooserParams.parseResult(resultCode, data));
				valueCallbackAboveL = null;
			} else if (valueCallback != null) {
				valueCallback.onReceiveValue(result);
				valueCallback = null;
			}
		} else if (callbackPlugin != null) {
			callbackPlugin.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (callbackPlugin != null) {
			callbackPlugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public IIpuBasicApplication getIpuBasicApplication() {
		return getApplication() instanceof IIpuBasicApplication ? (IIpuBasicApplication) getApplication() : null;
	}

	@Override
	public IpuMobileClient getIpuMobileClient() {
		if (ipuMobileClient == null) {
			ipuMobileClient = new IpuMobileClient(this);
		}
		return ipuMobileClient;
	}

	@Override
	public PluginManager getPluginManager() {
		if (pluginManager == null) {
			pluginManager = new PluginManager(this);
		}
		return pluginManager;
	}

	@Override
	public boolean isKeepRunning() {
		return false;
	}

	public DLPluginPackage getDLPluginPackage() {
		return dlPluginPackage;
	}

	public void setCallbackPlugin(Plugin callbackPlugin) {
		this.callbackPlugin = callbackPlugin;
	}

	public void setImgUri(Uri imgUri) {
		this.imgUri = imgUri;
	}

	public void setValueCallback(ValueCallback<Uri> valueCallback) {
		this.valueCallback = valueCallback;
	}

	public void setValueCallbackAboveL(ValueCallback<Uri[]> valueCallbackAboveL) {
		this.valueCallbackAboveL = valueCallbackAboveL;
	}
}
