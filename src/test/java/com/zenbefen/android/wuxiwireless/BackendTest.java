package com.zenbefen.android.wuxiwireless;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.StrictMode;

import com.zenbefen.android.library.basewx.listener.OnClickEffectiveListener;
import com.zenbefen.android.library.basewx.listener.OnItemClickEffectiveListener;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.backend.StandInBackend;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.Properties;
import java.util.function.BooleanSupplier;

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
		Properties system = new Properties();
		try (FileInputStream in = new FileInputStream("src/main/res/raw/system")) {
			system.load(in);
		}
		int port = new URL(system.getProperty("apihost")).getPort();
		backend = new StandInBackend(new File("src/test/resources/backend/" + folder), port).start();
		return backend;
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
