/* Stand-in for the Youdao ads SDK's ImageService: there are no ad images, so every fetch fails (onFail, on the main looper). */
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;

/** Fetches ad images. */
public class ImageService {

	public interface ImageServiceListener {
		void onSuccess(Map<String, Bitmap> bitmaps);

		void onFail();
	}

	public static void get(Context context, List<String> urls, final ImageServiceListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onFail();
			}
		});
	}
}
