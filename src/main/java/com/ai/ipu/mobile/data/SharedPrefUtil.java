package com.ai.ipu.mobile.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.util.IpuMobileException;

import app.crypto.DesCipher;

import java.security.Key;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SharedPrefUtil {

	private static void putValue(Editor editor, String key, Object object) {
		putValueChecked(editor, key, object, true);
	}

	private static void putValueChecked(Editor editor, String key, Object object, boolean bool) {
		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (bool) {
			throw new IpuMobileException("SharedPrefHelper not support stored object");
		}
	}

	/**
	 * 清空某个SharedPreferences
	 * 
	 * @param name
	 *            SharedPreferences名称
	 */
	public static void clear(String name) {
		SharedPreferences sharedPreferences = ApplicationManager.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.clear();

		editor.commit();
	}

	/**
	 * 获取SharedPreferences的值
	 * 
	 * @param name
	 *            SharedPreferences名称
	 * @param key
	 *            key
	 * @return key对应的value
	 */
	public static String get(String name, String key) {
		return get(name, key, "");
	}

	/**
	 * 获取SharedPreferences的值
	 * 
	 * @param name
	 *            SharedPreferences名称
	 * @param key
	 *            key
	 * @param defaultValue
	 *            defaultValue
	 * @return String
	 */
	public static String get(String name, String key, String defaultValue) {
		SharedPreferences sharedPreferences = ApplicationManager.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, defaultValue);
	}

	/**
	 * 获取SharedPreferences的值，加密存储
	 * 
	 * @param name
	 *            SharedPreferences名称
	 * @param key
	 *            key
	 * @param defaultValue
	 *            defaultValue
	 * @param secretKey
	 *            Key
	 * @return String
	 * @throws Exception
	 *             异常
	 */
	public static String get(String name, String key, String defaultValue, Key secretKey) throws Exception {
		SharedPreferences sharedPreferences = ApplicationManager.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		String value = sharedPreferences.getString(key, defaultValue);
		return DesCipher.decryptString(secretKey, value);
	}

	/**
	 * 获取SharedPreferences的多个值
	 * 
	 * @param name
	 *            SharedPreferences名称
	 * @param keys
	 *            key数组
	 * @return key对应的value
	 * @throws JSONException
	 *             异常
	 */
	public static Map<String, Object> get(String name, JSONArray keys) throws JSONException {
		SharedPreferences sharedPreferences = ApplicationManager.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		Map<String, Object> valueMap = new HashMap<String, Object>();
		for (int i = 0, size = keys.length(); i < size; i++) {
			String key = keys.getString(i);
			valueMap.put(key, sharedPreferences.getString(key, ""));
		}
		return valueMap;
	}

	/**
	 * 获取SharedPreferences的多个值，加密存储
	 * 
	 * @param name
	 *            SharedPreferences名称
	 * @param keys
	 *            key数组
	 * @param secretKey
	 *            Key
	 * @return key对应的value
	 * @throws Exception
	 *             异常
	 */
	public static Map<String, Object> get(String name, JSONArray keys, Key secretKey) throws Exception {
		SharedPreferences sharedPreferences = ApplicationManager.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		Map<String, Object> valueMap = new HashMap<String, Object>();
		for (int i = 0, size = keys.length(); i < size; i++) {
			String key = keys.getString(i);
			String value = sharedPreferences.getString(key, "");
			valueMap.put(key, DesCipher.decryptString(secretKey, value));
		}
		return valueMap;
	}

	/**
	 * 获取SharedPreferences的多个值
	 * 
	 * @param name
	 *            SharedPreferences名称
	 * @param keys
	 *            key数组
	 * @return key对应的value
	 */
	public static Map<String, Object> get(String name, String[] keys) {
		SharedPreferences sharedPreferences = ApplicationManager.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		Map<String, Object> valueMap = new HashMap<String, Object>();
		for (String key : keys) {
			valueMap.put(key, sharedPreferences.getString(key, ""));
		}
		return valueMap;
	}

	/**
	 * 获取SharedPreferences内所有的值
	 * 
	 * @param name
	 *            SharedPreferences名称
	 * @return SharedPreferences内所有的值
	 */
	public static Map<String, ?> getAll(String name) {
		SharedPreferences sharedPreferences = ApplicationManager.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		return sharedPreferences.getAll();
	}

	/**
	 * 设置SharedPreferences的值
	 * 
	 * @param name
	 *            SharedPreferences名称
	 * @param key
	 *            key
	 * @param value
	 *            value
	 */
	public static void put(String name, String key, Object value) {
		SharedPreferences sharedPreferences = ApplicationManager.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		putValue(editor, key, value);

		editor.commit();

	}

	/**
	 * 存储SharedPreferences的值，加密存储
	 * 
	 * @param name
	 *            SharedPreferences名称
	 * @param key
	 *            key
	 * @param value
	 *            value
	 * @param secretKey
	 *            Key
	 * @throws Exception
	 *             异常
	 */
	public static void put(String name, String key, Object value, Key secretKey) throws Exception {
		SharedPreferences sharedPreferences = ApplicationManager.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		String strValue = DesCipher.encryptString(secretKey, value.toString());
		putValue(editor, key, strValue);

		editor.commit();
	}

	/**
	 * 存储SharedPreferences的多个值
	 * 
	 * @param name
	 *            SharedPreferences名称
	 * @param valueMap
	 *            key-value数组
	 */
	public static void put(String name, Map<String, ?> valueMap) {
		SharedPreferences sharedPreferences = ApplicationManager.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		for (Object entryKey : valueMap.keySet()) {
			String key = entryKey.toString();
			putValueChecked(editor, key, valueMap.get(key), false);
		}
		editor.commit();
	}

	/**
	 * 存储SharedPreferences的多个值，加密存储
	 * 
	 * @param name
	 *            SharedPreferences名称
	 * @param valueMap
	 *            key-value数组
	 * @param secretKey
	 *            Key
	 * @throws Exception
	 *             异常
	 */
	public static void put(String name, Map<String, ?> valueMap, Key secretKey) throws Exception {
		SharedPreferences sharedPreferences = ApplicationManager.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		for (Object entryKey : valueMap.keySet()) {
			String key = entryKey.toString();
			String strValue = DesCipher.encryptString(secretKey, valueMap.get(key).toString());
			putValueChecked(editor, key, strValue, true);
		}
		editor.commit();
	}

	/**
	 * 移除SharedPreferences的值
	 * 
	 * @param name
	 *            SharedPreferences名称
	 * @param key
	 *            key
	 */
	public static void remove(String name, String key) {
		SharedPreferences sharedPreferences = ApplicationManager.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.remove(key);

		editor.commit();
	}

	/**
	 * 移除SharedPreferences的多个值
	 * 
	 * @param name
	 *            Share名称
	 * @param keys
	 *            key数组
	 * @throws JSONException
	 *             异常
	 */
	public static void remove(String name, JSONArray keys) throws JSONException {
		SharedPreferences sharedPreferences = ApplicationManager.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		for (int i = 0, size = keys.length(); i < size; i++) {
			editor.remove(keys.getString(i));
		}

		editor.commit();
	}

	/**
	 * 移除SharedPreferences的多个值
	 * 
	 * @param name
	 *            Share名称
	 * @param keys
	 *            key数组
	 */
	public static void remove(String name, String[] keys) {
		SharedPreferences sharedPreferences = ApplicationManager.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		for (String key : keys) {
			editor.remove(key);
		}

		editor.commit();
	}
}
