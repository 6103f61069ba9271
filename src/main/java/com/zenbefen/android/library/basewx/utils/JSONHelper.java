/*
 * Thin static wrappers over fastjson that turn any object into JSON text, or JSON text into an
 * instance of a given class.
 */
package com.zenbefen.android.library.basewx.utils;

import com.alibaba.fastjson.JSON;

/**
 * JSON与对象转换（fastjson）
 */
public class JSONHelper {

	/** 对象转为JSON字符串 */
	public static String getJsonFromObject(Object object) {
		return JSON.toJSONString(object);
	}

	/** JSON字符串转为对象；转为Map时嵌套的对象是JSONObject，toString即其JSON */
	public static <T> T parseObject(String json, Class<T> clazz) {
		return JSON.parseObject(json, clazz);
	}

}
