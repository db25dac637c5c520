package com.ai.ipu.mobile.frame.plugin;

import android.app.Activity;
import android.app.Application;
import android.webkit.JavascriptInterface;

import com.ai.ipu.basic.string.EscapeUnescape;
import com.ai.ipu.mobile.frame.IIpuBasicApplication;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.util.IpuMobileLog;

import org.json.JSONArray;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述:
 * 插件管理器：创建并缓存插件，执行页面调用的动作，转发生命周期
 */
public class PluginManager {
	private static final String TAG = PluginManager.class.getSimpleName();
	private Application application;
	private IIpuMobile ipumobile;
	private Map<Class<?>, Object> plugins = new HashMap<Class<?>, Object>();
	private PluginExecute pluginExecute = new PluginExecute(this);

	/**
	 * 应用级的插件管理器，插件属于当前的IpuMobile
	 */
	public PluginManager(Application application) {
		this.application = application;
	}

	public PluginManager(Activity activity) {
		if (activity instanceof IIpuMobile) {
			this.ipumobile = (IIpuMobile) activity;
		}
		this.application = activity.getApplication();
	}

	private IIpuMobile getIpuMobile() {
		if (ipumobile == null && application instanceof IIpuBasicApplication) {
			return ((IIpuBasicApplication) application).getCurrentIpuMobile();
		}
		return ipumobile;
	}

	public Activity getContext() {
		IIpuMobile mobile = getIpuMobile();
		return mobile == null ? null : mobile.getActivity();
	}

	@SuppressWarnings("unchecked")
	public <T> T getPlugin(Class<T> clazz) throws Exception {
		return (T) getPlugin(clazz, true);
	}

	/**
	 * single为true时复用同一个插件对象，否则每次新建
	 */
	public Object getPlugin(Class<?> clazz, boolean single) throws Exception {
		Object plugin = single ? plugins.get(clazz) : null;
		if (plugin == null) {
			plugin = clazz.getConstructor(IIpuMobile.class).newInstance(getIpuMobile());
			if (single) {
				plugins.put(clazz, plugin);
			}
		}
		return plugin;
	}

	/**
	 * 动作方法只有一个JSONArray参数
	 */
	public Method getMethod(Class<?> clazz, String methodName) {
		try {
			return clazz.getMethod(methodName, JSONArray.class);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	public void execute(String action, String callback, JSONArray data) throws Exception {
		pluginExecute.execute(action, callback, data);
	}

	/**
	 * 页面经桥接调用的入口，参数是JSONArray文本；异常交给页面的错误回调
	 */
	@JavascriptInterface
	public void exec(String action, String callback, String data) {
		try {
			execute(action, callback, new JSONArray(data == null || data.length() == 0 ? "[]" : data));
		} catch (Exception e) {
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			IpuMobileLog.e(TAG, cause.getMessage(), cause);
			error(callback, cause.getMessage());
		}
	}

	public void error(String callback, String msg) {
		IIpuMobile mobile = getIpuMobile();
		IpuWebView webView = mobile == null ? null : mobile.getCurrentWebView();
		if (webView != null && callback != null) {
			webView.executeJs("IpuMobile.error('" + EscapeUnescape.escape(callback) + "','"
					+ EscapeUnescape.escape(msg == null ? "" : msg) + "')");
		}
	}

	private List<IPlugin> lifecyclePlugins() {
		List<IPlugin> list = new ArrayList<IPlugin>();
		for (Object plugin : plugins.values()) {
			if (plugin instanceof IPlugin) {
				list.add((IPlugin) plugin);
			}
		}
		return list;
	}

	public void onDestroy() {
		for (IPlugin plugin : lifecyclePlugins()) {
			plugin.onDestroy();
		}
		plugins.clear();
	}

	public void onPause() {
		for (IPlugin plugin : lifecyclePlugins()) {
			plugin.onPause();
		}
	}

	public void onResume() {
		for (IPlugin plugin : lifecyclePlugins()) {
			plugin.onResume();
		}
	}

	public void onStop() {
		for (IPlugin plugin : lifecyclePlugins()) {
			plugin.onStop();
		}
	}
}
