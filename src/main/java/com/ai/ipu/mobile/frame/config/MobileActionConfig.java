package com.ai.ipu.mobile.frame.config;

import java.util.HashMap;
import java.util.Map;

/**
 * 插件行为表，读取assets/mobile-action.xml：每个action元素的name为页面调用的行为名，
 * class与method为插件类与方法，single为"true"时插件单实例。按大写的行为名查找。
 */
public class MobileActionConfig {
	private static Map<String, Map<String, String>> actions;

	private static synchronized Map<String, String> get(String action) {
		if (actions == null) {
			Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
			for (Map<String, String> entry : ConfigReader.elements("mobile-action.xml", "action", false)) {
				map.put(entry.get("name").toUpperCase(), entry);
			}
			actions = map;
		}
		return actions.get(action);
	}

	/**
	 * 行为的插件类，未配置时为null
	 */
	public static String getActionClass(String action) {
		Map<String, String> entry = get(action);
		return entry == null ? null : entry.get("class");
	}

	public static String getActionMethod(String action) {
		Map<String, String> entry = get(action);
		return entry == null ? null : entry.get("method");
	}

	public static boolean isActionSingleInstance(String action) {
		Map<String, String> entry = get(action);
		return entry != null && "true".equals(entry.get("single"));
	}
}
