/* Stand-in for the Sina weibo SDK's WeiboAuth: a plain holder of the app's sign-in settings. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

/** The app's Sina weibo sign-in settings. */
public class WeiboAuth {

	/**
	 * Keeps no argument here, unlike the SDK, which holds them as sign-in settings.
	 */
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
