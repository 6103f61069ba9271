/* Stand-in for the Tencent weibo SDK's AccountModel: the account of a stored access token; nothing here reads it back. */
package com.tencent.weibo.sdk.android.model;

/** A Tencent weibo account. */
public class AccountModel {

	public AccountModel(String accessToken) {
	}
}
