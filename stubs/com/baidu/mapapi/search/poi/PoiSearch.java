/*
 * Stand-in for the Baidu search SDK's PoiSearch: every city search answers "no result"
 * (RESULT_NOT_FOUND) on the main looper, unless a test has set an answer with setTestPoiResult.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.SearchDelivery;

/** Searches places. */
public class PoiSearch {
	private static PoiResult sTestResult;
	private OnGetPoiSearchResultListener mListener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	/** Test hook: the answer every later search gives; null for "no result". */
	public static void setTestPoiResult(PoiResult result) {
		sTestResult = result;
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		mListener = listener;
	}

	/**
	 * Asks no server here, unlike the Baidu SDK, which searches online; it answers with the test
	 * result or an empty one.
	 */
	public boolean searchInCity(PoiCitySearchOption option) {
		final PoiResult result = sTestResult != null ? sTestResult : new PoiResult();
		SearchDelivery.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		mListener = null;
	}
}
