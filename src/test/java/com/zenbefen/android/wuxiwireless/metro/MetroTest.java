/*
 * Drives the metro screens with Robolectric against the backend started from the "metro" folder,
 * and checks both what each screen shows and what it sends or starts. Each test starts the
 * backend, builds an activity with the extras that screen reads, waits for the asynchronous load,
 * then checks views, recorded requests, started intents or saved database rows. Screens are
 * chained by taking the intent one activity started and building the next activity from it, as
 * with the station map and the article reached through WUtil.goWhich. viewWithText covers checks
 * where the view has no known id.
 */
package com.zenbefen.android.wuxiwireless.metro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.favor.FavoriteUtil;
import com.zenbefen.android.wuxiwireless.utils.WUtil;
import com.zenbefen.android.wuxiwireless.utils.WUtilTest;
import com.zenbefen.backend.StandInBackend;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The metro screens against the stand-in's metro/ folder. */
public class MetroTest extends BackendTest {

	@Test
	public void aLineShowsItsTwoDirectionsAndAStopOpensItsStation() throws Exception {
		// The "line_id" extra, not "id", must reach the backend as the customerRealId query
		// parameter. A non-empty name view marks the first answer as applied.
		StandInBackend backend = startBackend("metro");
		MetroLineDetailActivity line = Robolectric.buildActivity(MetroLineDetailActivity.class,
				new Intent().putExtra("id", "1").putExtra("line_id", "L1")).setup().get();
		TextView name = (TextView) line.findViewById(R.id.metro_station_line_detail_name);
		idleUntil("the line", () -> name.getText().length() > 0);
		assertEquals("L1", backend.requests("/subwayInfo.php").get(0).query.get("customerRealId"));
		assertEquals("1号线 堰桥 - 长广溪", name.getText().toString());
		RadioGroup tags = (RadioGroup) line.findViewById(R.id.live_tag_group);
		assertEquals("开往 堰桥", ((TextView) tags.getChildAt(0)).getText().toString());
		assertEquals("开往 长广溪", ((TextView) tags.getChildAt(1)).getText().toString());
		// The fixed idle lets the pager create its first page before pager.getChildAt(0) is read.
		// The direction tags are checked first because they are filled with the name.
		idleFor(300);
		ViewGroup pager = (ViewGroup) line.findViewById(R.id.pager);
		// The first pager page holds the stops for the first direction tag, so its adapter is
		// expected to have exactly two rows.
		ListView stops = (ListView) pager.getChildAt(0).findViewById(R.id.list_view);
		assertEquals(2, dataAdapter(stops).getCount());
		View second = dataAdapter(stops).getView(1, null, stops);
		assertEquals("三阳广场", ((TextView) second.findViewById(R.id.item_name_cn)).getText().toString());
		assertEquals("06:20", ((TextView) second.findViewById(R.id.item_time)).getText().toString());
		// The second stop is expected with item_wc_flag hidden (INVISIBLE, so it still takes
		// space) and a single child inside item_circle2, as the folder's data dictates.
		assertEquals(View.INVISIBLE, second.findViewById(R.id.item_wc_flag).getVisibility());
		assertEquals(1, ((ViewGroup) second.findViewById(R.id.item_circle2)).getChildCount());

		// The click position counts header views, so headers + 1 selects adapter row 1. It must
		// start the station screen with that stop's id "102" and its name.
		stops.performItemClick(null, stops.getHeaderViewsCount() + 1, dataAdapter(stops).getItemId(1));
		Intent station = shadowOf(line).getNextStartedActivity();
		assertEquals(MetroStationDetailActivity.class.getName(), station.getComponent().getClassName());
		assertEquals("102", station.getStringExtra("id"));
		assertEquals("三阳广场", station.getStringExtra("name"));
	}

	@Test
	public void aStationShowsPhotosTrainsAndItsMap() throws Exception {
		startBackend("metro");
		// A fixed location is set before setup, so any location lookup the station screen makes
		// resolves to known values.
		LocationClient.setTestLocation(31.5, 120.3, "无锡市", "人民路1号");
		MetroStationDetailActivity station = Robolectric.buildActivity(MetroStationDetailActivity.class,
				new Intent().putExtra("id", "102").putExtra("name", "三阳广场")).setup().get();
		TextView name = (TextView) station.findViewById(R.id.metor_station_detail_name);
		idleUntil("the station", () -> name.getText().length() > 0);
		assertEquals("三阳广场", name.getText().toString());
		ViewGroup photos = (ViewGroup) station.findViewById(R.id.metor_station_detail_photo_pager);
		assertEquals(2, ((android.support.v4.view.ViewPager) photos).getAdapter().getCount());
		ViewGroup realTime = (ViewGroup) station.findViewById(R.id.metro_station_detail_real_time_container);
		// The spacing in the expected label must match exactly how the screen builds its direction
		// text.
		assertEquals("开往   长广溪", ((TextView) realTime.getChildAt(0).findViewById(R.id.metro_station_detail_name)).getText().toString());
		assertEquals("9分钟", ((TextView) realTime.getChildAt(0).findViewById(R.id.metro_station_detail_time2)).getText().toString());
		ViewGroup trains = (ViewGroup) station.findViewById(R.id.metro_station_detail_time_container);
		// The first train row shows the first and last train times joined by a slash, and the peak
		// period is shown separately.
		assertEquals("06:05/22:40", ((TextView) trains.getChildAt(0).findViewById(R.id.metro_station_detail_time1)).getText().toString());
		assertEquals("07:00 - 09:00", ((TextView) station.findViewById(R.id.metro_station_detail_peak_time)).getText().toString());

		station.findViewById(R.id.metor_station_detail_to_map_btn).performClick();
		Intent mapIntent = shadowOf(station).getNextStartedActivity();
		// The map intent carries the station's own latitude "31.58" as a string extra, not the
		// device location 31.5 set above.
		assertEquals("31.58", mapIntent.getStringExtra("lat"));
		// The map screen is built from the very intent the button started, so it reads the same
		// extras. The wait ends once the station marker is added as an overlay.
		MetroStationDetailMapActivity mapScreen = Robolectric.buildActivity(MetroStationDetailMapActivity.class, mapIntent).setup().get();
		BaiduMap map = ((MapView) mapScreen.findViewById(R.id.bmapView)).getMap();
		idleUntil("the station's marker", () -> map.getOverlays().size() > 0);
		// The longitude is compared with a 1e-9 tolerance because it is parsed into a double.
		assertEquals(120.30, ((Marker) map.getOverlays().get(0)).getPosition().longitude, 1e-9);
	}

	@Test
	public void exitsAndServicesAreListedAndKept() throws Exception {
		StandInBackend backend = startBackend("metro");
		MetroStationDetailGateActivity gates = Robolectric.buildActivity(MetroStationDetailGateActivity.class,
				new Intent().putExtra("id", "102")).setup().get();
		ListView gateList = (ListView) gates.findViewById(R.id.list_view);
		idleUntil("the exits", () -> dataAdapter(gateList) != null);
		// The gate screen passes the station id as the "id" query parameter of subwaySiteGate.php.
		assertEquals("102", backend.requests("/subwaySiteGate.php").get(0).query.get("id"));
		assertEquals(2, dataAdapter(gateList).getCount());
		View a = dataAdapter(gateList).getView(0, null, gateList);
		assertEquals("A", ((TextView) a.findViewById(R.id.item_name)).getText().toString());
		assertEquals("中山路出口", ((TextView) a.findViewById(R.id.item_station)).getText().toString());

		MetroStationDetailServiceActivity services = Robolectric.buildActivity(MetroStationDetailServiceActivity.class,
				new Intent().putExtra("id", "102")).setup().get();
		ListView serviceList = (ListView) services.findViewById(R.id.list_view);
		idleUntil("the services", () -> dataAdapter(serviceList) != null);
		View toilet = dataAdapter(serviceList).getView(0, null, serviceList);
		assertEquals("卫生间", ((TextView) toilet.findViewById(R.id.item_title)).getText().toString());
		assertEquals("站厅层A口附近", ((TextView) toilet.findViewById(R.id.item_content)).getText().toString());
		// Both the service answer and the gate answer must be saved as DBListBean rows. The check
		// matches text found only in each answer's raw data, so it proves the whole answers were
		// stored, not only the rows on screen.
		assertTrue(Util.getFinalDb().findAll(DBListBean.class).stream().anyMatch(b -> b.getData().contains("自动售票机")));
		assertTrue(Util.getFinalDb().findAll(DBListBean.class).stream().anyMatch(b -> b.getData().contains("人民路出口")));
	}

	@Test
	public void anArticleOpensByItsModuleShowsItsColumnAndIsFavoured() throws Exception {
		startBackend("metro");
		// WUtilTest.Screen only hosts the call. goWhich with id "88" and module "metro" must route
		// to MetroInformationDetailActivity.
		Activity from = Robolectric.buildActivity(WUtilTest.Screen.class).setup().get();
		WUtil.goWhich(from, "88", "", "metro", "");
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(MetroInformationDetailActivity.class.getName(), intent.getComponent().getClassName());
		MetroInformationDetailActivity article = Robolectric.buildActivity(MetroInformationDetailActivity.class, intent).setup().get();
		// After the fixed idle, the wait ends when the WebView's last load is the
		// javascript:getBody() call, which is the signal that the page has been set up.
		idleFor(200);
		WebView web = (WebView) article.findViewById(R.id.webView);
		idleUntil("the page", () -> "javascript:getBody()".equals(shadowOf(web).getLastLoadedUrl()));
		// The JavaScript interface registered as "news" is called by reflection because its class
		// is not visible here. Its getTitle and getBody return the article's title and body.
		Object page = shadowOf(web).getJavascriptInterface("news");
		assertEquals("地铁乘车须知", page.getClass().getMethod("getTitle").invoke(page));
		assertTrue(((String) page.getClass().getMethod("getBody").invoke(page)).contains("请先下后上"));
		// The column name has no known view id, so the whole decor view tree is searched for it.
		assertTrue(viewWithText(article.getWindow().getDecorView(), "乘车指南"));

		// The favourite is stored under the article id "88" with type "news".
		article.findViewById(R.id.favor_img).performClick();
		assertTrue(FavoriteUtil.isFavor(Util.getFinalDb(), "88", "news"));
	}

	/**
	 * Depth-first search that returns true on the first TextView whose whole text equals the given
	 * text. Non-group views that don't match, and groups with no matching descendant, give false.
	 * The text argument must not be null.
	 */
	private static boolean viewWithText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		// A ViewGroup that is also a TextView is still searched through its children when its own
		// text does not match.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (viewWithText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
