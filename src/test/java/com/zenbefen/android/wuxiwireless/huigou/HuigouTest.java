/*
 * Robolectric tests for the huigou module: the deal list in ModuleActivity, the guest and
 * signed-in views of my deals, HuigouDetailActivity and the order form in HuigouSubmitActivity.
 * Each test starts the backend with the "huigou" fixture and builds an activity from an Intent. It
 * waits with idleUntil for responses to reach the views, then checks the views, the next started
 * Intent and the query strings the backend recorded. Sign-in is the static
 * Variable.SETTING_USER_TOKEN, which several tests set and the @After method clears.
 */
package com.zenbefen.android.wuxiwireless.huigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.backend.StandInBackend;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HuigouTest extends BackendTest {

	/**
	 * Runs after every test: the token is a static field seen by every activity, so a "tok-9" left
	 * behind would make a later guest case look signed in.
	 */
	@After
	public void signOut() {
		Variable.SETTING_USER_TOKEN = "";
	}

	@Test
	public void dealsAreListedAndATapOpensTheDeal() throws Exception {
		startBackend("huigou");
		ModuleActivity deals = Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("module_id", "huigou")).setup().get();
		// Rows appear only after a response, so the test waits until a row's sale-number view
		// exists before reading it.
		idleUntil("the deals", () -> deals.findViewById(R.id.item_sale_num) != null);
		assertEquals("销量：120", text(deals, R.id.item_sale_num));
		assertEquals("158", text(deals, R.id.item_cheap_price_num));
		// The sale-number view sits two levels below its row, and the row's parent is the
		// ListView; if the row layout nests differently, this cast breaks.
		ListView list = (ListView) ((View) deals.findViewById(R.id.item_sale_num).getParent().getParent()).getParent();
		// The click is at position 2, and the expected id "301" checks that this position maps to
		// the matching deal's id in the started Intent.
		list.performItemClick(list.getChildAt(2), 2, 0);
		Intent deal = shadowOf(deals).getNextStartedActivity();
		assertEquals(HuigouDetailActivity.class.getName(), deal.getComponent().getClassName());
		assertEquals("301", deal.getStringExtra("id"));
	}

	@Test
	public void myDealsAskForALoginElseShowTheEmptyPage() throws Exception {
		StandInBackend backend = startBackend("huigou");
		ModuleActivity guest = Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("module_id", "huigou")).setup().get();
		((RadioGroup) guest.findViewById(R.id.live_tag_group)).getChildAt(1).performClick();
		// One idle lets the tab switch take effect; a guest gets the login prompt, so there is no
		// request to wait for.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, guest.findViewById(R.id.huigou_my_cheap_login).getVisibility());

		// Set before a second activity is built, because the first one was created as a guest and
		// keeps that view.
		Variable.SETTING_USER_TOKEN = "tok-9";
		ModuleActivity mine = Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("module_id", "huigou")).setup().get();
		((RadioGroup) mine.findViewById(R.id.live_tag_group)).getChildAt(1).performClick();
		idleUntil("my deals", () -> mine.findViewById(R.id.huigou_my_cheap_nodata_layout).getVisibility() == View.VISIBLE);
		// The my-deals request must carry the token as access_token.
		assertTrue(backend.requests("/my_cheap.php").stream().anyMatch(r -> "tok-9".equals(r.query.get("access_token"))));
	}

	@Test
	public void aCurrentDealOffersAnOrderAndItsRetryAsksForTheProductAgain() throws Exception {
		StandInBackend backend = startBackend("huigou");
		HuigouDetailActivity deal = Robolectric.buildActivity(HuigouDetailActivity.class, new Intent().putExtra("id", "301")).setup().get();
		// The detail counts as loaded once the left footer button shows the order label, which
		// only a current deal offers.
		idleUntil("the deal", () -> "立即下单".equals(text(deal, R.id.huigou_detail_footer_left_btn)));
		assertEquals("优惠价：158", text(deal, R.id.huigou_detail_preferential_price));
		assertEquals("销量：120", text(deal, R.id.huigou_detail_sales));

		// Clicking the failure layout retries. Waiting for a second product_detail request, with
		// no my_cheap_detail request at all, shows the retry asks for the product again.
		deal.findViewById(R.id.loading_failure_layout).performClick();
		idleUntil("the retry", () -> backend.requests("/product_detail.php").size() == 2);
		assertTrue(backend.requests("/my_cheap_detail.php").isEmpty());

		deal.findViewById(R.id.huigou_detail_footer_left_btn).performClick();
		Intent order = shadowOf(deal).getNextStartedActivity();
		assertEquals(HuigouSubmitActivity.class.getName(), order.getComponent().getClassName());
		// id_limit comes from the deal's data and is passed on so the order form can enforce it.
		assertEquals("2", order.getStringExtra("id_limit"));
	}

	@Test
	public void anOrderChecksItsLimitThenSendsTheBuyer() throws Exception {
		StandInBackend backend = startBackend("huigou");
		Variable.SETTING_USER_TOKEN = "tok-9";
		Intent intent = new Intent().putExtra("id", "301").putExtra("need_address", "1").putExtra("need_email", "0").putExtra("prod_url", "")
				.putExtra("title", "太湖蟹礼券").putExtra("amount", "50").putExtra("id_limit", "2").putExtra("preferential_price", "158");
		HuigouSubmitActivity order = Robolectric.buildActivity(HuigouSubmitActivity.class, intent).setup().get();
		((EditText) order.findViewById(R.id.huigou_submit_name_input)).setText("小李");
		((EditText) order.findViewById(R.id.huigou_submit_tel_input)).setText("13912345678");
		((EditText) order.findViewById(R.id.huigou_submit_address_input)).setText("太湖大道1号");
		((EditText) order.findViewById(R.id.huigou_submit_num_input)).setText("3");
		// A quantity of 3 against an id_limit of 2 is refused at once with a toast, so no waiting
		// is needed.
		order.findViewById(R.id.huigou_submit_btn).performClick();
		assertEquals("您一次最多只能订购2件商品", ShadowToast.getTextOfLatestToast());

		((EditText) order.findViewById(R.id.huigou_submit_num_input)).setText("2");
		order.findViewById(R.id.huigou_submit_btn).performClick();
		// With the quantity lowered to 2 the order goes out, and the test waits for the success
		// toast.
		idleUntil("the order", () -> "下单成功，请留意短信".equals(ShadowToast.getTextOfLatestToast()));
		// get(0) works only because the refused attempt sent no order_create request.
		StandInBackend.Request sent = backend.requests("/order_create.php").get(0);
		assertEquals("2", sent.query.get("product_num"));
		assertEquals("太湖大道1号", sent.query.get("address"));
		assertEquals("tok-9", sent.query.get("access_token"));
	}

	@Test
	public void anEmptiedQuantityIsRefusedOnSubmitAndCountsFromOneOnAdd() throws Exception {
		StandInBackend backend = startBackend("huigou");
		Variable.SETTING_USER_TOKEN = "tok-9";
		Intent intent = new Intent().putExtra("id", "301").putExtra("need_address", "0").putExtra("need_email", "0").putExtra("amount", "50").putExtra("id_limit", "2");
		HuigouSubmitActivity order = Robolectric.buildActivity(HuigouSubmitActivity.class, intent).setup().get();
		((EditText) order.findViewById(R.id.huigou_submit_name_input)).setText("小李");
		((EditText) order.findViewById(R.id.huigou_submit_tel_input)).setText("13912345678");
		EditText num = (EditText) order.findViewById(R.id.huigou_submit_num_input);
		// An empty quantity is the case under test; submit must treat it as zero and refuse it.
		num.setText("");
		order.findViewById(R.id.huigou_submit_btn).performClick();
		assertEquals("订单数不能为零", ShadowToast.getTextOfLatestToast());

		// Add on an empty field starts counting from 1 instead of failing to parse the text.
		order.findViewById(R.id.huigou_submit_add_btn).performClick();
		assertEquals("1", num.getText().toString());
		// Gives a wrongly sent order time to be recorded, so that the empty check means something.
		Thread.sleep(300);
		assertTrue(backend.requests("/order_create.php").isEmpty());
	}
}
