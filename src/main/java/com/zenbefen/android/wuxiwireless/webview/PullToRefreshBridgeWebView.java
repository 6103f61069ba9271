/*
 * Pull-to-refresh container around a BridgeWebView. Pulling down reloads the page, and the refresh
 * indicator is cleared once the page reports 100 percent progress. The pull directions are allowed
 * only when the page is scrolled to its top or bottom edge. Every constructor wires the same
 * listener and chrome client.
 */
package com.zenbefen.android.wuxiwireless.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zenbefen.android.wuxiwireless.R;
import com.stay.pull.lib.PullToRefreshBase;
import com.youzan.sdk.web.plugin.YouzanChromeClient;

/**
 * 下拉刷新的WebView
 * 
 */
public class PullToRefreshBridgeWebView extends PullToRefreshBase<BridgeWebView> {

	public PullToRefreshBridgeWebView(Context context) {
		super(context);

		// Field initializers run after super() returns, so both default objects already exist when
		// the constructor body uses them.
		setOnRefreshListener(defaultOnRefreshListener);
		getRefreshableView().setWebChromeClient(defaultWebChromeClient);
	}

	public PullToRefreshBridgeWebView(Context context, int mode) {
		super(context, mode);

		setOnRefreshListener(defaultOnRefreshListener);
		getRefreshableView().setWebChromeClient(defaultWebChromeClient);
	}

	public PullToRefreshBridgeWebView(Context context, int mode, int minH, int maxH) {
		super(context, mode, minH, maxH);

		setOnRefreshListener(defaultOnRefreshListener);
		getRefreshableView().setWebChromeClient(defaultWebChromeClient);
	}

	public PullToRefreshBridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOnRefreshListener(defaultOnRefreshListener);
		getRefreshableView().setWebChromeClient(defaultWebChromeClient);
	}

	private final OnRefreshListener defaultOnRefreshListener = new OnRefreshListener() {
		@Override
		public void onRefresh() {
			getRefreshableView().reload();
		}
	};

	/**
	 * Extends the Youzan chrome client, so only progress handling is changed here. Completion is
	 * tied to progress reaching exactly 100.
	 */
	private final WebChromeClient defaultWebChromeClient = new YouzanChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				onRefreshComplete();
			}
		}
	};

	@Override
	protected boolean isReadyForPullDown() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		// True once the scroll offset reaches content height minus view height. For example, with
		// content 2000 and view 800, this happens at scrollY 1200 or more.
		return getRefreshableView().getScrollY() >= (getRefreshableView().getContentHeight() - getRefreshableView().getHeight());
	}

	@Override
	protected BridgeWebView createRefreshableView(Context context, AttributeSet attrs) {
		BridgeWebView webView = new BridgeWebView(context, attrs);
		// Gives the inner WebView a fixed id, R.id.webview.
		webView.setId(R.id.webview);
		return webView;
	}

}
