/* Stand-in for the Baidu search SDK's WalkingRouteResult: a plain holder of the walking routes. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/** A walking route answer. */
public class WalkingRouteResult extends SearchResult {
	private List<WalkingRouteLine> mRouteLines;

	public List<WalkingRouteLine> getRouteLines() {
		return mRouteLines;
	}

	public void setRouteLines(List<WalkingRouteLine> routeLines) {
		mRouteLines = routeLines;
	}
}
