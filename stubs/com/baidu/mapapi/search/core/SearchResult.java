// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.core.SearchResult: how a search went.
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR,
		RESULT_NOT_FOUND,
		/** The keyword was searched without a point; the cities that have it are suggested. */
		AMBIGUOUS_KEYWORD
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
