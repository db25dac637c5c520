/*
 * Names the string keys for native menu parameters. Each value is spelled exactly like its
 * constant's name, so the code that writes a parameter and the code that reads it must use the
 * same constant or the same literal text. The keys cover the menu bundle and callback action, app
 * identity and version data, the request host, servlet and path, and extra and user parameters.
 */
package com.ai.ipu.mobile.util;

/**
 * 本地菜单参数常量
 * 
 *
 */
public class NatvieMenuConstant {
	/**
	 * 本地菜单入口bundle
	 */
	public static final String NATIVE_MENU_BUNDLE = "NATIVE_MENU_BUNDLE";
	
	/**
	 * 本地菜单入口activity回调acition（当activity有回调时设置）
	 */
	public static final String NATIVE_MENU_CALLBACK_ACTION = "NATIVE_MENU_CALLBACK_ACTION";
	
	public static final String APP_TYPE = "APP_TYPE";
	
	public static final String ANDROID_DOWNLOAD_URL = "ANDROID_DOWNLOAD_URL";
	
	public static final String ANDROID_APP_VERSION = "ANDROID_APP_VERSION";
	
	public static final String ANDROID_PACKAGE_NAME = "ANDROID_PACKAGE_NAME";
	
	public static final String ANDROID_TYPE = "ANDROID_TYPE";
	
	public static final String APP_ID = "APP_ID";
	
	public static final String APP_PATH = "APP_PATH";
	
	public static final String TOKEN_ID = "TOKEN_ID";
	
	public static final String ACCOUNT = "ACCOUNT";
	
	public static final String APP_REQUEST_HOST = "APP_REQUEST_HOST";
	
	public static final String APP_REQUEST_SERVLET = "APP_REQUEST_SERVLET";
	
	public static final String APP_REQUEST_PATH = "APP_REQUEST_PATH";
	
	public static final String EXTRA_PARAMS = "EXTRA_PARAMS";
	
	public static final String MENU_ANDROID_MAIN_CLASS = "MENU_ANDROID_MAIN_CLASS";
	
	public static final String USER_PARAMS = "USER_PARAMS";
	
	/**
	 * 本地菜单版本号
	 */
	public static final String NATIVE_MENU_APP_VERSION = "NATIVE_MENU_APP_VERSION";
}
