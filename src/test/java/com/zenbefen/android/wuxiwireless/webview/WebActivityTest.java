/*
 * Checks WebActivity. It loads its "url" extra with the app's request headers. When an "ad_bean"
 * extra is present, the first page end reports the ad to ad_stat.php as type "3" and a failed
 * first load reports it as type "4". Back walks the page's history before finishing the activity.
 */
package com.zenbefen.android.wuxiwireless.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.zenbefen.android.library.basewx.bean.CustomAdBean;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.R;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class WebActivityTest extends BackendTest {

	private static final String PAGE = "http://portal.example/page.html";

	private WebActivity open(Intent intent) {
		// Builds the activity and gives it 300 ms of looper time so the page load starts.
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return web;
	}

	@Test
	public void thePageLoadsWithTheHeadersAndItsFirstEndCountsTheAd() throws Exception {
		startBackend("web/page");
		CustomAdBean ad = new CustomAdBean();
		ad.setAd_id("42");
		ad.setAd_outlink(PAGE);
		WebActivity web = open(new Intent("com.zenbefen.android.wuxiwireless.webview").putExtra("url", PAGE).putExtra("title", "门户").putExtra("ad_bean", ad));
		WebView view = web.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(view);
		assertEquals(PAGE, shadow.getLastLoadedUrl());
		// The page is loaded with exactly the headers Util.getRequestHeader gives for this
		// activity.
		assertEquals(Util.getRequestHeader(web), shadow.getLastAdditionalHttpHeaders());

		// The page's end is reported by hand through the web view client.
		shadow.getWebViewClient().onPageFinished(view, PAGE);
		idleUntil("the ad count", () -> backend.requests("/ad_stat.php").size() == 1);
		Map<String, String> sent = backend.requests("/ad_stat.php").get(0).query;
		// A finished page counts the ad as type "3", with the bean's ad id.
		assertEquals("3", sent.get("type"));
		assertEquals("42", sent.get("ad_id"));
	}

	@Test
	public void aFailedFirstLoadCountsTheAdAsAnError() throws Exception {
		startBackend("web/page");
		CustomAdBean ad = new CustomAdBean();
		ad.setAd_id("42");
		WebActivity web = open(new Intent().putExtra("url", PAGE).putExtra("ad_bean", ad));
		WebView view = web.findViewById(R.id.webview);
		// A load error (code -2) on the first load counts the ad as type "4" instead.
		shadowOf(view).getWebViewClient().onReceivedError(view, -2, "no host", PAGE);
		idleUntil("the ad count", () -> backend.requests("/ad_stat.php").size() == 1);
		assertEquals("4", backend.requests("/ad_stat.php").get(0).query.get("type"));
	}

	@Test
	public void backWalksThePagesHistoryThenCloses() throws Exception {
		startBackend("web/page");
		WebActivity web = open(new Intent().putExtra("url", PAGE));
		ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.webview));
		// Two history entries let exactly one goBack happen.
		page.pushEntryToHistory(PAGE);
		page.pushEntryToHistory(PAGE + "#more");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		web.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, page.getGoBackInvocations());
		// The first back stays in the page, so the activity keeps running.
		assertFalse(web.isFinishing());
		web.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// With no history left, back finishes the activity.
		assertTrue(web.isFinishing());
	}
}
