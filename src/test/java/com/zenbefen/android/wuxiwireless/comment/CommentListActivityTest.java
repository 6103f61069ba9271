/*
 * Drives CommentListActivity the way a reader reaches it, by tapping the comment count on photo
 * set 77. It then checks the requests the activity sends, the order of hot and newest comments,
 * paging, liking and reporting. openFromTuji waits until the wrapped adapter holds 6 rows, and
 * every later row position relies on that. Rows 0 to 2 come before the newest section, which
 * starts at row 3. sent finds a request by parameter because the hot and newest lists both go to
 * comment.php. The sign-in fields are cleared after each test.
 */
package com.zenbefen.android.wuxiwireless.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.photo.PhotoDetailActivity;
import com.zenbefen.backend.StandInBackend;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CommentListActivityTest extends BackendTest {

	@After
	public void signOut() {
		Variable.SETTING_USER_TOKEN = "";
		Variable.SETTING_USER_ID = "";
	}

	/** Opens the tuji detail of id 77 and taps its comment count, as a reader does. */
	private CommentListActivity openFromTuji() {
		PhotoDetailActivity tuji = Robolectric.buildActivity(PhotoDetailActivity.class,
				new Intent().putExtra("id", "77")).setup().get();
		tuji.findViewById(R.id.comment_list_layout).performClick();
		Intent list = shadowOf(tuji).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), list.getComponent().getClassName());
		CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class, list).setup().get();
		// The hot and newest lists come from separate requests, so waiting for the combined count
		// of 6 makes sure both have answered.
		idleUntil("both lists", () -> rows(comments).getCount() == 6);
		return comments;
	}

	private static ListAdapter rows(CommentListActivity comments) {
		ListView list = (ListView) comments.findViewById(R.id.comment_list);
		// The ListView wraps its adapter for header and footer views; unwrapping gives positions
		// that count comments only, so position 0 is the first comment.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static View row(CommentListActivity comments, int position) {
		ListView list = (ListView) comments.findViewById(R.id.comment_list);
		// Each call builds a fresh view with no convertView, so it shows the adapter's current
		// data. This is why the like test calls row again after the vote instead of reusing the
		// view it clicked.
		return rows(comments).getView(position, null, list);
	}

	/** The first comment.php request that carries the parameter. */
	private Map<String, String> sent(String parameter) {
		// Requests are scanned in the order sent and the first match wins; a missing request fails
		// the test with the parameter named.
		for (StandInBackend.Request request : backend.requests("/comment.php")) {
			if (request.query.containsKey(parameter)) {
				return request.query;
			}
		}
		throw new AssertionError("no comment.php request with " + parameter);
	}

	@Test
	public void hotCommentsComeFirstThenTheNewest() throws Exception {
		startBackend("comments");
		CommentListActivity comments = openFromTuji();

		Map<String, String> hot = sent("hot_comment");
		assertEquals("77", hot.get("cmid"));
		assertEquals("2", hot.get("hot_comment"));
		assertEquals("77", sent("offset").get("cmid"));
		assertEquals("0", sent("offset").get("offset"));
		// The report reasons are fetched once on opening; likingAndReportingAComment depends on
		// them being there.
		assertEquals(1, backend.requests("/report_reason").size());

		View first = row(comments, 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.comment_top_layout).getVisibility());
		assertEquals("热门评论", text(first, R.id.comment_top_text));
		assertEquals("第一条", text(first, R.id.comment_item_content));
		// Only the first row of a section shows its header, so row 1, still in the hot section,
		// hides it, and row 3 shows the newest header.
		assertEquals(View.GONE, row(comments, 1).findViewById(R.id.comment_top_layout).getVisibility());
		assertEquals("最新评论", text(row(comments, 3), R.id.comment_top_text));
		assertEquals("张三", text(row(comments, 3), R.id.comment_item_name));
	}

	@Test
	public void loadingMoreAsksForTheNewestCommentsAfterTheOnesShownLeavingOutTheHotOnes() throws Exception {
		startBackend("comments");
		CommentListActivity comments = openFromTuji();
		comments.onLoadMore();
		idleUntil("the next page", () -> rows(comments).getCount() == 9);
		List<StandInBackend.Request> sent = backend.requests("/comment.php");
		// The offset counts only the 3 newest rows already shown (rows 3 to 5), not the 3 rows
		// before them, while the list grows from 6 to 9 rows.
		assertEquals("3", sent.get(sent.size() - 1).query.get("offset"));
	}

	@Test
	public void likingAndReportingAComment() throws Exception {
		startBackend("comments");
		Variable.SETTING_USER_TOKEN = "tok-1";
		Variable.SETTING_USER_ID = "u1";
		CommentListActivity comments = openFromTuji();

		// Like "12": its count goes up by one, and "1" and "2" stay unliked.
		View twelve = row(comments, 2);
		twelve.findViewById(R.id.comment_zan_img).performClick();
		// The vote is sent asynchronously to comment_vote with the signed-in token, so the test
		// waits for exactly one such request.
		idleUntil("the vote", () -> backend.requests("/comment_vote").size() == 1);
		Map<String, String> vote = backend.requests("/comment_vote").get(0).query;
		assertEquals("12", vote.get("id"));
		assertEquals("tok-1", vote.get("access_token"));
		// The count of the liked row rises to 6 and its button is disabled, while rows 0 and 1
		// stay enabled, so only the tapped row is marked liked.
		assertEquals("6", text(row(comments, 2), R.id.comment_zan_num));
		assertFalse(row(comments, 2).findViewById(R.id.comment_zan_img).isEnabled());
		assertTrue(row(comments, 0).findViewById(R.id.comment_zan_img).isEnabled());
		assertTrue(row(comments, 1).findViewById(R.id.comment_zan_img).isEnabled());

		// Report "2" for the second reason.
		row(comments, 1).performClick();
		View dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		dialog.findViewById(R.id.report_layout).performClick();
		AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("谩骂", shadowOf(reasons).getItems()[1].toString());
		shadowOf(reasons).clickOnItem(1);
		idleUntil("the report's answer", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
		StandInBackend.Request report = backend.requests("/comment_report").get(0);
		// reason_id comes from the fetched reason list for the second item, not from the clicked
		// index 1.
		assertEquals("8", report.query.get("reason_id"));
		assertEquals("2", report.query.get("comment_id"));
	}

	@Test
	public void reportingBeforeTheReasonsArrivedDoesNothing() throws Exception {
		startBackend("comments-partial");
		Variable.SETTING_USER_TOKEN = "tok-1";
		CommentListActivity comments = openFromTuji();
		row(comments, 1).performClick();
		AlertDialog rowDialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(rowDialog).getView().findViewById(R.id.report_layout).performClick();
		// With the "comments-partial" setup, tapping report opens no new dialog, so the latest
		// dialog is still the row's, and no report request is sent.
		assertTrue(rowDialog == ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(backend.requests("/comment_report").isEmpty());
	}
}
