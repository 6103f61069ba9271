/* Stand-in for the Baidu search SDK's ReverseGeoCodeResult: a plain holder of the point and its address. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/** A point-to-address answer. */
public class ReverseGeoCodeResult extends SearchResult {
	private LatLng mLocation;
	private String mAddress;

	public LatLng getLocation() {
		return mLocation;
	}

	public void setLocation(LatLng location) {
		mLocation = location;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String address) {
		mAddress = address;
	}
}
