/*
 * Exercises the shake-to-win screen. shakeFor starts a backend folder, installs an accelerometer,
 * fixes the location, and opens the screen with or without the programme's extras. It waits for
 * the first win_record_now request and then shakes once. The result appears in a popup window,
 * which pop() waits for and returns. Tests read the popup's texts and visibilities, click its
 * buttons, and check the is_win query and the activity started. Variable.LAT and LNG are static,
 * so their values are kept in fields and restored after each test.
 */
package com.zenbefen.android.wuxiwireless.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.shake.wheel.WheelView;
import com.zenbefen.backend.StandInBackend;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ShakeRadiovisorInteractionActivityTest extends ShakeTestBase {

	/**
	 * These are captured when the test instance is created, before shakeFor overwrites the
	 * statics.
	 */
	private final String lat = Variable.LAT;
	private final String lng = Variable.LNG;

	@After
	public void resetLocation() {
		Variable.LAT = lat;
		Variable.LNG = lng;
	}

	/** The shake screen for the programme's activity 12 (or the try-out without extras), shaken once. */
	private ShakeRadiovisorInteractionActivity shakeFor(String folder, boolean tryOut) throws Exception {
		startBackend(folder);
		// The sensor is installed before the screen is built so that an accelerometer exists when
		// the screen starts listening.
		addAccelerometer();
		Variable.LAT = "31.5";
		Variable.LNG = "120.3";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShakeRadiovisorInteractionActivity.class);
		if (!tryOut) {
			// These four extras are the ones the voice-print screen passes on after identifying a
			// programme; their keys must match exactly, spelling included.
			intent.putExtra("activity_id", "12").putExtra("title", "无锡新闻").putExtra("co_attend_password", "pw").putExtra("co_request_probality", "100");
		}
		ShakeRadiovisorInteractionActivity shake = Robolectric.buildActivity(ShakeRadiovisorInteractionActivity.class, intent).setup().get();
		// Waiting for win_record_now ensures the winners ticker has been requested before the
		// shake, so shake_state holds the names by the first assertion.
		lottery("win_record_now", 1);
		idleFor(100);
		shake();
		return shake;
	}

	/**
	 * The result arrives asynchronously, so this polls until the application's latest popup exists
	 * and is showing, then returns its content view for the id lookups.
	 */
	private static View pop() {
		runUntil("the result", () -> {
			PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return pop != null && pop.isShowing();
		});
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void aShakeWinsATicketWhoseDetailsOpen() throws Exception {
		ShakeRadiovisorInteractionActivity shake = shakeFor("shake/win", false);
		assertEquals("pw", lottery("win_record_now").get(0).query.get("password"));
		// Each winner entry in the ticker ends with three spaces, the last one included.
		assertEquals("张三 摇到了 电影票   李四 摇到了 现金券   ", text(shake.getWindow().getDecorView(), R.id.shake_state));

		View pop = pop();
		StandInBackend.Request isWin = lottery("is_win").get(0);
		assertEquals("tok", isWin.query.get("access_token"));
		assertEquals("pw", isWin.query.get("co_attend_password"));
		assertEquals("12", isWin.query.get("activity_id"));
		assertEquals("31.5", isWin.query.get("baidu_latitude"));
		assertEquals("120.3", isWin.query.get("baidu_longitude"));
		assertEquals("恭喜您，中奖啦！", text(pop, R.id.result_tip));
		assertEquals("电影票兑换券2张", text(pop, R.id.result_ticket_name));
		assertEquals("凭券到影院兑换", text(pop, R.id.result_ticket_brief));
		assertEquals(View.VISIBLE, pop.findViewById(R.id.result_ticket_ll).getVisibility());

		pop.findViewById(R.id.result_ok_tv).performClick();
		Intent detail = started(shake, ShakeRadiovisorWinningInformationActivity.class);
		assertEquals("601", detail.getStringExtra("id"));
		assertEquals("w77", detail.getStringExtra("win_temp_id"));
		assertTrue(detail.getBooleanExtra("from_shake", false));
	}

	@Test
	public void coinsStopTheWheelAtTheValueWon() throws Exception {
		shakeFor("shake/coins", false);
		View pop = pop();
		assertEquals("获得金币", text(pop, R.id.result_tip));
		assertEquals(View.VISIBLE, pop.findViewById(R.id.result_coins_ll).getVisibility());
		// The wheels animate after the popup shows; the idle time lets them stop before their
		// positions are read.
		idleFor(1500);
		assertEquals(8, ((WheelView) pop.findViewById(R.id.wheel_4)).getCurrentItem());
		// Wheels 1 to 4 end at 0, 2, 5 and 8.
		assertEquals(0, ((WheelView) pop.findViewById(R.id.wheel_1)).getCurrentItem());
		assertEquals(2, ((WheelView) pop.findViewById(R.id.wheel_2)).getCurrentItem());
		assertEquals(5, ((WheelView) pop.findViewById(R.id.wheel_3)).getCurrentItem());
	}

	@Test
	public void aFailedShakeRequestShowsNoWinAndMyPrizesOpenTheRecords() throws Exception {
		ShakeRadiovisorInteractionActivity shake = shakeFor("shake/records", false);
		View pop = pop();
		// In the records folder the is_win request fails, and the screen shows the no-win text
		// after exactly one request, without a retry.
		assertEquals(1, lottery("is_win").size());
		assertEquals("很遗憾，没有得奖！", text(pop, R.id.result_tip));
		pop.findViewById(R.id.result_presant_ll).performClick();
		started(shake, ShakeRadiovisorWinRecordActivity.class);
	}

	@Test
	public void theTryOutDrawsALocalPrizeWithoutAsking() throws Exception {
		// With tryOut set, no extras are sent, so the popup must appear without any is_win
		// request.
		shakeFor("shake/records", true);
		View pop = pop();
		assertTrue(lottery("is_win").isEmpty());
		assertEquals("好的，我知道了", text(pop, R.id.result_ok_tv));
	}
}
