/*
 * Tests the prize-claim form. Each test opens the form with extras naming a won prize and waits
 * until data loaded from a backend folder sets the submit button's label. It then fills the name,
 * phone and address fields and submits. The recorded lottery requests and their queries are
 * checked, and the next started activity must be the order info screen. One label means a new
 * claim sent as reg_prize, the other an existing order updated with my_record_update, and a
 * malformed phone must stop any request.
 */
package com.zenbefen.android.wuxiwireless.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.backend.StandInBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ShakeRadiovisorEditOrderActivityTest extends ShakeTestBase {

	/**
	 * A null folder reuses a backend the caller has already started. The wait on the button text
	 * is the signal that loading has finished, because the label depends on the order's state.
	 */
	private ShakeRadiovisorEditOrderActivity open(String folder, Intent extras, String button) throws Exception {
		if (folder != null) {
			startBackend(folder);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShakeRadiovisorEditOrderActivity.class).putExtras(extras);
		ShakeRadiovisorEditOrderActivity edit = Robolectric.buildActivity(ShakeRadiovisorEditOrderActivity.class, intent).setup().get();
		runUntil("the prize", () -> button.equals(((TextView) edit.findViewById(R.id.input_btn)).getText().toString()));
		return edit;
	}

	private static void fill(ShakeRadiovisorEditOrderActivity edit, String name, String tel, String address) {
		((EditText) edit.findViewById(R.id.input_name)).setText(name);
		((EditText) edit.findViewById(R.id.input_tel)).setText(tel);
		((EditText) edit.findViewById(R.id.input_detail)).setText(address);
		// Submitting is asynchronous; callers wait for the resulting request through lottery with
		// a count.
		edit.findViewById(R.id.input_btn).performClick();
	}

	@Test
	public void aClaimIsSentAndOpensTheOrderInfo() throws Exception {
		ShakeRadiovisorEditOrderActivity edit = open("shake/detail", new Intent().putExtra("id", "501").putExtra("win_temp_id", "w55"), "确认提交");
		assertEquals("电影票兑换券2张", ((TextView) edit.findViewById(R.id.ticket_name)).getText().toString());
		fill(edit, "赵六", "13900000000", "中山路2号");

		// Index 0 is the single claim; lottery waits until at least one reg_prize request has been
		// recorded.
		StandInBackend.Request claim = lottery("reg_prize", 1).get(0);
		assertEquals("w55", claim.query.get("win_temp_id"));
		assertEquals("0", claim.query.get("receive_type"));
		assertEquals("赵六", claim.query.get("receive_user_name"));
		assertEquals("13900000000", claim.query.get("phone"));
		assertEquals("中山路2号", claim.query.get("address"));
		assertEquals("501", started(edit, ShakeRadiovisorShowOrderInfoActivity.class).getStringExtra("id"));
		assertTrue(ShadowToast.showedToast("领取成功"));
	}

	@Test
	public void aFilledInOrderIsPrefilledAndUpdated() throws Exception {
		ShakeRadiovisorEditOrderActivity edit = open("shake/order", new Intent().putExtra("id", "502"), "确认修改");
		assertEquals("王五", ((EditText) edit.findViewById(R.id.input_name)).getText().toString());
		assertEquals("人民路1号", ((EditText) edit.findViewById(R.id.input_detail)).getText().toString());
		edit.findViewById(R.id.input_btn).performClick();
		StandInBackend.Request update = lottery("my_record_update", 1).get(0);
		// w57 is not in the intent; it comes from the order loaded from shake/order, so an update
		// reuses the server's win code.
		assertEquals("w57", update.query.get("win_temp_id"));
		assertEquals("13800000000", update.query.get("phone"));
		started(edit, ShakeRadiovisorShowOrderInfoActivity.class);
	}

	@Test
	public void aPrizeJustWonClosesWithItsDetailOnceClaimed() throws Exception {
		startBackend("shake/detail");
		// The detail screen is opened first and left running, because the final wait requires that
		// a claim made with from_shake set also finishes it.
		ShakeRadiovisorWinningInformationActivity detail = Robolectric.buildActivity(ShakeRadiovisorWinningInformationActivity.class,
				new Intent().putExtra("id", "601").putExtra("from_shake", true)).setup().get();
		Intent won = new Intent().putExtra("id", "601").putExtra("win_temp_id", "w77").putExtra("from_shake", true);
		// The null folder keeps the backend started above rather than restarting it.
		ShakeRadiovisorEditOrderActivity edit = open(null, won, "确认提交");
		fill(edit, "赵六", "13900000000", "中山路2号");
		assertEquals("w77", lottery("reg_prize", 1).get(0).query.get("win_temp_id"));
		runUntil("both closed", () -> edit.isFinishing() && detail.isFinishing());
	}

	@Test
	public void aTenDigitPhoneIsRefusedAndNothingSent() throws Exception {
		ShakeRadiovisorEditOrderActivity edit = open("shake/detail", new Intent().putExtra("id", "501"), "确认提交");
		// The phone has ten digits, one fewer than the eleven in the accepted case, so the form
		// must refuse it.
		fill(edit, "赵六", "1390000000", "中山路2号");
		// Idling first gives any request time to be sent, so the empty list below shows that none
		// was sent rather than that one was still pending.
		idleFor(500);
		assertTrue(ShadowToast.showedToast("请填入正确手机号"));
		assertTrue(lottery("reg_prize").isEmpty());
	}
}
