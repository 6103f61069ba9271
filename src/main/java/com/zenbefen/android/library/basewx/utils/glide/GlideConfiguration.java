/*
 * Glide module that puts the disk cache, up to 100 MB, in the glide_cache folder under the path
 * StorageUtils.getPath returns, and sets the view tag id Glide uses. Glide calls applyOptions
 * while it builds its instance, and registerComponents adds nothing.
 */
package com.zenbefen.android.library.basewx.utils.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.zenbefen.android.library.basewx.R;
import com.zenbefen.android.library.basewx.utils.StorageUtils;

/**
 * Glide配置：磁盘缓存放在应用文件目录下的CACHEDIR
 */
public class GlideConfiguration implements GlideModule {

	public static final String CACHEDIR = "glide_cache";
	/**
	 * 100 * 1024 * 1024 = 104,857,600 bytes.
	 */
	private static final int CACHE_SIZE = 100 * 1024 * 1024;

	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		builder.setDiskCache(new DiskLruCacheFactory(StorageUtils.getPath(context), CACHEDIR, CACHE_SIZE));
		// Glide keeps its request under its own tag key, so the views' own setTag stays free.
		ViewTarget.setTagId(R.id.glide_tag_id);
	}

	@Override
	public void registerComponents(Context context, Glide glide) {
	}

}
