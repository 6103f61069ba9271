/* Stand-in for the Baidu map SDK's MapStatusUpdate: a plain holder of a new centre and/or zoom change. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A change to the map status. */
public class MapStatusUpdate {
	private final LatLng mTarget;
	private final Float mZoom;
	private final float mZoomBy;

	MapStatusUpdate(LatLng target, Float zoom, float zoomBy) {
		mTarget = target;
		mZoom = zoom;
		mZoomBy = zoomBy;
	}

	MapStatus apply(MapStatus status) {
		LatLng target = mTarget != null ? mTarget : status.target;
		// No zoom limit is applied: each zoomIn adds 1 with no ceiling, while the SDK keeps zoom
		// within the map's level range.
		float zoom = (mZoom != null ? mZoom : status.zoom) + mZoomBy;
		return new MapStatus(target, zoom);
	}
}
