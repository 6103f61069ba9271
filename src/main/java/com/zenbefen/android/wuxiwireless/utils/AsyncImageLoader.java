/*
 * Loads network images into ImageViews through a disk cache, doing file and network work on a
 * five-thread pool. loadImageView keys the cache file by the md5 of the URL, shows it when it
 * already has bytes, and otherwise downloads it with HttpURLConnection while reporting percent to
 * the optional callback. setBitmapToImageView decodes the file and posts it to the view through a
 * Handler, adding a fade-in when the loader was built with a duration. The cache directory comes
 * from StorageUtils when the loader is constructed.
 */
package com.zenbefen.android.wuxiwireless.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.zenbefen.android.library.basewx.utils.StorageUtils;
import com.zenbefen.android.library.basewx.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * 异步加载网络图片
 * 
 */
public class AsyncImageLoader {

	private Animation fade_in_anim;
	/**
	 * Up to five downloads run at once; further requests wait in the pool's queue.
	 */
	private ExecutorService _service = Executors.newFixedThreadPool(5);
	private boolean isShowAnim;
	public String path = null;
	/**
	 * Bound to the Looper of the thread that builds the loader, which must have one; bitmaps reach
	 * their views through it.
	 */
	private Handler handler = new Handler();

	public AsyncImageLoader(Context mContext) {
		path = StorageUtils.getPath(mContext);
	}

	/**
	 * Only this constructor turns on the fade-in, and setFillAfter keeps the view at full opacity
	 * after it ends.
	 */
	public AsyncImageLoader(Context mContext, int animDuration) {
		path = StorageUtils.getPath(mContext);
		isShowAnim = true;
		fade_in_anim = new AlphaAnimation(0.0f, 1.0f);
		fade_in_anim.setDuration(animDuration);
		fade_in_anim.setFillAfter(true);
		fade_in_anim.setInterpolator(new AccelerateDecelerateInterpolator());
	}

	public interface loadPercentCallBack {
		public void onFailure();

		public void setPercent(int percent);
	}

	/**
	 * Shared by all requests and called from pool threads, not from the handler's thread.
	 */
	public loadPercentCallBack mPercentCallBack;

	public void setmPercentCallBack(loadPercentCallBack mPercentCallBack) {
		this.mPercentCallBack = mPercentCallBack;
	}

	public void loadImageView(final String imgUrl, final ImageView imageView) {
		_service.submit(new Runnable() {
			public void run() {
				FileOutputStream fos = null;
				File parentFile, tempFile = null;
				HttpURLConnection conn = null;
				try {
					parentFile = new File(path);
					if (!parentFile.exists()) {// 判断文件夹存在
						parentFile.mkdirs();
					}

					// Creating the cache file empty up front means a missing file and an empty one
					// both take the download branch below.
					tempFile = new File(path, Util.md5(imgUrl));
					if (!tempFile.exists()) { // 判断文件存在
						tempFile.createNewFile();
					}

					// Any non-empty cached file counts as complete and is shown without network
					// access.
					if (tempFile.exists() && tempFile.length() > 0) {
						if (mPercentCallBack != null) {
							mPercentCallBack.setPercent(100);
						}
						setBitmapToImageView(imageView, imgUrl);
					} else {
						if (Util.isConnected()) {
							fos = new FileOutputStream(tempFile);
							URL url = new URL(imgUrl);
							conn = (HttpURLConnection) url.openConnection();
							conn.setConnectTimeout(60000);// 设置连接超时为60秒
							conn.setRequestMethod("GET");// 从服务器获取数据
							// Only status 200 is treated as success; otherwise the empty cache
							// file stays and a later call tries again.
							if (conn.getResponseCode() == 200) {
								InputStream in = conn.getInputStream();
								float currentSize = 0;
								float totalSize = conn.getContentLength();
								byte[] buffer = new byte[2048];
								int len = -1;
								while ((len = in.read(buffer)) != -1) {
									fos.write(buffer, 0, len);
									currentSize += len;
									// Example: 4096 of 8192 bytes gives 50; getContentLength
									// returns -1 when the size is unknown, which makes the percent
									// negative.
									int percent = (int) (100 * currentSize / totalSize);
									if (mPercentCallBack != null) {
										mPercentCallBack.setPercent(percent);
									}
								}
								setBitmapToImageView(imageView, imgUrl);
							} else {
								if (mPercentCallBack != null) {
									mPercentCallBack.onFailure();
								}
							}
						} else {
							if (mPercentCallBack != null) {
								mPercentCallBack.onFailure();
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Deleting the partly written file keeps a truncated image from counting as a
					// cache hit on a later call.
					if (tempFile != null)
						tempFile.delete();
					if (mPercentCallBack != null) {
						mPercentCallBack.onFailure();
					}
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	private void setBitmapToImageView(final ImageView imageView, final String imgUrl) {
		// Decoding happens on the calling pool thread; only setting the bitmap and starting the
		// animation are posted to the handler's thread.
		final Bitmap bitmap = BitmapFactory.decodeFile(path + Util.md5(imgUrl));
		handler.post(new Runnable() {

			@Override
			public void run() {
				imageView.setImageBitmap(bitmap);
				if (isShowAnim) {
					imageView.startAnimation(fade_in_anim);
				}
			}
		});
	}
}
