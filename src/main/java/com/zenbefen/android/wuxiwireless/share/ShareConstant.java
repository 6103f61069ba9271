/*
 * Holds the Bundle keys and platform identifiers shared by the share screens. The value strings
 * must match what readers look up; SharePlatsActivity, for one, reads the same keys as literals.
 */
package com.zenbefen.android.wuxiwireless.share;

public class ShareConstant {
	
	/**	moudle name
	 * */
	public static final String SHARE_MODULE="module";
	/**第三方分享平台
	 * */
	public static final String SHARE_QQ="qq";
	public static final String SHARE_QQZONE="qqZone";
	public static final String SHARE_SINA="sina";
	public static final String SHARE_EMAIL="email";
	public static final String SHARE_MESSAGE="message";
	public static final String SHARE_WEIXINFRIEND="weiXinFriend";//微信朋友
	public static final String SHARE_WEIXINTIMELINE="weiXinTimeline";//微信朋友圈

	
	public static final String SHARE_TITLE="title";
	public static final String SHARE_CONTENT="content";//正文
	public static final String SHARE_CONTENT_URL="content_url";
	/**
	 * Fallback link used by SharePlatsActivity when no content_url is supplied.
	 */
	public static final String SHARE_URL_DEFAULT="http://www.wifiwx.com";
	
	/**
	 * Key for the PNG bytes of the preview image, which ShareEditActivity decodes.
	 */
	public static final String SHARE_BITMAP="share_bitmap";
	public static final String SHARE_IMG_URL="pic_url";//图片url
	public static final String SHARE_IMG_PATH="pic_path";//图片本地路径
	
//	用来提供微信分享中用的地址
	public static final String SHARE_ADDRESS="address";
//	用来提供微信分享中用的经纬度
	public static final String SHARE_LNG="lng";
	public static final String SHARE_LAT="lat";
	
	
	
	
	
}
