package com.zenbefen.android.wuxiwireless.interfaces;

/**
 * @Description:  webview提供给js调用的接口
 */

public interface CardJSCallBack {
	/**
	 * 跳转其他内页
	 * 
	 * */
	public void goToLink(String id);
}
