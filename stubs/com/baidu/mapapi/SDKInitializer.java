/* Stand-in for the Baidu map SDK's SDKInitializer: there is no native map engine to start, so it does nothing. */
package com.baidu.mapapi;

import android.content.Context;

/** Map SDK start-up; a no-op here. */
public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
