/*
 * Starts BeeCloud payments through WeChat, Alipay or UnionPay from an Activity, and reports the
 * outcome as a toast plus an optional OrderPayCallBack. Each go* method first runs checkParams,
 * which validates the title and bill number and stores the callback. It then trims the title to 32
 * GBK bytes, converts a yuan price string to fen, and passes both to BCPay along with the shared
 * bcCallback. That callback reads the activity and mPayCallBack fields only when a result arrives,
 * so a later getInstance or payment call changes where an earlier payment's result is reported.
 */
package com.zenbefen.android.library.basewx.BeeCloudUtil;

import android.app.Activity;
import android.widget.Toast;

import cn.beecloud.BCPay;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCPayResult;

import com.zenbefen.android.library.basewx.component.CustomToast;
import com.zenbefen.android.library.basewx.utils.Util;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Map;

public class BeeCloudUtil {
	/**
	 * Shared instance handed out by getInstance; the public constructor can still create separate
	 * instances outside it.
	 */
	private static BeeCloudUtil mInstance;
	private static String TAG = "BeeCloudUtil";
	private Activity activity;
	private OrderPayCallBack mPayCallBack;
	
	/**
	 * A single callback object is passed to every BCPay request made by this instance, whichever
	 * channel was used.
	 */
	BCCallback bcCallback = new BCCallback() {
		
		@Override
		public void done(BCResult bcResult) {
			// The cast requires BCPay to deliver a BCPayResult here; any other BCResult subtype
			// would throw ClassCastException.
			final BCPayResult bcPayResult = (BCPayResult) bcResult;
			
			// Toasts and listener calls are posted to the UI thread of the currently stored
			// Activity, whatever thread delivered the result.
			activity.runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					String result = bcPayResult.getResult();
					// Only the exact strings SUCCESS, CANCEL and FAIL are handled; any other
					// result shows no toast and calls no listener.
					if(result.equals("SUCCESS")) {
			        	CustomToast.showToast(activity, "支付成功", 102);
			        	if(mPayCallBack !=null){
			        		mPayCallBack.paySuccessListener();
						}
			        } else if(result.equals("CANCEL")) {
			        	CustomToast.showToast(activity, "取消支付", 100);
			        	if(mPayCallBack !=null){
			        		mPayCallBack.payCancleListener();
						}
			        } else if(result.equals("FAIL")) {
			        	CustomToast.showToast(activity, "支付失败", 101);
			        	if(mPayCallBack !=null){
			        		mPayCallBack.payFailListener();
						}
			        }
				}
			});
		}
	};
	
	public BeeCloudUtil(Activity activity) {
		this.activity = activity;
	}

	/**
	 * One instance is kept for the life of the process; each call points it at the Activity
	 * passed, so later calls use their own Activity.
	 */
	public static synchronized BeeCloudUtil getInstance(Activity activity) {
		if (mInstance == null) {
			mInstance = new BeeCloudUtil(activity);
		} else {
			mInstance.activity = activity;
		}
		return mInstance;
	}
		
	public interface OrderPayCallBack{
		void paySuccessListener();
		void payFailListener();
		void payCancleListener();
	}	
	
	public void initWechatPay(){		
        //初始化微信Pay
        String initInfo = BCPay.initWechatPay(activity, "YOUR_WECHAT_APP_ID");
        // A null return is taken as success; any other return is shown as the reason in a long
        // toast.
        if (initInfo != null) {
			Toast.makeText(activity, "微信初始化失败：" + initInfo, Toast.LENGTH_LONG).show();
		}
	}		
	
	public void destroy() {
		BCPay.clear();
		BCPay.detachWechat();	
	}

	/**
	 * 开启微信收银台	
	 * @param title		标题：商品名称
	 * @param pirce		价格，单位元
	 * @param billNumm	订单号
	 * @param mapOptional	参数map
	 * @param mPayCallBack	回调
	 */
	public void goWeiXinPay(String title, String pirce, String billNumm, Map<String, String> mapOptional,OrderPayCallBack mPayCallBack) {		
		// Only the WeChat channel checks that the client app is installed and supports payment;
		// the Alipay and UnionPay methods go straight to checkParams.
		if (BCPay.isWXAppInstalledAndSupported() && BCPay.isWXPaySupported()) {
			if(checkParams(title, billNumm, mPayCallBack)){
				// Example: price "12.345" is sent as 1235 fen, and a title longer than 32 GBK
				// bytes is cut before sending.
				BCPay.getInstance(activity).reqWXPaymentAsync(mySubstring(title,32),
						getOrderPrice(pirce), billNumm, mapOptional, bcCallback);
			}
		} else {
			CustomToast.showToast(activity,"您尚未安装微信或者安装的微信版本不支持",0);
		}
	}
		
	/**
	 * 开启支付宝收银台	
	 * @param title		标题：商品名称
	 * @param pirce		价格，单位元
	 * @param billNumm	订单号
	 * @param mapOptional	参数map
	 * @param mPayCallBack	回调
	 */
	public void goAlipay(String title, String pirce, String billNumm,Map<String, String> mapOptional,OrderPayCallBack mPayCallBack) {		
		if(checkParams(title, billNumm, mPayCallBack)){
			BCPay.getInstance(activity).reqAliPaymentAsync(mySubstring(title,32),
					getOrderPrice(pirce), billNumm, mapOptional, bcCallback);			
		}
	}
	
	/**
	 * 开启银联收银台	
	 * @param title		标题：商品名称
	 * @param pirce		价格，单位元
	 * @param billNumm	订单号
	 * @param mapOptional	参数map
	 * @param mPayCallBack	回调
	 */
	public void goUnionPay(String title, String pirce, String billNumm,Map<String, String> mapOptional,OrderPayCallBack mPayCallBack) {
		if(checkParams(title, billNumm, mPayCallBack)){
			BCPay.getInstance(activity).reqUnionPaymentAsync(mySubstring(title,32),
					getOrderPrice(pirce), billNumm, mapOptional, bcCallback);
		}
	}
		
	/**
	 * The title is checked before the bill number, so only the first missing field gets a toast. A
	 * null callback leaves the previously stored mPayCallBack in place, so that earlier listener
	 * is notified instead.
	 */
	private boolean checkParams(String title, String billNumm, OrderPayCallBack mPayCallBack){
		boolean isValid = false;
		if (Util.isEmpty(title)) {
    		CustomToast.showToast(activity,"缺少订单标题",100);    		
    	}else if (Util.isEmpty(billNumm)) {
    		CustomToast.showToast(activity,"缺少订单号",100);
    	}else{
    		if(mPayCallBack !=null){
    			this.mPayCallBack = mPayCallBack;
			}
    		isValid = true;
    	}
		return isValid;
	}
	
	// 元转分
	private int getOrderPrice(String orderPrice){		
		// A non-numeric string throws NumberFormatException here, before any payment request is
		// sent.
		BigDecimal bigDecimal = new BigDecimal(orderPrice);
		// Worked example: "12.345" rounds half-up to 12.35, times 100 gives about 1235.0, and
		// Math.round returns 1235.
		float f = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() * 100;
		return Math.round(f);
	}
	
	//截取多少个字节
		private String mySubstring(String str, int num) {
			byte[] bytes = null;
			try {
				bytes = str.getBytes("GBK");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (num < 0) {
				throw new RuntimeException("获取字节个数为负数，错误！");
			}
			try {
				// A string shorter than num bytes is returned whole; one of exactly num bytes
				// falls through and is copied in full.
				if (num > str.getBytes("GBK").length) {
					return str;
				}
				// If the whole GBK encoding has an odd byte count and ends in a negative byte, one
				// byte fewer is copied. Example: 20 Chinese characters are 40 bytes, an even
				// count, so 32 bytes are kept, giving 16 characters.
				if (num > 0 && str.getBytes("GBK").length % 2 == 1
						&& bytes[str.getBytes("GBK").length - 1] < 0) {
					num--;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			byte[] newbytes = new byte[num];
			for (int i = 0; i < num; i++) {
				newbytes[i] = bytes[i];
			}
			String newStr = null;
			try {
				newStr = new String(newbytes, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return newStr;
		}
}
