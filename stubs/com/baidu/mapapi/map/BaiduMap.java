// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap: the map a MapView shows. It keeps the map
// status, overlays, info window and my-location point as objects, draws them (no base-map tiles), and calls its
// listeners back: status changes made through the API on the main looper, drags and taps as they happen.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	/** Reasons given to onMapStatusChangeStart: a drag, or a change asked for through the API. */
	private static final int REASON_GESTURE = 1, REASON_API = 3;

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChangeStart(MapStatus status, int reason);

		/** Not every screen follows a drag as it goes, so this one has a body. */
		default void onMapStatusChange(MapStatus status) {
		}

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		void onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	final MapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Overlay> overlays = new ArrayList<>();
	private final UiSettings uiSettings = new UiSettings();
	private final Projection projection = new Projection(this);
	private final Paint paint = new Paint();
	/** Until told otherwise the map shows Beijing at city zoom. */
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
	private InfoWindow infoWindow;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private OnMapStatusChangeListener statusListener;
	private OnMapTouchListener touchListener;
	private OnMarkerClickListener markerClickListener;
	private OnMapLoadedCallback loadedCallback;
	private boolean loaded;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		changeStatus(update);
	}

	/** The change is applied at once; there is no animation. */
	public void animateMapStatus(MapStatusUpdate update) {
		changeStatus(update);
	}

	/** The one map type. */
	public void setMapType(int type) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Projection getProjection() {
		return projection;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlay.map = this;
		overlays.add(overlay);
		view.redraw();
		return overlay;
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		for (Overlay overlay : overlays) {
			overlay.map = null;
		}
		overlays.clear();
		hideInfoWindow();
		view.redraw();
	}

	/** One info window at a time: showing one replaces the last. */
	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		view.showInfoWindow(window);
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			infoWindow = null;
			view.showInfoWindow(null);
		}
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.redraw();
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		view.redraw();
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		touchListener = listener;
	}

	/** One marker click listener at a time: setting one replaces the last. */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void removeMarkerClickListener(OnMarkerClickListener listener) {
		if (markerClickListener == listener) {
			markerClickListener = null;
		}
	}

	/** Called once the map view has its size (at once, on the main looper, if it has it already). */
	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		loadedCallback = callback;
		if (loaded) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onMapLoaded();
				}
			});
		}
	}

	/** Called by the view once, after its first layout. */
	void loaded() {
		loaded = true;
		if (loadedCallback != null) {
			loadedCallback.onMapLoaded();
		}
	}

	/** A change that leaves the centre and zoom as they were is no change: no listener hears of it. */
	private void changeStatus(MapStatusUpdate update) {
		final MapStatus changed = update.apply(status);
		if (changed.zoom == status.zoom && changed.target.latitude == status.target.latitude
				&& changed.target.longitude == status.target.longitude) {
			return;
		}
		status = changed;
		view.statusChanged();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (statusListener != null) {
					statusListener.onMapStatusChangeStart(changed);
					statusListener.onMapStatusChangeStart(changed, REASON_API);
					statusListener.onMapStatusChange(changed);
					statusListener.onMapStatusChangeFinish(changed);
				}
			}
		});
	}

	void touched(MotionEvent event) {
		if (touchListener != null) {
			touchListener.onTouch(event);
		}
	}

	boolean gesturesEnabled() {
		return uiSettings.gesturesEnabled;
	}

	void dragStarted() {
		if (statusListener != null) {
			statusListener.onMapStatusChangeStart(status);
			statusListener.onMapStatusChangeStart(status, REASON_GESTURE);
		}
	}

	/** Moves the map so that what was dx, dy pixels from the centre is the centre. */
	void dragBy(float dx, float dy) {
		Point centre = new Point(Math.round(view.getWidth() / 2f + dx), Math.round(view.getHeight() / 2f + dy));
		status = new MapStatus(projection.fromScreenLocation(centre), status.zoom);
		view.statusChanged();
		if (statusListener != null) {
			statusListener.onMapStatusChange(status);
		}
	}

	void dragFinished() {
		if (statusListener != null) {
			statusListener.onMapStatusChangeFinish(status);
		}
	}

	/** A tap on a marker goes to the marker click listener, topmost marker first. */
	void tapped(float x, float y) {
		List<Overlay> top = sorted();
		Collections.reverse(top);
		for (Overlay overlay : top) {
			if (overlay instanceof Marker && ((Marker) overlay).bounds(projection).contains((int) x, (int) y)) {
				if (markerClickListener != null && markerClickListener.onMarkerClick((Marker) overlay)) {
					return;
				}
			}
		}
	}

	void draw(Canvas canvas) {
		for (Overlay overlay : sorted()) {
			overlay.draw(canvas, projection, paint);
		}
		if (myLocationEnabled && myLocationData != null) {
			Point p = projection.toScreenLocation(myLocationData.position);
			paint.reset();
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(p.x, p.y, 14, paint);
			paint.setColor(Color.rgb(0x2b, 0x7b, 0xf0));
			canvas.drawCircle(p.x, p.y, 10, paint);
		}
	}

	/** Overlays by z-index, in the order added within one z-index. */
	private List<Overlay> sorted() {
		List<Overlay> list = new ArrayList<>(overlays);
		Collections.sort(list, new Comparator<Overlay>() {
			@Override
			public int compare(Overlay a, Overlay b) {
				return Integer.compare(a.zIndex, b.zIndex);
			}
		});
		return list;
	}
}
