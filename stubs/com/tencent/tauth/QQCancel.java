/* Part of the Tencent QQ SDK stand-ins: answers a call as a user who cancels, on the main looper. */
package com.tencent.tauth;

import android.os.Handler;
import android.os.Looper;

/** Delivers onCancel. */
public class QQCancel {

	public static void cancel(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
	}
}
