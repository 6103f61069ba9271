/*
 * Robolectric tests of the group-buy order screen, run against a backend that the base class
 * starts and restarts with named fixtures. Each test builds GroupBuyMyOrderActivity and waits
 * until one of its tab lists reaches a state. It then checks the rows, the requests the screen
 * sent and the activities its taps start. Several tab lists can sit in the window at once, so the
 * helpers pick the right one by what it shows, not by where it is.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;

import com.zenbefen.android.widget.tab_viewpager.TagViewPagerLayout2;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;
import com.zenbefen.backend.StandInBackend;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GroupBuyMyOrderTest extends GroupBuyOrderTestBase {

	/** The one tab list that passes the test, once there is exactly one. */
	private static XListView theOneList(Activity screen, String what, Predicate<XListView> test) {
		List<XListView> found = new ArrayList<XListView>();
		// Each pass idles and then collects the lists again. Clearing first matters: lists kept
		// from an earlier pass would stay counted, and the size could never come back down to one.
		// found is read after the wait, so it holds the single list from the last, successful
		// pass.
		idleUntil(what, () -> {
			idleFor(100);
			found.clear();
			lists(screen.getWindow().getDecorView(), found);
			found.removeIf(test.negate());
			return found.size() == 1;
		});
		return found.get(0);
	}

	/** The tab list that got rows. */
	private static BaseAdapter shownRows(Activity screen) {
		XListView list = theOneList(screen, "the orders", shown -> shown.getAdapter() != null);
		// The list's adapter is the header wrapper, so rows are counted on the wrapped adapter,
		// whose count leaves out the list's header and footer views.
		return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The one tab list that shows n rows. */
	private static XListView listShowing(Activity screen, int n) {
		return theOneList(screen, n + " rows", shown -> rows(shown) == n);
	}

	@Test
	public void theToPayTabListsItsOrdersWhoseButtonsPayReviewAndOpenTheDetail() throws Exception {
		Activity screen = Robolectric.buildActivity(GroupBuyMyOrderActivity.class,
				new Intent().putExtra("isFromWhere", "is_pay")).setup().get();
		BaseAdapter rows = shownRows(screen);
		// The first show request carries the tab's filter and page size: is_pay arrives as 1 for
		// this tab, and 5 rows are asked for per page.
		StandInBackend.Request request = sent("/index.php", "show").get(0);
		assertEquals("1", request.query.get("is_pay"));
		assertEquals("5", request.query.get("count"));
		assertEquals(2, rows.getCount());
		View first = rows.getView(0, null, null);
		assertEquals("双人套餐", text(first, "order_item_title"));
		assertEquals("总价: ￥9.9", text(first, "order_item_price"));
		assertEquals("去付款", text(first, "order_doGo"));

		// The same button id acts per row. On the first row it starts payment with the order
		// number inside an order bundle. On the second it opens the review screen with the order
		// number and id as plain extras.
		find(first, "order_doGo").performClick();
		Intent pay = started(screen, GoPayActivity.class);
		assertEquals("GB1001", pay.getBundleExtra("order").getString("ORDER_NUMBER"));

		View second = rows.getView(1, null, null);
		find(second, "order_doGo").performClick();
		Intent review = started(screen, GroupBuyPublishCommentActivity.class);
		assertEquals("GB1002", review.getStringExtra("order_number"));
		assertEquals("6", review.getStringExtra("id"));

		// Tapping a whole row opens a detail screen, and the two rows open two different detail
		// activities.
		first.performClick();
		assertEquals("GB1001", started(screen, GroupBuyOrderDetialActivity.class).getStringExtra("orderNumber"));
		second.performClick();
		assertEquals("GB1002", started(screen, GroupBuyOrderDetialTypeTwoActivity.class).getStringExtra("orderNumber"));
	}

	@Test
	public void aFailedOrderRequestShowsTheTabsCachedOrders() throws Exception {
		// The first launch only has to load the default tab once. The second launch runs against
		// the groupbuy-empty fixture and must still show the same two rows.
		shownRows(Robolectric.buildActivity(GroupBuyMyOrderActivity.class).setup().get());
		backend.stop();
		startBackend("groupbuy-empty");
		Activity screen = Robolectric.buildActivity(GroupBuyMyOrderActivity.class).setup().get();
		assertEquals(2, shownRows(screen).getCount());
	}

	@Test
	public void loadMoreAfterAnotherTabAsksFromTheRowsOfItsOwnTab() throws Exception {
		backend.stop();
		startBackend("groupbuy-order-pages");
		Activity screen = Robolectric.buildActivity(GroupBuyMyOrderActivity.class).setup().get();
		XListView all = listShowing(screen, 5);
		GroupBuyTestBase.loadMore(all);
		listShowing(screen, 10);
		TagViewPagerLayout2 tabs = (TagViewPagerLayout2) find(screen.getWindow().getDecorView(), "tagViewPager");
		tabs.setCurrentItem(1);
		// After the switch, the first tab's list shows 10 rows, so the only list showing 5 is the
		// second tab's.
		listShowing(screen, 5);
		tabs.setCurrentItem(0);
		GroupBuyTestBase.loadMore(all);
		// By now four show requests have gone out: the first tab's first page, its second page,
		// the second tab's first page, and this load more. This last one must start at offset 10,
		// the first tab's own rows, not at 5, the rows of the tab shown last.
		assertEquals("10", await("/index.php", "show", 4).get(3).query.get("offset"));
	}

	@Test
	public void aRejectedTabListShowsTheFailureAndATapAsksAgain() throws Exception {
		backend.stop();
		startBackend("groupbuy-order-rejected");
		Activity screen = Robolectric.buildActivity(GroupBuyMyOrderActivity.class).setup().get();
		View failure = find(screen.getWindow().getDecorView(), "loading_failure_layout");
		// The rejected answer must surface as the failure layout before the tap. The tap then has
		// to cause a second request to the same path, whatever its action.
		runUntil("the failure", () -> failure.getVisibility() == View.VISIBLE);
		tap(failure);
		await("/index.php", null, 2);
	}
}
