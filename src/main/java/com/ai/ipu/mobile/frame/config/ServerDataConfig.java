package com.ai.ipu.mobile.frame.config;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据行为配置，读取server-data.xml（资源目录中的优先，否则assets中的）：
 * 每个action元素的name为行为名，class与method为本地处理类与方法（本地行为才有），
 * encrypt为"true"时该行为的网络请求加密
 */
public class ServerDataConfig {
	private static ServerDataConfig instance;
	private volatile Map<String, Map<String, String>> actions;

	private ServerDataConfig() {
		updateConfigMap();
	}

	public static synchronized ServerDataConfig getInstance() {
		if (instance == null) {
			instance = new ServerDataConfig();
		}
		return instance;
	}

	/**
	 * 重新读取配置（资源更新后调用）
	 */
	public void updateConfigMap() {
		Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
		for (Map<String, String> action : ConfigReader.elements("server-data.xml", "action", true)) {
			map.put(action.get("name"), action);
		}
		actions = map;
	}

	private static String get(String action, String attr) {
		Map<String, String> entry = getInstance().actions.get(action);
		return entry == null ? null : entry.get(attr);
	}

	/**
	 * 行为的处理类，未配置时为null
	 */
	public static String getActionClass(String action) {
		return get(action, "class");
	}

	/**
	 * 行为的处理方法，未配置时为null
	 */
	public static String getActionMethod(String action) {
		return get(action, "method");
	}

	/**
	 * 行为的请求是否加密，未配置时为false
	 */
	public static boolean isEncrypt(String action) {
		return "true".equals(get(action, "encrypt"));
	}
}
