// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.poi.PoiNearbySearchOption.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiNearbySearchOption {

	String keyword;
	LatLng location;
	int radius = 1000;
	int pageCapacity = 10;
	int pageNum;

	public PoiNearbySearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public PoiNearbySearchOption location(LatLng location) {
		this.location = location;
		return this;
	}

	/** Metres. */
	public PoiNearbySearchOption radius(int radius) {
		this.radius = radius;
		return this;
	}

	public PoiNearbySearchOption pageCapacity(int pageCapacity) {
		this.pageCapacity = pageCapacity;
		return this;
	}

	/** From 0. */
	public PoiNearbySearchOption pageNum(int pageNum) {
		this.pageNum = pageNum;
		return this;
	}
}
