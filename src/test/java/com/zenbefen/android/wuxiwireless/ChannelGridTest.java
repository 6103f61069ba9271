/*
 * Drives the module chooser end to end. useModules loads a module catalogue; the test then opens
 * the chooser from the life tab, moves modules between the chosen and other grids, and leaves with
 * back so the choice is saved in the database. It then checks that the home tab's first card pages
 * the chosen modules plus a trailing 更多 cell, whose mark clears once tapped. The catalogue and the
 * cached ChannelManage are statics shared across tests, so they are kept at construction and
 * restored after each test.
 */
package com.zenbefen.android.wuxiwireless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.zenbefen.android.library.basewx.bean.ChannelItem;
import com.zenbefen.android.library.basewx.bean.ModuleBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.file.SharedPreferenceService;
import com.zenbefen.android.library.basewx.utils.AppJsonParse;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.home.views.CardItemView8;
import com.zenbefen.android.wuxiwireless.life.LifeFragment;
import com.zenbefen.android.wuxiwireless.life.LifeSortActivity;
import com.zenbefen.android.wuxiwireless.views.draggrid.ChannelManage;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The life tab's "定制" screen chooses the modules that the home tab's channel-grid card (cssid 8) shows. */
public class ChannelGridTest extends BackendTest {

	/**
	 * Only the reference is kept, because useModules replaces Variable.mAppList with a new list
	 * instead of changing it.
	 */
	private final ArrayList<ModuleBean> appList = Variable.mAppList;
	/**
	 * A copy is needed because useModules and restoreModules clear and refill this same map in
	 * place.
	 */
	private final Map<String, ModuleBean> appMap = new HashMap<String, ModuleBean>(Variable.mAppMap);

	/** The module catalogue, set as the welcome screen sets it from app.php. */
	private static void useModules(String appPhp) throws Exception {
		String json = new String(Files.readAllBytes(Paths.get("src/test/resources/backend", appPhp)), StandardCharsets.UTF_8);
		Variable.mAppList = (ArrayList<ModuleBean>) AppJsonParse.parseModule(json);
		// The map is rebuilt keyed by module_id; a later duplicate id replaces the earlier one.
		Variable.mAppMap.clear();
		for (ModuleBean bean : Variable.mAppList) {
			Variable.mAppMap.put(bean.getModule_id(), bean);
		}
		// The manager keeps the database of the application that first asked for it.
		ChannelManage.channelManage = null;
	}

	@After
	public void restoreModules() {
		Variable.mAppList = appList;
		Variable.mAppMap.clear();
		Variable.mAppMap.putAll(appMap);
		ChannelManage.channelManage = null;
	}

	private static List<String> names(ListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ChannelItem item = (ChannelItem) adapter.getItem(i);
			// Cells whose isNull() is "1" are blank fillers and are listed as "". For example,
			// "[图集, , , ]" is one module followed by three blank cells.
			names.add("1".equals(item.isNull()) ? "" : item.getName());
		}
		return names;
	}

	private static GridView page(ViewPager pager, int position) {
		// instantiateItem builds the page's view for the position as the pager would, so a page
		// can be read without scrolling to it.
		return (GridView) ((View) pager.getAdapter().instantiateItem(pager, position)).findViewById(R.id.home_modulegrid_grid);
	}

	@Test
	public void movingAModuleOutLeavesTheRestAndMoreOnTheHomeCardWhoseMoreOpensTheLifeTab() throws Exception {
		startBackend("home/grid");
		useModules("home/grid/app.php");
		MainActivity main = HomeTabTest.startHome();
		main.findViewById(R.id.tab_life_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Tag 103 starts the chooser; the test reads the recorded Intent instead of letting the
		// activity start.
		main.getWindow().getDecorView().findViewWithTag(103).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LifeSortActivity.class.getName(), next.getComponent().getClassName());

		// setup() takes the chooser through create, start and resume with that Intent.
		LifeSortActivity sort = Robolectric.buildActivity(LifeSortActivity.class, next).setup().get();
		GridView chosen = (GridView) sort.findViewById(R.id.userGridView);
		GridView others = (GridView) sort.findViewById(R.id.otherGridView);
		assertEquals(12, chosen.getAdapter().getCount());
		chosen.performItemClick(null, 0, 0); // 新闻 is open to all: it stays
		// Position 1 leaves the chosen grid and shows up in the other grid, padded with blank
		// cells.
		chosen.performItemClick(null, 1, 1);
		assertEquals("[图集, , , ]", names(others.getAdapter()).toString());
		// Tag 104 puts the moved module back: the chosen grid returns to twelve cells and the
		// other grid empties.
		sort.getWindow().getDecorView().findViewWithTag(104).performClick();
		assertEquals(12, chosen.getAdapter().getCount());
		assertEquals(0, others.getAdapter().getCount());
		// Moving position 1 out again leaves ten modules and two blank cells; 图集 is the module
		// that left.
		chosen.performItemClick(null, 1, 1);
		assertEquals("[新闻, 电话黄页, 点播, 出租车, 公交, 自行车, 路况, 医院, 天气, 地铁, , ]", names(chosen.getAdapter()).toString());

		// Back saves the choice: the one moved module is stored with selected=0 and the ten kept
		// ones with selected=1.
		sort.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		List<ChannelItem> stored = Util.getFinalDb().findAllByWhere(ChannelItem.class, "selected=0");
		assertEquals(1, stored.size());
		assertEquals("tuji", stored.get(0).getModule_id());
		assertEquals(10, Util.getFinalDb().findAllByWhere(ChannelItem.class, "selected=1").size());

		main.findViewById(R.id.tab_home_btn).performClick();
		// Switching to home rebuilds the cards from the saved choice.
		HomeTabTest.waitForCards(main);
		View card = HomeTabTest.row(main, 0);
		assertTrue(card instanceof CardItemView8);
		ViewPager pager = (ViewPager) card.findViewById(R.id.viewpager);
		// Ten modules plus the 更多 cell make eleven cells, which take two pages; the indicator has
		// one dot per page.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, ((LinearLayout) card.findViewById(R.id.indicator_layout)).getChildCount());
		assertEquals("[新闻, 电话黄页, 点播, 出租车, 公交, 自行车, 路况, 医院, 天气, 地铁]", names(page(pager, 0).getAdapter()).toString());
		GridView last = page(pager, 1);
		assertEquals("[更多]", names(last.getAdapter()).toString());

		// getView builds the cell afresh, so the mark's visibility reflects the stored state at
		// the time of the call.
		View more = last.getAdapter().getView(0, null, last);
		assertEquals(View.VISIBLE, more.findViewById(R.id.home_modulegrid_item_mark).getVisibility());
		// Tapping 更多 switches the main screen to the life tab.
		more.performClick();
		assertTrue(main.mOldFragment instanceof LifeFragment);
		// The clock moves 300 ms so the tap's delayed steps run. After that the preference is set,
		// and a newly built 更多 cell hides its mark.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(SharedPreferenceService.getInstance(RuntimeEnvironment.getApplication()).get("isMoreClick", false));
		assertEquals(View.INVISIBLE, last.getAdapter().getView(0, null, last).findViewById(R.id.home_modulegrid_item_mark).getVisibility());
	}
}
