package com.zenbefen.android.wuxiwireless.shake;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.SensorManagerHelper;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.backend.StandInBackend;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * The shake screens against the backend stand-in: the lottery hosts and the voice-recognition host
 * that the code names are routed to the stand-in, which answers from _c_<c> (and hash) in the
 * test's folder under backend/shake. The user is signed in.
 */
public abstract class ShakeTestBase extends BackendTest {

	/**
	 * Runs before every test so that any host the app calls is answered by the backend; "tok" is
	 * the token the tests expect as access_token.
	 */
	@Before
	public void routeToStandIn() throws Exception {
		routeOtherHostsToBackend();
		Variable.SETTING_USER_TOKEN = "tok";
	}

	@After
	public void resetStatics() {
		Variable.SETTING_USER_TOKEN = "";
		ShakeRadiovisorFragment.activity_map.clear();
	}

	/** The lottery requests for action c, waiting until there are n. */
	protected List<StandInBackend.Request> lottery(String c, int n) {
		// Waits for at least n rather than exactly n, so later requests do not stall the wait;
		// callers pick by index from the returned list.
		runUntil(n + " " + c, () -> lottery(c).size() >= n);
		return lottery(c);
	}

	protected List<StandInBackend.Request> lottery(String c) {
		List<StandInBackend.Request> list = backend.requests("/");
		// Keeps only requests whose c query equals the action, in the order they were recorded, so
		// index 0 is the earliest.
		list.removeIf(r -> !c.equals(r.query.get("c")));
		return list;
	}

	/** The next activity the given one starts, checked to be of the given class. */
	protected static Intent started(Activity from, Class<?> expected) {
		// getNextStartedActivity removes the intent it returns, so the polling lambda stores the
		// one it finds in this one-element array instead of calling again.
		Intent[] next = new Intent[1];
		runUntil(expected.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** The device has an accelerometer. */
	protected static void addAccelerometer() {
		// Callers add the sensor before building a screen, so the screen finds an accelerometer
		// when it registers its listener.
		shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/** A hard shake of the phone: an acceleration of about 2.5 g, then rest. */
	protected static void shake() {
		Sensor accelerometer = sensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		ShadowSensorManager sensors = shadowOf(sensorManager());
		// The first event has magnitude sqrt(20² + 15² + 9.8²), about 26.9 m/s²; the second
		// returns to gravity alone on the z axis.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {20f, 15f, 9.8f}).build());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 0f, 9.8f}).build());
	}

	private static SensorManager sensorManager() {
		// Sensors are added and events are sent through the manager held by SensorManagerHelper
		// for the application.
		return SensorManagerHelper.getInstance(RuntimeEnvironment.getApplication()).getSensorManager();
	}
}
