// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.offline.MKOLUpdateElement: a city's offline map download.
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {
	public int cityID;
	public String cityName;
	/** Percent downloaded, 0 to 100. */
	public int ratio;
	/** Whether a newer version waits; the stand-in's maps have one version. */
	public boolean update;
}
