/*
 * Runs the home tab against folders of backend data. Each test starts MainActivity, waits with
 * idleUntil for the card, weather or shortcut replies, then taps rows, slider pictures, the
 * weather glance or the shortcut menu. It checks the Intent that comes out through Robolectric's
 * shadow. Rows are built with the adapter's getView as the list would build them, and rows(main)
 * renders the feed as "ViewClass title" strings so a whole feed is compared at once. The ad test
 * also redirects outside hosts to the backend so the click reports can be seen.
 */
package com.zenbefen.android.wuxiwireless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.CustomAdBean;
import com.zenbefen.android.library.basewx.slide.SlideImageViewItem;
import com.zenbefen.android.wuxiwireless.bean.CardItemBean;
import com.zenbefen.android.wuxiwireless.home.HomeAdapter;
import com.zenbefen.android.wuxiwireless.home.HomeFragment;
import com.zenbefen.android.wuxiwireless.home.views.BaseItemView;
import com.zenbefen.android.wuxiwireless.photo.PhotoDetailActivity;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;
import com.zenbefen.backend.StandInBackend;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The home tab: the card feed in every style, opening items, the slider, card ads, weather and shortcuts. */
public class HomeTabTest extends BackendTest {

	/**
	 * setup() takes the activity through create, start and resume, so the home fragment is in
	 * place on return. These static helpers are also used by ChannelGridTest.
	 */
	static MainActivity startHome() {
		return Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
	}

	static XListView homeList(MainActivity main) {
		return (XListView) main.findViewById(R.id.home_xlistview);
	}

	static HomeAdapter homeAdapter(MainActivity main) {
		ListAdapter adapter = homeList(main).getAdapter();
		// XListView wraps the HomeAdapter once it adds header or footer rows; unwrapping gives
		// positions that count cards only.
		return (HomeAdapter) (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
	}

	static HomeAdapter waitForCards(MainActivity main) {
		HomeAdapter adapter = homeAdapter(main);
		// The card request is answered on another thread, so the count stays 0 until idleUntil
		// lets the reply reach the adapter.
		idleUntil("the cards", () -> adapter.getCount() > 0);
		return adapter;
	}

	/** The row the list shows at a position, built by the adapter as the list builds it. */
	static View row(MainActivity main, int position) {
		// A null convertView makes every call build a new view, so two calls for the same position
		// give different objects. A test that checks a tapped row keeps the one it tapped.
		return homeAdapter(main).getView(position, null, homeList(main));
	}

	private static List<String> rows(MainActivity main) {
		List<String> rows = new ArrayList<String>();
		HomeAdapter adapter = homeAdapter(main);
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each entry is the view class and the card title, e.g. "CardItemView1 大图新闻".
			rows.add(row(main, i).getClass().getSimpleName() + " " + ((CardItemBean) adapter.getItem(i)).getTitle());
		}
		return rows;
	}

	private Intent nextStarted(MainActivity main) {
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Succeeds once the backend has seen an /ad_stat.php request with type "2" for the ad id, and
	 * exactly one hit on the ad's click-tracker path. A second tracker hit keeps the wait failing
	 * until it times out.
	 */
	private void waitForAdReport(String adId, String clickTracker) {
		idleUntil("the click report of ad " + adId, () -> {
			boolean reported = false;
			for (StandInBackend.Request r : backend.requests("/ad_stat.php")) {
				reported |= "2".equals(r.query.get("type")) && adId.equals(r.query.get("ad_id"));
			}
			return reported && backend.requests(clickTracker).size() == 1;
		});
	}

	@Test
	public void cardFeedShowsEachStyleRefreshesAndIsShownFromTheCacheAtTheNextStart() throws Exception {
		startBackend("home/cards");
		MainActivity main = startHome();
		waitForCards(main);
		// One row per card in order; CardItemView4 serves both tuji cards, and the last card gets
		// CardItemView2.
		String shown = "[CardHeaderView 今日推荐, CardItemView1 大图新闻, CardItemView3 小图新闻, CardItemView4 春日图集, CardItemView5 文字新闻, "
				+ "CardItemView6 横幅新闻, CardItemView7 专题新闻, CardItemView4 无样式图集, CardItemView2 未知样式]";
		assertEquals(shown, rows(main).toString());
		// The first /card request carries the platform and the installed version name.
		StandInBackend.Request card = backend.requests("/card").get(0);
		assertEquals("android", card.query.get("app_type"));
		assertEquals(main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName, card.query.get("app_version"));

		// Pull-down asks for the cards, the weather and the shortcuts again.
		ReflectionHelpers.<XListView.IXListViewListener>getField(homeList(main), "mListViewListener").onRefresh();
		// Two of each request: the one made at start and the one from the refresh.
		idleUntil("the refresh", () -> backend.requests("/card").size() == 2 && backend.requests("/weather.php").size() == 2
				&& backend.requests("/app_shortcut.php").size() == 2);

		// The backend is stopped and the field cleared so stopBackend does not stop it twice. A
		// new MainActivity can then only show the same rows from what the first run cached.
		backend.stop();
		backend = null;
		assertEquals(shown, rows(startHome()).toString());
	}

	@Test
	public void tappingATujiRowOpensThePhotoDetailAndMarksItRead() throws Exception {
		startBackend("home/cards");
		MainActivity main = startHome();
		waitForCards(main);
		// Position 3 is the CardItemView4 tuji card in the feed above.
		View row = row(main, 3);
		row.findViewById(R.id.card_main_layout).performClick();

		Intent next = nextStarted(main);
		assertEquals(PhotoDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("204", next.getStringExtra("id"));
		assertEquals("tuji", next.getStringExtra("module_id"));
		// The read mark appears after delayed steps, so the clock moves 600 ms before the title
		// colour is read from the row that was tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(main.getResources().getColor(R.color.list_item_after_click), ((TextView) row.findViewById(R.id.card_title_tv)).getCurrentTextColor());
	}

	@Test
	public void sliderPicturesOpenTheirOutlinks() throws Exception {
		startBackend("home/ads");
		MainActivity main = startHome();
		waitForCards(main);
		// In this folder's feed the slider sits on the first row.
		List<SlideImageViewItem> pictures = ((BaseItemView) row(main, 0)).getSlideImageView().getImages();
		assertEquals(2, pictures.size());

		pictures.get(0).getImageView().performClick();
		Intent next = nextStarted(main);
		// Outlinks open through the package's ".webview" action, with the link as the "url" extra.
		assertEquals(main.getPackageName() + ".webview", next.getAction());
		assertEquals("http://news.example/pic1", next.getStringExtra("url"));
	}

	@Test
	public void cardAdsBecomeRowsAndSliderPicturesThatOpenTheLinkAndReportTheClick() throws Exception {
		startBackend("home/ads");
		// The ads' click trackers are on other hosts; redirected, each hit is recorded by the
		// backend under its path.
		routeOtherHostsToBackend();
		MainActivity main = startHome();
		waitForCards(main);
		// Card ads are inserted as ordinary rows; the fourth row is an ad.
		assertEquals("[CardItemView17 头条, CardHeaderView 生活, CardItemView2 普通新闻, CardItemView6 列表广告]", rows(main).toString());

		View adRow = row(main, 3);
		assertEquals("推广", ((TextView) adRow.findViewById(R.id.modulelab_tv)).getText().toString());
		adRow.findViewById(R.id.card_main_layout).performClick();
		Intent next = nextStarted(main);
		assertEquals(main.getPackageName() + ".webview", next.getAction());
		assertEquals("http://ads.example/ad92", next.getStringExtra("url"));
		// The ad travels with the Intent as the serializable "ad_bean" extra.
		assertEquals("92", ((CustomAdBean) next.getSerializableExtra("ad_bean")).getAd_id());
		waitForAdReport("92", "/clk92");

		((BaseItemView) row(main, 0)).getSlideImageView().getImages().get(1).getImageView().performClick();
		next = nextStarted(main);
		assertEquals("http://ads.example/ad91", next.getStringExtra("url"));
		assertEquals("91", ((CustomAdBean) next.getSerializableExtra("ad_bean")).getAd_id());
		waitForAdReport("91", "/clk91");
	}

	@Test
	public void weatherGlanceShowsTheIconAndTemperatureAndOpensTheWeatherModule() throws Exception {
		startBackend("home/cards");
		MainActivity main = startHome();
		TextView icon = (TextView) main.findViewById(R.id.weather_icon);
		TextView info = (TextView) main.findViewById(R.id.weather_info);
		// The weather arrives asynchronously, so the info text stays empty until the reply is
		// handled.
		idleUntil("the weather", () -> info.getText().length() > 0);
		assertEquals("\uf00d", icon.getText().toString());
		assertEquals("18 ℃", info.getText().toString());

		((View) icon.getParent()).performClick();
		Intent next = nextStarted(main);
		assertEquals(ModuleActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("weather", next.getStringExtra("module_id"));
	}

	@Test
	public void shortcutMenuShowsRowsOfThreeAndAChoiceOpensItsModuleAndClosesThePopup() throws Exception {
		startBackend("home/cards");
		MainActivity main = startHome();
		HomeFragment home = (HomeFragment) main.mOldFragment;
		// home/cards serves four shortcuts; the fragment's list field fills once the reply is
		// parsed.
		idleUntil("the shortcuts", () -> ReflectionHelpers.<List<?>>getField(home, "list").size() == 4);
		// Tag 11 is the button that toggles the shortcut popup.
		View plus = main.getWindow().getDecorView().findViewWithTag(11);

		plus.performClick();
		// Read only after the first tap; a second tap on the same button closes it.
		PopupWindow popup = ReflectionHelpers.getField(home, "popupWindow");
		assertTrue(popup.isShowing());
		plus.performClick();
		assertFalse(popup.isShowing());

		plus.performClick();
		// Read again after reopening, in case a new popup was built.
		popup = ReflectionHelpers.getField(home, "popupWindow");
		ListView rows = (ListView) popup.getContentView().findViewById(R.id.list_layout);
		// Four shortcuts in rows of three make two rows: three, then one.
		assertEquals(2, rows.getAdapter().getCount());
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("电话黄页", ((TextView) first.findViewById(R.id.title_tv_1)).getText().toString());
		// Tapping the first slot's logo opens its module and dismisses the popup.
		first.findViewById(R.id.logo_img_1).performClick();

		Intent next = nextStarted(main);
		assertEquals(ModuleActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("telephone", next.getStringExtra("module_id"));
		assertFalse(popup.isShowing());
	}

	@Test
	public void threeShortcutsFillOneRow() throws Exception {
		startBackend("home/nocards");
		MainActivity main = startHome();
		HomeFragment home = (HomeFragment) main.mOldFragment;
		// home/nocards serves three shortcuts.
		idleUntil("the shortcuts", () -> ReflectionHelpers.<List<?>>getField(home, "list").size() == 3);
		main.getWindow().getDecorView().findViewWithTag(11).performClick();
		ListView rows = (ListView) ReflectionHelpers.<PopupWindow>getField(home, "popupWindow").getContentView().findViewById(R.id.list_layout);
		// Three shortcuts fill exactly one row, so the row's third slot is visible.
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("图集", ((TextView) row.findViewById(R.id.title_tv_3)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.layout_3).getVisibility());
	}

	@Test
	public void withNothingCachedAFailedLoadShowsTheFailurePageAndTheEmptyShortcutMenuSaysSo() throws Exception {
		startBackend("home/none");
		MainActivity main = startHome();
		View failure = main.findViewById(R.id.loading_failure_layout);
		// The failure page shows only once the card request has failed and nothing is cached.
		idleUntil("the failure page", () -> failure.getVisibility() == View.VISIBLE);
		assertEquals(main.getString(R.string.error_connection), ShadowToast.getTextOfLatestToast());
		// Tapping the failure page requests the cards again.
		failure.performClick();
		idleUntil("the second request", () -> backend.requests("/card").size() == 2);

		main.getWindow().getDecorView().findViewWithTag(11).performClick();
		// The shortcuts failed along with the cards, so the menu has nothing to show and says so
		// in a toast.
		assertEquals("没有相关数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withNothingCachedACardReplyThatIsNoCardListShowsTheFailurePageThatAsksAgain() throws Exception {
		// home/busy answers /card with something that is not a card list, which the screen handles
		// like a failed load.
		startBackend("home/busy");
		MainActivity main = startHome();
		View failure = main.findViewById(R.id.loading_failure_layout);
		idleUntil("the failure page", () -> failure.getVisibility() == View.VISIBLE);
		failure.performClick();
		idleUntil("the second request", () -> backend.requests("/card").size() == 2);
	}
}
