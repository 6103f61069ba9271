/*
 * Tests the live module opened through ModuleActivity with module_id "live". Page 0 lists TV
 * channels from /channel.php with node_id "1" and page 1 lists radio channels with node_id "2". A
 * TV tap starts LiveTVDetailActivity2, while a radio tap starts LiveBCDetailActivity for a result.
 * When that result arrives the radio list marks the channel that shared preferences record as
 * playing, and the test writes those preferences itself before delivering it. A second test covers
 * the failure layout and retry when there are no channels and nothing is cached.
 */
package com.zenbefen.android.wuxiwireless.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioGroup;

import com.zenbefen.android.library.basewx.file.SharedPreferenceService;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.vod.Screens;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class LiveFragmentTest extends BackendTest {

	private static ModuleActivity open() {
		return Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("module_id", "live")).setup().get();
	}

	/**
	 * Uses the pager child index as the page number; the list can exist before its adapter is set,
	 * so callers wait on getAdapter() as well.
	 */
	private static XListView list(ModuleActivity module, int page) {
		return (XListView) ((ViewPager) module.findViewById(R.id.pager)).getChildAt(page).findViewById(R.id.list_view);
	}

	/** Taps a channel row the way the list does, with the row's id. */
	private static void tap(XListView list, int row) {
		// Positions start after the header views, so with one header row 1 is position 2; the
		// adapter's item id is passed rather than 0.
		int position = list.getHeaderViewsCount() + row;
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
	}

	/**
	 * Builds a fresh row view from the adapter instead of reading the on-screen child, so the
	 * result reflects the adapter's current state, and returns the resource id the mark drawable
	 * was created from.
	 */
	private static int mark(XListView list, int row) {
		ListAdapter rows = list.getAdapter();
		ImageView mark = (ImageView) rows.getView(list.getHeaderViewsCount() + row, null, list).findViewById(R.id.video_item_mark);
		return shadowOf(mark.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tvAndRadioChannelsOpenTheirScreensAndThePlayingRadioIsMarkedOnReturn() throws Exception {
		startBackend("video/live");
		ModuleActivity module = open();
		XListView tv = list(module, 0);
		idleUntil("the TV channels", () -> tv.getAdapter() != null && Screens.shows(tv, "城市新闻频道"));
		assertEquals("1", backend.requests("/channel.php").get(0).query.get("node_id"));
		assertTrue(Screens.shows(tv, "08:00 早间新闻"));
		tap(tv, 0);
		Intent tvDetail = shadowOf(module).getNextStartedActivity();
		assertEquals(LiveTVDetailActivity2.class.getName(), tvDetail.getComponent().getClassName());
		assertEquals("11", tvDetail.getStringExtra("id"));

		((RadioGroup) module.findViewById(R.id.live_tag_group)).getChildAt(1).performClick();
		// Selecting the radio tab and idling 500 ms lets page 1's delayed load start; its request
		// is the second /channel.php call.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		XListView radio = list(module, 1);
		idleUntil("the radio channels", () -> radio.getAdapter() != null);
		assertEquals("2", backend.requests("/channel.php").get(1).query.get("node_id"));
		tap(radio, 1);
		// Radio channels are opened for a result, which is what lets this list refresh its marks
		// when the radio screen returns.
		ShadowActivity.IntentForResult bcDetail = shadowOf(module).getNextStartedActivityForResult();
		assertEquals(LiveBCDetailActivity.class.getName(), bcDetail.intent.getComponent().getClassName());
		assertEquals("12", bcDetail.intent.getStringExtra("id"));
		// With no playback state saved yet, row 1 shows the plain headphone icon.
		assertEquals(R.drawable.live_icon_headphone_l_2x, mark(radio, 1));

		// The radio screen left channel 12 playing.
		SharedPreferenceService prefs = SharedPreferenceService.getInstance(module);
		// Writes the values the list expects for a playing channel: "play" under broadcast_play
		// and the channel id under live_play_id.
		prefs.put("broadcast_play", "play");
		prefs.put("live_play_id", "12");
		// The result is RESULT_CANCELED with no data, so the refresh must not depend on either;
		// only the row with id 12 turns to the playing icon while row 0 stays plain.
		shadowOf(module).receiveResult(bcDetail.intent, Activity.RESULT_CANCELED, null);
		assertEquals(R.drawable.live_icon_headphone_l_playing_2x, mark(radio, 1));
		assertEquals(R.drawable.live_icon_headphone_l_2x, mark(radio, 0));
	}

	@Test
	public void withoutChannelsOrCacheTheFailureShowsAndATapRetries() throws Exception {
		// With the empty fixture, page 0 shows the failure layout; a click hides it at once, and
		// after the second /channel.php request it must be shown again.
		startBackend("video/empty");
		ModuleActivity module = open();
		View failure = ((ViewPager) module.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.loading_failure_layout);
		idleUntil("the failure", () -> failure.getVisibility() == View.VISIBLE);
		failure.performClick();
		assertEquals(View.GONE, failure.getVisibility());
		idleUntil("the retry", () -> backend.requests("/channel.php").size() == 2 && failure.getVisibility() == View.VISIBLE);
	}
}
