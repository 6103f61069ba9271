/*
 * Replacement for okhttputils (com.zhy.http.okhttp): builds GET and form POST requests and sends
 * them through okhttp3; callbacks come on the main looper. initClient sets the OkHttpClient to use,
 * so a test can hand in one with an interceptor.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/** Entry point of the HTTP helper. */
public class OkHttpUtils {
	private static OkHttpUtils mInstance;

	private final OkHttpClient mOkHttpClient;

	private OkHttpUtils(OkHttpClient okHttpClient) {
		mOkHttpClient = okHttpClient != null ? okHttpClient : new OkHttpClient();
	}

	/** Uses this client from now on (a default one when null). */
	public static synchronized OkHttpUtils initClient(OkHttpClient okHttpClient) {
		// Each call replaces the instance and its client here, unlike okhttputils, which keeps the
		// first instance and ignores clients passed in later.
		mInstance = new OkHttpUtils(okHttpClient);
		return mInstance;
	}

	public static synchronized OkHttpUtils getInstance() {
		if (mInstance == null) {
			mInstance = new OkHttpUtils(null);
		}
		return mInstance;
	}

	public static GetBuilder get() {
		return new GetBuilder();
	}

	public static PostFormBuilder post() {
		return new PostFormBuilder();
	}

	public OkHttpClient getOkHttpClient() {
		return mOkHttpClient;
	}

	/** The main-looper handler callbacks are delivered through. */
	public Handler getDelivery() {
		return new Handler(Looper.getMainLooper());
	}

	/** Cancels the waiting and running requests with this tag; their callbacks are not called. */
	public void cancelTag(Object tag) {
		for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
		for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
	}
}
