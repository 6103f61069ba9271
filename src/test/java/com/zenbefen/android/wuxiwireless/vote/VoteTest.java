/*
 * Checks polls end to end against "read-vote" fixtures. A poll is reached the way a "vote" item
 * reaches it, through WUtil.goWhich. It shows checkbox options, and voting sends the chosen option
 * ids with the static user token to vote.php. The option layout then gives way to a result layout
 * with percentages and marks on the user's choices. Refusals, an empty choice and ended polls are
 * covered too, as is the paged poll list with its cache.
 */
package com.zenbefen.android.wuxiwireless.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.FileHelper;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.utils.WUtil;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class VoteTest extends BackendTest {

	/** Opens a poll the way a "vote" item does, through WUtil.goWhich and the registry. */
	private static VoteDetailActivity openPoll(String id) {
		// A bare Activity is enough as a starting context. goWhich only has to start an intent
		// from it.
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		// initModule must run before goWhich so the "vote" type can be resolved through the module
		// registry.
		FileHelper.initModule(home);
		WUtil.goWhich(home, id, "", "vote", "");
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(VoteDetailActivity.class.getName(), open.getComponent().getClassName());
		// The poll is built from the intent goWhich produced, which carries the poll id.
		return Robolectric.buildActivity(VoteDetailActivity.class, open).setup().get();
	}

	@Test
	public void votingSendsTheChosenOptionsAndShowsMarkedResults() throws Exception {
		startBackend("read-vote/vote");
		// Variable.SETTING_USER_TOKEN is a static global that vote.php sends as access_token. This
		// class never resets it, so its value carries into later tests in the same run.
		Variable.SETTING_USER_TOKEN = "tok-5";
		VoteDetailActivity poll = openPoll("7");
		View root = poll.getWindow().getDecorView();
		LinearLayout options = (LinearLayout) poll.findViewById(R.id.vote_detail_option_layout);
		// Options arrive asynchronously, one child view per option, each with its CheckBox as
		// first child.
		idleUntil("the poll", () -> options.getChildCount() == 3);
		assertEquals("最喜欢的无锡景点", text(root, R.id.vote_detail_title));
		assertEquals("2026-12-01 10:00", text(root, R.id.vote_detail_time));
		assertEquals("多选", text(root, R.id.vote_detail_type));
		assertEquals("4人已投", text(root, R.id.vote_detail_total));
		// Option labels are numbered from 1 in display order.
		assertEquals("2. 惠山古镇", ((CheckBox) ((ViewGroup) options.getChildAt(1)).getChildAt(0)).getText().toString());

		((CheckBox) ((ViewGroup) options.getChildAt(0)).getChildAt(0)).setChecked(true);
		((CheckBox) ((ViewGroup) options.getChildAt(1)).getChildAt(0)).setChecked(true);
		// With the first two options checked, the request carries their ids joined by a comma in
		// display order: "5,9".
		poll.findViewById(R.id.vote_detail_vote_btn).performClick();
		LinearLayout results = (LinearLayout) poll.findViewById(R.id.vote_detail_result_layout);
		// Result rows fill asynchronously, so the wait covers the row count and all three
		// percentages at once.
		idleUntil("the results", () -> results.getChildCount() == 3 && "0%".equals(text(results.getChildAt(2), R.id.progressTxt))
				&& "75%".equals(text(results.getChildAt(0), R.id.progressTxt)) && "25%".equals(text(results.getChildAt(1), R.id.progressTxt)));
		assertEquals("5,9", backend.requests("/vote.php").get(0).query.get("option_id"));
		assertEquals("7", backend.requests("/vote.php").get(0).query.get("id"));
		assertEquals("tok-5", backend.requests("/vote.php").get(0).query.get("access_token"));
		assertEquals("1. 鼋头渚", text(results.getChildAt(0), R.id.choice_text));
		// The history mark is shown only on the options this user voted for: rows 0 and 1 here,
		// not row 2.
		assertEquals(View.VISIBLE, results.getChildAt(0).findViewById(R.id.vote_check_history).getVisibility());
		assertEquals(View.VISIBLE, results.getChildAt(1).findViewById(R.id.vote_check_history).getVisibility());
		assertEquals(View.GONE, results.getChildAt(2).findViewById(R.id.vote_check_history).getVisibility());
		// After a successful vote the vote button is hidden, so no second vote can be sent from
		// this screen.
		assertEquals(View.GONE, poll.findViewById(R.id.vote_detail_vote_btn).getVisibility());
	}

	@Test
	public void aRefusedVoteClosesTheVotingDialogWithTheServersText() throws Exception {
		startBackend("read-vote/vote-rejected");
		VoteDetailActivity poll = openPoll("7");
		LinearLayout options = (LinearLayout) poll.findViewById(R.id.vote_detail_option_layout);
		idleUntil("the poll", () -> options.getChildCount() == 3);
		((CheckBox) ((ViewGroup) options.getChildAt(0)).getChildAt(0)).setChecked(true);
		poll.findViewById(R.id.vote_detail_vote_btn).performClick();
		// The voting dialog is already showing right after the click, before the server has
		// answered.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		idleUntil("the refusal", () -> "您已投过票".equals(ShadowToast.getTextOfLatestToast()));
		// A refusal both toasts the server's text and dismisses the dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void nothingChosenSendsNoVoteAndAnEndedPollShowsOnlyResults() throws Exception {
		startBackend("read-vote/vote-single");
		VoteDetailActivity poll = openPoll("8");
		LinearLayout options = (LinearLayout) poll.findViewById(R.id.vote_detail_option_layout);
		idleUntil("the poll", () -> options.getChildCount() == 1);
		assertEquals("单选", text(poll.getWindow().getDecorView(), R.id.vote_detail_type));
		// Nothing is checked, so the click stops at the toast and never reaches the backend.
		poll.findViewById(R.id.vote_detail_vote_btn).performClick();
		assertEquals("没有选中任何一项", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.requests("/vote.php").isEmpty());

		// An "isActive" extra of false opens the poll straight into its results without voting.
		VoteDetailActivity ended = Robolectric.buildActivity(VoteDetailActivity.class,
				new Intent().putExtra("id", "8").putExtra("isActive", false)).setup().get();
		LinearLayout results = (LinearLayout) ended.findViewById(R.id.vote_detail_result_layout);
		// This single-choice poll has two options, split 60% / 40%.
		idleUntil("the results", () -> results.getChildCount() == 2 && "60%".equals(text(results.getChildAt(0), R.id.progressTxt))
				&& "40%".equals(text(results.getChildAt(1), R.id.progressTxt)));
		assertEquals(View.GONE, ended.findViewById(R.id.vote_detail_vote_btn).getVisibility());
	}

	@Test
	public void pollsListShowsStatusPagesOnOpensPollsAndFallsBackToTheCache() throws Exception {
		startBackend("read-vote/vote");
		VoteDetailActivity poll = openPoll("7");
		poll.findViewById(R.id.vote_detail_more_btn).performClick();
		Intent open = shadowOf(poll).getNextStartedActivity();
		assertEquals(VoteListActivity.class.getName(), open.getComponent().getClassName());
		VoteListActivity polls = Robolectric.buildActivity(VoteListActivity.class, open).setup().get();
		XListView list = (XListView) polls.findViewById(R.id.listView);
		// Advances the main looper's clock 200 ms so delayed posts run before the wait begins.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// The count includes XListView's header and footer views, so more than 3 means at least
		// two poll rows.
		idleUntil("the polls", () -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
		// Poll rows start after the header views; first is reused later for the offline list.
		int first = list.getHeaderViewsCount();
		ListAdapter adapter = list.getAdapter();
		View active = adapter.getView(first, null, list);
		View ended = adapter.getView(first + 1, null, list);
		assertEquals("最喜欢的无锡景点", text(active, R.id.item_title));
		assertEquals("进行中", text(active, R.id.item_marks));
		assertEquals("已结束", text(ended, R.id.item_marks));
		// A poll without a picture shows the default one.
		assertEquals(R.drawable.default_pic, shadowOf(((ImageView) ended.findViewById(R.id.item_img)).getDrawable()).getCreatedFromResId());

		// More polls are asked for from the number of polls shown, not of rows.
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		idleUntil("the next page", () -> backend.requests("/vote_list.php").size() == 2);
		// The offset counts polls shown (two), not adapter rows, which also include the header and
		// footer.
		assertEquals("2", backend.requests("/vote_list.php").get(1).query.get("offset"));

		ended.performClick();
		Intent detail = shadowOf(polls).getNextStartedActivity();
		assertEquals(VoteDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("8", detail.getStringExtra("id"));
		// The ended row passes isActive=false, so the detail opens in results-only mode.
		assertFalse(detail.getBooleanExtra("isActive", true));

		backend.stop();
		backend = null;
		// Built without an intent or backend, the list can only fill from what the earlier load
		// cached, in the same order.
		VoteListActivity offline = Robolectric.buildActivity(VoteListActivity.class).setup().get();
		XListView cached = (XListView) offline.findViewById(R.id.listView);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		idleUntil("the cached polls", () -> cached.getAdapter() != null && cached.getAdapter().getCount() > 3);
		assertEquals("地铁三号线满意度", text(cached.getAdapter().getView(first + 1, null, cached), R.id.item_title));
	}
}
