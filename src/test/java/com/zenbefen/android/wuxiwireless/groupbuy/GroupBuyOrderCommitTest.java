/*
 * Follows an order from the commit screen to payment. It covers the voucher order, the sign-in
 * check, the shipped order that uses the default address, a missing address, and paying through
 * BCPay. commitIntent starts from GroupBuyApi.goCommitOrder, so the goods' which_order picks the
 * commit screen: null picks the first and "1" picks the second. payScreen builds the pay screen
 * from GroupBuyApi.payOrder and waits for its two pay rows. BCPay records each request and returns
 * whatever result the test has set. The @After method sets it back to "FAIL" and clears the
 * record.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenbefen.android.library.basewx.bean.GroupBuyGoodsBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.groupbuy.util.GroupBuyApi;
import com.zenbefen.android.wuxiwireless.user.LoginActivity;
import com.zenbefen.backend.StandInBackend;

import cn.beecloud.BCPay;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class GroupBuyOrderCommitTest extends GroupBuyOrderTestBase {

	/**
	 * BCPay state is static, so a "SUCCESS" result or an old request would otherwise reach the
	 * next test.
	 */
	@After
	public void unpaid() {
		BCPay.setTestResult("FAIL");
		BCPay.getRequests().clear();
	}

	/**
	 * Goods with id 5, price 9.9 and a purchase limit of 2. whichOrder chooses between the two
	 * commit screens.
	 */
	private static GroupBuyGoodsBean goods(String whichOrder) {
		GroupBuyGoodsBean goods = new GroupBuyGoodsBean();
		goods.setId("5");
		goods.setTitle("双人套餐");
		goods.setPromote_price("9.9");
		goods.setLimitnum("2");
		goods.setWhich_order(whichOrder);
		return goods;
	}

	/** The commit screen as the goods detail opens it (GroupBuyApi.goCommitOrder). */
	static Intent commitIntent(GroupBuyGoodsBean goods, Class<?> expected) {
		// A plain activity is enough to start from, because only the intent that goCommitOrder
		// starts is used.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		GroupBuyApi.goCommitOrder(from, goods);
		return started(from, expected);
	}

	/** The pay screen for an order of the given price, as the commit screen opens it, with its pay methods shown. */
	private static GoPayActivity payScreen(String price) {
		// Two pay rows are expected from the server's pay method list, and the screen is used only
		// after they appear.
		Activity commit = Robolectric.buildActivity(Activity.class).setup().get();
		GroupBuyApi.payOrder(commit, "双人套餐", price, "GB1001");
		GoPayActivity pay = Robolectric.buildActivity(GoPayActivity.class, started(commit, GoPayActivity.class)).setup().get();
		LinearLayout rows = (LinearLayout) pay.findViewById(R.id.gopay_paytype_layout);
		idleUntil("the pay methods", () -> {
			idleFor(100);
			return rows.getChildCount() == 2;
		});
		return pay;
	}

	@Test
	public void aVoucherOrderIsPostedWithTheSavedNumberAndOpensPayment() throws Exception {
		Activity commit = Robolectric.buildActivity(GroupBuyOrderCommitActivity.class,
				commitIntent(goods(null), GroupBuyOrderCommitActivity.class)).setup().get();
		View root = commit.getWindow().getDecorView();
		// The saved phone number is shown masked, but the full number is sent as receive_phone.
		assertEquals("138****0000", text(root, "groupbuy_order_commit_phone"));
		// Starting from 1, the first add gives 2. The second add goes over the limit of 2, so it
		// shows the limit toast and the count stays 2. The total is 2 × 9.9 = 19.8.
		find(root, "groupbuy_order_commit_add").performClick();
		find(root, "groupbuy_order_commit_add").performClick();
		assertEquals("购买数量限制为2个", ShadowToast.getTextOfLatestToast());
		assertEquals("2", text(root, "groupbuy_order_commit_ed"));
		assertEquals("¥ 19.8", text(root, "groupbuy_order_commit_totalprice"));

		tap(find(root, "groupbuy_order_commit_but"));
		StandInBackend.Request order = await("/index.php", "setOrder", 1).get(0);
		Map<String, String> form = form(order.body);
		assertEquals("13800000000", form.get("receive_phone"));
		// The info field is a JSON list of goods id, module sign and quantity, with num carrying
		// the chosen count.
		assertEquals("[{\"id\":\"5\",\"moduleSign\":\"groupbuy\",\"num\":2}]", form.get("info"));
		assertEquals("tok", order.query.get("access_token"));
		Intent pay = started(commit, GoPayActivity.class);
		Bundle bundle = pay.getBundleExtra("order");
		assertEquals("9.9", bundle.getString("ORDER_PRICE"));
		assertEquals("GB1001", bundle.getString("ORDER_NUMBER"));
		assertEquals("双人套餐", bundle.getString("ORDER_INFO"));
	}

	@Test
	public void buyingWithoutATokenSignsInFirst() {
		Variable.SETTING_USER_TOKEN = "";
		// Without a token, goCommitOrder starts LoginActivity instead of a commit screen.
		commitIntent(goods(null), LoginActivity.class);
	}

	@Test
	public void aShippedOrderTakesTheDefaultAddressAddsTheFareAndIsPosted() throws Exception {
		GroupBuyGoodsBean goods = goods("1");
		// With a fee of 10 and quantity 1, the total is 9.9 + 10 = 19.9.
		goods.setFee("10");
		Activity commit = Robolectric.buildActivity(GroupBuyOrderCommitTypeTwoActivity.class,
				commitIntent(goods, GroupBuyOrderCommitTypeTwoActivity.class)).setup().get();
		View root = commit.getWindow().getDecorView();
		idleUntil("the default address", () -> {
			idleFor(100);
			return "张三".equals(text(root, "groupbuy_order_commit_address_name"));
		});
		assertEquals("137****1234", text(root, "groupbuy_order_commit_address_phone"));
		assertEquals("江苏省无锡市滨湖区湖滨路8号", text(root, "groupbuy_order_commit_address"));
		assertEquals(View.GONE, find(root, "groupbuy_order_commit_add_address_layout").getVisibility());
		assertEquals("¥ 19.9", text(root, "groupbuy_order_commit_total_price"));

		tap(find(root, "groupbuy_order_commit_but"));
		Map<String, String> form = form(await("/index.php", "setOrder", 1).get(0).body);
		assertEquals("张三", form.get("receive_name"));
		assertEquals("13700001234", form.get("receive_phone"));
		// The default address is split into two parts: the region up to the district goes in
		// receive_addr and the street goes in receive_addr_info.
		assertEquals("江苏省无锡市滨湖区", form.get("receive_addr"));
		assertEquals("湖滨路8号", form.get("receive_addr_info"));
		assertEquals("[{\"id\":\"5\",\"moduleSign\":\"groupbuy\",\"num\":1}]", form.get("info"));
		Intent pay = started(commit, GoPayActivity.class);
		assertEquals("GB1001", pay.getBundleExtra("order").getString("ORDER_NUMBER"));
	}

	@Test
	public void aShippedOrderWithoutAnAddressIsNotPosted() throws Exception {
		// The backend is restarted with the "groupbuy-order-rejected" data, so that no default
		// address comes back.
		backend.stop();
		startBackend("groupbuy-order-rejected");
		Activity commit = Robolectric.buildActivity(GroupBuyOrderCommitTypeTwoActivity.class,
				new Intent().putExtra("GOODS_INFO_BEAN", goods("1"))).setup().get();
		View root = commit.getWindow().getDecorView();
		// The screen asks showContactUser.php for the default address, and only then is it known
		// that there is none.
		await("/showContactUser.php", null, 1);
		idleUntil("no address", () -> find(root, "groupbuy_order_commit_address_layout").getVisibility() == View.GONE);
		tap(find(root, "groupbuy_order_commit_but"));
		// Without an address, the commit stops at a toast, and no setOrder request is ever sent.
		assertEquals("缺少收货地址!", ShadowToast.getTextOfLatestToast());
		find(root, "groupbuy_order_commit_add_address_layout").performClick();
		started(commit, GroupBuyAddressListActivity.class);
		assertTrue(sent("/index.php", "setOrder").isEmpty());
	}

	@Test
	public void payingIsUnpaidUnlessTheTestSetsSuccessThenTheOrderDetailOpens() throws Exception {
		Activity commit = Robolectric.buildActivity(GroupBuyOrderCommitActivity.class,
				new Intent().putExtra("GOODS_INFO_BEAN", goods(null))).setup().get();
		GroupBuyApi.payOrder(commit, "双人套餐", "9.9", "GB1001");
		Intent payIntent = started(commit, GoPayActivity.class);
		GoPayActivity pay = Robolectric.buildActivity(GoPayActivity.class, payIntent).setup().get();
		LinearLayout rows = (LinearLayout) pay.findViewById(R.id.gopay_paytype_layout);
		idleUntil("the pay methods", () -> {
			idleFor(100);
			return rows.getChildCount() == 2;
		});
		assertEquals("支付宝", text(rows.getChildAt(0), "gopay_paytype_name"));
		assertEquals("微信支付", text(rows.getChildAt(1), "gopay_paytype_name"));
		// The first pay row starts out selected, shown by its checkmark drawable.
		assertEquals(R.drawable.gopay_pay_check, shadowOf(((ImageView) find(rows.getChildAt(0), "gopay_paytype_checkmark")).getDrawable()).getCreatedFromResId());

		tap(pay.findViewById(R.id.gopay_paybut));
		awaitToast("支付失败");
		Object[] request = BCPay.getRequests().get(0);
		assertEquals("ALI", request[0]);
		assertEquals("双人套餐", request[1]);
		// The amount goes to BCPay in fen: 9.9 becomes 990.
		assertEquals(990, request[2]);
		assertEquals("GB1001", request[3]);
		// A failed payment keeps the pay screen open so the user can try again.
		assertFalse(pay.isFinishing());

		BCPay.setTestResult("SUCCESS");
		tap(pay.findViewById(R.id.gopay_paybut));
		idleUntil("paid", () -> pay.isFinishing());
		// On success the pay screen finishes with result code 1. Passing that result back to the
		// commit screen makes it open the order detail and finish.
		assertEquals(1, shadowOf(pay).getResultCode());
		shadowOf(commit).receiveResult(payIntent, 1, shadowOf(pay).getResultIntent());
		assertEquals("GB1001", started(commit, GroupBuyOrderDetialActivity.class).getStringExtra("orderNumber"));
		assertTrue(commit.isFinishing());
	}

	@Test
	public void aPriceInTheMillionsIsChargedToTheFen() throws Exception {
		GoPayActivity pay = payScreen("1234567.89");
		tap(pay.findViewById(R.id.gopay_paybut));
		// 1234567.89 must become exactly 123456789 fen, with no fen lost on such a large price.
		assertEquals(123456789, BCPay.getRequests().get(0)[2]);
	}

	@Test
	public void choosingAlipayPaysWithAlipayWhenTheServerDoesNotMarkItBeeCloud() throws Exception {
		backend.stop();
		// The "groupbuy-order-alipay-not-bc" data changes how the server marks the first pay
		// method.
		startBackend("groupbuy-order-alipay-not-bc");
		GoPayActivity pay = payScreen("9.9");
		LinearLayout rows = (LinearLayout) pay.findViewById(R.id.gopay_paytype_layout);
		assertEquals("支付宝", text(rows.getChildAt(0), "gopay_paytype_name"));
		rows.getChildAt(0).performClick();
		tap(pay.findViewById(R.id.gopay_paybut));
		// Even with this marking, choosing the first row still sends a BCPay request with channel
		// "ALI".
		assertEquals("ALI", BCPay.getRequests().get(0)[0]);
	}
}
