/*
 * Supplies default lifecycle handling for an IIpuMobile activity: start, restart and resume each
 * mark it as the application's current IpuMobile, and resume, stop, pause and destroy are passed
 * on to its plugin manager when one exists. onCreate registers an exit broadcast receiver that
 * onDestroy unregisters, so the two must run as a pair on the same activity. A back press walks
 * the web view's history first and only then asks for confirmation to shut down.
 */
package com.ai.ipu.mobile.frame.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.ai.ipu.basic.thread.IpuThread;
import com.ai.ipu.mobile.app.MobileOperation;
import com.ai.ipu.mobile.common.MobileCache;
import com.ai.ipu.mobile.common.db.DBHelper;
import com.ai.ipu.mobile.frame.IActivityOverload;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.PluginManager;
import com.ai.ipu.mobile.util.Messages;

public class ActivityOverload implements IActivityOverload {
	protected BroadcastReceiver broadcastReceiver;
	protected Activity context;
	protected IIpuMobile ipumobile;

	public ActivityOverload(IIpuMobile ipumobile) {
		this.ipumobile = ipumobile;
		this.context = ipumobile.getActivity();
		// On the exit broadcast, the databases are closed and the cache is cleared before the
		// activity finishes; the process is then killed from a separate thread after a 500 ms
		// sleep rather than at once on the receiving thread.
		this.broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				DBHelper.closeAll();
				// 删除其它缓存对象
				MobileCache.getInstance().clear();
				ActivityOverload.this.context.finish();
				new IpuThread("Kill") {
					@Override
					protected void execute() throws Exception {
						Thread.sleep(500);
						MobileOperation.killApp();
					}
				}.start();
			}
		};
	}

	@Override
	public void onBackPressed() {
		WebView webView = ipumobile.getCurrentWebView();
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			ipumobile.getIpuMobileClient().shutdownByConfirm(Messages.CONFIRM_CLOSE);
		}
	}

	@Override
	public void onCreate() {
		if (ipumobile.getIpuBasicApplication() != null) {
			ipumobile.getIpuBasicApplication().setCurrentIpuMobile(ipumobile);
		}
		// 注册接收广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("EXIT_APP_ACTION");
		// The receiver is exported, but only senders that hold the package-specific EXITAPP
		// permission can reach it.
		context.registerReceiver(broadcastReceiver, filter, context.getPackageName() + ".permission.EXITAPP", null,
				Context.RECEIVER_EXPORTED);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key and handles none of them itself.
		return false;
	}

	@Override
	public void onDestroy() throws Exception {
		PluginManager pluginManager = ipumobile.getPluginManager();
		if (pluginManager != null) {
			pluginManager.onDestroy();
		}
		// Android throws IllegalArgumentException when unregistering a receiver that was never
		// registered, so this relies on onCreate having run first.
		context.unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onRestart() {
		if (ipumobile.getIpuBasicApplication() != null) {
			ipumobile.getIpuBasicApplication().setCurrentIpuMobile(ipumobile);
		}
	}

	@Override
	public void onResume() throws Exception {
		if (ipumobile.getIpuBasicApplication() != null) {
			ipumobile.getIpuBasicApplication().setCurrentIpuMobile(ipumobile);
		}
		PluginManager pluginManager = ipumobile.getPluginManager();
		if (pluginManager != null) {
			pluginManager.onResume();
		}
	}

	@Override
	public void onStart() {
		if (ipumobile.getIpuBasicApplication() != null) {
			ipumobile.getIpuBasicApplication().setCurrentIpuMobile(ipumobile);
		}
	}

	@Override
	public void onStop() throws Exception {
		PluginManager pluginManager = ipumobile.getPluginManager();
		if (pluginManager != null) {
			pluginManager.onStop();
		}
	}

	@Override
	public void onPause() throws Exception {
		// 插件保持后台继续运行的情况
		if (!ipumobile.isKeepRunning()) {
			PluginManager pluginManager = ipumobile.getPluginManager();
			if (pluginManager != null) {
				pluginManager.onPause();
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu) {
	}

	@Override
	public void onOptionsItemSelected(MenuItem item) {
	}

}
