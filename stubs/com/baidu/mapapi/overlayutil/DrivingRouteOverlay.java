/*
 * Stand-in for the Baidu map demo's DrivingRouteOverlay: describes a start marker and an end marker
 * for the route line set with setData (no route polyline is drawn).
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.List;

/** A driving route on the map. */
public class DrivingRouteOverlay extends OverlayManager {
	private DrivingRouteLine mRouteLine;

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(DrivingRouteLine line) {
		mRouteLine = line;
	}

	/** Icon of the start marker; subclasses choose one. */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	/** Icon of the end marker; subclasses choose one. */
	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		return routeEnds(mRouteLine, getStartMarker(), getTerminalMarker());
	}
}
