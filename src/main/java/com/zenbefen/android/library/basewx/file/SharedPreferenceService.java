/*
 * Wraps one private SharedPreferences file in a lazily created singleton with typed get and put
 * overloads. Every put opens its own editor and commits it synchronously, so each call writes to
 * storage before it returns, and a series of puts means a series of writes.
 */
package com.zenbefen.android.library.basewx.file;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的SharedPreferences读写，所有设置存放在同一个文件中
 */
public class SharedPreferenceService {

	public static final String PREFERENCE_NAME = "wuxiwireless";

	private static SharedPreferenceService mInstance;

	private Context mAppContext;
	private SharedPreferences sp;

	private SharedPreferenceService(Context appContext) {
		mAppContext = appContext;
		sp = appContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * One instance per application; a new Application (e.g. a new test) gets a new one.
	 */
	public static synchronized SharedPreferenceService getInstance(Context context) {
		// The instance is compared by application context rather than by the context passed in, so
		// all activities of the same application share one instance.
		Context appContext = context.getApplicationContext();
		if (mInstance == null || mInstance.mAppContext != appContext) {
			mInstance = new SharedPreferenceService(appContext);
		}
		return mInstance;
	}

	/**
	 * Each getter returns defValue when the key is absent. Reading a key that was stored with a
	 * different type makes SharedPreferences throw a ClassCastException.
	 */
	public String get(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public boolean get(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public int get(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public long get(String key, long defValue) {
		return sp.getLong(key, defValue);
	}

	public void put(String key, String value) {
		// commit writes synchronously and returns a success flag, which is ignored here.
		sp.edit().putString(key, value).commit();
	}

	public void put(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public void put(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public void put(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

}
