/* Stand-in for the Baidu search SDK's WalkingRouteLine: a plain holder of one route (metres, seconds). */
package com.baidu.mapapi.search.route;

/** One walking route. */
public class WalkingRouteLine {
	private int mDistance;
	private int mDuration;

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
}
