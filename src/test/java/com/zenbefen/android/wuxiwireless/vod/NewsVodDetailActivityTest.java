/*
 * Opens NewsVodDetailActivity for item "101" of module "vod" and checks the fields it shows, the
 * player it launches and saving it as a favourite. It then stops the backend and opens the screen
 * again, expecting the same title plus a no-connection toast. The steps must stay in this order:
 * by the second opening the backend is down, so the title can only come from what the first load
 * left behind.
 */
package com.zenbefen.android.wuxiwireless.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.favor.FavoriteUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NewsVodDetailActivityTest extends BackendTest {

	private static NewsVodDetailActivity open() {
		// The two extras become the id and module_id of the /item.php request checked below.
		return Robolectric.buildActivity(NewsVodDetailActivity.class, new Intent().putExtra("id", "101").putExtra("module_id", "vod"))
				.setup().get();
	}

	private static String text(NewsVodDetailActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void theNewsShowsPlaysIsStoredAsAFavouriteAndComesFromTheCacheWhenTheBackendFails() throws Exception {
		startBackend("video/news");
		NewsVodDetailActivity screen = open();
		idleUntil("the news", () -> text(screen, R.id.content_title_tv).equals("早间新闻"));
		assertEquals("vod", backend.requests("/item.php").get(0).query.get("module_id"));
		assertEquals("101", backend.requests("/item.php").get(0).query.get("id"));
		assertEquals("城市台", text(screen, R.id.content_source_tv));
		// The expected text is built with the same pattern and default time zone as the screen
		// uses, so the assert holds in any zone for 1765670400000 ms.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1765670400000L)), text(screen, R.id.content_time_tv));
		assertTrue(text(screen, R.id.content_tv).endsWith("今天全市天气晴好。"));

		screen.findViewById(R.id.content_vod_play).performClick();
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		// The player gets the stream url, the item id and the share address as "content_url".
		assertEquals("http://127.0.0.1:18089/vod/101.mp4", play.getStringExtra("url"));
		assertEquals("101", play.getStringExtra("id"));
		assertEquals("http://share.example/101.html", play.getStringExtra("content_url"));

		screen.findViewById(R.id.favor_img).performClick();
		// The favourite is stored in the database under the item id "101" and the module "vod".
		assertTrue(FavoriteUtil.isFavor(Util.getFinalDb(), "101", "vod"));
		assertEquals("早间新闻", FavoriteUtil.getFavorList(Util.getFinalDb()).get(0).getTitle());

		backend.stop();
		backend = null;
		NewsVodDetailActivity again = open();
		idleUntil("the cached news", () -> text(again, R.id.content_title_tv).equals("早间新闻"));
		// The title above shows while this toast reports the failed request, so both come from the
		// same opening.
		assertEquals(again.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
	}
}
