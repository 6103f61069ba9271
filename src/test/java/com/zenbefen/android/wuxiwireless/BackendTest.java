/*
 * Base class for the app's Robolectric tests. startBackend runs a StandInBackend on a data folder,
 * at the port named by the app's configured apihost, so the app's own requests reach it, and
 * routeOtherHostsToBackend sends requests for other hosts there too. A @Before method clears the
 * tap filters, and two @After methods undo what a test leaves in statics (StrictMode policies, the
 * HTTP client, the database, location and route answers) and then stop the backend. The idle
 * helpers drive the paused main looper until asynchronous replies land, and the view helpers read
 * lists and texts.
 */
package com.zenbefen.android.wuxiwireless;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.zenbefen.android.library.basewx.listener.OnClickEffectiveListener;
import com.zenbefen.android.library.basewx.listener.OnItemClickEffectiveListener;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.backend.StandInBackend;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Starts the backend stand-in where res/raw/system's apihost points, on a data folder of the test's. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

	/**
	 * Set by startBackend and stopped after each test; a test that stops it itself sets it to
	 * null.
	 */
	protected StandInBackend backend;

	protected StandInBackend startBackend(String folder) throws Exception {
		// The folder is relative to src/test/resources/backend, e.g. "home/cards". start() returns
		// the backend, which is kept in the field so stopBackend can stop it.
		backend = new StandInBackend(new File("src/test/resources/backend/" + folder), apihostPort()).start();
		return backend;
	}

	/**
	 * URL.getPort returns -1 when the apihost URL names no explicit port.
	 */
	private static int apihostPort() throws Exception {
		Properties system = new Properties();
		// Read from the source tree's raw resource, so the port follows whatever host the app is
		// built with.
		try (FileInputStream in = new FileInputStream("src/main/res/raw/system")) {
			system.load(in);
		}
		return new URL(system.getProperty("apihost")).getPort();
	}

	/**
	 * Hands the app a client that sends every request for a host the code names (group-buy, taxi,
	 * shake hosts) to the stand-in instead; the app's own client comes back after the test.
	 */
	protected static void routeOtherHostsToBackend() throws Exception {
		final int port = apihostPort();
		OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> {
			HttpUrl url = chain.request().url();
			if (!url.host().equals("127.0.0.1")) {
				url = url.newBuilder().scheme("http").host("127.0.0.1").port(port).build();
			}
			return chain.proceed(chain.request().newBuilder().url(url).build());
		}).build());
	}

	/** Moves the paused main looper's clock on, running what falls due. */
	protected static void idleFor(long millis) {
		// Only the looper's clock moves; no real time passes, so replies still in flight on the
		// backend's threads are not waited for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The double-tap filters keep their last tap in a static, which outlives a test; each test starts with none. */
	@Before
	public void forgetTheLastTap() {
		// Half of Long.MIN_VALUE puts the last tap far in the past. It also keeps a subtraction
		// such as now minus it from overflowing, which Long.MIN_VALUE itself would do.
		ReflectionHelpers.setStaticField(OnClickEffectiveListener.class, "lastClickTime", Long.MIN_VALUE / 2);
		ReflectionHelpers.setStaticField(OnItemClickEffectiveListener.class, "lastClickTime", Long.MIN_VALUE / 2);
	}

	/**
	 * Each test is a process of its own, but they share one JVM: a StrictMode policy that a screen set
	 * (the magazine screen's dies on a leaked database) must not outlive the test, and the test's
	 * database, dropped here, is let go while no such policy holds. The location fix and route answers
	 * a test gave the map stand-ins go with it.
	 */
	@After
	public void endTheProcess() {
		LocationClient.clearTestLocation();
		RoutePlanSearch.clearTest();
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
		StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
		OkHttpUtils.initClient(null);
		ReflectionHelpers.setStaticField(Util.class, "mFinalDb", null);
		System.gc();
		System.runFinalization();
	}

	@After
	public void stopBackend() {
		// Null when the test never started a backend, or when it stopped and cleared the backend
		// itself.
		if (backend != null) {
			backend.stop();
		}
	}

	/** The data rows a list shows: its adapter's count without the header and footer rows; 0 before it has an adapter. */
	protected static int rows(ListView list) {
		// Example: an adapter counting 12 with one header and one footer gives 10 rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A list's own adapter, without the wrapper that its header and footer rows put around it. */
	protected static ListAdapter dataAdapter(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// A list without header or footer rows returns its adapter unchanged.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The text of the TextView with the id under root. */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of the TextView with the id on the screen. */
	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The first TextView under root, depth first, that shows text, or null. */
	protected static TextView findText(View root, String text) {
		// Only an exact match of the whole text counts. Children are searched in index order, so
		// the first match depth first wins; a view that is neither a matching TextView nor a
		// ViewGroup yields null.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Runs the main looper until the condition holds, or fails after ten seconds. */
	protected static void idleUntil(String what, BooleanSupplier condition) {
		// The ten seconds are wall-clock time, because answers come from the backend's own
		// threads, which the looper's clock does not drive.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first lets callbacks posted by the backend's replies run before the condition
			// is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				// The real sleep gives network threads time to answer between checks.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Like idleUntil, but the clock moves on 100 ms at a time meanwhile (for polls and screens' delayed steps). */
	protected static void runUntil(String what, BooleanSupplier condition) {
		idleUntil(what, () -> {
			// Every check first moves the clock 100 ms, so a screen step delayed by 600 ms has run
			// by the sixth check, even with no reply yet.
			idleFor(100);
			return condition.getAsBoolean();
		});
	}
}
