/*
 * Checks MainActivity's tab bar and exit behaviour against the "main" backend folder. It covers
 * which fragment each tab button or a module_id extra shows, how the red dots follow counts stored
 * in preferences, and that back asks before leaving. The red-dot tests read the "tab_information"
 * preference, stored as a count and whether the tab was opened, e.g. "2:false". Preferences
 * persist within a test, so a second launch sees what the first one wrote.
 */
package com.zenbefen.android.wuxiwireless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.zenbefen.android.library.basewx.file.SharedPreferenceService;
import com.zenbefen.android.wuxiwireless.home.HomeFragment;
import com.zenbefen.android.wuxiwireless.life.LifeFragment;
import com.zenbefen.android.wuxiwireless.mine.MineFragment;
import com.zenbefen.android.wuxiwireless.news.InformationFragment;
import com.zenbefen.android.wuxiwireless.webview.WebFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends BackendTest {

	/**
	 * setup() runs the full create-start-resume lifecycle, so mOldFragment already holds the first
	 * fragment shown.
	 */
	private MainActivity launch(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	@Test
	public void eachTabOpensItsFragmentStartingAtHome() throws Exception {
		startBackend("main");
		MainActivity main = launch(new Intent());
		// Home is shown when the Intent names no module.
		assertTrue(main.mOldFragment instanceof HomeFragment);

		main.findViewById(R.id.tab_news_btn).performClick();
		assertTrue(main.mOldFragment instanceof InformationFragment);
		main.findViewById(R.id.tab_life_btn).performClick();
		assertTrue(main.mOldFragment instanceof LifeFragment);
		main.findViewById(R.id.tab_find_btn).performClick();
		assertTrue(main.mOldFragment instanceof WebFragment);
		main.findViewById(R.id.tab_mine_btn).performClick();
		assertTrue(main.mOldFragment instanceof MineFragment);
		main.findViewById(R.id.tab_home_btn).performClick();
		assertTrue(main.mOldFragment instanceof HomeFragment);
	}

	@Test
	public void redDotsFollowTheStoredCountsAndOpeningATabClearsItsDot() throws Exception {
		startBackend("main");
		MainActivity main = launch(new Intent());
		View informationDot = main.findViewById(R.id.tab_information_lable);
		// The counts come from the backend, so a dot appears only after the reply is handled.
		idleUntil("the red dots", () -> informationDot.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.tab_mine_lable).getVisibility());
		SharedPreferenceService prefs = SharedPreferenceService.getInstance(RuntimeEnvironment.getApplication());
		// Count 2, tab not yet opened.
		assertEquals("2:false", prefs.get("tab_information", ""));

		main.findViewById(R.id.tab_news_btn).performClick();
		// Opening the tab hides its dot at once and stores the same count as opened.
		assertEquals(View.GONE, informationDot.getVisibility());
		assertEquals("2:true", prefs.get("tab_information", ""));

		// The same count again: the opened tab stays without a dot, the unopened one keeps it.
		MainActivity again = launch(new Intent());
		View mineDot = again.findViewById(R.id.tab_mine_lable);
		idleUntil("the red dots", () -> mineDot.getVisibility() == View.VISIBLE);
		// "Not VISIBLE" accepts both GONE and INVISIBLE.
		assertTrue(again.findViewById(R.id.tab_information_lable).getVisibility() != View.VISIBLE);
	}

	@Test
	public void aStoredCountThatIsNotANumberStillShowsTheRedDots() throws Exception {
		SharedPreferenceService prefs = SharedPreferenceService.getInstance(RuntimeEnvironment.getApplication());
		// A stored count that does not parse as a number, written before the activity starts.
		prefs.put("tab_information", "null:false");
		startBackend("main");
		MainActivity main = launch(new Intent());
		View informationDot = main.findViewById(R.id.tab_information_lable);
		idleUntil("the red dots", () -> informationDot.getVisibility() == View.VISIBLE);
		// The bad value is replaced with the backend's count, marked unopened.
		assertEquals("2:false", prefs.get("tab_information", ""));
	}

	@Test
	public void aModuleIdInTheIntentOpensThatTab() throws Exception {
		startBackend("main");
		// The "mine" extra selects the mine tab at launch instead of home.
		MainActivity main = launch(new Intent().putExtra("module_id", "mine"));
		assertTrue(main.mOldFragment instanceof MineFragment);
	}

	@Test
	public void backShowsTheExitDialog() throws Exception {
		startBackend("main");
		MainActivity main = launch(new Intent());
		// onKeyDown is called directly rather than dispatching the key through the window.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.exit_tip), shadowOf(dialog).getTitle().toString());
	}
}
