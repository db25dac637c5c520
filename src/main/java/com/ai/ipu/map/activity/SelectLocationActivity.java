/*
 * Lets the user pick a point by panning a map under a fixed centre marker, then returns that point
 * and its address to the caller. onCreate builds the MapView, reads the start options, and then
 * wires up the map, the marker views and the listeners in that order. When the map finishes
 * loading, the camera jumps to the last saved fix or to the given start point. Tapping the marker
 * reverse-geocodes the camera target, and confirming the address in a dialog finishes the activity
 * with result code 1 and a DataMap string. When locating is on, a one-shot high-accuracy fix also
 * moves the camera and is saved to shared preferences for the next load.
 */
package com.ai.ipu.map.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ai.ipu.map.R;
import com.ai.ipu.map.util.AMapUtil;
import com.ai.ipu.map.util.GaodeUtils;
import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.ui.comp.dialog.ConfirmDialog;
import com.ailk.common.data.impl.DataMap;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

/**
 * 方法说明：地图定位<br>
 */
public class SelectLocationActivity extends Activity implements AMapLocationListener {

	private MapView mapView;
	private AMap aMap;

	private LocationSource.OnLocationChangedListener locationChangedListener;
	private AMapLocationClient locationClient;
	private AMapLocationClientOption locationClientOption;
	private GeocodeSearch geocodeSearch;

	private ImageView markImageView;

	private ProgressDialog progressDialog = null;
	/**
	 * When true, the map uses locationSource for a device fix and opens at the saved fix; when
	 * false, it opens at initLatitude/initLongitude.
	 */
	private boolean isLocation = true;// 是否地图定位
	/**
	 * -1 marks an unset start coordinate; onMapLoaded moves the camera only if neither start
	 * coordinate is -1.
	 */
	private double initLongitude = -1;
	private double initLatitude = -1;
	/**
	 * Zoom level used for every camera move here except the forward-geocode result, which uses 15.
	 */
	private int initScale = 16;

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		// Subclassed so each touch swaps the marker image, showing map_target while a finger is
		// down and map_click after it lifts, before the map handles the event as usual.
		mapView = new MapView(this) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					markImageView.setImageResource(R.drawable.map_target);
					break;
				case MotionEvent.ACTION_UP:
					markImageView.setImageResource(R.drawable.map_click);
					break;
				}
				return super.dispatchTouchEvent(ev);
			}

		};
		// The MapView must receive onCreate before getMap is called in initMap; the other
		// lifecycle callbacks below are forwarded the same way.
		mapView.onCreate(savedState);
		setContentView(mapView);
		Intent intent = getIntent();
		if (intent != null) {
			isLocation = intent.getBooleanExtra("IS_LOCATION", true);
			initLongitude = intent.getDoubleExtra("INIT_LONGITUDE", -1);
			initLatitude = intent.getDoubleExtra("INIT_LATITUDE", -1);
			initScale = intent.getIntExtra("INIT_SCALE", 16);
		}
		// initMap must run before initListeners, which registers on aMap, and addMarkerView must
		// run before any touch reaches the map because dispatchTouchEvent uses markImageView.
		initMap();
		addMarkerView();
		initListeners();
	}

	AMap.OnMapLoadedListener mapLoadedListener = new AMap.OnMapLoadedListener() {
		@Override
		public void onMapLoaded() {
			// This runs here because view sizes are known once the map has loaded.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) markImageView.getLayoutParams();
			// Puts the marker's bottom centre on the map centre: for a 1080x1920 map and a 60x80
			// marker, left = 540 - 30 = 510 and top = 960 - 80 = 880, so the pin tip sits at y
			// 960, where the centre dot is drawn.
			params.leftMargin = mapView.getWidth() / 2 - markImageView.getWidth() / 2;
			params.topMargin = mapView.getHeight() / 2 - markImageView.getHeight();
			markImageView.setLayoutParams(params);

			if (isLocation) {
				// 获取上次定位的位置
				LatLng latLng = getSavedLocation();
				// Nothing is saved before the first successful fix, so in that case the camera
				// keeps its default position.
				if (latLng != null) {
					aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, initScale));
				}
			} else {
				if ((initLongitude != -1) && (initLatitude != -1)) {
					aMap.moveCamera(
							CameraUpdateFactory.newLatLngZoom(new LatLng(initLatitude, initLongitude), initScale));
				}
			}
		}
	};

	private void initListeners() {
		aMap.setOnMapLoadedListener(mapLoadedListener);
		geocodeSearch = new GeocodeSearch(this);
		geocodeSearch.setOnGeocodeSearchListener(geocodeSearchListener);
	}

	private void saveLocation(double latitude, double longitude) {
		SharedPrefUtil.put("APP_RECORD", "Latitude", String.valueOf(latitude));
		SharedPrefUtil.put("APP_RECORD", "Longitude", String.valueOf(longitude));
	}

	/**
	 * Returns null unless both keys are present; the values are the strings written by
	 * saveLocation.
	 */
	private LatLng getSavedLocation() {
		String latitude = SharedPrefUtil.get("APP_RECORD", "Latitude", null);
		String longitude = SharedPrefUtil.get("APP_RECORD", "Longitude", null);
		if ((latitude != null) && (longitude != null)) {
			return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
		}
		return null;
	}

	LocationSource locationSource = new LocationSource() {

		@Override
		public void deactivate() {
			locationChangedListener = null;
			if (locationClient != null) {
				locationClient.stopLocation();
				locationClient.onDestroy();
			}
			locationClient = null;
		}

		@Override
		public void activate(LocationSource.OnLocationChangedListener listener) {
			locationChangedListener = listener;
			// Only one client exists at a time, and setOnceLocation(true) makes it report a single
			// fix to onLocationChanged.
			if (locationClient == null) {
				locationClient = new AMapLocationClient(SelectLocationActivity.this);
				locationClientOption = new AMapLocationClientOption();
				locationClient.setLocationListener(SelectLocationActivity.this);
				locationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
				locationClientOption.setOnceLocation(true);
				locationClient.setLocationOption(locationClientOption);
				locationClient.startLocation();
			}
		}
	};

	private void addMarkerView() {
		progressDialog = new ProgressDialog(this);
		View centerView = new View(this) {
			@Override
			protected void onDraw(Canvas canvas) {
				super.onDraw(canvas);
				Paint paint = new Paint();
				paint.setColor(Color.BLACK);
				paint.setStyle(Paint.Style.STROKE);
				// Draws an 8x2 pixel outlined oval at the map centre, marking the exact point that
				// gets geocoded.
				canvas.drawOval(new RectF(mapView.getWidth() / 2 - 4, mapView.getHeight() / 2 - 1,
						mapView.getWidth() / 2 + 4, mapView.getHeight() / 2 + 1), paint); // 画一个黑色中心点.
			}
		};
		mapView.addView(centerView);
		markImageView = AMapUtil.createMarkImageView(this, R.drawable.map_click);
		mapView.addView(markImageView);
		markImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The map centre, not the tap position, is the chosen point.
				LatLng latLng = aMap.getCameraPosition().target;
				LatLonPoint point = new LatLonPoint(latLng.latitude, latLng.longitude);
				queryAddress(point);
			}
		});
	}

	private void initMap() {
		aMap = mapView.getMap();
		// Without a location source, the my-location layer enabled below has nothing to supply
		// fixes.
		if (isLocation) {
			aMap.setLocationSource(locationSource);
		}
		UiSettings settings = aMap.getUiSettings();
		settings.setMyLocationButtonEnabled(true);
		settings.setScaleControlsEnabled(true);
		aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
		mapView.onSaveInstanceState(savedState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// A null location or a non-zero error code counts as failure.
		if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
			double latitude = aMapLocation.getLatitude();
			double longitude = aMapLocation.getLongitude();
			// Feeds the fix to the map's my-location layer before moving the camera there at
			// initScale.
			locationChangedListener.onLocationChanged(aMapLocation);
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), initScale));
			// 地图中定位，保存定位数据，方便首次加载地图时获取
			saveLocation(latitude, longitude);
			// The client is released after the first fix; tapping the my-location button goes
			// through activate, which builds a new client because this one is null.
			if (locationClient != null) {
				locationClient.onDestroy();
				locationClient = null;
			}
		} else {
			HintUtil.tip(this, "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo());
		}
	}

	/**
	 * 响应逆地理编码
	 */
	public void queryAddress(LatLonPoint point) {
		showDialog();
		// The result arrives asynchronously in geocodeSearchListener.onRegeocodeSearched, which
		// closes the dialog opened above.
		RegeocodeQuery query = new RegeocodeQuery(point, 200, GeocodeSearch.AMAP);
		geocodeSearch.getFromLocationAsyn(query);
	}

	/**
	 * 显示进度条对话框
	 */
	public void showDialog() {
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在获取地址");
		progressDialog.show();
	}

	/**
	 * 隐藏进度条对话框
	 */
	public void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	GeocodeSearch.OnGeocodeSearchListener geocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {

		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			dismissDialog();
			// Only code 1000 with a non-null formatted address leads to the confirm dialog; any
			// other code is handed to GaodeUtils.showerror.
			if (rCode == 1000) {
				if (result != null && result.getRegeocodeAddress() != null
						&& result.getRegeocodeAddress().getFormatAddress() != null) {
					final String desc = result.getRegeocodeAddress().getFormatAddress();
					new ConfirmDialog(SelectLocationActivity.this, "确认地址", desc) {

						@Override
						protected void okEvent() {
							DataMap data = new DataMap();
							// Reads the camera target again when OK is pressed, so the returned
							// coordinates are the map centre at that moment.
							LatLng latLng = aMap.getCameraPosition().target;
							data.put("Longitude", latLng.longitude);
							data.put("Latitude", latLng.latitude);
							data.put("LocationDesc", desc);
							Intent intent = new Intent();
							// MobileMap.onActivityResult reads this CALLBACK_RESULT string for
							// request code 100 when the result code is 1.
							intent.putExtra("CALLBACK_RESULT", data.toString());
							SelectLocationActivity.this.setResult(1, intent);
							SelectLocationActivity.this.finish();
						}

					}.show();

				} else {
					HintUtil.tip(SelectLocationActivity.this, R.string.no_result);
				}
			} else {
				GaodeUtils.showerror(SelectLocationActivity.this, rCode);
			}
		}

		@Override
		public void onGeocodeSearched(GeocodeResult result, int rCode) {
			dismissDialog();
			// For forward-geocode results, the first address is shown and the camera animates to
			// it at zoom 15; failures map known codes to string resources and append any other
			// code to error_other.
			if (rCode == 0) {
				if (result != null && result.getGeocodeAddressList() != null
						&& result.getGeocodeAddressList().size() > 0) {
					GeocodeAddress address = result.getGeocodeAddressList().get(0);
					aMap.animateCamera(
							CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng(address.getLatLonPoint()), 15));
					String addressName = "经纬度值:" + address.getLatLonPoint() + "\n位置描述:" + address.getFormatAddress();
					HintUtil.tip(SelectLocationActivity.this, addressName);
				} else {
					HintUtil.tip(SelectLocationActivity.this, R.string.no_result);
				}
			} else if (rCode == 27) {
				HintUtil.tip(SelectLocationActivity.this, R.string.error_network);
			} else if (rCode == 32) {
				HintUtil.tip(SelectLocationActivity.this, R.string.error_key);
			} else {
				HintUtil.tip(SelectLocationActivity.this, SelectLocationActivity.this.getString(R.string.error_other)
						+ rCode);
			}
		}
	};

}
