/* Stand-in for the AVOS cloud SDK's PushService: there is no push service, so subscriptions do nothing. */
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

/** Push subscriptions; all no-ops. */
public class PushService {

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
	}

	public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
	}

	public static void unsubscribe(Context context, String channel) {
	}
}
