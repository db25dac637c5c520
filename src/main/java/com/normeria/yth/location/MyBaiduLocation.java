/*
 * Wraps the Baidu location SDK. The constructor creates a LocationClient, applies options and
 * registers an inner listener, and startLocation and stopLocation switch updates on and off. Each
 * non-null fix is kept in bdLocation and passed to the HandleLocationInfo callback set through
 * setHandleLocation, so that callback is needed before startLocation. With the constructor that
 * takes a map, positionMap centres the BaiduMap on a point and adds markers for an employee
 * position and a searched position.
 */
package com.normeria.yth.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.normeria.yth.renew.R;
import com.normeria.yth.util.Log;
import com.normeria.yth.util.ModelContent;

public class MyBaiduLocation {

	/**
	 * Holds the most recent non-null fix. It is written by the listener and read nowhere else in
	 * this class.
	 */
	private BDLocation bdLocation;
	private BaiduMap baiduMap;
	private HandleLocationInfo handleLocationInfo;

	public MyBaiduLocation(Context appcContext) {
		try {
			mLocationClient = new LocationClient(appcContext);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 加载Option选项
		initLocOption();

		// 注册监听函数
		mLocationClient.registerLocationListener(new MyLocationListener());
	}

	public MyBaiduLocation(Context appcContext, BaiduMap baiduMap) {
		this(appcContext);
		this.baiduMap = baiduMap;
		// Turns on the map's my-location layer as soon as the map is attached.
		this.baiduMap.setMyLocationEnabled(true);
	}

	LocationClientOption mOption;
	// 定位接口
	LocationClient mLocationClient;

	// 初始化定位参数配置
	public void initLocOption() {
		mOption = new LocationClientOption();
		// 返回的定位结果是百度经纬度，默认值gcj02
		mOption.setCoorType("bd09ll");
		// 设置是否打开gps进行定位
		mOption.setOpenGps(true);
		// 定位请求间隔1000ms
		mOption.setScanSpan(1000);
		// 设置是否返回附近POI结果（默认不返回附近POI结果）
		mOption.setIsNeedLocationPoiList(true);
		// 设置是否返回地址信息（默认返回无地址）
		mOption.setIsNeedAddress(true);

		// The options take effect only once they are set on the client. The constructor calls this
		// method before it registers the listener.
		mLocationClient.setLocOption(mOption);
	}

	public void positionMap(LatLng curLatLng, LatLng employeeLatLng, LatLng searchLatLng, boolean perform) {
		Log.i("", ".curLatLng = " + curLatLng.toString());
		MapStatus.Builder mapStatusBuilder = new MapStatus.Builder();
		// The shared zoom level becomes 17 on every call, even when perform is false and the map
		// keeps its current zoom.
		ModelContent.mapZoomLevel = 17.0F;
		// When perform is true, the map recentres and zooms to 17. When it is false, it only
		// recentres.
		if (perform) {
			mapStatusBuilder.target(curLatLng).zoom(17.0F);
		} else {
			mapStatusBuilder.target(curLatLng);
		}
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatusBuilder.build());

		baiduMap.setMapStatus(mapStatusUpdate);

		Marker mCurMarker = null;

		// Each non-null point adds a new overlay. This method does not clear markers from earlier
		// calls.
		if(employeeLatLng != null) {
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.location);
			MarkerOptions markerOptions = new MarkerOptions().icon(bitmap).position(employeeLatLng)
					.zIndex(9);
			mCurMarker = (Marker) (baiduMap.addOverlay(markerOptions));
		}

		// The searched point uses the cur_search drawable, which sets it apart from the employee
		// marker.
		if(searchLatLng != null) {
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.cur_search);
			MarkerOptions markerOptions = new MarkerOptions().icon(bitmap).position(searchLatLng)
					.zIndex(9);
			mCurMarker = (Marker) (baiduMap.addOverlay(markerOptions));
		}
	}

	public void setHandleLocation(HandleLocationInfo info){
		handleLocationInfo = info;
	}
	public void startLocation() {
		if (mLocationClient != null)
			mLocationClient.start();
	}

	public void stopLocation() {
		if (mLocationClient != null)
			mLocationClient.stop();
	}


	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			// Null fixes are dropped, so the callback only ever receives a non-null location.
			if (location == null)
				return;

			bdLocation = location;

			// This runs on each fix, about once per second given the 1000 ms scan span.
			handleLocationInfo.handleLocation(bdLocation);
		}

	}

	public interface HandleLocationInfo{
		void handleLocation(BDLocation location);
	}
}
