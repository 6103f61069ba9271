/* Stand-in for the Baidu search SDK's TaxiInfo: a plain holder of a taxi estimate (metres, seconds, price). */
package com.baidu.mapapi.search.core;

/** Taxi estimate of a driving route. */
public class TaxiInfo {
	private int mDistance;
	private int mDuration;
	private float mTotalPrice;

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

	public float getTotalPrice() {
		return mTotalPrice;
	}

	public void setTotalPrice(float totalPrice) {
		mTotalPrice = totalPrice;
	}
}
