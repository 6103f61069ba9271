/*
 * Checks the prize detail screen. An ordinary record loads through my_record_detail; with
 * from_shake set, it loads through prize_detail. The screen shows the prize's name, brief and
 * validity, and sets its button by the prize's state. For an unclaimed prize the button opens the
 * edit form with the id and win code; for a filled-in order it opens the order info; for an
 * expired prize it cannot be clicked.
 */
package com.zenbefen.android.wuxiwireless.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.zenbefen.android.wuxiwireless.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ShakeRadiovisorWinningInformationActivityTest extends ShakeTestBase {

	private ShakeRadiovisorWinningInformationActivity open(String folder, Intent extras) throws Exception {
		startBackend(folder);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShakeRadiovisorWinningInformationActivity.class).putExtras(extras);
		ShakeRadiovisorWinningInformationActivity detail = Robolectric.buildActivity(ShakeRadiovisorWinningInformationActivity.class, intent).setup().get();
		// A non-empty ticket name is the signal that the prize has loaded.
		runUntil("the prize", () -> text(detail, R.id.ticket_name).length() > 0);
		return detail;
	}

	private static String text(ShakeRadiovisorWinningInformationActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	@Test
	public void anUnclaimedPrizeShowsItsDetailsAndIsClaimed() throws Exception {
		ShakeRadiovisorWinningInformationActivity detail = open("shake/detail", new Intent().putExtra("id", "501"));
		assertEquals("501", lottery("my_record_detail").get(0).query.get("id"));
		assertEquals("电影票兑换券2张", text(detail, R.id.ticket_name));
		assertEquals("凭券到影院兑换", text(detail, R.id.detail_brief));
		// This instant is given in milliseconds and formatted in the default time zone, the same
		// way the screen's validity label is expected to be.
		String until = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date(1767196800000L));
		assertEquals("使用有效期" + until, text(detail, R.id.ticket_brief));
		assertEquals("立即领取", text(detail, R.id.detail_bt));

		detail.findViewById(R.id.detail_bt).performClick();
		Intent edit = started(detail, ShakeRadiovisorEditOrderActivity.class);
		assertEquals("501", edit.getStringExtra("id"));
		// w55 was not in the intent; it comes from the loaded record and is passed on to the form.
		assertEquals("w55", edit.getStringExtra("win_temp_id"));
	}

	@Test
	public void aPrizeJustWonIsReadFromThePrizeDetailAndClaimedWithItsWinCode() throws Exception {
		ShakeRadiovisorWinningInformationActivity detail = open("shake/detail",
				new Intent().putExtra("id", "601").putExtra("win_temp_id", "w77").putExtra("from_shake", true));
		// With from_shake set, the screen asks prize_detail rather than my_record_detail for the
		// same id.
		assertEquals("601", lottery("prize_detail").get(0).query.get("id"));
		assertEquals("Apple Watch", text(detail, R.id.ticket_name));
		detail.findViewById(R.id.detail_bt).performClick();
		Intent edit = started(detail, ShakeRadiovisorEditOrderActivity.class);
		// Here the win code comes from the intent and is passed through unchanged, along with
		// from_shake.
		assertEquals("w77", edit.getStringExtra("win_temp_id"));
		assertTrue(edit.getBooleanExtra("from_shake", false));
	}

	@Test
	public void aFilledInPrizeOpensItsOrderInfo() throws Exception {
		ShakeRadiovisorWinningInformationActivity detail = open("shake/order", new Intent().putExtra("id", "502"));
		assertEquals("查看详情", text(detail, R.id.detail_bt));
		detail.findViewById(R.id.detail_bt).performClick();
		assertEquals("502", started(detail, ShakeRadiovisorShowOrderInfoActivity.class).getStringExtra("id"));
	}

	@Test
	public void anExpiredPrizeCannotBeClaimed() throws Exception {
		ShakeRadiovisorWinningInformationActivity detail = open("shake/expired", new Intent().putExtra("id", "503"));
		Button button = (Button) detail.findViewById(R.id.detail_bt);
		assertEquals("已过期", button.getText().toString());
		// The expired state is enforced by making the button unclickable, which is what this
		// asserts.
		assertFalse(button.isClickable());
	}
}
