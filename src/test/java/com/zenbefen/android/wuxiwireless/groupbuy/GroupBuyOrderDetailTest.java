/*
 * Opens the group-buy order detail screen the way GroupBuyApi.goOrderDetail does, by catching the
 * intent it fires from a bare activity and building the expected class from that intent. Each case
 * then checks what the screen asks the backend for and what it shows. The voucher case ("1") sends
 * the location and follows the pay button to GoPayActivity. The shipped case ("2") shows the
 * courier, receiver and fee.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.constant.Constants;
import com.zenbefen.android.wuxiwireless.groupbuy.util.GroupBuyApi;
import com.zenbefen.backend.StandInBackend;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class GroupBuyOrderDetailTest extends GroupBuyOrderTestBase {

	/**
	 * Variable.LNG and LAT are process-wide statics, so restoring the defaults keeps the
	 * coordinates set by one test out of the next test's requests.
	 */
	@After
	public void defaultPlace() {
		Variable.LNG = Constants.DEFAULT_LNG;
		Variable.LAT = Constants.DEFAULT_LAT;
	}

	/** The detail screen as GroupBuyApi.goOrderDetail opens it. */
	private <T extends Activity> T detail(String goWhich, Class<T> expected) {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		GroupBuyApi.goOrderDetail(from, goWhich, "GB1001");
		// started() waits for the intent that goOrderDetail fired and asserts its target class, so
		// a goWhich that maps to the wrong screen fails here; the activity is then built from that
		// same intent, so its extras reach onCreate.
		return Robolectric.buildActivity(expected, started(from, expected)).setup().get();
	}

	@Test
	public void theVoucherOrderShowsItsGoodsVouchersAndAPayButtonWhileUnpaid() throws Exception {
		Variable.LNG = "120.3";
		Variable.LAT = "31.5";
		Activity screen = detail("1", GroupBuyOrderDetialActivity.class);
		View root = screen.getWindow().getDecorView();
		// Only index.php requests whose a is detail are counted; the first one must carry the
		// order number and the coordinates set above.
		StandInBackend.Request request = await("/index.php", "detail", 1).get(0);
		assertEquals("GB1001", request.query.get("order_number"));
		assertEquals("120.3", request.query.get("longitude"));
		assertEquals("31.5", request.query.get("latitude"));
		// The views fill in after the response arrives, so the fields are read only once the order
		// number is showing.
		idleUntil("the order", () -> "GB1001".equals(text(root, "groupbuy_order_detail_ordernum")));
		assertEquals("双人套餐", text(root, "groupbuy_order_detail_top_name"));
		assertEquals("¥ 9.9", text(root, "groupbuy_order_detail_top_price"));
		assertEquals("2", text(root, "groupbuy_order_detail_num"));
		assertEquals("老街饭店", text(root, "groupbuy_order_detail_shop_name"));
		LinearLayout tickets = (LinearLayout) find(root, "groupbuy_order_detail_ticket_layout");
		assertEquals(2, tickets.getChildCount());
		assertEquals("券码01：8800123", text(tickets.getChildAt(0), "groupbuy_order_detail_ticket_item_no"));
		assertEquals("已使用", text(tickets.getChildAt(1), "groupbuy_order_detail_ticket_item_isused"));
		assertEquals(View.VISIBLE, find(root, "groupbuy_order_detail_paybut").getVisibility());

		tap(find(root, "groupbuy_order_detail_paybut"));
		Intent pay = started(screen, GoPayActivity.class);
		// The pay screen gets its values in the bundle under "order", and the price there has no
		// currency prefix.
		assertEquals("9.9", pay.getBundleExtra("order").getString("ORDER_PRICE"));
		assertEquals("GB1001", pay.getBundleExtra("order").getString("ORDER_NUMBER"));
	}

	@Test
	public void theShippedOrderShowsItsExpressReceiverAndFee() {
		Activity screen = detail("2", GroupBuyOrderDetialTypeTwoActivity.class);
		View root = screen.getWindow().getDecorView();
		// This layout puts a label before the order number, so the wait compares the whole text
		// rather than the bare number.
		idleUntil("the order", () -> {
			idleFor(100);
			return "订单号：GB1001".equals(text(root, "groupbuy_order_detail_ordernum"));
		});
		assertEquals("承运快递:顺丰", text(root, "groupbuy_order_detail_express_name"));
		assertEquals("快递单号：SF123", text(root, "groupbuy_order_detail_express_num"));
		assertEquals(View.VISIBLE, find(root, "groupbuy_order_detail_express_num_layout").getVisibility());
		assertEquals("张三", text(root, "groupbuy_order_commit_address_name"));
		assertEquals("江苏省无锡市滨湖区湖滨路8号", text(root, "groupbuy_order_commit_address"));
		assertEquals("10", text(root, "groupbuy_order_detail_fare"));
		assertEquals("已发货", text(root, "groupbuy_order_detail_statue"));
	}
}
