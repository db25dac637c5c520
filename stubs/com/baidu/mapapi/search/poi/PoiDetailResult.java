// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.poi.PoiDetailResult, the older form of a detail
// answer. The stand-in answers detail searches with PoiDetailSearchResult only, so none is made.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

	private String name;
	private String address;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
}
