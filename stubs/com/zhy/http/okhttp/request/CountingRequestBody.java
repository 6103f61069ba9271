/* Part of the okhttputils replacement: a request body that reports upload progress (0..1) to Callback.inProgress(float) on the main looper. */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/** Counts the bytes of a body as it is sent. */
class CountingRequestBody extends RequestBody {
	private final RequestBody mDelegate;
	private final Callback<?> mCallback;

	CountingRequestBody(RequestBody delegate, Callback<?> callback) {
		mDelegate = delegate;
		mCallback = callback;
	}

	@Override
	public MediaType contentType() {
		return mDelegate.contentType();
	}

	@Override
	public long contentLength() throws IOException {
		return mDelegate.contentLength();
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		final long total = contentLength();
		BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
			private long written;

			@Override
			public void write(Buffer source, long byteCount) throws IOException {
				super.write(source, byteCount);
				written += byteCount;
				// Upload progress goes out only when the body's length is known and above zero;
				// okhttputils reports it for every write without this check.
				if (total > 0) {
					final float progress = written * 1.0f / total;
					OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
						@Override
						public void run() {
							mCallback.inProgress(progress);
						}
					});
				}
			}
		});
		mDelegate.writeTo(counting);
		counting.flush();
	}
}
