/*
 * Stand-in for the Baidu map demo's OverlayManager: adds the overlays its subclass describes to a
 * BaiduMap, remembers them and takes them off again.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.ArrayList;
import java.util.List;

/** A group of overlays put on a map together. */
public abstract class OverlayManager {
	protected BaiduMap mBaiduMap;
	private final List<Overlay> mOverlayList = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	/** The overlays to draw; null or empty when there is nothing. */
	public abstract List<OverlayOptions> getOverlayOptions();

	public final void addToMap() {
		List<OverlayOptions> options = getOverlayOptions();
		if (mBaiduMap == null || options == null) {
			return;
		}
		for (OverlayOptions option : options) {
			mOverlayList.add(mBaiduMap.addOverlay(option));
		}
	}

	/** Takes the overlays that addToMap put on the map off it again. */
	public final void removeFromMap() {
		for (Overlay overlay : mOverlayList) {
			overlay.remove();
		}
		mOverlayList.clear();
	}

	/** A marker at each end of the line that has a place, with the given icons; null without a line. */
	List<OverlayOptions> routeEnds(RouteLine line, BitmapDescriptor startIcon, BitmapDescriptor terminalIcon) {
		if (line == null) {
			return null;
		}
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		addNode(options, line.getStarting(), startIcon);
		addNode(options, line.getTerminal(), terminalIcon);
		return options;
	}

	private static void addNode(List<OverlayOptions> options, RouteNode node, BitmapDescriptor icon) {
		if (node != null && node.getLocation() != null) {
			options.add(new MarkerOptions().position(node.getLocation()).icon(icon));
		}
	}
}
