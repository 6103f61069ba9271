/*
 * Tests the supermarket module and its screens against the "market" and "market-unbound" fixtures.
 * It covers the recommended-goods banner and its cache, the card tile's sign-in gate, card binding
 * and offline display, the store map, a good's details, the cart kept in the local database, and a
 * sort's goods with paging and refresh. Sign-in is modelled by the static
 * Variable.SETTING_USER_TOKEN, which @After empties so a token cannot leak into later tests.
 * Several screens are built directly from intents captured after a tap, so a test checks both the
 * intent and how the target screen then behaves.
 */
package com.zenbefen.android.wuxiwireless.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.GoodsBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.widget.tab_viewpager.TagViewPagerLayout2;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.user.LoginActivity;
import com.zenbefen.backend.StandInBackend;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MarketTest extends BackendTest {

	@After
	public void signOut() {
		Variable.SETTING_USER_TOKEN = "";
	}

	/** Every view under root with the id. */
	private static List<View> all(View root, int id, List<View> found) {
		if (root.getId() == id) {
			found.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				all(((ViewGroup) root).getChildAt(i), id, found);
			}
		}
		return found;
	}

	/** The goods list of the member screen that shows rows, or null. */
	private static ListView shownGoods(Activity activity) {
		for (View view : all(activity.getWindow().getDecorView(), R.id.goods_xlistview, new ArrayList<View>())) {
			if (rows((ListView) view) > 0) {
				return (ListView) view;
			}
		}
		return null;
	}

	@Test
	public void theBannerShowsTheRecommendedGoodsIsCachedAndOpensAGood() throws Exception {
		StandInBackend backend = startBackend("market");
		Activity module = Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("module_id", "supermarket")).setup().get();
		// 300 ms of virtual time lets the module's delayed load fire; the banner must hold two
		// items from a request with is_recommend "1", and the response must be cached as a
		// DBListBean whose url names the endpoint.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		ViewPager pager = (ViewPager) module.findViewById(R.id.sviewpager);
		idleUntil("the banner", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		assertEquals("1", backend.requests("/sc_get_product.php").get(0).query.get("is_recommend"));
		assertTrue(Util.getFinalDb().findAll(DBListBean.class).stream().anyMatch(c -> c.getUrl().contains("sc_get_product.php")));

		((View) pager.getAdapter().instantiateItem(pager, 1)).performClick();
		Intent good = shadowOf(module).getNextStartedActivity();
		assertEquals(GoodsInfoActivity.class.getName(), good.getComponent().getClassName());
		assertEquals("702", good.getStringExtra("id"));
	}

	@Test
	public void theCardTileAsksForASignInAndABoundCardShowsTheMemberAndStaysOffline() throws Exception {
		StandInBackend backend = startBackend("market");
		Activity module = Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("module_id", "supermarket")).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		GridView tiles = (GridView) module.findViewById(R.id.market_gridview);
		// Tile 0 is the card tile: before a token is set it must open LoginActivity, and with any
		// non-empty token it must open CardActivity.
		tiles.performItemClick(tiles.getChildAt(0), 0, 0);
		assertEquals(LoginActivity.class.getName(), shadowOf(module).getNextStartedActivity().getComponent().getClassName());
		Variable.SETTING_USER_TOKEN = "tok";
		tiles.performItemClick(tiles.getChildAt(0), 0, 0);
		assertEquals(CardActivity.class.getName(), shadowOf(module).getNextStartedActivity().getComponent().getClassName());

		// CardActivity gets no intent extras; the token must reach the server as access_token in
		// the first /sc_member_bind.php request, with a = "isBind".
		CardActivity card = Robolectric.buildActivity(CardActivity.class).setup().get();
		idleUntil("the member", () -> "张三".equals(text(card, R.id.user_name)));
		StandInBackend.Request isBind = backend.requests("/sc_member_bind.php").get(0);
		assertEquals("isBind", isBind.query.get("a"));
		assertEquals("tok", isBind.query.get("access_token"));
		assertEquals("6201-1234-5678-9012", text(card, R.id.user_card_num));
		idleUntil("the tips", () -> "今日会员日，积分双倍".equals(text(card, R.id.user_day_tips)));
		assertEquals("直送到家", text(card, R.id.direct_tips));

		// Once the backend is stopped, a fresh CardActivity must still show the member and the
		// userinfo panel from what the first one cached.
		backend.stop();
		CardActivity offline = Robolectric.buildActivity(CardActivity.class).setup().get();
		idleUntil("the cached member", () -> "张三".equals(text(offline, R.id.user_name)));
		assertEquals(View.VISIBLE, offline.findViewById(R.id.market_card_userinfo).getVisibility());
	}

	@Test
	public void anUnboundMemberBindsWithAValidPhoneAndUnbinds() throws Exception {
		StandInBackend backend = startBackend("market-unbound");
		Variable.SETTING_USER_TOKEN = "tok";
		CardActivity card = Robolectric.buildActivity(CardActivity.class).setup().get();
		// Waits for the first /sc_get_supermarket.php request before checking that the bind panel
		// is shown for an unbound member.
		idleUntil("the bind check", () -> backend.requests("/sc_get_supermarket.php").size() == 1);
		assertEquals(View.VISIBLE, card.findViewById(R.id.market_card_bind).getVisibility());
		card.findViewById(R.id.card_bind_sumbit_tips).performClick();
		assertEquals(View.VISIBLE, card.findViewById(R.id.market_card_bind_input).getVisibility());

		// The scan button must start the app's STARTEWM action flagged from_shopping; the result,
		// delivered with code 2 and a card_num extra, fills the card number field.
		card.findViewById(R.id.shopping_scan).performClick();
		Intent scan = shadowOf(card).getNextStartedActivity();
		assertEquals(card.getPackageName() + ".STARTEWM", scan.getAction());
		assertTrue(scan.getBooleanExtra("from_shopping", false));
		shadowOf(card).receiveResult(scan, 2, new Intent().putExtra("card_num", "6201123456789012"));
		assertEquals("6201123456789012", ((EditText) card.findViewById(R.id.bind_card_number)).getText().toString());
		((EditText) card.findViewById(R.id.bind_iphone)).setText("12345");
		card.findViewById(R.id.card_bind_sumbit).performClick();
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		((EditText) card.findViewById(R.id.bind_iphone)).setText("13812345678");
		card.findViewById(R.id.card_bind_sumbit).performClick();
		idleUntil("the bound member", () -> "张三".equals(text(card, R.id.user_name)));
		StandInBackend.Request bind = backend.requests("/sc_member_bind.php").get(1);
		assertEquals("bind", bind.query.get("a"));
		assertEquals("13812345678", bind.query.get("phone_number"));
		assertEquals("6201123456789012", bind.query.get("card_number"));
		assertEquals(2, backend.requests("/sc_member_bind.php").size());

		// Unbinding sends the third request and must also delete the cached member record stored
		// under CardActivity.USERINFO.
		card.findViewById(R.id.card_unbind_sumbit).performClick();
		idleUntil("the unbind", () -> card.findViewById(R.id.market_card_bind_input).getVisibility() == View.VISIBLE);
		assertEquals("unbind", backend.requests("/sc_member_bind.php").get(2).query.get("a"));
		assertNull(Util.find(Util.getFinalDb(), DBListBean.class, CardActivity.USERINFO));
	}

	@Test
	public void theStoreMapMarksTheStoresAndATapShowsNameAndAddress() throws Exception {
		startBackend("market");
		StoreActivity stores = Robolectric.buildActivity(StoreActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		BaiduMap map = ((MapView) stores.findViewById(R.id.store_map)).getMap();
		// Each store becomes one map overlay; clicking overlay 1 must return true and open an info
		// window whose text holds that store's name and address.
		idleUntil("the stores", () -> map.getOverlays().size() == 2);
		assertTrue(map.performMarkerClick((Marker) map.getOverlays().get(1)));
		String pop = ((TextView) map.getShownInfoWindow().getView().findViewById(R.id.road_pop_content_time)).getText().toString();
		assertTrue(pop, pop.contains("家乐福新区店") && pop.contains("长江路6号"));
	}

	@Test
	public void aGoodShowsItsPricesMakerAndBriefAndItsCartMenuOpensTheCart() throws Exception {
		StandInBackend backend = startBackend("market");
		GoodsInfoActivity good = Robolectric.buildActivity(GoodsInfoActivity.class, new Intent().putExtra("id", "701")).setup().get();
		idleUntil("the good", () -> "有机大米 5kg".equals(text(good, R.id.goods_detail_title)));
		assertEquals("701", backend.requests("/sc_get_product.php").get(0).query.get("id"));
		String prices = text(good, R.id.goods_detail_saveprice);
		// The saving is the original price minus the member price: 10.00 - 8.00 gives 2.00.
		assertTrue(prices, prices.contains("原￥:10.00") && prices.contains("会员￥:8.00") && prices.contains("省￥:2.00"));
		assertEquals("厂家:  太湖米业", text(good, R.id.goods_vender));
		assertEquals("商品简介:  当季新米", text(good, R.id.goods_describe));

		// The cart menu item is found by its Integer tag 11 anywhere in the window.
		good.getWindow().getDecorView().findViewWithTag(Integer.valueOf(11)).performClick();
		assertEquals(ShoppinCarActivity.class.getName(), shadowOf(good).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dealsGoIntoTheCartWhichTotalsRemovesAndClears() throws Exception {
		StandInBackend backend = startBackend("market");
		MemberActivity member = Robolectric.buildActivity(MemberActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		idleUntil("the deals", () -> shownGoods(member) != null);
		// The deals page asks for goods with order_by "price_diff"; both select buttons of the
		// first data row must each add one GoodsBean, the first with id 701.
		assertEquals("price_diff", backend.requests("/sc_get_product.php").get(0).query.get("order_by"));
		View row = shownGoods(member).getChildAt(shownGoods(member).getHeaderViewsCount());
		row.findViewById(R.id.goods_select_1).performClick();
		row.findViewById(R.id.goods_select_2).performClick();
		List<GoodsBean> cart = Util.getFinalDb().findAll(GoodsBean.class);
		assertEquals(2, cart.size());
		assertEquals("701", cart.get(0).getDataid());

		ShoppinCarActivity car = Robolectric.buildActivity(ShoppinCarActivity.class).setup().get();
		// The cart screen reads the stored goods and shows the count, the total saving and the
		// total price as whole numbers.
		assertEquals("2", text(car, R.id.goods_count));
		assertEquals("￥3", text(car, R.id.goods_saveprice));
		assertEquals("总价为￥15", text(car, R.id.sum_price));
		ListView items = (ListView) car.findViewById(R.id.goods_listView);
		// Removing row 0 deletes good 701 from the database and leaves 702; clear then opens a
		// dialog whose item 0 must empty the cart and show the empty view.
		items.getChildAt(0).findViewById(R.id.goods_cancel).performClick();
		assertEquals("1", text(car, R.id.goods_count));
		assertEquals("702", Util.getFinalDb().findAll(GoodsBean.class).get(0).getDataid());
		car.findViewById(R.id.clear_shopping_car).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("0", text(car, R.id.goods_count));
		assertEquals(View.VISIBLE, car.findViewById(R.id.shopping_car_null).getVisibility());
		car.findViewById(R.id.go_shopping).performClick();
		assertEquals(MemberActivity.class.getName(), shadowOf(car).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavingTheMemberScreenAtOnceLoadsNothing() throws Exception {
		StandInBackend backend = startBackend("market");
		// The activity goes through its whole lifecycle before any idling, so the delayed goods
		// load must not send anything even after 300 ms.
		Robolectric.buildActivity(MemberActivity.class).setup().pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(backend.requests("/sc_get_product.php").isEmpty());
	}

	@Test
	public void theSortTabOpensASortsGoodsWhoseRefreshReplacesTheLoadedPages() throws Exception {
		StandInBackend backend = startBackend("market");
		MemberActivity member = Robolectric.buildActivity(MemberActivity.class).setup().get();
		((TagViewPagerLayout2) member.findViewById(R.id.member_viewpager)).mViewPager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		idleUntil("the sorts", () -> all(member.getWindow().getDecorView(), R.id.goods_type_name, new ArrayList<View>()).size() == 2);
		all(member.getWindow().getDecorView(), R.id.goods_type_name, new ArrayList<View>()).get(0).performClick();
		Intent sort = shadowOf(member).getNextStartedActivity();
		assertEquals(GoodsListActivity.class.getName(), sort.getComponent().getClassName());
		assertEquals("61", sort.getStringExtra("id"));

		GoodsListActivity goods = Robolectric.buildActivity(GoodsListActivity.class, sort).setup().get();
		ListView list = (ListView) goods.findViewById(R.id.goods_xlistview);
		idleUntil("the sort's goods", () -> rows(list) == 1);
		// The GoodsShowListView is reached through the tag on the list's parent, so paging and
		// refresh are called directly rather than driven by gestures.
		GoodsShowListView view = (GoodsShowListView) ((View) list.getParent()).getTag();
		int sent = backend.requests("/sc_get_product.php").size();
		assertEquals("61", backend.requests("/sc_get_product.php").get(sent - 1).query.get("product_sort_id"));
		view.onLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		idleUntil("the next page", () -> rows(list) == 2);
		// The next-page request must carry offset "2"; the refresh that follows must send no
		// offset and leave only the first page's single row, replacing both loaded rows.
		assertEquals("2", backend.requests("/sc_get_product.php").get(sent).query.get("offset"));
		view.onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		idleUntil("the refresh", () -> backend.requests("/sc_get_product.php").size() == sent + 2);
		idleUntil("the first page alone", () -> rows(list) == 1);
		assertNull(backend.requests("/sc_get_product.php").get(sent + 1).query.get("offset"));
	}
}
