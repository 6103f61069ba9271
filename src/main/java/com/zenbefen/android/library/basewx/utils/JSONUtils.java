/*
 * Keeps one shared Gson and passes the TypeToken's Type, so generic targets such as lists keep
 * their element type when parsed.
 */
package com.zenbefen.android.library.basewx.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * JSON与对象转换（gson）
 */
public class JSONUtils {

	private static Gson gson = new Gson();

	/**
	 * 例：fromJson(json, new TypeToken&lt;ArrayList&lt;RedDotBean&gt;&gt;() {})
	 */
	public static <T> T fromJson(String json, TypeToken<T> typeToken) {
		return gson.fromJson(json, typeToken.getType());
	}

}
