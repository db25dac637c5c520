package com.ai.ipu.mobile.frame.config;

import java.util.Map;

/**
 * 服务端配置，读取server-config.properties（资源目录中的优先，否则assets中的）
 */
public class ServerConfig {
	private static ServerConfig instance;
	private volatile Map<String, String> configMap;

	private ServerConfig() {
		updateConfigMap();
	}

	public static synchronized ServerConfig getInstance() {
		if (instance == null) {
			instance = new ServerConfig();
		}
		return instance;
	}

	/**
	 * 重新读取配置（资源更新后调用）
	 */
	public void updateConfigMap() {
		configMap = ConfigReader.properties("server-config.properties", true);
	}

	/**
	 * 配置值，未配置时为null
	 */
	public String getValue(String key) {
		return configMap.get(key);
	}
}
