/*
 * Stand-in for the Baidu map demo's OverlayManager: adds the overlays its subclass describes to a
 * BaiduMap and remembers them.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.OverlayOptions;

import java.util.List;

/** A group of overlays put on a map together. */
public abstract class OverlayManager {
	protected BaiduMap mBaiduMap;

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
			mBaiduMap.addOverlay(option);
		}
	}
}
