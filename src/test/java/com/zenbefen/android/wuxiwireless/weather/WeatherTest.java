/*
 * Checks the weather module. Opening it loads the first city's page from weather_new.php, and the
 * page shows conditions, six days, air quality and indices. A separate constellation.php request
 * fills the horoscope. The city list is kept as a comma-terminated string in the local DB under
 * "getCity", and the chosen sign under "getAstrology". The city picker edits that string, and the
 * share button sends a text summary with a screenshot file.
 */
package com.zenbefen.android.wuxiwireless.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.WeatherBean;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.share.SharePlatsActivity;
import com.zenbefen.backend.StandInBackend;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class WeatherTest extends BackendTest {

	/** Opens the weather module and waits for Wuxi's page. */
	private Activity openWeather() {
		// Waits 300 ms of looper time first, then until the temperature view exists and reads
		// "8℃", which marks the first page as loaded.
		Activity module = Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("module_id", "weather")).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		idleUntil("Wuxi's weather", () -> module.findViewById(R.id.temperature) != null && "8℃".equals(text(module, R.id.temperature)));
		return module;
	}

	@Test
	public void wuxisPageShowsTheConditionsTheSixDaysTheAirAndTheIndicesAndRefreshes() throws Exception {
		// startBackend returns the running backend; the local variable makes it easy to use inside
		// lambdas.
		StandInBackend backend = startBackend("weather");
		Activity module = openWeather();
		// The first page asks for the default city by its name.
		assertEquals("无锡", backend.requests("/weather_new.php").get(0).query.get("name"));
		assertEquals("多云", text(module, R.id.weather_brief));
		assertEquals("12-13", text(module, R.id.date1));
		assertEquals("15℃", text(module, R.id.weather_temp6));
		assertEquals("75", text(module, R.id.air_quality_index));
		assertEquals("穿衣指数", text(module, R.id.index_name1));

		module.findViewById(R.id.weather_refresh).performClick();
		// A refresh sends a second weather_new.php request; the wait ends once it has been
		// received.
		idleUntil("the refresh", () -> backend.requests("/weather_new.php").size() == 2);
	}

	@Test
	public void theHoroscopeShowsItsStarsAndANewSignReloadsIt() throws Exception {
		StandInBackend backend = startBackend("weather");
		Activity module = openWeather();
		idleUntil("the horoscope", () -> "蓝色".equals(text(module, R.id.lucky_color)));
		// With no sign chosen yet, the horoscope asks for id "1".
		assertEquals("1", backend.requests("/constellation.php").get(0).query.get("id"));
		// The first child of the first child of zhys_layout holds a five-symbol star rating.
		TextView stars = (TextView) ((ViewGroup) ((ViewGroup) module.findViewById(R.id.zhys_layout)).getChildAt(0)).getChildAt(0);
		assertEquals("★★★★☆", stars.getText().toString());

		module.findViewById(R.id.cur_astrology_img).performClick();
		// The sign picker is started for a result, so it is read from the for-result queue.
		Intent pick = shadowOf(module).getNextStartedActivityForResult().intent;
		assertEquals(AstrologyActivity.class.getName(), pick.getComponent().getClassName());
		AstrologyActivity signs = Robolectric.buildActivity(AstrologyActivity.class, pick).setup().get();
		GridView grid = (GridView) signs.findViewById(R.id.astrology_grid);
		// Clicking grid position 3 stores "3" right away, before the result goes back.
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		assertEquals("3", Util.find(Util.getFinalDb(), DBListBean.class, "getAstrology").getData());
		// Robolectric does not route results between activities, so the picker's result is handed
		// to the module by hand. The new request then asks for id "4", one more than the stored
		// position.
		shadowOf(module).receiveResult(pick, Activity.RESULT_OK, shadowOf(signs).getResultIntent());
		idleUntil("the new sign", () -> backend.requests("/constellation.php").stream().anyMatch(r -> "4".equals(r.query.get("id"))));
	}

	@Test
	public void theCityPickerFindsAddsAndRemovesCities() throws Exception {
		StandInBackend backend = startBackend("weather");
		// Cities are saved with a comma after each name, including the last.
		Util.save(Util.getFinalDb(), DBListBean.class, "无锡,", "getCity");
		Intent intent = new Intent().putStringArrayListExtra("city_list", new ArrayList<>(Arrays.asList("无锡")))
				.putParcelableArrayListExtra("city_weather", new ArrayList<WeatherBean>());
		WeatherCityActivity picker = Robolectric.buildActivity(WeatherCityActivity.class, intent).setup().get();
		((EditText) picker.findViewById(R.id.keywords_et)).setText("苏");
		ListView names = (ListView) picker.findViewById(R.id.city_name_list);
		idleUntil("the names", () -> names.getAdapter() != null && names.getAdapter().getCount() == 2);
		assertEquals("苏", backend.requests("/weather_city.php").get(0).query.get("keywords"));
		names.performItemClick(null, 0, 0);
		// Picking the first match appends "苏州," to the stored string.
		assertEquals("无锡,苏州,", Util.find(Util.getFinalDb(), DBListBean.class, "getCity").getData());

		GridView cities = (GridView) picker.findViewById(R.id.gridView);
		// Idling lets the grid lay out its children before getChildAt is used.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, cities.getAdapter().getCount());
		// Deleting the second city removes its name and comma from the stored string, leaving
		// "无锡,".
		cities.getChildAt(1).findViewById(R.id.delete_city).performClick();
		assertEquals("无锡,", Util.find(Util.getFinalDb(), DBListBean.class, "getCity").getData());

		cities.getChildAt(0).performClick();
		// Tapping a city returns its grid position as "position" and finishes the picker.
		assertEquals(0, shadowOf(picker).getResultIntent().getIntExtra("position", -1));
		assertTrue(picker.isFinishing());
	}

	@Test
	public void sharingTheWeatherSendsItsTextAndAScreenshot() throws Exception {
		startBackend("weather");
		Activity module = openWeather();
		module.findViewById(R.id.weather_share).performClick();
		Intent share = shadowOf(module).getNextStartedActivity();
		assertEquals(SharePlatsActivity.class.getName(), share.getComponent().getClassName());
		Bundle extra = share.getBundleExtra("extra");
		// The share text begins with the city, the conditions and the low and high temperatures,
		// "3℃~11℃".
		assertTrue(extra.getString("content").startsWith("无锡今天多云，3℃~11℃"));
		// The screenshot is written to a real file whose path is sent as "pic_path".
		assertTrue(new File(extra.getString("pic_path")).isFile());
	}

	@Test
	public void sharingAfterTheLastPagesCityWasRemovedOpensTheSharePanel() throws Exception {
		startBackend("weather");
		// Two saved cities give the pager two pages.
		Util.save(Util.getFinalDb(), DBListBean.class, "无锡,苏州,", "getCity");
		ActivityController<ModuleActivity> controller = Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("module_id", "weather")).setup();
		Activity module = controller.get();
		idleFor(300);
		ViewPager pager = (ViewPager) module.findViewById(R.id.pager);
		idleUntil("Wuxi's weather", () -> findText(pager, "8℃") != null);
		pager.setCurrentItem(1);
		Util.save(Util.getFinalDb(), DBListBean.class, "无锡,", "getCity");
		// With the pager on page 1, the second city is removed and the activity paused and
		// resumed. The current page then refers to a city that no longer exists, yet sharing must
		// still open the panel.
		controller.pause().resume();
		idleFor(300);

		module.findViewById(R.id.weather_share).performClick();
		assertEquals(SharePlatsActivity.class.getName(), shadowOf(module).getNextStartedActivity().getComponent().getClassName());
	}
}
