// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatusUpdate: a change of centre and/or zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	private final LatLng target;
	private final float zoom;
	private final float zoomBy;

	/** A null target or a NaN zoom keeps the current one; zoomBy is added to the current zoom. */
	MapStatusUpdate(LatLng target, float zoom, float zoomBy) {
		this.target = target;
		this.zoom = zoom;
		this.zoomBy = zoomBy;
	}

	MapStatus apply(MapStatus current) {
		float z = Float.isNaN(zoom) ? current.zoom + zoomBy : zoom;
		return new MapStatus(target != null ? target : current.target,
				Math.max(MapStatus.MIN_ZOOM, Math.min(MapStatus.MAX_ZOOM, z)));
	}
}
