/*
 * Builds a PayReq from the JSON fields a page hands over and passes it to the WeChat app through
 * the SDK. Each call creates and registers a fresh IWXAPI with the app id from Constants. The
 * payment's outcome does not come back through this class.
 */
package com.zenbefen.android.wuxiwireless.wxapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenbefen.android.library.basewx.component.CustomToast;
import com.zenbefen.android.library.basewx.constant.Constants;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.wuxiwireless.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts a WeChat payment with the signed parameters that a web page hands over as JSON.
 */
public class WXPayHandlerWeb {

	private Context mContext;

	public WXPayHandlerWeb(Context context) {
		mContext = context;
	}

	/**
	 * param 为网页传来的支付参数 JSON(appid、partnerid、prepayid、package、noncestr、timestamp、sign)，
	 * 未安装微信时只提示
	 */
	public void getWXParameters(String param) {
		IWXAPI wxApi = WXAPIFactory.createWXAPI(mContext, Constants.WEIXIN_APP_ID);
		// The app id is registered before the installed check and sendReq, as the SDK requires.
		wxApi.registerApp(Constants.WEIXIN_APP_ID);
		if (!wxApi.isWXAppInstalled()) {
			CustomToast.showToast(mContext, R.string.install_wx_client, 0, 0);
			return;
		}
		try {
			// Malformed JSON is only logged; nothing is sent and the user sees no message.
			JSONObject json = new JSONObject(param);
			PayReq req = new PayReq();
			// The page's lowercase keys map onto PayReq's fields; a missing key gives whatever
			// JsonUtil.parseJsonBykey returns for it.
			req.appId = JsonUtil.parseJsonBykey(json, "appid");
			req.partnerId = JsonUtil.parseJsonBykey(json, "partnerid");
			req.prepayId = JsonUtil.parseJsonBykey(json, "prepayid");
			req.packageValue = JsonUtil.parseJsonBykey(json, "package");
			req.nonceStr = JsonUtil.parseJsonBykey(json, "noncestr");
			req.timeStamp = JsonUtil.parseJsonBykey(json, "timestamp");
			req.sign = JsonUtil.parseJsonBykey(json, "sign");
			// This only opens WeChat with the request; the payment result arrives later through
			// WeChat's own callback, not here.
			wxApi.sendReq(req);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
