// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Marker: an icon whose bottom centre stands on a point.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	/** A marker without an icon is drawn as a dot of this radius. */
	private static final int DOT = 12;

	private LatLng position;
	private BitmapDescriptor icon;

	Marker(LatLng position, BitmapDescriptor icon) {
		this.position = position;
		this.icon = icon;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		changed();
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
		changed();
	}

	Rect bounds(Projection projection) {
		Point p = projection.toScreenLocation(position);
		Bitmap b = icon != null ? icon.bitmap : null;
		if (b == null) {
			return new Rect(p.x - DOT, p.y - DOT, p.x + DOT, p.y + DOT);
		}
		return new Rect(p.x - b.getWidth() / 2, p.y - b.getHeight(), p.x - b.getWidth() / 2 + b.getWidth(), p.y);
	}

	@Override
	void draw(Canvas canvas, Projection projection, Paint paint) {
		Rect r = bounds(projection);
		if (icon != null && icon.bitmap != null) {
			canvas.drawBitmap(icon.bitmap, r.left, r.top, null);
		} else {
			paint.reset();
			paint.setColor(Color.RED);
			canvas.drawCircle(r.centerX(), r.centerY(), DOT, paint);
		}
	}
}
