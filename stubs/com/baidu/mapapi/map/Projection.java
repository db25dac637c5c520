// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Projection: screen pixels to points and back, in Web
// Mercator with a world 256 * 2^zoom pixels wide, centred on the map status target.
package com.baidu.mapapi.map;

import android.graphics.Path;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class Projection {

	private static final double EQUATOR = 2 * Math.PI * 6378137;

	private final BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	public LatLng fromScreenLocation(Point point) {
		MapStatus status = map.getMapStatus();
		double world = world(status.zoom);
		double x = worldX(status.target, world) + point.x - map.view.getWidth() / 2.0;
		double y = worldY(status.target, world) + point.y - map.view.getHeight() / 2.0;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world)))), x / world * 360 - 180);
	}

	Point toScreenLocation(LatLng latLng) {
		MapStatus status = map.getMapStatus();
		double world = world(status.zoom);
		return new Point((int) Math.round(worldX(latLng, world) - worldX(status.target, world) + map.view.getWidth() / 2.0),
				(int) Math.round(worldY(latLng, world) - worldY(status.target, world) + map.view.getHeight() / 2.0));
	}

	double metresPerPixel(double latitude) {
		return Math.cos(Math.toRadians(latitude)) * EQUATOR / world(map.getMapStatus().zoom);
	}

	Path path(List<LatLng> points, boolean close) {
		Path path = new Path();
		for (int i = 0; i < points.size(); i++) {
			Point p = toScreenLocation(points.get(i));
			if (i == 0) {
				path.moveTo(p.x, p.y);
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		if (close) {
			path.close();
		}
		return path;
	}

	private static double world(float zoom) {
		return 256 * Math.pow(2, zoom);
	}

	private static double worldX(LatLng latLng, double world) {
		return (latLng.longitude + 180) / 360 * world;
	}

	private static double worldY(LatLng latLng, double world) {
		double sin = Math.sin(Math.toRadians(latLng.latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
	}
}
