/*
 * Posts a reply through CreateCommentActivity, which is opened with a bundle under "extra" as the
 * comment list opens it. There are three outcomes: a success toast then closing, a jump to
 * LoginActivity with the screen left open under the "comments-partial" setup, and a rejection of
 * empty text before any request. reply types the text and taps submit, so each test only waits for
 * the outcome.
 */
package com.zenbefen.android.wuxiwireless.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CreateCommentActivityTest extends BackendTest {

	/** A reply to comment 2 on tuji 77, as the comment list opens it. */
	private CreateCommentActivity reply(String text) {
		Bundle extra = new Bundle();
		extra.putString("cmid", "77");
		extra.putString("fid", "2");
		extra.putString("uid_reply", "m2");
		CreateCommentActivity create = Robolectric.buildActivity(CreateCommentActivity.class,
				new Intent().putExtra("extra", extra)).setup().get();
		((EditText) create.findViewById(R.id.comment_edit_input)).setText(text);
		create.findViewById(R.id.navbar_submit).performClick();
		return create;
	}

	@Test
	public void aReplyIsPostedAndTheScreenCloses() throws Exception {
		startBackend("comments");
		CreateCommentActivity create = reply("说得好");
		// The answer arrives asynchronously, and finishing is the last step after the toast, so
		// the test waits for it.
		idleUntil("the answer", () -> create.isFinishing());
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		String body = backend.requests("/comment_create.php").get(0).body;
		assertEquals("POST", backend.requests("/comment_create.php").get(0).method);
		// The body is form-encoded, so each field is matched as a key=value substring; passing
		// body as the message prints it if the check fails.
		assertTrue(body, body.contains("cmid=77") && body.contains("fid=2") && body.contains("content=%E8%AF%B4%E5%BE%97%E5%A5%BD"));
	}

	@Test
	public void aSignedOutUserIsSentToLogin() throws Exception {
		startBackend("comments-partial");
		CreateCommentActivity create = reply("说得好");
		idleUntil("the login", () -> shadowOf(create).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
		assertFalse(create.isFinishing());
	}

	@Test
	public void anEmptyCommentIsNotSent() throws Exception {
		startBackend("comments");
		CreateCommentActivity create = reply("");
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		assertFalse(create.isFinishing());
		// requests() with no path lists every request made; empty shows that the empty text was
		// refused on the device without any call.
		assertTrue(backend.requests().isEmpty());
	}
}
