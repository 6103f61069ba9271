/*
 * Starts the groupbuy module through ModuleActivity and checks the home tab: the three tab labels,
 * the banner, the category grid, the first page of goods, one more page and a category tap. The
 * goods list is an XListView. A load-more adds one row to the first five, and that request's
 * offset equals the number of rows already shown. The last step taps a grid cell and checks the
 * seller list intent it starts.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GroupBuyHomeTest extends GroupBuyTestBase {

	@Test
	public void moduleOpensOnHomeWithBannerCategoriesGoodsAndAnotherPage() throws Exception {
		start();
		// The module_id extra "groupbuy" selects this module, and the home tab is the one shown
		// first.
		ModuleActivity module = Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("module_id", "groupbuy")).setup().get();
		assertEquals("首页", ((TextView) module.findViewById(R.id.groupbuy_home_text)).getText().toString());
		assertEquals("商家", ((TextView) module.findViewById(R.id.groupbuy_flash_text)).getText().toString());
		assertEquals("我的", ((TextView) module.findViewById(R.id.groupbuy_mine_text)).getText().toString());

		XListView list = (XListView) module.findViewById(R.id.mlistView);
		// Lets the startup requests go out before polling, so that the row count is not read from
		// an empty list too early.
		idleFor(300);
		idleUntil("the goods", () -> rows(list) == 5);
		assertEquals(View.VISIBLE, module.findViewById(R.id.groupbuy_home_slide_layout).getVisibility());
		assertNotNull(findText(module.findViewById(R.id.groupbuy_home_slide_layout), "新店开业五折"));
		GridView grid = (GridView) module.findViewById(R.id.groupbuy_home_gridView);
		// Three grid entries are expected: the categories from the server, plus a final "all
		// categories" entry.
		assertEquals(3, grid.getAdapter().getCount());
		assertNotNull(findText(grid, "美食"));
		assertNotNull(findText(grid, "全部分类"));
		assertNotNull(findText(list, "双人套餐1"));

		loadMore(list);
		idleUntil("the next page", () -> rows(list) == 6);
		// The first page showed 5 rows, so the next-page recommend request asks from offset "5".
		assertEquals("5", action("goods", "recommend").get(0).query.get("offset"));

		// Tapping the first category opens the seller list with a Bundle extra "extra" that holds
		// the category id and title.
		grid.getChildAt(0).performClick();
		Intent sellers = shadowOf(module).getNextStartedActivity();
		assertEquals(GroupBuyModuleListActivity.class.getName(), sellers.getComponent().getClassName());
		assertEquals("11", sellers.getBundleExtra("extra").getString("id"));
		assertEquals("美食", sellers.getBundleExtra("extra").getString("title"));
	}
}
