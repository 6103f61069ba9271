/*
 * Decides whether a server response string holds usable data and reports problems to the user.
 * isHogeValidData rejects empty-looking payloads and payloads carrying ErrorText or ErrorCode. It
 * shows a toast and, for specific error codes, sends the user to login or phone binding. The
 * shorter overloads default message to null and isShow to true. showFailureError shows a toast for
 * a failed request, choosing between a connection message and the given text.
 */
package com.zenbefen.android.wuxiwireless.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zenbefen.android.library.basewx.component.CustomToast;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateHelper {

	public static final String ValidateHelperTag = "ValidateHelper";


	// isShow  请求数据失败的时候 是否显示  提示信息，传入false 不显示
	
	public static boolean isHogeValidData(Context c,String data) {
		return isHogeValidData(c, data, null, true);
	}
	public static boolean isHogeValidData(Context c,String data,String message) {
		return isHogeValidData(c, data, message, true);
	}
	public static boolean isHogeValidData(Context c,String data,boolean isShow){
		return isHogeValidData(c, data,null, isShow);
	}
	public static boolean isHogeValidData(Context c, String data,String message,
			boolean isShow) {
		// c must be an Activity whenever a toast or redirect is reached, because it is cast to
		// check isFinishing.
		if(c==null){
			return false;
		}

		// Message precedence is ErrorText from the response, then ErrorCode, then the caller's
		// message, then this default.
		String error="数据异常，请稍后重试";
		if(!TextUtils.isEmpty(message)){
			error=message;
		}
		// Empty text, an empty JSON array, a quoted empty string and the word null in any case all
		// count as no data.
		if (TextUtils.isEmpty(data) || data.equals("[]") || data.equals("\"\"")||data.equalsIgnoreCase("null")) {
			if (isShow && !((Activity) c).isFinishing()) {
				// 提示框
				CustomToast.showToast(c, error, 101);
			}
			return false;
		} else {
			// Only responses mentioning these keys are parsed. If parsing as a JSON object fails,
			// for example because the data is an array, the exception is printed and the data is
			// still accepted as valid.
			if (data.contains("ErrorText")||data.contains("ErrorCode")) {
				try {
					String eText="";
					String eCode="";
					JSONObject obj = new JSONObject(data);
					if(obj!=null){
						eText=JsonUtil.parseJsonBykey(obj, "ErrorText");
						eCode=JsonUtil.parseJsonBykey(obj, "ErrorCode");

						if(!TextUtils.isEmpty(eText)&&!TextUtils.equals(eText, "null")){
							error=eText;
						}else if(!TextUtils.isEmpty(eCode)&&!TextUtils.equals(eCode, "null")){
							error=eCode;
						}
					}

					// The login and bind redirects happen even when isShow is false; only the
					// toast depends on it.
					if (!((Activity) c).isFinishing() &&eCode.equalsIgnoreCase("NO_ACCESS_TOKEN")) {
						WUtil.goLogin(c);
					}
					if (!((Activity) c).isFinishing() && eCode.equalsIgnoreCase("NO_MOBILE")) {
						WUtil.goBind(c);
					}

					if (isShow && !((Activity) c).isFinishing()) {
						// 提示框
						CustomToast.showToast(c, error, 100);
					}
					return false;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	public static void showFailureError(Activity activity, String msg) {
	  if(activity==null||activity.isFinishing()){
		  return;
	  }
	  
	  // A message reading null in any case is dropped without a toast.
	  if("null".equalsIgnoreCase(msg)){
		  return;
	  }
	  
	  // Offline, or online with an empty message, the generic connection error resource is shown.
	  if (!Util.isConnected()) {
		  CustomToast.showToast(activity, R.string.error_connection, 100);
	  } else {
		  if (TextUtils.isEmpty(msg)) {
			  CustomToast.showToast(activity, R.string.error_connection, 100);
		  } else {
			  CustomToast.showToast(activity, msg, 100);
		  }
	  }
	}
}
