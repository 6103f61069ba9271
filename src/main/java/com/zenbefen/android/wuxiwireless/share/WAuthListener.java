/*
 * Receives the Weibo SDK's authorization result. It stores the token, expiry time and uid in the
 * "sina_weibo" preferences that SinaWeibo reads, then forwards the outcome to the
 * IShare.AuthListener passed to SinaWeibo.auth.
 */
package com.zenbefen.android.wuxiwireless.share;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zenbefen.android.library.basewx.MainApplication;
import com.zenbefen.android.library.basewx.component.CustomToast;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class WAuthListener implements WeiboAuthListener {
	private IShare.AuthListener authListener;
	private SharedPreferences pres;

	public WAuthListener(IShare.AuthListener authListener, Activity activity) {
		this.authListener = authListener;
		pres = activity.getSharedPreferences("sina_weibo",
				Activity.MODE_PRIVATE);
	}

	@Override
	public void onComplete(Bundle values) {
		// 从 Bundle 中解析 Token
		if (values == null) {
			showToast("获取 Code 失败", 0);
			authListener.onFail();
			return;
		}
		// Values are saved with commit, so they are written before authListener.onComplete lets
		// ShareUtils open the edit screen. If parsing yields null, neither callback runs.
		Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
		 
		if (accessToken != null) {
			SharedPreferences.Editor editor = pres.edit();
			editor.putString("token", accessToken.getToken());
			editor.putString("expirestime", accessToken.getExpiresTime() + "");
			editor.putString("uid", accessToken.getUid());
			editor.commit();
			authListener.onComplete();
		}

	}

	@Override
	public void onCancel() {
		showToast("取消授权", 0);
		authListener.onCancel();
	}

	@Override
	public void onWeiboException(WeiboException e) {
		showToast("Auth exception : " + e.getMessage(), 101);
		authListener.onFail();
	}

	/**
	 * Toasts use the application context, so they do not depend on the activity that started
	 * authorization.
	 */
	private void showToast(String message, int type) {
		CustomToast.showToast(MainApplication.getInstance(), message, type);
	}

}
