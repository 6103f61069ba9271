/*
 * Single-method callback that hands one string result back to whoever registered it.
 */
package com.zenbefen.android.wuxiwireless.webview;

/**
 * @describe 页面返回回调接口
 */
public interface CallBackFunction {
	void onCallBack(String data);
}
