// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.sug.SuggestionResult: places whose names hold a keyword.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionResult extends SearchResult {

	public static class SuggestionInfo {
		/** The place's name. */
		public String key;
		public String district;
		public LatLng pt;
	}

	final ArrayList<SuggestionInfo> suggestions = new ArrayList<>();

	public List<SuggestionInfo> getAllSuggestions() {
		return suggestions;
	}
}
