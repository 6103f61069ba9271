/* Stand-in for the AVOS cloud SDK's AVAnalytics: records nothing. */
package com.avos.avoscloud;

import android.content.Intent;

/** Cloud statistics; a no-op. */
public class AVAnalytics {

	public static void trackAppOpened(Intent intent) {
	}
}
