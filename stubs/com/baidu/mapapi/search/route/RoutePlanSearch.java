/*
 * Stand-in for the Baidu search SDK's RoutePlanSearch: every driving, walking or transit search
 * answers "no result" (RESULT_NOT_FOUND) on the main looper, unless a test has set an answer with
 * setTestDrivingRouteResult, setTestWalkingRouteResult or setTestTransitRouteResult. It records the last
 * search it was sent (getLastSearch, getLastFrom, getLastTo) for tests to read.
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

	/**
	 * No route is worked out here, unlike the Baidu SDK, which asks its servers. The set test
	 * answer, or an empty result, is posted instead, and the two ends are recorded first so tests
	 * can read them.
	 */
	public boolean drivingSearch(DrivingRoutePlanOption option) {
		record("driving", option.from, option.to);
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
		record("walking", option.from, option.to);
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
		record("transit", option.from, option.to);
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

	private static String sLastSearch;
	private static PlanNode sLastFrom;
	private static PlanNode sLastTo;

	/** Test hook: "driving", "transit" or "walking" for the last search sent, or null. */
	public static String getLastSearch() {
		return sLastSearch;
	}

	/** Test hook: the start of the last search sent. */
	public static PlanNode getLastFrom() {
		return sLastFrom;
	}

	/** Test hook: the end of the last search sent. */
	public static PlanNode getLastTo() {
		return sLastTo;
	}

	/** Test hook: forgets the last search and the set answers. */
	public static void clearTest() {
		sTestDrivingResult = null;
		sTestWalkingResult = null;
		sTestTransitResult = null;
		sLastSearch = null;
		sLastFrom = null;
		sLastTo = null;
	}

	private static void record(String search, PlanNode from, PlanNode to) {
		sLastSearch = search;
		sLastFrom = from;
		sLastTo = to;
	}
}
