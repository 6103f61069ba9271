/*
 * Starts WeChat, Alipay and UnionPay payments through the BCPay SDK and reports the outcome to the
 * screen and to a caller-supplied listener. A shared instance holds the current Activity; each
 * goXxxPay method checks the title and order number, keeps the listener, cuts the title to 32 GBK
 * bytes, converts the yuan amount to fen and starts an async request. Every request uses the same
 * bcCallback, which moves to the UI thread, shows a toast for SUCCESS, CANCEL or FAIL and calls
 * the matching listener method. Call initWechatPay before a WeChat payment and destroy to release
 * SDK state.
 */
package com.zenbefen.android.factory.beecloud;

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

/**
 * 支付的信息管理类
 */
public class BeeCloudUtil {
    private static String TAG = BeeCloudUtil.class.getSimpleName();
    /**
     * Only one instance is ever created; each getInstance call returns it with the Activity
     * passed in that call.
     */
    private static BeeCloudUtil mInstance;
    /** 传入activity */
    private Activity activity;
    /**
     * Set only by checkParams and only when the passed listener is non-null, so a later payment
     * that passes null still reports to the listener from an earlier call.
     */
    private OrderPayCallBack mPayCallBack;

    public BeeCloudUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * 单例获取该工具类
     *
     * @param activity
     * @return
     */
    public static synchronized BeeCloudUtil getInstance(Activity activity) {
        // The first call creates the instance; later calls swap in the new Activity, so toasts and
        // SDK calls always use the Activity from the latest getInstance call.
        if (mInstance == null) {
            mInstance = new BeeCloudUtil(activity);
        } else {
            mInstance.activity = activity;
        }
        return mInstance;
    }

    /** 初始化微信支付，失败时提示错误信息 */
    public void initWechatPay() {
        String errMsg = BCPay.initWechatPay(activity, "YOUR_WECHAT_APP_ID");
        // A null result means initialization succeeded; any other value is an error text shown in
        // a long toast.
        if (errMsg != null) {
            Toast.makeText(activity, "微信初始化失败：" + errMsg, Toast.LENGTH_LONG).show();
        }
    }

    /** 处理完成支付请求后的响应 */
    BCCallback bcCallback = new BCCallback() {
        @Override
        public void done(final BCResult bcResult) {
            // Assumes the SDK hands back a BCPayResult for payment requests.
            final BCPayResult bcPayResult = (BCPayResult) bcResult;
            // Toasts and listener calls are posted to the Activity's UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String result = bcPayResult.getResult();
                    // Result strings other than SUCCESS, CANCEL and FAIL fall through with no
                    // toast and no listener call.
                    if (result.equals("SUCCESS")) {
                        CustomToast.showToast(activity, "支付成功", 102);
                        if (mPayCallBack != null) {
                            mPayCallBack.paySuccessListener();
                        }
                    } else if (result.equals("CANCEL")) {
                        CustomToast.showToast(activity, "取消支付", 100);
                        if (mPayCallBack != null) {
                            mPayCallBack.payCancleListener();
                        }
                    } else if (result.equals("FAIL")) {
                        CustomToast.showToast(activity, "支付失败", 101);
                        if (mPayCallBack != null) {
                            mPayCallBack.payFailListener();
                        }
                    }
                }
            });
        }
    };

    /**
     * 释放支付相关资源
     */
    public void destroy() {
        // Clears SDK state and detaches WeChat; initWechatPay has to run again before the next
        // WeChat payment.
        BCPay.clear();
        BCPay.detachWechat();
    }

    /**
     * 这里是发起微信支付请求
     *
     * @param title
     *            订单标题
     * @param billAmount
     *            订单金额（元）
     * @param billNumber
     *            订单号
     * @param optional
     *            用户自定义的kv键值对
     * @param orderPayCallBack
     *
     */
    public void goWeiXinPay(String title, String billAmount, String billNumber, Map<String, String> optional,
            OrderPayCallBack orderPayCallBack) {
        // Only the WeChat path checks that the app is installed and supports payment; if not, a
        // short toast is shown and no request is sent.
        if(BCPay.isWXAppInstalledAndSupported()&&BCPay.isWXPaySupported()){
            if (checkParams(title, billNumber, orderPayCallBack)) {
                // The title is cut to 32 GBK bytes and the amount passed as whole fen, for example
                // "9.9" becomes 990.
                BCPay.getInstance(activity).reqWXPaymentAsync(mySubstring(title, 32), getOrderPrice(billAmount), billNumber, optional, bcCallback);
            }
        }else{
            CustomToast.showToast(activity, "您尚未安装微信或者安装的微信版本不支持", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 这里是发起支付宝支付请求
     *
     * @param title
     *            订单标题
     * @param billAmount
     *            订单金额（元）
     * @param billNumber
     *            订单号
     * @param optional
     *            用户自定义的kv键值对
     * @param orderPayCallBack
     */
    public void goAlipay(String title, String billAmount, String billNumber, Map<String, String> optional,
            OrderPayCallBack orderPayCallBack) {
        // No request is sent when checkParams fails; it has already shown the reason in a toast.
        if (checkParams(title, billNumber, orderPayCallBack)) {
            BCPay.getInstance(activity).reqAliPaymentAsync(mySubstring(title,32), getOrderPrice(billAmount), billNumber, optional, bcCallback);
        }
    }

    /**
     * 这里是发起银联支付请求
     * @param title
     *            订单标题
     * @param billAmount
     *            订单金额（元）
     * @param billNumber
     *            订单号
     * @param optional
     *            用户自定义的kv键值对
     * @param orderPayCallBack
     */
    public void goUnionPay(String title, String billAmount, String billNumber, Map<String, String> optional,
            OrderPayCallBack orderPayCallBack) {
        if (checkParams(title, billNumber, orderPayCallBack)) {
            BCPay.getInstance(activity).reqUnionPaymentAsync(mySubstring(title,32), getOrderPrice(billAmount), billNumber, optional, bcCallback);
        }
    }

    /**
     * 判断除了用户自定义的key-value 其他的参数是否正确
     * @param title
     *            订单标题
     * @param orderPayCallBack
     * @param billNumber
     *            订单号
     * @return
     */
    private boolean checkParams(String title, String billNumber, OrderPayCallBack orderPayCallBack) {
        // Title is checked first, so when both are empty only the missing-title toast appears.
        if (Util.isEmpty(title)) {
            CustomToast.showToast(activity, "缺少订单标题", 100);
        } else if (Util.isEmpty(billNumber)) {
            CustomToast.showToast(activity, "缺少订单号", 100);
        } else {
            if(orderPayCallBack !=null){
                this.mPayCallBack = orderPayCallBack;
            }
            return true;
        }
        return false;
    }

    /**
     * 格式化价格，返回以分为单位的金额
     * @param goodsPrice
     * @return
     */
    private int getOrderPrice(String goodsPrice) {
        int price = 0;
        // A value that is not a number, such as "" or "abc", makes the BigDecimal constructor
        // throw NumberFormatException.
        BigDecimal bigDecimal = new BigDecimal(goodsPrice);
        // Rounds half up to two decimals before shifting: "12.345" becomes 12.35, then 1235 fen;
        // "0.005" becomes 0.01, then 1 fen.
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal prices = bigDecimal.movePointRight(2);
        // intValue drops anything past int range without an exception.
        price = prices.intValue();
        return price;
    }

    /**
     * 按GBK字节数截取字符串
     *
     * @param orignal
     *            字符串
     * @param count
     *            截取位数
     * @return 截取后字符串
     */
    private String mySubstring(String orignal, int count) {
        byte[] bytes = null;
        try {
            bytes = orignal.getBytes("GBK"); // 将字符串转换为byte数组
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A negative count throws RuntimeException; count 0 gives an empty string.
        if (count < 0) { // 要截取的字节数小于0
            throw new RuntimeException("获取字节个数为负数，错误！");
        } else {
            try {
                // A string shorter than count bytes comes back unchanged; for example "abc" is 3
                // bytes, below 32.
                if (count > orignal.getBytes("GBK").length) {
                    // 要截取的字节数大于字节数组长度
                    return orignal;
                } else {
                    // When the whole encoded string has an odd byte length and its final byte is
                    // negative, one byte fewer is copied; the check looks at the string's final
                    // byte, not the byte at the cut.
                    if (count > 0 && orignal.getBytes("GBK").length % 2 == 1) {
                        if (bytes[orignal.getBytes("GBK").length - 1] < 0) {
                            count--;
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Copies the first count bytes and decodes them back as GBK: a 40-byte ASCII title
            // with count 32 keeps its first 32 characters.
            byte[] newbytes = new byte[count];
            for (int x = 0; x < count; x++) {
                newbytes[x] = bytes[x];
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

    /**
     * 定义支付回调接口
     *
     */
    public interface OrderPayCallBack {
        /** 支付成功回调 */
        void paySuccessListener();

        /** 支付失败回调 */
        void payFailListener();

        /** 取消支付回调 */
        void payCancleListener();
    }
}
