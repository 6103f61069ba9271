/* Stand-in for the Baidu search SDK's TransitRouteLine: a plain holder of one route (metres, seconds, taxi estimate). */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.TaxiInfo;

/** One transit route. */
public class TransitRouteLine {
	private int mDistance;
	private int mDuration;
	private TaxiInfo mTaxiInfo;

	public int getDistance() {
		return mDistance;
	}

	public void setDistance(int distance) {
		mDistance = distance;
	}

	public int getDuration() {
		return mDuration;
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	public TaxiInfo getTaxitInfo() {
		return mTaxiInfo;
	}

	public void setTaxitInfo(TaxiInfo taxiInfo) {
		mTaxiInfo = taxiInfo;
	}
}
