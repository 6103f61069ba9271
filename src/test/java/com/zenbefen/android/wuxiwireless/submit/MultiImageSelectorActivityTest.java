/*
 * Follows a picture pick from the submit screen through MultiImageSelectorActivity and back. The
 * submit screen's camera button opens a dialog whose second item starts the picker for a result,
 * allowing at most three pictures. The picker is built from that intent, lists the pictures of a
 * test provider registered under the MediaStore authority, and returns the chosen paths as
 * select_result. That result is then handed to the submit screen with the same request intent.
 */
package com.zenbefen.android.wuxiwireless.submit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.images.ImagesSelectionActivityTest;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class MultiImageSelectorActivityTest extends BackendTest {

	@Test
	public void theChosenPicturesGoBackToTheSubmitScreen() throws Exception {
		startBackend("images");
		// Registers the test picture provider, so the picker's grid lists exactly three pictures.
		Robolectric.setupContentProvider(ImagesSelectionActivityTest.Pictures.class, MediaStore.AUTHORITY);
		SubmitSendActivity submit = Robolectric.buildActivity(SubmitSendActivity.class).setup().get();
		submit.findViewById(R.id.submit_send_camera_img).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(submit).getNextStartedActivityForResult();
		assertEquals(3, pick.intent.getIntExtra("max_select_count", 0));

		MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick.intent).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.grid);
		assertEquals(3, grid.getAdapter().getCount());
		// Position 1 picks the second picture, b.png; the done button's label then counts one
		// chosen out of the three allowed.
		grid.performItemClick(null, 1, 1);
		View done = picker.getWindow().getDecorView().findViewWithTag(105);
		assertEquals("完成(1/3)", ((android.widget.TextView) done).getText().toString());
		done.performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(Arrays.asList("src/test/resources/backend/images/b.png"), result.getStringArrayListExtra("select_result"));
		// The result is passed to the submit screen directly, with the original request intent,
		// and the screen must then show the picture in its first slot.
		shadowOf(submit).receiveResult(pick.intent, Activity.RESULT_OK, result);
		View slot = submit.findViewById(R.id.submit_send_pic_1);
		idleUntil("the picture in the first slot", () -> slot.getVisibility() == View.VISIBLE);
	}
}
