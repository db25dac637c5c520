package com.ai.ipu.mobile.app;

import android.content.Context;

import com.ai.ipu.mobile.frame.config.MobileConfig;

import java.io.File;

/**
 * 应用的本地目录
 */
public class IpuAppInfo {

	/**
	 * 应用专属的外部存储目录，不可用时为内部files目录
	 */
	private static File getStorageRoot() {
		Context context = ApplicationManager.getContext();
		File root = context.getExternalFilesDir(null);
		return root != null ? root : context.getFilesDir();
	}

	/**
	 * 应用目录：存储根目录下以MobileConfig的应用路径命名的目录
	 */
	public static String getSdcardAppPath() {
		return new File(getStorageRoot(), MobileConfig.getInstance().getAppPath()).getPath();
	}

	/**
	 * IPU公共目录：存放下载的插件与原生应用
	 */
	public static String getIpuCommonDir() {
		return new File(getStorageRoot(), "ipu_common").getPath();
	}
}
