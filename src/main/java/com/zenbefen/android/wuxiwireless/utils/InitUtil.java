/*
 * Runs the app's startup sequence: it reads saved preferences, fills the shared static fields in
 * Variable, registers push and location callbacks, and reports device and user data to the server.
 * init is the single entry point, and its call order matters because later steps read Variable
 * fields that earlier steps set. For example, the first-open flag comes from initAppUpdate and the
 * member id from initUser before initMobile_client builds its request. Network results arrive
 * through listener callbacks, which log the reply, store coordinates and city in preferences, or
 * clear the saved login. setVariableDate is public so that other code can load or clear the
 * logged-in user fields.
 */
package com.zenbefen.android.wuxiwireless.utils;

import android.content.Context;
import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.zenbefen.android.library.basewx.MainApplication;
import com.zenbefen.android.library.basewx.bean.SettingBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.file.SharedPreferenceService;
import com.zenbefen.android.library.basewx.listener.CurrentLocationListener;
import com.zenbefen.android.library.basewx.utils.BaseUtil;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.FileHelper;
import com.zenbefen.android.library.basewx.utils.LocationUtil;
import com.zenbefen.android.library.basewx.utils.ScreenUtil;
import com.zenbefen.android.library.basewx.utils.StorageUtils;
import com.zenbefen.android.library.basewx.utils.SystemPropertyUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.welcome.WelcomeActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.db.FinalDb;

import org.json.JSONObject;

public class InitUtil {

	/**
	 * 实例化全局类 及应用程序方法 初始化
	 * 
	 * @param c
	 */
	public static void init(Context c) {
		// One preference service instance is shared by every step below that reads or writes
		// stored values.
		SharedPreferenceService sf = SharedPreferenceService.getInstance(c);
		SystemPropertyUtil.initSystemProperties(c, sf);
		ScreenUtil.initScreenProperties(c);
		FileHelper.initModule(c);
		// Must run before initMobile_client, which adds the insta flag only when this step has set
		// IS_FIRST_OPEN.
		initAppUpdate(c, sf);
		// Loads the saved user before initMobile_client runs, so member_id is sent whenever a
		// login is stored.
		initUser(c);
		// Coordinates reach Variable.LAT and Variable.LNG only from the location callback.
		// initMobile_client sends whatever those fields hold at the moment it runs.
		initLocation(c, sf);
		initAvPush(c, sf);
		initUmeng(c);
		initMobile_client(c, sf);
		// Sets Variable.FILE_DIR and creates that directory if it is absent.
		initFileSystem();
		ColumnTool.initColumnData(c);
	}

	/**
	 * 上传应用信息
	 * 
	 * @param c
	 * @param sf
	 */
	public static void initMobile_client(Context c, SharedPreferenceService sf) {
		// Collects the query parameters for mobile_client.php. Each value is UTF-8 encoded
		// separately inside its own try, so a failure in one getter or encoding drops only that
		// key and the rest are still sent.
		Map<String, String> map = new HashMap<String, String>();

		try {
			map.put("system", Util.enCodeUtf8(Util.getSystem()));
		} catch (Exception e1) {
			e1.printStackTrace();
		}// 操作系统
		try {
			map.put("program_name",
					Util.enCodeUtf8(Util.getProgramName(c)));
		} catch (Exception e1) {
			e1.printStackTrace();
		}// 程序名
		try {
			map.put("types", Util.enCodeUtf8(Util.getTypes()));
		} catch (Exception e1) {
			e1.printStackTrace();
		}// 类型
		try {
			map.put("debug", Util.enCodeUtf8(Util.getDebug()));
		} catch (Exception e1) {
			e1.printStackTrace();
		}// 调试标记
		try {
			map.put("program_version",
					Util.enCodeUtf8(Util.getVersionName(c)));
		} catch (Exception e1) {
			e1.printStackTrace();
		}// 版本号
		try {
			map.put("device_token", Util.enCodeUtf8(Util.getDeviceToken(c)));
		} catch (Exception e1) {
			e1.printStackTrace();
		}// 设备标识
		try {
			map.put("platform_id", Util.enCodeUtf8(AVInstallation
					.getCurrentInstallation().getInstallationId()));
		} catch (Exception e1) {
			e1.printStackTrace();
		}// avoscloud返回的id
		try {
			map.put("long", Util.enCodeUtf8(Variable.LNG));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}// 经度
		try {
			map.put("lat", Util.enCodeUtf8(Variable.LAT));
		} catch (Exception e1) {
			e1.printStackTrace();
		}// 纬度
		try {
			map.put("imei", Util.enCodeUtf8(Util.getIMEI(c)));
		} catch (Exception e1) {
			e1.printStackTrace();
		}// imei
		try {
			map.put("iccid", Util.enCodeUtf8(Util.getICCID(c)));
		} catch (Exception e1) {
			e1.printStackTrace();
		}// iccid
		// insta=1 is added only on a fresh install or a version change, as decided by
		// initAppUpdate; otherwise the key is left out.
		if (Variable.IS_FIRST_OPEN)
			try {
				map.put("insta", Util.enCodeUtf8("1"));
				// 客户端是否是首次安装
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		try {
			map.put("phone_num", Util.enCodeUtf8(Util.getPhoneNum(c)));
		} catch (Exception e1) {
			e1.printStackTrace();
		}// 本机电话号码
		try {
			map.put("umeng_channel", Util.enCodeUtf8(c.getResources()
					.getString(R.string.umeng_channel)));
		} catch (Exception e1) {
			e1.printStackTrace();
		}// 渠道
		try {
			// member_id is added unencoded and only when a user id is set, so a logged-out device
			// sends no member_id.
			if (!TextUtils.isEmpty(Variable.SETTING_USER_ID))
				map.put("member_id", Variable.SETTING_USER_ID);
		} catch (Exception e1) {
			e1.printStackTrace();
		}// 用户id
		try {
			// The server's reply is only logged and no state depends on it. Any exception while
			// building or sending the request is caught and logged, so startup continues.
			String url = Util.getUrl("mobile_client.php", map);
			Util.i("初始化mobile_client : " + url);
			DataRequestUtil
					.getInstance(MainApplication.getInstance())
					.request(
							url,
							new DataRequestUtil.SuccessResponseListener() {

								@Override
								public void successResponse(String response) {
									Util.i("初始化mobili_client success : "
											+ response);
								}
							},
							new DataRequestUtil.ErrorResponseListener() {

								@Override
								public void errorResponse(String error) {
									Util.e("初始化mobili_client error : " + error);
								}
							});
		} catch (Exception e) {
			Util.e("初始化mobili_client error : " + e);
		}
	}

	private static void initUmeng(Context c) {
		// Reads the android_apps online parameter, which is parsed as JSON such as {"open":"1"}.
		String apps = MobclickAgent.getConfigParams(c, "android_apps");
		// Resets the flag first, so an empty value, malformed JSON or a missing open key leaves
		// the recommended-apps switch off. Only an open value equal to the string 1 turns it on.
		Variable.RECOMMENDAPPS_OPEN = false;
		if (!TextUtils.isEmpty(apps)) {
			try {
				JSONObject obj = new JSONObject(apps);
				if (obj.has("open") && obj.getString("open").equals("1")) {
					Variable.RECOMMENDAPPS_OPEN = true;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 初始化完成用户信息
	 * 
	 * @param c
	 */
	private static void initUser(Context c) {
		try {
			// Only the first stored SettingBean row is treated as the current user.
			final FinalDb fdb = Util.getFinalDb();
			List<SettingBean> users = fdb.findAll(SettingBean.class);
			if (users != null && users.size() > 0) {
				SettingBean bean = users.get(0);
				setVariableDate(bean);
			}
			// When a token is present, the server checks it through m_member.php. A reply
			// containing ErrorCode or ErrorText means the login is no longer accepted, so every
			// SettingBean row is deleted and the user fields are cleared. No error listener is
			// passed, so a failed request keeps the stored login.
			if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
				String url = Util.getUrl("m_member.php?access_token="
						+ Variable.SETTING_USER_TOKEN, null);
				DataRequestUtil.getInstance(c).request(url,
						new DataRequestUtil.SuccessResponseListener() {

							@Override
							public void successResponse(String t) {
								if (!TextUtils.isEmpty(t)
										&& (t.contains("ErrorCode") || t
												.contains("ErrorText"))) {
									fdb.deleteByWhere(SettingBean.class, null);
									setVariableDate(null);
								}
							}
						}, null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies a user record into the static Variable fields, or clears them all to empty strings
	 * when bean is null. The access token is replaced only when the bean carries a non-empty one,
	 * so loading a record without a token keeps the previous token in Variable.
	 */
	public static void setVariableDate(SettingBean bean) {

		if (bean != null) {
			Variable.SETTING_USER_NAME = bean.getNick_name();
			if (!TextUtils.isEmpty(bean.getAccess_token()))
				Variable.SETTING_USER_TOKEN = bean.getAccess_token();

			Variable.SETTING_USER_ID = bean.getMember_id();
			Variable.SETTING_USER_AVATAR = bean.getAvatar();
			Variable.SETTING_USER_TYPE = bean.getType();
			Variable.SETTING_USER_MOBILE = bean.getPhone();
			Variable.SETTING_USER_CREDIT1 = bean.getCredit1();
			Variable.SETTING_USER_CREDIT2 = bean.getCredit2();
			Variable.SETTING_USER_DIGITAL = bean.getDigital();
			Variable.SETTING_USER_DIGITALNAME = bean.getGraname();
			Variable.SETTING_USER_NEXTGRADE = bean.getNextgrade();
			Variable.SETTING_USER_REAL_NAME = bean.getName();
			Variable.SETTING_USER_IDENTITY = bean.getIdentification();
			Variable.IDENTITY_VERIFICATION_ISVERIFY = bean.getIsVerify();
		} else {
			Variable.SETTING_USER_NAME = "";
			Variable.SETTING_USER_TOKEN = "";
			Variable.SETTING_USER_ID = "";
			Variable.SETTING_USER_AVATAR = "";
			Variable.SETTING_USER_TYPE = "";
			Variable.SETTING_USER_MOBILE = "";
			Variable.SETTING_USER_CREDIT1 = "";
			Variable.SETTING_USER_CREDIT2 = "";
			Variable.SETTING_USER_DIGITAL = "";
			Variable.SETTING_USER_DIGITALNAME = "";
			Variable.SETTING_USER_NEXTGRADE = "";
			Variable.SETTING_USER_REAL_NAME = "";
			Variable.SETTING_USER_IDENTITY = "";
			Variable.IDENTITY_VERIFICATION_ISVERIFY = "";
		}
	}

	/**
	 * 初始化avos的推送
	 * 
	 * @param c
	 * @param sf
	 */
	private static void initAvPush(Context c, SharedPreferenceService sf) {
		// Notifications default to on when the preference was never written.
		Variable.IS_RECEIVE_NOTIFY = sf.get("is_receive_notify", true);
		// Pushes open WelcomeActivity. On every start, the wifiwx channel is subscribed or
		// unsubscribed to match the user's setting.
		PushService.setDefaultPushCallback(c, WelcomeActivity.class);
		if (Variable.IS_RECEIVE_NOTIFY) {
			PushService.subscribe(c, "wifiwx", WelcomeActivity.class);
		} else {
			PushService.unsubscribe(c, "wifiwx");
		}

		AVInstallation currentInstallation = AVInstallation
				.getCurrentInstallation();
		// Stores the app version number on the installation record, then saves it in the
		// background. The callback saves the installation once more whether or not the first save
		// reported an error.
		currentInstallation.put("version", BaseUtil.getVersionNumber(c));
		currentInstallation.saveInBackground(new SaveCallback() {

			@Override
			public void done(AVException arg0) {
				AVInstallation.getCurrentInstallation().saveInBackground();
			}
		});

	}

	private static void initJpush(Context c, SharedPreferenceService sf) {
		String debugOrRelease = null;
		if (Variable.IS_DEBUG) {
			debugOrRelease = "debug";
		} else {
			debugOrRelease = "release";
		}
		Util.i("init", "该版本是：" + debugOrRelease);
		String phoneNum = Util.getPhoneNum(c);
		String iccid = Util.getICCID(c);
		if (TextUtils.isEmpty(phoneNum)) {
			phoneNum = "00000000000";
		}
		if (TextUtils.isEmpty(iccid)) {
			iccid = "00000000000000000000";
		}

		String version_name = String.valueOf(Util.getVersionName(c)).replaceAll(
				"\\.", "_");
		String[] sArray = new String[] { debugOrRelease,
				c.getResources().getString(R.string.umeng_channel), iccid,
				phoneNum, version_name };
		Set<String> tagSet = new LinkedHashSet<String>();
		for (String sTagItme : sArray) {
			if (!isValidTagAndAlias(sTagItme)) {
				return;
			}
			tagSet.add(sTagItme);
		}
		Variable.IS_RECEIVE_NOTIFY = sf.get("is_receive_notify", true);
	}

	/**
	 * 校验Tag Alias 只能是数字、英文字母、中文、下划线和减号
	 */
	public static boolean isValidTagAndAlias(String s) {
		// The pattern is compiled on each call and must match the whole string. Any character
		// outside digits, ASCII letters, the CJK range, underscore and minus makes it return
		// false.
		Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$");
		Matcher m = p.matcher(s);
		return m.matches();
	}

	/**
	 * 初始化定位信息
	 * 
	 * @param c
	 * @param sf
	 */
	private static void initLocation(Context c, final SharedPreferenceService sf) {
		// The callbacks write results into Variable and the shared preferences. On failure, only
		// the listener's own base handling runs.
		LocationUtil.getLocation(c, true, new CurrentLocationListener() {
			@Override
			public void onGetAccurateLocation(List<String> addresses,
					String cityName) {
				super.onGetAccurateLocation(addresses, cityName);
				// The city name is kept under current_city for later reads.
				sf.put("current_city", cityName);
			}

			@Override
			public void onReceiveLocationSuccess(String latitude,
					String longitude) {
				super.onReceiveLocationSuccess(latitude, longitude);
				// Coordinates are kept both in memory, for requests such as mobile_client, and in
				// preferences across launches.
				Variable.LAT = latitude;
				Variable.LNG = longitude;
				sf.put("latitude", latitude);
				sf.put("longitude", longitude);
			}

			@Override
			public void onReceiveLocationFail() {
				super.onReceiveLocationFail();
			}
		});

	}

	/**
	 * 初始化更新信息
	 * 
	 * @param c
	 * @param sf
	 */
	private static void initAppUpdate(Context c, SharedPreferenceService sf) {
		// Compares the stored version with the running one. Example: stored 1.2.0 and running
		// 1.3.0 differ, so IS_FIRST_OPEN becomes true and 1.3.0 is saved; the next launch finds
		// them equal and sets it false. A fresh install reads the default 0.0.0 and is treated the
		// same way as an upgrade.
		String versionName = sf.get("APP_VERSION_NAME", "0.0.0");
		if (!versionName.equals(Variable.APP_VERSION_NAME)) {
			Variable.IS_FIRST_OPEN = true;// 升级软件 等同于第一次打开应用程序
			sf.put("APP_VERSION_NAME", Variable.APP_VERSION_NAME);
		} else {
			Variable.IS_FIRST_OPEN = false;
		}
	}

	/**
	 * 初始化文件系统
	 */
	private static void initFileSystem() {
		// mkdirs also creates any missing parent folders; its return value is not used.
		Variable.FILE_DIR = StorageUtils.getPath(MainApplication.getInstance());
		File file = new File(Variable.FILE_DIR);
		if (!file.exists())
			file.mkdirs();
	}

}
