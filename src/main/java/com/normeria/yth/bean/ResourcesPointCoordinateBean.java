/*
 * Holds one point as longitude and latitude kept as Strings; nothing here parses or range-checks
 * them.
 */
package com.normeria.yth.bean;

import java.io.Serializable;

public class ResourcesPointCoordinateBean implements Serializable {

	String lon,lat;
	
	public String getLat() {
		return lat;
	}
	public String getLon() {
		return lon;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public void setLon(String lon) {
		this.lon = lon;
	}
	
	
	
}
