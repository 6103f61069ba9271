/* Part of the okhttputils replacement: what a request reports back; everything but parseNetworkResponse runs on the main looper. */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/** The answer handler of a request. */
public abstract class Callback<T> {

	/** Upload progress, 0..1. */
	public void inProgress(float progress) {
	}

	/** Download progress, 0..1 of total bytes. */
	public void inProgress(float progress, long total) {
	}

	/** Turns a 2xx reply into the result; runs on the network thread. */
	public abstract T parseNetworkResponse(Response response) throws Exception;

	public abstract void onError(Call call, Exception e);

	public abstract void onResponse(T response);
}
