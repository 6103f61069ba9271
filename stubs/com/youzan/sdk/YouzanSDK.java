/* Stand-in for the Youzan shop SDK's YouzanSDK: there is no shop service, so start-up and user sync do nothing. */
package com.youzan.sdk;

import android.content.Context;
import android.webkit.WebView;

/** Youzan shop SDK entry; all no-ops. */
public class YouzanSDK {

	public static void init(Context context, String userAgent, boolean debug) {
	}

	public static void syncRegisterUser(WebView webView, YouzanUser user) {
	}
}
