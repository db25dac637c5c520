// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MyLocationData: the point the my-location layer shows.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MyLocationData {

	final LatLng position;

	MyLocationData(LatLng position) {
		this.position = position;
	}

	public static class Builder {
		private double latitude, longitude;

		public Builder latitude(double latitude) {
			this.latitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			this.longitude = longitude;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(new LatLng(latitude, longitude));
		}
	}
}
