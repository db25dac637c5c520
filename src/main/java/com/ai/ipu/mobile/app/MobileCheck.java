package com.ai.ipu.mobile.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

/**
 * 设备与应用状态检查
 */
public class MobileCheck {

	/**
	 * 指定包中的页面是否已安装
	 */
	public static boolean checkActivityExist(String packageName, String className) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(packageName, className));
		return intent.resolveActivityInfo(ApplicationManager.getContext().getPackageManager(), 0) != null;
	}

	/**
	 * GPS定位是否打开
	 */
	public static boolean checkLocationActive() {
		LocationManager lm = (LocationManager) ApplicationManager.getContext().getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * WIFI是否打开
	 */
	public static boolean checkWifiActive() {
		WifiManager wm = (WifiManager) ApplicationManager.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm != null && wm.isWifiEnabled();
	}
}
