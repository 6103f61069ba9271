/*
 * Helpers for showing prize pictures and measuring the status bar. loadImage chooses between a
 * placeholder and a real load. For a real load it hands the URL, placeholder, the picture's own
 * size and the target size to ImageLoaderUtil in one config map. isActivityRun guards loadImage by
 * reporting whether an Activity context is finishing or destroyed. getStatusBarHeight2 reads the
 * platform's status-bar dimension through reflection.
 */
package com.zenbefen.android.wuxiwireless.shake.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zenbefen.android.library.basewx.utils.ConvertUtils;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.wuxiwireless.bean.PicBean;

import java.lang.reflect.Field;
import java.util.HashMap;

public class ShakeRadiovisorUtils {
	
	/**
	 * 加载图片
	 * @param context
	 * @param picBean
	 * @param imageView
	 * @param width
	 * @param height
	 * @param defaultPic
	 */
	public static void loadImage(Context context, PicBean picBean, ImageView imageView, int width, int height, int defaultPic) {
		// 0 means no placeholder was given; the detail screen passes 0 and so gets def_50.
		if (defaultPic == 0) {
			defaultPic = ImageLoaderUtil.def_50;
		}

		// Returns early with the placeholder when there is no picture or the Activity is finishing
		// or destroyed, so no load starts for a closing screen.
		if (picBean == null || isActivityRun(context)) {
			imageView.setImageResource(defaultPic);
			return;
		}
		if (TextUtils.isEmpty(picBean.getUrl())) {
			imageView.setImageResource(defaultPic);
		}else {
			HashMap<String, Object> configs = new HashMap<String, Object>();
			configs.put(ImageLoaderUtil.IMAGE_URL, TextUtils.isEmpty(picBean.getUrl())?"":picBean.getUrl());
			
			// The picture's own size comes from its strings through ConvertUtils.toInt with
			// default 0. An empty imgheight keeps pic_h at 0, so a width of 640 gives "640,0".
			int pic_w = 0;
			if (!TextUtils.isEmpty(picBean.getImgwidth())) {
				pic_w = ConvertUtils.toInt(picBean.getImgwidth(),0);
			}
			
			int pic_h = 0;
			if (!TextUtils.isEmpty(picBean.getImgheight())) {
				pic_h = ConvertUtils.toInt(picBean.getImgheight(),0);
			}
			
			configs.put(ImageLoaderUtil.PLEASE_HOLDER, defaultPic);
			configs.put(ImageLoaderUtil.ORIGINAL_WIDTH_HEIGHT, pic_w + "," + pic_h);
			configs.put(ImageLoaderUtil.WIDTH_HEIGHT, width + "," + height);
			ImageLoaderUtil.loadingImg(context,imageView, configs, null);
		}
	}
	
	/**
	 * 判断activity是否已经销毁
	 */
	@SuppressLint("NewApi")
	private static boolean isActivityRun(Context context) {
		// Returns false for any non-Activity context, so loadImage then goes ahead. isDestroyed
		// exists only from API 17, so older versions use isFinishing, and @SuppressLint silences
		// the lint warning for the newer call.
		boolean isRun = false;

		if ((context instanceof Activity)) {
				if (Build.VERSION.SDK_INT < 17) {
					isRun = ((Activity)context).isFinishing();
				} else {
					isRun = ((Activity)context).isDestroyed();
				}
		}

		return isRun;
	}
	
	/**
	 * 方式2，根据R.internal.dimens redClass类的字段反射得到的资源ID，再根据ID获取高度
	 * 
	 * @param activity
	 * @return
	 */
	public static int getStatusBarHeight2(Activity activity) {
		// Loads the internal dimen class and reads its status_bar_height field as a resource id,
		// then resolves it in pixels with the activity's resources. Any failure is printed and 0
		// is returned.
		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = activity.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}
}
