/*
 * Copies the display's pixel width, height and density into shared Variable fields, so it must run
 * before any code reads them.
 */
package com.zenbefen.android.library.basewx.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.zenbefen.android.library.basewx.common.Variable;

/**
 * 屏幕尺寸
 */
public class ScreenUtil {

	/** 屏幕宽高（像素）和密度存入Variable.WIDTH、HEIGHT、DESITY */
	public static void initScreenProperties(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		Variable.WIDTH = dm.widthPixels;
		Variable.HEIGHT = dm.heightPixels;
		Variable.DESITY = dm.density;
	}

}
