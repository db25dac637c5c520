// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationClientOption: the settings the callers
// make. The stand-in client uses onceLocation and interval; the others are kept only.
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode {
		Hight_Accuracy
	}

	public enum AMapLocationProtocol {
		HTTP
	}

	public enum GeoLanguage {
		DEFAULT
	}

	static AMapLocationProtocol protocol = AMapLocationProtocol.HTTP;

	AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
	boolean needAddress = true;
	boolean onceLocation;
	long interval = 2000;
	boolean onceLocationLatest;
	boolean sensorEnable;
	boolean wifiScan = true;
	boolean locationCacheEnable = true;
	boolean gpsFirst;
	long httpTimeOut = 30000;
	GeoLanguage geoLanguage = GeoLanguage.DEFAULT;

	public static void setLocationProtocol(AMapLocationProtocol value) {
		protocol = value;
	}

	public void setLocationMode(AMapLocationMode value) {
		locationMode = value;
	}

	public void setNeedAddress(boolean value) {
		needAddress = value;
	}

	public void setOnceLocation(boolean value) {
		onceLocation = value;
	}

	public void setInterval(long value) {
		interval = value;
	}

	public void setOnceLocationLatest(boolean value) {
		onceLocationLatest = value;
	}

	public void setSensorEnable(boolean value) {
		sensorEnable = value;
	}

	public void setWifiScan(boolean value) {
		wifiScan = value;
	}

	public void setLocationCacheEnable(boolean value) {
		locationCacheEnable = value;
	}

	public void setGpsFirst(boolean value) {
		gpsFirst = value;
	}

	public void setHttpTimeOut(long value) {
		httpTimeOut = value;
	}

	public void setGeoLanguage(GeoLanguage value) {
		geoLanguage = value;
	}
}
