/*
 * Tests the group-buy address screens with helpers from GroupBuyOrderTestBase such as find, text,
 * await, form and started. The list screen is opened with or without a current address. Its rows
 * are checked for a masked phone, a joined address and a checkmark on the row whose id matches the
 * passed address. Load-more, tap-to-return, long-press delete and back are also exercised. The
 * create screen is checked for its empty-name toast and for area picking through
 * GroupBuySelectAddressActivity, whose result is fed back by hand. The form posted for new and
 * edited addresses is checked too.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.zenbefen.android.library.basewx.bean.GroupBuyAddressBean;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;
import com.zenbefen.backend.StandInBackend;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GroupBuyAddressTest extends GroupBuyOrderTestBase {

	/**
	 * Id 12 is the address the list marks with its checkmark and the one a tap or back returns in
	 * these tests.
	 */
	private static GroupBuyAddressBean address(String id) {
		GroupBuyAddressBean bean = new GroupBuyAddressBean();
		bean.setId(id);
		bean.setIs_default("1");
		bean.setConsignee_name("张三");
		bean.setTelephone("13700001234");
		bean.setProvince_text("江苏省");
		bean.setCity_text("无锡市");
		bean.setArea_text("滨湖区");
		bean.setAddress("湖滨路8号");
		return bean;
	}

	/** The list's rows, as its adapter makes them. */
	private static View[] rows(Activity screen) {
		ListView list = (ListView) find(screen.getWindow().getDecorView(), "listView");
		// Each poll advances the clock 100 ms so posted loading runs, until the wrapped adapter
		// holds the 2 served addresses.
		idleUntil("the addresses", () -> {
			idleFor(100);
			return list.getAdapter() != null && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2;
		});
		// Without measure and layout the ListView has no child views; 480 by 1600 pixels is tall
		// enough for both rows to be laid out.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		// Children are indexed from the first visible position, headers included. At the top with
		// one header, for example, 1 − 0 = 1, so children 1 and 2 are the two address rows.
		int first = list.getHeaderViewsCount() - list.getFirstVisiblePosition();
		return new View[] { list.getChildAt(first), list.getChildAt(first + 1) };
	}

	/**
	 * Depth-first search that returns the first ListView found, or null; the area screen's list is
	 * found by type because no id is used for it.
	 */
	private static ListView listIn(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = listIn(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void theRowsShowTheAddressesLoadMoreAndATapReturnsOne() {
		Activity screen = Robolectric.buildActivity(GroupBuyAddressListActivity.class,
				new Intent().putExtra("address", address("12"))).setup().get();
		View[] rows = rows(screen);
		assertEquals("李四", text(rows[0], "groupbuy_address_item_address_name"));
		assertEquals("139****2222", text(rows[0], "groupbuy_address_item_address_phone"));
		assertEquals("江苏省无锡市梁溪区人民路1号", text(rows[0], "groupbuy_address_item_address_address"));
		assertEquals(View.GONE, find(rows[0], "groupbuy_address_item_checkmark").getVisibility());
		assertEquals(View.VISIBLE, find(rows[1], "groupbuy_address_item_checkmark").getVisibility());

		((XListView.IXListViewListener) screen).onLoadMore();
		// The second list request asks from offset 2, the number of addresses already loaded.
		assertEquals("2", await("/showContactUser.php", null, 2).get(1).query.get("offset"));
		ListView list = (ListView) find(screen.getWindow().getDecorView(), "listView");
		idleUntil("the next page added", () -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 4);

		// rows[1] is the row for id 12, captured before load-more; tapping it finishes with
		// RESULT_OK and that address as "bean".
		rows[1].performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("12", ((GroupBuyAddressBean) shadowOf(screen).getResultIntent().getSerializableExtra("bean")).getId());
	}

	@Test
	public void aLongPressDeletesAndBackSendsAReplacementEvenWhenOpenedWithoutAnAddress() {
		Activity screen = Robolectric.buildActivity(GroupBuyAddressListActivity.class).setup().get();
		View[] rows = rows(screen);
		rows[0].performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认删除地址？", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming deletes row 0's address, id 11, and the list then reloads with a second
		// showContactUser request.
		assertEquals("11", await("/deleteContactUser.php", null, 1).get(0).query.get("id"));
		await("/showContactUser.php", null, 2);
		idleFor(500);

		// Opened without an address, back still returns RESULT_OK with the remaining address 12
		// after row 0 was deleted.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("12", ((GroupBuyAddressBean) shadowOf(screen).getResultIntent().getSerializableExtra("bean")).getId());
	}

	@Test
	public void aNewAddressIsCheckedPostedAndTheScreenCloses() throws Exception {
		Activity screen = Robolectric.buildActivity(GroupBuyCreatAddressActivity.class).setup().get();
		View root = screen.getWindow().getDecorView();
		find(root, "groupbuy_add_address_but").performClick();
		// The empty name is caught first, before any area or request.
		assertEquals("请添加收货人", ShadowToast.getTextOfLatestToast());
		((EditText) find(root, "groupbuy_create_address_name")).setText("王五");
		((EditText) find(root, "groupbuy_create_address_phone")).setText("13655556666");
		((EditText) find(root, "groupbuy_create_address_detail")).setText("中山路2号");

		find(root, "groupbuy_create_address_selectaddress").performClick();
		Intent pick = started(screen, GroupBuySelectAddressActivity.class);
		Activity areas = Robolectric.buildActivity(GroupBuySelectAddressActivity.class, pick).setup().get();
		ListView areaList = listIn(areas.getWindow().getDecorView());
		// Each pick replaces the list with the next level, so item 0 is the province, then the
		// city, then the district.
		for (String name : new String[] { "江苏省", "无锡市", "梁溪区" }) {
			assertEquals(name, areaList.getAdapter().getItem(0));
			areaList.performItemClick(null, 0, 0);
		}
		// The picker's result is handed back to the create screen by hand, as Robolectric does not
		// pass results between built activities.
		shadowOf(screen).receiveResult(pick, shadowOf(areas).getResultCode(), shadowOf(areas).getResultIntent());
		// Picked areas are shown joined with commas, while the form carries them as separate
		// fields.
		assertEquals("江苏省,无锡市,梁溪区", text(root, "groupbuy_create_address"));

		find(root, "groupbuy_add_address_but").performClick();
		StandInBackend.Request add = await("/addContactUser.php", null, 1).get(0);
		Map<String, String> form = form(add.body);
		assertEquals("王五", form.get("consignee_name"));
		assertEquals("13655556666", form.get("telephone"));
		assertEquals("江苏省", form.get("province_text"));
		assertEquals("梁溪区", form.get("area_text"));
		assertEquals("中山路2号", form.get("address"));
		// A new address is posted as not default.
		assertEquals("0", form.get("is_default"));
		idleUntil("closed", () -> screen.isFinishing());
	}

	@Test
	public void anEditedAddressIsPostedToItsId() throws Exception {
		Activity screen = Robolectric.buildActivity(GroupBuyCreatAddressActivity.class,
				new Intent().putExtra("bean", address("12")).putExtra("isModify", true)).setup().get();
		View root = screen.getWindow().getDecorView();
		// An address being edited shows its province, city and area joined without separators,
		// unlike freshly picked areas.
		assertEquals("江苏省无锡市滨湖区", text(root, "groupbuy_create_address"));
		find(root, "groupbuy_add_address_but").performClick();
		StandInBackend.Request edit = await("/editContactUser.php", null, 1).get(0);
		assertEquals("12", edit.query.get("id"));
		// The edit keeps the bean's default flag, 1, and posts to the bean's id 12 as a query
		// parameter.
		assertEquals("1", form(edit.body).get("is_default"));
		idleUntil("closed", () -> screen.isFinishing());
	}
}
