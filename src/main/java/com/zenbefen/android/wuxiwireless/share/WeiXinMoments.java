/*
 * Shares the same web page card as WeiXin but sets the request's scene to 1. That value lives in
 * this class's own scene field, which hides WeiXin's; WeiXin.send would read its own field and
 * send 0. For that reason send is repeated here, along with the private buildTransaction it calls.
 * The thumbnail choice, message fields and finishing rules stay the same.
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

public class WeiXinMoments extends WeiXin {
	/**
	 * Seen only by code in this class; WeiXin's field still holds 0.
	 */
	int scene = 1;

	public WeiXinMoments(Activity activity) {
		super(activity);
	}

	@Override
	public String getName() {
		return getString(R.string.wxmonent_plat);
	}

	@Override
	public int getIcon() {
		return R.drawable.share_icon_wechatmoments;
	}

	@Override
	public void send(Bundle bundle) {
		final IWXAPI wxApi = WXAPIFactory.createWXAPI(mActivity,
				Constants.WEIXIN_APP_ID);
		wxApi.registerApp(Constants.WEIXIN_APP_ID);

		// As in WeiXin.send, if the app is not installed the method shows a toast and ends without
		// a request.
		if (!wxApi.isWXAppInstalled()) {
			showToast(R.string.install_wx_client, 0);
			finishActivity();
		} else {
			try {
				byte[] bis = bundle.getByteArray("share_bitmap");
				// Same thumbnail order as WeiXin: bundle bytes, then pic_path, then the app icon.
				Bitmap bm = ShareUtils.getBitmapByByte(bis);

				if (bm == null) {
					if(!TextUtils.isEmpty(bundle.getString("pic_path"))){
						bm = BitmapFactory.decodeFile(bundle.getString("pic_path"));
					}else {
						bm = Util.getBitMapFromResource(mActivity, R.drawable.appicon);
					}
				}
				// The thumbnail is forced to 100x100, and the source bitmap is recycled, unless it is
				// the thumbnail itself, since only the thumbnail is used after this.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bm, 100, 100, true);
				if (thumbBmp != bm) {
					bm.recycle();
				}
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = bundle.getString("content_url");
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.description = bundle.getString("content");
				msg.title = bundle.getString("title");

				msg.thumbData = bmpToByteArray(thumbBmp, false); // 设置缩略图

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				// Reads this class's scene, so the request goes out with 1.
				req.scene = scene;
				wxApi.sendReq(req);
			} catch (Exception e) {
				// Failures are only logged, and the screen is finished either way.
				e.printStackTrace();
			}
			finishActivity();
		}
	}

	/**
	 * Same PNG conversion as WeiXin.bmpToByteArray; the caller here passes false, so the thumbnail
	 * is not recycled.
	 */
	@Override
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

	/**
	 * WeiXin's copy is private and cannot be reached from here; the id has the same form,
	 * "webpage" plus the current milliseconds.
	 */
	private String buildTransaction(final String type) {
		return type == null ? String.valueOf(System.currentTimeMillis())
				: type + String.valueOf(System.currentTimeMillis());
	}

}
