package com.zenbefen.android.library.basewx.common;

import android.app.Activity;

import com.zenbefen.android.library.basewx.bean.CustomAdBean;
import com.zenbefen.android.library.basewx.bean.ModuleBean;
import com.zenbefen.android.library.basewx.bean.YoudaoAdBean;
import com.zenbefen.android.library.basewx.constant.Constants;
import com.zenbefen.android.library.basewx.slide.SlideImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 全局变量
 */
public class Variable {

	/*************** 系统配置（res/raw/system） ***************/
	public static boolean IS_DEBUG = false;
	public static boolean CRASH_2_FILE = false;
	public static String DATABASE_NAME = "";
	public static int DATABASE_VERSION = 1;
	public static String FILE_PATH = "";
	public static String LOG_PATH = "";
	public static String FILE_DIR = "";
	public static int MAIN_TYPE = 1;
	public static String PACKAGE_NAME = "";
	public static String APP_VERSION_CODE = "";
	public static String APP_VERSION_NAME = "";
	public static String DEVICE_TOKEN = "";
	public static final String DEFAULT_LOG_TAG = "wuxi";
	public static boolean IS_FIRST_OPEN = false;
	public static boolean IS_RECEIVE_NOTIFY = true;
	public static boolean RECOMMENDAPPS_OPEN = false;

	/** 列表每页条数 */
	public static int DEFAULT_COUNT = 20;

	/*************** 屏幕 ***************/
	public static int WIDTH = 0;
	public static int HEIGHT = 0;
	public static float DESITY = 0;

	/*************** 定位 ***************/
	public static String LAT = Constants.DEFAULT_LAT;
	public static String LNG = Constants.DEFAULT_LNG;
	public static String CITY_NAME = "无锡";
	/** 天气模块无锡背景图的文件名（StorageUtils.getPath下） */
	public static String WEATHER_BG_NAME = "weather_bg.png";

	/*************** 用户 ***************/
	public static String SETTING_USER_TOKEN = "";
	public static String SETTING_USER_ID = "";
	public static String SETTING_USER_NAME = "";
	public static String SETTING_USER_AVATAR = "";
	public static String SETTING_USER_TYPE = "";
	public static String SETTING_USER_MOBILE = "";
	public static String SETTING_USER_CREDIT1 = "";
	public static String SETTING_USER_CREDIT2 = "";
	public static String SETTING_USER_DIGITAL = "";
	public static String SETTING_USER_DIGITALNAME = "";
	public static String SETTING_USER_NEXTGRADE = "";
	public static String SETTING_USER_REAL_NAME = "";
	public static String SETTING_USER_IDENTITY = "";
	public static String IDENTITY_VERIFICATION_ISVERIFY = "";

	/*************** 模块 ***************/
	/** module_id -> 模块的列表Fragment和详情Activity */
	public static Map<String, ModuleBean> mModuleMap = new HashMap<String, ModuleBean>();
	/** app.php返回的应用列表 */
	public static ArrayList<ModuleBean> mAppList = new ArrayList<ModuleBean>();
	/** module_id -> 应用 */
	public static Map<String, ModuleBean> mAppMap = new HashMap<String, ModuleBean>();
	/** 固定栏目图标地址 */
	public static List<String> mFixedAppIconList = new ArrayList<String>();

	/**
	 * 默认的用户频道：应用列表中的全部模块
	 */
	public static List<ModuleBean> initDefaultModule() {
		return new ArrayList<ModuleBean>(mAppList);
	}

	/** 已读条目的id */
	public static Set<String> READED_ITEM_IDS = new HashSet<String>();
	public static List<Activity> ACTIVITY_LIST = new ArrayList<Activity>();
	public static List<SlideImageView> SLIDE_LAYOUT_LIST = new ArrayList<SlideImageView>();

	/*************** 广告 ***************/
	public static String adimg = "";
	public static String adforce = "";
	public static String adtime = "";
	public static String is_over = "";
	public static String forceShowAdImage = "";
	public static String PULL_DOWN_AD = "";
	public static CustomAdBean adBean = null;
	public static YoudaoAdBean YD_AD_BEAN = null;

	/*************** 视频手势 ***************/
	/** 横向滑动超过此距离（px）才算拖动进度 */
	public static int LEFT_RIGHT_DISTANCE = Constants.LEFT_RIGHT_DISTANCE;
	/** 竖向滑动是否调节音量 */
	public static boolean VIDEO_CAN_GESTURE = true;

}
