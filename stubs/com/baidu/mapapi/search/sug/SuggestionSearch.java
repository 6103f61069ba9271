/*
 * Stand-in for the Baidu search SDK's SuggestionSearch: every request answers "no result"
 * (RESULT_NOT_FOUND, no suggestion list) on the main looper, unless a test has set an answer with
 * setTestSuggestionResult.
 */
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.SearchDelivery;

/** Suggests keywords. */
public class SuggestionSearch {
	private static SuggestionResult sTestResult;
	private OnGetSuggestionResultListener mListener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	/** Test hook: the answer every later request gives; null for "no result". */
	public static void setTestSuggestionResult(SuggestionResult result) {
		sTestResult = result;
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		mListener = listener;
	}

	/**
	 * Asks no server here, unlike the Baidu SDK, which fetches suggestions online; it gives the
	 * test answer or an empty one.
	 */
	public boolean requestSuggestion(SuggestionSearchOption option) {
		final SuggestionResult result = sTestResult != null ? sTestResult : new SuggestionResult();
		SearchDelivery.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetSuggestionResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		mListener = null;
	}
}
