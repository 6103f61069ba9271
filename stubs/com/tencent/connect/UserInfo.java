/* Stand-in for the Tencent QQ SDK's UserInfo: the user-info request answers as a user who cancels (onCancel). */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.QQCancel;

/** The signed-in QQ user's profile. */
public class UserInfo {

	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(IUiListener listener) {
		QQCancel.cancel(listener);
	}
}
