/*
 * Tests the account flows against backend folders under "account". These cover the login screen
 * reached from the mine tab, phone sign-in after a bind check, registration and password reset
 * through a texted code, binding a new number, and LoginUtil's listener when two screens wait for
 * a sign-in. Each test starts from the @Before state and walks the screens with next, which takes
 * the intent the last screen started and builds that activity as the system would. Results are
 * checked three ways: the fields of each recorded request, Variable.SETTING_USER_TOKEN, and the
 * SettingBean rows saved in the FinalDb.
 */
package com.zenbefen.android.wuxiwireless.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.SettingBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.MainActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.setting.SettingPasswordActivity;
import com.zenbefen.android.wuxiwireless.utils.InitUtil;
import com.zenbefen.backend.StandInBackend;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends BackendTest {

	@Before
	public void guest() {
		InitUtil.init(RuntimeEnvironment.getApplication());
		// setVariableDate gets null here, whereas signedIn passes it a saved SettingBean.
		InitUtil.setVariableDate(null);
	}

	/** Starts the screen that the last one asked for, as the system would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the queue, so each call of next consumes
		// one intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() takes the new screen through create, start and resume, so its views are ready
		// and its first requests can go out.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	public static void toast(String text) {
		// Only the latest toast is compared, so an earlier toast with the same text ends the wait
		// only while it is still the latest.
		idleUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static CheckPhoneActivity checkPhone(Intent intent) {
		return Robolectric.buildActivity(CheckPhoneActivity.class, intent).setup().get();
	}

	private static Intent phoneLogin() {
		SettingBean phone = new SettingBean();
		// The mark "shouji" is the type the phone sign-in later sends to m_login.php.
		phone.setMark("shouji");
		phone.setName("手机");
		Bundle bundle = new Bundle();
		bundle.putSerializable("telBean", phone);
		// This is the intent the login screen's phone row would send, so CheckPhoneActivity can be
		// opened without going through the login screen.
		return new Intent().putExtra("telBean", bundle);
	}

	@Test
	public void theGuestHeaderOpensTheLoginScreenWithThePhoneRowAndThePlatforms() throws Exception {
		StandInBackend backend = startBackend("account/login");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("module_id", "mine")).setup().get();
		main.findViewById(R.id.user_center_check_tv).performClick();
		LoginActivity login = next(main, LoginActivity.class);

		GridView grid = (GridView) login.findViewById(R.id.login_layout_gv);
		// The grid gets its adapter only once the platform list has been answered.
		idleUntil("the platforms", () -> grid.getAdapter() != null);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(1, backend.requests("/m_plant.php").size());
		// Besides the single request, the platform reply is kept in the database cache under
		// Util.getUrl("m_plant.php?", null).
		assertTrue(Util.find(Util.getFinalDb(), DBListBean.class, Util.getUrl("m_plant.php?", null)) != null);

		// QQ and Sina sign-in stand-ins answer as a user who cancels.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		toast(login.getString(R.string.validation_cancel));
		// Resetting the toasts keeps the next wait from being met by the first platform's toast.
		ShadowToast.reset();
		// The platform grid drops a second tap within half a second.
		Thread.sleep(550);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		toast(login.getString(R.string.validation_cancel));

		ViewGroup rows = (ViewGroup) login.findViewById(R.id.login_layout);
		// The phone row is the last child of login_layout.
		rows.getChildAt(rows.getChildCount() - 1).performClick();
		Intent phone = shadowOf(login).getNextStartedActivity();
		// The phone screen is started by an implicit action built from the package name, not by
		// class, so the test checks the action.
		assertEquals(login.getPackageName() + ".checkphone", phone.getAction());
	}

	/** Opens the login screen, waits for its phone row and taps it. */
	private static CheckPhoneActivity openPhoneRow() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ViewGroup rows = (ViewGroup) login.findViewById(R.id.login_layout);
		// The rows are added only after the screen has loaded, so the test waits for at least one.
		idleUntil("the phone row", () -> rows.getChildCount() > 0);
		// Thread.sleep passes real time, not looper time, clearing the same half-second guard the
		// platform test waits out before a second tap.
		Thread.sleep(550);
		rows.getChildAt(rows.getChildCount() - 1).performClick();
		return checkPhone(shadowOf(login).getNextStartedActivity());
	}

	private static LoginByPhoneActivity signIn(CheckPhoneActivity check, String password) {
		type(check, R.id.tel_login_input_et, "13812345678");
		check.findViewById(R.id.tel_login_ok_btn).performClick();
		// peekNextStartedActivity leaves the intent in the queue, so next can still take it.
		idleUntil("the bind check", () -> shadowOf(check).peekNextStartedActivity() != null);
		LoginByPhoneActivity byPhone = next(check, LoginByPhoneActivity.class);
		type(byPhone, R.id.login_tel_pwd_et, password);
		byPhone.findViewById(R.id.login_tel_login_btn).performClick();
		return byPhone;
	}

	@Test
	public void aBoundNumberSignsInWithItsPasswordAndClosesTheLoginScreens() throws Exception {
		StandInBackend backend = startBackend("account/login");
		CheckPhoneActivity check = openPhoneRow();
		LoginByPhoneActivity byPhone = signIn(check, "secret");

		// A successful sign-in closes the password screen and the number-check screen behind it.
		idleUntil("the login screens to close", byPhone::isFinishing);
		assertTrue(check.isFinishing());
		assertEquals("tok-7", Variable.SETTING_USER_TOKEN);
		List<SettingBean> saved = Util.getFinalDb().findAll(SettingBean.class);
		// Exactly one SettingBean row is saved, holding the nickname and token from the backend.
		assertEquals(1, saved.size());
		assertEquals("小王", saved.get(0).getNick_name());
		assertEquals("tok-7", saved.get(0).getAccess_token());
		assertEquals("13812345678", backend.requests("/m_check_mobile_bind.php").get(0).query.get("tel"));
		Map<String, String> login = backend.requests("/m_login.php").get(0).query;
		assertEquals("13812345678", login.get("member_name"));
		assertEquals("shouji", login.get("type"));
		assertEquals("secret", login.get("password"));
		// The member request uses the token that m_login.php returned, so it can only be sent
		// after the login reply.
		assertEquals("tok-7", backend.requests("/m_member.php").get(0).query.get("access_token"));
	}

	@Test
	public void aBadNumberIsRefusedWithoutARequest() throws Exception {
		StandInBackend backend = startBackend("account/login");
		CheckPhoneActivity check = checkPhone(phoneLogin());
		type(check, R.id.tel_login_input_et, "12345");
		check.findViewById(R.id.tel_login_ok_btn).performClick();
		// A malformed number is refused at once with a toast, before any request.
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		// The 300 ms sleep gives a stray request time to arrive; the empty list then shows none
		// was sent.
		Thread.sleep(300);
		assertTrue(backend.requests("/m_check_mobile_bind.php").isEmpty());
	}

	/** Enters the code on the code screen that the last screen started, and goes on to set a password. */
	private static SettingPasswordActivity confirmCode(Activity from, StandInBackend backend) {
		ConfirmTelAcvity confirm = next(from, ConfirmTelAcvity.class);
		// The code screen sends the code request by itself as soon as it opens.
		idleUntil("the code to be sent", () -> !backend.requests("/m_sendcode.php").isEmpty());
		type(confirm, R.id.tel_confirm_code_et, "4321");
		confirm.findViewById(R.id.tel_confirm_ok_btn).performClick();
		// The test peeks rather than takes, leaving the password screen's intent for next.
		idleUntil("the code check", () -> shadowOf(confirm).peekNextStartedActivity() != null);
		return next(confirm, SettingPasswordActivity.class);
	}

	private static void setPassword(SettingPasswordActivity screen, String password) {
		type(screen, R.id.set_pwd_et, password);
		// Both fields get the same text, so the two password entries match.
		type(screen, R.id.set_pwd_again_et, password);
		screen.findViewById(R.id.set_pwd_login_btn).performClick();
	}

	@Test
	public void anUnboundNumberRegistersAfterItsCode() throws Exception {
		StandInBackend backend = startBackend("account/register");
		CheckPhoneActivity check = checkPhone(phoneLogin());
		type(check, R.id.tel_login_input_et, "13912345678");
		check.findViewById(R.id.tel_login_ok_btn).performClick();
		// The bind check answers that the number is unbound, which leads to the code screen that
		// confirmCode expects.
		idleUntil("the bind check", () -> shadowOf(check).peekNextStartedActivity() != null);
		SettingPasswordActivity password = confirmCode(check, backend);
		setPassword(password, "newpass");

		toast("注册成功");
		assertEquals("tok-8", Variable.SETTING_USER_TOKEN);
		assertEquals("tok-8", Util.getFinalDb().findAll(SettingBean.class).get(0).getAccess_token());
		assertEquals("13912345678", backend.requests("/m_sendcode.php").get(0).query.get("mobile"));
		assertEquals("4321", backend.requests("/m_check_verifycode.php").get(0).query.get("verifycode"));
		Map<String, String> register = backend.requests("/m_register.php").get(0).query;
		assertEquals("13912345678", register.get("member_name"));
		assertEquals("newpass", register.get("password"));
		// Registration sends the code as mobile_verifycode, whereas the code check sends it as
		// verifycode.
		assertEquals("4321", register.get("mobile_verifycode"));
	}

	@Test
	public void aWrongPasswordOffersAResetThatSignsIn() throws Exception {
		startBackend("account/reset");
		LoginByPhoneActivity byPhone = signIn(checkPhone(phoneLogin()), "wrong");
		toast("密码错误");
		// After a wrong password, the forgotten-password layout becomes visible.
		assertEquals(View.VISIBLE, byPhone.findViewById(R.id.login_tel_forgte_layout).getVisibility());

		byPhone.findViewById(R.id.login_tel_forgte_btn).performClick();
		SettingPasswordActivity password = confirmCode(byPhone, backend);
		// The backend is switched only after the code step, so the reset and the login that
		// follows it are answered from "account/reset-after".
		backend.stop();
		StandInBackend after = startBackend("account/reset-after");
		setPassword(password, "fresh");

		idleUntil("the sign-in", () -> "tok-7".equals(Variable.SETTING_USER_TOKEN));
		Map<String, String> reset = after.requests("/m_reset_password.php").get(0).query;
		assertEquals("13812345678", reset.get("member_name"));
		assertEquals("4321", reset.get("verifycode"));
		assertEquals("fresh", reset.get("password"));
		// After the reset, the app signs in again with the new password.
		assertEquals("fresh", after.requests("/m_login.php").get(0).query.get("password"));
	}

	@Test
	public void anErrorSendingTheCodeClosesTheCodeScreen() throws Exception {
		startBackend("account/code-refused");
		ConfirmTelAcvity confirm = Robolectric.buildActivity(ConfirmTelAcvity.class, new Intent().putExtra("tel", "13912345678")).setup().get();
		toast("该号码异常，请使用其他渠道注册登录");
		// When the code cannot be sent, the code screen closes after its toast.
		assertTrue(confirm.isFinishing());
	}

	/**
	 * Saves a SettingBean and hands it to InitUtil.setVariableDate, so later steps have a user and
	 * a token.
	 */
	public static void signedIn() {
		SettingBean user = new SettingBean();
		user.setMember_id("7");
		user.setAccess_token("tok-7");
		user.setPhone("13812345678");
		Util.getFinalDb().save(user);
		InitUtil.setVariableDate(user);
	}

	@Test
	public void bindingANumberSendsTheCodeAndOpensTheMineTab() throws Exception {
		StandInBackend backend = startBackend("account/bind");
		signedIn();
		// A bare Activity serves as the screen that goBind starts CheckPhoneActivity from.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		LoginUtil.getInstance().goBind(host, null);
		CheckPhoneActivity check = checkPhone(shadowOf(host).getNextStartedActivity());
		type(check, R.id.tel_login_input_et, "13912345678");
		check.findViewById(R.id.tel_login_ok_btn).performClick();
		// The code screen is taken right after the tap, without waiting for a bind check as in the
		// other flows.
		ConfirmTelAcvity confirm = next(check, ConfirmTelAcvity.class);
		type(confirm, R.id.tel_confirm_code_et, "4321");
		confirm.findViewById(R.id.tel_confirm_ok_btn).performClick();

		toast("绑定成功");
		Map<String, String> bind = backend.requests("/m_reset_mobile.php").get(0).query;
		// The bind request carries the signed-in user's token.
		assertEquals("tok-7", bind.get("access_token"));
		assertEquals("4321", bind.get("verifycode"));
		assertEquals("13912345678", bind.get("new_mobile"));
		// A successful bind starts MainActivity on the mine tab.
		Intent mine = shadowOf(confirm).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), mine.getComponent().getClassName());
		assertEquals("mine", mine.getStringExtra("module_id"));
	}

	@Test
	public void theLoginListenerRunsOnceWhenTwoScreensWait() throws Exception {
		startBackend("account/login");
		// Two screens that wait for a sign-in, as a photo set and its comments do.
		Activity photos = Robolectric.buildActivity(Activity.class).setup().get();
		Activity comments = Robolectric.buildActivity(Activity.class).setup().get();
		LoginUtil.getInstance().registerReceiver(photos);
		// Both screens register with LoginUtil, but only the second passes a listener to goLogin;
		// the count then shows how often that listener runs.
		LoginUtil.getInstance().registerReceiver(comments);
		int[] runs = {0};
		LoginUtil.getInstance().goLogin(comments, c -> runs[0]++);
		assertEquals(LoginActivity.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());

		CheckPhoneActivity check = openPhoneRow();
		LoginByPhoneActivity byPhone = signIn(check, "secret");
		idleUntil("the listener", () -> runs[0] > 0);
		// The sleep and an extra idle let any second broadcast arrive before the count is checked,
		// so the assertion really proves a single run.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, runs[0]);
		assertTrue(byPhone.isFinishing());
		// The test unregisters the comments screen once it is done with it.
		LoginUtil.getInstance().unregisterReceiver(comments);
	}
}
