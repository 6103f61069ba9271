package com.zenbefen.android.wuxiwireless.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.file.SharedPreferenceService;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.backend.StandInBackend;


import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Hospital home, choosing a hospital, department and doctor, following a doctor, and the rules. */
public class HospitalTest extends BackendTest {

	@After
	public void signOut() {
		Variable.SETTING_USER_TOKEN = "";
	}

	/**
	 * Returns the preference store where the hospital choices are saved under keys such as
	 * hospital_hospital_id.
	 */
	static SharedPreferenceService prefs() {
		return SharedPreferenceService.getInstance(RuntimeEnvironment.getApplication());
	}

	/** The pager page that holds the view with this id. */
	static View page(Activity activity, int id) {
		// Only the pages the pager currently holds as children are searched. If none contains the
		// id, an AssertionError with a message is thrown instead of a null being returned.
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(id) != null) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page holds the view");
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume, so its views exist and its
		// first loads have been started.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static Intent started(Activity from, Class<?> to) {
		// Each call takes the next queued started intent. Successive calls therefore check
		// successive starts, and a click that started nothing ends in a NullPointerException.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void homeShowsTheSavedChoicesElsePromptsAndRefusesThePickers() throws Exception {
		StandInBackend backend = startBackend("hospital");
		// With all three ids saved, the home screen fills the names from the backend and asks
		// doctor_list.php for department D1.
		prefs().put("hospital_hospital_id", "H1");
		prefs().put("hospital_department_id", "D1");
		prefs().put("hospital_doctor_id", "DR1");
		ModuleActivity module = start(ModuleActivity.class, new Intent().putExtra("module_id", "hospital"));
		View root = module.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
		idleUntil("the saved choices", () -> "张医生".equals(text(root, R.id.doctor_name)) && "心内科".equals(text(root, R.id.department_name)));
		assertEquals("市人民医院", text(root, R.id.hospital_name));
		assertEquals("中山路1号", text(root, R.id.hospital_address));
		assertEquals("D1", backend.requests("/doctor_list.php").get(0).query.get("department_id"));
		// The five buttons are clicked in turn. Each started intent is consumed before the next
		// click, so every check sees only its own start.
		root.findViewById(R.id.department_selected_btn).performClick();
		assertEquals("11", started(module, HospitalDepartmentSelectActivity.class).getStringExtra("id"));
		root.findViewById(R.id.registered_btn).performClick();
		assertEquals("51", started(module, HospitalDoctorDetailActivity.class).getStringExtra("id"));
		root.findViewById(R.id.reservations_layout).performClick();
		started(module, HospitalMyOrderListActivity.class);
		root.findViewById(R.id.focus_layout).performClick();
		started(module, HospitalMyDoctorListActivity.class);
		root.findViewById(R.id.patient_layout).performClick();
		assertEquals("edit", started(module, HospitalPatientListActivity.class).getStringExtra("from"));

		// Once the hospital id is cleared, a new home screen shows the hint. Neither picker button
		// starts anything, and the latest toast after both clicks is the department prompt.
		prefs().put("hospital_hospital_id", "");
		ModuleActivity fresh = start(ModuleActivity.class, new Intent().putExtra("module_id", "hospital"));
		View empty = fresh.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
		assertEquals("请选择医院...", text(empty, R.id.hospital_name_hint));
		empty.findViewById(R.id.department_selected_btn).performClick();
		empty.findViewById(R.id.doctor_selected_btn).performClick();
		assertNull(shadowOf(fresh).getNextStartedActivity());
		assertEquals("请选择科室", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void choosingAHospitalListsLoadsMoreKeepsACacheAndOpensTheHospital() throws Exception {
		StandInBackend backend = startBackend("hospital");
		HospitalSelectActivity select = start(HospitalSelectActivity.class, new Intent());
		ListView list = (ListView) select.findViewById(R.id.list_view);
		// The first page holds 10 hospitals and is requested with count=10. Adapter position 2 is
		// the first hospital.
		idleUntil("the hospitals", () -> rows(list) == 10);
		View first = list.getAdapter().getView(2, null, list);
		assertEquals("市人民医院", text(first, R.id.item_title));
		assertEquals("三级甲等 | 中山路1号", text(first, R.id.item_brief));
		assertEquals("10", backend.requests("/hospital_list.php").get(0).query.get("count"));

		// The last adapter position is the load-more row. Clicking it requests offset=10 and grows
		// the list to 20 rows.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		idleUntil("the next page", () -> rows(list) == 20);
		assertTrue(backend.requests("/hospital_list.php").stream().anyMatch(r -> "10".equals(r.query.get("offset"))));

		list.performItemClick(null, 2, 0);
		assertEquals("11", started(select, HospitalDepartmentSelectActivity.class).getStringExtra("id"));

		// Offline, a new screen shows 10 rows rather than 20, so only the first page was kept.
		backend.stop();
		HospitalSelectActivity offline = start(HospitalSelectActivity.class, new Intent());
		assertEquals(10, rows((ListView) offline.findViewById(R.id.list_view)));
	}

	@Test
	public void aHospitalsPageShowsItsDetailThenItsDepartmentsByGroup() throws Exception {
		StandInBackend backend = startBackend("hospital");
		HospitalDepartmentSelectActivity hospital = start(HospitalDepartmentSelectActivity.class, new Intent().putExtra("id", "11"));
		// The detail lives on a page inside the pager, so it is found through page rather than on
		// the activity.
		View detail = page(hospital, R.id.hospital_detail_layout);
		runUntil("the detail", () -> "三级甲等".equals(text(detail, R.id.hospital_detail_level)));
		assertEquals("中山路1号", text(detail, R.id.hospital_detail_address));
		assertEquals("总机热线： 0510-88880000", text(detail, R.id.hospital_detail_call));

		ListView groups = (ListView) hospital.findViewById(R.id.parent_list);
		ListView departments = (ListView) hospital.findViewById(R.id.child_list);
		runUntil("the departments", () -> departments.getAdapter() != null && departments.getAdapter().getCount() == 2);
		StandInBackend.Request request = backend.requests("/depart_list.php").get(0);
		assertEquals("H1", request.query.get("hospital_id"));
		// Only the presence of the local_baidu_longitude key is checked, not its value.
		assertTrue(request.query.containsKey("local_baidu_longitude"));
		assertEquals(2, groups.getAdapter().getCount());

		// Group 1 has one department and group 0 has two. After each group click, the test calls
		// getView for that group before reading or clicking the child list.
		groups.performItemClick(null, 1, 0);
		groups.getAdapter().getView(1, null, groups);
		assertEquals(1, departments.getAdapter().getCount());
		groups.performItemClick(null, 0, 0);
		groups.getAdapter().getView(0, null, groups);
		departments.performItemClick(null, 0, 0);
		assertEquals("31", started(hospital, HospitalDoctorSelectActivity.class).getStringExtra("id"));
	}

	@Test
	public void aHospitalDetailThatFailsWithNothingCachedShowsTheRetryView() throws Exception {
		// With the "hospital-empty" backend and nothing kept from earlier, the detail load fails
		// and the retry view shows.
		startBackend("hospital-empty");
		HospitalDepartmentSelectActivity hospital = start(HospitalDepartmentSelectActivity.class, new Intent().putExtra("id", "11"));
		View detail = page(hospital, R.id.hospital_detail_layout);
		runUntil("the retry view", () -> detail.findViewById(R.id.loading_failure_layout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void choosingADoctorShowsTheDepartmentAndItsDoctors() throws Exception {
		StandInBackend backend = startBackend("hospital");
		HospitalDoctorSelectActivity doctors = start(HospitalDoctorSelectActivity.class, new Intent().putExtra("id", "31"));
		View intro = page(doctors, R.id.department_detail_layout);
		runUntil("the department", () -> "心血管专科".equals(text(intro, R.id.department_detail_brief)));
		ListView list = (ListView) doctors.findViewById(R.id.list_view);
		runUntil("the doctors", () -> rows(list) == 2);
		// The intent carries only id 31, yet the doctor list request must name both H1 and D1.
		StandInBackend.Request request = backend.requests("/doctor_list.php").get(0);
		assertEquals("H1", request.query.get("hospital_id"));
		assertEquals("D1", request.query.get("department_id"));
		View first = list.getAdapter().getView(2, null, list);
		assertEquals("张医生", text(first, R.id.item_name));
		assertEquals("主任医师", text(first, R.id.item_level));
		assertEquals("冠心病", text(first, R.id.item_brief));

		list.performItemClick(null, 2, 0);
		assertEquals("51", started(doctors, HospitalDoctorDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void aDoctorsScheduleOpensTheBookingForABookableRowOnly() throws Exception {
		StandInBackend backend = startBackend("hospital");
		HospitalDoctorDetailActivity doctor = start(HospitalDoctorDetailActivity.class, new Intent().putExtra("id", "51"));
		runUntil("the doctor", () -> "张医生".equals(text(doctor, R.id.doctor_detail_doctor_name)));
		assertEquals("主任医师", text(doctor, R.id.doctor_detail_doctor_level));
		ListView list = (ListView) page(doctor, R.id.list_view).findViewById(R.id.list_view);
		// Schedules are requested with doctor_id DR1, although the intent's id is 51.
		runUntil("the schedule", () -> rows(list) == 2);
		assertEquals("DR1", backend.requests("/doctor_schedules.php").get(0).query.get("doctor_id"));
		View first = list.getAdapter().getView(2, null, list);
		assertEquals("2026-12-20", text(first, R.id.item_date));
		assertEquals("挂号费：15", text(first, R.id.item_price));
		assertEquals("预约", text(first, R.id.item_state));

		// Position 3 is a row that cannot be booked, so tapping it starts nothing. Position 2 is
		// bookable and passes on all four ids.
		list.performItemClick(null, 3, 0);
		assertNull(shadowOf(doctor).getNextStartedActivity());
		list.performItemClick(null, 2, 0);
		Intent booking = started(doctor, HospitalReservationsActivity.class);
		assertEquals("S1", booking.getStringExtra("schedule_id"));
		assertEquals("H1", booking.getStringExtra("hospital_id"));
		assertEquals("D1", booking.getStringExtra("department_id"));
		assertEquals("DR1", booking.getStringExtra("doctor_id"));

		((View) doctor.findViewById(R.id.submit_btn).getParent()).performClick();
		// The submit button's parent on the doctor page opens the rules.
		started(doctor, HospitalRulesActivity.class);
	}

	@Test
	public void followingADoctorAndUnfollowingAFollowedOne() throws Exception {
		StandInBackend backend = startBackend("hospital");
		Variable.SETTING_USER_TOKEN = "tok-9";
		HospitalDoctorDetailActivity doctor = start(HospitalDoctorDetailActivity.class, new Intent().putExtra("id", "51"));
		runUntil("the doctor", () -> "张医生".equals(text(doctor, R.id.doctor_detail_doctor_name)));
		doctor.findViewById(R.id.doctor_detail_favor_btn).performClick();
		// The follow request names DR1 and the token.
		idleUntil("the follow", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		StandInBackend.Request follow = backend.requests("/attention_doctor.php").get(0);
		assertEquals("DR1", follow.query.get("doctor_id"));
		assertEquals("tok-9", follow.query.get("access_token"));
		backend.stop();

		// The "hospital-followed" backend reports the doctor as already followed, so the same
		// button now cancels the follow, using id 601.
		StandInBackend followed = startBackend("hospital-followed");
		HospitalDoctorDetailActivity again = start(HospitalDoctorDetailActivity.class, new Intent().putExtra("id", "51"));
		runUntil("the doctor", () -> "张医生".equals(text(again, R.id.doctor_detail_doctor_name)));
		again.findViewById(R.id.doctor_detail_favor_btn).performClick();
		idleUntil("the unfollow", () -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("601", followed.requests("/attention_cancel.php").get(0).query.get("id"));
	}

	@Test
	public void followingADoctorWhoseDetailFailedSendsNothing() throws Exception {
		StandInBackend backend = startBackend("hospital-empty");
		Variable.SETTING_USER_TOKEN = "tok-9";
		HospitalDoctorDetailActivity doctor = start(HospitalDoctorDetailActivity.class, new Intent().putExtra("id", "51"));
		View detail = page(doctor, R.id.doctor_detail_layout);
		runUntil("the retry view", () -> detail.findViewById(R.id.loading_failure_layout).getVisibility() == View.VISIBLE);
		// Because success is the absence of a request, there is no event to wait for. The fixed
		// pause gives a stray request time to arrive before the check.
		doctor.findViewById(R.id.doctor_detail_favor_btn).performClick();
		Thread.sleep(300);
		assertTrue(backend.requests("/attention_doctor.php").isEmpty());
	}

	@Test
	public void theRulesShowTheFirstEntrysText() throws Exception {
		startBackend("hospital");
		HospitalRulesActivity rules = start(HospitalRulesActivity.class, new Intent());
		android.webkit.WebView web = (android.webkit.WebView) rules.findViewById(R.id.web_view);
		// The rules text is loaded through loadDataWithBaseURL. The test waits for that call and
		// then checks the text of the first entry.
		idleUntil("the rules", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("每人每天限约一次"));
	}
}
