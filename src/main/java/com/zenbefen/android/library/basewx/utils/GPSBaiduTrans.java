/*
 * Converts coordinates between the GPS and Baidu map systems with fixed formulas and no network
 * call. The forward path adds a position-dependent offset (wgs2gcj), then applies a small
 * polar-coordinate nudge plus a shift (gcj2bd). The reverse path roughly undoes the nudge (bd2gcj)
 * and then inverts the offset by repeated correction. The listener variants never throw on bad
 * input and always report through the main thread.
 */
package com.zenbefen.android.library.basewx.utils;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

/**
 * GPS (WGS-84) 与百度 (BD-09) 坐标互转, computed offline: WGS-84 -> GCJ-02 -> BD-09, and back
 * by correction steps. The listener forms answer on the main thread; (0, 0) there means the
 * coordinates were not numbers.
 */
public class GPSBaiduTrans {
	private static final double PI = Math.PI;
	private static final double X_PI = Math.PI * 3000.0 / 180.0;
	/**
	 * A and EE are used only in wgs2gcj, where they scale the offsets from transformLat and
	 * transformLng into degrees according to the latitude.
	 */
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	public interface Baidu2GPSListener {
		void baiduGPSListener(double lat, double lng);
	}

	/** GPS to Baidu; throws NumberFormatException when the strings are not numbers. */
	public static LatLng GPS2Baidu2(String lat, String lng) {
		double[] bd = gcj2bd(wgs2gcj(Double.parseDouble(lat), Double.parseDouble(lng)));
		return new LatLng(bd[0], bd[1]);
	}

	public static void GPS2Baidu2(String lat, String lng, Baidu2GPSListener listener) {
		double[] result = { 0, 0 };
		try {
			result = gcj2bd(wgs2gcj(Double.parseDouble(lat), Double.parseDouble(lng)));
		} catch (NumberFormatException | NullPointerException e) {
			e.printStackTrace();
		}
		// deliver posts rather than calls, so even a caller already on the main thread receives
		// the result only after this method has returned.
		deliver(listener, result);
	}

	public static void Baidu2GPS(String lat, String lng, Baidu2GPSListener listener) {
		double[] result = { 0, 0 };
		try {
			double[] gcj = bd2gcj(Double.parseDouble(lat), Double.parseDouble(lng));
			// GCJ-02 has no closed inverse: two correction steps bring it within about 0.1 m.
			result = gcj.clone();
			for (int i = 0; i < 2; i++) {
				double[] back = wgs2gcj(result[0], result[1]);
				// Each pass maps the current guess forward and subtracts its error against the
				// target GCJ point. This moves the guess toward the point whose forward image is
				// that target.
				result[0] -= back[0] - gcj[0];
				result[1] -= back[1] - gcj[1];
			}
		} catch (NumberFormatException | NullPointerException e) {
			e.printStackTrace();
		}
		deliver(listener, result);
	}

	private static void deliver(final Baidu2GPSListener listener, final double[] latLng) {
		// A new Handler on the main Looper is made for each call. The array captured here is not
		// written again after posting.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.baiduGPSListener(latLng[0], latLng[1]);
			}
		});
	}

	private static double[] wgs2gcj(double lat, double lng) {
		double dLat = transformLat(lng - 105.0, lat - 35.0);
		double dLng = transformLng(lng - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
		dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
		return new double[] { lat + dLat, lng + dLng };
	}

	private static double[] gcj2bd(double[] gcj) {
		// The GCJ point is read as x = longitude and y = latitude. Its radius and angle are nudged
		// by terms that depend on the point itself, then the result is shifted. The returned array
		// is ordered latitude first.
		double x = gcj[1], y = gcj[0];
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		return new double[] { z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065 };
	}

	private static double[] bd2gcj(double lat, double lng) {
		// Removes the shift first, then applies the radius and angle nudges with opposite signs.
		// Because the nudges are evaluated at this point rather than the original one, it reverses
		// gcj2bd only approximately.
		double x = lng - 0.0065, y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return new double[] { z * Math.sin(theta), z * Math.cos(theta) };
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLng(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
		return ret;
	}
}
