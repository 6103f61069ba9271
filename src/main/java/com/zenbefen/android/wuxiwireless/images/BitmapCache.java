/*
 * Loads local images for list cells off the main thread and keeps each decoded bitmap behind a
 * soft reference, so the system may reclaim it under memory pressure. The callback always runs on
 * the main thread: at once on a cache hit, otherwise once a new background thread has decoded the
 * file and posted the result back.
 */
package com.zenbefen.android.wuxiwireless.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/** 在后台读取本地图片的缩略图，读过的留在内存里 */
public class BitmapCache {

	public interface ImageCallback {
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}

	private static final int THUMB_SIZE = 256;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	/** 有缩略图时读缩略图，否则读原图；回调的params[0]为sourcePath */
	public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath,
			final ImageCallback callback) {
		if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(sourcePath)) {
			return;
		}
		// The cache key is the path actually read, so the same image read via its thumbnail and
		// via its source is stored under two keys.
		final String path = TextUtils.isEmpty(thumbPath) ? sourcePath : thumbPath;
		SoftReference<Bitmap> reference = imageCache.get(path);
		final Bitmap cached = reference == null ? null : reference.get();
		if (cached != null) {
			if (callback != null) {
				callback.imageLoad(iv, cached, sourcePath);
			}
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(path);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A failed decode is not cached, so the next request tries the file again;
						// the callback still receives the null.
						if (bitmap != null) {
							imageCache.put(path, new SoftReference<Bitmap>(bitmap));
						}
						if (callback != null) {
							callback.imageLoad(iv, bitmap, sourcePath);
						}
					}
				});
			}
		}).start();
	}

	private static Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Halves while both halved sides stay at least THUMB_SIZE: a 1000x3000 image gets sample 2
		// and decodes to 500x1500, since 1000/4 is below 256.
		while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
