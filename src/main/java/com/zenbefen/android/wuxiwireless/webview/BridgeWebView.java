/*
 * Keeps the state for both directions of the bridge. Named handlers and a default handler serve
 * calls from the page. Pending callbacks, keyed by ids made on this side, wait for the page's
 * answers to send. Each page start clears mBridgeLoaded, and each page finish injects the script
 * and flushes queued messages in order. Outgoing messages always pass through dispatchMessage on
 * the main looper. Incoming ones arrive from the client's url routing into handleMessage.
 */
package com.zenbefen.android.wuxiwireless.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A WebView with a JS bridge: the page calls the handlers registered here through
 * window.WebViewJavascriptBridge, and Java sends to the page with send().
 * Messages from the page arrive as SCHEME urls that HogeBridgeWebViewClient hands to handleMessage;
 * messages to the page go through javascript: urls.
 */
public class BridgeWebView extends WebView implements WebViewJavascriptBridge {

	/** The scheme of the urls by which the page's bridge script passes a message (JSON) to Java. */
	public static final String SCHEME = "hogebridge://";

	/** The page side of the bridge, loaded into each page once it has finished. */
	private static final String BRIDGE_JS = "(function(){"
			+ "if(window.WebViewJavascriptBridge){return;}"
			+ "var handlers={},callbacks={},uid=0,defaultHandler=null;"
			+ "function post(m){var f=document.createElement('iframe');f.style.display='none';"
			+ "f.src='" + SCHEME + "'+encodeURIComponent(JSON.stringify(m));document.documentElement.appendChild(f);"
			+ "setTimeout(function(){f.parentNode.removeChild(f);},0);}"
			+ "function str(d){return (d===undefined||d===null||typeof d==='string')?d:JSON.stringify(d);}"
			+ "function call(m,cb){if(cb){m.callbackId='cb_'+(++uid);callbacks[m.callbackId]=cb;}post(m);}"
			+ "window.WebViewJavascriptBridge={"
			+ "init:function(h){defaultHandler=h;},"
			+ "registerHandler:function(name,h){handlers[name]=h;},"
			+ "callHandler:function(name,data,cb){call({handlerName:name,data:str(data)},cb);},"
			+ "send:function(data,cb){call({data:str(data)},cb);},"
			+ "_handleMessageFromJava:function(m){"
			+ "if(m.responseId){var c=callbacks[m.responseId];delete callbacks[m.responseId];if(c){c(m.responseData);}return;}"
			+ "var h=m.handlerName?handlers[m.handlerName]:defaultHandler;"
			+ "var r=function(d){if(m.callbackId){post({responseId:m.callbackId,responseData:str(d)});}};"
			+ "if(h){h(m.data,r);}}};"
			+ "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady',false,false);document.dispatchEvent(e);"
			+ "})();";

	/**
	 * Filled by registerHandler; registering a second handler under the same name replaces the
	 * first.
	 */
	private Map<String, BridgeHandler> mMessageHandlers = new HashMap<String, BridgeHandler>();
	private BridgeHandler mDefaultHandler;
	/**
	 * Entries are added by send with a callback and removed on the first answer that carries their
	 * id; an id the page never answers stays in the map.
	 */
	private Map<String, CallBackFunction> mResponseCallbacks = new HashMap<String, CallBackFunction>();
	/**
	 * Incremented before use, so the first id is java_cb_1. Page-side ids use a cb_ prefix, so the
	 * two sets never collide.
	 */
	private long mUniqueId = 0;
	/** Messages for the page, held until the page has the bridge script. */
	private List<String> mStartupMessages = new ArrayList<String>();
	/**
	 * False from page start until the script is injected; it is read and written only on the main
	 * thread.
	 */
	private boolean mBridgeLoaded = false;
	/**
	 * Bound to the main looper so that dispatchMessage can be called from any thread.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	/** The Youzan page events subscribed to; kept only, as the Youzan SDK is not part of this build. */
	private List<Object> mEvents = new ArrayList<Object>();

	public BridgeWebView(Context context) {
		super(context);
		init();
	}

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		// JavaScript must be on for the injected script and the javascript: urls to run at all.
		getSettings().setJavaScriptEnabled(true);
		// This client performs the url routing and script injection; setBridgeWebViewClient
		// accepts only this type, so a replacement client keeps both.
		setWebViewClient(new HogeBridgeWebViewClient());
	}

	public void setBridgeWebViewClient(HogeBridgeWebViewClient client) {
		setWebViewClient(client);
	}

	/** Registers the handler the page reaches by callHandler(name, ...). */
	public void registerHandler(String name, BridgeHandler handler) {
		mMessageHandlers.put(name, handler);
	}

	/** Sets the handler for the page's send(...), which names no handler. */
	public void setDefaultHandler(BridgeHandler handler) {
		mDefaultHandler = handler;
	}

	@Override
	public void send(String data) {
		send(data, null);
	}

	/** Sends data to the page's default handler; its answer goes to responseCallback. */
	@Override
	public void send(String data, CallBackFunction responseCallback) {
		try {
			JSONObject message = new JSONObject();
			message.put("data", data);
			if (responseCallback != null) {
				// The page sends this id back as responseId in a SCHEME url, and handleMessage
				// then removes the callback and calls it.
				String callbackId = "java_cb_" + (++mUniqueId);
				mResponseCallbacks.put(callbackId, responseCallback);
				message.put("callbackId", callbackId);
			}
			dispatchMessage(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** Youzan page events (share data, user info); returns this view so calls chain. */
	public BridgeWebView subscribe(Object event) {
		mEvents.add(event);
		return this;
	}

	/** Youzan's page share; without the Youzan SDK nothing is shared. */
	public void sharePage() {
	}

	/** Handles one SCHEME url from the page: an answer to a send, or a call to a handler. */
	void handleMessage(String url) {
		try {
			JSONObject message = new JSONObject(Uri.decode(url.substring(SCHEME.length())));
			// An answer carries responseId and names no handler, so it ends here whether or not a
			// callback was waiting.
			if (message.has("responseId")) {
				CallBackFunction callback = mResponseCallbacks.remove(message.getString("responseId"));
				if (callback != null) {
					callback.onCallBack(message.optString("responseData", null));
				}
				return;
			}
			// A call made without a callback has no id; the response object below then does
			// nothing when the handler calls it.
			final String callbackId = message.optString("callbackId", null);
			CallBackFunction response = new CallBackFunction() {
				@Override
				public void onCallBack(String data) {
					if (callbackId == null) {
						return;
					}
					try {
						JSONObject answer = new JSONObject();
						answer.put("responseId", callbackId);
						answer.put("responseData", data);
						dispatchMessage(answer);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			// A handlerName with no registered handler gives null and the call is dropped, even
			// when a default handler is set.
			BridgeHandler handler = message.has("handlerName") ? mMessageHandlers.get(message.getString("handlerName")) : mDefaultHandler;
			if (handler != null) {
				// The handler may call response later or from another thread; dispatchMessage
				// posts to the main looper either way.
				handler.handler(message.optString("data", null), response);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** A new page has no bridge until it finishes loading. */
	void onBridgePageStarted() {
		mBridgeLoaded = false;
	}

	/** Loads the bridge script into the finished page, then the messages held for it. */
	void onBridgePageFinished() {
		// Injected again on every finished page; the script returns at once if the bridge object
		// already exists.
		loadUrl("javascript:" + BRIDGE_JS);
		mBridgeLoaded = true;
		// Queued messages run after the script and in the order they were sent, so
		// _handleMessageFromJava exists when they arrive.
		for (String js : mStartupMessages) {
			loadUrl(js);
		}
		mStartupMessages.clear();
	}

	/** Handlers may answer from any thread, so the page is called on the main thread. */
	private void dispatchMessage(JSONObject message) {
		// The javascript: url is url-decoded before it runs, so each % is escaped first. For
		// example, 50% is sent as 50%25 and reaches the page as 50%.
		final String js = "javascript:WebViewJavascriptBridge._handleMessageFromJava(" + message.toString().replace("%", "%25") + ");";
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The flag is checked when the post runs, not when it is queued, so a message sent
				// while a page is loading waits for onBridgePageFinished.
				if (mBridgeLoaded) {
					loadUrl(js);
				} else {
					mStartupMessages.add(js);
				}
			}
		});
	}
}
