/*
 * Covers the screens under the mine area: real-name verification, points, tasks, comments,
 * messages, the about pages and settings. Before each test the app is initialised and a user is
 * signed in through AccountTest.signedIn, so requests carry that user's token. Every test starts
 * the "account/setting" reply set, opens a screen and waits in idleUntil for its replies. It then
 * checks the recorded requests, the list adapters and the activities started. The next, toast and
 * type helpers come from AccountTest, and listsOf reads the paged lists of the tab screens.
 */
package com.zenbefen.android.wuxiwireless.setting;

import static com.zenbefen.android.wuxiwireless.user.AccountTest.next;
import static com.zenbefen.android.wuxiwireless.user.AccountTest.signedIn;
import static com.zenbefen.android.wuxiwireless.user.AccountTest.toast;
import static com.zenbefen.android.wuxiwireless.user.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.DBReadedBean;
import com.zenbefen.android.library.basewx.bean.SettingBean;
import com.zenbefen.android.library.basewx.bean.UserMessageBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.MainActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.user.UpdateInfoActivity;
import com.zenbefen.android.wuxiwireless.user.UserIdentityVerificationActivity;
import com.zenbefen.android.wuxiwireless.user.UserIdentityVerificationResultActivity;
import com.zenbefen.android.wuxiwireless.user.service.UserIdentityInfoUploadService;
import com.zenbefen.android.wuxiwireless.utils.InitUtil;
import com.zenbefen.backend.StandInBackend;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class MineScreensTest extends BackendTest {

	@Before
	public void user() {
		// Init runs first, then the variable date is cleared and the user signed in, so no test
		// depends on state left by another.
		InitUtil.init(RuntimeEnvironment.getApplication());
		InitUtil.setVariableDate(null);
		signedIn();
	}

	/**
	 * Builds and fully sets up a screen with no extras, for screens that need no intent data.
	 */
	private static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The device's media store, which hands a camera's file its content address. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Every call, whatever the method, returns the same media URI under EXTRA_STREAM, which is
		 * the address the camera's file receives.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Queries and writes against this authority return null or 0, so they find nothing and
		 * change nothing.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void realNameSendsTheCardPhotoAndShowsTheResult() throws Exception {
		StandInBackend backend = startBackend("account/setting");
		// Registering under MediaStore.AUTHORITY routes the verification screen's media store
		// calls to MediaStoreProvider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// "0" is the state the verification starts from. The upload below is expected to change it
		// to "1".
		Variable.IDENTITY_VERIFICATION_ISVERIFY = "0";
		SettingBean user = Util.getFinalDb().findAll(SettingBean.class).get(0);
		Bundle bundle = new Bundle();
		bundle.putSerializable("bean", user);
		// UpdateInfoActivity reads the user from a Bundle stored under "bean", and the SettingBean
		// sits in that Bundle under "bean" too.
		UpdateInfoActivity profile = Robolectric.buildActivity(UpdateInfoActivity.class, new Intent().putExtra("bean", bundle)).setup().get();
		profile.findViewById(R.id.update_identity_verification_layout).performClick();
		UserIdentityVerificationActivity verify = next(profile, UserIdentityVerificationActivity.class);

		View camera = verify.findViewById(R.id.identity_verification_camera_iv_layout);
		camera.performClick();
		// The camera button stays disabled while a capture is pending and is enabled again by the
		// cancelled result.
		assertFalse(camera.isEnabled());
		Intent capture = shadowOf(verify).getNextStartedActivityForResult().intent;
		// Robolectric records a start-for-result in both started queues. Draining the plain one
		// keeps the later peek from seeing the capture intent instead of the result screen.
		shadowOf(verify).getNextStartedActivity();
		shadowOf(verify).receiveResult(capture, Activity.RESULT_CANCELED, null);
		assertTrue(camera.isEnabled());

		camera.performClick();
		capture = shadowOf(verify).getNextStartedActivityForResult().intent;
		shadowOf(verify).getNextStartedActivity();
		// The screen names the photo file through EXTRA_OUTPUT. Copying a real PNG to that path
		// gives the OK result a picture to upload.
		File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		Files.copy(new File("src/test/resources/backend/welcome-ad/ad.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(verify).receiveResult(capture, Activity.RESULT_OK, null);
		Intent upload = shadowOf(verify).getNextStartedService();
		assertEquals(UserIdentityInfoUploadService.class.getName(), upload.getComponent().getClassName());
		// Robolectric only records the service start, so the test builds the service from that
		// intent and runs startCommand itself.
		Robolectric.buildService(UserIdentityInfoUploadService.class, upload).create().startCommand(0, 1);

		idleUntil("the result screen", () -> shadowOf(verify).peekNextStartedActivity() != null);
		StandInBackend.Request sent = backend.requests("/m_update_baseinfo.php").get(0);
		assertEquals("POST", sent.method);
		// The upload is a multipart POST carrying a real_name_certificate part.
		assertTrue(sent.body.contains("name=\"real_name_certificate\""));
		assertEquals("1", Variable.IDENTITY_VERIFICATION_ISVERIFY);
		UserIdentityVerificationResultActivity result = next(verify, UserIdentityVerificationResultActivity.class);
		assertEquals("身份信息等待认证", text(result.findViewById(R.id.identity_verification_result_tv)));

		// The result text follows the flag: "1" waiting, "2" passed, "3" not passed.
		Variable.IDENTITY_VERIFICATION_ISVERIFY = "2";
		assertEquals("身份信息已通过认证", text(open(UserIdentityVerificationResultActivity.class).findViewById(R.id.identity_verification_result_tv)));
		Variable.IDENTITY_VERIFICATION_ISVERIFY = "3";
		assertEquals("身份信息未通过认证", text(open(UserIdentityVerificationResultActivity.class).findViewById(R.id.identity_verification_result_tv)));
	}

	@Test
	public void pointsAreListedByDate() throws Exception {
		StandInBackend backend = startBackend("account/setting");
		MyJiFenActivity points = open(MyJiFenActivity.class);
		ListView list = (ListView) points.findViewById(R.id.jifeng_checkout_list);
		// Two adapter items means two date groups of point entries.
		idleUntil("the points", () -> dataAdapter(list).getCount() == 2);
		View today = dataAdapter(list).getView(0, null, list);
		assertEquals("2026-12-14", text(today.findViewById(R.id.jifen_date)));
		ViewGroup cards = (ViewGroup) today.findViewById(R.id.myjifen_list_content);
		// Each date row holds one card per entry for that date, and the first card shows "+5".
		assertEquals(2, cards.getChildCount());
		assertEquals("+5", text(cards.getChildAt(0).findViewById(R.id.jifen_num_tv)));
		// The request carries the token of the user signed in before the test.
		assertEquals("tok-7", backend.requests("/m_credit_log.php").get(0).query.get("access_token"));
		// The points mall is a page on another host: only the started page is checked.
		points.findViewById(R.id.jifeng_shop_btn).performClick();
		Intent mall = shadowOf(points).getNextStartedActivity();
		assertEquals("积分商城", mall.getStringExtra("title"));
		assertTrue(mall.getStringExtra("url").startsWith("http"));
	}

	@Test
	public void eachTaskTabGetsItsOwnReplyAndATaskOpensItsDetail() throws Exception {
		StandInBackend backend = startBackend("account/setting");
		// Only create() is run, and page 1 is opened by hand at once so both tab requests are in
		// flight together.
		MyMissionActivity tasks = Robolectric.buildActivity(MyMissionActivity.class).create().get();
		// The second tab opens before the first tab's reply arrives.
		tasks.onPageChangeListener(1);
		idleUntil("both tabs", () -> backend.requests("/member_task_list").size() == 2);
		// One request asks with is_complate "0" and the other with "1", so each tab loads its own
		// set.
		assertTrue(backend.requests("/member_task_list").stream().anyMatch(r -> "0".equals(r.query.get("is_complate"))));
		assertTrue(backend.requests("/member_task_list").stream().anyMatch(r -> "1".equals(r.query.get("is_complate"))));
		// The pause lets both replies arrive, and idling then runs their posted callbacks so both
		// lists are filled before counting.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		ListView[] lists = listsOf(tasks);
		assertEquals(2, dataAdapter(lists[0]).getCount());
		assertEquals(2, dataAdapter(lists[1]).getCount());

		dataAdapter(lists[0]).getView(0, null, lists[0]).performClick();
		MyMissionDetailActivity detail = next(tasks, MyMissionDetailActivity.class);
		idleUntil("the task detail", () -> backend.requests("/member_task_detail").size() == 1);
		// Clicking the first task opens its detail, which requests task id "5" and loads a page
		// holding the task text.
		assertEquals("5", backend.requests("/member_task_detail").get(0).query.get("id"));
		idleUntil("the detail page", () -> shadowOf((WebView) detail.findViewById(R.id.mymission_detail_web)).getLastLoadedUrl() != null);
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.mymission_detail_web)).getLastLoadedUrl().contains("每天签到一次"));
	}

	/** The pages' lists, first tab first. */
	private static ListView[] listsOf(Activity screen) throws Exception {
		// mXListViewMap is private, so reflection reads it. map.get(0) boxes to Integer 0, which
		// finds a page only if the keys are the Integer page indexes.
		Field field = screen.getClass().getDeclaredField("mXListViewMap");
		field.setAccessible(true);
		Map<?, ?> map = (Map<?, ?>) field.get(screen);
		return new ListView[] {(ListView) map.get(0), (ListView) map.get(1)};
	}

	@Test
	public void myCommentsLoadRepliesToMeAndMyOwnInTheirTabs() throws Exception {
		StandInBackend backend = startBackend("account/setting");
		MyCommentActivity comments = Robolectric.buildActivity(MyCommentActivity.class).create().get();
		comments.onPageChangeListener(1);
		idleUntil("both tabs", () -> backend.requests("/comment").size() == 2);
		// Both requests ask for my_comment "1", and exactly one adds reply_my "1", so the two tabs
		// differ only by that flag.
		assertEquals(1, backend.requests("/comment").stream().filter(r -> "1".equals(r.query.get("reply_my"))).count());
		assertTrue(backend.requests("/comment").stream().allMatch(r -> "1".equals(r.query.get("my_comment"))));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		ListView[] lists = listsOf(comments);
		assertEquals(1, dataAdapter(lists[0]).getCount());
		assertEquals(1, dataAdapter(lists[1]).getCount());
	}

	@Test
	public void messagesOpenFromTheMineTabAreMarkedReadAndComeBackFromTheCache() throws Exception {
		startBackend("account/setting");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("module_id", "mine")).setup().get();
		((View) main.findViewById(R.id.menu_right_new_lab).getParent()).performClick();
		MessageActivity messages = next(main, MessageActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.listView);
		idleUntil("the messages", () -> dataAdapter(list).getCount() == 2);
		// The mark-all-read control shows once there are messages.
		View readAll = findText(messages.getWindow().getDecorView(), "全部已读");
		assertEquals(View.VISIBLE, readAll.getVisibility());

		dataAdapter(list).getView(0, null, list).performClick();
		Intent detail = shadowOf(messages).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("欢迎使用", ((UserMessageBean) detail.getSerializableExtra(MessageDetailActivity.MSGBEAN)).getTitle());
		// Idling lets the read mark be stored, so message m1 ends up in the DBReadedBean table.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("m1", Util.getFinalDb().findAll(DBReadedBean.class).get(0).getDataId());
		MessageDetailActivity shown = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
		assertEquals("欢迎来到城市服务", text(shown.findViewById(R.id.message_detail_content)));

		// Without the backend the saved page shows.
		backend.stop();
		MessageActivity again = open(MessageActivity.class);
		assertEquals(2, dataAdapter((ListView) again.findViewById(R.id.listView)).getCount());
	}

	@Test
	public void aboutPagesLoadTheirRules() throws Exception {
		StandInBackend backend = startBackend("account/setting");
		String[] pages = {"关于我们的介绍", "积分规则的介绍", "会员等级的介绍"};
		for (int type = 0; type < 3; type++) {
			// JIFEN_QA 0, 1 and 2 pick which page is loaded, and each page's text must reach the
			// WebView through loadDataWithBaseURL.
			AboutActivity about = Robolectric.buildActivity(AboutActivity.class, new Intent().putExtra("JIFEN_QA", type)).setup().get();
			ShadowWebView web = shadowOf((WebView) about.findViewById(R.id.web_view));
			idleUntil("the page", () -> web.getLastLoadDataWithBaseURL() != null);
			assertTrue(web.getLastLoadDataWithBaseURL().data.contains(pages[type]));
		}
		// Each of the three paths is requested exactly once, one per page type.
		assertEquals(1, backend.requests("/about.php").size());
		assertEquals(1, backend.requests("/about_credits_rules.php").size());
		assertEquals(1, backend.requests("/about_members_rules.php").size());
	}

	@Test
	public void settingsTogglePushClearTheCacheAndCheckForUpdates() throws Exception {
		StandInBackend backend = startBackend("account/setting");
		Variable.IS_RECEIVE_NOTIFY = true;
		SettingActivity settings = open(SettingActivity.class);
		// With notifications on at the start, one click turns them off and shows btn_off_layout.
		settings.findViewById(R.id.setting_notify_btn).performClick();
		assertFalse(Variable.IS_RECEIVE_NOTIFY);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_off_layout).getVisibility());

		// Mounted external storage lets the cache clear run through to its completion toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		settings.findViewById(R.id.setting_clear_btn).performClick();
		toast("清除完成");

		settings.findViewById(R.id.settinig_update_version).performClick();
		// Two seconds of looper time let the update check reply and its no-update toast come
		// through.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(settings.getString(R.string.umeng_update_no_update), ShadowToast.getTextOfLatestToast());

		settings.findViewById(R.id.setting_recommendpeople_btn).performClick();
		RecommendPersonActivity referrer = next(settings, RecommendPersonActivity.class);
		type(referrer, R.id.user_tel, "13712345678");
		// The start's own device report goes to the same path: count from when no call is under way.
		idleUntil("the calls in flight", () -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
		// Counting only after calls settle means the one extra request can only come from the
		// confirm click.
		int sent = backend.requests("/mobile_client.php").size();
		referrer.findViewById(R.id.edit_ok_recom_btn).performClick();
		toast("设置成功");
		assertEquals(sent + 1, backend.requests("/mobile_client.php").size());
	}
}
