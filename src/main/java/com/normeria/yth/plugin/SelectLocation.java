/*
 * Launches a location-picking activity with search settings and returns the picked place to the
 * page as a JSON string. selectBaiduLocation starts the activity for a result with request code 1,
 * and onActivityResult replies only for that code with RESULT_OK and non-null data, so a cancelled
 * pick sends no callback.
 */
package com.normeria.yth.plugin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;
import com.normeria.yth.util.Log;

import org.json.JSONArray;

/**
 * 重新选址
 */

public class SelectLocation extends Plugin {

	public SelectLocation(IIpuMobile iIpuMobile) {
		super(iIpuMobile);
	}

	public void selectBaiduLocation(JSONArray args) throws Exception {
		IData param = new DataMap(args.getString(0));
		String marker = param.getString("marker", "");
		// radius defaults to "1000" and pageSize to "10"; every value is sent as a string extra.
		String radius = param.getString("radius", "1000");
		String pageSize = param.getString("pageSize", "10");
		String tags = param.getString("tags", "");
		String lng = param.getString("device_lng", "");
		String lat = param.getString("device_lat", "");
		Intent intent = new Intent();
		intent.setClassName(context, "com.normeria.yth.renew.BdSelectLocationActivity");
		intent.putExtra("marker", marker);
		intent.putExtra("radius", radius);
		intent.putExtra("tags", tags);
		intent.putExtra("pageSize", pageSize);
		intent.putExtra("device_lng", lng);
		intent.putExtra("device_lat", lat);
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
			// Reply carries latitude, longitude, address, province, city and area, plus a nested
			// current_location object built from curLatitude and curLongitude.
			DataMap result = new DataMap();
			result.put("latitude", emptyIfNull(data.getStringExtra("latitude")));
			result.put("longitude", emptyIfNull(data.getStringExtra("longitude")));
			result.put("address", emptyIfNull(data.getStringExtra("address")));
			result.put("province", emptyIfNull(data.getStringExtra("province")));
			result.put("city", emptyIfNull(data.getStringExtra("city")));
			result.put("area", emptyIfNull(data.getStringExtra("area")));

			DataMap currentLocation = new DataMap();
			currentLocation.put("latitude", emptyIfNull(data.getStringExtra("curLatitude")));
			currentLocation.put("longitude", emptyIfNull(data.getStringExtra("curLongitude")));
			result.put("current_location", currentLocation);
			String resultStr = result.toString();
			Log.d("SelectLocation", "result:" + resultStr);
			// Sends the serialized map to the page through the plugin's callback.
			callback(resultStr);
		}
	}

	/**
	 * Maps both null and "" to "", so every reply field is present as a string.
	 */
	private String emptyIfNull(String str) {
		return TextUtils.isEmpty(str) ? "" : str;
	}
}
