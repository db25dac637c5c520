/*
 * Application subclass that starts the framework's global services when the process starts and
 * holds app-wide state. onCreate calls super, then ApplicationManager.initApplication, then init,
 * which sets up the template engine and the native menu plugin manager. After that it registers
 * activity callbacks that set the status bar colour and screen orientation, and lastly the
 * foreground/background lifecycle callback. It also holds the current IIpuMobile, a global cache
 * map and a PluginManager that is built on first request.
 */
package com.ai.ipu.mobile.frame;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.common.lifecycle.IpuLifeCycleCallback;
import com.ai.ipu.mobile.common.lifecycle.LifeCycleManger;
import com.ai.ipu.mobile.dynamic.app.NativeMenuManager;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.engine.impl.MustacheTemplateEngine;
import com.ai.ipu.mobile.frame.plugin.PluginManager;
import com.ai.ipu.mobile.util.ActivityUtil;
import com.ai.ipu.mobile.util.IpuMobileLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述:
 * 应用程序基类，负责初始化全局资源
 */
public class IpuBasicApplication extends Application implements IIpuBasicApplication {
	private static final String TAG = IpuBasicApplication.class.getName();
	/** 当前操作的对象 */
	private IIpuMobile currentIpuMobile;

	/** 全局缓存数据 */
	private Map<String, Object> globalCacheMap = new HashMap<String, Object>();
	/** 应用插件管理器 */
	private PluginManager pluginManager;

	/**
	 * 注册activity的声明周期回调函数
	 */
	private void registerActivityCallbacks() {
		// API14以上才支持ActivityLifecycleCallbacks
		if (Build.VERSION.SDK_INT >= 14)
			registerActivityLifecycleCallbacks(new IpuActivityLifecycleCallbacks() {

				@Override
				//Activity创建时调用，设置公用状态栏的颜色
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
					// Colour is applied only when statusbar_color is configured; Color.parseColor
					// throws IllegalArgumentException for a value it cannot parse.
					String statusbarColor = MobileConfig.getInstance().getConfigValue("statusbar_color");
					if (statusbarColor != null){
						ActivityUtil.setStatusBarColor(activity, Color.parseColor(statusbarColor));
					}
				}

				@Override
				//Activity操作可见或刚启动时调用，横屏或竖屏
				public void onActivityResumed(Activity activity) {
					// 对竖屏、横屏进行控制
					ActivityUtil.setActivityScreen(activity);
				}
			});
	}
	@Override
	public IIpuMobile getCurrentIpuMobile() {
		return currentIpuMobile;
	}
	@Override
	public Map<String, Object> getGlobalCacheMap() {
		// Returns the same HashMap instance every time, so entries written by one caller are
		// visible to all callers.
		return globalCacheMap;
	}

	@Override
	public PluginManager getPluginManager() throws Exception {

		// Built on the first call with this application as context, and the same instance is
		// returned afterwards.
		if (pluginManager == null)
			pluginManager = new PluginManager(this);
		return pluginManager;
	}

	/**
	 * Runs after ApplicationManager.initApplication and before the activity callbacks are
	 * registered; subclasses overriding it should call super to keep the template engine and
	 * native menu setup.
	 */
	protected void init() {
		IpuMobileLog.d(TAG, "IpuBasicApplication init");
		MustacheTemplateEngine.init();
		NativeMenuManager.initPluginManager(this);
	}
	@Override
	public void onCreate() {
		super.onCreate();
		ApplicationManager.initApplication(this);
		init();
		// 注册activity的ActivityLifecycleCallbacks，对横竖屏、状态栏进行控制
		registerActivityCallbacks();
		// 页面的前后台事件（IpuLifeCyclePlugin）
		LifeCycleManger.registerLifeCycle(this, new IpuLifeCycleCallback());
	}
	@Override
	public void setCurrentIpuMobile(IIpuMobile currentIpuMobile) {
		this.currentIpuMobile = currentIpuMobile;
	}

}
