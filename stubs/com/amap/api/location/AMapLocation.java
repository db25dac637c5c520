// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocation: a fix as android.location.Location
// (the 2D map takes it as one) with AMap's error code (0 = located) and error text.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private final int errorCode;
	private final String errorInfo;

	AMapLocation(double latitude, double longitude, int errorCode, String errorInfo) {
		super("lbs");
		setLatitude(latitude);
		setLongitude(longitude);
		setTime(System.currentTimeMillis());
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}
}
