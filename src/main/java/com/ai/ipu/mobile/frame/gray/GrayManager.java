/*
 * Keeps the gray-release settings (user status, request host, request path, package path) in
 * static fields that are loaded once from the APP_RECORD preference store when the class is first
 * used. The init method updates the fields and writes them back to the store. The getters and the
 * is-checks read only these in-memory copies, and since the fields are private and set only in
 * init, a value that other code puts in the store is not seen here.
 */
package com.ai.ipu.mobile.frame.gray;

import android.text.TextUtils;

import com.ai.ipu.mobile.data.SharedPrefUtil;

public class GrayManager {
	public static final String IS_GRAYUSER = "is_grayUser";
	public static final String GRAY_REQ_HOST = "gray_req_host";// 应用请求域名
	public static final String GRAY_REQ_PATH = "gray_req_path";// 应用请求路径
	public static final String GRAY_RES_PATH = "gray_res_path";// 应用响应路径
	public static final String GRAYUSER_ON = "1";// 灰度用户
	public static final String GRAYUSER_SUB_ON="2";//子集灰度用户
	public static final String GRAYUSER_OFF = "0";// 非灰度用户
	/**
	 * When nothing is stored yet, the status defaults to "0" (not a gray user) and the host and
	 * paths default to empty.
	 */
	private static String grayStatus = SharedPrefUtil.get("APP_RECORD", IS_GRAYUSER, GRAYUSER_OFF);
	private static String grayReqHost = SharedPrefUtil.get("APP_RECORD", GRAY_REQ_HOST, "");
	private static String grayReqPath = SharedPrefUtil.get("APP_RECORD", GRAY_REQ_PATH, "");
	private static String grayResPath = SharedPrefUtil.get("APP_RECORD", GRAY_RES_PATH, "");

	/**
	 * 返回请求路由
	 * 
	 * @return
	 */

	public static String getGrarReqPath() {
		return grayReqPath;
	}

	/**
	 * 返回灰度域名
	 * 
	 * @return
	 */
	public static String getGrayReqHost() {
		return grayReqHost;
	}
	/**返回灰度包地址
	 * 
	 * @return
	 */
	public static String getGrayResPath(){
		return grayResPath;
	}
	/**
	 * 返回灰度用户标记
	 * 
	 * @return
	 */
	public static String getGrayStatus() {
		return grayStatus;
	}

	/**
	 * The status is always stored, but the host and paths are replaced only when the status is
	 * "1"; e.g. init("2", h, p, r) leaves the earlier host and paths in place, both in memory and
	 * in the store.
	 */
	public static void init(String grayStatus, String grayReqHost, String grayReqPath, String grayResPath) {
		GrayManager.grayStatus = grayStatus;
		SharedPrefUtil.put("APP_RECORD", IS_GRAYUSER, grayStatus);
		if (GRAYUSER_ON.equals(grayStatus)) {
			GrayManager.grayReqHost = grayReqHost;
			GrayManager.grayReqPath = grayReqPath;
			GrayManager.grayResPath = grayResPath;
			SharedPrefUtil.put("APP_RECORD", GRAY_REQ_HOST, grayReqHost);
			SharedPrefUtil.put("APP_RECORD", GRAY_REQ_PATH, grayReqPath);
			SharedPrefUtil.put("APP_RECORD", GRAY_RES_PATH, grayResPath);
		}
	}

	/**
	 * 判断是否可以请求灰度包
	 * 
	 * @return
	 */
	public static boolean isCanReqGray() {
		// Looks at the host and path only, not the status, so it stays true after a later init
		// with "0" if a host and path were saved before.
		return !TextUtils.isEmpty(grayReqHost) && !TextUtils.isEmpty(grayReqPath);
	}

	/**
	 * 判断是否为灰度用户
	 * 
	 * @return
	 */
	public static boolean isGrayUser() {
		return GRAYUSER_ON.equals(grayStatus);
	}
	/**
	 * 判断是否为灰度用户或子集灰度用户
	 * 
	 * @return
	 */
	public static boolean isSubGrayUser() {
		return GRAYUSER_ON.equals(grayStatus)||GRAYUSER_SUB_ON.equals(grayStatus);
	}
}
