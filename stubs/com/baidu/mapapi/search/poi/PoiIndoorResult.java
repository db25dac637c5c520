// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.poi.PoiIndoorResult. The stand-in has no indoor
// places, so none is made.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
