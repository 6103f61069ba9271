/* Stand-in for the Baidu search SDK's PlanNode: a plain holder of a route end, by point or by city and place name. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

/** A route start or end for a search. */
public class PlanNode {
	LatLng location;
	String city;
	String name;

	public static PlanNode withLocation(LatLng location) {
		PlanNode node = new PlanNode();
		node.location = location;
		return node;
	}

	public static PlanNode withCityNameAndPlaceName(String city, String name) {
		PlanNode node = new PlanNode();
		node.city = city;
		node.name = name;
		return node;
	}

	public LatLng getLocation() {
		return location;
	}
}
