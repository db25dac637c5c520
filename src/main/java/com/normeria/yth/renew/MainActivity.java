/*
 * Main shell activity on top of the framework's TemplateMainActivity. At startup it sets a theme
 * by OS version, starts push registration and stores the registration id in the memory cache. It
 * opens the GestureLockLogin page instead of the default start when the current cached user has a
 * gesture password turned on. It also customises the update dialog, start-up error alerts, web
 * view settings, analytics pause and resume, and a double-press Back to exit on top-level pages.
 */
package com.normeria.yth.renew;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebSettings;
import android.widget.Toast;

import app.push.notice.FactoryRegistry;

import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.mobile.app.AppInfoUtil;
import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.frame.activity.TemplateMainActivity;
import com.ai.ipu.mobile.frame.impl.WebviewSetting;
import com.ai.ipu.mobile.plugin.MobileStorage;
import com.ai.ipu.mobile.ui.comp.dialog.ConfirmDialog;
import com.ai.ipu.mobile.ui.view.FlipperLayout;
import com.ai.ipu.mobile.util.Constant;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.ai.ipu.mobile.util.Messages;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DatasetList;
import com.umeng.analytics.MobclickAgent;
import com.normeria.yth.util.Log;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

public class MainActivity extends TemplateMainActivity {
	private boolean backPressedOnce = false;

	//从本地缓存中读取手势密码
	private String getGesturePassword() throws Exception {
		// 通过 PluginManager 获取插件
		MobileStorage ma = getPluginManager()
				.getPlugin(MobileStorage.class);
		Boolean b = false;
		// 本地缓存当前用户账号
		String currentUserAccount = ma.getOfflineCache("currentUserAccount",
				null, b);
		// With no current account cached, there is no gesture password to look up.
		if (currentUserAccount == null || currentUserAccount.length() == 0)
			return null;
		// 本地缓存的用户账号列表
		String userAccountList = ma
				.getOfflineCache("userAccountList", null, b);
		// Parses the cached account list and returns the gesturePasswd of the first entry whose
		// userAccount matches. It returns null when no entry matches.
		DatasetList userAccountListDataset = new DatasetList(userAccountList);
		if (userAccountListDataset.size() > 0) {
			for (int i = 0; i < userAccountListDataset.size(); i++) {
				IData userInfo = userAccountListDataset.getData(i);
				if (userInfo.getString("userAccount").equals(
						currentUserAccount)) {
					String gesturePassword = userInfo
							.getString("gesturePasswd");
					return gesturePassword;
				}
			}
		}
		return null;
	}

	private boolean isGestureLockEnabled() throws Exception {
		// 通过 PluginManager 获取插件
		MobileStorage ma = getPluginManager()
				.getPlugin(MobileStorage.class);
		Boolean b = false;
		// 本地缓存当前用户账号
		String currentUserAccount = ma.getOfflineCache("currentUserAccount",
				null, b);
		if (currentUserAccount == null || currentUserAccount.length() == 0)
			return false;
		// 本地缓存的用户账号列表
		String userAccountList = ma
				.getOfflineCache("userAccountList", null, b);
		DatasetList userAccountListDataset = new DatasetList(userAccountList);
		if (userAccountListDataset.size() > 0) {
			for (int i = 0; i < userAccountListDataset.size(); i++) {
				IData userInfo = userAccountListDataset.getData(i);
				if (userInfo.getString("userAccount").equals(
						currentUserAccount)) {
					// Boolean.valueOf is true only for "true" in any letter case. A missing or
					// other value counts as disabled.
					boolean gesturePasswordEnabled = Boolean.valueOf(userInfo
							.getString("usingGesturePasswd"));
					return gesturePasswordEnabled;
				}
			}
		}
		return false;
	}
	
	@Override
	protected ConfirmDialog createClientUpdateDialog() {
		// Uses androidVersion from the remote versions data and falls back to clientVersion when
		// it is empty.
		String androidVersion = remoteVersions
				.getString("androidVersion");
		if (StringUtil.isEmpty(androidVersion)) {
			androidVersion = remoteVersions.getString("clientVersion");
		}
		String currentVersion = "";
		try {
			currentVersion = AppInfoUtil.getVersionName();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String versionInfo = "当前版本为"+currentVersion+ ", " + "最新版本为" + androidVersion;
		return new ConfirmDialog(this,
				"发现最新版本",versionInfo);
	}

	@Override
	protected void error(Exception e) {
		// Sends message 3 to mainHandler before the alert or log, whatever the exception type.
		mainHandler.sendEmptyMessage(3);
		if (e instanceof ConnectException) {
			getIpuMobileClient().alert("启动失败：网络连接错误", "close", new Object[] { false });
		} else if (e instanceof SocketTimeoutException) {
			getIpuMobileClient().alert(Messages.CONN_SERVER_FAILED, "close",
					new Object[] { false });
		} else {
			IpuMobileLog.e(TAG, e.getMessage(), e);
		}
	}
	
	@Override
	protected boolean isHintWithUpdateRes() {
		return false;
	}

	@Override
	protected boolean isSystemDownload() {
		return false;
	}

	@Override
	protected Constant.LoadingDialogStyle getLoadingDialogStyle() {
		return Constant.LoadingDialogStyle.HORIZONTAL;
	}

	/**
	 * 手势密码操作
	 */
	@Override
	protected void initActivity() throws Exception {
		String gesturePassword = getGesturePassword();
		// The lock page opens only when the flag is on and the stored password is non-empty.
		// Otherwise normal start-up runs.
		if (isGestureLockEnabled() && gesturePassword != null && gesturePassword.length() > 0) {
			getIpuMobileClient().execute("openPage",
					new Object[] { "GestureLockLogin", "null", false });
		} else {
			super.initActivity();
		}
	}

	@Override
	protected void initialize() {
		super.initialize();
		// Replaces the framework's web view settings with a version that adds geolocation and DOM
		// storage on top of the common setup.
		webviewSetting = new WebviewSetting(this){
			@Override
			protected void setWebViewCommon(WebSettings setting){
				super.setWebViewCommon(setting);
				setting.setGeolocationEnabled(true);
				setting.setDomStorageEnabled(true);
			}
		};
	}

	@Override
	public void onBackPressed() {
		FlipperLayout flipperLayout = getFlipperLayout();
		// On a page other than the four top-level tags, Back only goes back in the flipper, and
		// only when it can.
		if (flipperLayout != null
				&& flipperLayout.getCurrView() != null
				&& !"Index".equals(flipperLayout.getCurrView().getTag())
				&& !"Home".equals(flipperLayout.getCurrView().getTag())
				&& !"HomeDesk".equals(flipperLayout.getCurrView().getTag())
				&& !"Login".equals(flipperLayout.getCurrView().getTag())) {
			if (flipperLayout.isCanBack()) {
				flipperLayout.back();
			}
		} else {
			if (backPressedOnce) {
				android.os.Process.killProcess(android.os.Process.myPid());
			} else {
				backPressedOnce = true;
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				// Clears the flag after 2500 ms, so only a second press within that window kills
				// the process.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						backPressedOnce = false;
					}
				}, 2500);
			}
		}
	}

	/**
	 * 设置主题并初始化推送
	 */
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ApplicationManager.initApplication(getApplication());
		// The theme is chosen before super.onCreate, because an Android theme must be set before
		// the views are created.
		if (AppInfoUtil.getOsVersionNumber() > 8) {
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		} else {
			setTheme(android.R.style.Theme_Light);
		}
		super.onCreate(savedInstanceState);
		// Push setup runs after super.onCreate, and registration uses the application context.
		FactoryRegistry.setDebugMode(true);
		FactoryRegistry.init(getApplicationContext());
		String pushregistrid = FactoryRegistry.getRegistrationId(getApplicationContext());
		Log.i("", "REGISTRID = " + pushregistrid);
		System.out.println("==========="+pushregistrid);
		// Stores the push registration id in the memory cache under REGISTRID (callback id logCat).
		getPluginManager().exec("setMemoryCache", "logCat", new StringBuilder().append("[\"REGISTRID\",\"").append(pushregistrid).append("\"]").toString());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onResume so the analytics agent can time each visible session.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
