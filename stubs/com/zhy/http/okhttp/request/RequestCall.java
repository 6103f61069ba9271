/*
 * Part of the okhttputils replacement: sends one built request with okhttp3's enqueue. A reply
 * that is not 2xx, a network failure or a parse failure goes to onError; callbacks of cancelled
 * calls are dropped.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** A request ready to send. */
public class RequestCall {
	private final Request mRequest;
	private long mConnTimeOut;

	public RequestCall(Request request) {
		mRequest = request;
	}

	/** Connect timeout in milliseconds. */
	public RequestCall connTimeOut(long connTimeOut) {
		mConnTimeOut = connTimeOut;
		return this;
	}

	public <T> void execute(final Callback<T> callback) {
		OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
		if (mConnTimeOut > 0) {
			// newBuilder keeps the dispatcher, so cancelTag still finds this call.
			client = client.newBuilder().connectTimeout(mConnTimeOut, TimeUnit.MILLISECONDS).build();
		}
		Request request = mRequest;
		if (request.body() != null) {
			request = request.newBuilder().method(request.method(), new CountingRequestBody(request.body(), callback)).build();
		}
		client.newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				sendError(call, e, callback);
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					if (!response.isSuccessful()) {
						sendError(call, new IOException("request failed, response code is " + response.code()), callback);
						return;
					}
					sendResponse(call, callback.parseNetworkResponse(response), callback);
				} catch (Exception e) {
					sendError(call, e, callback);
				} finally {
					response.close();
				}
			}
		});
	}

	private static <T> void sendResponse(final Call call, final T result, final Callback<T> callback) {
		OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
			@Override
			public void run() {
				// A cancelled call gets no callback here, whereas okhttputils reports it to
				// onError with a "Canceled!" IOException.
				if (!call.isCanceled()) {
					callback.onResponse(result);
				}
			}
		});
	}

	private static void sendError(final Call call, final Exception e, final Callback<?> callback) {
		OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
			@Override
			public void run() {
				if (!call.isCanceled()) {
					callback.onError(call, e);
				}
			}
		});
	}
}
