/*
 * Shared setup for the taxi tests, built on BackendTest. Before each test it routes other hosts to
 * the backend and signs in a user by writing Variable's static fields. After each test it blanks
 * those fields and clears TaxiMapFragment.TAXI_LIST, so no state carries into the next test. Tests
 * pick requests out of the backend's recorded /taxi/api.php traffic by their "a" value, through
 * actions and awaitAction. They follow screens with started, which runs the clock until the next
 * activity starts.
 */
package com.zenbefen.android.wuxiwireless.taxi;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.backend.StandInBackend;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The taxi screens against the backend stand-in: every request the app sends to another host (the
 * taxi host) is routed to the stand-in, which answers from taxi/api.php_a_<action> in the test's folder.
 */
public abstract class TaxiTestBase extends BackendTest {

	@Before
	public void routeToStandIn() throws Exception {
		// Runs before any test builds a screen, so even the first requests go to the backend.
		routeOtherHostsToBackend();
		Variable.SETTING_USER_ID = "7";
		Variable.SETTING_USER_TOKEN = "tok";
		Variable.SETTING_USER_MOBILE = "13800000000";
	}

	@After
	public void resetStatics() {
		Variable.SETTING_USER_ID = "";
		Variable.SETTING_USER_TOKEN = "";
		Variable.SETTING_USER_MOBILE = "";
		// TAXI_LIST is static and outlives each activity; without this, taxis from one test would
		// still be listed in the next.
		TaxiMapFragment.TAXI_LIST.clear();
	}

	/** The taxi module as the app opens it: ModuleActivity with module_id taxi. */
	protected ModuleActivity openTaxiModule() {
		return Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("module_id", "taxi")).setup().get();
	}

	/** Waits until the stand-in has had n requests for the taxi action. */
	protected List<StandInBackend.Request> awaitAction(String action, int n) {
		// The check is >= n rather than == n, so extra requests do not keep the wait going; the
		// returned list may therefore hold more than n.
		idleUntil(n + " " + action, () -> actions(action).size() >= n);
		return actions(action);
	}

	/** The fields of a form POST body. */
	protected static Map<String, String> form(String body) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		// Every pair must contain "="; an empty body or a pair without one leaves kv with a single
		// element, and kv[1] then throws ArrayIndexOutOfBoundsException.
		for (String pair : body.split("&")) {
			// The limit of 2 splits only at the first "=", so everything after it stays in the
			// value.
			String[] kv = pair.split("=", 2);
			// If a key appears twice, the later pair overwrites the earlier one in the map.
			map.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		return map;
	}

	/**
	 * The next activity the given one starts, checked to be of the given class; the clock moves on
	 * meanwhile, as screens start others on delayed messages.
	 */
	protected static Intent started(Activity from, Class<?> expected) {
		// A one-element array lets the lambda keep the intent it found, since a captured local
		// variable must be effectively final.
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call of started consumes
		// one intent; the assignment keeps the intent that ended the wait.
		runUntil(expected.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		// The component is compared by fully qualified class name.
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** The open-order dialog: checks its text, then 查看详情 opens the waiting screen for that order. */
	protected static void openTheOpenOrder(Activity from) {
		// The wait also checks the message, because the latest dialog may at first be some other
		// dialog.
		idleUntil("the open-order dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "您有订单未完成，请勿重复叫车".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent waiting = started(from, TaxiWaitingMapActivity.class);
		assertEquals("9002", waiting.getStringExtra("orderId"));
		assertTrue(waiting.getBooleanExtra("isSuccess", false));
		assertEquals("人民路1号", waiting.getStringExtra("myAddress"));
		// No car has been assigned to an open order yet, so it carries no plate.
		assertNull(waiting.getStringExtra("taxi_name"));
		assertEquals("31.49", waiting.getStringExtra("carLat"));
		assertEquals("120.29", waiting.getStringExtra("carLng"));
		assertEquals("31.5", waiting.getStringExtra("baiduLat"));
		assertEquals("120.3", waiting.getStringExtra("baiduLng"));
	}

	protected List<StandInBackend.Request> actions(String action) {
		List<StandInBackend.Request> list = backend.requests("/taxi/api.php");
		// Requests without an "a" field are dropped too, since action.equals(null) is false.
		list.removeIf(r -> !action.equals(r.query.get("a")));
		return list;
	}
}
