/*
 * Checks the episode list of one TV column. The "id" extra drives a column.php request for the
 * column's title and a vod.php request for its episodes. Episodes sit three to a row, and the
 * XListView footer loads the next batch from the episode count. Tapping an episode starts
 * VideoPlayerActivity with the episode's id, title, url and source id, and also sends an item.php
 * request. The player's share button then hands on the share link from that request.
 */
package com.zenbefen.android.wuxiwireless.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VodTVDetailActivityTest extends BackendTest {

	private static ListAdapter rows(VodTVDetailActivity screen) {
		// Unwraps XListView's header and footer adapter so the count covers episode rows only.
		return ((HeaderViewListAdapter) ((XListView) screen.findViewById(R.id.list_view)).getAdapter()).getWrappedAdapter();
	}

	@Test
	public void episodesShowThreeARowLoadMoreAndATapPlaysWithTheShareLink() throws Exception {
		startBackend("video/episodes");
		VodTVDetailActivity screen = Robolectric.buildActivity(VodTVDetailActivity.class,
				new Intent().putExtra("id", "1")).setup().get();
		// The list view, its adapter and the column title all have to exist before the loaded
		// state can be read, so each check guards the next.
		idleUntil("the episodes", () -> screen.findViewById(R.id.list_view) != null
				&& ((XListView) screen.findViewById(R.id.list_view)).getAdapter() != null && Screens.shows(screen, "城市新闻"));
		assertEquals("1", backend.requests("/column.php").get(0).query.get("id"));
		assertEquals("1", backend.requests("/vod.php").get(0).query.get("column_id"));
		// Two rows at three a row hold four episodes (3 + 1). That is why the next request asks
		// from offset "4".
		assertEquals(2, rows(screen).getCount());
		View row = rows(screen).getView(0, null, null);
		assertTrue(Screens.shows(row, "第一集"));
		assertTrue(Screens.shows(row, "2026-12-01"));

		// The footer loads more.
		XListView list = (XListView) screen.findViewById(R.id.list_view);
		// The last position of the outer adapter is XListView's footer, and clicking it starts the
		// next load.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		idleUntil("the next episodes", () -> rows(screen).getCount() == 3);
		assertEquals("4", backend.requests("/vod.php").get(1).query.get("offset"));

		// The row was built before load-more and is clicked afterwards. Its listener still refers
		// to the first episode.
		row.findViewById(R.id.item_layout01).performClick();
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("201", play.getStringExtra("id"));
		assertEquals("第一集", play.getStringExtra("title"));
		assertEquals("http://127.0.0.1:18089/vod/2026/201.mp4", play.getStringExtra("url"));
		assertEquals("9201", play.getStringExtra("content_fromid"));
		// The item.php request goes out after the tap rather than before startActivity returns, so
		// the test waits for it.
		idleUntil("the item request", () -> backend.requests("/item.php").size() == 1);
		assertEquals("201", backend.requests("/item.php").get(0).query.get("id"));

		// The player shares the episode's link.
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
		player.findViewById(R.id.mediacontroller_share_btn).performClick();
		Intent share = shadowOf(player).getNextStartedActivity();
		assertEquals("http://share.example/201.html", share.getBundleExtra("extra").getString("content_url"));
	}
}
