/*
 * Static helpers shared across the app: request URLs built from Constants and Variable, a blocking
 * HTTP GET, ad statistics, the app database, connectivity and device identifiers, device-info JSON
 * for web pages, storage, string and time formatting, and small view, intent and logging helpers.
 * Most of them read process-wide state in Variable or MainApplication.getInstance(), so that state
 * must be set up before they are used. The URL builders and getRequestHeader all send the same
 * appid/appkey pair.
 */
package com.zenbefen.android.library.basewx.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.MainApplication;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.constant.Constants;
import com.zenbefen.android.library.basewx.constant.MainModule;
import com.zenbefen.android.library.basewx.file.SharedPreferenceService;

import net.tsz.afinal.db.FinalDb;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 通用工具：接口地址、网络、设备信息、尺寸换算、日志等
 */
public class Util extends BaseUtil {

	/** 首页底部栏的模块（MainModule），goModule时在首页内切换 */
	public static final List<String> module_list = new ArrayList<String>();

	static {
		// Filled once when the class loads, with each MainModule's toString in enum declaration
		// order.
		for (MainModule module : MainModule.values()) {
			module_list.add(module.toString());
		}
	}

	/**
	 * The cached database and the Application it was made for; getFinalDb compares the two to
	 * decide whether to rebuild.
	 */
	private static FinalDb mFinalDb;
	private static Context mFinalDbContext;

	/*************** 接口地址 ***************/

	/**
	 * 接口地址：API_HOST + path，加上appid、appkey和params。
	 * 例：getUrl("app.php", {version=1.0}) → API_HOST + "app.php?appid=x&appkey=y&version=1.0"；
	 * path已带'?'时以'&'接上（"m_plant.php?" → "m_plant.php?appid=..."）
	 */
	public static String getUrl(String path, Map<String, String> params) {
		// Keys and values are appended as given, without encoding; callers encode any value that
		// needs it, as customADStatistics does for title and link.
		StringBuilder sb = new StringBuilder(Constants.API_HOST).append(path);
		// No '?' yet adds '?'. A path ending in '?' or '&' needs nothing. Anything else, e.g.
		// "a.php?x=1", gets '&' before appid.
		if (path.indexOf('?') < 0) {
			sb.append('?');
		} else if (!path.endsWith("?") && !path.endsWith("&")) {
			sb.append('&');
		}
		sb.append("appid=").append(Constants.APP_ID).append("&appkey=").append(Constants.APP_KEY);
		// A null map adds only appid and appkey; otherwise the map's own iteration order sets the
		// parameter order.
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append('&').append(entry.getKey()).append('=').append(entry.getValue());
			}
		}
		return sb.toString();
	}

	/**
	 * 公交接口地址：参数按名排序，带上key、nonce、secret和client_id，之后由SignatureUtil.encryptUrl签名
	 */
	public static String getBusUrl(Map<String, String> params) {
		// The TreeMap sorts every key, so the four fixed fields fall into alphabetical order among
		// the caller's, e.g. {line=5} gives client_id, key, line, nonce, secret. Caller entries
		// with those names are overwritten, and params must not be null because the copy reads it.
		TreeMap<String, String> map = new TreeMap<String, String>(params);
		map.put("client_id", Variable.DEVICE_TOKEN);
		map.put("key", Constants.BUS_API_KEY);
		map.put("nonce", SignatureUtil.generateSeqId());
		map.put("secret", Constants.BUS_API_SECRET);
		StringBuilder sb = new StringBuilder(Constants.BUS_API_URL);
		// The first entry gets '?' and every later one '&', so BUS_API_URL should carry no query
		// of its own.
		String sep = "?";
		for (Map.Entry<String, String> entry : map.entrySet()) {
			sb.append(sep).append(entry.getKey()).append('=').append(entry.getValue());
			sep = "&";
		}
		return sb.toString();
	}

	/** 图片地址；接口不提供按尺寸取图，返回原图地址 */
	public static String getImageUrlByWidthHeight(String url, int width) {
		return url;
	}

	/** 图片地址；接口不提供按尺寸取图，返回原图地址 */
	public static String getImageUrlByWidthHeight(String url, int width, int height) {
		return url;
	}

	/**
	 * 请求头：应用与设备标识
	 */
	public static Map<String, String> getRequestHeader(Context context) {
		// A new map on each call, so a caller may add headers without affecting others.
		Map<String, String> map = new HashMap<String, String>();
		map.put("appid", Constants.APP_ID);
		map.put("appkey", Constants.APP_KEY);
		map.put("version", getVersionName(context));
		map.put("device_token", getDeviceToken(context));
		return map;
	}

	/** WebView的user-agent后缀 */
	public static String getUserAgent() {
		return Variable.PACKAGE_NAME + "/" + Variable.APP_VERSION_NAME;
	}

	/**
	 * 同步GET请求，返回内容；失败时返回null。不能在主线程调用
	 */
	public static String loadUrl(String url) {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(DataRequestUtil.DEFAULT_TIMEOUT_MS);
			is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads in 1 KB chunks into memory until end of stream, then decodes the whole body as
			// UTF-8 whatever charset the response declares.
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			// Any failure, including an HTTP error status that makes getInputStream throw, is
			// printed and turned into null.
			e.printStackTrace();
			return null;
		} finally {
			// Runs on success and on failure; closeStream accepts the null stream left when the
			// connection never opened.
			closeStream(is);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 广告统计：type 1显示、2点击、3加载成功、4加载失败（Constants.AD_*），发往ad_stat.php；
	 * secondUrl为广告方的统计地址（imptracker、clktracker），不为空时也请求一次
	 */
	public static void customADStatistics(Context context, String type, String outlink, String ad_id, String title, String secondUrl) {
		// The map becomes the query of ad_stat.php through getUrl, which adds appid and appkey.
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("ad_id", ad_id);
		// If encoding fails the field is left out rather than dropping the whole statistic; the
		// link below is handled the same way.
		try {
			map.put("title", enCodeUtf8(title));
		} catch (Exception e) {
		}
		try {
			map.put("link", enCodeUtf8(outlink));
		} catch (Exception e) {
		}
		map.put("device_token", Variable.DEVICE_TOKEN);
		DataRequestUtil request = DataRequestUtil.getInstance(context.getApplicationContext());
		request.request(getUrl("ad_stat.php", map), null, null);
		// The tracker URL is requested as given, and only when one was supplied.
		if (!TextUtils.isEmpty(secondUrl)) {
			request.request(secondUrl, null, null);
		}
	}

	/*************** 数据库 ***************/

	/**
	 * 应用的数据库，名称和版本来自res/raw/system；每个Application一个实例
	 */
	public static synchronized FinalDb getFinalDb() {
		// Rebuilt whenever the current Application differs from the one cached; synchronized so
		// concurrent first calls create one instance.
		Context context = MainApplication.getInstance();
		if (mFinalDb == null || mFinalDbContext != context) {
			// Name, debug flag and version are read from Variable, so they must be loaded before
			// the first call.
			mFinalDb = FinalDb.create(context, Variable.DATABASE_NAME, Variable.IS_DEBUG, Variable.DATABASE_VERSION, null);
			mFinalDbContext = context;
		}
		return mFinalDb;
	}

	/*************** 网络 ***************/

	public static boolean isConnected() {
		// Uses the Application context, whereas getConnectedType uses the caller's.
		ConnectivityManager cm = (ConnectivityManager) MainApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 网络类型："wifi"、"mobile"，无网络为"" */
	public static String getConnectedType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		// Any connected type other than TYPE_WIFI, ethernet included, is reported as "mobile".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	/*************** 设备信息 ***************/

	/** 设备标识（ANDROID_ID） */
	public static String getDeviceToken(Context context) {
		// An empty string instead of null lets callers put the value straight into URLs and JSON.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * The three telephony getters share one shape: both an exception, such as a missing
	 * permission, and a null value give "".
	 */
	public static String getIMEI(Context context) {
		try {
			String s = getTelephonyManager(context).getDeviceId();
			return s == null ? "" : s;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getICCID(Context context) {
		try {
			String s = getTelephonyManager(context).getSimSerialNumber();
			return s == null ? "" : s;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getPhoneNum(Context context) {
		try {
			String s = getTelephonyManager(context).getLine1Number();
			return s == null ? "" : s;
		} catch (Exception e) {
			return "";
		}
	}

	private static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 设备信息（JSON对象），给网页的getSystemInfo
	 */
	public static String getDeviceInfo(Context context) {
		// All three variants start from the same base JSON and add fields to it; put failures are
		// ignored so the object is still returned.
		return getDeviceInfoJson(context).toString();
	}

	public static String getDeviceInfo(Context context, String latitude, String longitude) {
		JSONObject obj = getDeviceInfoJson(context);
		try {
			// The coordinates are stored as the strings passed in, not as numbers.
			obj.put("latitude", latitude);
			obj.put("longitude", longitude);
		} catch (Exception e) {
		}
		return obj.toString();
	}

	/** msg：定位失败等说明 */
	public static String getDeviceInfo(Context context, String msg) {
		JSONObject obj = getDeviceInfoJson(context);
		try {
			obj.put("error", msg);
		} catch (Exception e) {
		}
		return obj.toString();
	}

	private static JSONObject getDeviceInfoJson(Context context) {
		JSONObject obj = new JSONObject();
		// All puts share one try block, so a failure skips the rest and the partly filled object
		// is returned.
		try {
			obj.put("system", getSystem());
			obj.put("types", getTypes());
			obj.put("program_name", getProgramName(context));
			obj.put("program_version", getVersionName(context));
			obj.put("device_token", getDeviceToken(context));
			obj.put("userAgent", getUserAgent());
		} catch (Exception e) {
		}
		return obj;
	}

	/*************** 存储 ***************/

	public static boolean hasStorage() {
		// True only when external storage is mounted read-write; read-only media counts as absent.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 应用的文件目录，以'/'结尾 */
	public static String getPath() {
		return StorageUtils.getPath(MainApplication.getInstance());
	}

	/** 通知图库有新图片 */
	public static void updateGallery(Context context, String path) {
		// Asks the media scanner to index just the file at path.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
	}

	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				// Close errors are ignored, since this runs in finally blocks such as loadUrl's,
				// where nothing further can be done.
				stream.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 清除播放记录（BroadcastService在SharedPreferences中记的播放状态）
	 */
	public static void resetPlayStatus(Context context) {
		SharedPreferenceService sp = SharedPreferenceService.getInstance(context);
		// Empty strings, not removed keys, mark that nothing is playing.
		sp.put("play_name", "");
		sp.put("play_program", "");
		sp.put("play_module", "");
		sp.put("live_play_id", "");
		sp.put("vod_play_id", "");
	}

	/*************** 字符串与时间 ***************/

	/** null或只有空白 */
	public static boolean isEmpty(String str) {
		// Whitespace-only counts as empty, e.g. "  " gives true.
		return str == null || str.trim().length() == 0;
	}

	/** 有可显示的内容：不为null、空白或"null" */
	public static boolean checkData(String str) {
		// The literal text "null" counts as missing even with surrounding spaces, e.g. " null "
		// gives false.
		return !isEmpty(str) && !"null".equals(str.trim());
	}

	public static String md5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff maps the signed byte to 0..255, so -1 prints as "ff" and not as a
				// sign-extended value; the result is 32 lowercase hex digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// A null str throws inside the try as well, so it also yields "".
			return "";
		}
	}

	/** 毫秒时间，如"2015-06-01 08:30" */
	public static String convertTime(long time) {
		// A new formatter on every call, because a shared SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}

	/**
	 * 相对时间："N分钟前"（一小时内）、"N小时前"（一天内），更早为"MM-dd HH:mm"
	 */
	public static String getRefrshTime(long time) {
		// Example: a diff of 90 minutes is not under one hour but is under one day, so 5400000 /
		// 3600000 gives "1小时前".
		long diff = System.currentTimeMillis() - time;
		if (diff < 60 * 60 * 1000L) {
			// A future time gives a negative diff, which is clamped to 0 and shown as 0 minutes.
			return Math.max(diff, 0) / (60 * 1000L) + "分钟前";
		}
		if (diff < 24 * 60 * 60 * 1000L) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		// Beyond a day only month, day and time are shown, without the year.
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}

	/*************** 视图 ***************/

	public static void setText(String text, TextView view) {
		view.setText(text);
	}

	/** text为空时隐藏所在的行layout，否则显示并设置文字 */
	public static void setText(String text, TextView view, View layout) {
		// TextUtils.isEmpty treats null and "" as empty but not whitespace, unlike this class's
		// isEmpty.
		if (TextUtils.isEmpty(text)) {
			layout.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);
			view.setText(text);
		}
	}

	/**
	 * Uses the Application's display density, for callers without a context.
	 */
	public static int dip2px(float dp) {
		return dip2px(MainApplication.getInstance(), dp);
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 1 dp at density 2.75
		// gives 3.25, so 3 rather than 2.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** dp转为像素 */
	public static int toDip(float dp) {
		return dip2px(dp);
	}

	public static Bitmap getBitMapFromResource(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/** 绕中心旋转，停在结束角度 */
	public static Animation getRotateAnim(float from, float to) {
		// The pivot is the centre of the view itself; fill-after keeps it at the end angle once
		// the 200 ms run is over.
		RotateAnimation anim = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(200);
		anim.setFillAfter(true);
		return anim;
	}

	/** 退出全屏，显示状态栏 */
	public static void showStausBar(Context context) {
		((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showSoftInput(View view) {
		// Focus is requested first because the input method opens only for a focused view.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/*************** 邮件与短信 ***************/

	public static void sendEmail(Context context, String email, String subject, String text) {
		// Only apps that handle SENDTO with mailto are offered; if none exists, startActivity
		// throws ActivityNotFoundException, as it does for sendMsg.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
		if (subject != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if (text != null) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
		}
		context.startActivity(intent);
	}

	public static void sendMsg(Context context, String tel, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + tel));
		if (body != null) {
			// "sms_body" is the extra that messaging apps read for prefilled text.
			intent.putExtra("sms_body", body);
		}
		context.startActivity(intent);
	}

	/*************** 日志 ***************/

	public static void e(String msg) {
		// Appending "" turns a null msg into "null" so Log never receives null; the other log
		// helpers do the same.
		Log.e(Variable.DEFAULT_LOG_TAG, msg + "");
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg + "");
	}

	public static void i(String msg) {
		Log.i(Variable.DEFAULT_LOG_TAG, msg + "");
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg + "");
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg + "");
	}

	/** 毫秒转为 hh:mm:ss，如 3725000 ms 为 01:02:05 */
	public static String generateTime(long time) {
		long totalSeconds = time / 1000;
		// Hours do not wrap at 24, e.g. 90000000 ms gives 25:00:00.
		return String.format(Locale.US, "%02d:%02d:%02d", totalSeconds / 3600, totalSeconds / 60 % 60, totalSeconds % 60);
	}

	/** 当前网络是否为wifi */
	public static boolean isWifiActive(Context context) {
		// Built on getConnectedType, so a wifi network that is not connected gives false.
		return "wifi".equals(getConnectedType(context));
	}

	/** 名为className的服务是否在运行 */
	public static boolean isServiceRunning(Context context, String className) {
		android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Compares full class names, so className must be fully qualified.
		for (android.app.ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 删除以url为键保存的缓存
	 */
	public static void delete(FinalDb fdb, Class<?> clazz, String url) {
		// Single quotes are doubled so the url stays inside the SQL string literal, e.g. a'b
		// becomes 'a''b'.
		fdb.deleteByWhere(clazz, "url='" + url.replace("'", "''") + "'");
	}

	/** 将列表按每页n个拆成连续的几页，每页是一个新的ArrayList */
	@SuppressWarnings("rawtypes")
	public static List<List> splitList(ArrayList list, int n) {
		List<List> pages = new ArrayList<List>();
		// Example: 5 items with n=3 give [0,3) and [3,5). n must be positive, or i never advances.
		for (int i = 0; i < list.size(); i += n) {
			// Copying the subList view detaches each page from the source, so later changes to
			// list leave the pages as they are.
			pages.add(new ArrayList(list.subList(i, Math.min(i + n, list.size()))));
		}
		return pages;
	}

	/** 秒时间戳按 pattern 格式化，如"2015-06-01 08:30"；不是数字时原样返回 */
	public static String converTime(String time, String pattern) {
		try {
			// The seconds are multiplied by 1000 because Date takes milliseconds; a null time also
			// throws NumberFormatException and comes back as null.
			return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(time) * 1000));
		} catch (NumberFormatException e) {
			return time;
		}
	}

	/**
	 * 摇一摇、团购等外部接口地址：url后带上appid、appkey，登录后带上access_token；
	 * params为Map时逐项加上，为String时原样接上，为null时不加
	 */
	public static String getUrlForShake(String url, Object params) {
		StringBuilder sb = new StringBuilder(url);
		// '?' is added only when url has none, otherwise '&', e.g. "a.php?x=1" gives
		// "a.php?x=1&appid=...".
		sb.append(url.indexOf('?') < 0 ? '?' : '&');
		sb.append("appid=").append(Constants.APP_ID).append("&appkey=").append(Constants.APP_KEY);
		// access_token is added only while a user token is set.
		if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			sb.append("&access_token=").append(Variable.SETTING_USER_TOKEN);
		}
		// A params object that is neither a Map nor a String, such as a List, is ignored.
		if (params instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) params).entrySet()) {
				sb.append('&').append(entry.getKey()).append('=').append(entry.getValue());
			}
		} else if (params instanceof String && !TextUtils.isEmpty((String) params)) {
			sb.append('&').append(params);
		}
		return sb.toString();
	}

	/** 把TextView在position（0左、1上、2右、3下）已有的图片设为width x height */
	public static void setCompoundDrawables(TextView view, int width, int height, int position) {
		android.graphics.drawable.Drawable[] drawables = view.getCompoundDrawables();
		// An empty slot is left alone; position must be 0..3 or the array access throws.
		if (drawables[position] == null) {
			return;
		}
		drawables[position].setBounds(0, 0, width, height);
		// setCompoundDrawables keeps the bounds just set, unlike the WithIntrinsicBounds variant.
		view.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
	}

	/** 背景为color色1dp描边、radius圆角的透明框 */
	public static void setStrokeBg(TextView view, int color, int radius) {
		android.graphics.drawable.GradientDrawable drawable = new android.graphics.drawable.GradientDrawable();
		// The stroke is 1 dp converted to pixels; radius is used as pixels directly.
		drawable.setStroke(toDip(1), color);
		drawable.setCornerRadius(radius);
		view.setBackgroundDrawable(drawable);
	}

	/** 按下（selected为true时是选中）显示pressed，平时显示normal */
	public static android.graphics.drawable.StateListDrawable getButtonSelector(android.graphics.drawable.Drawable pressed,
			android.graphics.drawable.Drawable normal, boolean selected) {
		android.graphics.drawable.StateListDrawable drawable = new android.graphics.drawable.StateListDrawable();
		// StateListDrawable picks the first matching entry, so the catch-all empty state set must
		// come last or it would always win.
		drawable.addState(new int[] { selected ? android.R.attr.state_selected : android.R.attr.state_pressed }, pressed);
		drawable.addState(new int[] {}, normal);
		return drawable;
	}

}
