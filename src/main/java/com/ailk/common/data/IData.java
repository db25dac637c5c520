package com.ailk.common.data;

import java.util.Map;

/**
 * A map of named values, read and written as a JSON object.
 */
public interface IData extends Map<String, Object> {

	String getString(String name);

	String getString(String name, String defaultValue);

	int getInt(String name);

	double getDouble(String name);

	String[] getNames();

	IDataset getDataset(String name);
}
