/* Stand-in for the Tencent QQ SDK's QQAuth: sign-in answers as a user who cancels (onCancel). */
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.QQCancel;

/** QQ sign-in. */
public class QQAuth {
	private final QQToken mToken = new QQToken();

	public static QQAuth createInstance(String appId, Context context) {
		// appId and context are ignored; every call gives a fresh instance tied to no app.
		return new QQAuth();
	}

	public QQToken getQQToken() {
		return mToken;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		QQCancel.cancel(listener);
		return 0;
	}
}
