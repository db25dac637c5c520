package com.ai.ipu.mobile.frame.config;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面配置，读取server-page.xml（资源目录中的优先，否则assets中的）：
 * 每个page元素的name为页面名，template为模板文件（相对资源目录），data为取数行为（可无）
 */
public class ServerPageConfig {
	private static ServerPageConfig instance;
	private volatile Map<String, Map<String, String>> pages;

	private ServerPageConfig() {
		updateConfigMap();
	}

	public static synchronized ServerPageConfig getInstance() {
		if (instance == null) {
			instance = new ServerPageConfig();
		}
		return instance;
	}

	/**
	 * 重新读取配置（资源更新后调用）
	 */
	public void updateConfigMap() {
		Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
		for (Map<String, String> page : ConfigReader.elements("server-page.xml", "page", true)) {
			map.put(page.get("name"), page);
		}
		pages = map;
	}

	private static String get(String pageName, String attr) {
		Map<String, String> page = getInstance().pages.get(pageName);
		return page == null ? null : page.get(attr);
	}

	/**
	 * 页面的模板文件，未配置时为null
	 */
	public static String getTemplate(String pageName) {
		return get(pageName, "template");
	}

	/**
	 * 页面的取数行为，未配置时为null
	 */
	public static String getData(String pageName) {
		return get(pageName, "data");
	}
}
