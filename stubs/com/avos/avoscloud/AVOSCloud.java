/* Stand-in for the AVOS cloud SDK's AVOSCloud: there is no cloud service, so initialize does nothing. */
package com.avos.avoscloud;

import android.content.Context;

/** Cloud SDK start-up; a no-op. */
public class AVOSCloud {

	public static void initialize(Context context, String applicationId, String clientKey) {
	}
}
