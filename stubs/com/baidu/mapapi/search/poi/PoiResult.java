// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.poi.PoiResult: one page of a nearby search.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiResult extends SearchResult {

	final ArrayList<PoiInfo> pois = new ArrayList<>();
	final ArrayList<CityInfo> suggestCities = new ArrayList<>();

	/** Nearest first; an ArrayList. */
	public List<PoiInfo> getAllPoi() {
		return pois;
	}

	/** With AMBIGUOUS_KEYWORD: the cities that have the keyword, and how many places each. */
	public List<CityInfo> getSuggestCityList() {
		return suggestCities;
	}
}
