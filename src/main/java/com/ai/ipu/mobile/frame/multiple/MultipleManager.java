package com.ai.ipu.mobile.frame.multiple;

import com.ai.ipu.mobile.frame.config.MobileConfig;

/**
 * 多应用管理：本客户端只承载一个应用，子应用的资源地址即主应用的资源地址
 */
public class MultipleManager {
	private static final String MAIN_APP_ID = "main";
	private static boolean multiple;

	public static boolean isMultiple() {
		return multiple;
	}

	public static void setMultiple(boolean isMultiple) {
		multiple = isMultiple;
	}

	public static String getCurrAppId() {
		return MAIN_APP_ID;
	}

	public static String getCurrResBaseUrl() {
		return MobileConfig.getInstance().getResUrl();
	}
}
