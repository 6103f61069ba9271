/* Stand-in for the Baidu map SDK's Marker: a plain holder of the values its MarkerOptions gave. */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/** A marker on the map. */
public class Marker extends Overlay {
	private LatLng mPosition;
	private BitmapDescriptor mIcon;
	private String mTitle;
	private int mZIndex;
	private Bundle mExtraInfo;

	Marker(MarkerOptions options) {
		mPosition = options.position;
		mIcon = options.icon;
		mTitle = options.title;
		mZIndex = options.zIndex;
		mExtraInfo = options.extraInfo;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public void setIcon(BitmapDescriptor icon) {
		mIcon = icon;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getZIndex() {
		return mZIndex;
	}

	public Bundle getExtraInfo() {
		return mExtraInfo;
	}

	public void setExtraInfo(Bundle extraInfo) {
		mExtraInfo = extraInfo;
	}
}
