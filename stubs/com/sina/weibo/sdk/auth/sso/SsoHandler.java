/*
 * Stand-in for the Sina weibo SDK's SsoHandler: sign-in answers as a user who cancels (onCancel, on the main looper),
 * unless a test's own call to setTestAnswer gives the values that a completed sign-in hands back.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/** Sina weibo single sign-on. */
public class SsoHandler {

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	/**
	 * Shows no Weibo app or web sign-in, unlike the SDK; it only posts the test answer, else a
	 * cancel.
	 */
	public void authorize(final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (testAnswer != null) {
					listener.onComplete(testAnswer);
				} else {
					listener.onCancel();
				}
			}
		});
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}

	private static Bundle testAnswer;

	/** The values ("access_token", "expires_in", "uid") the next sign-ins complete with; null makes them cancel. */
	public static void setTestAnswer(Bundle values) {
		testAnswer = values;
	}
}
