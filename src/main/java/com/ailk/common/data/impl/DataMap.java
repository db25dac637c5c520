package com.ailk.common.data.impl;

import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * IData over a LinkedHashMap: built from a JSON object (nested objects become DataMap, arrays
 * DatasetList) and printed as one by toString.
 */
public class DataMap extends LinkedHashMap<String, Object> implements IData {

	private static final long serialVersionUID = 1L;

	public DataMap() {
	}

	/**
	 * @param json the text of a JSON object; anything else throws IllegalArgumentException
	 */
	public DataMap(String json) {
		try {
			putJson(new JSONObject(json));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	DataMap(JSONObject json) throws JSONException {
		putJson(json);
	}

	private void putJson(JSONObject json) throws JSONException {
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			put(key, fromJson(json.get(key)));
		}
	}

	static Object fromJson(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return new DataMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			return new DatasetList((JSONArray) value);
		}
		return value == JSONObject.NULL ? null : value;
	}

	@Override
	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}

	@Override
	public String getString(String name, String defaultValue) {
		String value = getString(name);
		return value == null ? defaultValue : value;
	}

	/**
	 * The number held under the name, or parsed from its text; 0 when absent or empty.
	 */
	@Override
	public int getInt(String name) {
		Object value = get(name);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		String text = value == null ? null : value.toString().trim();
		return text == null || text.isEmpty() ? 0 : Integer.parseInt(text);
	}

	/**
	 * As getInt, for a double.
	 */
	@Override
	public double getDouble(String name) {
		Object value = get(name);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		String text = value == null ? null : value.toString().trim();
		return text == null || text.isEmpty() ? 0 : Double.parseDouble(text);
	}

	@Override
	public String[] getNames() {
		return keySet().toArray(new String[0]);
	}

	/**
	 * A list held under the name, or one parsed from JSON text held there; null when absent.
	 */
	@Override
	public IDataset getDataset(String name) {
		Object value = get(name);
		if (value == null || value instanceof IDataset) {
			return (IDataset) value;
		}
		return new DatasetList(value.toString());
	}

	@Override
	public String toString() {
		return new JSONObject(this).toString();
	}
}
