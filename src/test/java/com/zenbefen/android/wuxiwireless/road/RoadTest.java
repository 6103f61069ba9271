/*
 * Drives the road-report module inside ModuleActivity under Robolectric, with the backend serving
 * the "traffic" reply sets. Each test starts the backend and opens the module through openRoad. It
 * then advances the main looper and waits in idleUntil until the reply has reached the views, and
 * only then asserts on rows, recorded requests and started intents. backend.requests(path) lists
 * calls to a path in the order they came, so index 0 is the first one. The InformationTest helpers
 * collect the texts, the rows and the list showing a given row under a root view.
 */
package com.zenbefen.android.wuxiwireless.road;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.RoadBean;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.widget.tab_viewpager.TagViewPagerLayout2;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.news.InformationTest;
import com.zenbefen.android.wuxiwireless.utils.WUtil;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;
import com.zenbefen.backend.StandInBackend;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RoadTest extends BackendTest {

	/**
	 * setup() runs create, start and resume with module_id "lukuang". The assertion makes every
	 * test fail early unless the content frame holds a RoadFragment, which all the later road view
	 * lookups depend on.
	 */
	private static ModuleActivity openRoad() {
		ModuleActivity module = Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("module_id", "lukuang")).setup().get();
		assertTrue(module.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof RoadFragment);
		return module;
	}

	@Test
	public void reportsListTheSortsAndTheFirstTabsRows() throws Exception {
		StandInBackend backend = startBackend("traffic");
		ModuleActivity module = openRoad();
		View root = module.findViewById(android.R.id.content);
		// The 300 ms looper advance lets delayed work that the fragment posted run before the wait
		// on the reply starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		idleUntil("the reports", () -> InformationTest.rows(root).contains("太湖大道两车追尾"));

		assertTrue(InformationTest.texts(root).containsAll(java.util.Arrays.asList("全部", "事故", "施工")));
		// The first request to road.php asks for sort_id "0", the sort whose rows the list shows
		// first.
		assertEquals("0", backend.requests("/road.php").get(0).query.get("sort_id"));
		XListView list = InformationTest.listShowing(root, "太湖大道两车追尾");
		// ListView wraps its adapter in a HeaderViewListAdapter when headers or footers are added.
		// Unwrapping it makes position 0 the first report rather than a header.
		View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
		assertEquals("事故", ((TextView) row.findViewById(R.id.road_list_item_sortname_tv)).getText().toString());
		assertEquals("太湖大道金城路口", ((TextView) row.findViewById(R.id.road_list_item_address_tv)).getText().toString());
		// The expected text runs the same Util.convertTime on seconds times 1000, so 1765000000
		// becomes 1765000000000 ms. The check then holds whatever format that method uses.
		assertEquals(Util.convertTime(1765000000L * 1000), ((TextView) row.findViewById(R.id.road_list_item_createtime_tv)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.road_list_item_pic_img).getVisibility());
		// The image view's tag carries the picture path of report 11, so the test checks which
		// picture is bound without waiting for it to load.
		assertEquals("road/11.png", row.findViewById(R.id.road_list_item_pic_img).getTag());

		// The row click starts RoadDetailActivity with the row's RoadBean under "data", and its id
		// matches the picture path above.
		row.performClick();
		Intent detail = shadowOf(module).getNextStartedActivity();
		assertEquals(RoadDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("11", ((RoadBean) detail.getSerializableExtra("data")).getId());
	}

	@Test
	public void aFailingRoadRequestKeepsTheCacheElseShowsTheFailureLayout() throws Exception {
		startBackend("traffic-roadfails");
		ModuleActivity module = openRoad();
		View root = module.findViewById(android.R.id.content);
		String cached = "[{\"id\":\"5\",\"sort_name\":\"管制\",\"color\":\"#1976d2\",\"content\":\"缓存的管制消息\",\"updateTime\":\"1765000000\",\"effectTime\":\"30\"}]";
		// The cached reply is saved under the key Util.getUrl builds for road.php?sort_id=0 before
		// the looper runs. The first tab's failing request can then fall back to it; saving it
		// after idling would come too late.
		Util.save(Util.getFinalDb(), DBListBean.class, cached, Util.getUrl("road.php?sort_id=0", null));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		idleUntil("the tabs", () -> findText(root, "施工") != null);
		// The first tab shows the cached row instead of its failure layout.
		assertTrue(InformationTest.rows(root).contains("缓存的管制消息"));

		((TagViewPagerLayout2) root.findViewById(R.id.tagViewPager)).setCurrentItem(2);
		// Page 2 has no cache entry, so its failed request should leave a failure layout on that
		// page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		idleUntil("the second tab's failure", () -> {
			for (View v : InformationTest.all(root)) {
				// A failure layout whose parent is root would be the screen-wide one; only one
				// nested inside a page counts here.
				if (v.getId() == R.id.loading_failure_layout && v.getVisibility() == View.VISIBLE && v.getParent() != root) {
					return true;
				}
			}
			return false;
		});
		// Showing the second page's failure leaves the first tab's cached row in place.
		assertTrue(InformationTest.rows(root).contains("缓存的管制消息"));
	}

	@Test
	public void theMapShowsTheTabsMarkersAndItsChipsPopAndTrafficLayer() throws Exception {
		StandInBackend backend = startBackend("traffic");
		ModuleActivity module = openRoad();
		View root = module.findViewById(android.R.id.content);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		idleUntil("the reports", () -> InformationTest.rows(root).contains("太湖大道两车追尾"));

		root.findViewById(R.id.road_turn_to_switch).performClick();
		// The test drives the flip by hand. getTransformation at 0 ms starts it and at 600 ms
		// carries it past its end, where the list and map visibilities are swapped.
		Animation flip = root.findViewById(R.id.road_list_map_layout).getAnimation();
		flip.getTransformation(0, new Transformation());
		flip.getTransformation(600, new Transformation());
		assertEquals(View.VISIBLE, root.findViewById(R.id.road_map_layout).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.road_list_layout).getVisibility());
		BaiduMap map = ((MapView) root.findViewById(R.id.road_map_style_wbv)).getMap();
		// Two overlays stand for the first tab's reports once the map is shown.
		assertEquals(2, map.getOverlays().size());

		ViewGroup chips = (ViewGroup) root.findViewById(R.id.six_layout);
		assertEquals(3, chips.getChildCount());
		// Clicking the third chip sends a second road.php request with sort_id "2", and that
		// chip's markers replace the earlier ones, so the count is 2 again rather than 4.
		chips.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		idleUntil("the chip's reports", () -> backend.requests("/road.php").size() >= 2);
		assertEquals("2", backend.requests("/road.php").get(1).query.get("sort_id"));
		idleUntil("its markers", () -> map.getOverlays().size() == 2);

		// Clicking overlay 1 shows its info window. The window's time line ends with that report's
		// content, and clicking the window opens report 12.
		map.performMarkerClick((Marker) map.getOverlays().get(1));
		View pop = map.getShownInfoWindow().getView();
		assertTrue(((TextView) pop.findViewById(R.id.road_pop_content_time)).getText().toString().endsWith("人民路封道施工"));
		pop.performClick();
		Intent detail = shadowOf(module).getNextStartedActivity();
		assertEquals(RoadDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("12", ((RoadBean) detail.getSerializableExtra("data")).getId());

		// Each click on openordownlayout toggles the map's traffic layer and relabels
		// openordowntv, so two clicks bring it back off.
		root.findViewById(R.id.openordownlayout).performClick();
		assertTrue(map.isTrafficEnabled());
		assertEquals("关闭实时路况", ((TextView) root.findViewById(R.id.openordowntv)).getText().toString());
		root.findViewById(R.id.openordownlayout).performClick();
		assertFalse(map.isTrafficEnabled());
	}

	@Test
	public void aReportOpenedByIdLoadsItsDetailMarkerAndCommentCount() throws Exception {
		StandInBackend backend = startBackend("traffic");
		ModuleActivity module = openRoad();
		// goWhich with id "12" and "lukuang" starts RoadDetailActivity. Robolectric only records
		// the start, so the test builds the activity from that intent itself.
		WUtil.goWhich(module, "12", null, "lukuang", null);
		Intent intent = shadowOf(module).getNextStartedActivity();
		assertEquals(RoadDetailActivity.class.getName(), intent.getComponent().getClassName());
		RoadDetailActivity detail = Robolectric.buildActivity(RoadDetailActivity.class, intent).setup().get();
		// The comment count turns visible once its reply is bound, and the test waits for that
		// before it reads the other fields.
		idleUntil("the comment count", () -> detail.findViewById(R.id.comment_count).getVisibility() == View.VISIBLE);

		assertEquals("12", backend.requests("/road_detail.php").get(0).query.get("road_id"));
		assertEquals("count", backend.requests("/comment.php").get(0).query.get("a"));
		assertEquals("4", ((TextView) detail.findViewById(R.id.comment_count)).getText().toString());
		assertEquals("施工", ((TextView) detail.findViewById(R.id.road_list_item_sortname_tv)).getText().toString());
		assertEquals("人民路封道施工", ((TextView) detail.findViewById(R.id.road_list_item_content_tv)).getText().toString());
		assertEquals(Util.convertTime(1765000600L * 1000), ((TextView) detail.findViewById(R.id.road_list_item_createtime_tv)).getText().toString());
		BaiduMap map = ((MapView) detail.findViewById(R.id.road_bmapsView)).getMap();
		assertEquals(1, map.getOverlays().size());
		// The detail's single marker sits at the report's latitude, compared to within 1e-9.
		assertEquals(31.57, ((Marker) map.getOverlays().get(0)).getPosition().latitude, 1e-9);
	}
}
