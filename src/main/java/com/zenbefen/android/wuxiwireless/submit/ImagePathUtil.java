/*
 * Maps an image Uri to a file path according to its kind. Document Uris from the storage,
 * downloads and media providers are unpacked from the document id. Plain content Uris are queried
 * for the _data column, file Uris give their path, and anything else returns null.
 */
package com.zenbefen.android.wuxiwireless.submit;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Resolves the file path behind an image Uri from the picker, including API 19 document Uris.
 */
public class ImagePathUtil {

	/**
	 * 文档 Uri(外部存储、下载、媒体库)、content Uri 与 file Uri 转为文件路径；无法解析时返回 null
	 */
	@TargetApi(19)
	public static String getPath(Context context, Uri uri) {
		if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				// 如 "primary:DCIM/a.jpg"
				String[] split = docId.split(":");
				// Only the primary volume is mapped; other volumes fall through and return null.
				if ("primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
				if (docId.startsWith("raw:")) {
					// A raw: id already holds the path after its four-character prefix.
					return docId.substring(4);
				}
				try {
					// Otherwise the id must be numeric and is appended to the public downloads
					// Uri; a non-numeric id returns null.
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
					return getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				// 如 "image:12"
				String[] split = docId.split(":");
				// The part after the colon is the media id, which is looked up as _ID in the
				// external images table.
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[] { split[1] });
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * 查询 uri 的 _data 列
	 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws IllegalArgumentException if the result has no _data
				// column; the finally block still closes the cursor.
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
