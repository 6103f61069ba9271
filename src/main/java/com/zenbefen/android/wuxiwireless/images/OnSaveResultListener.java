/*
 * Called by onUploadResult only after the JPEG file has been written.
 */
package com.zenbefen.android.wuxiwireless.images;

/** 拍照保存完成后得到文件路径 */
public interface OnSaveResultListener {
	void onSaveImageResult(String filepath);
}
