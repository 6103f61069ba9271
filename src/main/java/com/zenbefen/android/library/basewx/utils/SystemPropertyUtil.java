/*
 * Loads settings from the raw system properties resource into static fields of Variable and
 * Constants at initialization, along with the device token, package name and version info. Other
 * code reads these fields, such as SignatureUtil.encryptUrl using BUS_API_SECRET, so they hold
 * their values only after this runs.
 */
package com.zenbefen.android.library.basewx.utils;

import android.content.Context;
import android.os.Environment;

import com.zenbefen.android.library.basewx.R;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.constant.Constants;
import com.zenbefen.android.library.basewx.file.SharedPreferenceService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SystemPropertyUtil {
	public static void initSystemProperties(Context context, SharedPreferenceService spService) {
		//获取系统属性配置值
		Variable.DEVICE_TOKEN = Util.getDeviceToken(context);

		// Closed in the finally block on both success and read failure.
		InputStream is = context.getResources().openRawResource(R.raw.system);
		Properties p = new Properties();
		try {
			p.load(is);
			// Always false here, whatever the resource contains.
			Variable.IS_DEBUG = false;
			Variable.CRASH_2_FILE = Boolean.parseBoolean(p.getProperty("crash2file", "false"));

			// Defaults apply only to absent keys, and a non-numeric value throws
			// NumberFormatException, which the IOException handler does not catch.
			Variable.DATABASE_VERSION = Integer.parseInt(p.getProperty("dbversion", "1"));
			Variable.DATABASE_NAME = p.getProperty("dbname");

			try {
				// The property is appended straight to the external storage path, and a trailing
				// slash is added if missing, so /app/files becomes <storage>/app/files/.
				Variable.FILE_PATH = Environment.getExternalStorageDirectory() + p.getProperty("filepath");

				if (!Variable.FILE_PATH.endsWith("/")) {
					Variable.FILE_PATH += "/";
				}

				Variable.LOG_PATH = Environment.getExternalStorageDirectory() + p.getProperty("logpath");
				if (!Variable.LOG_PATH.endsWith("/")) {
					Variable.LOG_PATH += "/";
				}
			} catch (Exception exception) {
				// Any failure here falls back to the app cache directory for both files and logs.
				Variable.FILE_PATH = context.getCacheDir().getPath();
				if (!Variable.FILE_PATH.endsWith("/")) {
					Variable.FILE_PATH += "/";
				}
				Variable.LOG_PATH = Variable.FILE_PATH;
				if (exception != null)
					Util.e("init", "init Variable.FILE_PAH,LOG_PAHT error ： " + exception.getMessage());
			}
			Variable.MAIN_TYPE = Integer.parseInt(p.getProperty("maintype", "1"));

			Variable.PACKAGE_NAME = context.getPackageName();
			Variable.APP_VERSION_CODE = String.valueOf(Util.getVersionCode(context));
			Variable.APP_VERSION_NAME = Util.getVersionName(context);

			// Keys without a default leave their fields null when absent, and each key must match
			// the resource spelling exactly.
			Constants.API_HOST = p.getProperty("apihost");
			Constants.APP_KEY = p.getProperty("appkey");
			Constants.APP_ID = p.getProperty("appid");
			Constants.SINA_SUNSUMER_KEY = p.getProperty("sina_sonsumer_key");
			Constants.SINA_REDIRECT_URL = p.getProperty("sina_redirect_url");

			Constants.TENCENT_SUNSUMER_KEY = p.getProperty("tencent_sonsumer_key");
			Constants.TENCENT_REDIRECT_URL = p.getProperty("tencent_redirect_url");
			Constants.TENCENT_APP_SECRET = p.getProperty("tencent_app_secret");
			Constants.WEIXIN_APP_ID = p.getProperty("weixin_app_id");
			Constants.WEIXIN_SECRET = p.getProperty("weixin_secret");
			Constants.RENREN_API_KEY = p.getProperty("renren_app_key");
			Constants.RENREN_SECRET_KEY = p.getProperty("renren_secert_key");
			Constants.RENREN_APP_ID = p.getProperty("renren_app_id");

			Constants.TENCENT_ZONE_APP_ID = p.getProperty("qq_zone_app_id");
			Constants.TENCENT_ZONE_APP_KEY = p.getProperty("qq_zone_app_key");

			Constants.BAIDU_AK = p.getProperty("baidu_ak");

			Constants.BUS_API_URL = p.getProperty("bus_api_url");
			Constants.BUS_API_KEY = p.getProperty("bus_api_key");
			Constants.BUS_API_SECRET = p.getProperty("bus_api_secret");

			Constants.METRO_API_KEY = p.getProperty("metro_api_key");
			Constants.METRO_API_SECRET = p.getProperty("metro_api_secret");

		} catch (IOException ioException) {
			// A failed load skips every assignment above, so only DEVICE_TOKEN is set by this
			// call.
			Util.e(ioException.getMessage());
		} finally {
			Util.closeStream(is);
		}
	}

}
