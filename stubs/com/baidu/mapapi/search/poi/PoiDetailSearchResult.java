// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.poi.PoiDetailSearchResult: the places found by uid.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiDetailInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiDetailSearchResult extends SearchResult {

	final ArrayList<PoiDetailInfo> details = new ArrayList<>();

	public List<PoiDetailInfo> getPoiDetailInfoList() {
		return details;
	}
}
