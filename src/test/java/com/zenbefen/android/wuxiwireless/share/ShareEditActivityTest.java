/*
 * Runs a Sina share from sign-in to send. SsoHandler is given a fixed successful answer, and the
 * SinaWeibo used has its send overridden to record the posted bundle. ShareUtils.startShare signs
 * in, and the edit screen it starts shows a character countdown. Submitting must pass the edited
 * text to send and close the editor.
 */
package com.zenbefen.android.wuxiwireless.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.zenbefen.android.wuxiwireless.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareEditActivityTest {

	@After
	public void noSignIn() {
		// The sign-in answer is static, so it is cleared after the test.
		SsoHandler.setTestAnswer(null);
	}

	@Test
	public void sinaSignsInThenTheEditedTextIsSent() {
		Bundle signedIn = new Bundle();
		signedIn.putString("access_token", "sina-token");
		signedIn.putString("expires_in", "3600");
		// Set before the share starts, this bundle is returned as the result of the sign-in.
		SsoHandler.setTestAnswer(signedIn);
		Activity panel = Robolectric.buildActivity(Activity.class).setup().get();
		final Bundle[] sent = new Bundle[1];
		// The project's SinaWeibo, except that its post to the weibo host is recorded here.
		SinaWeibo sina = new SinaWeibo(panel) {
			@Override
			public void send(Bundle bundle) {
				sent[0] = bundle;
			}
		};
		Bundle share = new Bundle();
		share.putString("title", "图集");
		share.putString("content", "好看的图集");
		share.putString("content_url", "http://127.0.0.1/tuji/77.html");
		ShareUtils.startShare(panel, "tuji", sina, share);
		// Idling the main looper lets the sign-in callback and its toast run before the checks.
		ShadowLooper.idleMainLooper();
		assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
		assertTrue(sina.isSessionValid());

		Intent edit = shadowOf(panel).getNextStartedActivity();
		ShareEditActivity editor = Robolectric.buildActivity(ShareEditActivity.class, edit).setup().get();
		EditText text = (EditText) editor.findViewById(R.id.comment_edit_input);
		TextView left = (TextView) editor.findViewById(R.id.input_tips);
		// The counter shows 140 minus the current length; the five characters typed below leave
		// 135.
		assertEquals(String.valueOf(140 - text.getText().length()), left.getText().toString());
		text.setText("改过的分享");
		assertEquals("135", left.getText().toString());
		editor.findViewById(R.id.comment_submit).performClick();
		// The editor reaches the same SinaWeibo given to startShare, so the overridden send
		// captured the edited text, not the original content.
		assertEquals("改过的分享", sent[0].getString("content"));
		assertTrue(editor.isFinishing());
	}
}
