/*
 * Stand-in for the Baidu map SDK's Projection: a flat, deterministic mapping between LatLng and
 * screen pixels around the map centre (256 * 2^zoom pixels per 360 degrees), so the two methods
 * undo each other.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/** Converts between map points and screen pixels. */
public class Projection {
	private final MapStatus mStatus;
	private final int mWidth;
	private final int mHeight;

	Projection(MapStatus status, int width, int height) {
		mStatus = status;
		mWidth = width;
		mHeight = height;
	}

	private double pixelsPerDegree() {
		return 256 * Math.pow(2, mStatus.zoom) / 360;
	}

	public Point toScreenLocation(LatLng latLng) {
		double scale = pixelsPerDegree();
		int x = (int) Math.round((latLng.longitude - mStatus.target.longitude) * scale + mWidth / 2);
		int y = (int) Math.round((mStatus.target.latitude - latLng.latitude) * scale + mHeight / 2);
		return new Point(x, y);
	}

	public LatLng fromScreenLocation(Point point) {
		double scale = pixelsPerDegree();
		double lng = mStatus.target.longitude + (point.x - mWidth / 2) / scale;
		double lat = mStatus.target.latitude - (point.y - mHeight / 2) / scale;
		return new LatLng(lat, lng);
	}
}
