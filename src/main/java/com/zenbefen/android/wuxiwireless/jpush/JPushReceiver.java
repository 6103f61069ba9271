/*
 * Logs each broadcast it receives, with its extras summarized by printBundle, which currently
 * returns an empty string. jPushNotitication routes a push payload: it first rebuilds the module
 * map and system properties if they are empty. A JSON payload with a "web" key opens a web view
 * with that URL. Otherwise the payload is read as "module:content", which opens MainActivity or
 * goes through WUtil.goWhich.
 */
package com.zenbefen.android.wuxiwireless.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.constant.Constants;
import com.zenbefen.android.library.basewx.utils.FileHelper;
import com.zenbefen.android.library.basewx.utils.SystemPropertyUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.MainActivity;
import com.zenbefen.android.wuxiwireless.utils.WUtil;

import org.json.JSONObject;

/**
 * 极光推送 组件
 * 
 */
public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = "Wuxi_jpush";
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
	}

	/**
	 * 极光推送的信息处理
	 */
	private static void jPushNotitication(final Context context, final Bundle bundle) {
		String module_id = null;
		String contentid = null;
		// The push payload string; it may be null, and then no web or module route applies and
		// MainActivity opens with no module.
		String notify = bundle.getString("cn.jpush.android.EXTRA");

		// 内存初始化被回收了重新初始化
		if (Variable.mModuleMap.size() == 0) {
			Util.e("内存初始化的常量被回收了...");
			FileHelper.initModule(context);
		}
		//内存初始化被回收之后
		if(TextUtils.isEmpty(Constants.API_HOST)) {
			SystemPropertyUtil.initSystemProperties(context, null);
		}
		
		//推送过来的信息为网址
		if(notify != null && notify.contains("web")) {
			// If the payload is not valid JSON or has no "web" key, the exception is swallowed and
			// the payload is then parsed as a module route. The contains test matches "web"
			// anywhere in the text.
			try {
				JSONObject object = new JSONObject(notify);
				String url = object.getString("web");
					
				Intent intent = new Intent(context.getPackageName() + ".webview");
				intent.putExtra("url", url);
				// NEW_TASK is required to start an activity from a non-Activity context, such as a
				// receiver's.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return;
			} catch (Exception e) {
			}
		}
		//推送过来的信息为模块推送信息
		if (!TextUtils.isEmpty(notify)) {
			// Example: {"12":"345"} loses its braces and quotes to become 12:345, which splits
			// into ["12","345"]. A payload with more than one colon yields no ids, so MainActivity
			// opens plainly.
			String[] n = notify.replace("{", "").replace("}", "").replace("\"", "").split(":");
			if (n != null && n.length == 2) {
				module_id = n[0];
				contentid = n[1];
			} else if (n != null && n.length == 1) {
				module_id = n[0];
			}
		}
		// A literal "null" module id is treated the same as a missing one.
		if (TextUtils.isEmpty(module_id) || module_id.equalsIgnoreCase("null")) {
			Intent intent = new Intent(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			if(TextUtils.isEmpty(contentid)) {
				Intent intent = new Intent(context,MainActivity.class);
				intent.putExtra("module_id", module_id);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}else {
				// Module and content ids are joined with "#" into one route string.
				WUtil.goWhich(context, null, null,null, module_id+"#"+contentid);
			}
		}
	}

	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		return sb.toString();
	}
}
