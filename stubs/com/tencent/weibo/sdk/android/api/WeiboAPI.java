/* Stand-in for the Tencent weibo SDK's WeiboAPI: no sign-in is ever valid here, so a stored one always counts as expired. */
package com.tencent.weibo.sdk.android.api;

import android.content.Context;

import com.tencent.weibo.sdk.android.model.AccountModel;

/** Tencent weibo calls for one account. */
public class WeiboAPI {

	public WeiboAPI(AccountModel account) {
	}

	public boolean isAuthorizeExpired(Context context) {
		return true;
	}
}
