/*
 * Turns accelerometer readings into edge-triggered shake events. The shaking flag makes onShake
 * fire once when the magnitude rises above the threshold, and onShakeOver once when it falls back.
 * The constructor registers the listener at once. stop unregisters it and resets the flag, so a
 * later start begins idle.
 */
package com.zenbefen.android.wuxiwireless.shake.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.zenbefen.android.library.basewx.utils.SensorManagerHelper;

/**
 * 摇一摇监听：加速度超过阈值时回调onShake，回落后回调onShakeOver；创建即开始监听
 */
public class ShakeListener implements SensorEventListener {
	/** 摇动阈值（m/s²），约1.5倍重力加速度 */
	private static final float SHAKE_THRESHOLD = 15f;

	private Context mContext;
	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private boolean shaking = false;

	public interface OnShakeListener {
		void onShake();

		void onShakeOver();
	}

	public ShakeListener(Context context) {
		mContext = context;
		start();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	/** 开始监听加速度传感器 */
	public void start() {
		// If there is no sensor manager or no accelerometer, nothing is registered and no callback
		// ever fires.
		sensorManager = SensorManagerHelper.getInstance(mContext).getSensorManager();
		if (sensorManager != null) {
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	/** 停止监听 */
	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		shaking = false;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// The magnitude includes gravity, which is about 9.8 at rest, so a still phone stays below
		// 15 and only extra motion crosses the threshold.
		boolean over = Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD;
		if (over && !shaking) {
			shaking = true;
			// The flag changes even when no listener is set, and the next transition is judged
			// from it.
			if (onShakeListener != null) {
				onShakeListener.onShake();
			}
		} else if (!over && shaking) {
			shaking = false;
			if (onShakeListener != null) {
				onShakeListener.onShakeOver();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
