/*
 * Stand-in for the Baidu search SDK's GeoCoder: every reverse geocode answers "no result"
 * (RESULT_NOT_FOUND) on the main looper, unless a test has set an answer with
 * setTestReverseGeoCodeResult.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.SearchDelivery;

/** Looks up addresses of points. */
public class GeoCoder {
	private static ReverseGeoCodeResult sTestResult;
	private OnGetGeoCoderResultListener mListener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	/** Test hook: the answer every later reverse geocode gives; null for "no result". */
	public static void setTestReverseGeoCodeResult(ReverseGeoCodeResult result) {
		sTestResult = result;
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	/**
	 * Asks no server here, unlike the Baidu SDK, which sends the lookup online; the answer is the
	 * test one or an empty one.
	 */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = sTestResult != null ? sTestResult : new ReverseGeoCodeResult();
		SearchDelivery.post(new Runnable() {
			@Override
			public void run() {
				// Read at delivery time, so nothing arrives after destroy().
				if (mListener != null) {
					mListener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		mListener = null;
	}
}
