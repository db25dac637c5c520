// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation: one fix made by LocationClient from the
// baidu.location setting, with its address taken from the nearest place in the stand-in's places file.
package com.baidu.location;

import com.baidu.mapapi.model.LatLng;
import com.baidu.stub.Places;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkException = 63;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	private final int locType;
	private final double latitude, longitude;
	private final String time;
	private String country, province, city, cityCode, district, adCode, addrStr, locationDescribe;

	/** Address fields are filled only when the option asks for them, as the SDK does. */
	BDLocation(int locType, double latitude, double longitude, boolean needAddress, boolean needDescribe) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		Places.Place near = needAddress || needDescribe ? Places.nearest(new LatLng(latitude, longitude)) : null;
		if (near == null) {
			return;
		}
		if (needAddress) {
			country = "中国";
			province = near.province.name;
			city = near.city.name;
			cityCode = String.valueOf(near.city.code);
			district = near.district.name;
			adCode = String.valueOf(near.district.code);
			addrStr = country + near.fullAddress();
		}
		if (needDescribe) {
			locationDescribe = "在" + near.name + "附近";
		}
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getTime() {
		return time;
	}

	public String getCountry() {
		return country;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	/** Digits, e.g. "179". */
	public String getCityCode() {
		return cityCode;
	}

	public String getDistrict() {
		return district;
	}

	public String getAdCode() {
		return adCode;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getLocationDescribe() {
		return locationDescribe;
	}

	/** The setting gives no height, speed, bearing or satellites: all 0. */
	public double getAltitude() {
		return 0;
	}

	public float getSpeed() {
		return 0;
	}

	public float getDirection() {
		return 0;
	}

	public int getSatelliteNumber() {
		return 0;
	}
}
