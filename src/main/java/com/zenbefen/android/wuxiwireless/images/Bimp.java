/*
 * Holds the image-picking state as static lists that every screen of the flow reads and changes in
 * place, plus a helper that rotates a bitmap.
 */
package com.zenbefen.android.wuxiwireless.images;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.List;

/**
 * 选图的共享状态：drr为已确认的图片路径，cameradrr为未确认的拍照路径，tempSelectBitmap为相册中未确认的选择
 */
public class Bimp {

	public static int max = 0;
	public static List<String> drr = new ArrayList<String>();
	public static List<String> cameradrr = new ArrayList<String>();
	public static List<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

	/** 顺时针旋转degree度，0度或bitmap为null时原样返回 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		// Any multiple of 360, negative ones too, returns the very same bitmap object instead of a
		// new one.
		if (bitmap == null || degree % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
