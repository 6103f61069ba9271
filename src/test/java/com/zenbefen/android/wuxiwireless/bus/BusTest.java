package com.zenbefen.android.wuxiwireless.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.zenbefen.android.library.basewx.bean.BusAllRouteBean;
import com.zenbefen.android.library.basewx.bean.BusHistoryRouteBean;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.backend.StandInBackend;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The bus module (gongjiao) against the stand-in, which answers the bus API from bus/api.php_a_<action>. */
public class BusTest extends BackendTest {

	@After
	public void clearFix() {
		LocationClient.clearTestLocation();
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private ModuleActivity openBus() {
		return Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("module_id", "gongjiao")).setup().get();
	}

	private List<StandInBackend.Request> actions(String action) {
		List<StandInBackend.Request> list = backend.requests("/bus/api.php");
		list.removeIf(r -> !action.equals(r.query.get("a")));
		return list;
	}

	/** The rows of a list, headers and footers left out. */
	private static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	@Test
	public void nearbyLinesComeByDistanceWithTheNextBus() throws Exception {
		startBackend("bus");
		LocationClient.setTestLocation(31.5, 120.3, "无锡市", "人民路1号");
		ModuleActivity module = openBus();
		idleFor(1000);
		idleUntil("the nearby segments", () -> actions("get_segment").size() == 1);
		StandInBackend.Request request = actions("get_segment").get(0);
		assertEquals("31.5", request.query.get("lat"));
		assertEquals("120.3", request.query.get("lng"));
		assertTrue(request.query.containsKey("signature"));

		ListView list = (ListView) module.findViewById(R.id.list_view);
		idleUntil("the nearby lines", () -> rows(list) != null && rows(list).getCount() == 2);
		View first = rows(list).getView(0, null, list);
		View second = rows(list).getView(1, null, list);
		assertEquals("11", ((TextView) first.findViewById(R.id.bus_item_line_name)).getText().toString());
		assertEquals("2", ((TextView) second.findViewById(R.id.bus_item_line_name)).getText().toString());
		assertEquals("离我最近站 中山路", ((TextView) first.findViewById(R.id.bus_item_lately_station)).getText().toString());
		TextView num = (TextView) first.findViewById(R.id.bus_item_station_num);
		idleUntil("the next bus", () -> num.getText().length() > 0);
		assertEquals("最近一班车距离 1站", num.getText().toString());
		assertEquals("111", actions("station_info_common").get(0).query.get("segmentid"));
	}

	/** Turns the module's pager to a tab (附近 线路 站点 换乘 收藏) by its tag. */
	private static void tab(ModuleActivity module, int index) {
		((ViewGroup) module.findViewById(R.id.tag_layout)).getChildAt(index).performClick();
		idleFor(300);
	}

	@Test
	public void aLineFoundFromTheStoredLinesShowsItsStopsAndBusesAndMap() throws Exception {
		startBackend("bus");
		LocationClient.setTestLocation(31.5, 120.3, "无锡市", "人民路1号");
		ModuleActivity module = openBus();
		// all_line fills the table the line suggestions come from.
		idleUntil("the stored lines", () -> Util.getFinalDb().findAll(BusAllRouteBean.class).size() == 3);
		tab(module, 1);
		((EditText) module.findViewById(R.id.bus_line_input)).setText("2");
		ListView suggestions = (ListView) module.findViewById(R.id.bus_line_list);
		assertEquals(2, suggestions.getAdapter().getCount());
		assertEquals(0, actions("query_line").size());
		module.findViewById(R.id.bus_line_qurey_btn).performClick();
		Intent line = shadowOf(module).getNextStartedActivity();
		assertEquals(BusLineDetailListActivity.class.getName(), line.getComponent().getClassName());
		assertEquals("2", line.getStringExtra("routeid"));

		BusLineDetailListActivity detail = Robolectric.buildActivity(BusLineDetailListActivity.class, line).setup().get();
		idleFor(500);
		ListView stops = (ListView) detail.findViewById(R.id.listview);
		idleUntil("the stops", () -> rows(stops) != null);
		ViewGroup tags = (ViewGroup) detail.findViewById(R.id.tag_layout);
		assertEquals("开往 梅园", ((TextView) tags.getChildAt(0)).getText().toString());
		assertEquals("开往 火车站", ((TextView) tags.getChildAt(1)).getText().toString());
		assertEquals(3, rows(stops).getCount());
		// The last stop is asked for; its bus is one stop before it, at 人民路.
		idleUntil("the buses", () -> actions("station_info_common").size() == 1);
		assertEquals("3", actions("station_info_common").get(0).query.get("stationseq"));
		idleUntil("the bus on its stop", () -> rows(stops).getView(1, null, stops).findViewById(R.id.line_list_item_time).getVisibility() == View.VISIBLE);
		View renmin = rows(stops).getView(1, null, stops);
		assertEquals("人民路", ((TextView) renmin.findViewById(R.id.line_list_item_station)).getText().toString());
		assertEquals("到站时间 08:05", ((TextView) renmin.findViewById(R.id.line_list_item_time)).getText().toString());
		assertEquals("2路", Util.getFinalDb().findAll(BusHistoryRouteBean.class).get(0).getLine());

		detail.findViewById(R.id.bus_line_detail_footer_right).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(BusLineDetailMapActivity.class.getName(), map.getComponent().getClassName());
		BusLineDetailMapActivity mapScreen = Robolectric.buildActivity(BusLineDetailMapActivity.class, map).setup().get();
		BaiduMap baiduMap = ((MapView) mapScreen.findViewById(R.id.bmapView)).getMap();
		idleUntil("the stop markers", () -> baiduMap.getOverlays().size() >= 3);
		assertEquals("火车站", ((Marker) baiduMap.getOverlays().get(0)).getTitle());
	}
}
