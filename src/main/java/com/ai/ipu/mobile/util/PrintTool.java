/*
 * Dumps a map, or an Intent's extras, to the debug log one line per entry through IpuMobileLog, so
 * nothing appears unless the log threshold admits DEBUG.
 */
package com.ai.ipu.mobile.util;

import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

public class PrintTool {
	private static final String TAG = PrintTool.class.getSimpleName();
	
	public static void print(Map<?, ?> datas){
		for (Map.Entry<?, ?> entry : datas.entrySet()) {
			IpuMobileLog.d(TAG, entry.getKey() + ":" + entry.getValue());
		}
	}
	
	public static void printIntent(Intent intent) {
		if(null == intent) {
			IpuMobileLog.d(TAG, "Intent is null");
			return;
		}
		Bundle bundle = intent.getExtras();
		if(null == bundle) {
			IpuMobileLog.d(TAG, "Bundle is null");
			return;
		}
		Object[] array = bundle.keySet().toArray();
		for (int i = 0; i < array.length; i++) {
			String key = array[i].toString();
			// Each extra is logged under its own key as the tag rather than TAG, and null values
			// print as "null".
			IpuMobileLog.d(key, String.valueOf(bundle.get(key)));
		}
	}
}
