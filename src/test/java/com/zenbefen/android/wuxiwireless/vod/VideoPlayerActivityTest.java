package com.zenbefen.android.wuxiwireless.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.utils.SystemPropertyUtil;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.backend.StandInBackend;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class VideoPlayerActivityTest extends BackendTest {

	private static VideoPlayerActivity play(String url, String id) {
		// The player is no BaseActivity: the app's earlier screens have read the settings.
		SystemPropertyUtil.initSystemProperties(RuntimeEnvironment.getApplication(), null);
		return Robolectric.buildActivity(VideoPlayerActivity.class, new Intent().putExtra("url", url)
				.putExtra("title", "早间新闻").putExtra("id", id)).setup().get();
	}

	@Test
	public void thePlayerShowsTheTitleAndReportsPauseAndBack() throws Exception {
		startBackend("video/player");
		VideoPlayerActivity player = play("http://127.0.0.1:18089/vod/101.mp4", "101");
		assertEquals("早间新闻", ((TextView) player.findViewById(R.id.mediacontroller_title)).getText().toString());
		assertEquals(View.VISIBLE, player.findViewById(R.id.mediacontroller_share_btn).getVisibility());
		assertEquals(View.VISIBLE, player.findViewById(R.id.mediacontroller_comment_btn).getVisibility());

		View pause = player.findViewById(R.id.mediacontroller_play_pause);
		pause.performClick();
		pause.performClick();
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(player.isFinishing());
		idleUntil("the statistics", () -> backend.requests("/player_stat.php").size() == 3);
		List<StandInBackend.Request> stats = backend.requests("/player_stat.php");
		assertEquals("resume", stats.get(0).query.get("event"));
		assertEquals("pause", stats.get(1).query.get("event"));
		assertEquals("end", stats.get(2).query.get("event"));
		assertEquals("vod", stats.get(2).query.get("type"));
		assertEquals("101", stats.get(2).query.get("id"));
		assertEquals("早间新闻", stats.get(2).query.get("name"));

		// Without an id there is nothing to share or comment on.
		VideoPlayerActivity anonymous = play("http://127.0.0.1:18089/vod/101.mp4", null);
		assertEquals(View.INVISIBLE, anonymous.findViewById(R.id.mediacontroller_share_btn).getVisibility());
		assertEquals(View.INVISIBLE, anonymous.findViewById(R.id.mediacontroller_comment_btn).getVisibility());
	}

	@Test
	public void withoutAnAddressThePlayerSaysSoAndCloses() throws Exception {
		startBackend("video/player");
		VideoPlayerActivity player = play(null, "101");
		assertEquals("无效地址！", ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
	}
}
