/* Stand-in for the Baidu search SDK's PoiInfo: a plain holder of one place found. */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/** A place in a POI answer. */
public class PoiInfo {
	public String address;
	public LatLng location;
}
