/*
 * Answers three device questions from platform system services: whether a network is connected,
 * whether the device looks like an emulator, and whether this app's package owns the top running
 * task.
 */
package com.ai.mobile.im.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.List;

public class MobileUtil {

	public static boolean checkNetWork(Context context) {

		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no manager or no active network, control goes to the else branch, which still
		// reports a connection.
		if (connManager != null && connManager.getActiveNetworkInfo() != null) {
			NetworkInfo[] networks = connManager.getAllNetworkInfo();
			for (NetworkInfo network : networks) {
				NetworkInfo.State status = network.getState();
				if (status == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		} else {
			// 默认返回true
			return true;
		}
		// Reached when no listed network is CONNECTED; this path also returns true.
		return true;
	}

	public static boolean isEmulator(Context context) {

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId(); // 取出IMEI

		// A missing device ID, or the fifteen-zero string compared here, counts as an emulator.
		if (deviceId == null
				|| deviceId.equals("000000000000000")) {
			return true;
		}
		return false;
	}

	public static boolean isInBackground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the topmost task is requested; an empty list, or a top activity from another
		// package, gives true.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		if (taskInfo.size() > 0 && context.getPackageName().equals(taskInfo.get(0).topActivity.getPackageName())) {
			return false;
		} else {
			return true;
		}
	}
}
