package com.ailk.common.data;

import java.util.List;

/**
 * A list of values, read and written as a JSON array; its rows are usually IData.
 */
public interface IDataset extends List<Object> {

	IData getData(int index);
}
