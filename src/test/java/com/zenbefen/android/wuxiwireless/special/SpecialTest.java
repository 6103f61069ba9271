/*
 * Checks the topic module against the "information/special" backend: the topic list inside
 * ModuleActivity, its fallback to saved topics when a refresh fails, and one topic's detail
 * screen. Loads are awaited by scanning the texts of every adapter row, header rows included,
 * through the InformationTest helpers or the local rows method. The backend's request log is read
 * to check the query each screen sent. The second test depends on the topics saved by a first load
 * still being shown by a second ModuleActivity after the first backend is stopped and another
 * scenario's backend is started.
 */
package com.zenbefen.android.wuxiwireless.special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.news.InformationTest;
import com.zenbefen.android.wuxiwireless.news.NewsDetailActivity;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SpecialTest extends BackendTest {

	/**
	 * Confirms that the module id "special" puts a SpecialFragment in the content area, then
	 * advances the main looper by 300 ms before callers start waiting on data.
	 */
	private ModuleActivity openTopics() {
		ModuleActivity module = Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("module_id", "special")).setup().get();
		assertTrue(module.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof SpecialFragment);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return module;
	}

	@Test
	public void theTopicListPutsFiveInTheBannerListsTheRestAndOpensOne() throws Exception {
		startBackend("information/special");
		ModuleActivity module = openTopics();
		View root = module.findViewById(android.R.id.content);
		idleUntil("the topics", () -> InformationTest.rows(root).contains("专题6"));
		// The first request asks for 13 topics. Five go to the banner pager and the rest to the
		// list, so 专题5 must stay out of the list while 专题6 appears in it.
		assertEquals("13", backend.requests("/special.php").get(0).query.get("count"));
		assertEquals(5, ((ViewPager) root.findViewById(R.id.sviewpager)).getAdapter().getCount());
		assertTrue(!InformationTest.rows(root).contains("专题5"));

		// Going through the wrapped adapter skips the header rows, so position 0 is the first
		// listed topic, whose detail intent must carry id 36.
		XListView list = (XListView) root.findViewById(R.id.special_xlistview);
		((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list).performClick();
		Intent detail = shadowOf(module).getNextStartedActivity();
		assertEquals(SpecialDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("36", detail.getStringExtra("id"));
	}

	@Test
	public void savedTopicsShowWhenTheRequestFails() throws Exception {
		startBackend("information/special");
		View first = openTopics().findViewById(android.R.id.content);
		idleUntil("the topics", () -> InformationTest.rows(first).contains("专题6"));
		// The first backend is stopped and another scenario's backend is started; per the test
		// name the second screen's request fails, so any topics shown must come from the first
		// load.
		backend.stop();

		startBackend("information/gov");
		View root = openTopics().findViewById(android.R.id.content);
		// Checked before any idling: the saved topics are already on screen before the request is
		// answered.
		assertTrue(InformationTest.rows(root).contains("专题6"));
		// Once the single /special.php request is logged, 100 ms more lets its failure reach the
		// screen, and the saved rows must still be there afterwards.
		idleUntil("the failed refresh", () -> backend.requests("/special.php").size() == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(InformationTest.rows(root).contains("专题6"));
	}

	@Test
	public void aTopicShowsItsPictureSummaryAndColumnsAndATapOpensTheItem() throws Exception {
		startBackend("information/special");
		// Topic 31 is requested from special_content.php with that id as column_id and offset 0.
		SpecialDetailActivity topic = Robolectric.buildActivity(SpecialDetailActivity.class, new Intent().putExtra("id", "31")).setup().get();
		XListView list = (XListView) topic.findViewById(R.id.special_xlistview);
		idleUntil("the topic", () -> rows(list).contains("三号线全长二十八公里") && rows(list).contains("现场图集"));
		assertTrue(InformationTest.texts(topic.getWindow().getDecorView()).contains("地铁专题"));
		assertEquals("31", backend.requests("/special_content.php").get(0).query.get("column_id"));
		assertEquals("0", backend.requests("/special_content.php").get(0).query.get("offset"));
		List<String> rows = rows(list);
		// The flattened rows put each column title before its own items, which is how these index
		// checks tie an item to its column.
		assertTrue(rows.indexOf("最新进展") < rows.indexOf("地铁三号线开通"));
		assertTrue(rows.indexOf("现场图集") < rows.indexOf("通车现场"));
		assertTrue(rows.contains("沿线站点"));

		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Position 0 of the wrapped adapter is the first column; the first child of its
		// special_column_item_layout is that column's first item, which must open news id 7.
		View column = adapter.getView(0, null, list);
		((ViewGroup) column.findViewById(R.id.special_column_item_layout)).getChildAt(0).performClick();
		Intent item = shadowOf(topic).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), item.getComponent().getClassName());
		assertEquals("7", item.getStringExtra("id"));
	}

	/** What every row of the list shows, header rows included. */
	private static List<String> rows(XListView list) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// The null check lets the wait poll before the list has an adapter; each row is inflated
		// fresh, with no recycled view.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			texts.addAll(InformationTest.texts(adapter.getView(i, null, list)));
		}
		return texts;
	}
}
