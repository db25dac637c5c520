// Stand-in for the Baidu map SDK's com.baidu.mapapi.utils.SpatialRelationUtil: point-in-polygon test.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class SpatialRelationUtil {

	/**
	 * Ray casting on longitude/latitude; a point on an edge or vertex counts as inside. Fewer than
	 * three vertices or a missing point gives false.
	 */
	public static boolean isPolygonContainsPoint(List<LatLng> polygon, LatLng point) {
		if (polygon == null || point == null || polygon.size() < 3) {
			return false;
		}
		double x = point.longitude, y = point.latitude;
		boolean inside = false;
		for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
			LatLng a = polygon.get(i), b = polygon.get(j);
			double cross = (b.longitude - a.longitude) * (y - a.latitude) - (b.latitude - a.latitude) * (x - a.longitude);
			if (cross == 0 && Math.min(a.longitude, b.longitude) <= x && x <= Math.max(a.longitude, b.longitude)
					&& Math.min(a.latitude, b.latitude) <= y && y <= Math.max(a.latitude, b.latitude)) {
				return true;
			}
			if ((a.latitude > y) != (b.latitude > y)
					&& x < (b.longitude - a.longitude) * (y - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
				inside = !inside;
			}
		}
		return inside;
	}
}
