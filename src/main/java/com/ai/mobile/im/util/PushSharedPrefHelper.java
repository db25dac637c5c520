/*
 * Static helpers over a named, private SharedPreferences store. Each call opens the store by name,
 * reads or edits it, and saves any edits with a synchronous commit. Values are written through
 * putValueStrict, which accepts String, Integer, Boolean, Long and Float. The single-value path
 * throws on any other type, while the map path skips it.
 */
package com.ai.mobile.im.util;

import android.content.ContextWrapper;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PushSharedPrefHelper {

	private static final void putValue(SharedPreferences.Editor sp,
			String key, Object value) {
		putValueStrict(sp, key, value, true);
	}

	private static final void putValueStrict(SharedPreferences.Editor sp,
			String key, Object value, boolean check) {
		// A null value fails every instanceof test, so it is handled as an unsupported type.
		if (value instanceof String)
			sp.putString(key, (String) value);
		else if (value instanceof Integer)
			sp.putInt(key, (Integer) value);
		else if (value instanceof Boolean)
			sp.putBoolean(key, (Boolean) value);
		else if (value instanceof Long)
			sp.putLong(key, (Long) value);
		else if (value instanceof Float)
			sp.putFloat(key, (Float) value);
		else {
			// Because this throws before commit, the store is left unchanged for that call.
			if (check)
				throw new RuntimeException(
						"PushSharedPrefHelper not support stored object");
		}
	}

	/**
	 * 清除所有数据
	 */
	public static final void clear(ContextWrapper client, String spName) {
		SharedPreferences.Editor sp = client.getSharedPreferences(spName,
				ContextWrapper.MODE_PRIVATE).edit();
		sp.clear();
		sp.commit();
	}

	/**
	 * 获得保存的数据
	 */
	public static final String get(ContextWrapper client, String spName,
			String key) {
		SharedPreferences sp = client.getSharedPreferences(spName,
				ContextWrapper.MODE_PRIVATE);
		// A missing key reads as the empty string; a key that holds a non-String value makes
		// getString throw ClassCastException.
		return sp.getString(key, "");
	}

	/**
	 * 获得保存的数据
	 */
	public static final String get(ContextWrapper client, String spName,
			String key, String def) {
		SharedPreferences sp = client.getSharedPreferences(spName,
				ContextWrapper.MODE_PRIVATE);
		return sp.getString(key, def);
	}

	/**
	 * 获得键值能装的的数据
	 */
	public static final Map get(ContextWrapper client, String spName,
			String[] keys) {
		SharedPreferences sp = client.getSharedPreferences(spName,
				ContextWrapper.MODE_PRIVATE);
		Map map = new HashMap();
		// Each requested key maps to its stored string, or to "" when absent; duplicate keys
		// collapse into one entry.
		for (String key : keys) {
			map.put(key, sp.getString(key, ""));
		}
		return map;
	}

	/**
	 * 把数据保存到文件中
	 */
	public static final void put(ContextWrapper client, String spName,
			String key, Object value) {
		SharedPreferences.Editor sp = client.getSharedPreferences(spName,
				ContextWrapper.MODE_PRIVATE).edit();
		putValue(sp, key, value);
		sp.commit();
	}

	/**
	 * 把数据保存到文件中
	 */
	public static final void put(ContextWrapper client, String spName, Map map) {
		SharedPreferences.Editor sp = client.getSharedPreferences(spName,
				ContextWrapper.MODE_PRIVATE).edit();

		// Each key is turned into a string with toString, and the value is looked up with that
		// string. Unsupported values, such as a Double, are skipped silently, and the remaining
		// entries are still committed.
		for (Object objKey : map.keySet()) {
			String key = objKey.toString();
			putValueStrict(sp, key, map.get(key), false);

		}

		sp.commit();

	}

	/**
	 * 删除指定数据
	 */
	public static final void remove(ContextWrapper client, String spName,
			String key) {
		SharedPreferences.Editor sp = client.getSharedPreferences(spName,
				ContextWrapper.MODE_PRIVATE).edit();
		sp.remove(key);
		sp.commit();
	}

	/**
	 * 删除指定数据
	 */
	public static final void remove(ContextWrapper client, String spName,
			JSONArray keys) throws JSONException {
		SharedPreferences.Editor sp = client.getSharedPreferences(spName,
				ContextWrapper.MODE_PRIVATE).edit();
		// If getString throws a JSONException, the loop exits before commit, so none of the
		// removals are saved.
		int length = keys.length();
		for (int i = 0; i < length; i++) {
			sp.remove(keys.getString(i));
		}
		sp.commit();
	}

	/**
	 * 删除指定数据
	 */
	public static final void remove(ContextWrapper client, String spName,
			String[] keys) {
		SharedPreferences.Editor sp = client.getSharedPreferences(spName,
				ContextWrapper.MODE_PRIVATE).edit();
		// The editor ignores keys that are not present in the store.
		for (String key : keys) {
			sp.remove(key);
		}
		sp.commit();
	}
}
