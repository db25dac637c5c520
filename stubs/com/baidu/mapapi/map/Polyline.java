// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Polyline: a solid or dotted line through points.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class Polyline extends Overlay {

	private final List<LatLng> points;
	private final int width;
	private final int color;
	private boolean dottedLine;

	Polyline(List<LatLng> points, int width, int color, boolean dottedLine) {
		this.points = points;
		this.width = width;
		this.color = color;
		this.dottedLine = dottedLine;
	}

	public void setDottedLine(boolean dottedLine) {
		this.dottedLine = dottedLine;
		changed();
	}

	@Override
	void draw(Canvas canvas, Projection projection, Paint paint) {
		paint.reset();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		paint.setColor(color);
		if (dottedLine) {
			// Round dots: zero-length dashes with round caps, one every three widths.
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setPathEffect(new DashPathEffect(new float[] {0, 3 * width}, 0));
		}
		canvas.drawPath(projection.path(points, false), paint);
	}
}
