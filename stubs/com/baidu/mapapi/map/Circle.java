// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Circle: a filled circle of a radius in metres.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Circle extends Overlay {

	private final LatLng center;
	private final int radius;
	private final int fillColor;
	private final Stroke stroke;

	Circle(LatLng center, int radius, int fillColor, Stroke stroke) {
		this.center = center;
		this.radius = radius;
		this.fillColor = fillColor;
		this.stroke = stroke;
	}

	@Override
	void draw(Canvas canvas, Projection projection, Paint paint) {
		Point c = projection.toScreenLocation(center);
		Path path = new Path();
		path.addCircle(c.x, c.y, (float) (radius / projection.metresPerPixel(center.latitude)), Path.Direction.CW);
		paint.reset();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fillColor);
		canvas.drawPath(path, paint);
		outline(canvas, path, stroke, paint);
	}
}
