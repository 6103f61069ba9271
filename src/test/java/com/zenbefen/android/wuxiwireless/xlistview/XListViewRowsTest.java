/*
 * Checks that XListView lists put two header rows before their data, so that a tap at adapter
 * position 2 opens the first item. It covers my appointments, opened through WUtil.goFixedModule
 * with a token set, and galleries, opened as module "tuji". Both tests use the "shared-lists"
 * replies, and tapFirstRow returns the intent that the tap starts.
 */
package com.zenbefen.android.wuxiwireless.xlistview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.hospital.HospitalMyOrderListActivity;
import com.zenbefen.android.wuxiwireless.hospital.HospitalOrderDetailActivity;
import com.zenbefen.android.wuxiwireless.photo.PhotoDetailActivity;
import com.zenbefen.android.wuxiwireless.utils.WUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Lists count two rows before their data: a tap on the first data row opens the first item. */
public class XListViewRowsTest extends BackendTest {

	private static Intent tapFirstRow(Activity activity) {
		XListView list = (XListView) activity.findViewById(R.id.list_view);
		// More than 2 rows means at least one data row past the two headers.
		idleUntil("the rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		assertEquals(2, list.getHeaderViewsCount());
		// Position 2 is the first data row.
		shadowOf(list).performItemClick(2);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void myAppointmentsFirstRowOpensTheFirstOrder() throws Exception {
		startBackend("shared-lists");
		Variable.SETTING_USER_TOKEN = "tok-9";
		// A plain activity only hosts goFixedModule, which must start the order list.
		Activity mine = Robolectric.buildActivity(Activity.class).setup().get();
		WUtil.goFixedModule(mine, "wodeyiyuan");
		Intent open = shadowOf(mine).getNextStartedActivity();
		assertEquals(HospitalMyOrderListActivity.class.getName(), open.getComponent().getClassName());
		Activity orders = Robolectric.buildActivity(HospitalMyOrderListActivity.class, open).setup().get();
		Intent detail = tapFirstRow(orders);
		assertEquals(HospitalOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The first order's id from the reply must be passed on.
		assertEquals("701", detail.getStringExtra("id"));
	}

	@Test
	public void galleriesFirstRowOpensTheFirstGallery() throws Exception {
		startBackend("shared-lists");
		ModuleActivity module = Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("module_id", "tuji")).setup().get();
		Intent detail = tapFirstRow(module);
		assertEquals(PhotoDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The first gallery's id from the reply must be passed on.
		assertEquals("31", detail.getStringExtra("id"));
	}
}
