/*
 * Exercises the "mine" tab of MainActivity against the "account/mine" backend folder: the profile
 * header, the message dot, the menu grid, check-in, logout and the profile editing screen. Before
 * each test InitUtil is set up and its held user cleared, so each test either signs in through
 * AccountTest.signedIn or saves its own SettingBean. The checks cover rendered text, query and
 * body values recorded by the backend, SharedPreferences flags, and rows in the FinalDb.
 */
package com.zenbefen.android.wuxiwireless.mine;

import static com.zenbefen.android.wuxiwireless.user.AccountTest.next;
import static com.zenbefen.android.wuxiwireless.user.AccountTest.signedIn;
import static com.zenbefen.android.wuxiwireless.user.AccountTest.toast;
import static com.zenbefen.android.wuxiwireless.user.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.SettingBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.file.SharedPreferenceService;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.MainActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.setting.MyJiFenActivity;
import com.zenbefen.android.wuxiwireless.user.UpdateInfoActivity;
import com.zenbefen.android.wuxiwireless.utils.InitUtil;
import com.zenbefen.backend.StandInBackend;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MineFragmentTest extends BackendTest {

	@Before
	public void init() {
		InitUtil.init(RuntimeEnvironment.getApplication());
		// Clearing the held user means no test starts with the user left by the previous test.
		InitUtil.setVariableDate(null);
	}

	private static MainActivity mineTab() {
		// The "module_id" extra selects which tab MainActivity opens on.
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("module_id", "mine")).setup().get();
	}

	@Test
	public void aUserSeesTheProfileTheMenuAndTheMessageDot() throws Exception {
		StandInBackend backend = startBackend("account/mine");
		signedIn();
		// MSGCHECKED is set to false before the screen opens, so the test can see it become true
		// once the message count is loaded.
		SharedPreferenceService.getInstance(RuntimeEnvironment.getApplication()).put("MSGCHECKED", false);
		MainActivity main = mineTab();
		View dot = main.findViewById(R.id.menu_right_new_lab);

		idleUntil("the profile", () -> "小王".equals(text(main, R.id.user_center_name_tv)));
		assertEquals("积分：120", text(main, R.id.user_center_jifen_tv));
		assertEquals("等级：白银", text(main, R.id.user_center_level_tv));
		assertEquals("签到", text(main, R.id.user_center_check_tv));
		// The fetched profile is also saved as the first SettingBean row.
		assertEquals("小王", Util.getFinalDb().findAll(SettingBean.class).get(0).getNick_name());
		// The token set up by signedIn ("tok-7") is sent as the access_token query parameter.
		assertEquals("tok-7", backend.requests("/m_member.php").get(0).query.get("access_token"));
		SharedPreferenceService prefs = SharedPreferenceService.getInstance(RuntimeEnvironment.getApplication());
		// A message count of 3 must be saved as MSGNUM and must make the red dot visible.
		idleUntil("the message count", () -> prefs.get("MSGNUM", 0) == 3);
		assertTrue(prefs.get("MSGCHECKED", false));
		assertEquals(View.VISIBLE, dot.getVisibility());

		GridView grid = (GridView) main.findViewById(R.id.user_center_grid);
		idleUntil("the menu", () -> grid.getAdapter().getCount() > 0);
		assertEquals(6, grid.getAdapter().getCount());
		// The menu answer is saved as a DBListBean row keyed by its rmenu.php URL.
		assertTrue(Util.getFinalDb().findAll(DBListBean.class).stream().anyMatch(row -> row.getUrl().contains("/rmenu.php?")));
		// Grid position 0 is expected to open the score screen, MyJiFenActivity.
		grid.performItemClick(null, 0, 0);
		assertEquals(MyJiFenActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFailedProfileRequestShowsTheSavedUser() throws Exception {
		// Requests to a folder that has no data fail, so the header must fall back to the saved
		// user. For example, credit1 "30" is shown as "积分：30".
		startBackend("no-such-folder");
		SettingBean user = new SettingBean();
		user.setAccess_token("tok-7");
		user.setNick_name("小李");
		user.setCredit1("30");
		Util.getFinalDb().save(user);
		// The saved user is set both in the database and in InitUtil, so the screen treats it as
		// signed in.
		InitUtil.setVariableDate(user);
		MainActivity main = mineTab();
		idleUntil("the saved user", () -> "小李".equals(text(main, R.id.user_center_name_tv)));
		assertEquals("积分：30", text(main, R.id.user_center_jifen_tv));
	}

	@Test
	public void checkingInShowsTheScoreAndReloadsTheProfile() throws Exception {
		StandInBackend backend = startBackend("account/mine");
		signedIn();
		MainActivity main = mineTab();
		// The test waits for exactly one profile request, with the label ready, before clicking.
		// That way the second request counted later can only come from the check-in reload.
		idleUntil("the profile", () -> backend.requests("/m_member.php").size() == 1 && "签到".equals(text(main, R.id.user_center_check_tv)));
		main.findViewById(R.id.user_center_check_tv).performClick();
		idleUntil("the score", () -> ShadowToast.getLatestToast() != null);
		// The score appears in a custom toast view, so it is read from score_toast_text rather
		// than from the toast's text.
		assertEquals("+5积分", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.score_toast_text)).getText().toString());
		idleUntil("the profile again", () -> backend.requests("/m_member.php").size() == 2);
		// Check-in sends the same token to m_membersign.php.
		assertEquals("tok-7", backend.requests("/m_membersign.php").get(0).query.get("access_token"));
	}

	@Test
	public void loggingOutClearsTheUserAndShowsTheGuestHeader() throws Exception {
		startBackend("account/mine");
		signedIn();
		MainActivity main = mineTab();
		idleUntil("the profile", () -> "小王".equals(text(main, R.id.user_center_name_tv)));
		main.findViewById(R.id.user_center_exit_btn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work queued by the confirm click before anything is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();

		// Logout must delete every SettingBean row, empty the token and id held in Variable,
		// switch the check label to the log-in text, and hide the exit button.
		assertTrue(Util.getFinalDb().findAll(SettingBean.class).isEmpty());
		assertEquals("", Variable.SETTING_USER_TOKEN);
		assertEquals("", Variable.SETTING_USER_ID);
		assertEquals(main.getString(R.string.user_center_gologin), text(main, R.id.user_center_check_tv));
		assertEquals(View.GONE, main.findViewById(R.id.user_center_exit_btn).getVisibility());
	}

	@Test
	public void theProfileScreenSendsTheChangedNameAndUploadsAnAvatar() throws Exception {
		StandInBackend backend = startBackend("account/mine");
		signedIn();
		MainActivity main = mineTab();
		idleUntil("the profile", () -> "小王".equals(text(main, R.id.user_center_name_tv)));
		main.findViewById(R.id.user_center_head_img).performClick();
		UpdateInfoActivity profile = next(main, UpdateInfoActivity.class);

		File picture = new File("src/test/resources/backend/welcome-ad/ad.png").getAbsoluteFile();
		profile.findViewById(R.id.update_head_layout).performClick();
		// Item 1 of the avatar dialog must start an ACTION_GET_CONTENT pick, whose result is then
		// delivered back to the profile screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file://" + picture.getPath())));
		toast("上传头像成功");
		// The avatar goes up as a POST whose body contains a form part named "avatar" and the
		// token.
		StandInBackend.Request upload = backend.requests("/m_update_avatar.php").get(0);
		assertEquals("POST", upload.method);
		assertTrue(upload.body.contains("name=\"avatar\""));
		assertTrue(upload.body.contains("tok-7"));

		// The privacy page is on another host: only the started page is checked.
		profile.findViewById(R.id.update_privacy_policy_tv).performClick();
		Intent privacy = shadowOf(profile).getNextStartedActivity();
		// Only the started intent's action and URL prefix are checked.
		assertEquals(profile.getPackageName() + ".webview", privacy.getAction());
		assertTrue(privacy.getStringExtra("url").startsWith("http"));

		type(profile, R.id.update_nick_et, "小张");
		((View) profile.findViewById(R.id.submit_btn).getParent()).performClick();
		toast("修改成功");
		Map<String, String> sent = backend.requests("/m_update_baseinfo.php").get(0).query;
		assertEquals("tok-7", sent.get("access_token"));
		assertEquals("小张", sent.get("nick_name"));
		// Only the name was changed, and "email" must be absent from the query.
		assertTrue(!sent.containsKey("email"));
	}
}
