/*
 * Drives the news module under Robolectric against a StandInBackend serving canned data folders.
 * The tests cover the tab strip turning the view pager, headlines and columns loading, paging and
 * opening an article, headlines without slide pictures, and a column reply that arrives after the
 * headlines were refreshed. Each test starts the backend first, builds an activity, then advances
 * the main looper and polls until the expected row titles appear. The static helpers `all`,
 * `texts`, `rows` and `listShowing` walk the view tree breadth-first and read titles by inflating
 * each adapter row. NewsDetailActivityTest reuses `texts`.
 */
package com.zenbefen.android.wuxiwireless.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.MainActivity;
import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;
import com.zenbefen.backend.StandInBackend;
import com.zhy.http.okhttp.OkHttpUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InformationTest extends BackendTest {

	@Test
	public void theInformationTabsRadiosTurnItsPages() throws Exception {
		startBackend("information/news");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		main.findViewById(R.id.tab_news_btn).performClick();
		// Idling runs the work the tab click posted, so the pager is in place before its page is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		assertEquals(0, pager.getCurrentItem());

		main.findViewById(R.id.info_top_tuji_tv).performClick();
		// The page turn and the highlight colour are read straight after the click with no idling,
		// so both must happen synchronously inside the click handler.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(main.getResources().getColor(R.color.main_color), ((TextView) main.findViewById(R.id.info_top_tuji_tv)).getCurrentTextColor());
	}

	@Test
	public void newsByColumnListsHeadlinesAndColumnsPagesAndOpensTheArticle() throws Exception {
		StandInBackend backend = startBackend("information/news");
		ModuleActivity module = Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("module_id", "news")).setup().get();
		NewsFragment news = (NewsFragment) module.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// The 300 ms advance lets delayed loads posted on the main looper fire before polling for
		// rows starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		View root = news.getView();
		idleUntil("the headlines", () -> rows(root).contains("头条新闻二"));
		assertTrue(texts(root).contains("头条"));
		assertTrue(texts(root).contains("幻灯要闻"));
		// The column list reply is cached as a DBListBean keyed by the URL Util.getUrl builds, so
		// finding that key shows it was stored.
		assertNotNull(Util.find(Util.getFinalDb(), DBListBean.class, Util.getUrl("news_column.php", null)));

		// The scan keeps the last TextView anywhere in the tree whose text is exactly 本地, the
		// column tab to tap.
		View local = null;
		for (View v : all(root)) {
			if (v instanceof TextView && "本地".equals(((TextView) v).getText().toString())) {
				local = v;
			}
		}
		local.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		idleUntil("the column", () -> rows(root).contains("本地新闻二"));
		// The first /news.php request is the column's, so its column_id query parameter shows
		// which column the tab asked for.
		assertEquals("5", backend.requests("/news.php").get(0).query.get("column_id"));

		// onLoadMore is called directly to ask for the next page without scrolling to the footer.
		news.onLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// The next page counts as shown once a second request was made and the title 本地新闻一 occurs
		// twice among all listed rows.
		idleUntil("the next page", () -> backend.requests("/news.php").size() == 2 && java.util.Collections.frequency(rows(root), "本地新闻一") == 2);
		assertEquals("2", backend.requests("/news.php").get(1).query.get("offset"));

		XListView column = listShowing(root, "本地新闻一");
		// The list's adapter is a HeaderViewListAdapter, so position 0 of the wrapped adapter is
		// the first data row rather than a header.
		ListAdapter adapter = ((HeaderViewListAdapter) column.getAdapter()).getWrappedAdapter();
		// A fresh row from a null convertView carries its own click listener and title view, which
		// can be checked without a layout pass.
		View row = adapter.getView(0, null, column);
		row.performClick();
		Intent detail = shadowOf(module).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("7", detail.getStringExtra("id"));
		// The title colour is read on the same inflated row right after its click, with no idling
		// in between.
		assertEquals(module.getResources().getColor(R.color.list_item_after_click),
				((TextView) row.findViewById(R.id.news_item_title_tv)).getCurrentTextColor());
	}

	@Test
	public void headlinesWithoutSlidePicturesStillListTheirRows() throws Exception {
		startBackend("information/news-notop");
		ModuleActivity module = Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("module_id", "news")).setup().get();
		View root = module.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
		idleFor(300);
		// Passing only requires the rows to render even though this data folder gives the
		// headlines no slide pictures.
		idleUntil("the headlines", () -> rows(root).contains("头条新闻二"));
	}

	@Test
	public void aColumnAnsweringAfterTheHeadlinesWereRefreshedShowsAndKeepsItsOwnList() throws Exception {
		startBackend("information/news");
		ModuleActivity module = Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("module_id", "news")).setup().get();
		NewsFragment news = (NewsFragment) module.getSupportFragmentManager().findFragmentById(android.R.id.content);
		idleFor(300);
		View root = news.getView();
		idleUntil("the headlines", () -> rows(root).contains("头条新闻二"));

		// The column's answer comes only once the headlines have been asked for again.
		CompletableFuture<Void> headlinesAsked = new CompletableFuture<Void>().orTimeout(10, TimeUnit.SECONDS);
		// Replacing the shared OkHttpUtils client routes every later request through this
		// interceptor. A /news_index.php request completes the future. Any other request, the
		// column's included, blocks on join until that happens.
		OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> {
			if (chain.request().url().encodedPath().equals("/news_index.php")) {
				headlinesAsked.complete(null);
			} else {
				headlinesAsked.join();
			}
			return chain.proceed(chain.request());
		}).build());
		// The column tab is tapped, then the headline tab, then a refresh. The column's reply
		// therefore lands after the fragment has moved back to the headlines and asked for them
		// again.
		findText(root, "本地").performClick();
		findText(root, "头条").performClick();
		news.onRefresh();
		idleFor(300);
		// The late column reply must still show its own rows, and its cache entry must hold its
		// own titles rather than the headline data that answered in between.
		idleUntil("the column", () -> rows(root).contains("本地新闻二"));
		// The cache key carries column_id=5, so this entry is the column's and not the headlines'.
		assertTrue(Util.find(Util.getFinalDb(), DBListBean.class, Util.getUrl("news.php?column_id=5", null)).getData().contains("本地新闻二"));
	}

	/** The titles of every list row under root, headers aside. */
	public static List<String> rows(View root) {
		List<String> titles = new ArrayList<String>();
		for (View v : all(root)) {
			// Rows come from the adapter through getView rather than from the list's children, so
			// every adapter row is read, including ones not laid out on screen.
			if (v instanceof XListView && v.getId() != View.NO_ID && ((XListView) v).getAdapter() instanceof HeaderViewListAdapter) {
				XListView list = (XListView) v;
				ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
				// The null check covers a HeaderViewListAdapter that wraps no adapter, which
				// yields no titles.
				for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
					titles.addAll(texts(adapter.getView(i, null, list)));
				}
			}
		}
		return titles;
	}

	/**
	 * Returns the first XListView with an id and a HeaderViewListAdapter whose inflated rows
	 * include title, or null when none does.
	 */
	public static XListView listShowing(View root, String title) {
		for (View v : all(root)) {
			if (v instanceof XListView && v.getId() != View.NO_ID && ((XListView) v).getAdapter() instanceof HeaderViewListAdapter) {
				XListView list = (XListView) v;
				ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
				for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
					if (texts(adapter.getView(i, null, list)).contains(title)) {
						return list;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Collects the text of every TextView in root's tree, root included, in breadth-first order.
	 * Only the view's own visibility is checked, so a visible TextView inside a hidden parent
	 * still counts.
	 */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		for (View v : all(root)) {
			if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
				texts.add(((TextView) v).getText().toString());
			}
		}
		return texts;
	}

	/**
	 * Breadth-first walk in which the list doubles as the queue: the index moves through it while
	 * children are appended, so root comes first and each group's children follow in order.
	 */
	public static List<View> all(View root) {
		List<View> views = new ArrayList<View>();
		views.add(root);
		for (int i = 0; i < views.size(); i++) {
			if (views.get(i) instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) views.get(i);
				for (int j = 0; j < group.getChildCount(); j++) {
					views.add(group.getChildAt(j));
				}
			}
		}
		return views;
	}
}
