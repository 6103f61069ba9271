/*
 * Robolectric tests of the live channel screens and the programme guide they open for a result. A
 * channel screen loads its channel and the day's programmes, plays the live stream and marks the
 * row playing now. Picking a row, or getting a guide result, switches it to a playback stream. The
 * tests drive the guide themselves: they build LiveTVProgramListActivity from the started intent,
 * tap a day's row, and hand its result back through receiveResult. The shared round trip runs for
 * both live screen classes.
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
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.vod.Screens;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class LiveTVDetailActivity2Test extends BackendTest {

	private static String playing(LiveTVDetailActivity2 screen) {
		// The shadow VideoView keeps the URI it was given, which tells which stream is playing.
		return shadowOf((VideoView) screen.findViewById(R.id.live_detail_video_view)).getVideoURIString();
	}

	private static String programme(LiveTVDetailActivity2 screen) {
		// As the checks below show, this view holds the name of the programme playing, not the
		// channel's name.
		return ((TextView) screen.findViewById(R.id.live_detail_channel_name)).getText().toString();
	}

	/** The guide's day lists that have their programmes, in page order. */
	private static List<XListView> loadedDays(LiveTVProgramListActivity guide) {
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		List<XListView> lists = new ArrayList<XListView>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Pages the pager has not built are absent from its children. Built pages whose list
			// has no adapter yet are skipped, so the result grows as days load.
			XListView list = (XListView) pager.getChildAt(i).findViewById(R.id.list_view);
			if (list.getAdapter() != null) {
				lists.add(list);
			}
		}
		return lists;
	}

	@Test
	public void theChannelPlaysItsGuideMarksTheLiveProgrammeAndAGuideDayPlaysBack() throws Exception {
		startBackend("video/livetv");
		LiveTVDetailActivity2 screen = Robolectric.buildActivity(LiveTVDetailActivity2.class, new Intent().putExtra("id", "11"))
				.setup().get();
		ListView programmes = (ListView) screen.findViewById(R.id.program_list);
		// Both conditions are needed. The channel name and the programme adapter come from
		// separate requests, channel_detail and program.
		idleUntil("the channel and its programmes", () -> Screens.shows(screen, "城市新闻频道") && programmes.getAdapter() != null);
		assertEquals("11", backend.requests("/channel_detail.php").get(0).query.get("channel_id"));
		assertEquals("0", backend.requests("/program.php").get(0).query.get("zone"));
		assertEquals("http://127.0.0.1:18089/live/11.m3u8", playing(screen));
		assertEquals("午间新闻", programme(screen));
		// Row 1 carries the mark, so the programme airing now is the second row of today's list.
		assertTrue(Screens.shows(programmes.getAdapter().getView(1, null, programmes), "正在播放"));

		// Tapping row 0, an earlier programme, switches to its playback stream, renames the
		// programme and moves the mark to row 0.
		programmes.performItemClick(null, 0, 0);
		assertEquals("http://127.0.0.1:18089/back/1.m3u8", playing(screen));
		assertEquals("早间新闻", programme(screen));
		assertTrue(Screens.shows(programmes.getAdapter().getView(0, null, programmes), "正在播放"));

		screen.findViewById(R.id.detail_footer_btn_02).performClick();
		ShadowActivity.IntentForResult toGuide = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(LiveTVProgramListActivity.class.getName(), toGuide.intent.getComponent().getClassName());
		// The guide is asked to cover 72 hours, passed as a string.
		assertEquals("72", toGuide.intent.getStringExtra("save_time"));

		// 72 hours of programmes: three days, today selected and loaded first.
		LiveTVProgramListActivity guide = Robolectric.buildActivity(LiveTVProgramListActivity.class, toGuide.intent).setup().get();
		RadioGroup days = (RadioGroup) guide.findViewById(R.id.live_tag_group);
		assertEquals(3, days.getChildCount());
		assertEquals("昨天", ((RadioButton) days.getChildAt(0)).getText().toString());
		assertEquals("今天", ((RadioButton) days.getChildAt(1)).getText().toString());
		assertEquals("明天", ((RadioButton) days.getChildAt(2)).getText().toString());
		// idleFor moves the looper clock on by 500 ms, so work the guide posts with a delay gets
		// to run before the polling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		idleUntil("today's programmes", () -> loadedDays(guide).size() == 1);
		XListView today = loadedDays(guide).get(0);
		// The guide's first request is for today, zone 0, the same as the screen's own request.
		assertEquals("0", backend.requests("/program.php").get(1).query.get("zone"));

		days.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		idleUntil("yesterday's programmes", () -> loadedDays(guide).size() == 2);
		// Tapping the first day asks for zone -1 for the same channel.
		assertTrue(backend.requests("/program.php").stream().anyMatch(r -> "-1".equals(r.query.get("zone")) && "11".equals(r.query.get("channel_id"))));
		// Today's list is told apart by identity, not by index, so the choice holds whatever order
		// the two lists come back in.
		XListView yesterday = loadedDays(guide).get(0) == today ? loadedDays(guide).get(1) : loadedDays(guide).get(0);
		// Header count plus 1 is yesterday's second programme. Choosing it finishes the guide,
		// with zone -1 in its result.
		yesterday.performItemClick(null, yesterday.getHeaderViewsCount() + 1, 0);
		assertTrue(guide.isFinishing());
		Intent chosen = shadowOf(guide).getResultIntent();
		assertEquals(-1, chosen.getIntExtra("zone", 0));

		shadowOf(screen).receiveResult(toGuide.intent, shadowOf(guide).getResultCode(), chosen);
		// The screen now plays that programme's back stream and shows its name.
		assertEquals("http://127.0.0.1:18089/back/2.m3u8", playing(screen));
		assertEquals("午间新闻", programme(screen));
		// A programme of another day marks no row of today's list.
		assertTrue(!Screens.shows(programmes.getAdapter().getView(0, null, programmes), "正在播放"));
		assertEquals(View.VISIBLE, programmes.getVisibility());
	}

	@Test
	public void aProgrammeChosenInTheGuideSetsTheLengthAndIsMarkedWhenTheGuideReopens() throws Exception {
		chooseInTheGuide(LiveTVDetailActivity2.class);
	}

	@Test
	public void theFirstLiveScreenTooTakesTheLengthAndRowOfAProgrammeChosenInTheGuide() throws Exception {
		chooseInTheGuide(LiveTVDetailActivity.class);
	}

	private void chooseInTheGuide(Class<? extends Activity> type) throws Exception {
		startBackend("video/livetv");
		Activity screen = Robolectric.buildActivity(type, new Intent().putExtra("id", "11")).setup().get();
		ListView programmes = (ListView) screen.findViewById(R.id.program_list);
		idleUntil("the channel and its programmes", () -> Screens.shows(screen, "城市新闻频道") && programmes.getAdapter() != null);
		screen.findViewById(R.id.detail_footer_btn_02).performClick();
		ShadowActivity.IntentForResult toGuide = shadowOf(screen).getNextStartedActivityForResult();
		LiveTVProgramListActivity guide = Robolectric.buildActivity(LiveTVProgramListActivity.class, toGuide.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		idleUntil("today's programmes", () -> loadedDays(guide).size() == 1);
		XListView today = loadedDays(guide).get(0);
		// A position equal to the header count is the first programme of today's list.
		today.performItemClick(null, today.getHeaderViewsCount(), 0);
		Intent chosen = shadowOf(guide).getResultIntent();
		assertEquals("早间新闻", chosen.getStringExtra("program_name"));

		shadowOf(screen).receiveResult(toGuide.intent, shadowOf(guide).getResultCode(), chosen);
		// The controls show the chosen programme's 1800 s.
		screen.findViewById(R.id.live_detail_video_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("00:30:00", text(screen, R.id.live_detail_end_time));
		screen.findViewById(R.id.detail_footer_btn_02).performClick();
		// Reopening the guide hands back the position the guide returned, so the chosen row can be
		// marked again.
		Intent again = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(chosen.getIntExtra("position", -1), again.getIntExtra("position", -1));
	}
}
