/*
 * Sends string messages to the page, either without a reply or with a callback for the response.
 */
package com.zenbefen.android.wuxiwireless.webview;

/**
 * @describe 发送消息接口
 */
public interface WebViewJavascriptBridge {
	public void send(String data);

	public void send(String data, CallBackFunction responseCallback);
}
