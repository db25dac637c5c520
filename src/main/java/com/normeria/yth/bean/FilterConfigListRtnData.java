/*
 * Response holder carrying the shared status fields plus a list of filter options, which starts
 * empty and is returned as the live object.
 */
package com.normeria.yth.bean;

import java.util.ArrayList;

public class FilterConfigListRtnData extends BaseBean {
	ArrayList<FilterConfigBean> filterConfigList = new ArrayList<FilterConfigBean>();

	public ArrayList<FilterConfigBean> getFilterConfigList() {
		return filterConfigList;
	}

	public void setFilterConfigList(ArrayList<FilterConfigBean> filterConfigList) {
		this.filterConfigList = filterConfigList;
	}

	
}
