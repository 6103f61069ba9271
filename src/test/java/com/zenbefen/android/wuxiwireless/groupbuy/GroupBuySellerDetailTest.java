/*
 * Covers the seller detail and seller map screens. The detail case loads seller s1, lists its
 * goods, calls the second of two numbers from a dialog and removes the favourite through the menu
 * handler. The map case fixes the user's location and a driving route through the map SDK's static
 * test setters, then checks the marker, the info window and the drive summary. The token needed
 * for favouring is a shared static, blanked after each test.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.wuxiwireless.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GroupBuySellerDetailTest extends GroupBuyTestBase {

	@After
	public void clearStandIns() {
		Variable.SETTING_USER_TOKEN = "";
	}

	@Test
	public void sellerShowsAddressPhonesAndGoodsAndIsUnfavoured() throws Exception {
		start();
		// The token is set before the screen is built, so the favourite request carries it.
		Variable.SETTING_USER_TOKEN = "tok";
		GroupBuySellerDetailActivity seller = Robolectric.buildActivity(GroupBuySellerDetailActivity.class,
				new Intent().putExtra("id", "s1")).setup().get();
		TextView title = (TextView) seller.findViewById(R.id.groupbuy_detail_top_title);
		idleUntil("the seller", () -> "老街火锅".equals(title.getText().toString()));
		assertEquals("s1", action("business", "detail").get(0).query.get("id"));
		assertEquals("中山路1号", ((TextView) seller.findViewById(R.id.groupbuy_detail_shop_address)).getText().toString());
		LinearLayout goods = (LinearLayout) seller.findViewById(R.id.groupbuy_detail_shop_listparentlayout);
		ListView goodsList = (ListView) goods.findViewById(R.id.groupbuy_detail_listlayout_list);
		assertEquals(1, goodsList.getAdapter().getCount());
		assertNotNull(findText(goods, "双人火锅套餐"));

		Thread.sleep(600); // taps under 500 ms (wall clock) apart are dropped
		seller.findViewById(R.id.groupbuy_detail_shop_tel).performClick();
		AlertDialog phones = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, phones.getListView().getAdapter().getCount());
		// Item 1 is the second number, which the call intent must carry as a tel: URI.
		shadowOf(phones).clickOnItem(1);
		Intent call = shadowOf(seller).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000000", call.getDataString());

		// onMenuClick is called directly with a null view, bypassing the menu UI; as the toast and
		// is_del 1 show, this call removes the favourite.
		seller.onMenuClick(GroupBuySellerDetailActivity.MENU_FAVOR, null);
		idleUntil("the removal", () -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", action("collect", "collect").get(0).query.get("type"));
		assertEquals("1", action("collect", "collect").get(0).query.get("is_del"));
	}

	@Test
	public void sellerMapMarksTheSellerAndShowsTheDriveTimeAndDistance() throws Exception {
		// The location and the route result are set before the screen starts, so every lookup it
		// makes gets these values.
		LocationClient.setTestLocation(31.50, 120.25, "无锡", "人民路1号");
		DrivingRouteLine line = new DrivingRouteLine();
		line.setDistance(2345);
		// With 2345 m and 1500 s, the summary reads 25 minutes (1500 / 60) and 2.35 km (2345 /
		// 1000, to two places).
		line.setDuration(1500);
		DrivingRouteResult route = new DrivingRouteResult();
		route.setRouteLines(Arrays.asList(line));
		RoutePlanSearch.setTestDrivingRouteResult(route);
		GroupBuySellerMapActivity map = Robolectric.buildActivity(GroupBuySellerMapActivity.class, new Intent()
				.putExtra("lat", "31.57").putExtra("lng", "120.30").putExtra("name", "老街火锅").putExtra("address", "中山路1号"))
				.setup().get();
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.map_view)).getMap();
		idleUntil("the marker", () -> !baiduMap.getOverlays().isEmpty());
		Marker marker = (Marker) baiduMap.getOverlays().get(0);
		// The marker sits at the seller's coordinates from the intent, not at the user's test
		// location.
		assertEquals(31.57, marker.getPosition().latitude, 1e-9);
		assertEquals(120.30, marker.getPosition().longitude, 1e-9);
		// The info window is checked only after 600 ms of looper time has passed.
		idleFor(600);
		assertNotNull(baiduMap.getShownInfoWindow());
		assertEquals("我的位置   → 老街火锅", ((TextView) map.findViewById(R.id.groupbuy_nav_name)).getText().toString());

		RadioButton drive = (RadioButton) map.getWindow().getDecorView().findViewById(R.id.groupbuy_nav_drive_btn);
		drive.performClick();
		TextView info = (TextView) map.findViewById(R.id.groupbuy_nav_info);
		idleUntil("the drive", () -> info.getText().length() > 0);
		assertEquals("25分钟    2.35km", info.getText().toString());
	}
}
