/*
 * Offers two decoders: one decodes at full size; the other reads the bounds first, picks a
 * power-of-two sample size against 480x800, then decodes again.
 */
package com.zenbefen.android.wuxiwireless.submit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files, scaled down for upload and display.
 */
public class HandlerImage {

	/** 缩小后的目标尺寸 */
	private static final int REQ_WIDTH = 480;
	private static final int REQ_HEIGHT = 800;

	/**
	 * 按 480x800 计算采样率后解码，如 1920x2560 的照片按 inSampleSize=2 解码为 960x1280；文件不可读时返回 null
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated.
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, REQ_WIDTH, REQ_HEIGHT);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 原尺寸解码；文件不可读时返回 null
	 */
	public static Bitmap getBitmapFromFile(String filePath) {
		return BitmapFactory.decodeFile(filePath);
	}

	/**
	 * 2 的幂，取最大的一个使解码后宽高仍不小于要求的宽高
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int width = options.outWidth;
		int height = options.outHeight;
		int inSampleSize = 1;
		// The loop halves only while both sides stay at or above the target. A 4000x3000 photo
		// stops at 2, since 3000/4 = 750 is under 800, and decodes to 2000x1500. An unreadable
		// file leaves the size at -1 and gives 1.
		while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
