/*
 * Exercises the news article screen against StandInBackend. It covers the HTML page built for
 * article 7 with its counts, and the related news and hot comments pushed into the WebView as
 * javascript: URLs. It also covers the font-size dialog, likes with and without a token, the
 * comment and share buttons, picture paths without external storage, the login receiver's
 * lifetime, and a failed load with retry. Most tests go through openArticle, which builds the
 * activity and waits until the WebView received its data. The tests that need the page's later
 * calls also use pageLoaded, which invokes the WebViewClient's onPageFinished by hand.
 * Variable.SETTING_USER_TOKEN is static, shared state that signOut clears after every test.
 */
package com.zenbefen.android.wuxiwireless.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.DBDetailBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.comment.CommentListActivity;
import com.zenbefen.android.wuxiwireless.comment.CreateCommentActivity;
import com.zenbefen.android.wuxiwireless.favor.FavoriteUtil;
import com.zenbefen.android.wuxiwireless.rangebar.RangeBar;
import com.zenbefen.android.wuxiwireless.share.SharePlatsActivity;
import com.zenbefen.android.wuxiwireless.user.LoginActivity;
import com.zenbefen.backend.StandInBackend;

import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class NewsDetailActivityTest extends BackendTest {

	@After
	public void signOut() {
		// The token lives in a static field, so without this a token set by one test would leave
		// the following tests signed in.
		Variable.SETTING_USER_TOKEN = "";
	}

	/** Opens article 7 as a tapped news row does and waits for its page. */
	private NewsDetailActivity openArticle() {
		NewsDetailActivity article = Robolectric.buildActivity(NewsDetailActivity.class,
				new Intent().putExtra("id", "7").putExtra("module_id", "news")).setup().get();
		WebView web = (WebView) article.findViewById(R.id.webView);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// The page counts as ready once loadDataWithBaseURL was called, which is how the activity
		// hands its built HTML to the WebView.
		idleUntil("the article page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return article;
	}

	private static void pageLoaded(NewsDetailActivity article) {
		WebView web = (WebView) article.findViewById(R.id.webView);
		// Robolectric's WebView never finishes a page by itself, so the activity's onPageFinished
		// handling runs only when called here.
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/");
	}

	@Test
	public void theArticleFillsThePageWithItsCountsRelatedNewsAndHotComments() throws Exception {
		StandInBackend backend = startBackend("information/article");
		NewsDetailActivity article = openArticle();
		WebView web = (WebView) article.findViewById(R.id.webView);
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("<h2 class=\"title\">地铁三号线开通</h2>"));
		assertTrue(page.contains("<p>三号线今日起运营。</p>"));
		// Pictures in the page are tagged with the md5 of their URL, the same name used for the
		// saved file in the storage test below.
		assertTrue(page.contains("id='" + Util.md5("http://127.0.0.1:18089/special31.png") + "'"));
		assertTrue(InformationTest.texts(article.getWindow().getDecorView()).contains("本地"));
		String url = Util.getUrl("item.php?module_id=news&id=7", null);
		// The article's reply is cached as a DBDetailBean keyed by its item.php URL with module_id
		// and id.
		assertNotNull(Util.find(Util.getFinalDb(), DBDetailBean.class, url));
		TextView zan = (TextView) article.findViewById(R.id.zan_num_tv);
		TextView comments = (TextView) article.findViewById(R.id.comment_num_tv);
		idleUntil("the counts", () -> "4".equals(zan.getText().toString()) && "3".equals(comments.getText().toString()));

		pageLoaded(article);
		Set<String> js = new LinkedHashSet<String>();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// A ten-second wall-clock limit bounds the loop. Replies arrive on background threads, so
		// the looper can go idle before all calls are in, hence the short sleep and another pass.
		long end = System.currentTimeMillis() + 10000;
		while (!(js.contains("javascript:initaboutNews") && js.contains("javascript:getCommentlist")) && System.currentTimeMillis() < end) {
			// One task at a time, so that each call into the page is seen.
			while (!looper.isIdle()) {
				looper.runOneTask();
				// Only the function name is kept: everything from the first parenthesis on is cut,
				// and (?s) lets the cut run across newlines in the JSON argument. A null last URL
				// becomes the text null and is harmless in the set.
				js.add(String.valueOf(shadowOf(web).getLastLoadedUrl()).replaceAll("(?s)\\(.*", ""));
			}
			Thread.sleep(20);
		}
		assertTrue(js.toString(), js.contains("javascript:initaboutNews") && js.contains("javascript:getCommentlist"));
		// The related request carries column_id 5, the column of article 7.
		assertEquals("5", backend.requests("/related_content.php").get(0).query.get("column_id"));
	}

	@Test
	public void theChosenFontSizeIsShownSavedAndAppliedNextTime() throws Exception {
		startBackend("information/article");
		NewsDetailActivity article = openArticle();
		// onMenuClick(11, null) is expected to open a dialog that holds rangebar1.
		article.onMenuClick(11, null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		RangeBar bar = (RangeBar) dialog.findViewById(R.id.rangebar1);
		// The short idle lets the dialog lay out, so the bar has a width for the touch
		// coordinates.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long now = SystemClock.uptimeMillis();
		// A down and up at width minus one, the bar's right edge, pick the last step. The activity
		// applies it at once by loading showSuperBigSize.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() - 1, 5, 0));
		WebView web = (WebView) article.findViewById(R.id.webView);
		assertEquals("javascript:showSuperBigSize()", shadowOf(web).getLastLoadedUrl());

		// A second article, once its page is finished, loads the same size again, so the choice
		// was saved beyond the first activity.
		NewsDetailActivity again = openArticle();
		pageLoaded(again);
		assertEquals("javascript:showSuperBigSize()", shadowOf((WebView) again.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void aSignedInLikeCountsOnceAndIsSent() throws Exception {
		StandInBackend backend = startBackend("information/article");
		Variable.SETTING_USER_TOKEN = "token";
		NewsDetailActivity article = openArticle();
		TextView zan = (TextView) article.findViewById(R.id.zan_num_tv);
		idleUntil("the like count", () -> "4".equals(zan.getText().toString()));

		// Two taps give one like: the count goes from 4 to 5 only once and exactly one create
		// request is sent.
		article.findViewById(R.id.zan_layout).performClick();
		article.findViewById(R.id.zan_layout).performClick();
		// The count is checked right after the clicks, so it is raised synchronously, while the
		// request is awaited separately.
		assertEquals("5", zan.getText().toString());
		idleUntil("the like", () -> backend.requests("/news_zan_create.php").size() == 1);
	}

	@Test
	public void aLikeWithoutSignInOpensTheLogin() throws Exception {
		StandInBackend backend = startBackend("information/article");
		NewsDetailActivity article = openArticle();
		// With the token empty after signOut, the tap starts LoginActivity and sends no like
		// request.
		article.findViewById(R.id.zan_layout).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());
		assertTrue(backend.requests("/news_zan_create.php").isEmpty());
	}

	@Test
	public void theCommentButtonsOpenWritingAndTheListForThisArticle() throws Exception {
		startBackend("information/article");
		NewsDetailActivity article = openArticle();
		// Both comment buttons pass the article id as cmid inside a Bundle extra named extra, not
		// as a top-level extra.
		article.findViewById(R.id.comment_create_layout).performClick();
		Intent create = shadowOf(article).getNextStartedActivity();
		assertEquals(CreateCommentActivity.class.getName(), create.getComponent().getClassName());
		assertEquals("7", create.getBundleExtra("extra").getString("cmid"));

		article.findViewById(R.id.comment_list_layout).performClick();
		Intent list = shadowOf(article).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("7", list.getBundleExtra("extra").getString("cmid"));
	}

	@Test
	public void theSharePanelsFavouriteStoresTheArticleAndAgainRemovesIt() throws Exception {
		startBackend("information/article");
		NewsDetailActivity article = openArticle();
		// The same 收藏 entry toggles: the first choice stores the article with its title, and the
		// second removes it again.
		choose("收藏", share(article));
		assertTrue(FavoriteUtil.isFavor(Util.getFinalDb(), "7", "news"));
		assertEquals("地铁三号线开通", FavoriteUtil.getFavorList(Util.getFinalDb()).get(0).getTitle());

		choose("收藏", share(article));
		assertTrue(!FavoriteUtil.isFavor(Util.getFinalDb(), "7", "news"));
	}

	private static SharePlatsActivity share(NewsDetailActivity article) {
		article.findViewById(R.id.share_layout).performClick();
		Intent intent = shadowOf(article).getNextStartedActivity();
		assertEquals(SharePlatsActivity.class.getName(), intent.getComponent().getClassName());
		// Building the panel from the captured intent runs it with exactly the extras the article
		// passed.
		return Robolectric.buildActivity(SharePlatsActivity.class, intent).setup().get();
	}

	private static void choose(String plat, SharePlatsActivity panel) {
		GridView grid = (GridView) panel.findViewById(R.id.grid);
		// Each grid item is inflated to read its label. The first item whose texts contain plat is
		// clicked, and no match fails the test.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			if (InformationTest.texts(item).contains(plat)) {
				grid.performItemClick(item, i, 0);
				return;
			}
		}
		throw new AssertionError("no " + plat);
	}

	@Test
	public void withoutExternalStorageThePagePointsAtWhereItsPicturesAreSaved() throws Exception {
		startBackend("information/article");
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_REMOVED);
		NewsDetailActivity article = openArticle();
		String saved = com.zenbefen.android.library.basewx.utils.StorageUtils.getPath(article) + Util.md5("http://127.0.0.1:18089/special31.png");
		assertTrue(shadowOf((WebView) article.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("src_link='file://" + saved + "'"));
	}

	@Test
	public void aClosedArticleStopsListeningForTheSignIn() throws Exception {
		startBackend("information/article");
		org.robolectric.android.controller.ActivityController<NewsDetailActivity> controller = Robolectric.buildActivity(NewsDetailActivity.class,
				new Intent().putExtra("id", "7").putExtra("module_id", "news")).setup();
		// setup registers exactly one receiver for the login action, and destroy must unregister
		// it again.
		assertEquals(1, loginReceivers());
		controller.pause().stop().destroy();
		assertEquals(0, loginReceivers());
	}

	private static long loginReceivers() {
		// Counts the application's registered receivers whose filter has the login action, read
		// through Robolectric's shadow application.
		return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.getIntentFilter().hasAction("com.zenbefen.android.wuxiwireless.login_receiver")).count();
	}

	@Test
	public void withNothingCachedAFailedArticleShowsTheFailureAndATapRetries() throws Exception {
		StandInBackend backend = startBackend("information/news");
		// Article 9 is requested from the news folder and nothing is cached for it, and the test
		// expects the failure layout to appear.
		NewsDetailActivity article = Robolectric.buildActivity(NewsDetailActivity.class,
				new Intent().putExtra("id", "9").putExtra("module_id", "news")).setup().get();
		View failure = article.findViewById(R.id.loading_failure_layout);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		idleUntil("the failure", () -> failure.getVisibility() == View.VISIBLE);

		failure.performClick();
		// The tap shows the request layout at once and sends a second /item.php request.
		assertEquals(View.VISIBLE, article.findViewById(R.id.request_layout).getVisibility());
		idleUntil("the retry", () -> backend.requests("/item.php").size() == 2);
	}
}
