/*
 * Saves a weibo OAuth token in private shared preferences and rebuilds it when read. The
 * three-argument save writes token, expiry and uid together. The two-argument save reads the
 * stored uid first, so a token refresh keeps it. clear wipes every key, including uid.
 */
package com.zenbefen.android.wuxiwireless.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Sina weibo token in the "sina_weibo" preferences, under the keys that
 * share.WAuthListener writes and share.SinaWeibo reads.
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "sina_weibo";

	/**
	 * 保存 token、过期时间(毫秒，存为字符串)与 uid
	 */
	public static void keepAccessToken(Context context, Oauth2AccessToken token, String uid) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("token", token.getToken());
		// The expiry is stored as a decimal string; readAccessToken turns it back into a number
		// with Long.parseLong.
		editor.putString("expirestime", token.getExpiresTime() + "");
		editor.putString("uid", uid);
		// commit writes synchronously, so a read right after this call sees the new values.
		editor.commit();
	}

	/**
	 * 清除保存的 token
	 */
	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}
	/**
	 * 保存 token 与过期时间，保留已存的 uid
	 */
	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		keepAccessToken(context, token, context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString("uid", ""));
	}

	/**
	 * 读取保存的 token；没有时为空 token
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(pref.getString("token", ""));
		// With nothing saved, the defaults give an empty token string and an expiry of 0.
		token.setExpiresTime(Long.parseLong(pref.getString("expirestime", "0")));
		return token;
	}
}
