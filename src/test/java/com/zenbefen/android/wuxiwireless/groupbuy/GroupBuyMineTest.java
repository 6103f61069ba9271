/*
 * Checks the "mine" tab of the groupbuy module, both signed out and signed in. mineTab opens the
 * module and switches to that tab. Without a token, only the login panel shows and no show request
 * is sent. With a token, one show request fills the order count badges, and each entry opens its
 * own screen.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.wuxiwireless.ModuleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GroupBuyMineTest extends GroupBuyOrderTestBase {

	/**
	 * Builds the module, taps the mine button and idles 100 ms so that the tab's first request can
	 * start.
	 */
	private ModuleActivity mineTab() {
		ModuleActivity module = Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("module_id", "groupbuy")).setup().get();
		find(module.getWindow().getDecorView(), "groupbuy_mine_btn").performClick();
		idleFor(100);
		return module;
	}

	@Test
	public void withoutATokenTheLoginPanelShows() {
		// An empty token counts as signed out.
		Variable.SETTING_USER_TOKEN = "";
		View root = mineTab().getWindow().getDecorView();
		assertEquals(View.VISIBLE, find(root, "login_layout").getVisibility());
		assertEquals(View.GONE, find(root, "groupbuy_user_layout").getVisibility());
		assertTrue(sent("/index.php", "show").isEmpty());
	}

	@Test
	public void theBadgesShowTheCountsAndTheEntriesOpenTheirScreens() throws Exception {
		ModuleActivity module = mineTab();
		View root = module.getWindow().getDecorView();
		assertEquals("tok", await("/index.php", "show", 1).get(0).query.get("access_token"));
		// The obligation badge shows "2" and the to-review badge shows "3", while the workable
		// badge stays hidden.
		idleUntil("the badges", () -> "2".equals(text(root, "groupbuy_mine_obligation_count")));
		assertEquals(View.VISIBLE, find(root, "groupbuy_mine_obligation_count").getVisibility());
		assertEquals(View.GONE, find(root, "groupbuy_mine_workable_count").getVisibility());
		assertEquals("3", text(root, "groupbuy_mine_toreview_count"));
		assertEquals(View.GONE, find(root, "login_layout").getVisibility());

		// The to-review entry opens the order list with isFromWhere "is_comment". The plain order
		// entry opens it with no such extra.
		tap(find(root, "groupbuy_mine_toreview_layout"));
		assertEquals("is_comment", started(module, GroupBuyMyOrderActivity.class).getStringExtra("isFromWhere"));
		find(root, "groupbuy_mine_myorder_layout").performClick();
		assertEquals(null, started(module, GroupBuyMyOrderActivity.class).getStringExtra("isFromWhere"));
		tap(find(root, "groupbuy_mycomment"));
		started(module, GroupBuyMyCommentActivity.class);
		tap(find(root, "groupbuy_myattention"));
		started(module, GroupBuyAttentionActivity.class);
		tap(find(root, "groupbuy_mybrowsinghistory"));
		started(module, GroupBuyBrowsingHistoryActivity.class);
	}
}
