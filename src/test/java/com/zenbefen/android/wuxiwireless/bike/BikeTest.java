/*
 * Drives the public-bicycle screens against the backend's "bike" data and the Baidu SDK test
 * hooks. These are the station, region and notice pages, the list-to-map flip, the station detail
 * and the route planner. A fix is set with LocationClient.setTestLocation before a screen is
 * built, so the requests carry known coordinates, and route answers are set on RoutePlanSearch
 * before Go2ThereActivity opens. Each test checks both what the screens render and what the
 * backend recorded, by path and query parameter.
 */
package com.zenbefen.android.wuxiwireless.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.backend.StandInBackend;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.InterruptedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The public bikes module (publicbicycle) against the stand-in's bike/ folder. */
public class BikeTest extends BackendTest {

	/** The list of the bike screen's tab page at index (0 stations, 1 regions, 2 notices), once it has rows. */
	private static ListView page(Activity screen, int index) {
		// The index picks which adapter class to look for. An index outside 0 to 2 throws
		// ArrayIndexOutOfBoundsException.
		Class<?> kind = new Class<?>[] { BikeStationListAdapter.class, BikeRegionListAdapter.class, BikeNoticeListAdapter.class }[index];
		ViewGroup pager = (ViewGroup) screen.findViewById(R.id.viewpager);
		// The pager only holds the pages it has created so far, so the method returns null until a
		// page with that adapter exists. The idleUntil callers wait on exactly that null.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.tag_listView);
			if (kind.isInstance(dataAdapter(list))) {
				return list;
			}
		}
		return null;
	}

	private ModuleActivity openBikes() {
		// The fix has to be in place before the activity is built, because the first station
		// request is checked for baidu_latitude "31.5" and baidu_longitude "120.3".
		LocationClient.setTestLocation(31.5, 120.3, "无锡市", "人民中路");
		ModuleActivity module = Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("module_id", "publicbicycle")).setup().get();
		idleFor(600);
		return module;
	}

	@Test
	public void stationsNearTheFixAreListedCachedAndFlippedToAMapOfAll() throws Exception {
		StandInBackend backend = startBackend("bike");
		ModuleActivity module = openBikes();
		idleUntil("the stations", () -> page(module, 0) != null);
		StandInBackend.Request request = backend.requests("/get_station.php").get(0);
		assertEquals("31.5", request.query.get("baidu_latitude"));
		assertEquals("120.3", request.query.get("baidu_longitude"));
		ListView list = page(module, 0);
		View row = dataAdapter(list).getView(0, null, list);
		assertEquals("市民广场", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("可借车数：5", ((TextView) row.findViewById(R.id.currentnum)).getText().toString());
		// The station answer must also be stored in the FinalDb as a DBListBean whose data holds
		// the station name, so the list can come from that table later.
		assertTrue(Util.getFinalDb().findAll(DBListBean.class).stream().anyMatch(b -> b.getData().contains("市民广场")));

		// The flip shows the map past its half way, with a marker for every station.
		idleUntil("every station", () -> backend.requests("/get_station_all.php").size() == 1);
		// Every answer is handed on once okhttp has no call left; the next idle delivers it.
		idleUntil("the answers", () -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
		// This extra idle lets the answer that has just been delivered run on the main thread
		// before the click. Without it, the map could be built before the stations reach it.
		idleFor(100);
		module.findViewById(R.id.bike_turn_to_map).performClick();
		Animation flip = module.findViewById(R.id.bike_list_map_layout).getAnimation();
		// The flip runs without the view being drawn, so the test steps the animation by hand. It
		// gives sizes to initialize first, because getTransformation needs an initialized
		// animation.
		flip.initialize(100, 100, 100, 100);
		// The first getTransformation call fixes the animation's start time at 1000, so the next
		// call's time is measured from there.
		flip.getTransformation(1000, new Transformation());
		// getDuration() * 3 / 4 is whole-number arithmetic. For a 400 ms flip the second call is
		// at 1300, three quarters through, which is after the point where the layouts swap.
		flip.getTransformation(1000 + flip.getDuration() * 3 / 4, new Transformation());
		assertEquals(View.VISIBLE, module.findViewById(R.id.bike_map_layout).getVisibility());
		assertEquals(View.GONE, module.findViewById(R.id.bike_list_layout).getVisibility());
		BaiduMap map = ((MapView) module.findViewById(R.id.bmapView)).getMap();
		// There are two overlays, one marker for each station in the get_station_all answer. The
		// second marker belongs to 火车站, and the info window checks its park count.
		assertEquals(2, map.getOverlays().size());
		// performMarkerClick runs the map's marker listener, which must show an info window.
		// getShownInfoWindow returns that window's view.
		map.performMarkerClick((Marker) map.getOverlays().get(1));
		View pop = map.getShownInfoWindow().getView();
		assertEquals("火车站", ((TextView) pop.findViewById(R.id.name)).getText().toString());
		assertEquals("可停车位：20", ((TextView) pop.findViewById(R.id.park_num)).getText().toString());
	}

	@Test
	public void aRegionListsItsStationsAndANoticeOpensWithItsTime() throws Exception {
		StandInBackend backend = startBackend("bike");
		ModuleActivity module = openBikes();
		idleUntil("the stations", () -> page(module, 0) != null);
		((ViewGroup) module.findViewById(R.id.tag_layout)).getChildAt(1).performClick();
		idleFor(300);
		// The 300 ms idle before this wait gives the pager time to turn to the region page after
		// the tag click.
		idleUntil("the regions", () -> page(module, 1) != null);
		ListView regions = page(module, 1);
		View region = dataAdapter(regions).getView(0, null, regions);
		assertEquals("共12个站点", ((TextView) region.findViewById(R.id.station_num)).getText().toString());
		region.performClick();
		Intent regionIntent = shadowOf(module).getNextStartedActivity();
		assertEquals(BikeRegionDetailActivity.class.getName(), regionIntent.getComponent().getClassName());
		// Tapping a region row starts the region screen and passes the region's id as a string.
		assertEquals("3", regionIntent.getStringExtra("region_id"));

		BikeRegionDetailActivity regionScreen = Robolectric.buildActivity(BikeRegionDetailActivity.class, regionIntent).setup().get();
		idleFor(200);
		idleUntil("the region's stations", () -> backend.requests("/get_station.php").stream().anyMatch(r -> "3".equals(r.query.get("region_id"))));
		idleUntil("the region's station rows", () -> page(regionScreen, 0) != null);
		// The region screen has only one station row, the one the region_id "3" request returns.
		assertEquals(1, dataAdapter(page(regionScreen, 0)).getCount());
		((ViewGroup) regionScreen.findViewById(R.id.tag_layout)).getChildAt(1).performClick();
		idleFor(300);
		// In the region screen the second tag shows the notice page, index 2, because that screen
		// has no region page of its own.
		idleUntil("the region's notices", () -> page(regionScreen, 2) != null);
		// The region's notice request is the first get_notice recorded, since it runs before the
		// module's own notice tab is opened below.
		assertEquals("3", backend.requests("/get_notice.php").get(0).query.get("region_id"));

		((ViewGroup) module.findViewById(R.id.tag_layout)).getChildAt(2).performClick();
		idleFor(300);
		idleUntil("the notices", () -> page(module, 2) != null);
		ListView notices = page(module, 2);
		dataAdapter(notices).getView(0, null, notices).performClick();
		Intent noticeIntent = shadowOf(module).getNextStartedActivity();
		assertEquals("9", noticeIntent.getStringExtra("notice_id"));
		BikeNoticeDetailActivity notice = Robolectric.buildActivity(BikeNoticeDetailActivity.class, noticeIntent).setup().get();
		TextView title = (TextView) notice.findViewById(R.id.bike_notice_detail_title);
		idleUntil("the notice", () -> title.getText().length() > 0);
		assertEquals("市民广场站维修", title.getText().toString());
		assertEquals("本周六停用。", ((TextView) notice.findViewById(R.id.bike_notice_detail_content)).getText().toString());
		// The expected time is formatted here from the same millisecond value rather than written
		// as a fixed string, which would tie the test to one time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(1700000000000L)),
				((TextView) notice.findViewById(R.id.bike_notice_detail_time)).getText().toString());
		// The notice detail request is the get_notice request with an id parameter. The list
		// requests carry region_id instead.
		assertEquals("9", backend.requests("/get_notice.php").stream().filter(r -> r.query.containsKey("id")).findFirst().get().query.get("id"));
	}

	@Test
	public void aStationShowsItsCountsAndMarkerAndItsPhotosOpenTheViewer() throws Exception {
		StandInBackend backend = startBackend("bike");
		// Answers wait for the screen's first frame, as on a device, where the pages are drawn first.
		CountDownLatch firstFrame = new CountDownLatch(1);
		// initClient replaces the client OkHttpUtils hands out. Every call then waits in this
		// interceptor until the latch is released, for at most 10 seconds.
		OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> {
			try {
				firstFrame.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// An interrupt becomes an InterruptedIOException, which okhttp treats as a failed
				// call rather than letting the interrupt escape the interceptor.
				throw new InterruptedIOException();
			}
			return chain.proceed(chain.request());
		}).build());
		BikeStationDetailActivity station = Robolectric.buildActivity(BikeStationDetailActivity.class,
				new Intent().putExtra("station_id", "7").putExtra("station_name", "市民广场").putExtra("distance", "300米")).setup().get();
		// The screen gets 20 ms to build and lay out its views before any answer may arrive.
		idleFor(20);
		firstFrame.countDown();
		TextView count = (TextView) station.findViewById(R.id.currentnum);
		idleUntil("the station", () -> count.getText().length() > 0);
		// The station_id extra is sent on unchanged as the detail request's station_id.
		assertEquals("7", backend.requests("/get_station_detail.php").get(0).query.get("station_id"));
		assertEquals("可借车数：5", count.getText().toString());
		assertEquals("可停车位：10", ((TextView) station.findViewById(R.id.park_num)).getText().toString());
		assertEquals("3张", ((TextView) station.findViewById(R.id.img_num)).getText().toString());
		BaiduMap map = ((MapView) station.findViewById(R.id.bmapView)).getMap();
		// The single overlay is the station's marker, placed at the latitude in the detail answer.
		assertEquals(31.5, ((Marker) map.getOverlays().get(0)).getPosition().latitude, 1e-9);

		station.findViewById(R.id.bike_station_detail_info_photo).performClick();
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
		// line still returns it.
		idleUntil("the photos", () -> shadowOf(station).peekNextStartedActivity() != null);
		Intent viewer = shadowOf(station).getNextStartedActivity();
		// The viewer is started by an action built from the package name plus ".viewimgs", not by
		// a class name.
		assertEquals(station.getPackageName() + ".viewimgs", viewer.getAction());
		assertEquals("/photos/a/b/2.jpg", viewer.getStringArrayListExtra("urls").get(1));
	}

	/** A route answer's one line, from (startLat, 120.3) to (endLat, 120.3). */
	private static <L extends RouteLine> L line(L line, double startLat, double endLat) {
		// Only the start and end nodes are set, at the fixed longitude 120.3. These two nodes
		// become the extra markers the route tests count.
		line.setStarting(RouteNode.location(new LatLng(startLat, 120.3)));
		line.setTerminal(RouteNode.location(new LatLng(endLat, 120.3)));
		// The same object comes back typed as L, so Arrays.asList gives the list type that
		// WalkingRouteLine or DrivingRouteLine results expect.
		return line;
	}

	/** The way-there screen to the station at (31.58, 120.30), from a fix at (31.5, 120.3), once the walking route is asked for. */
	private static Go2ThereActivity openTheWayThere() {
		LocationClient.setTestLocation(31.5, 120.3, "无锡市", "人民中路");
		// The coordinates travel as strings under the keys "lat" and "log". The screen starts the
		// walking search as soon as it opens, so route answers must be set before this call.
		Go2ThereActivity route = Robolectric.buildActivity(Go2ThereActivity.class,
				new Intent().putExtra("lat", "31.58").putExtra("log", "120.30").putExtra("name", "火车站")).setup().get();
		idleFor(200);
		return route;
	}

	/** The latitudes of the map's markers, in the order they were added. */
	private static List<Double> markerLatitudes(BaiduMap map) {
		List<Double> latitudes = new ArrayList<Double>();
		for (Overlay overlay : map.getOverlays()) {
			// Every overlay is cast to Marker, so an overlay of any other kind would throw
			// ClassCastException.
			latitudes.add(((Marker) overlay).getPosition().latitude);
		}
		return latitudes;
	}

	@Test
	public void theWayThereIsPlannedOnFootByCarOrByBusFromTheFixAndShownOnTheMap() throws Exception {
		WalkingRouteResult walking = new WalkingRouteResult();
		walking.error = SearchResult.ERRORNO.NO_ERROR;
		walking.setRouteLines(Arrays.asList(line(new WalkingRouteLine(), 31.51, 31.57)));
		RoutePlanSearch.setTestWalkingRouteResult(walking);
		DrivingRouteResult driving = new DrivingRouteResult();
		driving.error = SearchResult.ERRORNO.NO_ERROR;
		driving.setRouteLines(Arrays.asList(line(new DrivingRouteLine(), 31.52, 31.56)));
		RoutePlanSearch.setTestDrivingRouteResult(driving);
		Go2ThereActivity route = openTheWayThere();
		// Opening the screen plans on foot first. The walking search runs from the fix at 31.5 to
		// the station at 31.58.
		assertEquals("walking", RoutePlanSearch.getLastSearch());
		assertEquals(31.5, RoutePlanSearch.getLastFrom().getLocation().latitude, 1e-9);
		assertEquals(31.58, RoutePlanSearch.getLastTo().getLocation().latitude, 1e-9);
		BaiduMap map = ((MapView) route.findViewById(R.id.bmapView)).getMap();
		// The station's marker stays; the walking line's start and end join it.
		assertEquals(Arrays.asList(31.58, 31.51, 31.57), markerLatitudes(map));
		// Taps less than 500 ms apart count as one.
		Thread.sleep(600);
		route.findViewById(R.id.drive_btn).performClick();
		idleFor(100);
		assertEquals("driving", RoutePlanSearch.getLastSearch());
		// The destination longitude comes from the "120.30" extra parsed as a number.
		assertEquals(120.30, RoutePlanSearch.getLastTo().getLocation().longitude, 1e-9);
		// The walking line's two markers are replaced, not added to. The station's marker stays
		// first, and the driving line's start and end follow it.
		assertEquals(Arrays.asList(31.58, 31.52, 31.56), markerLatitudes(map));
		Thread.sleep(600);
		route.findViewById(R.id.bus_btn).performClick();
		// The transit search is recorded during the click itself, with no idle needed.
		assertEquals("transit", RoutePlanSearch.getLastSearch());
		// The window is shared by every screen: the next test's first tap must count.
		Thread.sleep(600);
	}

	@Test
	public void aWalkingAnswerWithoutRouteLinesShowsNoRoute() {
		WalkingRouteResult walking = new WalkingRouteResult();
		walking.error = SearchResult.ERRORNO.NO_ERROR;
		walking.setRouteLines(new ArrayList<WalkingRouteLine>());
		RoutePlanSearch.setTestWalkingRouteResult(walking);
		Go2ThereActivity route = openTheWayThere();
		assertEquals("walking", RoutePlanSearch.getLastSearch());
		// An answer with an empty route list adds no markers, so only the station's marker is
		// left.
		assertEquals(Arrays.asList(31.58), markerLatitudes(((MapView) route.findViewById(R.id.bmapView)).getMap()));
	}
}
