// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.offline.MKOfflineMapListener.
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
	/** For TYPE_DOWNLOAD_UPDATE, state is the city id whose download moved on. */
	void onGetOfflineMapState(int type, int state);
}
