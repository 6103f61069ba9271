/*
 * Stand-in for the Tencent weibo SDK's AuthHelper: sign-in answers as a user who cancels. The
 * listener has no cancel call, so auth() reports onAuthFail(-1, "cancel") on the main looper.
 */
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Tencent weibo sign-in. */
public class AuthHelper {
	private static OnAuthListener sListener;

	public static void register(Context context, long appId, String appSecret, OnAuthListener listener) {
		sListener = listener;
	}

	public static void auth(Context context, String extra) {
		final OnAuthListener listener = sListener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onAuthFail(-1, "cancel");
				}
			});
		}
	}
}
