/*
 * Returns the app's external files directory, or the internal cache directory when that is null,
 * with a trailing '/' so callers can append a file name.
 */
package com.zenbefen.android.library.basewx.utils;

import android.content.Context;

import java.io.File;

/**
 * 应用文件的存放位置
 */
public class StorageUtils {

	/**
	 * 可写的文件目录，以'/'结尾：外部存储的应用目录，不可用时为缓存目录
	 */
	public static String getPath(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getCacheDir();
		}
		String path = dir.getAbsolutePath();
		return path.endsWith("/") ? path : path + "/";
	}

}
