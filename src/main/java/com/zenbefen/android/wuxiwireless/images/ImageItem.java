/*
 * Serializable, so whole lists of it can travel in intent extras, as the folder grid receives
 * them.
 */
package com.zenbefen.android.wuxiwireless.images;

import java.io.Serializable;

/** 相册中的一张图片 */
public class ImageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
