/*
 * Wraps Glide so every image request is decoded as a Bitmap and sent to an ImageView or a
 * callback. The URL-and-view overloads fill in 0 or null and funnel into the seven-argument
 * loadingImg. That method adds a placeholder, a fixed size and a listener only when their
 * arguments ask for them. The config-map overload parses its entries and calls the same method.
 * clearImageCache empties both the memory and disk caches.
 */
package com.zenbefen.android.library.basewx.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.zenbefen.android.library.basewx.R;

/**
 * 图片加载（Glide），图片都以Bitmap加载
 */
public class ImageLoaderUtil {

	/** 默认图 */
	public static final int def_580x330 = R.drawable.default_pic_580x330;
	public static final int def_600x200 = R.drawable.default_pic_600x200;
	public static final int def_330x210 = R.drawable.default_pic_330x210;
	public static final int def_transparent = R.drawable.transparent_pic;

	/**
	 * 加载结果；onResourceReady收到的是Bitmap
	 */
	public interface LoadingImageListener {
		<T> void onResourceReady(T resource);

		void onLoadFailed();
	}

	public static void loadingImg(Context context, String url, ImageView view) {
		loadingImg(context, url, view, 0, null, 0, 0);
	}

	/** 加载drawable资源 */
	public static void loadingImg(Context context, int resId, ImageView view) {
		Glide.with(context).load(resId).asBitmap().into(view);
	}

	public static void loadingImg(Context context, String url, ImageView view, int width, int height) {
		loadingImg(context, url, view, 0, null, width, height);
	}

	public static void loadingImg(Context context, String url, ImageView view, int defImg) {
		loadingImg(context, url, view, defImg, null, 0, 0);
	}

	/** defImg：加载中和失败时显示的图 */
	public static void loadingImg(Context context, String url, ImageView view, int defImg, int width, int height) {
		loadingImg(context, url, view, defImg, null, width, height);
	}

	public static void loadingImg(Context context, String url, ImageView view, int defImg, LoadingImageListener listener) {
		loadingImg(context, url, view, defImg, listener, 0, 0);
	}

	/**
	 * width、height都大于0时按此尺寸加载，否则按控件尺寸；defImg为0时没有默认图；listener可为null
	 */
	public static void loadingImg(Context context, String url, ImageView view, int defImg, final LoadingImageListener listener, int width, int height) {
		BitmapRequestBuilder<String, Bitmap> builder = Glide.with(context).load(url).asBitmap();
		if (defImg != 0) {
			// The same drawable is shown while loading and on failure; no separate error image is
			// set here.
			builder = builder.placeholder(defImg).error(defImg);
		}
		// Both sizes must be positive. Width 300 with height 0 is ignored, and the view's size is
		// used instead.
		if (width > 0 && height > 0) {
			builder = builder.override(width, height);
		}
		if (listener != null) {
			builder = builder.listener(new RequestListener<String, Bitmap>() {
				@Override
				public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
					listener.onLoadFailed();
					// Returning false lets Glide continue its normal handling, so the view still
					// shows the bitmap or the error image after the listener has run.
					return false;
				}

				@Override
				public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
					listener.onResourceReady(resource);
					return false;
				}
			});
		}
		builder.into(view);
	}

	/**
	 * 只取Bitmap，不显示到控件
	 */
	public static void loadingImg(Context context, String url, final LoadingImageListener listener) {
		// With no view, the result reaches the caller only through the listener, so the listener
		// must be non-null here. It receives either the decoded Bitmap or an onLoadFailed call.
		Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				listener.onResourceReady(resource);
			}

			@Override
			public void onLoadFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
				listener.onLoadFailed();
			}
		});
	}

	/** 不带渐显动画 */
	public static void loadingImgWithOutAnim(Context context, String url, ImageView view) {
		Glide.with(context).load(url).asBitmap().dontAnimate().into(view);
	}

	/** 清除内存和磁盘中的图片缓存 */
	public static void clearImageCache(Context context) {
		final Context appContext = context.getApplicationContext();
		// Glide needs clearMemory on the main thread and clearDiskCache off it, hence the split.
		// The application context keeps the worker thread from holding an Activity.
		Glide.get(appContext).clearMemory();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Glide.get(appContext).clearDiskCache();
			}
		}).start();
	}

	/** 小图的默认图 */
	public static final int def_50 = R.drawable.default_pic_60x60;

	/** 加载本地图片文件；defImg为0时没有默认图 */
	public static void loadingImg(Context context, java.io.File file, ImageView view, int defImg) {
		BitmapRequestBuilder<java.io.File, Bitmap> builder = Glide.with(context).load(file).asBitmap();
		if (defImg != 0) {
			builder = builder.placeholder(defImg).error(defImg);
		}
		builder.into(view);
	}

	/** loadingImg(Context, ImageView, HashMap, listener)的配置键：图片地址、默认图、原图尺寸与显示尺寸（"宽,高"） */
	public static final String IMAGE_URL = "image_url";
	public static final String PLEASE_HOLDER = "please_holder";
	public static final String ORIGINAL_WIDTH_HEIGHT = "original_width_height";
	public static final String WIDTH_HEIGHT = "width_height";

	/** 按配置加载：IMAGE_URL地址，PLEASE_HOLDER默认图，WIDTH_HEIGHT为"宽,高"时按此尺寸加载 */
	public static void loadingImg(Context context, ImageView view, java.util.HashMap<String, Object> configs, LoadingImageListener listener) {
		Object url = configs.get(IMAGE_URL);
		Object defImg = configs.get(PLEASE_HOLDER);
		int width = 0;
		int height = 0;
		Object size = configs.get(WIDTH_HEIGHT);
		// A value such as "300,200" gives width 300 and height 200, with 0 passed as toInt's
		// fallback. A 0 from either part means the view's own size is used.
		if (size != null && size.toString().contains(",")) {
			String[] wh = size.toString().split(",");
			width = ConvertUtils.toInt(wh[0], 0);
			height = ConvertUtils.toInt(wh[1], 0);
		}
		// A missing IMAGE_URL loads "". PLEASE_HOLDER counts only when it is an Integer, so a
		// drawable id stored as a String or Long gives no default image.
		loadingImg(context, url == null ? "" : url.toString(), view, defImg instanceof Integer ? (Integer) defImg : 0, listener, width, height);
	}

}
