/*
 * Drives the QR-scan flow end to end under Robolectric. A bare host activity hands a "qr" module
 * to WUtil.goWhich. The scanner is built from the intent that call starts, returns the text set
 * through CaptureActivity.setTestText, and finishes. The intent the scanner then starts is used to
 * build WXCaptureResultActivity. Each test checks how the result screen handles one kind of text:
 * a URL or outlink is forwarded and the screen closes, plain text is shown with SMS and e-mail
 * buttons, and Wi-Fi text is split into labelled rows.
 */
package com.zenbefen.android.wuxiwireless.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.zenbefen.android.library.basewx.bean.ModuleBean;
import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.utils.WUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXCaptureResultActivityTest {

	/**
	 * The scanner text is static, so it is cleared after every test; otherwise text from one test
	 * would reach the next, and aCancelledScanOpensNothing depends on there being none.
	 */
	@After
	public void noScan() {
		CaptureActivity.setTestText(null);
	}

	/** Taps the "qr" grid entry as the life grid does, scans text, and opens the result screen. */
	private WXCaptureResultActivity scan(String text) {
		CaptureActivity.setTestText(text);
		Activity grid = Robolectric.buildActivity(Activity.class).setup().get();
		ModuleBean qr = new ModuleBean();
		// With type "1" and module id "qr", goWhich is expected to start the scanner, which the
		// assertion below checks by class name.
		qr.setType("1");
		qr.setModule_id("qr");
		WUtil.goWhich(grid, qr);
		Intent startEwm = shadowOf(grid).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), resolve(startEwm));
		// Because test text is set, the scanner finishes during setup instead of waiting for a
		// camera, and the intent it starts carries the scanned result.
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, startEwm).setup().get();
		assertTrue(scanner.isFinishing());
		Intent result = shadowOf(scanner).getNextStartedActivity();
		assertEquals(WXCaptureResultActivity.class.getName(), resolve(result));
		return Robolectric.buildActivity(WXCaptureResultActivity.class, result).setup().get();
	}

	/**
	 * Resolving through the package manager gives a class name even for an intent addressed by
	 * action rather than component; if nothing resolves, the null result makes this throw.
	 */
	private static String resolve(Intent intent) {
		return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
	}

	@Test
	public void aScannedUrlOpensTheWebPageAndAnOutlinkOpensItsModule() {
		WXCaptureResultActivity result = scan("http://127.0.0.1/page.html");
		Intent web = shadowOf(result).getNextStartedActivity();
		// The web page is opened through an implicit action built from the package name plus
		// ".webview", not through an explicit class.
		assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".webview", web.getAction());
		assertEquals("http://127.0.0.1/page.html", web.getStringExtra("url"));
		assertTrue(result.isFinishing());

		// The outlink key is read from resources, so the test follows whatever the string holds;
		// the text between the two # marks, here telephone, must arrive as the module_id extra.
		String key = RuntimeEnvironment.getApplication().getString(R.string.ewm_outlink_key);
		result = scan("http://127.0.0.1/" + key + "#telephone#");
		Intent module = shadowOf(result).getNextStartedActivity();
		assertEquals(ModuleActivity.class.getName(), module.getComponent().getClassName());
		assertEquals("telephone", module.getStringExtra("module_id"));
	}

	@Test
	public void scannedTextIsSharedBySmsOrEmail() {
		WXCaptureResultActivity result = scan("就是一段文字");
		assertEquals("就是一段文字", ((TextView) result.findViewById(R.id.addressbook_text)).getText().toString());
		// In this screen search_in_web_btn sends the text by SMS and search_product_btn sends it
		// by e-mail, as the intents checked below show.
		result.findViewById(R.id.search_in_web_btn).performClick();
		Intent sms = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto", sms.getData().getScheme());
		assertEquals("就是一段文字", sms.getStringExtra("sms_body"));
		result.findViewById(R.id.search_product_btn).performClick();
		Intent email = shadowOf(result).getNextStartedActivity();
		assertEquals(Uri.parse("mailto:"), email.getData());
		assertEquals("就是一段文字", email.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aScannedWifiShowsItsSsidAndPassword() {
		WXCaptureResultActivity result = scan("WIFI:S:home-net;T:WPA;P:secret123;;");
		ViewGroup wifi = (ViewGroup) result.findViewById(R.id.ewm_capture_result_wifi_container);
		// Only the children at indexes 0, 2 and 4 are read; they hold SSID, password and
		// encryption type in that order, which differs from the S, T, P order of the scanned text.
		assertEquals("SSID：home-net", ((TextView) wifi.getChildAt(0)).getText().toString());
		assertEquals("密码：secret123", ((TextView) wifi.getChildAt(2)).getText().toString());
		assertEquals("加密类型：WPA", ((TextView) wifi.getChildAt(4)).getText().toString());
	}

	@Test
	public void aCancelledScanOpensNothing() {
		// Built with no intent and no test text, the scanner finishes and starts nothing, as it
		// would after a cancelled scan.
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		assertTrue(scanner.isFinishing());
		assertNull(shadowOf(scanner).getNextStartedActivity());
	}
}
