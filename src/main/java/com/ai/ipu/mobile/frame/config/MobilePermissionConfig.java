package com.ai.ipu.mobile.frame.config;

import java.util.Map;

/**
 * 危险权限表，读取assets/mobile-permission.properties：简称=权限名
 */
public class MobilePermissionConfig {
	private static Map<String, String> dangerousPermission;

	public static synchronized Map<String, String> getDangerousPermission() {
		if (dangerousPermission == null) {
			dangerousPermission = ConfigReader.properties("mobile-permission.properties", false);
		}
		return dangerousPermission;
	}
}
