package com.zenbefen.android.wuxiwireless.weibo;

import static com.zenbefen.android.wuxiwireless.news.InformationTest.listShowing;
import static com.zenbefen.android.wuxiwireless.news.InformationTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.widget.tab_viewpager.TagViewPagerLayout2;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.news.InformationTest;
import com.zenbefen.android.wuxiwireless.share.SharePlatsActivity;
import com.zenbefen.backend.StandInBackend;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WeiboTest extends BackendTest {

	/**
	 * Set only by weibo(); tests that click through read the next started activity from it, so
	 * weibo() must run before them.
	 */
	private ModuleActivity module;

	private View weibo() {
		module = Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("module_id", "bloggroup")).setup().get();
		// Runs 300 ms of simulated main-looper time so posted work finishes before the fragment's
		// view is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// The module's fragment is placed in android.R.id.content; its root view is what the
		// helpers search.
		return module.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
	}

	private static View row(ListView list, int i) {
		// Needs a HeaderViewListAdapter, so index 0 is the first data row and never a header; a
		// list with a plain adapter would throw ClassCastException here.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
	}

	private static int count(ListView list) {
		// Gives 0 while no adapter is set, so idleUntil conditions can poll safely before loading
		// ends.
		ListAdapter rows = list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		return rows == null ? 0 : rows.getCount();
	}

	/** The post row of the first group, once it is listed. */
	private View firstPost(View root) {
		// Waits until some list shows the first group's author name, then takes that list's data
		// row 0.
		idleUntil("the posts", () -> InformationTest.rows(root).contains("市政务发布"));
		return row(listShowing(root, "市政务发布"), 0);
	}

	@Test
	public void postsAreListedByGroupPageOnAndSwitchToTheirAuthors() throws Exception {
		StandInBackend backend = startBackend("weibo/posts");
		View root = weibo();
		View post = firstPost(root);
		assertTrue(texts(root).containsAll(Arrays.asList("政务", "媒体")));
		// The first posts request must carry circleid 3, which ties the shown list to the first
		// group.
		assertEquals("3", backend.requests("/weibo.php").get(0).query.get("circleid"));
		// The time must read like "yyyy-MM-dd HH:mm": four digits, then dash-separated pairs, a
		// space and hours:minutes.
		assertTrue(text(post, R.id.update_time).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
		assertEquals("来自:新浪微博", text(post, R.id.from_plat));
		assertEquals(View.VISIBLE, post.findViewById(R.id.content_img).getVisibility());
		Spanned content = (Spanned) ((TextView) post.findViewById(R.id.weibo_content)).getText();
		ForegroundColorSpan topic = content.getSpans(0, content.length(), ForegroundColorSpan.class)[0];
		// The first colour span must cover exactly the topic, both # marks included.
		assertEquals("#地铁三号线#", content.subSequence(content.getSpanStart(topic), content.getSpanEnd(topic)).toString());
		ListView list = listShowing(root, "市政务发布");
		// Data row 1 is a forward, so its text begins with the forwarding author and a colon.
		assertEquals("@老李:@交通广播 人民路积水", text(row(list, 1), R.id.forward_content));

		((WeiboFragment) module.getSupportFragmentManager().findFragmentById(android.R.id.content)).onLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// Waits for both a second request and 4 data rows; its offset of 2 means the second page
		// starts after the first page's 2 rows.
		idleUntil("the next page", () -> backend.requests("/weibo.php").size() == 2 && count(list) == 4);
		assertEquals("2", backend.requests("/weibo.php").get(1).query.get("offset"));

		View pager = ((TagViewPagerLayout2) root.findViewById(R.id.tagViewPager)).mViewPager;
		root.findViewById(R.id.weibo_switch_img).performClick();
		Animation flip = pager.getAnimation();
		// The flip is stepped by hand: time 0 starts it, then three quarters of its duration must
		// already leave the list showing author rows.
		flip.getTransformation(0, new Transformation());
		flip.getTransformation(flip.getDuration() * 3 / 4, new Transformation());
		View author = row(list, 0);
		assertEquals("市政府官方微博", text(author, R.id.brief));
		// Author rows lack the weibo_content view, so the lookup gives null.
		assertEquals(null, author.findViewById(R.id.weibo_content));
	}

	@Test
	public void aPostShowsItsCommentsAndSharesItsTextCut() throws Exception {
		StandInBackend backend = startBackend("weibo/posts");
		// Robolectric only records the started intent, so the test builds WeiboDetailActivity from
		// it itself.
		firstPost(weibo()).performClick();
		Intent open = shadowOf(module).getNextStartedActivity();
		WeiboDetailActivity detail = Robolectric.buildActivity(WeiboDetailActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		ListView list = (ListView) detail.findViewById(R.id.weibo_comment_listView);
		idleUntil("the comments", () -> count(list) == 1);
		assertEquals("回复 @市政务发布 点赞", text(row(list, 0), R.id.comment_content));
		StandInBackend.Request asked = backend.requests("/weibo_comment.php").get(0);
		// Comments are asked for post 9001 with type 1.
		assertEquals("9001", asked.query.get("weibo_id"));
		assertEquals("1", asked.query.get("type"));
		// Unlike row(), this position counts the header rows too; the view there must show the
		// post's author.
		assertEquals("市政务发布", text(list.getAdapter().getView(2, null, list), R.id.user_name));

		detail.findViewById(R.id.share_img).performClick();
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(SharePlatsActivity.class.getName(), share.getComponent().getClassName());
		String text = share.getBundleExtra("extra").getString("content");
		String suffix = detail.getString(R.string.share_by_user);
		assertTrue(text.endsWith("..." + suffix));
		// The shared text is cut to 100 characters, then "..." and the share_by_user text; a
		// 6-character suffix would give 109.
		assertEquals(100 + 3 + suffix.length(), text.length());
	}

	@Test
	public void anAuthorsPageShowsTheirCountsAndPosts() throws Exception {
		StandInBackend backend = startBackend("weibo/posts");
		firstPost(weibo()).findViewById(R.id.user_img).performClick();
		Intent open = shadowOf(module).getNextStartedActivity();
		WeiboUserActivity user = Robolectric.buildActivity(WeiboUserActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		ListView list = (ListView) user.findViewById(R.id.weibo_user_listView);
		idleUntil("the posts", () -> count(list) == 1);
		// Position 2 of the full adapter, headers included, is the author header holding the
		// counts.
		View header = list.getAdapter().getView(2, null, list);
		assertEquals("市政务发布", text(header, R.id.user_name));
		assertEquals("市政府官方微博", text(header, R.id.user_brief));
		assertEquals("1200", text(header, R.id.fans_num));
		assertEquals("30", text(header, R.id.attention_num));
		assertEquals("560", text(header, R.id.weibo_num));
		assertEquals("来自:新浪微博", text(row(list, 0), R.id.from_plat));
		// The timeline is requested by the author's name, not by an id.
		assertEquals("市政务发布", backend.requests("/weibo_timeline.php").get(0).query.get("name"));
	}

	@Test
	public void groupsThatFailUncachedShowTheFailureViewAndATapRetries() throws Exception {
		// Removes the cached group list, keyed by its request URL, so no cached copy can fill the
		// screen and the failure view is reached.
		Util.delete(Util.getFinalDb(), DBListBean.class, Util.getUrl("weibo_group.php", null));
		// Starts the backend on another module's replies, so the groups request fails.
		StandInBackend failing = startBackend("contribute/audio-tip");
		View root = weibo();
		idleUntil("the failure", () -> root.findViewById(R.id.loading_failure_layout).getVisibility() == View.VISIBLE);

		// Swaps in the working replies before the tap, so the retry that the tap triggers can
		// succeed.
		failing.stop();
		startBackend("weibo/posts");
		root.findViewById(R.id.loading_failure_layout).performClick();
		idleUntil("the groups", () -> texts(root).contains("政务"));
	}
}
