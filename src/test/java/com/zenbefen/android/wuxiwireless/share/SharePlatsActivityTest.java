/*
 * Robolectric tests of the share panel opened from a photo set's detail screen, using the share
 * backend fixture. Each test opens set 77 and taps its share button. It builds SharePlatsActivity
 * from the started intent, taps grid positions, and checks the started intent, the toasts, whether
 * the panel finished and the favourite store. A finished panel is never reused; each new share
 * opens a fresh panel from the same photo screen.
 */
package com.zenbefen.android.wuxiwireless.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.favor.FavoriteUtil;
import com.zenbefen.android.wuxiwireless.photo.PhotoDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SharePlatsActivityTest extends BackendTest {

	/**
	 * Grid positions of the platforms the tests tap, counted from 0 among the panel's 8 items.
	 */
	private static final int WEIXIN = 0, SINA = 2, SMS = 5, EMAIL = 6, FAVOR = 7;
	/**
	 * The link that every text share of set 77 must carry.
	 */
	private static final String LINK = "http://127.0.0.1/tuji/77.html#1";

	private PhotoDetailActivity openTuji() throws Exception {
		startBackend("share");
		PhotoDetailActivity tuji = Robolectric.buildActivity(PhotoDetailActivity.class,
				new Intent().putExtra("id", "77")).setup().get();
		TextView index = (TextView) tuji.findViewById(R.id.photo_pager_index);
		// The index reads 1/1 once the set's photo has loaded, and only then does the share button
		// have data to pass on.
		idleUntil("the tuji", () -> "1/1".equals(index.getText().toString()));
		return tuji;
	}

	/** Taps the tuji's share button and waits for the panel of platforms. */
	private SharePlatsActivity openPanel(PhotoDetailActivity tuji) {
		tuji.findViewById(R.id.share_layout).performClick();
		Intent intent = shadowOf(tuji).getNextStartedActivity();
		SharePlatsActivity panel = Robolectric.buildActivity(SharePlatsActivity.class, intent).setup().get();
		// The grid is polled for, not read at once, because it may only be built after setup
		// returns.
		idleUntil("the platforms", () -> panel.findViewById(R.id.grid) != null);
		return panel;
	}

	private static void tap(SharePlatsActivity panel, int position) {
		GridView grid = (GridView) panel.findViewById(R.id.grid);
		grid.performItemClick(null, position, 0);
	}

	@Test
	public void smsAndEmailCarryTheTextAndTheLinkWithinTheLimit() throws Exception {
		PhotoDetailActivity tuji = openTuji();
		SharePlatsActivity panel = openPanel(tuji);
		assertEquals(8, ((GridView) panel.findViewById(R.id.grid)).getAdapter().getCount());

		tap(panel, SMS);
		String sms = shadowOf(panel).getNextStartedActivity().getStringExtra("sms_body");
		assertTrue(sms, sms.startsWith("这是一个很长的图集标题") && sms.contains(LINK));
		// The title starts the body, yet the whole body, link included, must stay within 140
		// characters; the length is printed on failure.
		assertTrue(sms.length() + " chars: " + sms, sms.length() <= 140);
		assertTrue(panel.isFinishing());

		// The SMS tap finished the first panel, so a new one is opened.
		panel = openPanel(tuji);
		tap(panel, EMAIL);
		Intent chooser = shadowOf(panel).getNextStartedActivity();
		// Email goes through a chooser, and the mail intent wrapped inside it carries the link in
		// EXTRA_TEXT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(LINK));
		assertTrue(panel.isFinishing());
	}

	@Test
	public void aShareWithTheNoImageMarkShowsThePlatforms() throws Exception {
		startBackend("share");
		Bundle extra = new Bundle();
		extra.putString("title", "活动");
		// pic_url holds the value the test name calls the no-image mark. Even so, the panel must
		// still build its grid.
		extra.putString("pic_url", "hoge");
		SharePlatsActivity panel = Robolectric.buildActivity(SharePlatsActivity.class, new Intent().putExtra("extra", extra)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(panel.findViewById(R.id.grid));
	}

	@Test
	public void weChatClosesSinaIsCancelledAndFavourToggles() throws Exception {
		PhotoDetailActivity tuji = openTuji();
		SharePlatsActivity panel = openPanel(tuji);
		tap(panel, WEIXIN);
		assertTrue(panel.isFinishing());

		panel = openPanel(tuji);
		tap(panel, SINA);
		// Two different toasts are shown. showedToast finds the earlier one among all toasts
		// shown, while the latest one holds the second text. The panel stays open after the
		// cancelled sign-in.
		idleUntil("the cancelled sign-in", () -> ShadowToast.showedToast("取消授权"));
		assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
		assertFalse(panel.isFinishing());

		tap(panel, FAVOR);
		// Favouriting stores id 77 of type tuji in the photo screen's fdb and closes the panel.
		// Favouriting again from a new panel removes it.
		assertTrue(FavoriteUtil.isFavor(tuji.fdb, "77", "tuji"));
		assertTrue(panel.isFinishing());
		tap(openPanel(tuji), FAVOR);
		assertFalse(FavoriteUtil.isFavor(tuji.fdb, "77", "tuji"));
	}
}
