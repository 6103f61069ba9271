/*
 * Drives the review list screen for goods g1 against the recorded backend, checking which appraise
 * value each tab sends and that a praise is both stored locally and sent to the server. The helper
 * hg narrows the backend's recorded /index.php requests to one groupbuy action. Each later step
 * reads the request at a fixed index, so the checks depend on the order of the taps. A signed-in
 * user (token "tok", id "7") is set before the screen is built. The @After method clears it so no
 * other test sees a signed-in state.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.groupbuy.util.GroupBuyApi;
import com.zenbefen.android.wuxiwireless.groupbuy.util.GroupBuyDBUtil;
import com.zenbefen.backend.StandInBackend;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class GroupBuyCommentTest extends GroupBuyTestBase {

	/**
	 * Clears both global sign-in values after each test, because Variable is static and would
	 * carry them into the next test class.
	 */
	@After
	public void signOut() {
		Variable.SETTING_USER_TOKEN = "";
		Variable.SETTING_USER_ID = "";
	}

	/**
	 * Keeps only the /index.php requests whose __hgActionType is "groupbuy/" plus the action, in
	 * the order they were sent, so index 0 is the earliest such call.
	 */
	private List<StandInBackend.Request> hg(String action) {
		List<StandInBackend.Request> list = backend.requests("/index.php");
		list.removeIf(r -> !("groupbuy/" + action).equals(r.query.get("__hgActionType")));
		return list;
	}

	/**
	 * ListView children include the header views first, so the header count is added to reach data
	 * row i. getChildAt returns null until the row is laid out, which is why the waits also check
	 * for null.
	 */
	private static View row(ListView list, int i) {
		return list.getChildAt(list.getHeaderViewsCount() + i);
	}

	@Test
	public void reviewsFollowTheTabsAndAPraiseIsKeptAndSentThenTakenBack() throws Exception {
		start();
		GroupBuyApi.module_id = "groupbuy";
		Variable.SETTING_USER_TOKEN = "tok";
		Variable.SETTING_USER_ID = "7";
		GroupBuyCommentActivity comments = Robolectric.buildActivity(GroupBuyCommentActivity.class,
				new Intent().putExtra("id", "g1")).setup().get();
		ListView list = (ListView) comments.findViewById(R.id.groupbuy_comment_listView);
		idleUntil("the reviews", () -> rows(list) == 2 && row(list, 0) != null);
		// The first load, before any tab is tapped, asks with appraise "0" and the goods id taken
		// from the intent extra "id".
		assertEquals("0", hg("comment_comment_show.php").get(0).query.get("appraise"));
		assertEquals("g1", hg("comment_comment_show.php").get(0).query.get("content_id"));
		assertEquals("味道不错", ((TextView) row(list, 0).findViewById(R.id.comment_item_content)).getText().toString());

		int[] tabs = { R.id.groupbuy_comment_positive, R.id.groupbuy_comment_moderate, R.id.groupbuy_comment_negative };
		String[] appraise = { "3", "2", "1" };
		for (int i = 0; i < tabs.length; i++) {
			comments.findViewById(tabs[i]).performClick();
			// The opening load is request 1 and each tab adds one, so after tab i there are i+2
			// requests. For example, the third tab (i=2) makes request 4, which is read at index
			// 3.
			int sent = i + 2;
			idleUntil("tab " + appraise[i], () -> hg("comment_comment_show.php").size() == sent);
			assertEquals(appraise[i], hg("comment_comment_show.php").get(sent - 1).query.get("appraise"));
		}
		// The last tab's answer must be in before the tap, or it replaces the praised row.
		idleUntil("the last answer", () -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
		idleUntil("the rows", () -> rows(list) == 2 && row(list, 0) != null);

		row(list, 0).findViewById(R.id.comment_item_prais_layout).performClick();
		idleUntil("the praise", () -> hg("comment_comment_praise.php").size() == 1);
		assertEquals("add", hg("comment_comment_praise.php").get(0).query.get("op"));
		assertEquals("c1", hg("comment_comment_praise.php").get(0).query.get("id"));
		// One local praise record is expected for module "groupbuy", user "7" and comment "c1", so
		// the praise is kept on the device as well as sent with op "add".
		assertEquals(1, GroupBuyDBUtil.getPraiseDate(Util.getFinalDb(), "groupbuy", "7", "c1").size());
		idleUntil("the new count", () -> "4".equals(((TextView) row(list, 0).findViewById(R.id.comment_item_praisNum)).getText().toString()));

		// A second tap on the same row takes the praise back: it sends op "del" and removes the
		// local record.
		row(list, 0).findViewById(R.id.comment_item_prais_layout).performClick();
		idleUntil("the take-back", () -> hg("comment_comment_praise.php").size() == 2);
		assertEquals("del", hg("comment_comment_praise.php").get(1).query.get("op"));
		assertTrue(GroupBuyDBUtil.getPraiseDate(Util.getFinalDb(), "groupbuy", "7", "c1").isEmpty());
	}
}
