package com.ai.ipu.mobile.frame.config;

import android.text.TextUtils;

import com.ai.ipu.mobile.frame.gray.GrayManager;
import com.ai.ipu.mobile.frame.jsconfig.JsMobileConfig;

import java.util.Map;

/**
 * 客户端配置，读取assets/mobile-config.properties。
 * 请求地址各部分先取页面设置的值（JsMobileConfig），再取灰度用户的值（GrayManager），最后取配置文件。
 */
public class MobileConfig {
	private static MobileConfig instance;
	private Map<String, String> configMap;

	private MobileConfig() {
		configMap = ConfigReader.properties("mobile-config.properties", false);
	}

	public static synchronized MobileConfig getInstance() {
		if (instance == null) {
			instance = new MobileConfig();
		}
		return instance;
	}

	/**
	 * 配置值，未配置时为null
	 */
	public String getConfigValue(String key) {
		return configMap.get(key);
	}

	public String getConfigValue(String key, String defValue) {
		String value = configMap.get(key);
		return value == null ? defValue : value;
	}

	private static boolean isGray() {
		return GrayManager.isGrayUser() && GrayManager.isCanReqGray();
	}

	/**
	 * 联网模式首页地址
	 */
	public String getRemoteUrl() {
		return getConfigValue("remote_url");
	}

	/**
	 * 请求主机，如http://127.0.0.1:18080
	 */
	public String getRequestHost() {
		if (!TextUtils.isEmpty(JsMobileConfig.getJsReqHost())) {
			return JsMobileConfig.getJsReqHost();
		}
		if (isGray()) {
			return GrayManager.getGrayReqHost();
		}
		return getConfigValue("request_host");
	}

	/**
	 * 请求路径，如/normeria-server
	 */
	public String getRequestPath() {
		if (!TextUtils.isEmpty(JsMobileConfig.getJsReqPath())) {
			return JsMobileConfig.getJsReqPath();
		}
		if (isGray()) {
			return GrayManager.getGrarReqPath();
		}
		return getConfigValue("request_path");
	}

	/**
	 * 请求服务，如/mobiledata
	 */
	public String getRequestServlet() {
		if (!TextUtils.isEmpty(JsMobileConfig.getJsReqServlet())) {
			return JsMobileConfig.getJsReqServlet();
		}
		return getConfigValue("request_servlet");
	}

	/**
	 * 请求地址：主机+路径+服务
	 */
	public String getRequestUrl() {
		return getRequestHost() + getRequestPath() + getRequestServlet();
	}

	/**
	 * 请求基本地址：主机+路径
	 */
	public String getRequestBaseUrl() {
		return getRequestHost() + getRequestPath();
	}

	/**
	 * 资源地址；页面设置了主机或为灰度用户时取其主机+路径，为空时资源从请求基本地址下载
	 */
	public String getResUrl() {
		if (!TextUtils.isEmpty(JsMobileConfig.getJsReqHost())) {
			return JsMobileConfig.getResUrl();
		}
		if (isGray()) {
			return GrayManager.getGrayReqHost() + GrayManager.getGrarReqPath();
		}
		return getConfigValue("res_url", "");
	}

	/**
	 * 应用目录名（资源与下载存放的本地目录）
	 */
	public String getAppPath() {
		if (!TextUtils.isEmpty(JsMobileConfig.getJsResPath())) {
			return JsMobileConfig.getJsResPath();
		}
		if (isGray() && !TextUtils.isEmpty(GrayManager.getGrayResPath())) {
			return GrayManager.getGrayResPath();
		}
		return getConfigValue("app_path");
	}

	public String getEncode() {
		return getConfigValue("encode", "UTF-8");
	}

	/**
	 * 需要做MD5校验的资源后缀，如".html,.js"
	 */
	public String getCheckMD5File() {
		return getConfigValue("check_md5_file");
	}

	/**
	 * 动态插件服务地址，未配置时为请求基本地址
	 */
	public String getPluginManagerUrl() {
		String url = getConfigValue("plugin_manager_url", "");
		return url.length() > 0 ? url : getRequestBaseUrl();
	}

	/**
	 * 页面加载失败时是否提示重试
	 */
	public boolean isOvertimeRetry() {
		return "true".equals(getConfigValue("overtime_retry"));
	}
}
