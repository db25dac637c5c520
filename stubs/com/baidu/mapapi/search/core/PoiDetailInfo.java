// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.core.PoiDetailInfo: a place found by its uid.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiDetailInfo {

	private final PoiInfo info;

	public PoiDetailInfo(PoiInfo info) {
		this.info = info;
	}

	public String getAddress() {
		return info.address;
	}

	public String getProvince() {
		return info.province;
	}

	public String getCity() {
		return info.city;
	}

	public String getArea() {
		return info.area;
	}

	public LatLng getLocation() {
		return info.location;
	}
}
