/*
 * Stand-in for Umeng update's UmengUpdateAgent: there is never an update. update() downloads and
 * shows nothing; a listener that was set gets status 1 ("no update", as the callers read it) and a
 * null response, on the main looper.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** App update check. */
public class UmengUpdateAgent {
	private static final int STATUS_NO_UPDATE = 1;
	private static UmengUpdateListener sListener;

	/**
	 * Empty here; Umeng's agent stores the flag so that it checks for updates only on Wi-Fi.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void update(Context context) {
		final UmengUpdateListener listener = sListener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			});
		}
	}
}
