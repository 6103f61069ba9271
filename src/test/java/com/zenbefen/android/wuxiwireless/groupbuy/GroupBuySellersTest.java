/*
 * Exercises the seller browsing screens against the groupbuy backend. These are the all-categories
 * list with its child grids and paging, a single category's seller list, and the module screen's
 * sellers tab with its area and sort filters. Each filter change is checked by counting business
 * show requests and reading the newest one's parameters. Finally a row click must start the seller
 * detail with that seller's id.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.backend.StandInBackend;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GroupBuySellersTest extends GroupBuyTestBase {

	@Test
	public void allCategoriesShowTheirChildrenAndAChildOpensItsSellers() throws Exception {
		start();
		GroupBuyAllSortsActivity sorts = Robolectric.buildActivity(GroupBuyAllSortsActivity.class).setup().get();
		ListView list = (ListView) sorts.findViewById(R.id.mlistView);
		// The looper is advanced before polling so the first page request can go out.
		idleFor(200);
		idleUntil("the categories", () -> rows(list) == 2);
		// Header views come first, so this index is the first data row.
		View first = list.getChildAt(list.getHeaderViewsCount());
		assertEquals("美食", ((TextView) first.findViewById(R.id.sorts_item_title)).getText().toString());
		GridView children = (GridView) first.findViewById(R.id.sorts_item_gridView);
		assertNotNull(findText(children, "自助餐"));

		// The click is for position and id 1, the second child; the started list must get that
		// child's id and title in its "extra" bundle.
		children.performItemClick(children.getChildAt(1), 1, 1);
		Intent sellers = shadowOf(sorts).getNextStartedActivity();
		assertEquals(GroupBuyModuleListActivity.class.getName(), sellers.getComponent().getClassName());
		assertEquals("12", sellers.getBundleExtra("extra").getString("id"));
		assertEquals("自助餐", sellers.getBundleExtra("extra").getString("title"));

		// onLoadMore is called directly. The second category_all request's offset of 2 follows the
		// two rows already shown, and the list grows to four.
		sorts.onLoadMore();
		idleUntil("the next page", () -> rows(list) == 4);
		assertEquals("2", action("category", "category_all").get(1).query.get("offset"));
	}

	@Test
	public void aCategorysSellersAreLoadedByItsId() throws Exception {
		start();
		Bundle extra = new Bundle();
		extra.putString("title", "火锅");
		extra.putString("id", "11");
		GroupBuyModuleListActivity sellers = Robolectric.buildActivity(GroupBuyModuleListActivity.class,
				new Intent().putExtra("extra", extra)).setup().get();
		ListView list = (ListView) sellers.findViewById(R.id.flash_listView);
		idleFor(200);
		idleUntil("the sellers", () -> rows(list) == 2);
		// The category id from the bundle is sent as fid.
		assertEquals("11", action("business", "show").get(0).query.get("fid"));
		// The title is waited for rather than asserted at once, since it can be set after the rows
		// appear.
		idleUntil("the category title", () -> "火锅".equals(((TextView) sellers.findViewById(R.id.flash_select_type_text)).getText().toString()));
	}

	@Test
	public void sellersTabFiltersByAreaAndSortAndARowOpensTheSeller() throws Exception {
		StandInBackend backend = start();
		// module_id selects the group-buy module; the sellers button switches to its tab, and the
		// two idles give the tab time to send its first requests.
		ModuleActivity module = Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("module_id", "groupbuy")).setup().get();
		module.findViewById(R.id.groupbuy_flash_btn).performClick();
		idleFor(100);
		idleFor(300);
		ListView list = (ListView) module.findViewById(R.id.flash_listView);
		idleUntil("the sellers", () -> rows(list) == 2);
		List<StandInBackend.Request> shows = action("business", "show");
		// The first load uses the defaults: category and area 0, order_id sort, offset 0.
		assertEquals("0", shows.get(0).query.get("fid"));
		assertEquals("0", shows.get(0).query.get("aID"));
		assertEquals("order_id", shows.get(0).query.get("orderby"));
		assertEquals("0", shows.get(0).query.get("offset"));
		View first = list.getChildAt(list.getHeaderViewsCount());
		assertEquals("老街火锅", ((TextView) first.findViewById(R.id.flash_item_title)).getText().toString());
		assertEquals("梁溪区/中山路", ((TextView) first.findViewById(R.id.flash_item_place)).getText().toString());
		idleUntil("the filters", () -> !action("business", "search_type").isEmpty());
		// Waiting until OkHttp's dispatcher has no running calls lets the search_type answer
		// arrive before the filter lists are opened.
		idleUntil("the filters' answer", () -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
		idleFor(100);

		// The real clock must pass the 500 ms click filter before the first filter tap.
		Thread.sleep(600);
		module.findViewById(R.id.flash_select_city).performClick();
		ListView areas = (ListView) module.findViewById(R.id.groupbuy_city_list);
		assertEquals(View.VISIBLE, areas.getVisibility());
		assertEquals(2, areas.getAdapter().getCount());
		// Item 1 of the area list is picked with a null view; the reload must send its aID of 5
		// and put its name on the button.
		areas.performItemClick(null, 1, 1);
		idleUntil("the area reload", () -> action("business", "show").size() == 2);
		assertEquals("5", action("business", "show").get(1).query.get("aID"));
		assertEquals("梁溪区", ((TextView) module.findViewById(R.id.flash_select_city_text)).getText().toString());

		Thread.sleep(600); // the filter buttons drop taps under 500 ms (wall clock) apart
		module.findViewById(R.id.flash_select_sort).performClick();
		ListView orders = (ListView) module.findViewById(R.id.groupbuy_sort_order_list);
		orders.performItemClick(null, 1, 1);
		// The sort change keeps the chosen area: the third show request sends aID 5 together with
		// orderby distance.
		idleUntil("the sort reload", () -> action("business", "show").size() == 3);
		assertEquals("distance", action("business", "show").get(2).query.get("orderby"));
		assertEquals("5", action("business", "show").get(2).query.get("aID"));

		// The reload refills the list, so the wait also needs a laid-out data row before one can
		// be clicked.
		idleUntil("the rows again", () -> rows(list) == 2 && list.getChildCount() > list.getHeaderViewsCount());
		list.getChildAt(list.getHeaderViewsCount()).performClick();
		Intent seller = shadowOf(module).getNextStartedActivity();
		assertEquals(GroupBuySellerDetailActivity.class.getName(), seller.getComponent().getClassName());
		assertEquals("s1", seller.getStringExtra("id"));
	}
}
