/*
 * Stand-in for the Baidu search SDK's RoutePlanSearch: every driving search answers "no result"
 * (RESULT_NOT_FOUND) on the main looper, unless a test has set an answer with
 * setTestDrivingRouteResult.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.SearchDelivery;

/** Searches routes. */
public class RoutePlanSearch {
	private static DrivingRouteResult sTestDrivingResult;
	private OnGetRoutePlanResultListener mListener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	/** Test hook: the answer every later driving search gives; null for "no result". */
	public static void setTestDrivingRouteResult(DrivingRouteResult result) {
		sTestDrivingResult = result;
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		mListener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		final DrivingRouteResult result = sTestDrivingResult != null ? sTestDrivingResult : new DrivingRouteResult();
		SearchDelivery.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetDrivingRouteResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		mListener = null;
	}
}
