/*
 * Checks the VOD module screen end to end against the backend fixture "video/vod". Columns fill a
 * pager of six-tile grid pages, and videos fill an XListView two to a row. Load-more asks the
 * backend from the number of videos already shown. Tapping a tile or a video starts the matching
 * detail activity. Once the backend is stopped, a freshly opened screen is filled from the cached
 * first page alone.
 */
package com.zenbefen.android.wuxiwireless.vod;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VodFragmentTest extends BackendTest {

	/**
	 * The "module_id" extra chooses which module ModuleActivity shows. setup() runs the activity
	 * through create, start and resume before the test uses it.
	 */
	private static ModuleActivity open() {
		return Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("module_id", "vod")).setup().get();
	}

	private static ListAdapter rows(ModuleActivity module) {
		// XListView wraps its data in a HeaderViewListAdapter to add its header and footer rows,
		// so the wrapped adapter is unwrapped here to count data rows only.
		return ((HeaderViewListAdapter) ((XListView) module.findViewById(R.id.listView)).getAdapter()).getWrappedAdapter();
	}

	private static GridView page(ModuleActivity module, int index) {
		// Each pager child is one GridView page. The index is the child's position among the
		// pager's current children.
		return (GridView) ((ViewPager) module.findViewById(R.id.pager)).getChildAt(index);
	}

	@Test
	public void columnsShowInPagesOfSixVideosTwoARowLoadMoreAppendsAndTheFirstPageIsCached() throws Exception {
		startBackend("video/vod");
		ModuleActivity module = open();
		// Rows hold two videos each, so the three videos of the first answer make two rows, the
		// last one half full.
		idleUntil("the videos", () -> rows(module).getCount() == 2);
		// Twelve columns fill exactly two pages.
		assertEquals(2, ((ViewPager) module.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(6, page(module, 0).getAdapter().getCount());
		assertEquals(6, page(module, 1).getAdapter().getCount());
		assertEquals("城市漫步", ((TextView) rows(module).getView(0, null, null).findViewById(R.id.vod_item_tv_2)).getText().toString());
		assertEquals("0", backend.requests("/video_list.php").get(0).query.get("offset"));

		((VodFragment) module.getSupportFragmentManager().findFragmentById(android.R.id.content)).onLoadMore();
		idleUntil("the next videos", () -> rows(module).getCount() == 3);
		// The offset is the count of videos already loaded, not rows: three videos in two rows
		// give offset "3".
		assertEquals("3", backend.requests("/video_list.php").get(1).query.get("offset"));

		// A tile opens its column: video columns the episode list, audio columns the audio list.
		GridView tiles = page(module, 0);
		// getView builds a fresh tile with its click listener attached. Each click leaves a
		// started intent that getNextStartedActivity takes off the queue in order.
		tiles.getAdapter().getView(0, null, tiles).performClick();
		Intent episodes = shadowOf(module).getNextStartedActivity();
		assertEquals(VodTVDetailActivity.class.getName(), episodes.getComponent().getClassName());
		assertEquals("1", episodes.getStringExtra("id"));
		tiles.getAdapter().getView(1, null, tiles).performClick();
		Intent audio = shadowOf(module).getNextStartedActivity();
		assertEquals(VodBCDetailActivity.class.getName(), audio.getComponent().getClassName());
		assertEquals("2", audio.getStringExtra("id"));

		// A video opens its module's detail screen, here the VOD news.
		rows(module).getView(0, null, null).findViewById(R.id.vod_item_layout_1).performClick();
		Intent news = shadowOf(module).getNextStartedActivity();
		assertEquals(NewsVodDetailActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("101", news.getStringExtra("id"));

		// Without the backend the screen shows what was cached.
		backend.stop();
		// From here on, only what the first load cached can fill the screen.
		backend = null;
		ModuleActivity again = open();
		// The pager count is asserted before any idling, so the cached columns must already be in
		// place once setup() returns.
		assertEquals(2, ((ViewPager) again.findViewById(R.id.pager)).getAdapter().getCount());
		idleUntil("the cached videos", () -> rows(again).getCount() == 2);
	}
}
