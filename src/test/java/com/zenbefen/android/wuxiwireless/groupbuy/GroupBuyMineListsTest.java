/*
 * Covers three "mine" lists: favourites, the user's own reviews and browsing history. Each list is
 * found at run time, because each screen builds its XListView itself. The rows helper polls until
 * the first list that has an adapter holds n rows. The favourites test deletes two rows in edit
 * mode and then pages on. The history test saves rows directly into FinalDb, and the @After method
 * empties that table and the module id again.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;

import com.zenbefen.android.library.basewx.bean.GroupBuyGoodsBean;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.groupbuy.util.GroupBuyApi;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;
import com.zenbefen.backend.StandInBackend;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class GroupBuyMineListsTest extends GroupBuyOrderTestBase {

	/**
	 * History rows and GroupBuyApi.module_id would otherwise leak into later tests, because both
	 * are shared across test classes.
	 */
	@After
	public void noHistory() {
		Util.getFinalDb().deleteByWhere(GroupBuyGoodsBean.class, null);
		GroupBuyApi.module_id = "";
	}

	/** The rows of the screen's list that has them, once there are n. */
	private static BaseAdapter rows(Activity screen, int n) {
		// Each poll idles for 100 ms and then searches the window again. Only the first list that
		// has an adapter is checked. Its HeaderViewListAdapter is unwrapped to reach the screen's
		// own adapter.
		BaseAdapter[] found = new BaseAdapter[1];
		idleUntil(n + " rows", () -> {
			idleFor(100);
			List<XListView> all = new ArrayList<XListView>();
			lists(screen.getWindow().getDecorView(), all);
			for (XListView list : all) {
				if (list.getAdapter() != null) {
					found[0] = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
					return found[0].getCount() == n;
				}
			}
			return false;
		});
		return found[0];
	}

	@Test
	public void favouritesCountListEditDeleteAndPageOn() throws Exception {
		Activity screen = Robolectric.buildActivity(GroupBuyAttentionActivity.class).setup().get();
		View root = screen.getWindow().getDecorView();
		BaseAdapter goods = rows(screen, 2);
		// The tab labels show the counts from the server: 2 goods and 1 merchant.
		assertEquals("商品(2)", text(root, "groupbuy_attention_topview_1"));
		assertEquals("商家(1)", text(root, "groupbuy_attention_topview_2"));
		StandInBackend.Request list = sent("/index.php", "show").get(0);
		assertEquals("0", list.query.get("type"));
		assertEquals("10", list.query.get("count"));

		// Tapping the view tagged 105 makes the commit button visible. The rows can then be
		// selected.
		root.findViewWithTag(105).performClick();
		assertEquals(View.VISIBLE, find(root, "groupbuy_order_commit_but").getVisibility());
		// Tapping rows 0 and 1 selects them. The delete request joins their ids in row order as
		// "5,6".
		goods.getView(0, null, null).performClick();
		goods.getView(1, null, null).performClick();
		tap(find(root, "groupbuy_order_commit_but"));
		StandInBackend.Request delete = await("/index.php", "collect", 1).get(0);
		assertEquals("5,6", delete.query.get("id"));
		assertEquals("1", delete.query.get("is_del"));
		assertEquals("0", delete.query.get("type"));
		// After the delete, the screen fetches the counts again (the second collect_type request)
		// and reloads the list (the second show request), and the list returns to 2 rows.
		await("/index.php", "collect_type", 2);
		await("/index.php", "show", 2);
		rows(screen, 2);

		((XListView.IXListViewListener) screen).onLoadMore();
		StandInBackend.Request more = await("/index.php", "show", 3).get(2);
		assertEquals("10", more.query.get("count"));
		assertEquals("2", more.query.get("offset"));
	}

	@Test
	public void myReviewsListTheUsersOwn() {
		Activity screen = Robolectric.buildActivity(GroupBuyMyCommentActivity.class).setup().get();
		BaseAdapter reviews = rows(screen, 1);
		// Only one request is expected. It is the review list call with show_my "1", which limits
		// the list to the signed-in user's reviews.
		StandInBackend.Request request = sent("/index.php", null).get(0);
		assertEquals("groupbuy/comment_comment_show.php", request.query.get("__hgActionType"));
		assertEquals("1", request.query.get("show_my"));
		View row = reviews.getView(0, null, null);
		assertEquals("很好吃", text(row, "groupbuy_mycomment_content"));
		assertEquals("双人套餐", text(row, "groupbuy_mycomment_title"));
	}

	@Test
	public void historyShowsTheSavedGoodsAndClearEmptiesIt() {
		GroupBuyApi.module_id = "groupbuy";
		// Each saved row uses the id form "id,groupbuy", sign "groupbuy", ishistory "1" and the
		// current time, matching the module id set just above.
		for (String[] seen : new String[][] { { "5", "双人套餐" }, { "6", "坚果礼盒" } }) {
			GroupBuyGoodsBean goods = new GroupBuyGoodsBean();
			goods.setId(seen[0] + ",groupbuy");
			goods.setTitle(seen[1]);
			goods.setSign("groupbuy");
			goods.setIshistory("1");
			goods.setSavetime(System.currentTimeMillis() + "");
			Util.getFinalDb().save(goods);
		}
		Activity screen = Robolectric.buildActivity(GroupBuyBrowsingHistoryActivity.class).setup().get();
		View root = screen.getWindow().getDecorView();
		BaseAdapter history = rows(screen, 2);
		assertEquals("双人套餐", text(history.getView(0, null, null), "like_item_title"));

		// Here the view tagged 105 asks for confirmation first, and nothing is cleared until the
		// positive button is tapped.
		root.findViewWithTag(105).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除所有记录?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// One idle pass lets the clear run. The adapter then reports 0 rows, the empty image shows
		// and no GroupBuyGoodsBean rows remain in FinalDb.
		idleFor(0);
		assertEquals(0, history.getCount());
		assertEquals(View.VISIBLE, find(root, "null_img_1").getVisibility());
		assertTrue(Util.getFinalDb().findAll(GroupBuyGoodsBean.class).isEmpty());
	}
}
