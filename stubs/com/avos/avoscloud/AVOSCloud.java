/* Stand-in for the AVOS cloud SDK's AVOSCloud: there is no cloud service, so initialize only keeps the application context. */
package com.avos.avoscloud;

import android.content.Context;

/** Cloud SDK start-up; keeps the application context. */
public class AVOSCloud {

	public static Context applicationContext;

	public static void initialize(Context context, String applicationId, String clientKey) {
		applicationContext = context.getApplicationContext();
	}
}
