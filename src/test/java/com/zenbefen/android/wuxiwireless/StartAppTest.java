/*
 * Walks the launch path as a returning user meets it. The welcome screen must start MainActivity
 * by itself, and the test reuses the intent it fires to build MainActivity, so any extras it
 * carries reach the main screen. The test then waits for the home list to fill before it reads the
 * tabs and rows.
 */
package com.zenbefen.android.wuxiwireless;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenbefen.android.library.basewx.file.SharedPreferenceService;
import com.zenbefen.android.wuxiwireless.bean.CardItemBean;
import com.zenbefen.android.wuxiwireless.welcome.WelcomeActivity;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the backend stand-in on sample data, the launcher activity, the welcome screen, then
 * MainActivity; prints the tab titles and what the home tab lists.
 */
public class StartAppTest extends BackendTest {

	@Test
	public void startsThroughWelcomeToMainTabs() throws Exception {
		startBackend("sample");
		Context app = RuntimeEnvironment.getApplication();
		// A returning user: the version seen last time is this one, so no first-run guide.
		app.getSharedPreferences(SharedPreferenceService.PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
				.putString("APP_VERSION_NAME", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName).commit();

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// A one-slot array lets the lambda keep the intent it finds, because a lambda may only
		// capture effectively final locals. getNextStartedActivity takes the intent off the queue,
		// so the intent has to be kept the first time it is non-null.
		Intent[] next = new Intent[1];
		idleUntil("the welcome screen to move on", () -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		XListView home = (XListView) main.findViewById(R.id.home_xlistview);
		// The list's adapter also counts its header and footer views, so it holds data only once
		// its count is above them. With one header and one footer, a count of 3 means one row.
		idleUntil("the home list", () -> home.getAdapter() != null && home.getAdapter().getCount() > home.getHeaderViewsCount() + home.getFooterViewsCount());

		List<String> tabs = new ArrayList<String>();
		RadioGroup group = main.tab_group;
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof RadioButton) {
				tabs.add(((RadioButton) group.getChildAt(i)).getText().toString());
			}
		}
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = home.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Headers, footers and any item that is not a CardItemBean are left out, so rows holds
			// only card titles, in adapter order.
			if (adapter.getItem(i) instanceof CardItemBean) {
				rows.add(((CardItemBean) adapter.getItem(i)).getTitle());
			}
		}
		System.out.println("MainActivity tabs: " + tabs);
		System.out.println("Home tab list: " + rows);
		assertEquals(5, tabs.size());
		assertEquals("[今日要闻, 地铁三号线今日开通, 周末天气晴好]", rows.toString());
	}
}
