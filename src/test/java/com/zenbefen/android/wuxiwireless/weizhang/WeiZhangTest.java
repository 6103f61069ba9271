package com.zenbefen.android.wuxiwireless.weizhang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.WeiZhangHistoryBean;
import com.zenbefen.android.library.basewx.bean.WeiZhangRecodBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.SystemPropertyUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.pub_module.ImageViewerActivity;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;
import com.zenbefen.backend.StandInBackend;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class WeiZhangTest extends BackendTest {

	@After
	public void signOut() {
		// The token is static and would otherwise keep later tests signed in.
		Variable.SETTING_USER_TOKEN = "";
	}

	/**
	 * Builds a saved car in JS_WUXI with plate type "02" and province 苏; total, money and fen are
	 * what the list row shows.
	 */
	private static WeiZhangHistoryBean car(String hphm, String total, String money, String fen) {
		WeiZhangHistoryBean bean = new WeiZhangHistoryBean();
		bean.setCity("JS_WUXI");
		bean.setHpzl("02");
		bean.setHphm(hphm);
		bean.setCar_province("苏");
		bean.setTotal(total);
		bean.setTotalmoney(money);
		bean.setTotalfen(fen);
		bean.setTime("1");
		return bean;
	}

	/** Picks row position of a picker screen's list and returns the screen's result. */
	private static Intent pick(Activity picker, int position) {
		ListView list = (ListView) picker.findViewById(R.id.weizhang_select_list);
		// Waits until the list holds more than position rows, so the tap lands on a real row.
		idleUntil("the picker's rows", () -> list.getAdapter().getCount() > position);
		// The position is also passed as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(picker).getResultIntent();
	}

	@Test
	public void myCarsNeedASignInThenListTheSavedCarsAndALongPressDeletesOne() throws Exception {
		startBackend("traffic");
		ModuleActivity signedOut = Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("module_id", "violate")).setup().get();
		// With no token, the sign-in prompt shows in place of the list.
		assertEquals(View.VISIBLE, signedOut.findViewById(R.id.login_check_layout).getVisibility());

		SystemPropertyUtil.initSystemProperties(RuntimeEnvironment.getApplication(), null);
		Util.getFinalDb().save(car("12345", "1", "200", "3"));
		Variable.SETTING_USER_TOKEN = "tok";
		// Rebuilt after the token is set, the module must now host WeiZhangFragment and hide the
		// prompt.
		ModuleActivity module = Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("module_id", "violate")).setup().get();
		assertTrue(module.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof WeiZhangFragment);
		assertEquals(View.GONE, module.findViewById(R.id.login_check_layout).getVisibility());
		XListView list = (XListView) module.findViewById(R.id.xlistview);
		View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
		// The row joins province and plate ("苏" + "12345"), reads the total as an unhandled count,
		// and shows money and points negated: "200" becomes "-200" and "3" becomes "-3".
		assertEquals("苏12345", ((TextView) row.findViewById(R.id.weizhang_list_itemname)).getText().toString());
		assertEquals("未处理违章1次", ((TextView) row.findViewById(R.id.weizhang_list_iteminfo)).getText().toString());
		assertEquals("-200", ((TextView) row.findViewById(R.id.weizhang_list_itemmoney)).getText().toString());
		assertEquals("-3", ((TextView) row.findViewById(R.id.weizhang_list_itemfen)).getText().toString());

		row.performLongClick();
		// Confirms the delete dialog; the idle after it lets the posted removal run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The car is gone from the database and the empty layout takes the list's place.
		assertEquals(0, Util.getFinalDb().findAll(WeiZhangHistoryBean.class).size());
		assertEquals(View.VISIBLE, module.findViewById(R.id.weizhang_emptylayout).getVisibility());
	}

	@Test
	public void addingACarAsksItsCitysFieldsAndPickersThenQueriesIt() throws Exception {
		StandInBackend backend = startBackend("traffic");
		Variable.SETTING_USER_TOKEN = "tok";
		WeiZhangAddActivity add = Robolectric.buildActivity(WeiZhangAddActivity.class).setup().get();
		// Waits until the params reply for the default city has set the frame-number hint.
		idleUntil("the city's fields", () -> "请输入车架号后6位".equals(String.valueOf(((EditText) add.findViewById(R.id.vin_num_editText)).getHint())));
		assertEquals("JS_WUXI", backend.requests("/weizhang_get_params.php").get(0).query.get("city"));
		assertEquals("请输入车架号后6位", ((EditText) add.findViewById(R.id.vin_num_editText)).getHint().toString());
		assertEquals("请输入发动机号", ((EditText) add.findViewById(R.id.eng_num_editText)).getHint().toString());
		// Waits for the base-data request, which the pickers rely on.
		idleUntil("the base data", () -> backend.requests("/weizhang_get_base.php").size() == 1);

		add.findViewById(R.id.car_add_button).performClick();
		// Submitting an empty form only shows this toast and starts nothing.
		assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());

		add.findViewById(R.id.car_style_tv).performClick();
		Intent typeIntent = shadowOf(add).getNextStartedActivityForResult().intent;
		WeiZhangTypeActivity types = Robolectric.buildActivity(WeiZhangTypeActivity.class, typeIntent).setup().get();
		// Feeds the picker's result back against the same request intent, as the system would.
		shadowOf(add).receiveResult(typeIntent, Activity.RESULT_OK, pick(types, 0));
		// Type row 0 must come back as 大型汽车.
		assertEquals("大型汽车", text(add, R.id.car_style_tv));

		add.findViewById(R.id.car_area_editText).performClick();
		Intent abbrIntent = shadowOf(add).getNextStartedActivityForResult().intent;
		WeiZhangAbbrActivity abbrs = Robolectric.buildActivity(WeiZhangAbbrActivity.class, abbrIntent).setup().get();
		// Abbreviation row 1 must come back as 浙.
		shadowOf(add).receiveResult(abbrIntent, Activity.RESULT_OK, pick(abbrs, 1));
		assertEquals("浙", text(add, R.id.car_area_editText));

		add.findViewById(R.id.car_city_tv).performClick();
		// The province picker is started without a result; its row 0 starts the city picker with
		// CITY "JS".
		WeiZhangProvinceActivity provinces = Robolectric.buildActivity(WeiZhangProvinceActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
		pick(provinces, 0);
		Intent cityIntent = shadowOf(provinces).getNextStartedActivity();
		assertEquals("JS", cityIntent.getStringExtra(WeiZhangCityActivity.CITY));
		WeiZhangCityActivity cities = Robolectric.buildActivity(WeiZhangCityActivity.class, cityIntent).setup().get();
		pick(cities, 1);
		// The city reaches the form without receiveResult, and picking it finishes both pickers.
		idleUntil("the picked city", () -> "苏州".equals(text(add, R.id.car_city_tv)));
		assertTrue(provinces.isFinishing() && cities.isFinishing());
		assertEquals("JS", backend.requests("/weizhang_get_city.php").get(0).query.get("province"));
		// Changing the city asks for its fields again, this time for JS_SUZHOU.
		idleUntil("the new city's fields", () -> backend.requests("/weizhang_get_params.php").size() == 2);
		assertEquals("JS_SUZHOU", backend.requests("/weizhang_get_params.php").get(1).query.get("city"));

		((EditText) add.findViewById(R.id.car_num_editText)).setText("a1234");
		((EditText) add.findViewById(R.id.eng_num_editText)).setText("E9");
		((EditText) add.findViewById(R.id.vin_num_editText)).setText("123456");
		// Submitting a full form opens the record screen: the plate is upper-cased ("a1234" gives
		// "A1234"), type row 0 gives hpzl "01", and the vehicle-id number goes out as classno.
		add.findViewById(R.id.car_add_button).performClick();
		Intent query = shadowOf(add).getNextStartedActivity();
		assertEquals(WeiZhangRecordActivity.class.getName(), query.getComponent().getClassName());
		assertEquals("JS_SUZHOU", query.getStringExtra("city"));
		assertEquals("01", query.getStringExtra("hpzl"));
		assertEquals("A1234", query.getStringExtra("hphm"));
		assertEquals("浙", query.getStringExtra("car_province"));
		assertEquals("E9", query.getStringExtra("engineno"));
		assertEquals("123456", query.getStringExtra("classno"));
	}

	@Test
	public void theQueryShowsTotalsAndRowsKeepsOneHistoryRowAndClosesTheForm() throws Exception {
		StandInBackend backend = startBackend("traffic");
		Variable.SETTING_USER_TOKEN = "tok";
		// The form is built first so the test can later check that it closes after a successful
		// query.
		WeiZhangAddActivity add = Robolectric.buildActivity(WeiZhangAddActivity.class).setup().get();
		// An older row for the same plate, with totals 5, 900 and 9, which the query must replace.
		Util.getFinalDb().save(car("12345", "5", "900", "9"));
		Intent intent = new Intent().putExtra("city", "JS_WUXI").putExtra("hpzl", "02").putExtra("hphm", "12345")
				.putExtra("engineno", "E9").putExtra("classno", "123456").putExtra("car_province", "苏");
		WeiZhangRecordActivity record = Robolectric.buildActivity(WeiZhangRecordActivity.class, intent).setup().get();
		// Waits until the plate header is filled, which only happens after the reply.
		idleUntil("the records", () -> text(record, R.id.weizhang_checkout_no).length() > 0);

		StandInBackend.Request sent = backend.requests("/weizhang_get_query.php").get(0);
		// The plate sent is not the bare hphm extra: hphm "12345" with province 苏 must go out as
		// 苏B12345.
		assertEquals("苏B12345", sent.query.get("hphm"));
		assertEquals("JS_WUXI", sent.query.get("city"));
		assertEquals("02", sent.query.get("hpzl"));
		// The engine number is sent as fdjhm.
		assertEquals("E9", sent.query.get("fdjhm"));
		assertEquals("123456", sent.query.get("classno"));
		assertEquals("tok", sent.query.get("access_token"));
		assertEquals("车牌：苏B12345", text(record, R.id.weizhang_checkout_no));
		assertEquals("累计违章：2", text(record, R.id.weizhang_checkout_num));
		assertEquals("累计扣分：6", text(record, R.id.weizhang_checkout_fen));
		assertEquals("累计罚款：300", text(record, R.id.weizhang_checkout_money));
		XListView list = (XListView) record.findViewById(R.id.weizhang_checkout_list);
		View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
		assertEquals("未处理", ((TextView) row.findViewById(R.id.weizhang_list_status)).getText().toString());
		assertEquals("-200", ((TextView) row.findViewById(R.id.weizhang_list_itemmoney)).getText().toString());
		assertEquals("闯红灯", ((TextView) row.findViewById(R.id.weizhang_list_type)).getText().toString());
		// Data rows are the adapter count minus headers and footers, here 2.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		List<WeiZhangHistoryBean> history = Util.getFinalDb().findAll(WeiZhangHistoryBean.class);
		// One history row remains, rewritten with the reply's totals of 1 and 200; the saved 5 and
		// 900 are replaced, not duplicated.
		assertEquals(1, history.size());
		assertEquals("1", history.get(0).getTotal());
		assertEquals("200", history.get(0).getTotalmoney());
		// A successful query closes the add form.
		idleUntil("the form closing", add::isFinishing);

		row.performClick();
		Intent detail = shadowOf(record).getNextStartedActivity();
		assertEquals(WeiZhangRecordDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Tapping a row passes its detail bean as a serializable extra.
		assertEquals("太湖大道", ((WeiZhangRecodBean.WeiZhangRecodDetailBean) detail.getSerializableExtra(WeiZhangRecordDetailActivity.RecordDetail)).getArea());
	}

	@Test
	public void aViolationsDetailShowsItsTimePlaceMoneyAndPicture() throws Exception {
		Variable.SETTING_USER_TOKEN = "tok";
		WeiZhangRecodBean.WeiZhangRecodDetailBean bean = new WeiZhangRecodBean.WeiZhangRecodDetailBean();
		bean.setDate("2026-11-02 09:10");
		bean.setArea("太湖大道");
		bean.setAct("闯红灯");
		bean.setMoney("200");
		bean.setFen("6");
		// A handled flag of "1" must read as 已处理.
		bean.setHandled("1");
		bean.setXh_pic("weizhang/1.jpg?k=1");
		WeiZhangRecordDetailActivity detail = Robolectric.buildActivity(WeiZhangRecordDetailActivity.class,
				new Intent().putExtra(WeiZhangRecordDetailActivity.RecordDetail, bean)).setup().get();

		assertEquals("2026-11-02 09:10", text(detail, R.id.weizhangdetail_time));
		assertEquals("太湖大道", text(detail, R.id.weizhangdetail_area));
		assertEquals("闯红灯", text(detail, R.id.weizhangdetail_detail));
		assertEquals("200", text(detail, R.id.weizhangdetail_money));
		assertEquals("6", text(detail, R.id.weizhangdetail_fen));
		assertEquals("已处理", text(detail, R.id.weizhangdetail_handel));
		// The picture view shows because xh_pic is set.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.weizhangdetail_image).getVisibility());

		detail.findViewById(R.id.weizhangdetail_image).performClick();
		Intent viewer = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
		// The picture address already has a query, so access_token and _member_id are appended
		// with "&".
		assertTrue(viewer.getStringExtra("url").startsWith("weizhang/1.jpg?k=1&access_token=tok&_member_id="));
	}
}
