/*
 * Tests the saved home and company addresses of the taxi module. In the settings list, tapping a
 * row opens BusNearMapActivity with type "taxi", and the picked place is written to
 * SharedPreferenceService and shown again in that row. The module's go-home and go-to-work buttons
 * either use a stored address at once, or first run the same picker and store its answer. Either
 * way they then start TaxiCallingActivity with the address as "to".
 */
package com.zenbefen.android.wuxiwireless.taxi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.file.SharedPreferenceService;
import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.bus.BusNearMapActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TaxiCommomAddressActivityTest extends TaxiTestBase {

	private static SharedPreferenceService prefs() {
		return SharedPreferenceService.getInstance(RuntimeEnvironment.getApplication());
	}

	/** The place picker answers with a place, as BusNearMapActivity does. */
	private static void pick(Activity from, String address) {
		// started() also asserts that the next intent targets BusNearMapActivity, so pick fails if
		// the tap opened some other screen.
		Intent picker = started(from, BusNearMapActivity.class);
		assertEquals("taxi", picker.getStringExtra("type"));
		// receiveResult looks up the request code under which the picker intent was started, so
		// the result reaches the onActivityResult of the screen that opened it.
		shadowOf(from).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra("address", address).putExtra("lat", "31.6").putExtra("lng", "120.4"));
	}

	private static String row(ListView list, int position, int id) {
		// A null convertView makes the adapter build a fresh row, so the text read comes from the
		// adapter's current data and not from a row drawn earlier.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theSettingsStoreHomeAndWorkFromThePicker() throws Exception {
		startBackend("taxi/call");
		ModuleActivity module = openTaxiModule();
		module.findViewById(R.id.taxi_main_setting).performClick();
		TaxiCommomAddressActivity settings = Robolectric.buildActivity(TaxiCommomAddressActivity.class,
				started(module, TaxiCommomAddressActivity.class)).setup().get();
		ListView list = (ListView) settings.findViewById(R.id.taxi_commom_address_list);
		assertEquals("家庭地址", row(list, 0, R.id.taxi_common_name));
		assertEquals("未设置", row(list, 0, R.id.taxi_common_address));
		assertEquals("公司地址", row(list, 1, R.id.taxi_common_name));

		// Position 0 is the home row and 1 the company row, as the names asserted above show; each
		// maps to its own preference key.
		shadowOf(list).performItemClick(0);
		pick(settings, "太湖花园");
		assertEquals("太湖花园", prefs().get("home_address", ""));
		// Reading the row again shows the list's data was updated after the result, not only the
		// stored preference.
		assertEquals("太湖花园", row(list, 0, R.id.taxi_common_address));
		shadowOf(list).performItemClick(1);
		pick(settings, "软件园");
		assertEquals("软件园", prefs().get("company_address", ""));
	}

	@Test
	public void goHomeWithASavedAddressCallsToThere() throws Exception {
		startBackend("taxi/call");
		prefs().put("home_address", "太湖花园");
		ModuleActivity module = openTaxiModule();
		module.findViewById(R.id.taxi_main_go_home).performClick();
		// The tap sends a getunorder request first; the test waits for it before looking for the
		// calling screen.
		awaitAction("getunorder", 1);
		assertEquals("太湖花园", started(module, TaxiCallingActivity.class).getStringExtra("to"));
	}

	@Test
	public void goToWorkWithoutAnAddressPicksStoresAndCalls() throws Exception {
		startBackend("taxi/call");
		ModuleActivity module = openTaxiModule();
		module.findViewById(R.id.taxi_main_go_compay).performClick();
		// No address is stored in this test, so the tap goes through the picker before any call is
		// made.
		pick(module, "软件园");
		assertEquals("软件园", prefs().get("company_address", ""));
		assertEquals("软件园", started(module, TaxiCallingActivity.class).getStringExtra("to"));
	}
}
