/*
 * Tests the screen that follows a placed order. It polls the backend's queryOrder action for its
 * "orderId" and reacts as the answers change: waiting, dispatch and the end of the ride, plus
 * cancelling and the case with no driver. A change on the server is acted out by stopping the
 * backend and starting it on another folder, so the next poll sees the new state. All tests share
 * the fix set in @Before.
 */
package com.zenbefen.android.wuxiwireless.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.zenbefen.android.wuxiwireless.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TaxiWaitingMapActivityTest extends TaxiTestBase {

	@Before
	public void fix() {
		// Runs before each test, so every screen starts from the same position and address.
		LocationClient.setTestLocation(31.5, 120.3, "无锡市", "人民路1号");
	}

	private TaxiWaitingMapActivity openWaiting(String folder) throws Exception {
		startBackend(folder);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaxiWaitingMapActivity.class).putExtra("orderId", "9003");
		return Robolectric.buildActivity(TaxiWaitingMapActivity.class, intent).setup().get();
	}

	/** The order's state changes on the server: the stand-in answers from another folder from now on. */
	private void serverNowAnswersFrom(String folder) throws Exception {
		backend.stop();
		// After the restart, every later poll is answered from the new folder.
		startBackend(folder);
	}

	@Test
	public void theOrderIsFollowedFromWaitingToPickUpToTheEnd() throws Exception {
		TaxiWaitingMapActivity waiting = openWaiting("taxi/track-0");
		// The first poll carries the order id taken from the intent.
		assertEquals("9003", awaitAction("queryOrder", 1).get(0).query.get("orderId"));
		idleFor(1000);
		BaiduMap map = ((MapView) waiting.findViewById(R.id.bmapView)).getMap();
		// Two overlays are the nearby taxis; they are drawn while the order still waits for
		// dispatch.
		idleUntil("the nearby taxis", () -> map.getOverlays().size() == 2);
		assertEquals("等待调派", ((TextView) waiting.findViewById(R.id.detail_header_center_title)).getText().toString());

		serverNowAnswersFrom("taxi/track-1");
		// runUntil moves the clock on, so the next poll goes out and gets the dispatched state
		// from track-1.
		runUntil("the dispatch dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("调派成功", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("苏B12345"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idleFor(0) runs the work the button click posted before the bottom layout is checked.
		idleFor(0);
		assertEquals(View.VISIBLE, waiting.findViewById(R.id.taxi_success_bottom_layout).getVisibility());
		assertEquals("苏B12345", ((TextView) waiting.findViewById(R.id.taxi_num_text)).getText().toString());
		waiting.findViewById(R.id.taxi_tel_btn).performClick();
		// The dial intent is read without waiting, because the button starts it during the click
		// itself.
		Intent dial = shadowOf(waiting).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000000", dial.getDataString());

		serverNowAnswersFrom("taxi/track-4");
		// Once track-4 reports the end, the screen starts TaxiOrderOverActivity with the same
		// order id and the plate it learned at dispatch.
		Intent over = started(waiting, TaxiOrderOverActivity.class);
		assertEquals("9003", over.getStringExtra("orderId"));
		assertEquals("苏B12345", over.getStringExtra("taxi_name"));
	}

	@Test
	public void anAcceptedCancelWaitsForTheCancelledStateThenClosesTheTaxiScreens() throws Exception {
		TaxiWaitingMapActivity waiting = openWaiting("taxi/cancel-ok");
		awaitAction("queryOrder", 1);
		waiting.findViewById(R.id.taxi_cancle_btn).performClick();
		// The positive button of the confirmation dialog sends the cancel request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("9003", awaitAction("cancelOrder", 1).get(0).query.get("orderId"));
		// An accepted cancel request alone does not close the screen; it shows a progress dialog
		// and waits for the poll to report the cancelled state.
		idleUntil("the cancelling progress", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog progress = ShadowDialog.getLatestDialog();

		serverNowAnswersFrom("taxi/track-2");
		runUntil("the cancelled state", () -> ShadowToast.showedToast("订单取消成功"));
		// The progress dialog is dismissed once the cancelled state has been seen.
		assertFalse(progress.isShowing());
		// The screen finishes only after a further 1.5 s.
		idleFor(1500);
		assertTrue(waiting.isFinishing());
	}

	@Test
	public void aRefusedCancelSaysSo() throws Exception {
		TaxiWaitingMapActivity waiting = openWaiting("taxi/cancel-refused");
		waiting.findViewById(R.id.taxi_cancle_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil("the refusal", () -> ShadowToast.showedToast("请求取消失败，请重试"));
		// When the cancel is refused, the screen stays open, so the order is still followed.
		assertFalse(waiting.isFinishing());
	}

	@Test
	public void noDriverGoesBack() throws Exception {
		TaxiWaitingMapActivity waiting = openWaiting("taxi/track-3");
		idleUntil("the no-driver toast", () -> ShadowToast.showedToast("暂无司机接单，请重试"));
		// Here too the screen finishes 1.5 s after the toast.
		idleFor(1500);
		assertTrue(waiting.isFinishing());
	}
}
