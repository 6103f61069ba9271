/*
 * Tests ordering a taxi from TaxiCallingActivity. The taxi module's order button passes on the
 * located start point, the destination field offers saved destinations, and a route estimate fills
 * a popup. The order button then posts addNewOrder and opens the waiting map. Location and route
 * results are fixed in advance through LocationClient.setTestLocation and
 * RoutePlanSearch.setTestDrivingRouteResult, and the sent form is parsed with the base class's
 * form helper. Other tests open the screen directly with start extras, to check the open-order
 * reply and the missing-name check.
 */
package com.zenbefen.android.wuxiwireless.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.TaxiInfo;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.zenbefen.android.library.basewx.bean.TaxiStationBean;
import com.zenbefen.android.library.basewx.file.SharedPreferenceService;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class TaxiCallingActivityTest extends TaxiTestBase {

	@Test
	public void orderButtonThenCallSendsTheOrderAndOpensTheWaitingScreen() throws Exception {
		startBackend("taxi/call");
		LocationClient.setTestLocation(31.5, 120.3, "无锡市", "人民路1号");
		// One saved destination, so the list under the destination field has exactly that row;
		// after ordering there must still be only one, so picking it again does not add a second.
		TaxiStationBean saved = new TaxiStationBean();
		saved.setName("火车站");
		Util.getFinalDb().save(saved);
		// The estimate of 5200 m, 960 s and 16 must show in the popup as 5.2公里, 16分钟 (960 / 60)
		// and 16.0元.
		TaxiInfo estimate = new TaxiInfo();
		estimate.setDistance(5200);
		estimate.setDuration(960);
		estimate.setTotalPrice(16f);
		DrivingRouteResult route = new DrivingRouteResult();
		route.error = SearchResult.ERRORNO.NO_ERROR;
		route.setTaxiInfo(estimate);
		RoutePlanSearch.setTestDrivingRouteResult(route);

		ModuleActivity module = openTaxiModule();
		// One second of idling comes before the order button is pressed, and the intent must then
		// carry 31.5 as fromLat.
		idleFor(1000);
		module.findViewById(R.id.taxi_main_order).performClick();
		Intent intent = started(module, TaxiCallingActivity.class);
		assertEquals("31.5", intent.getStringExtra("fromLat"));

		TaxiCallingActivity calling = Robolectric.buildActivity(TaxiCallingActivity.class, intent).setup().get();
		EditText from = (EditText) calling.findViewById(R.id.taxi_from_et);
		EditText to = (EditText) calling.findViewById(R.id.taxi_to_et);
		assertEquals("人民路1号", from.getText().toString());
		// Focusing the destination field must show the saved destinations list.
		to.requestFocus();
		ListView history = (ListView) calling.findViewById(R.id.taxi_list);
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals("火车站", ((TaxiStationBean) history.getAdapter().getItem(0)).getName());
		shadowOf(history).performItemClick(0);
		assertEquals("火车站", to.getText().toString());

		EditText name = (EditText) calling.findViewById(R.id.taxi_name_et);
		name.setText("张");
		// The female button sets gender 1, both in the sent form and in the saved preferences.
		calling.findViewById(R.id.taxi_female_btn).performClick();
		name.requestFocus();
		// After focus moves to the name field, the test waits for the estimate popup to appear.
		idleUntil("the estimate", () -> calling.findViewById(R.id.taxi_pop_layout).getVisibility() == View.VISIBLE);
		assertEquals("16分钟", ((TextView) calling.findViewById(R.id.taxi_pop_time_text)).getText().toString());
		assertEquals("5.2公里", ((TextView) calling.findViewById(R.id.taxi_pop_distance_text)).getText().toString());
		assertEquals("16.0元", ((TextView) calling.findViewById(R.id.taxi_pop_cost_text)).getText().toString());

		calling.findViewById(R.id.taxi_ordering_btn).performClick();
		Map<String, String> sent = form(awaitAction("addNewOrder", 1).get(0).body);
		// No phone number is typed in this test, yet both phone fields carry the same number.
		assertEquals("13800000000", sent.get("phone"));
		assertEquals("13800000000", sent.get("callBackPhone"));
		assertEquals("张", sent.get("customName"));
		assertEquals("1", sent.get("gender"));
		assertEquals("人民路1号", sent.get("gotonAddress"));
		assertEquals("火车站", sent.get("destination"));
		assertEquals("31.5", sent.get("bcustLatitude"));
		// Only the length of waitedCarTime, 14 characters, is checked.
		assertEquals(14, sent.get("waitedCarTime").length());
		// custLatitude only has to be within 0.01 of 31.5, while bcustLatitude must match the
		// exact string.
		assertTrue(Math.abs(Double.parseDouble(sent.get("custLatitude")) - 31.5) < 0.01);
		Intent waiting = started(calling, TaxiWaitingMapActivity.class);
		assertEquals("9001", waiting.getStringExtra("orderId"));

		List<TaxiStationBean> destinations = Util.getFinalDb().findAll(TaxiStationBean.class);
		assertEquals(1, destinations.size());
		// The name and gender are kept in preferences under taxi_name and taxi_gender.
		SharedPreferenceService prefs = SharedPreferenceService.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("张", prefs.get("taxi_name", ""));
		assertEquals("1", prefs.get("taxi_gender", ""));
	}

	private TaxiCallingActivity openCalling() {
		// Opens the screen directly with a start address and coordinates, without the module or
		// the location client.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaxiCallingActivity.class)
				.putExtra("from", "人民路1号").putExtra("fromLat", "31.5").putExtra("fromLng", "120.3");
		return Robolectric.buildActivity(TaxiCallingActivity.class, intent).setup().get();
	}

	@Test
	public void anOpenOrderReplyOffersThatOrder() throws Exception {
		startBackend("taxi/resume");
		TaxiCallingActivity calling = openCalling();
		((EditText) calling.findViewById(R.id.taxi_name_et)).setText("张");
		calling.findViewById(R.id.taxi_ordering_btn).performClick();
		// Under the resume scenario the order is answered with an already open order, and
		// openTheOpenOrder checks that this order is offered.
		openTheOpenOrder(calling);
	}

	@Test
	public void withoutANameNothingIsSent() throws Exception {
		startBackend("taxi/resume");
		TaxiCallingActivity calling = openCalling();
		calling.findViewById(R.id.taxi_ordering_btn).performClick();
		// After a second of idling, a missing name must give the 请输入您的称呼 toast and send no
		// addNewOrder request.
		idleFor(1000);
		assertEquals("请输入您的称呼", ShadowToast.getTextOfLatestToast());
		assertTrue(actions("addNewOrder").isEmpty());
	}
}
