/*
 * Checks what InitUtil.init does with a user already saved in the database. It copies the saved
 * SettingBean into the static Variable fields at once, then sends the token to /m_member.php and
 * reports the device at /mobile_client.php. Both tests save the same user and start the backend
 * under different names, so only the backend's reply decides whether the user is wiped or kept.
 */
package com.zenbefen.android.wuxiwireless.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zenbefen.android.library.basewx.bean.SettingBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.backend.StandInBackend;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class InitUtilTest extends BackendTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void saveAUser() {
		InitUtil.setVariableDate(null);
		SettingBean user = new SettingBean();
		user.setMember_id("9");
		user.setNick_name("小李");
		user.setAccess_token("tok-9");
		// InitUtil.init reads this row back, so its token "tok-9" is what the checks expect both
		// in Variable and in the /m_member.php query.
		Util.getFinalDb().save(user);
	}

	@Test
	public void theSavedUserComesBackAndAnErrorCodeReplyWipesIt() throws Exception {
		StandInBackend backend = startBackend("session-expired");
		InitUtil.init(app);
		assertEquals("tok-9", Variable.SETTING_USER_TOKEN);
		assertEquals("小李", Variable.SETTING_USER_NAME);

		// The token check is answered asynchronously, so the test waits for the row to vanish
		// instead of asserting straight after init.
		idleUntil("the token check", () -> Util.getFinalDb().findAll(SettingBean.class).isEmpty());
		assertEquals("", Variable.SETTING_USER_TOKEN);
		assertEquals("", Variable.SETTING_USER_ID);
		assertEquals("tok-9", backend.requests("/m_member.php").get(0).query.get("access_token"));

		// The report may arrive after the wipe, yet it still carries member id "9" from the saved
		// user.
		idleUntil("the device report", () -> !backend.requests("/mobile_client.php").isEmpty());
		Map<String, String> report = backend.requests("/mobile_client.php").get(0).query;
		assertEquals("9", report.get("member_id"));
		assertEquals("1.0", report.get("program_version"));
		assertEquals("1", report.get("insta"));
		assertTrue(report.containsKey("device_token"));
	}

	@Test
	public void aMemberReplyKeepsTheUser() throws Exception {
		StandInBackend backend = startBackend("session-valid");
		InitUtil.init(app);
		idleUntil("the token check", () -> !backend.requests("/m_member.php").isEmpty());
		// Let the member reply reach the main looper.
		Thread.sleep(300);
		// Idling runs the reply's posted work, so the asserts below see its effect and not the
		// state before it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("tok-9", Variable.SETTING_USER_TOKEN);
		assertEquals(1, Util.getFinalDb().findAll(SettingBean.class).size());
	}
}
