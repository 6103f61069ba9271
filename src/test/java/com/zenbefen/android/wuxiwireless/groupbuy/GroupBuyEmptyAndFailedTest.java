/*
 * Runs the seller list and the goods detail against the "groupbuy-empty" backend data, where the
 * seller list and the goods detail both come back without content. The first test checks that an
 * empty answer shows the empty image and no rows. The second test checks that a failed detail load
 * shows the failure layout and that tapping that layout sends the detail request again.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zenbefen.android.wuxiwireless.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Against backend/groupbuy-empty: the seller list answers [] and the goods detail is missing (404). */
public class GroupBuyEmptyAndFailedTest extends GroupBuyTestBase {

	@Test
	public void anEmptySellerListShowsTheEmptyImage() throws Exception {
		start("groupbuy-empty");
		Bundle extra = new Bundle();
		extra.putString("title", "火锅");
		extra.putString("id", "11");
		GroupBuyModuleListActivity sellers = Robolectric.buildActivity(GroupBuyModuleListActivity.class,
				new Intent().putExtra("extra", extra)).setup().get();
		// Gives the screen time to send its request before waiting on the empty image, which could
		// otherwise be checked before the answer is handled.
		idleFor(200);
		View empty = sellers.findViewById(R.id.null_img_1);
		idleUntil("the empty image", () -> empty.getVisibility() == View.VISIBLE);
		// The seller list must stay empty, so the image is shown instead of rows and not on top of
		// them.
		assertEquals(0, rows((ListView) sellers.findViewById(R.id.flash_listView)));
	}

	@Test
	public void aFailedGoodsDetailShowsTheFailureAndATapRetries() throws Exception {
		start("groupbuy-empty");
		GroupBuyGoodsDetailActivity detail = Robolectric.buildActivity(GroupBuyGoodsDetailActivity.class,
				new Intent().putExtra("id", "g1")).setup().get();
		View failure = detail.findViewById(R.id.loading_failure_layout);
		idleUntil("the failure", () -> failure.getVisibility() == View.VISIBLE);
		// Exactly one detail request is counted before the tap, so the count of 2 afterwards
		// proves that the tap retried rather than a second automatic load.
		assertEquals(1, action("goods", "detail").size());
		Thread.sleep(600); // taps under 500 ms (wall clock) apart are dropped
		failure.performClick();
		idleUntil("the retry", () -> action("goods", "detail").size() == 2);
	}
}
