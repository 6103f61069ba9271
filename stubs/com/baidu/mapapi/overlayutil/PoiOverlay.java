/* Stand-in for the Baidu map demo's PoiOverlay: no POI data is ever set here, so it describes no overlays. */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.OverlayOptions;

import java.util.List;

/** The places of a POI answer as markers. */
public class PoiOverlay extends OverlayManager {

	public PoiOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		return null;
	}
}
