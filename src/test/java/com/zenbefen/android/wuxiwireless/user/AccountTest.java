package com.zenbefen.android.wuxiwireless.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;

import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.SettingBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.MainActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.setting.MyJiFenActivity;
import com.zenbefen.android.wuxiwireless.setting.SettingPasswordActivity;
import com.zenbefen.android.wuxiwireless.utils.InitUtil;
import com.zenbefen.android.wuxiwireless.utils.WUtil;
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
		InitUtil.setVariableDate(null);
	}

	/** Starts the screen that the last one asked for, as the system would. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	static void toast(String text) {
		idleUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static CheckPhoneActivity checkPhone(Intent intent) {
		return Robolectric.buildActivity(CheckPhoneActivity.class, intent).setup().get();
	}

	private static Intent phoneLogin() {
		SettingBean phone = new SettingBean();
		phone.setMark("shouji");
		phone.setName("手机");
		Bundle bundle = new Bundle();
		bundle.putSerializable("telBean", phone);
		return new Intent().putExtra("telBean", bundle);
	}

	@Test
	public void theGuestHeaderOpensTheLoginScreenWithThePhoneRowAndThePlatforms() throws Exception {
		StandInBackend backend = startBackend("account/login");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("module_id", "mine")).setup().get();
		main.findViewById(R.id.user_center_check_tv).performClick();
		LoginActivity login = next(main, LoginActivity.class);

		GridView grid = (GridView) login.findViewById(R.id.login_layout_gv);
		idleUntil("the platforms", () -> grid.getAdapter() != null);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(1, backend.requests("/m_plant.php").size());
		assertTrue(Util.find(Util.getFinalDb(), DBListBean.class, Util.getUrl("m_plant.php?", null)) != null);

		// QQ and Sina sign-in stand-ins answer as a user who cancels.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		toast(login.getString(R.string.validation_cancel));
		ShadowToast.reset();
		// The platform grid drops a second tap within half a second.
		Thread.sleep(550);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		toast(login.getString(R.string.validation_cancel));

		android.view.ViewGroup rows = (android.view.ViewGroup) login.findViewById(R.id.login_layout);
		rows.getChildAt(rows.getChildCount() - 1).performClick();
		Intent phone = shadowOf(login).getNextStartedActivity();
		assertEquals(login.getPackageName() + ".checkphone", phone.getAction());
	}

	/** Opens the login screen, waits for its phone row and taps it. */
	private static CheckPhoneActivity openPhoneRow() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		android.view.ViewGroup rows = (android.view.ViewGroup) login.findViewById(R.id.login_layout);
		idleUntil("the phone row", () -> rows.getChildCount() > 0);
		Thread.sleep(550);
		rows.getChildAt(rows.getChildCount() - 1).performClick();
		return checkPhone(shadowOf(login).getNextStartedActivity());
	}

	private static LoginByPhoneActivity signIn(CheckPhoneActivity check, String password) {
		type(check, R.id.tel_login_input_et, "13812345678");
		check.findViewById(R.id.tel_login_ok_btn).performClick();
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

		idleUntil("the login screens to close", byPhone::isFinishing);
		assertTrue(check.isFinishing());
		assertEquals("tok-7", Variable.SETTING_USER_TOKEN);
		List<SettingBean> saved = Util.getFinalDb().findAll(SettingBean.class);
		assertEquals(1, saved.size());
		assertEquals("小王", saved.get(0).getNick_name());
		assertEquals("tok-7", saved.get(0).getAccess_token());
		assertEquals("13812345678", backend.requests("/m_check_mobile_bind.php").get(0).query.get("tel"));
		Map<String, String> login = backend.requests("/m_login.php").get(0).query;
		assertEquals("13812345678", login.get("member_name"));
		assertEquals("shouji", login.get("type"));
		assertEquals("secret", login.get("password"));
		assertEquals("tok-7", backend.requests("/m_member.php").get(0).query.get("access_token"));
	}

	@Test
	public void aBadNumberIsRefusedWithoutARequest() throws Exception {
		StandInBackend backend = startBackend("account/login");
		CheckPhoneActivity check = checkPhone(phoneLogin());
		type(check, R.id.tel_login_input_et, "12345");
		check.findViewById(R.id.tel_login_ok_btn).performClick();
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		assertTrue(backend.requests("/m_check_mobile_bind.php").isEmpty());
	}
}
