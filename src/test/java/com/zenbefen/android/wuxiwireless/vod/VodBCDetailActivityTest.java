/*
 * Opens VodBCDetailActivity for column "2", waits for its programme list and taps the first
 * programme. It then follows the Intents the screen sends to BroadcastService: play, then pause
 * and resume from the footer button. The service is driven by hand with those same Intents, so the
 * static BroadcastService.playing reflects each command in turn; it is destroyed at the end.
 */
package com.zenbefen.android.wuxiwireless.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.live.BroadcastService;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class VodBCDetailActivityTest extends BackendTest {

	@Test
	public void aTappedProgrammePlaysInTheBackgroundIsMarkedAndTheButtonPausesAndResumes() throws Exception {
		startBackend("video/audio");
		String stream = "http://127.0.0.1:18089/audio/2026/301.mp3";
		// ShadowMediaPlayer only plays sources it has media info for. Here the stream lasts
		// 1800000 ms and is prepared with no delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(1800000, 0));
		VodBCDetailActivity screen = Robolectric.buildActivity(VodBCDetailActivity.class, new Intent().putExtra("id", "2"))
				.setup().get();
		XListView list = (XListView) screen.findViewById(R.id.list_view);
		// Both checks are needed: an attached adapter alone does not mean the programmes are
		// filled in yet.
		idleUntil("the programmes", () -> list.getAdapter() != null && Screens.shows(screen, "午夜电台"));
		// The "id" extra is sent as id to /column.php and as column_id to /vod.php.
		assertEquals("2", backend.requests("/column.php").get(0).query.get("id"));
		assertEquals("2", backend.requests("/vod.php").get(0).query.get("column_id"));
		assertTrue(Screens.shows(screen, "陪你到天明"));

		// Position getHeaderViewsCount() skips the list's header views and lands on the first
		// programme.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The looper was idled first, so the service start posted by the click has been recorded.
		Intent play = shadowOf(screen).getNextStartedService();
		assertEquals(BroadcastService.class.getName(), play.getComponent().getClassName());
		assertEquals("play", play.getStringExtra("play"));
		assertEquals(stream, play.getStringExtra("url"));
		// The row is read through the header-wrapping adapter at the same position, and its time
		// label has turned into "播放中".
		TextView time = (TextView) ((HeaderViewListAdapter) list.getAdapter()).getView(list.getHeaderViewsCount(), null, list)
				.findViewById(R.id.item_time);
		assertEquals("播放中", time.getText().toString());

		// The service is built from the same play Intent. The start ids 1, 2 and 3 rise with each
		// command delivered to this one instance.
		ServiceController<BroadcastService> service = Robolectric.buildService(BroadcastService.class, play).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(BroadcastService.playing);

		screen.findViewById(R.id.footer_left_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent pause = shadowOf(screen).getNextStartedService();
		assertEquals("pause", pause.getStringExtra("play"));
		service.withIntent(pause).startCommand(0, 2);
		assertFalse(BroadcastService.playing);

		screen.findViewById(R.id.footer_left_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent resume = shadowOf(screen).getNextStartedService();
		// Resuming sends "playing", unlike the first start's "play".
		assertEquals("playing", resume.getStringExtra("play"));
		service.withIntent(resume).startCommand(0, 3);
		assertTrue(BroadcastService.playing);
		service.destroy();
	}
}
