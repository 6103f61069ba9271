/*
 * Contract between a web page and the native host. It has string constants naming each page
 * action, plus methods the host implements: app checks and launch, install, payment, user and
 * location data for the page, navigation, phone, SMS, mail, share, toggling the top bar and share
 * button, and image or video pickers. There are two openApp overloads. Only the one taking an
 * extra argument returns a boolean.
 */
package com.zenbefen.android.wuxiwireless.webview;

/**
 * 信息JS CallBack
 * 
 */
public interface InfoJSCallBack {

	/**
	 * Interface fields are implicitly public static final, so these are constants. This group
	 * names the actions that request data from the host.
	 */
	public static String JS_GetUserInfo = "getUserInfo";// 获取用户信息
	public static String JS_GetUserRealNameInfo = "getUserRealNameInfo";// 获取用户真实姓名信息
	public static String JS_GetRequestHeader = "getRequestHeader";// 获取客户端公共参数
	public static String JS_GetSystemInfo = "getSystemInfo";// 获取系统信息

	/**
	 * Action names for navigating back, to the user center, to the root page, or to login.
	 */
	public static String JS_GoBack = "goBack";// 回退
	public static String JS_GoUcenter = "goUcenter";// 到个人中心
	public static String JS_GoRoot = "goRoot";// 回首页
	public static String JS_GoLogin = "goLogin";// 到登录

	/**
	 * Action names for view toggles, location, map, phone, mail, SMS and the share bar.
	 */
	public static String JS_HideTopView = "hideTopView";// 是否显示顶部栏
	public static String JS_GetLocation = "getLocation";// 获取地理位置
	public static String JS_GoMap = "goMap";// 到地图
	public static String JS_MakeCall = "makeCall";// 打电话
	public static String JS_SendMail = "sendMail";// 发送邮件
	public static String JS_SendSMS = "sendSMS";// 发送短信
	public static String JS_ShowShareBtn = "showShareBtn";// 是否显示分享栏

	/**
	 * Action names for launching an app, following a link, sharing text, and the three payment
	 * channels.
	 */
	public static String JS_OpenApp = "openApp";// 启动App
	public static String JS_LinkTo = "linkTo";// 跳转链接
	public static String JS_ShareTo = "shareTo";// 分享文本
	public static String JS_AppALiPay = "appALiPay";// 阿里支付
	public static String JS_AppWXPay = "appWXPay";// 微信支付
	public static String JS_AppUnionPay = "appUnionPay";// 银联支付

	/**
	 * Action name raised when an image on the page is clicked.
	 */
	public static String JS_ClickImage = "clickImage";// 图片点击事件

	/**
	 * Action name that asks the host to turn on hardware acceleration.
	 */
	public static String JS_OpenHardwareSpeedUp = "openHardwareSpeedUp";// 开启硬件加速

	/**
	 * 检测应用, 返回true安装,false未安装
	 * 
	 * @return
	 */
	public boolean getAppState(final String packageName);

	/**
	 * @param packageName
	 *            包名称
	 * @param className
	 *            启动Activity名
	 * @param extra
	 *            额外参数
	 */
	public boolean openApp(String packageName, String className, String extra);

	/**
	 * @param packageName
	 *            包名称
	 * @param className
	 *            启动Activity名
	 */
	public void openApp(String packageName, String className);

	/**
	 * 下载并安装应用
	 * 
	 * @param url
	 */
	public void installApp(String url);

	/**
	 * 提供给js的接口
	 * 
	 * @param content
	 *            支付信息
	 * @param type
	 *            支付类型
	 */
	public void hgPay(String content, String type);

	/**
	 * 提供给js的接口
	 * 
	 * @param content
	 *            支付宝支付信息
	 */
	public void appALiPay(String content);

	/**
	 * 提供给js的接口
	 * 
	 * @param content
	 *            微信支付信息
	 */
	public void appWXPay(String content);

	/**
	 * 点击图片跳转效果
	 * 
	 * @param type
	 */
	public void clickImage(String type);

	/**
	 * 检测登录,向js注入用户信息
	 */
	public void checkLoginAction();

	/**
	 * 获取用户信息,向js发送反馈
	 */
	public void callUserInfo();

	/**
	 * 获取地理位置,向js发送反馈
	 */
	public void callLocation();

	/**
	 * 获取系统信息,向js发送反馈
	 */
	public void callSystemInfo();

	/**
	 * 转向地图
	 */
	public void goToMap(String center, String city, String title, String desc);

	/**
	 * 拨打电话
	 * 
	 * @param phoneNum
	 */
	public void makeTel(String phoneNum);

	/**
	 * 发短信
	 * 
	 * @param phoneNum
	 */
	public void makeMsm(String phoneNum);

	/**
	 * 发邮件
	 * 
	 * @param mailTo
	 */
	public void makeMail(String mailTo);

	/**
	 * 向外发送分享
	 * 
	 * @param title
	 * @param content
	 * @param imgUrl
	 */
	public void sharePlatsAction(String title, String content, String imgUrl);

	/**
	 * 向外跳转链接
	 * 
	 * @param urlStr
	 */
	public void goOutlink(String urlStr);

	/**
	 * 转向首页
	 */
	public void goHome();

	/**
	 * 登录
	 */
	public void goLogin();

	/**
	 * @param mobile
	 */
	public void makeTelephone(String mobile);

	/**
	 * 转至个人中心
	 */
	public void goUcenter();

	/**
	 * back
	 */
	public void goBack();

	/**
	 * refresh
	 */
	public void onRefresh();

	/**
	 * 显示隐藏顶部操作栏
	 */
	public void hideTopView(boolean show);

	/**
	 * 是否显示底部分享按钮
	 */
	public void showShareBtn(boolean show);

	/**
	 * 显示图片来源操作菜单
	 */
	public void showPhotoActionSheet();

	/**
	 * 显示视频来源操作菜单
	 */
	public void showVideoActionSheet();
}
