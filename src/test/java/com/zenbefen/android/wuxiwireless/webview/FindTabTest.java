/*
 * Checks the main screen's find tab. Its button shows a WebFragment that loads the FIND url. Back
 * first walks the web view's history and shows the exit dialog only when there is nothing left to
 * go back to. The page's "android" JavaScript interface can switch the main screen back to the
 * home tab.
 */
package com.zenbefen.android.wuxiwireless.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.MainActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.home.HomeFragment;
import com.zenbefen.android.wuxiwireless.interfaces.InfoJSCallBack;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

public class FindTabTest extends BackendTest {

	/**
	 * The url the find tab's web view is expected to load.
	 */
	private static final String FIND = "http://app.city-portal.example/find/";

	@Test
	public void theFindTabShowsTheFindPageStepsBackInItAndGoesHome() throws Exception {
		startBackend("main");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_find_btn).performClick();
		// Gives the tab switch and page load a full second of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// mOldFragment holds the fragment of the tab now showing.
		WebFragment find = (WebFragment) main.mOldFragment;
		WebView view = find.getView().findViewById(R.id.webview);
		ShadowWebView page = shadowOf(view);
		assertEquals(FIND, page.getLastLoadedUrl());

		// A link followed inside the page: back returns to the find page, no exit dialog.
		page.pushEntryToHistory(FIND);
		// Two history entries make goBack possible. onPageStarted then reports the followed link
		// as the current page.
		page.pushEntryToHistory(FIND + "list.html");
		page.getWebViewClient().onPageStarted(view, FIND + "list.html", null);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back is handled as one goBack inside the page, with no exit dialog.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, page.getGoBackInvocations());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// With the find page reached, the next back shows the exit dialog.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		((InfoJSCallBack) page.getJavascriptInterface("android")).goHome();
		// goHome's tab switch runs on the main looper, so it is idled before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.mOldFragment instanceof HomeFragment);
	}
}
