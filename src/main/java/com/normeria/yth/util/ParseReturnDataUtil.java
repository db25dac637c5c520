/*
 * Gives lenient lookups on org.json objects. Each helper checks has(key) first, logs the absent
 * key and returns a default ("", 0, false or an empty array or object) instead of throwing. A
 * present value of the wrong type can still throw JSONException.
 */
package com.normeria.yth.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseReturnDataUtil {
	
	public static boolean getBoolean(JSONObject jsonObj, String key)
			throws JSONException {
		if (jsonObj.has(key)) {
			// Only the exact text "1" gives true; "true", "0" or any other value gives false.
			return jsonObj.getString(key).equals("1") ? true : false;
		}
		Log.e("", "- jsonObject don't has key(" + key + ")");
		return false;
	}

	public static int getInt(JSONObject jsonObj, String key)
			throws JSONException {
		if (jsonObj.has(key)) {
			// A missing key and a real 0 both return 0, so callers cannot tell them apart.
			return jsonObj.getInt(key);
		}
		Log.e("", "- jsonObject don't has key(" + key + ")");
		return 0;
	}
	
	public static JSONArray getJSONArray(JSONObject jsonObj, String key)
			throws JSONException {
		JSONArray jsons = new JSONArray();
		if (jsonObj.has(key)) {
			jsons = jsonObj.getJSONArray(key);
		} else {
			Log.e("", "- jsonObject don't has key(" + key + ")");
		}
		return jsons;
	}
	
	public static JSONObject getJSONObject(JSONObject jsonObj, String key)
			throws JSONException {
		JSONObject jsons = new JSONObject();
		if (jsonObj.has(key)) {
			jsons = jsonObj.getJSONObject(key);
		} else {
			Log.e("", "- jsonObject don't has key(" + key + ")");
		}
		return jsons;
	}
	
	public static String getString(JSONObject jsonObj, String key)
			throws JSONException {
		if (jsonObj.has(key)) {
			return jsonObj.getString(key);
		}
		
		Log.e("", "- jsonObject don't has key(" + key + ")");
		return "";
	}

}
