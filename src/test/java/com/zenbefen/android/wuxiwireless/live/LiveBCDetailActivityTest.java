/*
 * Drives the radio channel screen for channel "12" against the video/radio fixtures. The channel
 * detail names the live programme and starts BroadcastService on the live stream, the guide gets
 * one day tab per 24 hours, and a programme tap restarts the service on that programme's playback
 * stream. The first test then runs BroadcastService itself with the captured intent. It clicks the
 * notification's pause and cancel buttons, and each click starts the service with a "play" extra
 * that the test feeds back through startCommand. Other tests cover a tap on the row below the
 * programmes and a guide refresh that fails.
 */
package com.zenbefen.android.wuxiwireless.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.vod.Screens;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class LiveBCDetailActivityTest extends BackendTest {

	/**
	 * Returns the first pager page whose list has an adapter, meaning the first day page with
	 * loaded programmes; only today's page loads in these tests, so that list is today's. Returns
	 * null until one has loaded, which the idleUntil conditions depend on.
	 */
	private static XListView today(LiveBCDetailActivity screen) {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			XListView list = (XListView) pager.getChildAt(i).findViewById(R.id.list_view);
			if (list.getAdapter() != null) {
				return list;
			}
		}
		return null;
	}

	@Test
	public void aNewChannelPlaysAProgrammeTapPlaysItAndTheNotificationPausesStopsAndOpensTheChannel() throws Exception {
		startBackend("video/radio");
		// Registers a one-hour duration with no preparation delay for the playback URL, so
		// ShadowMediaPlayer has media info for that source when the service plays it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:18089/back/22.m3u8"),
				new ShadowMediaPlayer.MediaInfo(3600000, 0));
		LiveBCDetailActivity screen = Robolectric.buildActivity(LiveBCDetailActivity.class, new Intent().putExtra("id", "12"))
				.setup().get();
		idleUntil("the channel", () -> Screens.shows(screen, "交通广播"));
		assertEquals("12", backend.requests("/channel_detail.php").get(0).query.get("channel_id"));
		assertEquals("正在播放：路况快报", text(screen.getWindow().getDecorView(), R.id.live_bc_program_name));
		// Idles so the service start that follows the channel load is recorded before
		// getNextStartedService reads it.
		shadowOf(Looper.getMainLooper()).idle();
		Intent live = shadowOf(screen).getNextStartedService();
		assertEquals("play", live.getStringExtra("play"));
		assertEquals("http://127.0.0.1:18089/live/12.m3u8", live.getStringExtra("url"));

		// 48 hours of programmes: today and tomorrow, today's loaded with the live programme marked.
		RadioGroup days = (RadioGroup) screen.findViewById(R.id.live_tag_group);
		assertEquals(2, days.getChildCount());
		assertEquals("今天", ((RadioButton) days.getChildAt(0)).getText().toString());
		// Advances 500 ms of virtual time so a delayed first guide load can fire; at least one
		// /program.php request must carry zone "0" for today.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		idleUntil("today's programmes", () -> today(screen) != null);
		assertTrue(backend.requests("/program.php").stream().anyMatch(r -> "0".equals(r.query.get("zone"))));
		XListView list = today(screen);
		// Adapter positions count header views first, so first is the position of today's first
		// programme, which must read as playing because it is the live one.
		int first = list.getHeaderViewsCount();
		assertEquals("正在播放", text(list.getAdapter().getView(first, null, list), R.id.item_time));

		// Clicks the programme after it; the service start must carry the playback URL registered
		// above, and the playing mark moves to that row.
		list.performItemClick(null, first + 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent programme = shadowOf(screen).getNextStartedService();
		assertEquals("http://127.0.0.1:18089/back/22.m3u8", programme.getStringExtra("url"));
		assertEquals("正在播放", text(list.getAdapter().getView(first + 1, null, list), R.id.item_time));

		// Builds the real service from the captured programme intent and sends startId 1; later
		// commands reuse the same controller with startIds 2 and 3 so they reach the same service
		// instance.
		ServiceController<BroadcastService> service = Robolectric.buildService(BroadcastService.class, programme).create()
				.startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// playing is a static field, so it is read right after each command and carries over to
		// anything else in the same process.
		assertTrue(BroadcastService.playing);
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		// Inflates the notification's RemoteViews into real views so their buttons can be clicked;
		// the title must name the programme tapped above and the description the channel.
		View panel = shown.contentView.apply(app, null);
		assertEquals("正在播放：音乐时间", text(panel, R.id.notify_title));
		assertEquals("交通广播", text(panel, R.id.notify_desc));
		// The content intent must reopen this screen for the same channel id.
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(LiveBCDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("12", open.getStringExtra("id"));

		panel.findViewById(R.id.notify_pause).performClick();
		// The click only records a service start on the application; the test must pass that
		// intent to startCommand itself for the service to pause.
		Intent pause = shadowOf(app).getNextStartedService();
		assertEquals("pause", pause.getStringExtra("play"));
		service.withIntent(pause).startCommand(0, 2);
		assertFalse(BroadcastService.playing);

		// The notification is read again after the pause, and the cancel intent from it, fed back,
		// must leave no notifications at all.
		View paused = shadowOf(notifications).getAllNotifications().get(0).contentView.apply(app, null);
		paused.findViewById(R.id.notify_cancel).performClick();
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		service.destroy();
	}

	@Test
	public void aTapOnTheRowBelowTheProgrammesPlaysNothing() throws Exception {
		startBackend("video/radio");
		LiveBCDetailActivity screen = Robolectric.buildActivity(LiveBCDetailActivity.class, new Intent().putExtra("id", "12"))
				.setup().get();
		idleUntil("the channel", () -> Screens.shows(screen, "交通广播"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		idleUntil("today's programmes", () -> today(screen) != null);
		// Clears the starts caused by the live load so the null check below sees only what the tap
		// starts.
		shadowOf(screen).clearStartedServices();

		XListView list = today(screen);
		// getCount() - 1 is the last adapter position, below the programme rows, and a click there
		// must start no service.
		list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(screen).getNextStartedService());
	}

	@Test
	public void aGuideThatFailsOnRefreshShowsTheFailureAndATapHidesItWhileItRetries() throws Exception {
		// The emptyguide fixture answers with an empty guide, so the request layout hides; the
		// fixture is then swapped to radio-noguide so the next guide request fails.
		startBackend("video/radio-emptyguide");
		LiveBCDetailActivity screen = Robolectric.buildActivity(LiveBCDetailActivity.class, new Intent().putExtra("id", "12"))
				.setup().get();
		idleUntil("the channel", () -> Screens.shows(screen, "交通广播"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		View today = ((ViewPager) screen.findViewById(R.id.pager)).getChildAt(0);
		idleUntil("today's empty guide", () -> today.findViewById(R.id.request_layout).getVisibility() == View.GONE);
		backend.stop();
		startBackend("video/radio-noguide");

		XListView list = (XListView) today.findViewById(R.id.list_view);
		// Synthesises a down, a move 2000 pixels lower and an up, 10 ms apart, to pull the list
		// down into a refresh that reaches the failing fixture.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 2000, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, 2000, 0));
		View failure = today.findViewById(R.id.loading_failure_layout);
		idleUntil("the failure", () -> failure.getVisibility() == View.VISIBLE);
		failure.performClick();
		// The click must hide the failure at once, before the retry, which shows up as the second
		// /program.php request.
		assertEquals(View.GONE, failure.getVisibility());
		idleUntil("the retry", () -> backend.requests("/program.php").size() == 2);
	}
}
