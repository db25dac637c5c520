// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.offline.MKOLSearchRecord: a province or city offline
// maps can be had for.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOLSearchRecord {
	public int cityID;
	public String cityName;
	/** Bytes to download; a province's is its cities' sum. */
	public long dataSize;
	/** A province's cities; null for a city. */
	public ArrayList<MKOLSearchRecord> childCities;
}
