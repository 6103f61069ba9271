package com.zenbefen.android.wuxiwireless.hospital;

import static com.zenbefen.android.wuxiwireless.hospital.HospitalTest.prefs;
import static com.zenbefen.android.wuxiwireless.hospital.HospitalTest.start;
import static com.zenbefen.android.wuxiwireless.hospital.HospitalTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.backend.StandInBackend;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Booking, patients and their cards, my appointments and followed doctors. */
public class HospitalBookingTest extends BackendTest {

	@After
	public void signOut() {
		// The token is static, so clearing it keeps later tests signed out. The anonymous booking
		// check depends on that.
		Variable.SETTING_USER_TOKEN = "";
	}

	/**
	 * Builds the extras a booking page is opened with. S1, H1 and DR1 are the ids the later
	 * assertions expect to find in the requests and saved preferences.
	 */
	private static Intent schedule() {
		return new Intent().putExtra("id", "71").putExtra("schedule_id", "S1").putExtra("hospital_id", "H1")
				.putExtra("department_id", "D1").putExtra("doctor_id", "DR1");
	}

	/**
	 * The click goes to the parent of submit_btn, the same pattern the help tests use for their
	 * forms.
	 */
	private static void submit(Activity activity) {
		((View) activity.findViewById(R.id.submit_btn).getParent()).performClick();
	}

	/**
	 * Presses the positive button of the most recent AlertDialog; deletions and the appointment
	 * cancellation send nothing until this is done.
	 */
	private static void confirmLatestDialog() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Every field is filled with a fixed value except the id card, which the caller passes in.
	 * That lets one form be filled twice to test both the rejected and the accepted number.
	 */
	private static void fill(Activity form, String idCard) {
		((EditText) form.findViewById(R.id.patient_edit_name)).setText("李四");
		((TextView) form.findViewById(R.id.patient_edit_sex)).setText("女");
		((EditText) form.findViewById(R.id.patient_edit_card)).setText(idCard);
		((EditText) form.findViewById(R.id.patient_edit_phone)).setText("13800001111");
		((TextView) form.findViewById(R.id.patient_edit_brithday)).setText("1995-6-7");
	}

	@Test
	public void bookingAsksToLogInElsePicksACardedPatientAndOrders() throws Exception {
		StandInBackend backend = startBackend("hospital");
		HospitalReservationsActivity anonymous = start(HospitalReservationsActivity.class, schedule());
		// With no token, the login layout shows instead of the booking form.
		assertEquals(View.VISIBLE, anonymous.findViewById(R.id.login_layout).getVisibility());

		Variable.SETTING_USER_TOKEN = "tok-9";
		HospitalReservationsActivity booking = start(HospitalReservationsActivity.class, schedule());
		// The price text appears only after the schedules.php response is shown. The time
		// assertion on the next line relies on that same response.
		idleUntil("the slot", () -> "挂号费用：￥15".equals(text(booking, R.id.reservations_price)));
		assertEquals("就诊时间：2026-12-20 周日 上午", text(booking, R.id.reservations_time));
		assertEquals("S1", backend.requests("/schedules.php").get(0).query.get("schedule_id"));

		booking.findViewById(R.id.reservations_patient_layout).performClick();
		// The patient list is started for a result with from="selected". In that mode a tapped
		// patient is returned to the booking page rather than opened for editing.
		Intent pick = shadowOf(booking).getNextStartedActivityForResult().intent;
		assertEquals(HospitalPatientListActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals("selected", pick.getStringExtra("from"));
		HospitalPatientListActivity patients = start(HospitalPatientListActivity.class, pick);
		ListView list = (ListView) patients.findViewById(R.id.list_view);
		idleUntil("the patients", () -> rows(list) == 2);
		Map<String, String> query = backend.requests("/patient_list.php").get(0).query;
		assertEquals("tok-9", query.get("access_token"));
		assertEquals("H1", query.get("hospital_id"));
		// Position 2 is patient 81, who has a card. The list finishes with result code 222 and
		// patient_id 81.
		list.performItemClick(null, 2, 0);
		assertTrue(patients.isFinishing());
		assertEquals(222, shadowOf(patients).getResultCode());
		Intent chosen = shadowOf(patients).getResultIntent();
		assertEquals("81", chosen.getStringExtra("patient_id"));

		// Separately built activities are not connected, so the result is delivered by hand. The
		// booking page then shows the patient's name and enables confirmation.
		shadowOf(booking).receiveResult(pick, 222, chosen);
		assertEquals("王小明", text(booking, R.id.reservations_patient_name));
		assertTrue(booking.findViewById(R.id.reservations_comfirm_btn).isEnabled());
		booking.findViewById(R.id.reservations_comfirm_btn).performClick();
		// The share layout appearing is the sign that the order succeeded. The booking page has
		// also saved the hospital and doctor ids under the keys that the home screen in
		// HospitalTest reads.
		idleUntil("the order", () -> booking.findViewById(R.id.reservations_share_layout).getVisibility() == View.VISIBLE);
		Map<String, String> order = backend.requests("/yuyue_order.php").get(0).query;
		assertEquals("81", order.get("patient_id"));
		assertEquals("S1", order.get("schedule_id"));
		assertEquals("tok-9", order.get("access_token"));
		assertEquals("H1", prefs().get("hospital_hospital_id", ""));
		assertEquals("DR1", prefs().get("hospital_doctor_id", ""));
	}

	@Test
	public void aPatientWithoutACardIsSentToAddOne() throws Exception {
		startBackend("hospital");
		Variable.SETTING_USER_TOKEN = "tok-9";
		Intent pick = new Intent().putExtra("from", "selected").putExtra("hospital_id", "H1");
		HospitalPatientListActivity patients = start(HospitalPatientListActivity.class, pick);
		ListView list = (ListView) patients.findViewById(R.id.list_view);
		idleUntil("the patients", () -> rows(list) == 2);
		// Position 3 is patient 82. The test expects a toast and a detail screen for id 82 with
		// hospital H1, and no result returned to a booking page.
		list.performItemClick(null, 3, 0);
		assertEquals("请添加就诊卡", ShadowToast.getTextOfLatestToast());
		Intent detail = started(patients, HospitalPatientDetailActivity.class);
		assertEquals("82", detail.getStringExtra("id"));
		assertEquals("H1", detail.getStringExtra("hospital_id"));
	}

	@Test
	public void addingAPatientChecksTheIdNumberThenSendsTheForm() throws Exception {
		StandInBackend backend = startBackend("hospital");
		Variable.SETTING_USER_TOKEN = "tok-9";
		HospitalPatientListActivity patients = start(HospitalPatientListActivity.class, new Intent().putExtra("from", "edit"));
		// The test calls onMenuClick with 103 and expects a blank HospitalPatientDetailActivity to
		// be started.
		patients.onMenuClick(103, null);
		HospitalPatientDetailActivity form = start(HospitalPatientDetailActivity.class, started(patients, HospitalPatientDetailActivity.class));

		// A 10-character id number is rejected with a toast, and no patient_add.php request is
		// sent.
		fill(form, "3202001995");
		submit(form);
		assertEquals("身份证号码格式不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.requests("/patient_add.php").isEmpty());

		// An 18-character number ending in X is accepted. Its fields are sent as typed, so the
		// birthday goes out unpadded as "1995-6-7".
		fill(form, "32020019950607222X");
		submit(form);
		idleUntil("the patient", () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(form.isFinishing());
		Map<String, String> added = backend.requests("/patient_add.php").get(0).query;
		assertEquals("李四", added.get("patient_name"));
		assertEquals("32020019950607222X", added.get("id_card"));
		assertEquals("1995-6-7", added.get("birthday"));
		assertEquals("tok-9", added.get("access_token"));
	}

	@Test
	public void aPatientOpensWithTheirCardsAndIsUpdatedOrDeleted() throws Exception {
		StandInBackend backend = startBackend("hospital");
		Variable.SETTING_USER_TOKEN = "tok-9";
		HospitalPatientListActivity patients = start(HospitalPatientListActivity.class, new Intent().putExtra("from", "edit"));
		ListView list = (ListView) patients.findViewById(R.id.list_view);
		idleUntil("the patients", () -> rows(list) == 2);
		list.performItemClick(null, 2, 0);
		Intent open = started(patients, HospitalPatientDetailActivity.class);
		assertEquals("81", open.getStringExtra("id"));

		// Opened with id 81, the form loads the patient and adds one row to the cards container
		// for each card; here there is one.
		HospitalPatientDetailActivity form = start(HospitalPatientDetailActivity.class, open);
		idleUntil("the patient", () -> "王小明".equals(text(form, R.id.patient_edit_name)));
		LinearLayout cards = (LinearLayout) form.findViewById(R.id.patient_edit_patient_card_info_container);
		assertEquals(1, cards.getChildCount());
		assertEquals("市人民医院", text(cards.getChildAt(0), R.id.item_name));
		// Tapping a card row opens the card detail with that card's id and number.
		cards.getChildAt(0).performClick();
		Intent card = started(form, HospitalPatientCardDetailActivity.class);
		assertEquals("91", card.getStringExtra("id"));
		assertEquals("C001", card.getStringExtra("card_num"));

		// Nothing is typed before this submit, so the cellphone sent in patient_update.php is the
		// value loaded for patient 81.
		submit(form);
		idleUntil("the update", () -> "编辑成功".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> updated = backend.requests("/patient_update.php").get(0).query;
		assertEquals("81", updated.get("id"));
		assertEquals("13912345678", updated.get("cellphone"));

		form.findViewById(R.id.patient_edit_delete_btn).performClick();
		confirmLatestDialog();
		idleUntil("the deletion", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("81", backend.requests("/patient_delete.php").get(0).query.get("id"));
	}

	@Test
	public void addingACardChoosesItsHospitalFromTheList() throws Exception {
		StandInBackend backend = startBackend("hospital");
		// With patient_id but no card id, the card screen adds a new card. Tapping the hospital
		// field requests a hospital list with count=1000 and offers it in a dialog; item 0 sets
		// the name shown and hospital_id H1.
		Intent intent = new Intent().putExtra("patient_id", "81").putExtra("name", "王小明").putExtra("cellphone", "13912345678");
		HospitalPatientCardDetailActivity card = start(HospitalPatientCardDetailActivity.class, intent);
		card.findViewById(R.id.patient_edit_hospital).performClick();
		idleUntil("the hospitals", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("1000", backend.requests("/hospital_list.php").get(0).query.get("count"));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("市人民医院", text(card, R.id.patient_edit_hospital));
		((EditText) card.findViewById(R.id.patient_edit_card)).setText("C009");
		submit(card);
		idleUntil("the card", () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(card.isFinishing());
		Map<String, String> added = backend.requests("/card_add.php").get(0).query;
		assertEquals("81", added.get("patient_id"));
		assertEquals("H1", added.get("hospital_id"));
		assertEquals("C009", added.get("card_num"));
	}

	@Test
	public void aCardIsUpdatedOrDeleted() throws Exception {
		StandInBackend backend = startBackend("hospital");
		// With a card id and card_num, the screen edits that card and first loads the name of
		// hospital H1 to show.
		Intent intent = new Intent().putExtra("id", "91").putExtra("patient_id", "81").putExtra("hospital_id", "H1").putExtra("card_num", "C001");
		HospitalPatientCardDetailActivity card = start(HospitalPatientCardDetailActivity.class, intent);
		idleUntil("the hospital name", () -> "市人民医院".equals(text(card, R.id.patient_edit_hospital)));
		((EditText) card.findViewById(R.id.patient_edit_card)).setText("C002");
		submit(card);
		idleUntil("the update", () -> "编辑成功".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> updated = backend.requests("/card_update.php").get(0).query;
		assertEquals("91", updated.get("id"));
		assertEquals("C002", updated.get("card_num"));

		card.findViewById(R.id.patient_edit_delete_btn).performClick();
		confirmLatestDialog();
		idleUntil("the deletion", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("91", backend.requests("/card_delete.php").get(0).query.get("id"));
	}

	@Test
	public void aCardAddedDuringABookingReturnsThePatientToIt() throws Exception {
		startBackend("hospital");
		Variable.SETTING_USER_TOKEN = "tok-9";
		// The booking page is kept as a controller so that a new intent can be delivered to this
		// same instance later.
		ActivityController<HospitalReservationsActivity> booking = Robolectric.buildActivity(HospitalReservationsActivity.class, schedule()).setup();
		// With from="select", saving a card starts HospitalReservationsActivity with patient_id
		// 82.
		Intent intent = new Intent().putExtra("patient_id", "82").putExtra("name", "王小红").putExtra("hospital_id", "H1")
				.putExtra("from", "select").putExtra("id_card", "320200199202021234");
		HospitalPatientCardDetailActivity card = start(HospitalPatientCardDetailActivity.class, intent);
		((EditText) card.findViewById(R.id.patient_edit_card)).setText("C010");
		submit(card);
		idleUntil("the card", () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		Intent back = started(card, HospitalReservationsActivity.class);
		assertEquals("82", back.getStringExtra("patient_id"));

		// Delivering the intent through newIntent reaches the existing booking page, which then
		// shows the patient and enables confirmation.
		booking.newIntent(back);
		assertEquals("王小红", text(booking.get(), R.id.reservations_patient_name));
		assertTrue(booking.get().findViewById(R.id.reservations_comfirm_btn).isEnabled());
	}

	@Test
	public void aWaitingAppointmentIsCancelled() throws Exception {
		StandInBackend backend = startBackend("hospital");
		Variable.SETTING_USER_TOKEN = "tok-9";
		HospitalOrderDetailActivity order = start(HospitalOrderDetailActivity.class, new Intent().putExtra("id", "701"));
		// The cancel button's label appears only once the appointment has loaded, so the status
		// check after it rests on the same response.
		idleUntil("the appointment", () -> "取消预约".equals(text(order, R.id.order_cancel_btn)));
		assertEquals("待就诊", text(order, R.id.order_status));
		order.findViewById(R.id.order_cancel_btn).performClick();
		confirmLatestDialog();
		idleUntil("the cancellation", () -> "取消预约成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(order.isFinishing());
		// The cancellation sends both the appointment id and the token, and the screen finishes
		// afterwards.
		Map<String, String> cancel = backend.requests("/yuyue_cancel.php").get(0).query;
		assertEquals("701", cancel.get("id"));
		assertEquals("tok-9", cancel.get("access_token"));
	}

	@Test
	public void followedDoctorsAreListedAndOpenedElseTheNoDataView() throws Exception {
		StandInBackend backend = startBackend("hospital");
		Variable.SETTING_USER_TOKEN = "tok-9";
		HospitalMyDoctorListActivity mine = start(HospitalMyDoctorListActivity.class, new Intent());
		ListView list = (ListView) mine.findViewById(R.id.list_view);
		// The single followed doctor sits at position 2 and opens doctor 51.
		idleUntil("the doctors", () -> rows(list) == 1);
		assertEquals("tok-9", backend.requests("/attention_list.php").get(0).query.get("access_token"));
		list.performItemClick(null, 2, 0);
		assertEquals("51", started(mine, HospitalDoctorDetailActivity.class).getStringExtra("id"));
		backend.stop();

		// The "hospital-empty" backend returns no followed doctors, so the no-data layout shows.
		startBackend("hospital-empty");
		HospitalMyDoctorListActivity none = start(HospitalMyDoctorListActivity.class, new Intent());
		idleUntil("the no-data view", () -> none.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
	}
}
