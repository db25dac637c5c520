// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Polygon: a filled, optionally outlined area.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class Polygon extends Overlay {

	private final List<LatLng> points;
	private final int fillColor;
	private final Stroke stroke;

	Polygon(List<LatLng> points, int fillColor, Stroke stroke) {
		this.points = points;
		this.fillColor = fillColor;
		this.stroke = stroke;
	}

	@Override
	void draw(Canvas canvas, Projection projection, Paint paint) {
		Path path = projection.path(points, true);
		paint.reset();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fillColor);
		canvas.drawPath(path, paint);
		outline(canvas, path, stroke, paint);
	}
}
