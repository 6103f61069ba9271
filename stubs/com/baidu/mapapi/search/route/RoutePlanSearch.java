/*
 * Stand-in for the Baidu search SDK's RoutePlanSearch: every driving, walking or transit search
 * answers "no result" (RESULT_NOT_FOUND) on the main looper, unless a test has set an answer with
 * setTestDrivingRouteResult, setTestWalkingRouteResult or setTestTransitRouteResult.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.SearchDelivery;

/** Searches routes. */
public class RoutePlanSearch {
	private static DrivingRouteResult sTestDrivingResult;
	private static WalkingRouteResult sTestWalkingResult;
	private static TransitRouteResult sTestTransitResult;
	private OnGetRoutePlanResultListener mListener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	/** Test hook: the answer every later driving search gives; null for "no result". */
	public static void setTestDrivingRouteResult(DrivingRouteResult result) {
		sTestDrivingResult = result;
	}

	/** Test hook: the answer every later walking search gives; null for "no result". */
	public static void setTestWalkingRouteResult(WalkingRouteResult result) {
		sTestWalkingResult = result;
	}

	/** Test hook: the answer every later transit search gives; null for "no result". */
	public static void setTestTransitRouteResult(TransitRouteResult result) {
		sTestTransitResult = result;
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

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		final WalkingRouteResult result = sTestWalkingResult != null ? sTestWalkingResult : new WalkingRouteResult();
		SearchDelivery.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetWalkingRouteResult(result);
				}
			}
		});
		return true;
	}

	public boolean transitSearch(TransitRoutePlanOption option) {
		final TransitRouteResult result = sTestTransitResult != null ? sTestTransitResult : new TransitRouteResult();
		SearchDelivery.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetTransitRouteResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		mListener = null;
	}
}
