/* Stand-in for the Baidu search SDK's RouteLine: a plain holder of one route (metres, seconds, ends). */
package com.baidu.mapapi.search.core;

/** One route, the base of the walking, transit and driving routes. */
public class RouteLine {
	private int mDistance;
	private int mDuration;
	private RouteNode mStarting;
	private RouteNode mTerminal;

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

	public RouteNode getStarting() {
		return mStarting;
	}

	public void setStarting(RouteNode starting) {
		mStarting = starting;
	}

	public RouteNode getTerminal() {
		return mTerminal;
	}

	public void setTerminal(RouteNode terminal) {
		mTerminal = terminal;
	}
}
