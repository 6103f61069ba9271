/*
 * Builds the request URLs for the shake lottery screens: each constant is the shared head followed
 * by its own value for the c parameter. Callers add further parameters by appending "&name=value".
 */
package com.zenbefen.android.wuxiwireless.shake;

/**
 * 摇电台Api
 * 使用时需经Util.getUrlForShake(url, sign)方法处理
 */
public class ShakeRadiovisorApi {
	/**
	 * Ends with "c=", so appending an endpoint name completes the query.
	 */
	private static final String head = "http://api.shake.example?m=Apilottery&c=";//公共的头部
	
	/*
	 * 活动首页-活动
	 */
	public static final String ACTIVITY = head + "activity";
	/*
	 * 活动首页-直播
	 */
	public static final String ACTIVITY_LIVE = head + "activity_live";
	/*
	 * 中奖 交互摇一摇
	 */
	public static final String IS_WIN = head + "is_win";
	/*
	 * 用户中奖查询
	 */
	public static final String MY_WIN_RECORD = head + "my_win_record";
	/*
	 * 及时 中奖
	 */
	public static final String WIN_RECORD_NOW = head + "win_record_now";
	/*
	 * 奖品详情
	 */
	public static final String PRIZE_DETAIL = head + "prize_detail";
	/*
	 * 奖品确认
	 */
	public static final String REG_PRIZE = head + "reg_prize";
	/*
	 * 我的中奖记录详情
	 */
	public static final String MY_RECORD_DETAIL = head + "my_record_detail";
	/*
	 * 奖品修改
	 */
	public static final String MY_RECORD_UPDATE = head + "my_record_update";
}
