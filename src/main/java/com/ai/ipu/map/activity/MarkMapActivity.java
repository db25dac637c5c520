/*
 * Shows the points passed in through the launching intent as markers on an AMap 2D map, fits the
 * camera to them, and draws a custom info window when a marker is tapped. onCreate reads the
 * "Mark_map_bundle" extra and adds the markers, recording either one centre point or a bounding
 * box, then moves the camera once the view is laid out. A tapped marker whose id is in
 * shownMarkerIds toggles its info window; any other marker first gets its title and snippet from a
 * reverse-geocode query. In select mode the window's button returns the marker's title, snippet
 * and coordinates as result code 1 and finishes the activity.
 */
package com.ai.ipu.map.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.ipu.map.R;
import com.ai.ipu.map.util.AMapUtil;
import com.ai.ipu.map.util.GaodeUtils;
import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;
import com.ailk.common.data.impl.DatasetList;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.HashSet;
import java.util.Set;

public class MarkMapActivity extends Activity{
	private MapView mapView;
	private AMap aMap;
	/**
	 * Set only when the data has two or more rows; stays null otherwise.
	 */
	private LatLngBounds bounds;
	/**
	 * Set only when the data has exactly one row, and preferred over bounds in
	 * moveToInitialPosition.
	 */
	private LatLng singleLocation;
	private boolean isSelectMode;
	private boolean isJumpMode;
	private int defaultZoom = 16;
	/**
	 * Follows every camera change, so recentring on a marker keeps the zoom the user chose; it
	 * starts at 0 until a camera move or the single-point case sets it.
	 */
	private float currentZoom;
	/**
	 * The last tapped marker; reverse-geocode results and map taps act on it.
	 */
	private Marker selectedMarker;
	private GeocodeSearch geocodeSearch;
	private ProgressDialog progressDialog;
	private Paint textPaint = new Paint();
	/**
	 * Ids of markers that already have a snippet, so a tap shows their window at once instead of
	 * starting a geocode query.
	 */
	private Set<String> shownMarkerIds = new HashSet<String>();
	/**
	 * Width in pixels, used by render to cap the info window at two thirds of the screen.
	 */
	private int screenWidth;	
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		mapView = new MapView(this);
		setContentView(mapView);
		// initMap and initListeners come after this, because both use the map obtained from the
		// view.
		mapView.onCreate(bundle);
		progressDialog = new ProgressDialog(this);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		initMap();
		initListeners();
		Bundle mapData = getIntent().getBundleExtra("Mark_map_bundle");
		isJumpMode = mapData.getBoolean("MARK_IS_JUMP", false);
		isSelectMode = mapData.getBoolean("MARK_IS_SELECT",false);
		// MARK_DATA is parsed into rows read by addMarkers through the keys Latitude, Longitude,
		// Icon, Title and Snippet.
		IDataset dataset = new DatasetList(mapData.getString("MARK_DATA"));
		addMarkers(dataset);
		// Posted so the camera moves after layout, when the view has the size a bounds update
		// needs.
		mapView.post(new Runnable() {
			@Override
			public void run() {
				moveToInitialPosition();
			}
		});
	}
	
	/**
	 * MapView only follows the activity lifecycle through these forwarded calls.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	private void initListeners(){
		aMap.setOnCameraChangeListener(cameraChangeListener);
		aMap.setInfoWindowAdapter(infoWindowAdapter);
		aMap.setOnMarkerClickListener(markerClickListener);
		aMap.setOnMapClickListener(mapClickListener);
		// With the my-location button enabled, pressing it calls activate, which recentres on the
		// markers instead of locating the device.
		aMap.setLocationSource(locationSource);
		geocodeSearch = new GeocodeSearch(MarkMapActivity.this);
		geocodeSearch.setOnGeocodeSearchListener(geocodeSearchListener);
	}
	
	private void addMarkers(IDataset dataset){
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for(int i=0,num=dataset.size();i<num;i++){
			IData data = dataset.getData(i);
			MarkerOptions markerOps = new MarkerOptions();
			// Centres the icon on the point rather than anchoring it by its bottom edge.
			markerOps.anchor(0.5f, 0.5f);
			markerOps.draggable(false);
			LatLng latLng = new LatLng(data.getDouble("Latitude"),data.getDouble("Longitude"));
			markerOps.position(latLng);
			int resource = data.getInt("Icon");
			// An Icon of 0 means no resource was given, so the marker uses a view built from the
			// default target drawable.
			if( resource!= 0){
				markerOps.icon(BitmapDescriptorFactory.fromResource(resource));
			}else{
				markerOps.icon(BitmapDescriptorFactory.fromView(AMapUtil.createMarkImageView(this, R.drawable.map_target)));
			}
			Marker marker = aMap.addMarker(markerOps);
			String snippet = data.getString("Snippet");
			String title = data.getString("Title");
			if(title!=null){
				marker.setTitle(title);
			}
			if(snippet!=null){
				// A marker with a snippet needs no geocoding, so its id is recorded here.
				marker.setSnippet(snippet);
				shownMarkerIds.add(marker.getId());
			}
			builder.include(latLng);
		}
		// A single point gives no area to fit, so it is centred at the default zoom instead; with
		// zero rows there are no bounds and the camera stays where it is.
		if(dataset.size()==1){
			IData data = dataset.getData(0);
			singleLocation =  new LatLng(data.getDouble("Latitude"),data.getDouble("Longitude"));
		}else if(dataset.size()>1){
			bounds = builder.build();
		}
	}
	
	private void moveCameraToMarker(Marker marker){
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), currentZoom));
	}
	
	/**
	 * For two or more points the bounds are fitted with 8 pixels of padding; with no points
	 * neither branch runs.
	 */
	private void moveToInitialPosition(){
		if(singleLocation!=null){
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(singleLocation, defaultZoom));
			// Set here because moveToInitialPosition may run before any camera-change callback
			// reports the zoom.
			currentZoom = defaultZoom;
		}else if(bounds!=null){
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 8));
		}
	}
	
	private void initMap(){
		aMap = mapView.getMap();
		UiSettings uiSettings = aMap.getUiSettings();
		uiSettings.setScaleControlsEnabled(false);
		uiSettings.setCompassEnabled(true);
		uiSettings.setMyLocationButtonEnabled(true);
	}
	
	public void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Uses selectedMarker, which the marker-click listener sets before calling this; the reply
	 * arrives in onRegeocodeSearched, which closes the dialog.
	 */
	public void getAddressAsyn() {
		showDialog();
		LatLng latLng = selectedMarker.getPosition();
		LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude,latLng.longitude);
		// Searches within 1000 metres of the point, with the coordinates given in the AMap system.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 1000, GeocodeSearch.AMAP);
		geocodeSearch.getFromLocationAsyn(query);
	}
	
	/**
	 * Drops the marker from 100 pixels above its position and bounces it back over 1500 ms,
	 * redrawing about every 16 ms.
	 */
	public void	jumpPoint(final Marker marker) {
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = aMap.getProjection();
		final LatLng markerLatlng = marker.getPosition();
		Point markerPoint = proj.toScreenLocation(markerLatlng);
		markerPoint.offset(0, -100);
		final LatLng targetLatLng = proj.fromScreenLocation(markerPoint);
		final long duration = 1500;
		final Interpolator interpolator = new BounceInterpolator();
		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				// Once the time is up t is forced to 1, so the last frame puts the marker exactly
				// back on its own position.
				float t = elapsed >= duration ? 1f : interpolator.getInterpolation((float) elapsed / duration);
				// At t = 0 this gives the raised point and at t = 1 the marker's own position; the
				// bounce interpolator carries t between them.
				double lng = t * markerLatlng.longitude + (1 - t)* targetLatLng.longitude;
				double lat = t * markerLatlng.latitude + (1 - t) * targetLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				aMap.invalidate();
				if (t < 1.0) {
					handler.postDelayed(this, 16);
				}
			}
		});
	}
	
	public void render(final Marker marker, View view) {
        String title = marker.getTitle();
        String snippet = marker.getSnippet();
        TextView titleTextView = ((TextView) view.findViewById(R.id.map_title));
        // A null title leaves the layout's default text in place, and that text is still measured
        // below.
        if (title != null) {
        	titleTextView.setText(title); 
        }
        TextView snippetTextView = ((TextView) view.findViewById(R.id.map_snippet));
        if (snippet != null) {
        	snippetTextView.setText(snippet); 
        }
        // Each text is measured at its own view's size so the widths match what will be drawn.
        textPaint.setTextSize(titleTextView.getTextSize());
        float titleWidth = textPaint.measureText(titleTextView.getText().toString());
        textPaint.setTextSize(snippetTextView.getTextSize());
        float snippetWidth = textPaint.measureText(snippetTextView.getText().toString());
        
        // With integer maths a 1080-pixel screen gives a cap of 720, applied if either line is
        // wider.
        if(titleWidth>screenWidth*2/3||snippetWidth>screenWidth*2/3){
        	LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.map_content);
        	contentLayout.getLayoutParams().width = screenWidth*2/3;
        }
        final ImageView selectBtn = (ImageView) view.findViewById(R.id.mapComfirmBtn);
        LinearLayout viewLayout = (LinearLayout) view.findViewById(R.id.map_layout);
        View lineView = view.findViewById(R.id.map_line);
        if(isSelectMode){
        	viewLayout.setBackgroundResource(R.drawable.map_info_window_bg);
        	// The click listener does nothing; the touch listener below handles the press.
        	selectBtn.setOnClickListener(new View.OnClickListener(){
        		@Override
        		public void onClick(View v){}
        	});
        	selectBtn.setOnTouchListener(new View.OnTouchListener(){
        		private boolean isGetAddress;
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any ACTION_MOVE marks the gesture as a drag, and the ACTION_UP that ends a
					// drag only clears the pressed background.
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						isGetAddress=false;
						selectBtn.setBackgroundResource(R.drawable.map_info_window_btn_bg);
						break;
					case MotionEvent.ACTION_MOVE:
						isGetAddress = true;
						break;
					case MotionEvent.ACTION_UP:
						if(!isGetAddress){
							LatLng latLng = marker.getPosition();
							Intent intent = new Intent();
							intent.putExtra("Title", marker.getTitle());
							intent.putExtra("Snippet", marker.getSnippet());
							intent.putExtra("Longitude", latLng.longitude);
							intent.putExtra("Latitude", latLng.latitude);
							MarkMapActivity.this.setResult(1, intent);
							MarkMapActivity.this.finish();
						}else{
							selectBtn.setBackgroundResource(0);
						}
						break;
					}
					// Returning true consumes every event of the gesture, so this listener gets
					// the ACTION_UP too.
					return true;
				}
        	});
        }else{
        	// Outside select mode the confirm button and its divider are hidden.
        	selectBtn.setVisibility(View.GONE);
        	lineView.setVisibility(View.GONE);
        }
    }

	public void showDialog() {
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		// Back can cancel the dialog, but a tap outside it cannot.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在获取地址");
		progressDialog.show();
	}

	public void showInfoWindow(Marker marker) {
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
		} else {
			marker.showInfoWindow();
		}
	}
	
	/**
	 * The window is inflated and filled again on each showing, and each showing also starts the
	 * jump and recentres the camera.
	 */
	AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {
		@Override
		public View getInfoWindow(Marker marker) {
			View vechileInfo = getLayoutInflater().inflate(R.layout.map_custom_info_window, null);
			render(marker, vechileInfo);
			if(isJumpMode){
				jumpPoint(marker);
			}
			moveCameraToMarker(marker);
			return vechileInfo;
		}

		@Override
		public View getInfoContents(Marker marker) {
			// Returning null here is fine, because getInfoWindow always supplies the whole window.
			return null;
		}
	};
	
	//marker点击监听器
	AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			// Recorded first, because both getAddressAsyn and the geocode callback read
			// selectedMarker.
			selectedMarker = marker;
			if(shownMarkerIds.contains(marker.getId())){
				showInfoWindow(marker);
			}else{
				getAddressAsyn();
			}
			// Returning true consumes the tap, so the map's default marker handling does not run.
			return true;
		}
	};
	
	//地图点击监听器
	AMap.OnMapClickListener mapClickListener = new AMap.OnMapClickListener() {
		@Override
		public void onMapClick(LatLng arg0) {
			// Only the last tapped marker's window is hidden by a tap on the map.
			if(selectedMarker!=null&&selectedMarker.isInfoWindowShown()){
				selectedMarker.hideInfoWindow();
			}
		}
	};
	
	//返回自定义位置回调对象
	LocationSource locationSource = new LocationSource() {
		@Override
		public void activate(LocationSource.OnLocationChangedListener onlocationchangedlistener) {
			// The location listener is ignored, so no device position is ever reported.
			moveToInitialPosition();
		}
		
		@Override
		public void deactivate(){
				
		}
			
	};
	
	//逆向地理编码监听器
	GeocodeSearch.OnGeocodeSearchListener geocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
		/**
		 * 地理编码查询回调
		 */
		@Override
		public void onGeocodeSearched(GeocodeResult result, int rCode) {
		}

		/**
		 * 逆地理编码查询回调
		 */
		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			// The dialog is closed whatever the result code.
			dismissDialog();
			// 1000 is the AMap success code; any other code, or no selected marker, goes to
			// GaodeUtils.showerror with the code.
			if (rCode == 1000&&selectedMarker!=null) {
				LatLonPoint latLonPoint = result.getRegeocodeQuery().getPoint();
				LatLng latLng = selectedMarker.getPosition();
				LatLng searchLatLng = new LatLng(latLonPoint.getLatitude(),latLonPoint.getLongitude());
				// A reply whose query point no longer equals the selected marker's position is
				// ignored.
				if(searchLatLng.equals(latLng)){
					RegeocodeAddress address = result.getRegeocodeAddress();
					String title = address.getProvince() + address.getCity();
					// The snippet is the formatted address with the first title.length()
					// characters cut off.
					String snippet = address.getFormatAddress().substring(title.length());
					// A marker without a title gets the split title and snippet; one with a title
					// keeps it and gets the full address as its snippet.
					if(selectedMarker.getTitle()==null){
						selectedMarker.setSnippet(snippet);
						selectedMarker.setTitle(title);
					}else{
						selectedMarker.setSnippet(address.getFormatAddress());
					}
					// Later taps on this marker toggle its window without geocoding again.
					shownMarkerIds.add(selectedMarker.getId());
					showInfoWindow(selectedMarker);
				}
			} else {
				GaodeUtils.showerror(MarkMapActivity.this, rCode);
			}
		}
	};
	
	//相机改变监听器
	AMap.OnCameraChangeListener cameraChangeListener = new AMap.OnCameraChangeListener() {
		@Override
		public void onCameraChangeFinish(CameraPosition cameraposition) {
			
		}
		@Override
		public void onCameraChange(CameraPosition cameraposition) {
			// Keeps currentZoom current so moveCameraToMarker recentres without changing the zoom.
			currentZoom = cameraposition.zoom;
		}
		
	};
	
}
