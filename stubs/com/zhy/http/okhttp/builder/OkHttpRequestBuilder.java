/* Part of the okhttputils replacement: what every request builder takes (url, tag, headers). */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.Request;

/** Base of the request builders. */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {
	protected String url;
	protected Object tag;
	protected Map<String, String> headers;

	@SuppressWarnings("unchecked")
	public T url(String url) {
		this.url = url;
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T tag(Object tag) {
		this.tag = tag;
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T headers(Map<String, String> headers) {
		this.headers = headers;
		return (T) this;
	}

	public abstract RequestCall build();

	/** A builder with the url, tag and headers set. */
	protected Request.Builder newRequestBuilder() {
		Request.Builder builder = new Request.Builder().url(url).tag(tag);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				builder.addHeader(header.getKey(), header.getValue());
			}
		}
		return builder;
	}
}
