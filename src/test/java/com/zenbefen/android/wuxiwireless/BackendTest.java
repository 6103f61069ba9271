package com.zenbefen.android.wuxiwireless;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.StrictMode;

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

	protected StandInBackend backend;

	protected StandInBackend startBackend(String folder) throws Exception {
		backend = new StandInBackend(new File("src/test/resources/backend/" + folder), apihostPort()).start();
		return backend;
	}

	private static int apihostPort() throws Exception {
		Properties system = new Properties();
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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The double-tap filters keep their last tap in a static, which outlives a test; each test starts with none. */
	@Before
	public void forgetTheLastTap() {
		ReflectionHelpers.setStaticField(OnClickEffectiveListener.class, "lastClickTime", Long.MIN_VALUE / 2);
		ReflectionHelpers.setStaticField(OnItemClickEffectiveListener.class, "lastClickTime", Long.MIN_VALUE / 2);
	}

	/**
	 * Each test is a process of its own, but they share one JVM: a StrictMode policy that a screen set
	 * (the magazine screen's dies on a leaked database) must not outlive the test, and the test's
	 * database, dropped here, is let go while no such policy holds.
	 */
	@After
	public void endTheProcess() {
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
		StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
		OkHttpUtils.initClient(null);
		ReflectionHelpers.setStaticField(Util.class, "mFinalDb", null);
		System.gc();
		System.runFinalization();
	}

	@After
	public void stopBackend() {
		if (backend != null) {
			backend.stop();
		}
	}

	/** Runs the main looper until the condition holds, or fails after ten seconds. */
	protected static void idleUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
