package com.ai.ipu.mobile.app;

import java.io.File;

/**
 * 安装包工具
 */
public class ApkUtil {

	/**
	 * 当前应用已安装的安装包文件
	 */
	public static File getCurrApk() {
		return new File(ApplicationManager.getContext().getApplicationInfo().sourceDir);
	}
}
