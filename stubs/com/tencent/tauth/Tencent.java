/* Stand-in for the Tencent QQ SDK's Tencent: a share to Qzone answers as a user who cancels (onCancel). */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/** The QQ entry point. */
public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		QQCancel.cancel(listener);
	}
}
