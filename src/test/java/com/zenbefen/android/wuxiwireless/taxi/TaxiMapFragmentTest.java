/*
 * Tests the taxi module's map. After a location fix it asks the backend's getNearTaxi action for
 * cars around the fix, draws them, and widens the search when none come back. The order and
 * history buttons either offer an open order or, when signed out, send the user to LoginActivity.
 * LocationClient.setTestLocation supplies the fix, and the folder passed to startBackend decides
 * every reply.
 */
package com.zenbefen.android.wuxiwireless.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.GPSBaiduTrans;
import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.user.LoginActivity;
import com.zenbefen.backend.StandInBackend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class TaxiMapFragmentTest extends TaxiTestBase {

	@Test
	public void theMapShowsTheNearbyTaxisAroundTheFix() throws Exception {
		startBackend("taxi/nearby");
		// Set before the module is built, so its first fix already has these coordinates and
		// address.
		LocationClient.setTestLocation(31.5, 120.3, "无锡市", "人民路1号");
		ModuleActivity module = openTaxiModule();
		// Moves the clock a second so the module's delayed location and request steps can run
		// before the wait starts.
		idleFor(1000);
		StandInBackend.Request request = awaitAction("getNearTaxi", 1).get(0);
		BaiduMap map = ((MapView) module.findViewById(R.id.bmapView)).getMap();
		TextView banner = (TextView) module.findViewById(R.id.taxi_main_pop_text);
		// Two overlays on the map match the two taxis the banner counts below.
		idleUntil("the taxis", () -> map.getOverlays().size() == 2);

		assertEquals("您附近有2辆出租车", banner.getText().toString());
		// The centre goes out in GPS form: converted back it is the fix.
		LatLng centre = GPSBaiduTrans.GPS2Baidu2(request.query.get("custLatitude"), request.query.get("custLongitude"));
		assertEquals(31.5, centre.latitude, 1e-5);
		assertEquals(120.3, centre.longitude, 1e-5);
		// The first search always uses a 1000 m radius, as the widening test also checks.
		assertEquals("1000", request.query.get("radius"));
		// The token comes from the signed-in state that TaxiTestBase sets before each test.
		assertEquals("tok", request.query.get("usertokenkey"));
	}

	@Test
	public void noTaxisWidensTheSearchTwiceZoomingOut() throws Exception {
		startBackend("taxi/widen");
		ModuleActivity module = openTaxiModule();
		BaiduMap map = ((MapView) module.findViewById(R.id.bmapView)).getMap();
		idleFor(1000);
		// Both conditions must hold, so the wait does not end at an earlier step where only the
		// zoom or only the radius has reached its final value.
		idleUntil("the widest search", () -> map.getMapStatus().zoom == 14f
				&& actions("getNearTaxi").stream().anyMatch(r -> "2000".equals(r.query.get("radius"))));
		// Five more seconds give any further request time to go out; the maximum must still be
		// 2000, so the widening stops there: 1000, then 1500, then 2000.
		idleFor(5000);
		List<Integer> radii = new ArrayList<Integer>();
		for (StandInBackend.Request r : actions("getNearTaxi")) {
			radii.add(Integer.valueOf(r.query.get("radius")));
		}
		// 500 m wider on each -2 reply, up to 2000 m, where it stops.
		assertEquals(Integer.valueOf(1000), radii.get(0));
		assertEquals(2000, (int) Collections.max(radii));
		// After the two widenings the map ends zoomed out to level 14.
		assertEquals(14f, map.getMapStatus().zoom, 0.01);
	}

	@Test
	public void anOpenOrderIsOfferedInsteadOfANewCall() throws Exception {
		startBackend("taxi/resume");
		ModuleActivity module = openTaxiModule();
		idleFor(1000);
		module.findViewById(R.id.taxi_main_order).performClick();
		// The dialog's text, its button and the waiting screen's extras are checked by the shared
		// helper in TaxiTestBase.
		openTheOpenOrder(module);
	}

	@Test
	public void signedOutTheOrderAndHistoryButtonsOpenTheLogin() throws Exception {
		startBackend("taxi/resume");
		// Blanking the mobile number and token puts the app in the signed-out state; the @After of
		// the base class blanks them again anyway.
		Variable.SETTING_USER_MOBILE = "";
		Variable.SETTING_USER_TOKEN = "";
		ModuleActivity module = openTaxiModule();
		module.findViewById(R.id.taxi_main_order).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请先绑定手机号码", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		started(module, LoginActivity.class);
		// While signed out, the order button never queries the backend for open orders.
		assertTrue(actions("getunorder").isEmpty());
		// Signed out, the history asks for the login first too.
		module.findViewById(R.id.taxi_main_history).performClick();
		started(module, LoginActivity.class);
	}
}
