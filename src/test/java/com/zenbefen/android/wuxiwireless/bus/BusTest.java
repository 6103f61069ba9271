/*
 * Exercises the bus module and its detail, map and picker screens against the backend's "bus"
 * data. Location, reverse geocoding, POI search and route planning are answered by static test
 * hooks set before each screen runs. All bus requests go to /bus/api.php and are told apart by
 * their "a" parameter, which actions() filters on. Screens are chained by hand: a click queues an
 * intent on the shadow activity, the test builds the next activity from it, and picked results
 * come back through receiveResult with result code 100. Favourites and history are checked through
 * FinalDb tables.
 */
package com.zenbefen.android.wuxiwireless.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.VehicleInfo;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.zenbefen.android.library.basewx.bean.BusAllRouteBean;
import com.zenbefen.android.library.basewx.bean.BusFavorRouteBean;
import com.zenbefen.android.library.basewx.bean.BusFavorTransferBean;
import com.zenbefen.android.library.basewx.bean.BusHistoryRouteBean;
import com.zenbefen.android.library.basewx.bean.BusStationsBean;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.backend.StandInBackend;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The bus module (gongjiao) against the stand-in, which answers the bus API from bus/api.php_a_<action>. */
public class BusTest extends BackendTest {

	@After
	public void clearTestAnswers() {
		// The geocoder and POI answers are static, so they are cleared here. Otherwise a later
		// test's search would get this test's place.
		GeoCoder.setTestReverseGeoCodeResult(null);
		PoiSearch.setTestPoiResult(null);
	}

	private static void answerReverseGeocode(double lat, double lng, String address) {
		// The result is marked NO_ERROR, so the screen takes it as a found address at (lat, lng).
		ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		result.error = SearchResult.ERRORNO.NO_ERROR;
		result.setLocation(new LatLng(lat, lng));
		result.setAddress(address);
		GeoCoder.setTestReverseGeoCodeResult(result);
	}

	private static void answerPoiSearch(double lat, double lng, String address) {
		PoiInfo info = new PoiInfo();
		info.location = new LatLng(lat, lng);
		info.address = address;
		PoiResult result = new PoiResult();
		result.error = SearchResult.ERRORNO.NO_ERROR;
		// The POI answer holds this one place, so a place list or a search marker built from it
		// has exactly one entry.
		result.setAllPoi(Arrays.asList(info));
		PoiSearch.setTestPoiResult(result);
	}

	/** The place picker as the transfer tab opens it, answered by its centre. */
	private static Intent pickedByTheCentre(ModuleActivity module, int button, double lat, double lng, String address) {
		// The button is the start or end map button of the transfer tab. It must open
		// BusNearMapActivity, not another screen.
		module.findViewById(button).performClick();
		Intent pick = shadowOf(module).getNextStartedActivity();
		assertEquals(BusNearMapActivity.class.getName(), pick.getComponent().getClassName());
		// The answer is set before the picker is built, because the picker looks up its centre's
		// address as it starts.
		answerReverseGeocode(lat, lng, address);
		BusNearMapActivity picker = Robolectric.buildActivity(BusNearMapActivity.class, pick).setup().get();
		// The confirm button becomes visible only once the centre's address has arrived, so it is
		// safe to click after this wait.
		idleUntil("the centre's address", () -> picker.findViewById(R.id.near_map_center_confirm_btn).getVisibility() == View.VISIBLE);
		picker.findViewById(R.id.near_map_center_confirm_btn).performClick();
		assertEquals(100, shadowOf(picker).getResultCode());
		// The result goes back to the module under the same intent that started the picker. The
		// module then fills the start or end field with the returned place.
		shadowOf(module).receiveResult(pick, 100, shadowOf(picker).getResultIntent());
		return shadowOf(picker).getResultIntent();
	}

	private ModuleActivity openBus() {
		// No location is set here. Tests that need the nearby page call setTestLocation before
		// opening.
		return Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("module_id", "gongjiao")).setup().get();
	}

	private List<StandInBackend.Request> actions(String action) {
		// The filter removes entries from the list that requests returns, keeping only requests
		// whose "a" parameter equals the action. A request without an "a" parameter is dropped.
		List<StandInBackend.Request> list = backend.requests("/bus/api.php");
		list.removeIf(r -> !action.equals(r.query.get("a")));
		return list;
	}

	/** The rows of a list, headers and footers left out. */
	@Test
	public void nearbyLinesComeByDistanceWithTheNextBus() throws Exception {
		// The nearby tab is the first page, so opening the module with a fix starts the
		// get_segment request by itself.
		startBackend("bus");
		LocationClient.setTestLocation(31.5, 120.3, "无锡市", "人民路1号");
		ModuleActivity module = openBus();
		idleFor(1000);
		idleUntil("the nearby segments", () -> actions("get_segment").size() == 1);
		StandInBackend.Request request = actions("get_segment").get(0);
		assertEquals("31.5", request.query.get("lat"));
		assertEquals("120.3", request.query.get("lng"));
		// Besides the fix, every segment request must carry a signature parameter.
		assertTrue(request.query.containsKey("signature"));

		ListView list = (ListView) module.findViewById(R.id.list_view);
		idleUntil("the nearby lines", () -> dataAdapter(list) != null && dataAdapter(list).getCount() == 2);
		View first = dataAdapter(list).getView(0, null, list);
		View second = dataAdapter(list).getView(1, null, list);
		assertEquals("11", ((TextView) first.findViewById(R.id.bus_item_line_name)).getText().toString());
		assertEquals("2", ((TextView) second.findViewById(R.id.bus_item_line_name)).getText().toString());
		assertEquals("离我最近站 中山路", ((TextView) first.findViewById(R.id.bus_item_lately_station)).getText().toString());
		TextView num = (TextView) first.findViewById(R.id.bus_item_station_num);
		// The next-bus text is filled later, by a separate station_info_common request for the
		// row's segment, here segmentid 111.
		idleUntil("the next bus", () -> num.getText().length() > 0);
		assertEquals("最近一班车距离 1站", num.getText().toString());
		assertEquals("111", actions("station_info_common").get(0).query.get("segmentid"));
	}

	/** Turns the module's pager to a tab (附近 线路 站点 换乘 收藏) by its tag. */
	private static void tab(ModuleActivity module, int index) {
		((ViewGroup) module.findViewById(R.id.tag_layout)).getChildAt(index).performClick();
		// The 300 ms idle gives the pager time to turn to the page after the tag click.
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
		// Typing "2" matches 2 of the 3 stored lines, and no query_line request is sent. The
		// suggestions come from the BusAllRouteBean table, not from the backend.
		assertEquals(0, actions("query_line").size());
		module.findViewById(R.id.bus_line_qurey_btn).performClick();
		Intent line = shadowOf(module).getNextStartedActivity();
		assertEquals(BusLineDetailListActivity.class.getName(), line.getComponent().getClassName());
		// The query button opens the line by its route id as a string.
		assertEquals("2", line.getStringExtra("routeid"));

		BusLineDetailListActivity detail = Robolectric.buildActivity(BusLineDetailListActivity.class, line).setup().get();
		idleFor(500);
		idleUntil("the stops", () -> detail.findViewById(R.id.listview) != null && dataAdapter((ListView) detail.findViewById(R.id.listview)) != null);
		ListView stops = (ListView) detail.findViewById(R.id.listview);
		ViewGroup tags = (ViewGroup) detail.findViewById(R.id.tag_layout);
		// Each direction tag is named after the terminus that direction runs to.
		assertEquals("开往 梅园", ((TextView) tags.getChildAt(0)).getText().toString());
		assertEquals("开往 火车站", ((TextView) tags.getChildAt(1)).getText().toString());
		assertEquals(3, dataAdapter(stops).getCount());
		// The last stop is asked for; its bus is one stop before it, at 人民路.
		idleUntil("the buses", () -> actions("station_info_common").size() == 1);
		// The arrival request asks for stationseq "3", the last of the three stops.
		assertEquals("3", actions("station_info_common").get(0).query.get("stationseq"));
		// The time view of a stop row stays hidden until a bus is known to be at that stop. Row 1
		// is 人民路.
		idleUntil("the bus on its stop", () -> dataAdapter(stops).getView(1, null, stops).findViewById(R.id.line_list_item_time).getVisibility() == View.VISIBLE);
		View renmin = dataAdapter(stops).getView(1, null, stops);
		assertEquals("人民路", ((TextView) renmin.findViewById(R.id.line_list_item_station)).getText().toString());
		assertEquals("到站时间 08:05", ((TextView) renmin.findViewById(R.id.line_list_item_time)).getText().toString());
		// Opening a line's detail records it in the BusHistoryRouteBean table under its display
		// name, "2路".
		assertEquals("2路", Util.getFinalDb().findAll(BusHistoryRouteBean.class).get(0).getLine());

		detail.findViewById(R.id.bus_line_detail_footer_right).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(BusLineDetailMapActivity.class.getName(), map.getComponent().getClassName());
		BusLineDetailMapActivity mapScreen = Robolectric.buildActivity(BusLineDetailMapActivity.class, map).setup().get();
		BaiduMap baiduMap = ((MapView) mapScreen.findViewById(R.id.bmapView)).getMap();
		// There is at least one marker per stop, and the first marker is titled with the first
		// stop, 火车站.
		idleUntil("the stop markers", () -> baiduMap.getOverlays().size() >= 3);
		assertEquals("火车站", ((Marker) baiduMap.getOverlays().get(0)).getTitle());
	}

	@Test
	public void aStopFoundByNameListsItsLinesAndTheMapFiltersThemToOneStop() throws Exception {
		startBackend("bus");
		ModuleActivity module = openBus();
		tab(module, 2);
		((EditText) module.findViewById(R.id.bus_station_input)).setText("人民");
		ListView suggestions = (ListView) module.findViewById(R.id.bus_station_list);
		// Unlike line suggestions, stop suggestions come from the backend: typing "人民" sends
		// query_station2 with k equal to "人民".
		idleUntil("the stop suggestions", () -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() == 1);
		assertEquals("人民", actions("query_station2").get(0).query.get("k"));
		module.findViewById(R.id.bus_station_qurey_btn).performClick();
		Intent stop = shadowOf(module).getNextStartedActivity();
		assertEquals(BusStationDetailListActivity.class.getName(), stop.getComponent().getClassName());
		// The one suggestion stands for two stop ids, joined by a comma. The detail screen and its
		// station_line2 request take the joined string unchanged.
		assertEquals("101,103", stop.getStringExtra("stationid"));

		BusStationDetailListActivity detail = Robolectric.buildActivity(BusStationDetailListActivity.class, stop).setup().get();
		ListView lines = (ListView) detail.findViewById(R.id.list_view);
		idleUntil("the lines", () -> dataAdapter(lines) != null && dataAdapter(lines).getCount() == 2);
		assertEquals("101,103", actions("station_line2").get(0).query.get("stationid"));

		// One filter row a stop id; the second one's map returns its id, and the list keeps its line.
		ListView filter = (ListView) detail.findViewById(R.id.bus_station_filter_list);
		assertEquals(2, filter.getAdapter().getCount());
		View second = filter.getAdapter().getView(1, null, filter);
		assertEquals("5路", ((TextView) second.findViewById(R.id.bus_station_filter_item_route)).getText().toString());
		second.findViewById(R.id.bus_station_filter_item_map).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		// Each filter row's map button opens one stop id. The second row's map gets "103".
		assertEquals("103", map.getStringExtra("id"));
		BusStationDetailMapActivity mapScreen = Robolectric.buildActivity(BusStationDetailMapActivity.class, map).setup().get();
		BaiduMap baiduMap = ((MapView) mapScreen.findViewById(R.id.bmapView)).getMap();
		idleUntil("the stop's marker", () -> baiduMap.getOverlays().size() == 1);
		assertEquals(31.515, ((Marker) baiduMap.getOverlays().get(0)).getPosition().latitude, 1e-9);
		baiduMap.performMarkerClick((Marker) baiduMap.getOverlays().get(0));
		mapScreen.findViewById(R.id.pop_item_btn).performClick();
		// Tapping the marker's pop button ends the map screen with result code 100. receiveResult
		// then hands that result to the detail screen.
		assertEquals(100, shadowOf(mapScreen).getResultCode());
		shadowOf(detail).receiveResult(map, 100, shadowOf(mapScreen).getResultIntent());
		idleFor(100);
		assertEquals(1, dataAdapter(lines).getCount());
		View line = dataAdapter(lines).getView(0, null, lines);
		assertEquals("5", ((TextView) line.findViewById(R.id.bus_item_line_name)).getText().toString());
	}

	@Test
	public void aPlaceIsPickedByTheCentreTheListOrASearchMarker() throws Exception {
		// No backend is needed here, because every answer the picker uses comes from the location,
		// geocoder and POI hooks.
		LocationClient.setTestLocation(31.5, 120.3, "无锡市", "人民路1号");
		answerReverseGeocode(31.52, 120.32, "梅园路8号");
		// The picker is opened directly with type "line", the mode the line tab uses.
		BusNearMapActivity picker = Robolectric.buildActivity(BusNearMapActivity.class, new Intent().putExtra("type", "line")).setup().get();
		idleUntil("the centre's address", () -> picker.findViewById(R.id.near_map_center_confirm_btn).getVisibility() == View.VISIBLE);
		assertEquals("梅园路8号", ((TextView) picker.findViewById(R.id.near_map_center_text)).getText().toString());

		// The list screen's place comes back as a marker.
		picker.findViewById(R.id.near_map_to_list_btn).performClick();
		Intent list = shadowOf(picker).getNextStartedActivity();
		// The POI answer must be in place before the list screen is built and searched.
		answerPoiSearch(31.55, 120.35, "惠山古镇");
		BusNearListActivity search = Robolectric.buildActivity(BusNearListActivity.class, list).setup().get();
		((EditText) search.findViewById(R.id.near_search_list_input)).setText("惠山");
		search.findViewById(R.id.near_search_list_input_search_btn).performClick();
		ListView places = (ListView) search.findViewById(R.id.near_search_list);
		idleUntil("the places", () -> places.getAdapter() != null);
		// Picking row 0 sets the list screen's result intent. The test passes it to the picker
		// with code 100 itself, so the list screen's own result code is not checked.
		places.performItemClick(null, 0, 0);
		shadowOf(picker).receiveResult(list, 100, shadowOf(search).getResultIntent());
		BaiduMap map = ((MapView) picker.findViewById(R.id.near_map)).getMap();
		// The chosen place replaces the picker's map content with a single marker at its location.
		idleUntil("the place's marker", () -> map.getOverlays().size() == 1);
		assertEquals(31.55, ((Marker) map.getOverlays().get(0)).getPosition().latitude, 1e-9);

		// A marker of the map's own search: its pop returns that place.
		answerPoiSearch(31.56, 120.36, "南禅寺");
		((EditText) picker.findViewById(R.id.near_map_input)).setText("南禅");
		picker.findViewById(R.id.near_map_input_search_btn).performClick();
		// The wait ends only when the single marker is the new search's place at 31.56. That shows
		// the earlier marker was removed, not kept beside it.
		idleUntil("the search marker", () -> map.getOverlays().size() == 1 && ((Marker) map.getOverlays().get(0)).getPosition().latitude == 31.56);
		map.performMarkerClick((Marker) map.getOverlays().get(0));
		picker.findViewById(R.id.pop_item_btn).performClick();
		Intent picked = shadowOf(picker).getResultIntent();
		assertEquals("南禅寺", picked.getStringExtra("address"));
		assertEquals("31.56", picked.getStringExtra("lat"));
		// The picked coordinates travel back as strings under "lat" and "lng", together with the
		// address.
		assertEquals("120.36", picked.getStringExtra("lng"));
	}

	@Test
	public void aTransferBetweenTwoPickedPlacesListsThePlansAndExchangeReversesThem() throws Exception {
		startBackend("bus");
		LocationClient.setTestLocation(31.5, 120.3, "无锡市", "人民路1号");
		TransitRouteResult plans = new TransitRouteResult();
		plans.error = SearchResult.ERRORNO.NO_ERROR;
		// The first step has no vehicle and is walked. The other two ride 5 and 3 stops.
		plans.setRouteLines(Arrays.asList(plan(step("步行到人民路站", 0), step("乘2路到梅园", 5), step("换乘5路到西门", 3))));
		RoutePlanSearch.setTestTransitRouteResult(plans);
		ModuleActivity module = openBus();
		tab(module, 3);
		// The start place is picked first, then the end place. Each pick fills the matching
		// transfer field.
		pickedByTheCentre(module, R.id.bus_transfer_start_to_map_btn, 31.51, 120.31, "人民路");
		pickedByTheCentre(module, R.id.bus_transfer_end_to_map_btn, 31.52, 120.32, "梅园");
		assertEquals("梅园", ((EditText) module.findViewById(R.id.bus_transfer_end_input)).getText().toString());
		// Exchanged here, the places go out the other way round.
		module.findViewById(R.id.bus_transfer_btn).performClick();
		module.findViewById(R.id.bus_transfer_qurey_btn).performClick();
		Intent transfer = shadowOf(module).getNextStartedActivity();
		assertEquals(BusTransferDetailActivity.class.getName(), transfer.getComponent().getClassName());

		BusTransferDetailActivity detail = Robolectric.buildActivity(BusTransferDetailActivity.class, transfer).setup().get();
		ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.list_view);
		idleUntil("the plans", () -> list.getExpandableListAdapter() != null);
		// The search starts at 梅园, at 31.52, because the two places were exchanged before the
		// query.
		assertEquals(31.52, RoutePlanSearch.getLastFrom().getLocation().latitude, 1e-9);
		assertEquals("梅园 - 人民路", ((TextView) detail.findViewById(R.id.bus_transfer_name)).getText().toString());
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		View group = adapter.getGroupView(0, true, null, list);
		assertEquals("方案1", ((TextView) group.findViewById(R.id.group_item_index)).getText().toString());
		// The 5 and 3 stops of the two riding steps add up to 8 stops, and two riding steps make
		// one transfer. The favoured single-ride plan elsewhere in this file shows 换乘0次, which
		// agrees with this.
		assertEquals("共8站 换乘1次", ((TextView) group.findViewById(R.id.group_item_content)).getText().toString());
		// Each step of the plan is one child row, the walking step included.
		assertEquals(3, adapter.getChildrenCount(0));
		assertEquals("乘2路到梅园", ((TextView) adapter.getChildView(0, 1, false, null, list).findViewById(R.id.child_item_content)).getText().toString());

		detail.findViewById(R.id.bus_transfer_exchange_btn).performClick();
		// Exchanging on the detail screen swaps the title and plans again from the other end,
		// starting at 31.51.
		assertEquals("人民路 - 梅园", ((TextView) detail.findViewById(R.id.bus_transfer_name)).getText().toString());
		assertEquals(31.51, RoutePlanSearch.getLastFrom().getLocation().latitude, 1e-9);
	}

	@Test
	public void aTransferWithNoStationPickedCloses() throws Exception {
		// The intent carries no start or end extra, so the screen must finish before it runs any
		// route search.
		BusTransferDetailActivity detail = Robolectric.buildActivity(BusTransferDetailActivity.class, new Intent()).setup().get();
		assertTrue(detail.isFinishing());
		assertEquals(null, RoutePlanSearch.getLastSearch());
	}

	private static TransitRouteLine plan(TransitRouteLine.TransitStep... steps) {
		TransitRouteLine line = new TransitRouteLine();
		line.setSteps(Arrays.asList(steps));
		return line;
	}

	private static TransitRouteLine.TransitStep step(String instructions, int stations) {
		TransitRouteLine.TransitStep step = new TransitRouteLine.TransitStep();
		step.setInstructions(instructions);
		// Only a step that passes stops gets a VehicleInfo, so a step with zero stops stands for
		// walking.
		if (stations > 0) {
			VehicleInfo vehicle = new VehicleInfo();
			vehicle.setPassStationNum(stations);
			step.setVehicleInfo(vehicle);
		}
		return step;
	}

	/** The favourites page's list whose adapter is of the named kind. */
	private static ListView favourites(ModuleActivity module, String adapter) {
		// The list is matched by the simple name of its adapter class. Null comes back while that
		// page's adapter is not set yet.
		ViewGroup pager = (ViewGroup) module.findViewById(R.id.bus_favor_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.list_view);
			if (dataAdapter(list) != null && dataAdapter(list).getClass().getSimpleName().equals(adapter)) {
				return list;
			}
		}
		return null;
	}

	@Test
	public void favouredLinesStopsAndPlansAreListedOpenedAndDeletedByALongPress() throws Exception {
		startBackend("bus");
		BusLineDetailListActivity line = Robolectric.buildActivity(BusLineDetailListActivity.class,
				new Intent().putExtra("routeid", "2").putExtra("stationname", "2路")).setup().get();
		// findViewWithTag compares with equals, so the boxed int 103 matches only a view tagged
		// with the Integer 103. Clicking that view favours the line.
		line.getWindow().getDecorView().findViewWithTag(103).performClick();
		BusStationDetailListActivity stop = Robolectric.buildActivity(BusStationDetailListActivity.class,
				new Intent().putExtra("stationid", "101,103").putExtra("stationname", "人民路")).setup().get();
		ListView lines = (ListView) stop.findViewById(R.id.list_view);
		idleUntil("the stop's lines", () -> dataAdapter(lines) != null);
		// The stop screen's lines must be loaded before its tag-103 view is clicked to favour the
		// stop.
		stop.getWindow().getDecorView().findViewWithTag(103).performClick();
		TransitRouteResult plans = new TransitRouteResult();
		plans.error = SearchResult.ERRORNO.NO_ERROR;
		plans.setRouteLines(Arrays.asList(plan(step("步行到人民路站", 0), step("乘2路到梅园", 5))));
		RoutePlanSearch.setTestTransitRouteResult(plans);
		BusStationsBean from = new BusStationsBean();
		from.setStationname("人民路");
		from.setBlatitude("31.51");
		from.setBlongitude("120.31");
		BusStationsBean to = new BusStationsBean();
		to.setStationname("梅园");
		to.setBlatitude("31.52");
		to.setBlongitude("120.32");
		// The two BusStationsBean objects stand for the picked places and are passed as the
		// "start" and "end" extras.
		BusTransferDetailActivity transfer = Robolectric.buildActivity(BusTransferDetailActivity.class,
				new Intent().putExtra("start", from).putExtra("end", to)).setup().get();
		ExpandableListView planList = (ExpandableListView) transfer.findViewById(R.id.list_view);
		idleUntil("the plan", () -> planList.getExpandableListAdapter() != null);
		// The favour button sits in child row 1, the first riding step, and saves the whole plan.
		planList.getExpandableListAdapter().getChildView(0, 1, true, null, planList).findViewById(R.id.child_item_favor_btn).performClick();

		ModuleActivity module = openBus();
		tab(module, 4);
		idleFor(100);
		ListView lineFavours = favourites(module, "LineFavorAdapter");
		// The line name is trimmed, because the row may pad it with spaces.
		assertEquals("2", ((TextView) dataAdapter(lineFavours).getView(0, null, lineFavours).findViewById(R.id.bus_faovr_list_item_name)).getText().toString().trim());
		((RadioButton) module.findViewById(R.id.bus_favor_station_radio)).setChecked(true);
		idleFor(100);
		ListView stopFavours = favourites(module, "StationFavorAdapter");
		// Each radio button turns the favourites pager to its own list. The stop row's brief joins
		// that stop's lines with 、.
		assertEquals("2路、5路", ((TextView) dataAdapter(stopFavours).getView(0, null, stopFavours).findViewById(R.id.bus_faovr_list_item_brief)).getText().toString());
		((RadioButton) module.findViewById(R.id.bus_favor_transfer_radio)).setChecked(true);
		idleFor(100);
		ListView planFavours = favourites(module, "TransferFavorAdapter");
		assertEquals(1, dataAdapter(planFavours).getCount());
		// performItemClick counts header views as positions, so the first data row sits after the
		// headers.
		int first = planFavours.getHeaderViewsCount();
		planFavours.performItemClick(null, first, 0);
		Intent favoured = shadowOf(module).getNextStartedActivity();
		assertEquals(BusTransferFavorActivity.class.getName(), favoured.getComponent().getClassName());
		// The favoured plan's summary is passed on as "num". Its one riding step of 5 stops gives
		// 共5站 with no transfer.
		assertEquals("共5站 换乘0次", favoured.getStringExtra("num"));
		BusTransferFavorActivity planScreen = Robolectric.buildActivity(BusTransferFavorActivity.class, favoured).setup().get();
		ListView steps = (ListView) planScreen.findViewById(R.id.bus_transfer_favor_listview);
		assertEquals(2, steps.getAdapter().getCount());
		assertEquals("人民路 - 梅园", ((TextView) planScreen.findViewById(R.id.bus_transfer_favor_name)).getText().toString());

		planFavours.getOnItemLongClickListener().onItemLongClick(planFavours, null, first, 0);
		// The long press opens a confirmation dialog, and only its positive button deletes the
		// row.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(100);
		assertEquals(0, Util.getFinalDb().findAll(BusFavorTransferBean.class).size());
		// Deleting the plan favourite leaves the line favourite saved earlier in this test
		// untouched.
		assertEquals(1, Util.getFinalDb().findAll(BusFavorRouteBean.class).size());
	}

	@Test
	public void stopsNearAPickedPlaceAreListedWithTheirLines() throws Exception {
		startBackend("bus");
		LocationClient.setTestLocation(31.5, 120.3, "无锡市", "人民路1号");
		ModuleActivity module = openBus();
		tab(module, 2);
		module.findViewById(R.id.bus_station_to_map).performClick();
		Intent pick = shadowOf(module).getNextStartedActivity();
		// The stop tab opens the picker with type "station".
		assertEquals("station", pick.getStringExtra("type"));
		answerReverseGeocode(31.52, 120.32, "梅园路8号");
		BusNearMapActivity picker = Robolectric.buildActivity(BusNearMapActivity.class, pick).setup().get();
		idleUntil("the centre's address", () -> picker.findViewById(R.id.near_map_center_confirm_btn).getVisibility() == View.VISIBLE);
		picker.findViewById(R.id.near_map_center_confirm_btn).performClick();
		// In station mode, confirming the centre starts BusNearStationActivity instead of
		// returning a result as the transfer tab's pick does.
		Intent near = shadowOf(picker).getNextStartedActivity();
		assertEquals(BusNearStationActivity.class.getName(), near.getComponent().getClassName());

		BusNearStationActivity stops = Robolectric.buildActivity(BusNearStationActivity.class, near).setup().get();
		ListView list = (ListView) stops.findViewById(R.id.bus_near_station_list);
		idleUntil("the stops", () -> dataAdapter(list) != null);
		StandInBackend.Request request = actions("get_station").get(0);
		assertEquals("31.52", request.query.get("lat"));
		// The get_station request carries the picked centre, not the device's fix at 31.5 and
		// 120.3.
		assertEquals("120.32", request.query.get("lng"));
		View first = dataAdapter(list).getView(0, null, list);
		assertEquals("梅园", ((TextView) first.findViewById(R.id.list_item_name)).getText().toString());
		// The stop's lines are joined with 、, and each line name is followed by a space.
		assertEquals("2 、夜12 ", ((TextView) first.findViewById(R.id.list_item_address)).getText().toString());
		// The position is the second data row after any headers. It opens the stop whose id is
		// "104".
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		assertEquals("104", shadowOf(stops).getNextStartedActivity().getStringExtra("stationid"));
	}

	@Test
	public void aFailedNearbyLoadShowsTheLocationFailedPage() throws Exception {
		// This test uses the bus/none data in place of bus, which makes the nearby load fail even
		// though a fix is set.
		startBackend("bus/none");
		LocationClient.setTestLocation(31.5, 120.3, "无锡市", "人民路1号");
		ModuleActivity module = openBus();
		idleFor(1000);
		View failed = module.findViewById(R.id.near_location_failed_layout);
		idleUntil("the location-failed page", () -> failed.getVisibility() == View.VISIBLE);
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEmptyLineQueryOnlyToasts() throws Exception {
		ModuleActivity module = openBus();
		tab(module, 1);
		// The line input is left empty, so the query button must only toast and start nothing.
		module.findViewById(R.id.bus_line_qurey_btn).performClick();
		assertEquals("线路名不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(module).getNextStartedActivity());
	}
}
