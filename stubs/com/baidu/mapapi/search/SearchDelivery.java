/* Part of the Baidu search SDK stand-ins: hands answers to listeners on the main looper, as the SDK answers asynchronously. */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

/** Posts search answers to the main thread. */
public class SearchDelivery {
	public static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
