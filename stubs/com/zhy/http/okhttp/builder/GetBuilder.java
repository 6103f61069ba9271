/* Part of the okhttputils replacement: builds a GET request. */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

/** Builds a GET request. */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

	@Override
	public RequestCall build() {
		return new RequestCall(newRequestBuilder().get().build());
	}
}
