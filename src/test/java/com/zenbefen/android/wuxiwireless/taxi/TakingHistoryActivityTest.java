/*
 * Tests the taxi ride history screen, TakingHistoryActivity, reached from the taxi module's
 * history button or from the mine tab. TaxiTestBase helpers find started intents with started and
 * wait for backend actions by name with awaitAction. Rows are read through the wrapped adapter, so
 * the XListView header and footer are left out. Page one is cached and may show before the backend
 * answers, so openLoaded also waits for this test's own request to finish before a test counts
 * requests.
 */
package com.zenbefen.android.wuxiwireless.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;

import com.zenbefen.android.library.basewx.bean.TaxiStationBean;
import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.utils.WUtil;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;
import com.zenbefen.backend.StandInBackend;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TakingHistoryActivityTest extends TaxiTestBase {

	/**
	 * The wrapped adapter counts only rides, so 20 means one full page.
	 */
	private static BaseAdapter rows(XListView list) {
		return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private TakingHistoryActivity open(Intent intent) {
		return Robolectric.buildActivity(TakingHistoryActivity.class, intent).setup().get();
	}

	@Test
	public void theHistoryButtonListsTheRidesAndTheirRowsOpenThem() throws Exception {
		startBackend("taxi/history");
		ModuleActivity module = openTaxiModule();
		module.findViewById(R.id.taxi_main_history).performClick();
		TakingHistoryActivity history = open(started(module, TakingHistoryActivity.class));
		StandInBackend.Request request = awaitAction("queryHistory", 1).get(0);
		assertEquals("1", request.query.get("page"));
		assertEquals("20", request.query.get("count"));
		XListView list = (XListView) history.findViewById(R.id.listView);
		idleUntil("the rides", () -> list.getAdapter() != null && rows(list).getCount() == 20);

		View dispatched = rows(list).getView(0, null, list);
		assertEquals("人民路1号", text(dispatched, R.id.taxi_item_start_text));
		assertEquals("火车站", text(dispatched, R.id.taxi_item_end_text));
		assertEquals("2026-12-14 09:00  下单", text(dispatched, R.id.taxi_item_time_1));
		assertEquals("已调派", text(dispatched, R.id.taxi_item_state_text));
		assertEquals("苏B12345", text(dispatched, R.id.taxi_item_taxi_name_text));
		View done = rows(list).getView(1, null, list);
		assertEquals("已完成", text(done, R.id.taxi_item_state_text));

		// A dispatched ride opens the waiting map marked as a success, while a completed ride
		// opens the rating screen with its saved score and text.
		dispatched.performClick();
		Intent waiting = started(history, TaxiWaitingMapActivity.class);
		assertEquals("9100", waiting.getStringExtra("orderId"));
		assertTrue(waiting.getBooleanExtra("isSuccess", false));
		done.performClick();
		Intent rating = started(history, TaxiOrderOverActivity.class);
		assertEquals("9101", rating.getStringExtra("orderId"));
		assertEquals("4", rating.getStringExtra("score"));
		assertEquals("很好", rating.getStringExtra("content"));
	}

	@Test
	public void aFailedFirstLoadWithNothingCachedShowsTheFailurePageAndItsRetryLoadsTheRides() throws Exception {
		// No backend is running yet, so the first load fails; per the test name nothing is cached,
		// so the failure page shows and the request layout is hidden.
		TakingHistoryActivity history = open(new Intent(RuntimeEnvironment.getApplication(), TakingHistoryActivity.class));
		View failure = history.findViewById(R.id.loading_failure_layout);
		idleUntil("the failure page", () -> failure.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, history.findViewById(R.id.request_layout).getVisibility());

		startBackend("taxi/history");
		// Tapping the failure page retries, now with the backend running.
		failure.performClick();
		XListView list = (XListView) history.findViewById(R.id.listView);
		idleUntil("the rides", () -> list.getAdapter() != null && rows(list).getCount() == 20);
	}

	/** The history on the stand-in's 20 rides, loaded. */
	private TakingHistoryActivity openLoaded() throws Exception {
		startBackend("taxi/history");
		TakingHistoryActivity history = open(new Intent(RuntimeEnvironment.getApplication(), TakingHistoryActivity.class));
		XListView list = (XListView) history.findViewById(R.id.listView);
		idleUntil("the rides", () -> list.getAdapter() != null && rows(list).getCount() == 20);
		// Page one may show from an earlier test's cache first: wait for this test's own answer too.
		awaitAction("queryHistory", 1);
		// Waits until OkHttp has no call running, then drains the main looper so that this test's
		// answer has been delivered before the test goes on.
		idleUntil("the first answer", () -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
		return history;
	}

	@Test
	public void pageOneIsCachedAndShownFirstNextTime() throws Exception {
		TakingHistoryActivity first = openLoaded();
		// With the backend stopped and the field cleared, the next list can only show rides from
		// the page-one cache.
		backend.stop();
		backend = null;

		// "我的打车" on the mine tab opens the same list.
		WUtil.goFixedModule(first, "wodedache");
		// goFixedModule with "wodedache" starts the history screen directly from this activity.
		TakingHistoryActivity again = open(started(first, TakingHistoryActivity.class));
		XListView cached = (XListView) again.findViewById(R.id.listView);
		// Read straight after setup with no idling, so these 20 rows come from the cache.
		assertEquals(20, rows(cached).getCount());
		assertEquals("人民路1号", ((TaxiStationBean) rows(cached).getItem(0)).getGotonaddress());
	}

	@Test
	public void pullingUpLoadsTheNextPageAndARefreshStartsOverFromPageOne() throws Exception {
		TakingHistoryActivity history = openLoaded();
		XListView list = (XListView) history.findViewById(R.id.listView);
		// The footer is the last row of the full adapter, and clicking it loads the next page.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);

		footer.performClick();
		// By now the log holds three queries, for pages 1, 1 and 2, as the final check shows.
		awaitAction("queryHistory", 3);
		idleUntil("page two", () -> rows(list).getCount() == 40);
		history.onRefresh();
		// A refresh drops page two and leaves 20 rows, so the next footer click asks for page 2
		// again and not page 3, giving the pages 1, 1, 2, 1, 2.
		idleUntil("page one again", () -> rows(list).getCount() == 20);
		footer.performClick();
		awaitAction("queryHistory", 5);
		List<String> pages = new ArrayList<String>();
		for (StandInBackend.Request r : actions("queryHistory")) {
			pages.add(r.query.get("page"));
		}
		assertEquals("[1, 1, 2, 1, 2]", pages.toString());
	}
}
