/*
 * Connects the WebView's url and page callbacks to the BridgeWebView's package-private hooks.
 * Bridge urls go to handleMessage, page start clears the loaded flag, and page finish injects the
 * script. Views of any other type pass through untouched.
 */
package com.zenbefen.android.wuxiwireless.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WebViewClient of a BridgeWebView: takes the bridge's urls and gives each page the bridge.
 * Subclasses see every url in shouldOverrideUrlLoading(view, url, defaultResult).
 */
public class HogeBridgeWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean handled = false;
		// A url is treated as a bridge message only when it has the scheme and the view is a
		// BridgeWebView; everything else keeps handled false.
		if (url.startsWith(BridgeWebView.SCHEME) && view instanceof BridgeWebView) {
			((BridgeWebView) view).handleMessage(url);
			handled = true;
		}
		// A subclass that returns false for a bridge url lets the view also try to load it, after
		// the message was already handled.
		return shouldOverrideUrlLoading(view, url, handled);
	}

	/**
	 * defaultResult is true when the bridge has taken the url; returning true keeps the view
	 * from loading it.
	 */
	public boolean shouldOverrideUrlLoading(WebView view, String url, boolean defaultResult) {
		return defaultResult;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if (view instanceof BridgeWebView) {
			((BridgeWebView) view).onBridgePageStarted();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// The super call comes first, then the bridge hook; a subclass that overrides this must
		// call super or its pages get no bridge.
		super.onPageFinished(view, url);
		if (view instanceof BridgeWebView) {
			((BridgeWebView) view).onBridgePageFinished();
		}
	}
}
