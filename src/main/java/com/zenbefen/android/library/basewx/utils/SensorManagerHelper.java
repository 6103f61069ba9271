/*
 * Lazily created, process-wide holder of the system SensorManager, fetched through the application
 * context so the first caller's activity is not retained.
 */
package com.zenbefen.android.library.basewx.utils;

import android.content.Context;
import android.hardware.SensorManager;

/**
 * 持有系统的SensorManager
 */
public class SensorManagerHelper {

	private static SensorManagerHelper mInstance;

	private SensorManager mSensorManager;

	private SensorManagerHelper(Context context) {
		mSensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * Synchronized so two threads cannot both create an instance; the context of every later call
	 * is ignored.
	 */
	public static synchronized SensorManagerHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SensorManagerHelper(context);
		}
		return mInstance;
	}

	public SensorManager getSensorManager() {
		return mSensorManager;
	}

}
