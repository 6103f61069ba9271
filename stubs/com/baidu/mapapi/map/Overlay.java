/* Stand-in for the Baidu map SDK's Overlay: the base of what BaiduMap.addOverlay returns; remove() takes it off its map. */
package com.baidu.mapapi.map;

/** Something drawn on the map. */
public class Overlay {
	BaiduMap mMap;

	public void remove() {
		if (mMap != null) {
			mMap.getOverlays().remove(this);
		}
	}
}
