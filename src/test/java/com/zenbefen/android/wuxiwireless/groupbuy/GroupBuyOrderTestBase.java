/*
 * Sets up each order-screen test and gives it helpers. Setup initialises the app, starts
 * StandInBackend on the groupbuy-order folder, sends other hosts to it and fills the signed-in
 * user statics, which the @After blanks. The waiting helpers advance the main looper 100 ms at a
 * time inside idleUntil until enough requests, a started activity or a toast appear. Views are
 * found by id name in the app package, so tests need no R references.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.utils.InitUtil;
import com.zenbefen.backend.StandInBackend;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The group-buy order screens against the backend stand-in on backend/groupbuy-order: requests to the
 * hosts the code names go to the stand-in; a signed-in user is set as the app sets one.
 */
public abstract class GroupBuyOrderTestBase extends BackendTest {

	@Before
	public void routeToStandIn() throws Exception {
		InitUtil.init(RuntimeEnvironment.getApplication());
		InitUtil.setVariableDate(null);
		startBackend("groupbuy-order");
		routeOtherHostsToBackend();
		// These user fields are Variable statics seen by every screen in the process, which is why
		// resetStatics must blank them after each test.
		Variable.SETTING_USER_ID = "7";
		Variable.SETTING_USER_TOKEN = "tok";
		Variable.SETTING_USER_MOBILE = "13800000000";
	}

	@After
	public void resetStatics() {
		Variable.SETTING_USER_ID = "";
		Variable.SETTING_USER_TOKEN = "";
		Variable.SETTING_USER_MOBILE = "";
	}

	/** Waits for n requests to the path whose query's "a" (when given) matches. */
	protected List<StandInBackend.Request> await(String path, String action, int n) {
		// Each poll idles 100 ms so queued network callbacks run. The list is fetched again after
		// the wait, so it may hold more than n requests.
		idleUntil(n + " " + path + " " + action, () -> {
			idleFor(100);
			return sent(path, action).size() >= n;
		});
		return sent(path, action);
	}

	protected List<StandInBackend.Request> sent(String path, String action) {
		List<StandInBackend.Request> list = backend.requests(path);
		if (action != null) {
			// The list from backend.requests is filtered in place; with a null action every
			// request to the path is kept.
			list.removeIf(r -> !action.equals(r.query.get("a")));
		}
		return list;
	}

	/**
	 * The next activity the given one starts (for a result or not), checked to be of the given
	 * class.
	 */
	protected static Intent started(Activity from, Class<?> expected) {
		Intent[] next = new Intent[1];
		idleUntil(expected.getSimpleName(), () -> {
			idleFor(100);
			// getNextStartedActivityForResult also reports activities started without a request
			// code, so one call covers both kinds. The found intent is kept in a one-element array
			// because the lambda cannot assign a local.
			ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
			return (next[0] = started == null ? null : started.intent) != null;
		});
		// The class is compared by full name, so a wrong target fails with both names in the
		// message.
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	protected static void awaitToast(String text) {
		idleUntil("toast " + text, () -> {
			idleFor(100);
			return text.equals(ShadowToast.getTextOfLatestToast());
		});
	}

	/** A tap apart from the last one: OnClickEffectiveListener drops taps within 500 ms of real time. */
	protected static void tap(View view) throws InterruptedException {
		// Thread.sleep is used rather than idling, because advancing the looper does not move the
		// real clock that the click filter reads; 550 leaves a margin over 500.
		Thread.sleep(550);
		view.performClick();
	}

	protected static String text(View root, String idName) {
		return ((TextView) find(root, idName)).getText().toString();
	}

	protected static View find(View root, String idName) {
		int id = root.getResources().getIdentifier(idName, "id", "com.zenbefen.android.wuxiwireless");
		return root.findViewById(id);
	}

	/** The fields of a form POST body. */
	protected static Map<String, String> form(String body) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			// Splitting with limit 2 keeps any later '=' in the value, and a pair with no '=' gets
			// an empty value; "a=1&b=x=y" gives a to 1 and b to "x=y". When a key repeats, the
			// later value wins.
			String[] kv = pair.split("=", 2);
			map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return map;
	}

	/** Every XListView under view, depth first. */
	protected static void lists(View view, List<XListView> out) {
		// The search stops at a matching XListView, so a list nested inside another XListView is
		// never collected.
		if (view instanceof XListView) {
			out.add((XListView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				lists(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
