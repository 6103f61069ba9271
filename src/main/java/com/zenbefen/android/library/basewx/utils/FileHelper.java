/*
 * Loads the raw module registry into the shared Variable.mModuleMap at startup, measures a file or
 * a whole directory tree and formats the byte count, and writes a Bitmap to disk as PNG.
 * initModule reads the whole resource as UTF-8 text before parsing it as a JSON array. The size
 * helpers sum lengths recursively first and format only once at the end.
 */
package com.zenbefen.android.library.basewx.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.zenbefen.android.library.basewx.R;
import com.zenbefen.android.library.basewx.bean.ModuleBean;
import com.zenbefen.android.library.basewx.common.Variable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

/**
 * 文件工具：模块注册表(res/raw/module)的读取、文件大小、图片保存
 */
public class FileHelper {

	/**
	 * 读取 res/raw/module，按 module_id 填入 Variable.mModuleMap；
	 * 每项为 {"module_id":..,"title":..,"normal":列表Fragment类名,"detail":详情Activity类名}
	 */
	public static void initModule(Context context) {
		InputStream is = context.getResources().openRawResource(R.raw.module);
		try {
			// A missing module_id makes getString throw, which ends the loop early. Entries
			// already put stay in the map, and a later entry with the same module_id replaces an
			// earlier one.
			JSONArray array = new JSONArray(readString(is));
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				ModuleBean bean = new ModuleBean();
				bean.setModule_id(obj.getString("module_id"));
				bean.setTitle(obj.optString("title", null));
				bean.setNormal(obj.optString("normal", null));
				bean.setDetail(obj.optString("detail", null));
				Variable.mModuleMap.put(bean.getModule_id(), bean);
			}
		} catch (Exception e) {
			Util.e("FileHelper-initModule error:" + e);
		} finally {
			Util.closeStream(is);
		}
	}

	private static String readString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		// Decoding only after all bytes are collected keeps a multi-byte UTF-8 character intact
		// when it falls across two 1024-byte reads.
		return out.toString("UTF-8");
	}

	/**
	 * 文件或目录（含子目录）的大小，如"1.5KB"；不存在时为"0Byte"
	 */
	public static String getFileSize(File file) {
		return formatFileSize(getLength(file));
	}

	private static long getLength(File file) {
		if (file.isDirectory()) {
			long size = 0;
			File[] files = file.listFiles();
			// listFiles gives null when the directory cannot be listed, so that branch adds 0. A
			// path that does not exist is not a directory and its length() is 0, which gives
			// "0Byte".
			if (files != null) {
				for (File f : files) {
					size += getLength(f);
				}
			}
			return size;
		}
		return file.length();
	}

	private static String formatFileSize(long size) {
		// Each unit is the size divided by 1024 to the power of its rank, with at most two
		// decimals: 1536 becomes "1.5KB", 1500000 becomes "1.43MB", and 1023 stays "1023Byte".
		DecimalFormat df = new DecimalFormat("#.##");
		if (size < 1024) {
			return df.format((double) size) + "Byte";
		} else if (size < 1048576) {
			return df.format((double) size / 1024) + "KB";
		} else if (size < 1073741824) {
			return df.format((double) size / 1048576) + "MB";
		}
		return df.format((double) size / 1073741824) + "GB";
	}

	/**
	 * 把图片以PNG保存到path
	 */
	public static void savBitmap(Bitmap bitmap, String path) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(path));
		try {
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} finally {
			Util.closeStream(out);
		}
	}
}
