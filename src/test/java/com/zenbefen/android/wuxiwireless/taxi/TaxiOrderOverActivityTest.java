/*
 * Tests the screen shown when a taxi ride ends. It greets the rider with the plate passed as
 * "taxi_name" and sends the rating and comment through the backend's comment action under the
 * given "orderId". From there it can share a screenshot or go back to TakingHistoryActivity.
 * open() builds the screen directly with those two extras, against the "taxi/rate" folder.
 */
package com.zenbefen.android.wuxiwireless.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.share.SharePlatsActivity;
import com.zenbefen.backend.StandInBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class TaxiOrderOverActivityTest extends TaxiTestBase {

	private TaxiOrderOverActivity open() throws Exception {
		startBackend("taxi/rate");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaxiOrderOverActivity.class)
				.putExtra("orderId", "9003").putExtra("taxi_name", "苏B12345");
		return Robolectric.buildActivity(TaxiOrderOverActivity.class, intent).setup().get();
	}

	@Test
	public void theRatingIsSentAndTheTaxiScreensClose() throws Exception {
		TaxiOrderOverActivity over = open();
		// The plate and the thanks are joined by two spaces.
		assertEquals("苏B12345  感谢您的乘坐", ((TextView) over.findViewById(R.id.taxi_over_carno)).getText().toString());
		((RatingBar) over.findViewById(R.id.taxi_rating_bar)).setRating(4);
		((EditText) over.findViewById(R.id.taxi_over_et)).setText("很好");
		over.findViewById(R.id.taxi_commit_judge).performClick();

		StandInBackend.Request request = awaitAction("comment", 1).get(0);
		assertEquals("9003", request.query.get("orderId"));
		// The star rating of 4 goes out as the whole-number string "4".
		assertEquals("4", request.query.get("score"));
		assertEquals("很好", request.query.get("content"));
		idleUntil("the thanks", () -> ShadowToast.showedToast("评价成功"));
		// A successful comment closes the screen after the thanks toast.
		assertTrue(over.isFinishing());
	}

	@Test
	public void aCommentWithAmpersandsAndEqualsSignsIsSentWhole() throws Exception {
		TaxiOrderOverActivity over = open();
		((EditText) over.findViewById(R.id.taxi_over_et)).setText("准时&干净=好");
		over.findViewById(R.id.taxi_commit_judge).performClick();
		// The text must arrive unchanged, so the app has to encode its & and = signs; otherwise
		// the backend would read them as field separators.
		assertEquals("准时&干净=好", awaitAction("comment", 1).get(0).query.get("content"));
	}

	@Test
	public void shareSendsAScreenshotAndBackOpensTheHistory() throws Exception {
		TaxiOrderOverActivity over = open();
		over.findViewById(R.id.taxi_over_share).performClick();
		Bundle extra = started(over, SharePlatsActivity.class).getBundleExtra("extra");
		// Only the .png ending of the screenshot path is checked, since the rest of the path is
		// not fixed.
		assertTrue(extra.getString("pic_path").endsWith(".png"));

		// The back key is sent straight to onKeyDown; instead of only closing, the screen starts
		// the history list and finishes.
		over.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		started(over, TakingHistoryActivity.class);
		assertTrue(over.isFinishing());
	}
}
