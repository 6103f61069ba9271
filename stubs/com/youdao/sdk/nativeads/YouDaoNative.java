/* Stand-in for the Youdao ads SDK's YouDaoNative: there is no ad, so every request fails with NativeErrorCode.NO_AD on the main looper. */
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Loads one native ad. */
public class YouDaoNative {
	private final YouDaoNativeNetworkListener mListener;

	public interface YouDaoNativeNetworkListener {
		void onNativeLoad(NativeResponse nativeResponse);

		void onNativeFail(NativeErrorCode errorCode);
	}

	public YouDaoNative(Context context, String adUnitId, YouDaoNativeNetworkListener listener) {
		mListener = listener;
	}

	public void makeRequest(RequestParameters requestParameters) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mListener.onNativeFail(NativeErrorCode.NO_AD);
			}
		});
	}
}
