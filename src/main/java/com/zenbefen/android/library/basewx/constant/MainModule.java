package com.zenbefen.android.library.basewx.constant;

/**
 * 主模块
 */
public enum MainModule {
	/**
	 * Main tabs; the order of the constants defines their ordinal values.
	 */
	home,// 首页
	information,// 信息
	life,// 生活
	find,// 发现
	mine // 我的
}
