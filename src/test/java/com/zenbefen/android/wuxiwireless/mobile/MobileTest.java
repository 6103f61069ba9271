/*
 * Tests the telephone directory screens against the "telephone" backend folder: the module's
 * category list, paging of sub-categories, a category's numbers, an entry's detail and its offline
 * copy, an empty answer, and the correction form. Dialing always goes through a confirmation
 * dialog. confirmDial accepts it and returns the started intent, whose data is the tel: URI.
 * Screens are linked by checking the intent each click starts, then building the next activity
 * with the same extras.
 */
package com.zenbefen.android.wuxiwireless.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.DBDetailBean;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.backend.StandInBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MobileTest extends BackendTest {

	/** Confirms the latest dialog and returns the dial intent it started. */
	private static Intent confirmDial(Activity activity) {
		// Assumes the latest dialog is the dial confirmation. Idling the main looper lets the
		// click's follow-up work start the dial activity before the next started intent is read.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void categoriesOpenTheirSubCategoriesOrTheirNumbers() throws Exception {
		startBackend("telephone");
		Activity module = Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("module_id", "telephone")).setup().get();
		ListView list = (ListView) module.findViewById(R.id.listView);
		// Once both categories are listed, the row views exist, so their views can be looked up
		// directly on the activity.
		idleUntil("the categories", () -> rows(list) == 2);
		assertEquals("政府", ((TextView) module.findViewById(R.id.mobile_item_name_1)).getText().toString());

		// The first category must open the sub-category screen with id "1". The second must go
		// straight to its numbers list with id "2".
		module.findViewById(R.id.mobile_item_layout_1).performClick();
		Intent sub = shadowOf(module).getNextStartedActivity();
		assertEquals(MobileActivity.class.getName(), sub.getComponent().getClassName());
		assertEquals("1", sub.getStringExtra("id"));
		module.findViewById(R.id.mobile_item_layout_2).performClick();
		Intent numbers = shadowOf(module).getNextStartedActivity();
		assertEquals(MobileListActivity.class.getName(), numbers.getComponent().getClassName());
		assertEquals("2", numbers.getStringExtra("id"));
	}

	@Test
	public void loadingMoreCategoriesAsksForTheEntriesAfterTheListedOnes() throws Exception {
		StandInBackend backend = startBackend("telephone");
		FragmentActivity sub = Robolectric.buildActivity(MobileActivity.class,
				new Intent().putExtra("id", "1").putExtra("name", "政府")).setup().get();
		// The sub-category list lives in a fragment placed in android.R.id.content, so the list is
		// looked up inside the fragment's view.
		MobileFragment fragment = (MobileFragment) sub.getSupportFragmentManager().findFragmentById(android.R.id.content);
		ListView list = (ListView) fragment.getView().findViewById(R.id.listView);
		idleUntil("the sub-categories", () -> rows(list) == 2);
		assertEquals("1", backend.requests("/phone_know_sort.php").get(0).query.get("id"));

		// onLoadMore is called directly instead of scrolling. The next request must carry offset
		// "3" and keep the category id.
		fragment.onLoadMore();
		idleUntil("the next page", () -> rows(list) == 3);
		StandInBackend.Request more = backend.requests("/phone_know_sort.php").get(1);
		assertEquals("3", more.query.get("offset"));
		assertEquals("1", more.query.get("id"));
	}

	@Test
	public void aCategorysNumbersDialFromTheIconAndOpenTheirDetail() throws Exception {
		StandInBackend backend = startBackend("telephone");
		MobileListActivity numbers = Robolectric.buildActivity(MobileListActivity.class,
				new Intent().putExtra("id", "2").putExtra("name", "银行")).setup().get();
		ListView list = (ListView) numbers.findViewById(R.id.listView);
		idleUntil("the numbers", () -> rows(list) == 2);
		assertEquals("2", backend.requests("/phone_know.php").get(0).query.get("sort_id"));
		// The first data row is the child that comes after the header views.
		View first = list.getChildAt(list.getHeaderViewsCount());
		assertEquals("工商银行", ((TextView) first.findViewById(R.id.mobile_item_name)).getText().toString());
		assertEquals("95588", ((TextView) first.findViewById(R.id.mobile_item_mobile)).getText().toString());

		// Tapping the phone icon must dial the row's number after confirmation. Tapping the row
		// itself must open the detail for entry "31".
		first.findViewById(R.id.mibile_item_tel_icon).performClick();
		assertEquals("tel:95588", confirmDial(numbers).getData().toString());
		first.performClick();
		Intent detail = shadowOf(numbers).getNextStartedActivity();
		assertEquals(MobileDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("31", detail.getStringExtra("id"));
	}

	@Test
	public void anEntryShowsItsNumbersToDialAndIsCachedForOffline() throws Exception {
		startBackend("telephone");
		MobileDetailActivity detail = Robolectric.buildActivity(MobileDetailActivity.class, new Intent().putExtra("id", "31")).setup().get();
		TextView name = (TextView) detail.findViewById(R.id.mobile_detail_name);
		idleUntil("the entry", () -> "工商银行".equals(name.getText().toString()));
		assertEquals("www.icbc.com.cn", ((TextView) detail.findViewById(R.id.mobile_detail_net)).getText().toString());
		assertEquals("国有商业银行", ((TextView) detail.findViewById(R.id.mobile_detail_brief)).getText().toString());
		LinearLayout numbers = (LinearLayout) detail.findViewById(R.id.mobile_detail_mobile_layout);
		// Each number of the entry gets its own child view. The second one is labelled "挂失" and
		// dials its own number.
		assertEquals(2, numbers.getChildCount());
		View lost = numbers.getChildAt(1);
		assertEquals("挂失", ((TextView) lost.findViewById(R.id.tel_name)).getText().toString());
		lost.performClick();
		assertEquals("tel:0510-80000000", confirmDial(detail).getData().toString());
		// The detail answer is saved as a DBDetailBean keyed by the full request URL from
		// Util.getUrl.
		assertNotNull(Util.find(Util.getFinalDb(), DBDetailBean.class, Util.getUrl("phone_know_detail.php?id=31", null)));

		backend.stop();
		// With the backend stopped, a new detail screen must show the name right after setup, with
		// no idling, which can only come from the saved row.
		MobileDetailActivity offline = Robolectric.buildActivity(MobileDetailActivity.class, new Intent().putExtra("id", "31")).setup().get();
		assertEquals("工商银行", ((TextView) offline.findViewById(R.id.mobile_detail_name)).getText().toString());
	}

	@Test
	public void anEmptyEntryAnswerShowsTheRetryLayout() throws Exception {
		// The "telephone-empty" folder gives an empty entry answer. That must show the retry
		// layout and leave nothing saved.
		startBackend("telephone-empty");
		MobileDetailActivity detail = Robolectric.buildActivity(MobileDetailActivity.class, new Intent().putExtra("id", "31")).setup().get();
		View failure = detail.findViewById(R.id.loading_failure_layout);
		idleUntil("the retry layout", () -> failure.getVisibility() == View.VISIBLE);
		assertTrue(Util.getFinalDb().findAll(DBDetailBean.class).isEmpty());
	}

	@Test
	public void aCorrectionFromTheDetailIsSentAndTheScreenCloses() throws Exception {
		StandInBackend backend = startBackend("telephone");
		MobileDetailActivity detail = Robolectric.buildActivity(MobileDetailActivity.class, new Intent().putExtra("id", "31")).setup().get();
		TextView name = (TextView) detail.findViewById(R.id.mobile_detail_name);
		idleUntil("the entry", () -> "工商银行".equals(name.getText().toString()));
		// The correction button is found by its text.
		findText(detail.getWindow().getDecorView(), "纠错").performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(MobileCorrectActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("工商银行", intent.getStringExtra("name"));

		MobileCorrectActivity correct = Robolectric.buildActivity(MobileCorrectActivity.class, intent).setup().get();
		((EditText) correct.findViewById(R.id.mobile_correct_edit)).setText("挂失电话已换");
		View submit = correct.findViewById(R.id.submit_btn);
		// Walks up from submit_btn to the first ancestor that has a click listener, and clicks
		// that view.
		while (!submit.hasOnClickListeners()) {
			submit = (View) submit.getParent();
		}
		submit.performClick();
		// The screen finishing marks the send as done. The request must carry the entry id as
		// contentid and the typed text as content.
		idleUntil("the correction to be sent", correct::isFinishing);
		StandInBackend.Request sent = backend.requests("/comment_create.php").get(0);
		assertEquals("31", sent.query.get("contentid"));
		assertEquals("挂失电话已换", sent.query.get("content"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("提交成功"));
	}
}
