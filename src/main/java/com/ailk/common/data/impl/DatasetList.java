package com.ailk.common.data.impl;

import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * IDataset over an ArrayList: built from a JSON array (objects become DataMap) and printed as
 * one by toString.
 */
public class DatasetList extends ArrayList<Object> implements IDataset {

	private static final long serialVersionUID = 1L;

	public DatasetList() {
	}

	/**
	 * @param json the text of a JSON array; anything else throws IllegalArgumentException
	 */
	public DatasetList(String json) {
		try {
			addJson(new JSONArray(json));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * A list of the one row.
	 */
	public DatasetList(IData data) {
		add(data);
	}

	DatasetList(JSONArray json) throws JSONException {
		addJson(json);
	}

	private void addJson(JSONArray json) throws JSONException {
		for (int i = 0; i < json.length(); i++) {
			add(DataMap.fromJson(json.get(i)));
		}
	}

	/**
	 * The row at index, parsed from JSON text when it is held as text.
	 */
	@Override
	public IData getData(int index) {
		Object value = get(index);
		if (value == null || value instanceof IData) {
			return (IData) value;
		}
		return new DataMap(value.toString());
	}

	@Override
	public String toString() {
		return new JSONArray(this).toString();
	}
}
