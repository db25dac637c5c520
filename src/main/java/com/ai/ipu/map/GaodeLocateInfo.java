/*
 * Holds no state; the constructor ignores the given AMap location.
 */
package com.ai.ipu.map;

import com.amap.api.location.AMapLocation;

/**
 * 高德地图定位信息类
 */
public class GaodeLocateInfo {

	public GaodeLocateInfo(AMapLocation location) {
	}
}
