/*
 * Tests the life tab of the main screen against a backend started from a named fixture. Module
 * groups load from /mobile_module.php into grids. A tap on a module clears its new-module label
 * and starts either ModuleActivity or a webview action. A failed load shows a failure layout that
 * retries on click when nothing is cached, and keeps the cached modules otherwise. Each test
 * builds MainActivity, taps the life tab and reads the fragment through mOldFragment, so it relies
 * on the tab switch storing the shown fragment there.
 */
package com.zenbefen.android.wuxiwireless.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.ModuleCheckedBean;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.MainActivity;
import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.utils.ModuleCheckedUtil;
import com.zenbefen.android.wuxiwireless.views.NoScrollGridView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LifeFragmentTest extends BackendTest {

	/**
	 * Saves a "telephone" record with is_checked "0" and nulls ModuleCheckedUtil.instance so the
	 * singleton is rebuilt and reads this record; without the reset a singleton left by an earlier
	 * test would keep its old unchecked list, and the label assertions would depend on test order.
	 */
	@Before
	public void aNewModuleIsUnchecked() {
		ModuleCheckedBean unchecked = new ModuleCheckedBean();
		unchecked.setModule_id("telephone");
		unchecked.setIs_checked("0");
		Util.getFinalDb().save(unchecked);
		ModuleCheckedUtil.instance = null;
		ModuleCheckedUtil.getInstance().updateUnCheckedModuleList();
	}

	/**
	 * Depth-first walk that collects every NoScrollGridView under view; it does not descend into a
	 * grid once found, and leaf views that are not grids are skipped.
	 */
	private static void findGrids(View view, List<NoScrollGridView> grids) {
		if (view instanceof NoScrollGridView) {
			grids.add((NoScrollGridView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				findGrids(((ViewGroup) view).getChildAt(i), grids);
			}
		}
	}

	@Test
	public void eachGroupShowsItsModulesAndATapOpensTheModule() throws Exception {
		startBackend("web/life");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_life_btn).performClick();
		LifeFragment life = (LifeFragment) main.mOldFragment;
		// Exactly one group is awaited, which is why a single grid is asserted below.
		idleUntil("the life modules", () -> life.lifelist.size() == 1);
		Map<String, String> sent = backend.requests("/mobile_module.php").get(0).query;
		// Only the presence of the four query keys is checked, not their values.
		assertTrue(sent.containsKey("version_code") && sent.containsKey("version") && sent.containsKey("debug") && sent.containsKey("adimg"));

		List<NoScrollGridView> grids = new ArrayList<NoScrollGridView>();
		findGrids(life.getView(), grids);
		assertEquals(1, grids.size());
		GridView grid = grids.get(0);
		assertEquals(5, grid.getAdapter().getCount());
		// Child 0 must be the telephone module with its new label visible, while child 4, the last
		// of the five cells, must have its title hidden.
		View telephone = grid.getChildAt(0);
		assertEquals("电话黄页", ((TextView) telephone.findViewById(R.id.mine_item_title)).getText().toString());
		assertEquals(View.VISIBLE, telephone.findViewById(R.id.mine_item_lable).getVisibility());
		assertEquals(View.GONE, grid.getChildAt(4).findViewById(R.id.mine_item_title).getVisibility());

		telephone.findViewById(R.id.mine_item_layout).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ModuleActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("telephone", next.getStringExtra("module_id"));
		// Idles 600 ms of virtual time so any delayed marking of the module as checked has run;
		// the module must then no longer count as unchecked, and its label turns INVISIBLE rather
		// than GONE.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertFalse(ModuleCheckedUtil.getInstance().checkModuleIsCheced("telephone"));
		assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.mine_item_lable).getVisibility());

		// Looper idling does not move the wall clock, so a real sleep is the only way past that
		// gate.
		Thread.sleep(500); // taps closer than 500 ms (wall clock) count as one
		grid.getChildAt(1).findViewById(R.id.mine_item_layout).performClick();
		next = shadowOf(main).getNextStartedActivity();
		// Cell 1 is a web module: instead of ModuleActivity its tap starts an implicit intent with
		// the app's webview action, carrying the url and title from the fixture.
		assertEquals("com.zenbefen.android.wuxiwireless.webview", next.getAction());
		assertEquals("http://portal.example/city.html", next.getStringExtra("url"));
		assertEquals("城市门户", next.getStringExtra("title"));
	}

	@Test
	public void aFailedLoadWithNothingCachedShowsTheFailureAndATapAsksAgain() throws Exception {
		// With this fixture the module request fails, and since no module list was cached
		// beforehand the failure layout must appear; a click on it must make exactly one more
		// request.
		startBackend("web/page");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_life_btn).performClick();
		// One idle is needed before the lookup because it runs outside the wait, so getView() must
		// already be non-null here.
		shadowOf(Looper.getMainLooper()).idle();
		View failure = main.mOldFragment.getView().findViewById(R.id.loading_failure_layout);
		idleUntil("the failure layout", () -> failure.getVisibility() == View.VISIBLE);
		failure.performClick();
		idleUntil("a second request", () -> backend.requests("/mobile_module.php").size() == 2);
	}

	@Test
	public void theCachedModulesShowWhenTheNextLoadFails() throws Exception {
		// This first run only fills the cache; stopping the backend and starting web/page makes
		// the second activity's load fail.
		startBackend("web/life");
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		first.findViewById(R.id.tab_life_btn).performClick();
		idleUntil("the life modules", () -> ((LifeFragment) first.mOldFragment).lifelist.size() == 1);
		backend.stop();

		startBackend("web/page");
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		again.findViewById(R.id.tab_life_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		LifeFragment life = (LifeFragment) again.mOldFragment;
		// The cached group must be shown after a single idle, before the failing request has
		// finished.
		assertEquals("便民服务", life.lifelist.get(0).getName());
		// Waits for both the request count and an idle OkHttp dispatcher so the failure callback
		// has been posted before the last idle runs it; after that the failure layout must stay
		// GONE and the single cached group must not be cleared.
		idleUntil("the failed request", () -> backend.requests("/mobile_module.php").size() == 1
				&& OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, life.getView().findViewById(R.id.loading_failure_layout).getVisibility());
		assertEquals(1, life.lifelist.size());
	}
}
