package com.zenbefen.android.library.basewx.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CustomToast;
import com.zenbefen.android.library.basewx.constant.Constants;

import net.tsz.afinal.db.FinalDb;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 基础工具：应用信息、数据校验、缓存读写
 */
public class BaseUtil {

	/*************** 应用与设备信息 ***************/

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	/** 版本号，推送安装信息里使用 */
	public static String getVersionNumber(Context context) {
		return getVersionName(context);
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 调试标记："1"调试版，"0"正式版 */
	public static String getDebug() {
		return Variable.IS_DEBUG ? "1" : "0";
	}

	/** 操作系统，如"Android 14" */
	public static String getSystem() {
		return "Android " + Build.VERSION.RELEASE;
	}

	/** 程序名 */
	public static String getProgramName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/** 机型 */
	public static String getTypes() {
		return Build.MODEL;
	}

	/** URL-encodes str as UTF-8; null is taken as "". */
	public static String enCodeUtf8(String str) throws UnsupportedEncodingException {
		return str == null ? "" : URLEncoder.encode(str, "UTF-8");
	}

	/*************** 视图 ***************/

	public static void setVisibility(View view, int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	/*************** 数据校验 ***************/

	/**
	 * 返回数据有效：非空，且不是接口的错误信息（含ErrorCode或ErrorText）
	 */
	public static boolean isValidData(String data) {
		return !TextUtils.isEmpty(data) && !data.contains(Constants.ERRORCODE) && !data.contains(Constants.ERRORTEXT);
	}

	/**
	 * 同isValidData(String)，错误信息以toast提示
	 */
	public static boolean isValidData(Context context, String data) {
		return isValidData(context, data, true);
	}

	public static boolean isValidData(Context context, String data, boolean showToast) {
		return isValidData(context, data, showToast ? "" : null);
	}

	/**
	 * 无效时提示接口的ErrorText，没有则提示failMsg；failMsg为null时不提示
	 */
	public static boolean isValidData(Context context, String data, String failMsg) {
		if (isValidData(data)) {
			return true;
		}
		if (failMsg != null) {
			String msg = getErrorText(data);
			if (TextUtils.isEmpty(msg)) {
				msg = failMsg;
			}
			if (!TextUtils.isEmpty(msg)) {
				CustomToast.showToast(context, msg, 0);
			}
		}
		return false;
	}

	private static String getErrorText(String data) {
		if (TextUtils.isEmpty(data)) {
			return "";
		}
		try {
			return JsonUtil.parseJsonBykey(new JSONObject(data), Constants.ERRORTEXT);
		} catch (Exception e) {
			return "";
		}
	}

	/*************** 缓存（按url存取DBListBean、DBDetailBean） ***************/

	/**
	 * 取出url对应的缓存，没有时返回null
	 */
	public static <T> T find(FinalDb fdb, Class<T> clazz, String url) {
		List<T> list = fdb.findAllByWhere(clazz, whereUrl(url));
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * 以url为键保存数据，替换旧的缓存；save_time为当前毫秒数
	 */
	public static void save(FinalDb fdb, Class<?> clazz, String data, String url) {
		try {
			Object bean = clazz.newInstance();
			clazz.getMethod("setUrl", String.class).invoke(bean, url);
			clazz.getMethod("setData", String.class).invoke(bean, data);
			clazz.getMethod("setSave_time", String.class).invoke(bean, String.valueOf(System.currentTimeMillis()));
			fdb.deleteByWhere(clazz, whereUrl(url));
			fdb.save(bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String whereUrl(String url) {
		return "url='" + url.replace("'", "''") + "'";
	}

}
