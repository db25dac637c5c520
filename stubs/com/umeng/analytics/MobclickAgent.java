/*
 * Stand-in for Umeng's analytics agent (com.umeng.analytics.MobclickAgent), which is not available here: it only
 * notes when each screen resumes and logs how long it stayed in front when it pauses; nothing is sent anywhere.
 */
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static final Map<String, Long> resumed = new HashMap<String, Long>();

	public static synchronized void onResume(Context context) {
		resumed.put(context.getClass().getName(), SystemClock.elapsedRealtime());
	}

	public static synchronized void onPause(Context context) {
		Long since = resumed.remove(context.getClass().getName());
		if (since != null) {
			Log.d(TAG, context.getClass().getName() + " " + (SystemClock.elapsedRealtime() - since) + " ms");
		}
	}
}
