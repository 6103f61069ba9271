/* Stand-in for Umeng analytics' MobclickAgent: records and sends nothing; there are no online parameters. */
package com.umeng.analytics;

import android.content.Context;

/** Usage statistics; all no-ops. */
public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onKillProcess(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	/** No online parameters here, so always null. */
	public static String getConfigParams(Context context, String key) {
		return null;
	}
}
