package com.ai.ipu.map.util;

import android.content.Context;

import com.ai.ipu.map.R;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ailk.common.data.impl.DataMap;
import com.amap.api.location.AMapLocation;

/**
 * 类说明：高德定位、搜索结果工具类<br>
 */
public class GaodeUtils {

	/**
	 * 方法说明：定位结果转为JSON字符串<br>
	 * {Latitude, Longitude, ErrorCode, ErrorInfo}; null without a location.
	 */
	public static String getLocateResultStr(AMapLocation location) {
		if (location == null) {
			return null;
		}
		DataMap map = new DataMap();
		map.put("Latitude", location.getLatitude());
		map.put("Longitude", location.getLongitude());
		map.put("ErrorCode", location.getErrorCode());
		map.put("ErrorInfo", location.getErrorInfo());
		return map.toString();
	}

	/**
	 * 方法说明：提示搜索错误<br>
	 * Key errors (1001-1013), network errors (1800-1806), anything else with its code.
	 */
	public static void showerror(Context context, int rCode) {
		if (rCode >= 1001 && rCode <= 1013) {
			HintUtil.tip(context, R.string.error_key);
		} else if (rCode >= 1800 && rCode <= 1806) {
			HintUtil.tip(context, R.string.error_network);
		} else {
			HintUtil.tip(context, context.getString(R.string.error_other) + rCode);
		}
	}
}
