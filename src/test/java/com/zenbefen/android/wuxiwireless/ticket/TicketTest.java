/*
 * Tests the ticket module, opened as ModuleActivity with module_id "piaowu", together with its
 * show list and show detail screens. The module shows a banner taken from the network. When the
 * network answers with an empty list, it keeps the banner from the database cache stored under
 * Util.getUrl("piaowu_pic.php", null). Its image buttons start PhotoDetailActivity, a WebActivity
 * titled "影院" and ShowActivity. ShowActivity lays out three shows per list row, and
 * ShowDetailActivity folds its text and passes its data to SharePlatsActivity.
 */
package com.zenbefen.android.wuxiwireless.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.photo.PhotoDetailActivity;
import com.zenbefen.android.wuxiwireless.share.SharePlatsActivity;
import com.zenbefen.android.wuxiwireless.webview.WebActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TicketTest extends BackendTest {

	/**
	 * Started intents are compared by fully qualified class name.
	 */
	private static String className(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void ticketsShowTheBannerAndOpenItsPictureTheCinemaAndTheShows() throws Exception {
		startBackend("tickets");
		Activity module = Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("module_id", "piaowu")).setup().get();
		// Moving the main looper 300 ms lets the module's delayed loading begin before the test
		// waits for the banner.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		TextView title = (TextView) module.findViewById(R.id.title);
		// The banner arrives asynchronously, so the test waits on its title rather than reading it
		// at once.
		idleUntil("the banner", () -> "周末音乐会".equals(title.getText().toString()));
		assertEquals(View.VISIBLE, module.findViewById(R.id.viewPager_layout).getVisibility());

		module.findViewById(R.id.header_img).performClick();
		// The picture screen is read without waiting, because the click starts it at once.
		Intent picture = shadowOf(module).getNextStartedActivity();
		assertEquals(PhotoDetailActivity.class.getName(), className(picture));
		// The picture screen gets the banner item's id, "5".
		assertEquals("5", picture.getStringExtra("id"));

		module.findViewById(R.id.movie_img).performClick();
		Intent cinema = shadowOf(module).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), className(cinema));
		assertEquals("影院", cinema.getStringExtra("title"));

		module.findViewById(R.id.play_img).performClick();
		assertEquals(ShowActivity.class.getName(), className(shadowOf(module).getNextStartedActivity()));
	}

	@Test
	public void cachedBannersStayWhenTheNetworkAnswersNone() throws Exception {
		startBackend("tickets-empty");
		Activity module = Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("module_id", "piaowu")).setup().get();
		String cache = Util.getUrl("piaowu_pic.php", null);
		// The cache row is written after the module is built but before the looper moves, so it is
		// there when the module reads its cache; the JSON holds a single banner.
		Util.save(Util.getFinalDb(), DBListBean.class, "[{\"id\":\"5\",\"title\":\"周末音乐会\",\"imgUrl\":\"http://127.0.0.1:1/a.jpg\",\"module_id\":\"tuji\"}]", cache);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// The wait ends only when the reply "[]" has overwritten the cache entry, which proves the
		// empty network answer was handled.
		idleUntil("the empty answer", () -> "[]".equals(Util.find(Util.getFinalDb(), DBListBean.class, cache).getData()));
		ViewPager pager = (ViewPager) module.findViewById(R.id.pager);
		pager.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(560, View.MeasureSpec.EXACTLY));
		// One page, still titled with the cached banner, shows that the empty answer did not
		// remove what was already on screen.
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals("周末音乐会", ((TextView) module.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void showsComeThreeARowAndATapOpensTheShow() throws Exception {
		startBackend("tickets");
		ShowActivity shows = Robolectric.buildActivity(ShowActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		ListView list = (ListView) shows.findViewById(R.id.show_xlistview);
		// The count includes header and footer views, hence the looser > 3 before the exact check
		// below.
		idleUntil("the shows", () -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
		// Four shows: a full row and a row with one.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// findViewById returns the first view with this id, so this is the second cell of the
		// first row, the show with id 72.
		shows.findViewById(R.id.layout2).performClick();
		Intent detail = shadowOf(shows).getNextStartedActivity();
		assertEquals(ShowDetailActivity.class.getName(), className(detail));
		assertEquals("72", detail.getStringExtra("id"));
	}

	@Test
	public void aShowsDetailFoldsItsTextAndSharesIt() throws Exception {
		startBackend("tickets");
		// The detail screen is opened directly with show id 71.
		ShowDetailActivity detail = Robolectric.buildActivity(ShowDetailActivity.class, new Intent().putExtra("id", "71")).setup().get();
		TextView venue = (TextView) detail.findViewById(R.id.venue);
		idleUntil("the show", () -> "大剧院".equals(venue.getText().toString()));
		assertEquals("太湖大道1号", ((TextView) detail.findViewById(R.id.address)).getText().toString());
		assertEquals("2026-12-20 19:30", ((TextView) detail.findViewById(R.id.show_time)).getText().toString());

		TextView fold = (TextView) detail.findViewById(R.id.open_close_content);
		// A tap on the content layout unfolds the text: the label changes to "收回" and the
		// content's line limit becomes Integer.MAX_VALUE, so the text is no longer cut.
		detail.findViewById(R.id.detail_content_layout).performClick();
		assertEquals("收回", fold.getText().toString());
		assertEquals(Integer.MAX_VALUE, ((TextView) detail.findViewById(R.id.content)).getMaxLines());

		detail.findViewById(R.id.share_img).performClick();
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(SharePlatsActivity.class.getName(), className(share));
		// The share intent is checked only for the venue name somewhere in its extras.
		assertTrue(share.getExtras().toString().contains("大剧院"));
	}
}
