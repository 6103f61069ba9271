/*
 * Keeps app-wide constants in one class: service credentials and addresses, keys for JSON, extras
 * and preferences, module identifiers, and event codes for the opening ad. Fields that are not
 * final can be reassigned by any code at run time, and every reader sees the new value. Final
 * fields with literal values are compile-time constants that are inlined into callers, so changing
 * one requires recompiling the code that uses it.
 */
package com.zenbefen.android.library.basewx.constant;

/**
 * 常量
 *
 */
public class Constants {

    /**
     * Mutable statics: a value assigned once at run time is seen by every later reader.
     */
    public static String API_HOST = "";
    public static String APP_KEY = "";

    public static String APP_ID = "";
    /**
     * The credential fields below are grouped by service prefix, and all of them are non-final.
     */
    public static String SINA_SUNSUMER_KEY = "";
    public static String SINA_REDIRECT_URL = "";
    /**
     * Built from literals at compile time into one comma-separated list with no spaces; add a
     * scope by appending a comma and its name.
     */
    public static final String SINA_SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";
    public static String TENCENT_SUNSUMER_KEY = "";
    public static String TENCENT_REDIRECT_URL = "";
    public static String TENCENT_APP_SECRET = "";
    public static String WEIXIN_APP_ID = "";
    public static String WEIXIN_SECRET = "";
    public static String RENREN_API_KEY = "";
    public static String RENREN_SECRET_KEY = "";
    public static String RENREN_APP_ID = "";
    public static String TENCENT_ZONE_APP_ID = "";
    public static String TENCENT_ZONE_APP_KEY = "";

    public static String BAIDU_AK = "";//百度地图ak

    /*************** api response ***************/
    public static String ERRORCODE = "ErrorCode";
    /**
     * ERRORTEXT and ERRORCODE name the fields read from API responses, and unlike most keys here
     * they are non-final.
     */
    public static String ERRORTEXT = "ErrorText";

    /*************** 公交 ***************/
    public static String BUS_API_KEY = "";
    public static String BUS_API_SECRET = "";
    /**
     * The bus coordinates are held as strings, so readers have to parse them as numbers.
     */
    public static String BUS_LAT = "";
    public static String BUS_LNG = "";

    /*************** 地铁 ***************/
    public static String METRO_API_KEY = "";
    public static String METRO_API_SECRET = "";

    public static final int DETAULT_COUNT = 1;// 默认个数
    /**
     * Threshold for a horizontal swipe in a list view; a smaller value makes swipes trigger
     * sooner.
     */
    public static final int LEFT_RIGHT_DISTANCE = 200; // listview左右滑动时判断值

    /**
     * These defaults are decimal-degree strings, stored under LAT_KEY and LNG_KEY below.
     */
    public static final String DEFAULT_LAT = "31.496320646912"; // 默认经纬度
    public static final String DEFAULT_LNG = "120.317770491124";

    public static final String LAT_KEY = "latitude";
    public static final String LNG_KEY = "longitude";

    // json key
    public static final String JIFENSUPERMARKET = "jifenshangcheng";// 积分商城
    /**
     * Module identifiers are matched as exact, case-sensitive strings, so a change must agree with
     * the data that carries them.
     */
    public static final String WEATHER = "weather";// 天气
    public static final String SUPERMARKET = "supermarket";// 爱心超市
    public static final String RESEARCH = "research";// 调研
    public static final String BIANMIN = "bianmin";// 便民
    public static final String KEYUN = "keyun";// 客运
    public static final String LIECHE = "lieche";// 列车
    public static final String HANGBAN = "hangban";// 航班
    public static final String PUBLICBICYCLE = "publicbicycle";// 公共自行车
    public static final String YUEHUI = "yuehui";// 约会
    public static final String CONTRIBUTE = "contribute";// 我要投稿
    public static final String LUKUANG = "lukuang";// 路况
    public static final String INFORMATION = "information";// 信息
    public static final String WEB = "web";// 网页
    public static final String TAXI = "taxi";// 出租车
    public static final String CONTENT_TEXT_SIZE_LEVEL = "content_text_size_level";//内容字体大小
    public static final String CURRENT_CITY = "current_city";
    public static final String LBS = "lbs";
    public static final String PRICE = "price";
    /**
     * The name starts with an underscore because a Java identifier cannot begin with a digit.
     */
    public static final String _4G = "4g";


    public final static String READ = "read";
    public final static String QRCODE = "qrcode";// 二维码读取
    public static final String EXTRA = "extra";
    public static final String LIVE = "live";
    public final static String MODULE_ID = "module_id";
    public static final String CITY_URL = "city_url";

    //Contribute
    public static final String SPECIAL = "special";
    public static final String TUJI = "tuji";
    public static final String VOTE = "vote";
    public static final String YAO = "yao";

    //widget
    public static final String TELEPHONE = "telephone";
    public static final String VOD = "vod";
    public static final String BLOGGROUP = "bloggroup";

    public static final String HUIGOU1 = "huigou1";
    public static final String LIFE ="life";

    public static final String HUIGOU = "huigou";


    public static final String IS_REVEIVE_NOTIFY = "is_receive_notify";

    // home_bottom
    public static final String INDEX = "index";
    public static final String NEWS = "news";
    public static final String TRAVEL = "travel";
    public static final String CARPARK = "carpark";
    public static final String HOSPITAL = "hospital";
    public static final String ZHENGWU = "zhengwu";
    public static final String METRO = "metro";
    public static final String GONGJIAO = "gongjiao";
    public static final String YINHANG = "yinhang";
    public static final String VIOLATE = "violate";
    /**
     * This value is camelCase, unlike the other lower-case identifiers, and lookups must match it
     * exactly.
     */
    public static final String TRAFFICMANAGE = "trafficManage";


    /**
     * The value differs from the field name, so search by the value when tracing where it is used.
     */
    public static final String HELP = "seekhelp";

    public static final String PIAOWU="piaowu";

    /**
     * Name of a stored setting; readers and writers must share this exact string.
     */
    public static final String SETTING_TOKEN_DB = "setting_token_db";
    // 清空栏目类别的缓存
    public static final String ClearAllSecondActivity = "com.zenbefen.android.wuxiwireless.clearall";
    public static final String AD_BEAN = "AD_BEAN";
    /**
     * The event codes are the strings "1" to "4", so they must be compared as strings, not ints.
     */
    public static final String AD_SHOW = "1"; // 开屏广告显示
    public static final String AD_CLICK = "2"; // 开屏广告点击
    public static final String AD_LOAD_SUCCESS = "3"; // 开屏广告加载成功
    public static final String AD_LOAD_FAIL = "4"; // 开屏广告加载失败
    /**
     * Keys for passing opening-ad data, such as its image address and countdown time.
     */
    public static final String AD_IMG = "AD_IMG"; // 开屏广告里图片的url地址
    public static final String AD_TIME = "AD_TIME"; // 开屏广告中倒计时时间
    public static final String AD_ISOVER = "AD_ISOVER";
    public static final String IS_FROM_SETTINGS = "IS_FROM_SETTINGS";


    /** 公交接口地址（res/raw/system 的 bus_api_url） */
    public static String BUS_API_URL = "";
}
