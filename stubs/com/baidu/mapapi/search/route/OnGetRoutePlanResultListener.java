/* Stand-in for the Baidu search SDK's OnGetRoutePlanResultListener. */
package com.baidu.mapapi.search.route;

/** Receives route answers. */
public interface OnGetRoutePlanResultListener {
	void onGetWalkingRouteResult(WalkingRouteResult result);

	void onGetTransitRouteResult(TransitRouteResult result);

	void onGetDrivingRouteResult(DrivingRouteResult result);
}
