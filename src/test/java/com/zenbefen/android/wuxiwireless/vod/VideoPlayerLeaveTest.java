/*
 * Opens the player with a url and an id but no title extra, leaves it with back and waits for its
 * end report. The report's "name" parameter must be an empty string, not missing.
 */
package com.zenbefen.android.wuxiwireless.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.zenbefen.android.library.basewx.utils.SystemPropertyUtil;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.backend.StandInBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class VideoPlayerLeaveTest extends BackendTest {

	@Test
	public void leavingAPlayerOpenedWithoutATitleSendsItsEndEvent() throws Exception {
		StandInBackend backend = startBackend("player");
		// The player opens from screens that have read the settings already.
		SystemPropertyUtil.initSystemProperties(RuntimeEnvironment.getApplication(), null);
		// No title extra is put, which is the case under test.
		Intent intent = new Intent().putExtra("url", "http://127.0.0.1:1/v.m3u8").putExtra("id", "88");
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(player.isFinishing());
		// The path can also receive other reports, so the wait filters for the end event instead
		// of counting requests.
		idleUntil("the end event", () -> backend.requests("/player_stat.php").stream().anyMatch(r -> "end".equals(r.query.get("event"))));
		// The missing title must come through as "" in the query, not be left out.
		assertEquals("", backend.requests("/player_stat.php").stream().filter(r -> "end".equals(r.query.get("event"))).findFirst().get().query.get("name"));
	}
}
