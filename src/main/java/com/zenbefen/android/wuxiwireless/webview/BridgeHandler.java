/*
 * Contract for a handler that receives a string payload and answers through the supplied callback.
 */
package com.zenbefen.android.wuxiwireless.webview;

/**
 * @describe H5和java交互类
 */
public interface BridgeHandler {
	public void handler(String data, CallBackFunction function);
}
