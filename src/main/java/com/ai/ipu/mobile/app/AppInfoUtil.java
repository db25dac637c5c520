package com.ai.ipu.mobile.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 应用与系统版本信息
 */
public class AppInfoUtil {

	/**
	 * 当前应用的版本名
	 */
	public static String getVersionName() throws PackageManager.NameNotFoundException {
		Context context = ApplicationManager.getContext();
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	/**
	 * 系统的API级别
	 */
	public static int getOsVersionNumber() {
		return Build.VERSION.SDK_INT;
	}
}
