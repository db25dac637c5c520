// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.geocode.ReverseGeoCodeOption.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {

	LatLng location;
	int radius = 1000;
	String poiType;
	int pageSize = 10;
	int pageNum;

	public ReverseGeoCodeOption location(LatLng location) {
		this.location = location;
		return this;
	}

	/** Metres around the point for the places list. */
	public ReverseGeoCodeOption radius(int radius) {
		this.radius = radius;
		return this;
	}

	/** Place types to list, separated by ';' or ','; null or empty lists every type. */
	public ReverseGeoCodeOption poiType(String poiType) {
		this.poiType = poiType;
		return this;
	}

	public ReverseGeoCodeOption pageSize(int pageSize) {
		this.pageSize = pageSize;
		return this;
	}

	/** From 0. */
	public ReverseGeoCodeOption pageNum(int pageNum) {
		this.pageNum = pageNum;
		return this;
	}
}
