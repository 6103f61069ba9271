/*
 * Shares to Sina Weibo by posting to the Weibo HTTP API with an OAuth token kept in the
 * "sina_weibo" preferences. auth starts the SDK's single sign-on flow, and WAuthListener saves the
 * token there; isSessionValid reads it back. Because byThirdApp is false, ShareUtils shows the
 * edit screen before send. send reports the outcome to the share listener from its own background
 * thread.
 */
package com.zenbefen.android.wuxiwireless.share;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenbefen.android.library.basewx.constant.Constants;
import com.zenbefen.android.library.basewx.utils.ConvertUtils;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class SinaWeibo extends IShare {
	private SharedPreferences pres;
	/**
	 * Static so getSsoHandler can hand out the handler of the most recent auth call; it is null
	 * until auth has run.
	 */
	private static SsoHandler mSsoHandler;

	public SinaWeibo(Activity activity) {
		super(activity);
		pres = activity.getSharedPreferences("sina_weibo", Activity.MODE_PRIVATE);
	}

	@Override
	public String getName() {
		return mActivity.getResources().getString(R.string.sina_plat);
	}

	@Override
	public int getIcon() {
		return R.drawable.share_icon_sina;
	}

	/**
	 * WAuthListener stores the expiry as a decimal string, so it is parsed back to a long before
	 * the SDK token judges the session.
	 */
	@Override
	public boolean isSessionValid() {
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		accessToken.setToken(pres.getString("token", ""));
		accessToken.setExpiresTime(ConvertUtils.toLong(pres.getString("expirestime", "0")));
		return accessToken.isSessionValid();
	}

	/**
	 * Keeps the listener and flag on the instance, then starts authorization; WAuthListener
	 * receives the result, saves the token and forwards the outcome to authListener.
	 */
	@Override
	public void auth(AuthListener authListener,boolean isgetUserInfo) {
		this.authListener = authListener;
		this.isgetUserInfo = isgetUserInfo;
		WeiboAuth mSinaAuth = new WeiboAuth(mActivity,
				Constants.SINA_SUNSUMER_KEY, Constants.SINA_REDIRECT_URL,
				"email,direct_messages_read,direct_messages_write,"
						+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
						+ "follow_app_official_microblog," + "invitation_write");
		mSsoHandler = new SsoHandler(mActivity, mSinaAuth);
		mSsoHandler.authorize(new WAuthListener(authListener, mActivity));
	}

	public static SsoHandler getSsoHandler() {
		return mSsoHandler;
	}

	@Override
	public void send(Bundle bundle) {

		// The link is merged into the status text with ShareUtils.getContent, as neither post
		// below sends a separate URL field.
		String content = ShareUtils.getContent(mActivity,
				bundle.getString("content"), bundle.getString("content_url"));
		final String picPath = bundle.getString("pic_path");
		final String lat = bundle.getString("lat");
		final String lon = bundle.getString("lng");
		final byte[] bis = bundle.getByteArray("share_bitmap");
		if (shareListener != null) {
			shareListener.startShare();
		}
		// Network work runs on a new thread, so listener callbacks run on that thread; ShareUtils'
		// listener hands them to its Handler.
		new Thread() {

			public HttpClient httpClient;

			public void run() {
				try {
					httpClient = new DefaultHttpClient();
					HttpContext httpContext = new BasicHttpContext();
					HttpResponse response = null;
					// With neither a file path nor image bytes, a text-only form post goes to
					// update.json; otherwise a multipart post goes to upload.json.
					if (Util.isEmpty(picPath) && (bis == null || bis.length <= 0)) {
						String url = "https://upload.api.weibo.com/2/statuses/update.json?";
						HttpPost httpPost = new HttpPost(url);

						List<NameValuePair> parameters = new ArrayList<NameValuePair>();
						parameters.add(new BasicNameValuePair("source",
								Constants.SINA_SUNSUMER_KEY));
						parameters.add(new BasicNameValuePair("status", content));
						// Location is sent only when both lat and lng are non-empty.
						if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
							parameters.add(new BasicNameValuePair("lat", lat));
							parameters.add(new BasicNameValuePair("long", lon));

						}
						parameters.add(new BasicNameValuePair("access_token",
								pres.getString("token", "")));
						UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
								parameters, "Utf-8");
						httpPost.setEntity(entity);
						response = httpClient.execute(httpPost, httpContext);
					} else {
						MultipartEntity multipartEntity = new MultipartEntity();
						String url = "https://upload.api.weibo.com/2/statuses/upload.json?";
						
						// Image bytes from the bundle win over pic_path; the file is read only
						// when the bytes are missing or empty.
						if(bis != null && bis.length > 0)
						{
							ByteArrayBody bab = new ByteArrayBody(bis, "pic");
							multipartEntity.addPart("pic", bab);
						}else {
							// 设置图片
							FileBody filebodyfile = new FileBody(new File(
									picPath));
							multipartEntity.addPart("pic", filebodyfile);
						}

						HttpPost httpPost = new HttpPost(url);

						multipartEntity.addPart("source", new StringBody(
								Constants.SINA_SUNSUMER_KEY));
						multipartEntity.addPart("status", new StringBody(
								content, Charset.forName("Utf-8")));
						if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {

							multipartEntity.addPart("lat", new StringBody(lat));
							multipartEntity
									.addPart("long", new StringBody(lon));
						}

						multipartEntity.addPart("access_token", new StringBody(
								pres.getString("token", "")));
						httpPost.setEntity(multipartEntity);
						response = httpClient.execute(httpPost, httpContext);

					}

					// Success is judged from the body text: any body containing "error" counts as
					// failure, while an empty body counts as success.
					String serverResponse = EntityUtils.toString(response
							.getEntity());
					if (!TextUtils.isEmpty(serverResponse)
							&& serverResponse.contains("error")) {
						if (shareListener != null)
							shareListener.shareFail("");
					} else {
						if (shareListener != null)
							shareListener.shareSuccess();
					}
					httpClient.getConnectionManager().shutdown();
				} catch (Exception e) {
					if (shareListener != null)
						shareListener.shareFail(e != null ? e.getMessage() : "");
				}
			}
		}.start();

	}

	/**
	 * false makes ShareUtils open the edit screen instead of calling send directly.
	 */
	@Override
	public boolean byThirdApp() {
		return false;
	}

}
