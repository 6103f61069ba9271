/*
 * Checks that the photo-set detail screen for id 77 asks for and shows its comment and like
 * counts, and that a tap on the like area raises the shown count at once, sends a create request
 * and stores a ZanBean in the activity's fdb. The test sets a signed-in user in the static
 * Variable fields before the screen is built, and signOut clears them after each test.
 */
package com.zenbefen.android.wuxiwireless.comment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.zenbefen.android.wuxiwireless.bean.ZanBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.photo.PhotoDetailActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class CommentCountAndZanTest extends BackendTest {

	@After
	public void signOut() {
		// Variable fields are static and outlive the test, so they are reset here to keep the
		// signed-in state out of the next test.
		Variable.SETTING_USER_TOKEN = "";
		Variable.SETTING_USER_ID = "";
	}

	@Test
	public void theTujiDetailShowsItsCountsAndALikeIsSentAndSaved() throws Exception {
		startBackend("comments");
		Variable.SETTING_USER_TOKEN = "tok-1";
		Variable.SETTING_USER_ID = "u1";
		PhotoDetailActivity tuji = Robolectric.buildActivity(PhotoDetailActivity.class,
				new Intent().putExtra("id", "77")).setup().get();
		TextView comments = (TextView) tuji.findViewById(R.id.comment_num_tv);
		TextView likes = (TextView) tuji.findViewById(R.id.zan_num_tv);
		// Both counts arrive asynchronously, so the test idles until the "comments" setup's
		// values, 5 comments and 3 likes, are on screen.
		idleUntil("the counts", () -> "5".equals(comments.getText().toString()) && "3".equals(likes.getText().toString()));
		assertEquals("count", backend.requests("/comment.php").get(0).query.get("a"));
		assertEquals("77", backend.requests("/news_zan_show.php").get(0).query.get("id"));

		tuji.findViewById(R.id.zan_layout).performClick();
		// Read without idling, so the count must go from 3 to 4 during the click itself, before
		// the create request has an answer.
		assertEquals("4", likes.getText().toString());
		// The ZanBean is written only after the request, so the test waits for the database rather
		// than the screen.
		idleUntil("the like saved", () -> !tuji.fdb.findAll(ZanBean.class).isEmpty());
		assertEquals("77", backend.requests("/news_zan_create.php").get(0).query.get("id"));
		List<ZanBean> saved = tuji.fdb.findAll(ZanBean.class);
		assertEquals("77", saved.get(0).getId());
		assertEquals("tuji", saved.get(0).getModule_id());
		assertEquals("u1", saved.get(0).getUser_id());
	}
}
