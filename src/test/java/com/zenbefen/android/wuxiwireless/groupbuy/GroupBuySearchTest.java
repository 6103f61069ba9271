/*
 * Checks the search screen. The hot words load into a grid. A typed keyword sends a business show
 * request with that keyword as title, fills the seller list and is stored once in the local
 * history table.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.zenbefen.android.library.basewx.bean.GroupBuySearchHistoryBean;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GroupBuySearchTest extends GroupBuyTestBase {

	@Test
	public void hotWordsShowAndAKeywordSearchesSellersAndIsKept() throws Exception {
		start();
		GroupBuySearchActivity search = Robolectric.buildActivity(GroupBuySearchActivity.class).setup().get();
		GridView hot = (GridView) search.findViewById(R.id.seach_hot_gridView);
		idleUntil("the hot words", () -> hot.getAdapter() != null && hot.getAdapter().getCount() == 2);
		assertNotNull(findText(hot, "电影票"));

		((EditText) search.findViewById(R.id.groupbuy_search_edit)).setText("老街");
		search.findViewById(R.id.groupbuy_search_btn).performClick();
		// The short idle lets the search request go out before the list is polled.
		idleFor(300);
		ListView list = (ListView) search.findViewById(R.id.flash_listView);
		idleUntil("the found sellers", () -> rows(list) == 2);
		assertEquals("老街", action("business", "show").get(0).query.get("title"));
		// History is read straight from the FinalDb table, so a single row means the keyword was
		// saved once and not duplicated.
		List<GroupBuySearchHistoryBean> history = Util.getFinalDb().findAll(GroupBuySearchHistoryBean.class);
		assertEquals(1, history.size());
		assertEquals("老街", history.get(0).getKeyword());
	}
}
