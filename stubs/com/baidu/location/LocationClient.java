/*
 * Stand-in for the Baidu location SDK's LocationClient: start() answers once, on the main looper,
 * with the location a test set through setTestLocation, or else with a no-fix answer
 * (BDLocation.TypeNone), as a device without a fix would.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Asks for the device location. */
public class LocationClient {
	private static BDLocation sTestLocation;

	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private boolean mStarted;

	public LocationClient(Context context) {
	}

	/** Test hook: later requests get this fix (city and address may be null). */
	public static void setTestLocation(double latitude, double longitude, String city, String address) {
		sTestLocation = new BDLocation(latitude, longitude, city, address);
	}

	/** Test hook: later requests get no fix again. */
	public static void clearTestLocation() {
		sTestLocation = null;
	}

	/**
	 * The option is ignored, so a scan span brings none of the SDK's repeated answers, and each
	 * start() answers once.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void start() {
		mStarted = true;
		final BDLocation location = sTestLocation != null ? sTestLocation : new BDLocation();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		mStarted = false;
	}
}
