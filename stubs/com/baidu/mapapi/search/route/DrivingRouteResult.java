/* Stand-in for the Baidu search SDK's DrivingRouteResult: a plain holder of the routes and taxi estimate. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.TaxiInfo;

import java.util.List;

/** A driving route answer. */
public class DrivingRouteResult extends SearchResult {
	private List<DrivingRouteLine> mRouteLines;
	private TaxiInfo mTaxiInfo;

	public List<DrivingRouteLine> getRouteLines() {
		return mRouteLines;
	}

	public void setRouteLines(List<DrivingRouteLine> routeLines) {
		mRouteLines = routeLines;
	}

	public TaxiInfo getTaxiInfo() {
		return mTaxiInfo;
	}

	public void setTaxiInfo(TaxiInfo taxiInfo) {
		mTaxiInfo = taxiInfo;
	}
}
