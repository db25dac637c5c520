/*
 * Describes one filter option: an id, name and type, a min and max kept as Strings, the parameter
 * codes it covers and a list of menu entries used as its key map.
 */
package com.normeria.yth.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FilterConfigBean implements Serializable {
	String id;
	String optionName,optionType;
	/**
	 * Kept as text; nothing here parses them or checks that min is not above max.
	 */
	String min,max;
	/**
	 * Both lists start empty, not null; the setters replace a whole list.
	 */
	ArrayList<String> paramsCodeList = new ArrayList<String>();
	ArrayList<ResourcesMenuBean> keyMapListData = new ArrayList<ResourcesMenuBean>();
	
	public String getId() {
		return id;
	}
	public ArrayList<ResourcesMenuBean> getKeyMapListData() {
		return keyMapListData;
	}
	public String getMax() {
		return max;
	}
	public String getMin() {
		return min;
	}
	public String getOptionName() {
		return optionName;
	}
	public String getOptionType() {
		return optionType;
	}
	public ArrayList<String> getParamsCodeList() {
		return paramsCodeList;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setKeyMapListData(ArrayList<ResourcesMenuBean> keyMapListData) {
		this.keyMapListData = keyMapListData;
	}
	public void setMax(String max) {
		this.max = max;
	}
	public void setMin(String min) {
		this.min = min;
	}
	public void setOptionName(String optionName) {
		this.optionName = optionName;
	}
	public void setOptionType(String optionType) {
		this.optionType = optionType;
	}
	public void setParamsCodeList(ArrayList<String> paramsCodeList) {
		this.paramsCodeList = paramsCodeList;
	}
	
	
}
