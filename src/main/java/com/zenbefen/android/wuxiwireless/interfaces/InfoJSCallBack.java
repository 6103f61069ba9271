package com.zenbefen.android.wuxiwireless.interfaces;

/**
 * @Description: 详情页 webview提供给js调用的接口
 * @Title: InfoJSCallBack.java
 */

public interface InfoJSCallBack {

	/**
	 * 隐藏整个能点击的widget 隐藏顶部view
	 */
	public void hideTopView();

	/** 判断用户是否已经登录 **/
	public void checkLoginAction();

	/** 显示分享按钮 **/
	public void showShareBtn(String title, String summary, String shareUrl,
			String imageUrl);

	/**
	 * 
	 * 设备信息的调用
	 */
	public void callSystemInfo();

	/**
	 * 用户信息的调用
	 */
	public void callUserInfo();

	/** 获取用户信息 **/
	public void getUserInfo();

	/**
	 * 判断该app是否已经安装
	 * 
	 */
	public boolean getAppState(String callingPackageName);

	/** 拨打电话 **/
	public void makeTelephone(String number);

	/** 发邮件 **/
	public void makeMail(String address);

	/** 发短信 **/
	public void makeMsm(String tel);

	/**
	 * 
	 * 执行手机规则范围内的打开各种info接口 跳转新闻详情、图片新闻列表、投票
	 */
	public void goOutlink(String content);

	/** 下载安装其它app */
	public void installApp(String tmp_url);

	/** 打开其它app **/
	public void openApp(String tmp_url, String callingPackageName);
	/** 微信支付 **/
	public void appWXPay(String info);
	/**直接调用相机**/
	public void showPhotoActionSheet();
	
	/** 直接调用摄像头**/
	public void showVideoActionSheet();
	/** 直接跳转手机设置--打开硬件加速**/
	public void openHardwareSpeedUp();
	/**
	 * 返回首页
	 */
	public void goHome();

	/**
	 * 跳转用户中心
	 */
	public void goUcenter();
	/** 刷新首页 **/
	public void onRefresh();

	/**
	 * 返回上一级
	 */
	public void goBack();

	/**
	 * 分享到第三方平台
	 * 
	 * @param uploadTitle
	 *            分享的标题
	 * @param uploadContent
	 *            分享的摘要
	 * @param fromUrl
	 *            分享的URL
	 */
	public void sharePlatsAction(String uploadTitle, String uploadContent,
			String fromUrl);
	/**跳转到用户信息编辑**/
	public void goUserInfoEdit();
}
