/*
 * Drives the verification-code flow in two places. On the change-phone screen, a valid code stores
 * the new mobile and closes the screen. On the order commit screen with no saved mobile, the typed
 * phone goes into the order form after its code is checked.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zenbefen.android.library.basewx.bean.GroupBuyGoodsBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.backend.StandInBackend;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GroupBuyPhoneTest extends GroupBuyOrderTestBase {

	@Test
	public void aNewNumberIsSentACodeAndSetOnceTheCodeIsValid() throws Exception {
		Activity screen = Robolectric.buildActivity(GroupBuyChangePhoneActivity.class).setup().get();
		View root = screen.getWindow().getDecorView();
		((EditText) find(root, "groupbuy_change_verified_phone")).setText("13912345678");
		find(root, "groupbuy_change_verified_send").performClick();
		// The send button fires a send_sms request whose mobile parameter is the typed number.
		assertEquals("13912345678", await("/index.php", "send_sms", 1).get(0).query.get("mobile"));
		// After the code is sent, the button label starts counting down, and the button must stop
		// taking clicks.
		idleUntil("the countdown", () -> text(root, "groupbuy_change_verified_send").startsWith("重新获取("));
		assertTrue(!find(root, "groupbuy_change_verified_send").isClickable());

		((EditText) find(root, "groupbuy_change_verified_code")).setText("6666");
		find(root, "groupbuy_change_commit_but").performClick();
		// With no action filter, the second index.php request is the code check. It is identified
		// by __hgActionType rather than by an a parameter.
		StandInBackend.Request check = await("/index.php", null, 2).get(1);
		assertEquals("groupbuy/groupbuy_verifycode.php", check.query.get("__hgActionType"));
		assertEquals("6666", check.query.get("verifycode"));
		idleUntil("closed", () -> screen.isFinishing());
		// The stored mobile is read only after the screen is finishing, once the code check has
		// succeeded.
		assertEquals("13912345678", Variable.SETTING_USER_MOBILE);
	}

	@Test
	public void withoutASavedNumberTheVoucherOrderTakesAPhoneAndItsCode() throws Exception {
		// Blanking the mobile that the base setup stores is what makes the commit screen show its
		// verification layout.
		Variable.SETTING_USER_MOBILE = "";
		GroupBuyGoodsBean goods = new GroupBuyGoodsBean();
		goods.setId("5");
		goods.setTitle("双人套餐");
		goods.setPromote_price("9.9");
		Activity commit = Robolectric.buildActivity(GroupBuyOrderCommitActivity.class,
				new Intent().putExtra("GOODS_INFO_BEAN", goods)).setup().get();
		View root = commit.getWindow().getDecorView();
		assertEquals(View.VISIBLE, find(root, "groupbuy_order_commit_verified_layout").getVisibility());
		((EditText) find(root, "groupbuy_order_commit_verified_phone")).setText("13912345678");
		find(root, "groupbuy_order_commit_verified_send").performClick();
		await("/index.php", "send_sms", 1);
		((EditText) find(root, "groupbuy_order_commit_verified_code")).setText("6666");
		tap(find(root, "groupbuy_order_commit_but"));
		StandInBackend.Request order = await("/index.php", "setOrder", 1).get(0);
		// The order is a form POST, so the phone is read from the decoded body; the earlier code
		// check is read from its query.
		Map<String, String> form = form(order.body);
		assertEquals("13912345678", form.get("receive_phone"));
		// Index 0 is the send_sms request, so index 1 among all index.php requests is the code
		// check.
		assertEquals("6666", sent("/index.php", null).get(1).query.get("verifycode"));
		// The pay screen starting is the only check that the order went through.
		started(commit, GoPayActivity.class);
	}
}
