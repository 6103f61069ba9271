/*
 * Holds shared helpers for the taxi feature: checking server replies, building request URLs and
 * reading an order's state. isValidateData and isLoadAgain run the same checks and differ only in
 * what they return. In both, an empty reply or an "error" code of "-1" shows a toast, and code
 * "-2" is passed to an Error2Listener. getTaxiUrl appends the URL-encoded map values to a fixed
 * endpoint. getTaxiBean reads the order fields only when the "error" code is "1", and hands any
 * car position to the listener it is given.
 */
package com.zenbefen.android.wuxiwireless.taxi;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenbefen.android.library.basewx.bean.TaxiStationBean;
import com.zenbefen.android.library.basewx.utils.GPSBaiduTrans;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: TaxiUtil
 * @Description: 打车工具类
 */
public class TaxiUtil {

    /**
     * Lets the caller handle error code "-2" itself; it receives the reply's "info" text, which
     * may be empty.
     */
    public interface Error2Listener{
        void error2Callback(String errorStr);
    }

    /**
     * Returns false when context is null, when the reply is empty, "[]", "\"\"" or "null", or when
     * error is "-1" or "-2"; everything else returns true.
     */
    public static boolean isValidateData(String data, final Context context,final Error2Listener error2){
        if(context != null){
            String defaultError = context.getString(R.string.default_error);
            if(TextUtils.isEmpty(data) || data.equals("[]") || data.equals("\"\"") || data.equalsIgnoreCase("null")){
                Toast.makeText(context,defaultError,Toast.LENGTH_SHORT).show();
                return false;
            }
            // Only replies containing the text "error" are parsed. A reply with an "error" code of
            // "1", as getTaxiBean treats success, falls through to true.
            if(data.contains("error")){
                try {
                    JSONObject object = new JSONObject(data);
                    if(object != null){
                        String errorStr = JsonUtil.parseJsonBykey(object,"error");
                        String infoStr = JsonUtil.parseJsonBykey(object,"info");

                        if(TextUtils.equals("-1",errorStr)){
                            if(!TextUtils.isEmpty(infoStr)){
                                defaultError = infoStr;
                            }
                            Toast.makeText(context,defaultError,Toast.LENGTH_SHORT).show();
                            return false;
                        }else if(TextUtils.equals("-2",errorStr)){
                            if(error2!=null){
                                error2.error2Callback(infoStr);
                            }
                            return false;
                        }
                    }
                } catch (JSONException e) {
                    // Text that isn't a JSON object is treated as valid, so the method returns
                    // true.
                    e.printStackTrace();
                }
            }
            return true;
        }
        return false;
    }
    /*
    是否继续加载分页
     */
    public static int isLoadAgain(String data, final Context context,final Error2Listener error2){
        // Returns 0 for a null context or an empty reply, -1 or -2 for those error codes, and 1
        // otherwise, including when parsing fails.
        if(context != null){
            String defaultError = context.getString(R.string.default_error);
            if(TextUtils.isEmpty(data) || data.equals("[]") || data.equals("\"\"") || data.equalsIgnoreCase("null")){
                Toast.makeText(context,defaultError,Toast.LENGTH_SHORT).show();
                return 0;
            }
            if(data.contains("error")){
                try {
                    JSONObject object = new JSONObject(data);
                    if(object != null){
                        String errorStr = JsonUtil.parseJsonBykey(object,"error");
                        String infoStr = JsonUtil.parseJsonBykey(object,"info");

                        if(TextUtils.equals("-1",errorStr)){
                            if(!TextUtils.isEmpty(infoStr)){
                                defaultError = infoStr;
                            }
                            Toast.makeText(context,defaultError,Toast.LENGTH_SHORT).show();
                            return -1;
                        }else if(TextUtils.equals("-2",errorStr)){
                            if(error2!=null){
                                error2.error2Callback(infoStr);
                            }
                            return -2;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return 1;
        }
        return 0;
    }
    /**拼打车接口*/
	public static String getTaxiUrl(String params,Map<String,String> param){
		// An empty action string gives null, so callers must pass one such as "a=comment".
		if(TextUtils.isEmpty(params))return null;
		StringBuilder urlsb = new StringBuilder("https://app.taxi-service.example/taxi/api.php?").append(params);
		if(param != null && param.size()>0) {
			Set<Map.Entry<String, String>> sets = param.entrySet();
			for (Iterator it = sets.iterator(); it.hasNext(); ) {
				Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
				// Keys are appended as given and only values are encoded. Pairs follow the map's
				// iteration order, so a HashMap gives no fixed order; {"score":"4"} adds
				// "&score=4".
				urlsb.append("&").append(entry.getKey()).append("=").append(encodeValue(entry.getValue()));
			}
		}
		return urlsb.toString();
	}
	/**
	 * Returns null for a null value; if UTF-8 were unsupported, it would return the raw text.
	 */
	private static String encodeValue(String value) {
		if (value == null) return null;
		try {
			// Form encoding turns spaces into '+' and reserved characters into %XX; "a b&c"
			// becomes "a+b%26c".
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	/**
	 * Throws JSONException when the reply isn't JSON or its "info" isn't an object. Any other
	 * error code yields an empty bean.
	 */
	public static TaxiStationBean getTaxiBean(String response,GPSBaiduTrans.Baidu2GPSListener listener) throws JSONException {
		TaxiStationBean bean = new TaxiStationBean();
		JSONObject object = new JSONObject(response);
		if(TextUtils.equals("1",JsonUtil.parseJsonBykey(object,"error"))){
			JSONObject infoObj = object.getJSONObject("info");
			bean.setState(JsonUtil.parseJsonBykey(infoObj,"state"));
			bean.setOrderId(JsonUtil.parseJsonBykey(infoObj,"orderId"));
			bean.setTaxi_name(JsonUtil.parseJsonBykey(infoObj,"carNo"));
			String lng = JsonUtil.parseJsonBykey(infoObj, "carLongitude");
			String lat = JsonUtil.parseJsonBykey(infoObj,"carLatitude");
			bean.setMdtTelphone(JsonUtil.parseJsonBykey(infoObj,"mdtTelphone"));
			// The coordinate conversion runs only when both values exist, and its result goes to
			// the listener rather than into the bean; latitude is passed before longitude.
			if(!Util.isEmpty(lat) && !Util.isEmpty(lng)){
				GPSBaiduTrans.GPS2Baidu2(lat,lng,listener);
			}
		}
		return bean;
	}
}
