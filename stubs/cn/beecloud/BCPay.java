/*
 * Stand-in for the BeeCloud payment SDK's BCPay. No payment is made: each payment request is
 * recorded (getRequests()) and answered on the main looper with a BCPayResult "FAIL", unless a
 * test's own call to setTestResult set another answer. WeChat counts as installed and supported,
 * as in the WeChat stand-in, and initWechatPay reports no error.
 */
package cn.beecloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCPayResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Starts payments through WeChat, Alipay or UnionPay. */
public class BCPay {
	private static final BCPay INSTANCE = new BCPay();
	private static final List<Object[]> sRequests = new ArrayList<Object[]>();
	private static String sTestResult = BCPayResult.RESULT_FAIL;

	public static BCPay getInstance(Context context) {
		return INSTANCE;
	}

	/** Returns an error message, or null when WeChat pay is ready. */
	public static String initWechatPay(Context context, String wechatAppId) {
		return null;
	}

	public static boolean isWXAppInstalledAndSupported() {
		return true;
	}

	public static boolean isWXPaySupported() {
		return true;
	}

	public static void clear() {
	}

	public static void detachWechat() {
	}

	public void reqWXPaymentAsync(String billTitle, Integer billTotalFee, String billNum, Map<String, String> optional, BCCallback callback) {
		request("WX", billTitle, billTotalFee, billNum, optional, callback);
	}

	public void reqAliPaymentAsync(String billTitle, Integer billTotalFee, String billNum, Map<String, String> optional, BCCallback callback) {
		request("ALI", billTitle, billTotalFee, billNum, optional, callback);
	}

	public void reqUnionPaymentAsync(String billTitle, Integer billTotalFee, String billNum, Map<String, String> optional, BCCallback callback) {
		request("UN", billTitle, billTotalFee, billNum, optional, callback);
	}

	private static void request(String channel, String billTitle, Integer billTotalFee, String billNum, Map<String, String> optional, final BCCallback callback) {
		sRequests.add(new Object[] { channel, billTitle, billTotalFee, billNum, optional });
		final BCPayResult result = new BCPayResult(sTestResult);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.done(result);
				}
			}
		});
	}

	/** Test hook: the payment requests, each {channel, title, fen, bill number, optional}. */
	public static List<Object[]> getRequests() {
		return sRequests;
	}

	/** Test hook: the answer later payments get ("SUCCESS", "CANCEL" or "FAIL"). */
	public static void setTestResult(String result) {
		sTestResult = result;
	}
}
