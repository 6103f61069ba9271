/*
 * Eagerly built singleton that maps smiley text codes to asset image names; the LinkedHashMap
 * keeps insertion order, and get returns the live map itself.
 */
package com.zenbefen.android.library.basewx.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表情：文字代码 → assets/sina_pic/下的图片文件名
 */
public class SmileyMap {

	private static SmileyMap mInstance = new SmileyMap();

	private Map<String, String> map = new LinkedHashMap<String, String>();

	private SmileyMap() {
		map.put("[微笑]", "smile.png");
		map.put("[哈哈]", "laugh.png");
	}

	public static SmileyMap getInstance() {
		return mInstance;
	}

	public Map<String, String> get() {
		return map;
	}

}
