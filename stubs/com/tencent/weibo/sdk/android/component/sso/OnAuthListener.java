/* Stand-in for the Tencent weibo SDK's OnAuthListener. */
package com.tencent.weibo.sdk.android.component.sso;

/** Receives the end of a Tencent weibo sign-in. */
public interface OnAuthListener {
	void onWeiboVersionMisMatch();

	void onWeiBoNotInstalled();

	void onAuthPassed(String name, WeiboToken token);

	void onAuthFail(int result, String err);
}
