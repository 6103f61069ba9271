/*
 * Robolectric tests for the lbs place finder. The category grid in ModuleActivity leads to
 * LBSSortActivity, and from there to LBSMapActivity, LBSDetailActivity, LBSCorrectActivity and
 * LBSNavActivity. The backend tests use the "lbs" fixture and check the recorded queries, the
 * database cache and the next started Intent. The map and route tests need no backend: they hand
 * in places through the Intent, or preset the location and route result through the map library's
 * test setters. The submit helper finds the action bar's clickable ancestor, because the submit
 * listener is not always on submit_btn itself.
 */
package com.zenbefen.android.wuxiwireless.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.FavorBean;
import com.zenbefen.android.library.basewx.bean.LBSSortBean;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.backend.StandInBackend;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LbsTest extends BackendTest {

	/**
	 * Builds a place whose address is its title plus a road suffix, so the map card can be
	 * checked. For example, "河边火锅" gives the address "河边火锅路".
	 */
	private static LBSSortBean place(String id, String title, String lat, String lng) {
		LBSSortBean bean = new LBSSortBean();
		bean.setId(id);
		bean.setTitle(title);
		bean.setAddress(title + "路");
		bean.setBaidu_latitude(lat);
		bean.setBaidu_longitude(lng);
		return bean;
	}

	@Test
	public void categoriesComeTwoARowAreCachedAndATapOpensTheirPlaces() throws Exception {
		startBackend("lbs");
		Activity module = Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("module_id", "lbs")).setup().get();
		ListView list = (ListView) module.findViewById(R.id.list_view);
		// Categories are laid out two per row, so the fixture's categories fill two rows.
		idleUntil("the categories", () -> rows(list) == 2);
		assertEquals("美食", ((TextView) module.findViewById(R.id.item_name1)).getText().toString());
		assertEquals("银行", ((TextView) module.findViewById(R.id.item_name2)).getText().toString());
		// The category list is cached in the database under its request URL, which the offline
		// detail test also relies on.
		assertNotNull(Util.find(Util.getFinalDb(), DBListBean.class, Util.getUrl("lbs_sort_new.php", null)));

		module.findViewById(R.id.item_layout1).performClick();
		Intent places = shadowOf(module).getNextStartedActivity();
		assertEquals(LBSSortActivity.class.getName(), places.getComponent().getClassName());
		assertEquals("11", places.getStringExtra("id"));
		assertEquals("美食", places.getStringExtra("title"));
	}

	@Test
	public void placesFollowTheFiltersAndAFilterReloadsThem() throws Exception {
		StandInBackend backend = startBackend("lbs");
		LBSSortActivity sort = Robolectric.buildActivity(LBSSortActivity.class,
				new Intent().putExtra("id", "11").putExtra("title", "美食")).setup().get();
		ListView list = (ListView) sort.findViewById(R.id.list_view);
		idleUntil("the places", () -> rows(list) == 2);
		// The filter request is sent with the category id as fid.
		assertEquals("11", backend.requests("/lbs_sort_all.php").get(0).query.get("fid"));
		assertEquals("火锅", ((TextView) sort.findViewById(R.id.lbs_sort_category_text)).getText().toString());
		// The first place request uses distance_id 1 by default.
		assertEquals("1", backend.requests("/lbs.php").get(0).query.get("distance_id"));
		// Header views come first in the list, so the first data row sits after them.
		View first = list.getChildAt(list.getHeaderViewsCount());
		assertEquals("老街火锅", ((TextView) first.findViewById(R.id.item_name)).getText().toString());
		assertEquals("中山路1号", ((TextView) first.findViewById(R.id.item_address)).getText().toString());
		assertEquals("350米", ((TextView) first.findViewById(R.id.item_distance)).getText().toString());

		sort.findViewById(R.id.lbs_sort_distance_btn).performClick();
		ListView distances = (ListView) sort.findViewById(R.id.list_view2);
		// Choosing the second distance entry sends a new request with distance_id 3 and keeps the
		// category in sort_ids.
		distances.performItemClick(distances.getChildAt(1), 1, 1);
		idleUntil("the reload", () -> backend.requests("/lbs.php").size() == 2);
		assertEquals("3", backend.requests("/lbs.php").get(1).query.get("distance_id"));
		assertEquals("11", backend.requests("/lbs.php").get(1).query.get("sort_ids"));
		assertEquals("3千米", ((TextView) sort.findViewById(R.id.lbs_sort_distance_text)).getText().toString());
	}

	@Test
	public void theMapNumbersThePlacesAndATappedMarkerFillsTheCard() throws Exception {
		ArrayList<LBSSortBean> places = new ArrayList<LBSSortBean>(Arrays.asList(
				place("501", "老街火锅", "31.57", "120.30"), place("502", "河边火锅", "31.58", "120.31")));
		LBSMapActivity map = Robolectric.buildActivity(LBSMapActivity.class,
				new Intent().putParcelableArrayListExtra("data", places).putExtra("title", "火锅")).setup().get();
		assertNotNull(findText(map.getWindow().getDecorView(), "火锅"));
		// The markers are checked only after a focus gain is delivered by hand.
		map.onWindowFocusChanged(true);
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		assertEquals(2, baiduMap.getOverlays().size());
		Marker second = (Marker) baiduMap.getOverlays().get(1);
		// Marker labels count from 1, so the second marker shows "2".
		assertEquals("2", ((TextView) second.getIcon().getView().findViewById(R.id.overlay_index)).getText().toString());

		// Tapping a marker fills the card with that place's name and address.
		baiduMap.performMarkerClick(second);
		assertEquals("河边火锅", ((TextView) map.findViewById(R.id.lbs_map_name)).getText().toString());
		assertEquals("河边火锅路", ((TextView) map.findViewById(R.id.lbs_map_address)).getText().toString());
		map.findViewById(R.id.lbs_map_detail_btn).performClick();
		// The detail button opens the tapped place, id 502, not the first one.
		assertEquals("502", shadowOf(map).getNextStartedActivity().getStringExtra("id"));
		map.findViewById(R.id.lbs_map_nav_btn).performClick();
		Intent route = shadowOf(map).getNextStartedActivity();
		assertEquals(LBSNavActivity.class.getName(), route.getComponent().getClassName());
		// The route screen gets the latitude as the same string that was passed in.
		assertEquals("31.58", route.getStringExtra("lat"));
		assertEquals("河边火锅", route.getStringExtra("name"));
	}

	@Test
	public void aPlacesDetailShowsItsFieldsIsKeptAsAFavouriteAndComesFromTheCacheOffline() throws Exception {
		startBackend("lbs");
		LBSDetailActivity detail = Robolectric.buildActivity(LBSDetailActivity.class, new Intent().putExtra("id", "501")).setup().get();
		TextView title = (TextView) detail.findViewById(R.id.lbs_detail_title);
		idleUntil("the place", () -> "老街火锅".equals(title.getText().toString()));
		assertEquals("中山路1号", ((TextView) detail.findViewById(R.id.lbs_detail_address)).getText().toString());
		assertEquals("0510-81234567", ((TextView) detail.findViewById(R.id.lbs_detail_call)).getText().toString());
		assertEquals("10:00-22:00", ((TextView) detail.findViewById(R.id.lbs_detail_time)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.lbs_detail_per_capita)).getText().toString().contains("80元"));
		assertNotNull(findText(detail.findViewById(R.id.lbs_detail_expand_layout), "免费停车"));
		detail.findViewById(R.id.lbs_detail_indexpic).performClick();
		Intent pictures = shadowOf(detail).getNextStartedActivity();
		assertEquals(detail.getPackageName() + ".viewimgs", pictures.getAction());
		assertEquals(Arrays.asList("http://127.0.0.1:1/lbs/shop.png"), pictures.getStringArrayListExtra("urls"));

		detail.findViewById(R.id.detail_footer_btn_03).performClick();
		// The third footer button saves the place as a favourite under module "lbs".
		FavorBean favour = Util.getFinalDb().findAll(FavorBean.class).get(0);
		assertEquals("501", favour.getData_id());
		assertEquals("lbs", favour.getModule_id());

		// With the backend stopped, the second activity can only show the place from the cache
		// written by the first load.
		backend.stop();
		LBSDetailActivity offline = Robolectric.buildActivity(LBSDetailActivity.class, new Intent().putExtra("id", "501")).setup().get();
		TextView offlineTitle = (TextView) offline.findViewById(R.id.lbs_detail_title);
		idleUntil("the cached place", () -> "老街火锅".equals(offlineTitle.getText().toString()));
	}

	@Test
	public void aCorrectionIsSentThenTheScreenClosesAndAnEmptyOneIsNot() throws Exception {
		StandInBackend backend = startBackend("lbs");
		LBSCorrectActivity correct = Robolectric.buildActivity(LBSCorrectActivity.class,
				new Intent().putExtra("id", "501").putExtra("name", "老街火锅")).setup().get();
		assertEquals("老街火锅", ((TextView) correct.findViewById(R.id.mobile_correct_name)).getText().toString());
		// An empty correction is refused with a toast and sends no request.
		submit(correct);
		assertEquals("请输入纠错内容", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.requests("/lbs_correction.php").isEmpty());

		((EditText) correct.findViewById(R.id.mobile_correct_edit)).setText("电话已换");
		submit(correct);
		// A sent correction closes the screen, so the test waits for finishing.
		idleUntil("the correction to be sent", correct::isFinishing);
		StandInBackend.Request sent = backend.requests("/lbs_correction.php").get(0);
		assertEquals("501", sent.query.get("contentid"));
		assertEquals("电话已换", sent.query.get("content"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("提交成功"));
	}

	/** Taps the action bar's submit menu. */
	static void submit(Activity activity) {
		// Climbs from submit_btn to the nearest ancestor with a click listener, because the menu's
		// listener may sit on a wrapping view.
		View view = activity.findViewById(R.id.submit_btn);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	@Test
	public void aChosenModeShowsTheRoutesMinutesAndMetres() throws Exception {
		// The location is preset, so the route screen has a starting point without a location
		// service.
		LocationClient.setTestLocation(31.56, 120.29, "无锡市", null);
		WalkingRouteLine line = new WalkingRouteLine();
		line.setDistance(1200);
		line.setDuration(900);
		WalkingRouteResult walking = new WalkingRouteResult();
		walking.setRouteLines(Arrays.asList(line));
		// The walking result is preset to 1200 m and 900 s.
		RoutePlanSearch.setTestWalkingRouteResult(walking);
		LBSNavActivity nav = Robolectric.buildActivity(LBSNavActivity.class,
				new Intent().putExtra("lat", "31.57").putExtra("lng", "120.30").putExtra("name", "老街火锅")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("我的位置   → 老街火锅", ((TextView) nav.findViewById(R.id.lbs_nav_name)).getText().toString());
		nav.findViewById(R.id.lbs_nav_walk_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String info = ((TextView) nav.findViewById(R.id.lbs_nav_info)).getText().toString();
		// 900 s divided by 60 gives "15.0分钟", and 1200 is shown as "1200.0米". Only the start and
		// end of the text are checked.
		assertTrue(info, info.startsWith("15.0分钟") && info.endsWith("1200.0米"));
	}
}
