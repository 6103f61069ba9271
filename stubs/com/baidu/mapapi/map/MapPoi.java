/* Stand-in for the Baidu map SDK's MapPoi: a plain holder of a tapped map place (name, position). */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A place on the base map. */
public class MapPoi {
	private final String mName;
	private final LatLng mPosition;

	public MapPoi(String name, LatLng position) {
		mName = name;
		mPosition = position;
	}

	public String getName() {
		return mName;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
