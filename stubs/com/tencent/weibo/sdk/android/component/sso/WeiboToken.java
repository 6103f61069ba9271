/* Stand-in for the Tencent weibo SDK's WeiboToken: a plain holder of a granted token (never granted here). */
package com.tencent.weibo.sdk.android.component.sso;

/** A granted Tencent weibo token. */
public class WeiboToken {
	public String accessToken;
	public long expiresIn;
	public String openID;
	public String refreshToken;
}
