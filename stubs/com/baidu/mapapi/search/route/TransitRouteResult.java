/* Stand-in for the Baidu search SDK's TransitRouteResult: a plain holder of the transit routes. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/** A transit route answer. */
public class TransitRouteResult extends SearchResult {
	private List<TransitRouteLine> mRouteLines;

	public List<TransitRouteLine> getRouteLines() {
		return mRouteLines;
	}

	public void setRouteLines(List<TransitRouteLine> routeLines) {
		mRouteLines = routeLines;
	}
}
