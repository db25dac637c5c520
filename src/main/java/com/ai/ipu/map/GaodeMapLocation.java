/*
 * Wraps an AMap location client and routes each location callback to one of three abstract hooks
 * that subclasses implement. The constructor creates the client, a default single-shot,
 * high-accuracy option and the listener. The option and listener reach the client only when
 * startLocate runs. After destroyLocate clears the client, startLocate and destroyLocate do
 * nothing, so a new instance is needed to locate again.
 */
package com.ai.ipu.map;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationClientOption.AMapLocationProtocol;
import com.amap.api.location.AMapLocationClientOption.GeoLanguage;
import com.amap.api.location.AMapLocationListener;

/**
 * @Description: 高德定位简单封装，默认单次定位。<br>
 *               如果一次定位配置，定位成功后请使用destroyLocate方法。<br>
 */
public abstract class GaodeMapLocation {

	private AMapLocationClient locationClient;
	private AMapLocationClientOption locationOption;
	private AMapLocationListener locationListener;

	public GaodeMapLocation(Context appCon) {
		locationClient = new AMapLocationClient(appCon);
		locationOption = createDefaultOption();
		locationListener = new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation location) {
				if (location != null) {
					// Error code 0 means success; any other code goes to locateError with the
					// location so its error can be read, and a null location goes to locateFailed.
					if (location.getErrorCode() == 0) {
						locateSuccess(location);
					} else {
						locateError(location);
					}
				} else {
					locateFailed();
				}
			}
		};
	}

	public GaodeMapLocation(Context appCon, AMapLocationClientOption option) {
		// this(appCon) first builds the default option, which the next line then replaces.
		this(appCon);
		locationOption = option;
	}

	/**
	 * 默认配置
	 */
	private AMapLocationClientOption createDefaultOption() {

		AMapLocationClientOption mOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
		mOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
		// 设置是否返回地址信息（默认返回地址信息）
		mOption.setNeedAddress(true);
		// 设置是否只定位一次,默认为false
		mOption.setOnceLocation(true);
		// 设置定位间隔,单位毫秒,默认为2000ms
		mOption.setInterval(2000);

		// 内部参数
		mOption.setOnceLocationLatest(false);
		// This setter is static, so the HTTP protocol applies to every option object in the
		// process, not only mOption.
		AMapLocationClientOption.setLocationProtocol(AMapLocationProtocol.HTTP);
		mOption.setSensorEnable(false);
		mOption.setWifiScan(true);
		mOption.setLocationCacheEnable(true);
		mOption.setGpsFirst(false);
		// Network timeout in milliseconds: 30000 is 30 seconds.
		mOption.setHttpTimeOut(30000);
		mOption.setGeoLanguage(GeoLanguage.DEFAULT);
		return mOption;
	}

	/**
	 * 销毁定位
	 */
	public void destroyLocate() {
		if (locationClient != null) {
			locationClient.onDestroy();
			locationClient = null;
		}
	}

	/**
	 * 定位成功
	 * 
	 * @param 地图位置信息
	 */
	public abstract void locateSuccess(AMapLocation MapLocation);

	/**
	 * 定位错误
	 * 
	 * @param 地图位置信息
	 */
	public abstract void locateError(AMapLocation MapLocation);

	/**
	 * 定位失败
	 */
	public abstract void locateFailed();

	/**
	 * 开始定位
	 */
	public void startLocate() {
		if (locationClient != null) {
			// The option and listener are set before startLocation so that this request uses them.
			locationClient.setLocationOption(locationOption);
			locationClient.setLocationListener(locationListener);
			locationClient.startLocation();
		}
	}
}
