// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.InfoWindow: a view or image shown above a point, its
// bottom yOffset pixels below the point (negative: above).
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	final View view;
	final BitmapDescriptor bitmap;
	final LatLng position;
	final int yOffset;
	final OnInfoWindowClickListener listener;

	public InfoWindow(View view, LatLng position, int yOffset) {
		this(view, null, position, yOffset, null);
	}

	/** A tap on the image calls the listener. */
	public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		this(null, bitmap, position, yOffset, listener);
	}

	private InfoWindow(View view, BitmapDescriptor bitmap, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		this.view = view;
		this.bitmap = bitmap;
		this.position = position;
		this.yOffset = yOffset;
		this.listener = listener;
	}
}
