/*
 * Opens the goods detail for g1 and checks the prices, merchant, package rows, browsing history,
 * the favourite toggle and the picture tap that opens the gallery. Twenty older history rows are
 * saved first, so the test can show that opening g1 keeps the history at twenty entries. The
 * favourite is toggled twice through onMenuClick: the first call adds and the second removes. Each
 * call is matched to its own collect request by index.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.GroupBuyGoodsBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.groupbuy.util.GroupBuyApi;

import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.db.FinalDb;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class GroupBuyGoodsDetailTest extends GroupBuyTestBase {

	/**
	 * The token is a static global, so it is cleared after the test to keep other tests signed
	 * out.
	 */
	@After
	public void signOut() {
		Variable.SETTING_USER_TOKEN = "";
	}

	private static String text(GroupBuyGoodsDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	@Test
	public void goodsShowPricesMerchantAndPackagesAreKeptInHistoryAndFavouredAndThePictureOpensTheGallery() throws Exception {
		start();
		GroupBuyApi.module_id = "groupbuy";
		Variable.SETTING_USER_TOKEN = "tok";
		FinalDb fdb = Util.getFinalDb();
		// Seeds twenty history rows with ids "old0,groupbuy" to "old19,groupbuy", all under sign
		// "groupbuy", so opening one more goods has to push an entry out.
		for (int i = 0; i < 20; i++) {
			GroupBuyGoodsBean old = new GroupBuyGoodsBean();
			old.setId("old" + i + ",groupbuy");
			old.setSign("groupbuy");
			fdb.save(old);
		}
		GroupBuyGoodsDetailActivity detail = Robolectric.buildActivity(GroupBuyGoodsDetailActivity.class,
				new Intent().putExtra("id", "g1")).setup().get();
		idleUntil("the goods", () -> text(detail, R.id.groupbuy_detail_top_title).length() > 0);
		assertEquals("g1", action("goods", "detail").get(0).query.get("id"));
		assertEquals("双人火锅套餐", text(detail, R.id.groupbuy_detail_top_title));
		assertEquals("¥ 99", text(detail, R.id.groupbuy_detail_goods_price1));
		assertEquals("¥ 168", text(detail, R.id.groupbuy_detail_goods_price2));
		assertEquals("96%", text(detail, R.id.groupbuy_detail_goods_praise));
		assertEquals("老街火锅", text(detail, R.id.groupbuy_widget_merchant_name));
		assertEquals("中山路1号", text(detail, R.id.groupbuy_widget_merchant_address));
		LinearLayout packages = (LinearLayout) detail.findViewById(R.id.groupbuy_detail_goodsmenu_layout);
		assertEquals(2, packages.getChildCount());
		assertEquals("肥牛", ((TextView) packages.getChildAt(1).findViewById(R.id.groupbuy_widget_goodsmenu_name)).getText().toString());
		assertEquals("2份", ((TextView) packages.getChildAt(1).findViewById(R.id.groupbuy_widget_goodsmenu_count)).getText().toString());

		// After g1 is saved, the count is still 20, old0 is gone and g1 is present. This means the
		// earliest entry is dropped when a new goods is stored. History ids use the form
		// "id,module".
		List<GroupBuyGoodsBean> history = fdb.findAllByWhere(GroupBuyGoodsBean.class, "sign='groupbuy'");
		assertEquals(20, history.size());
		assertNull(fdb.findById("old0,groupbuy", GroupBuyGoodsBean.class));
		assertEquals("双人火锅套餐", fdb.findById("g1,groupbuy", GroupBuyGoodsBean.class).getTitle());

		// The first favour call sends type "0" and no is_del. The second call on the same goods
		// sends is_del "1", so the menu item toggles based on the earlier result.
		detail.onMenuClick(GroupBuyGoodsDetailActivity.MENU_FAVOR, null);
		idleUntil("the favourite", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", action("collect", "collect").get(0).query.get("type"));
		assertEquals("g1", action("collect", "collect").get(0).query.get("id"));
		assertFalse(action("collect", "collect").get(0).query.containsKey("is_del"));
		detail.onMenuClick(GroupBuyGoodsDetailActivity.MENU_FAVOR, null);
		idleUntil("the removal", () -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", action("collect", "collect").get(1).query.get("is_del"));

		Thread.sleep(600); // taps under 500 ms (wall clock) apart are dropped
		detail.findViewById(R.id.groupbuy_detail_top_pic).performClick();
		// A one-slot array lets the lambda keep the started intent, because a lambda cannot assign
		// a local variable.
		Intent[] gallery = new Intent[1];
		idleUntil("the gallery", () -> (gallery[0] = shadowOf(detail).getNextStartedActivity()) != null);
		// The gallery is started by an implicit action built from the package name plus
		// ".viewimgs", and it receives the picture urls in list order.
		assertEquals(detail.getPackageName() + ".viewimgs", gallery[0].getAction());
		assertEquals(Arrays.asList("http://img.example/p1.jpg", "http://img.example/p2.jpg"), gallery[0].getStringArrayListExtra("urls"));
		// The picture urls come from a separate Slideshow request sent with istype "2".
		assertEquals("2", action("goods", "Slideshow").get(0).query.get("istype"));
	}
}
