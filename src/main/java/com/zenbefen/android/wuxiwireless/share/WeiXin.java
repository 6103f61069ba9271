/*
 * Shares a web page card to WeChat through the WeChat SDK. send picks a thumbnail, builds a
 * message from the bundle's title, content and content_url, and hands the request to the WeChat
 * app. isSessionValid always returns true, so no authorization happens. byThirdApp is true, so
 * ShareUtils calls send directly and skips the edit screen. The platform screen is finished once
 * the request is handed off, whether or not building it succeeded.
 */
package com.zenbefen.android.wuxiwireless.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenbefen.android.library.basewx.constant.Constants;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WeiXin extends IShare {
	/**
	 * Scene value placed on the request; WeiXinMoments declares its own field of the same name,
	 * which hides this one rather than changing it.
	 */
	int scene = 0;

	public WeiXin(Activity activity) {
		super(activity);
	}

	@Override
	public String getName() {
		return getString(R.string.wxchat_plat);
	}

	@Override
	public int getIcon() {
		return R.drawable.share_icon_wechat;
	}

	@Override
	public void send(Bundle bundle) {

		final IWXAPI wxApi = WXAPIFactory.createWXAPI(mActivity,
				Constants.WEIXIN_APP_ID);
		wxApi.registerApp(Constants.WEIXIN_APP_ID);

		// If the WeChat app is not installed, the method shows a toast and ends without a request.
		if (!wxApi.isWXAppInstalled()) {
			showToast(R.string.install_wx_client, 0);
			finishActivity();
		} else {
			try {
				byte[] bis = bundle.getByteArray("share_bitmap");
				// Thumbnail source, in order: the PNG bytes from editParams, then the file at
				// pic_path, then the app icon.
				Bitmap bm = ShareUtils.getBitmapByByte(bis);
				if (bm == null) {
					if(!TextUtils.isEmpty(bundle.getString("pic_path"))){
						bm = BitmapFactory.decodeFile(bundle.getString("pic_path"));
					}else {
						bm = Util.getBitMapFromResource(mActivity, R.drawable.appicon);
					}
					
				}

				// The thumbnail is forced to 100x100 without keeping the aspect ratio. Only
				// thumbBmp is used after this, so the source bitmap is recycled, unless it is the
				// thumbnail itself.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bm, 100, 100, true);
				if (thumbBmp != bm) {
					bm.recycle();
				}
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = bundle.getString("content_url");
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.description = bundle.getString("content");

				msg.title = bundle.getString("title");

				// needRecycle is false, so thumbBmp is not recycled here.
				msg.thumbData = bmpToByteArray(thumbBmp, false); // 设置缩略图

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The id is "webpage" followed by the current time in milliseconds, so two
				// requests in the same millisecond share an id.
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = scene;
				wxApi.sendReq(req);
			} catch (Exception e) {
				// Failures are only logged, and the share listener is not told; finishActivity
				// below still runs.
				e.printStackTrace();
			}
			finishActivity();
		}
	}

	/**
	 * PNG is lossless, so the quality argument has no effect; the bitmap is recycled only when
	 * needRecycle is true, after its bytes are written.
	 */
	public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	private String buildTransaction(final String type) {
		return type == null ? String.valueOf(System.currentTimeMillis())
				: type + String.valueOf(System.currentTimeMillis());
	}

	@Override
	public boolean isSessionValid() {
		return true;
	}

	@Override
	public void auth(AuthListener authListener,boolean isgetUserInfo) {
	}

	@Override
	public boolean byThirdApp() {
		return true;
	}

}
