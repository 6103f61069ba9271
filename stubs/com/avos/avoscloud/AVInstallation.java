/*
 * Stand-in for the AVOS cloud SDK's AVInstallation: one installation per process with a fixed id;
 * put() keeps nothing, and saveInBackground(callback) reports success (null) once, on the main
 * looper. Nothing is sent anywhere.
 */
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

/** This device's push installation. */
public class AVInstallation {
	private static final String INSTALLATION_ID = "stub-installation-id";
	private static AVInstallation sCurrent;

	public static synchronized AVInstallation getCurrentInstallation() {
		if (sCurrent == null) {
			sCurrent = new AVInstallation();
		}
		return sCurrent;
	}

	public String getInstallationId() {
		// Every device gets the same id, unlike the SDK, which gives each installation its own.
		return INSTALLATION_ID;
	}

	public void put(String key, Object value) {
	}

	public void saveInBackground() {
	}

	public void saveInBackground(final SaveCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.done(null);
			}
		});
	}
}
