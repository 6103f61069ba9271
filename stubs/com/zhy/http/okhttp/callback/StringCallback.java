/* Part of the okhttputils replacement: hands over the reply body as a String. */
package com.zhy.http.okhttp.callback;

import java.io.IOException;

import okhttp3.Response;

/** A callback for text replies. */
public abstract class StringCallback extends Callback<String> {

	@Override
	public String parseNetworkResponse(Response response) throws IOException {
		return response.body().string();
	}
}
