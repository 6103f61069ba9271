/* Stand-in for the Baidu search SDK's RouteNode: a plain holder of a route's start or end point. */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/** A route end point. */
public class RouteNode {
	private LatLng mLocation;

	public static RouteNode location(LatLng location) {
		RouteNode node = new RouteNode();
		node.mLocation = location;
		return node;
	}

	public LatLng getLocation() {
		return mLocation;
	}
}
