/*
 * Calls WUtil.goWhich with ModuleBeans built in module() and reads the Intent it starts from a
 * bare BaseActivity subclass. It maps each module id or outlink to the screen class or action it
 * opens and to the extras it sets. A signed-in user is simulated by putting a token in the static
 * Variable.SETTING_USER_TOKEN, which the @After method empties so that every test starts signed
 * out. The last test feeds error replies to ValidateHelper.isHogeValidData instead and checks the
 * sign-in and phone-binding screens it opens.
 */
package com.zenbefen.android.wuxiwireless.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenbefen.android.library.basewx.BaseActivity;
import com.zenbefen.android.library.basewx.bean.CustomAdBean;
import com.zenbefen.android.library.basewx.bean.ModuleBean;
import com.zenbefen.android.library.basewx.bean.SettingBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.MainActivity;
import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.favor.FavoriteActivity;
import com.zenbefen.android.wuxiwireless.hospital.HospitalMyOrderListActivity;
import com.zenbefen.android.wuxiwireless.photo.PhotoDetailActivity;
import com.zenbefen.android.wuxiwireless.setting.AdActivity;
import com.zenbefen.android.wuxiwireless.setting.MessageActivity;
import com.zenbefen.android.wuxiwireless.setting.MyCommentActivity;
import com.zenbefen.android.wuxiwireless.setting.MyJiFenActivity;
import com.zenbefen.android.wuxiwireless.setting.MyMissionActivity;
import com.zenbefen.android.wuxiwireless.submit.SubmitSendActivity;
import com.zenbefen.android.wuxiwireless.taxi.TakingHistoryActivity;
import com.zenbefen.android.wuxiwireless.user.CheckPhoneActivity;
import com.zenbefen.android.wuxiwireless.user.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** WUtil.goWhich: where each module id and outlink leads, and the sign-in it asks for. */
public class WUtilTest extends BackendTest {

	/**
	 * Prefix of the custom actions such as ".STARTEWM" and ".webview".
	 */
	private static final String PKG = "com.zenbefen.android.wuxiwireless";
	/**
	 * Each of these ids opens LoginActivity when no token is set. All of them also appear in the
	 * routing table, where with a token they open their own screens.
	 */
	private static final String[] SIGNED_IN_IDS = { "usercenter", "jifen", "renwu", "pinglun", "submit", "wodeyiyuan", "wodedache",
			"mymessage", "wodebaoliao", "wodehuzhu", "trafficRoad" };

	/** Any of the app's screens. */
	public static class Screen extends BaseActivity {
	}

	/**
	 * Activity the intents are started from; shadowOf(from) hands them back in the order they were
	 * started.
	 */
	private Screen from;

	@Before
	public void openAScreen() throws Exception {
		// Only the binding test reads this backend, through its member request.
		startBackend("web/bind");
		from = Robolectric.buildActivity(Screen.class).setup().get();
	}

	@After
	public void signOut() {
		// Variable is static, so a token left here would carry into the next test's sign-in
		// checks.
		Variable.SETTING_USER_TOKEN = "";
	}

	/**
	 * Only type, module id, outlink and title are set. The result is the next started Intent, or
	 * null when goWhich started nothing.
	 */
	private Intent module(String type, String moduleId, String outlink) {
		ModuleBean bean = new ModuleBean();
		bean.setType(type);
		bean.setModule_id(moduleId);
		bean.setOutlink(outlink);
		bean.setTitle("标题");
		WUtil.goWhich(from, bean);
		return shadowOf(from).getNextStartedActivity();
	}

	private static String target(Intent intent) {
		// An explicit intent gives its class name and an implicit one gives its action, so one
		// expected column covers both kinds.
		return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
	}

	@Test
	public void eachModuleIdAndOutlinkOpensItsScreen() {
		Variable.SETTING_USER_TOKEN = "tok";
		// Row layout: type, module id, outlink, expected class name or action, and expected
		// "module_id" extra (null where none is set).
		Object[][] table = {
				{ "1", "telephone", null, ModuleActivity.class.getName(), "telephone" },
				{ "1", "qr", null, PKG + ".STARTEWM", null },
				{ "1", "sys", null, PKG + ".STARTEWM", null },
				{ "1", "shoucang", null, FavoriteActivity.class.getName(), null },
				{ "1", "meitu", null, AdActivity.class.getName(), null },
				{ "1", "usercenter", null, MainActivity.class.getName(), "mine" },
				{ "1", "jifen", null, MyJiFenActivity.class.getName(), null },
				{ "1", "renwu", null, MyMissionActivity.class.getName(), null },
				{ "1", "pinglun", null, MyCommentActivity.class.getName(), null },
				{ "1", "submit", null, SubmitSendActivity.class.getName(), null },
				{ "1", "wodeyiyuan", null, HospitalMyOrderListActivity.class.getName(), null },
				{ "1", "wodedache", null, TakingHistoryActivity.class.getName(), null },
				{ "1", "mymessage", null, MessageActivity.class.getName(), null },
				{ "1", "wodebaoliao", null, ModuleActivity.class.getName(), "contribute" },
				{ "1", "wodehuzhu", null, ModuleActivity.class.getName(), "seekhelp" },
				{ "1", "trafficRoad", null, ModuleActivity.class.getName(), "trafficManage" },
				{ null, null, "ue://m.example.com/a", Intent.ACTION_VIEW, null },
				{ null, null, "http://portal.example/a.html", PKG + ".webview", null },
				{ null, null, "mine#", MainActivity.class.getName(), "mine" },
				{ null, null, "telephone#", ModuleActivity.class.getName(), "telephone" },
				{ null, null, "tuji#5", PhotoDetailActivity.class.getName(), "tuji" },
		};
		for (Object[] row : table) {
			Intent next = module((String) row[0], (String) row[1], (String) row[2]);
			// The module id, or the outlink when there is no id, labels a failing assert.
			String what = row[1] != null ? (String) row[1] : (String) row[2];
			assertEquals(what, row[3], target(next));
			assertEquals(what, row[4], next.getStringExtra("module_id"));
		}
		// The two screens that share ModuleActivity with other ids are told apart by "index":
		// wodebaoliao gives 1 and trafficRoad gives 2.
		assertEquals(1, module("1", "wodebaoliao", null).getIntExtra("index", 0));
		assertEquals(2, module("1", "trafficRoad", null).getIntExtra("index", 0));
		assertEquals("http://m.example.com/a", module(null, null, "ue://m.example.com/a").getDataString());
		// Text after "#" becomes the "id" extra, so "tuji#5" gives "5", while "tuji" goes into
		// module_id.
		assertEquals("5", module(null, null, "tuji#5").getStringExtra("id"));
		assertEquals("http://app.citymall.example/jf_mall/index.html", module("1", "jifenduihuan", null).getStringExtra("url"));
		// jifenduihuan carries a fixed url, while shangchengdingdan takes its url from the string
		// resource.
		assertEquals(from.getString(com.zenbefen.android.wuxiwireless.R.string.user_center_huigou_url), module("1", "shangchengdingdan", null).getStringExtra("url"));
	}

	@Test
	public void anOutlinkNamingADetailModuleWithoutAnIdOpensNothing() {
		// "tuji" without "#" and an id starts no activity, so the next started intent is null.
		assertNull(module(null, null, "tuji"));
	}

	@Test
	public void aWebModuleOpensThePageWithItsAd() {
		ModuleBean bean = new ModuleBean();
		bean.setType("2");
		bean.setTitle("门户");
		bean.setOutlink("http://portal.example/a.html");
		CustomAdBean ad = new CustomAdBean();
		ad.setAd_id("42");
		bean.setAdBean(ad);
		// Type "2" with an outlink opens the webview action and passes the title, the url and the
		// ad bean.
		WUtil.goWhich(from, bean);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(PKG + ".webview", next.getAction());
		assertEquals("门户", next.getStringExtra("title"));
		assertEquals("http://portal.example/a.html", next.getStringExtra("url"));
		assertEquals("42", ((CustomAdBean) next.getSerializableExtra("ad_bean")).getAd_id());
	}

	@Test
	public void signedInIdsAskASignedOutUserToSignIn() {
		for (String id : SIGNED_IN_IDS) {
			// The @After method has cleared the token, so every id here leads to LoginActivity;
			// the id labels a failure.
			assertEquals(id, LoginActivity.class.getName(), target(module("1", id, null)));
		}
	}

	@Test
	public void aMissingTokenAsksForSignInAndAMissingMobileForBinding() {
		// NO_ACCESS_TOKEN opens sign-in at once, with no request and no waiting.
		ValidateHelper.isHogeValidData(from, "{\"ErrorCode\":\"NO_ACCESS_TOKEN\"}", false);
		assertEquals(LoginActivity.class.getName(), target(shadowOf(from).getNextStartedActivity()));

		Variable.SETTING_USER_TOKEN = "tok";
		ValidateHelper.isHogeValidData(from, "{\"ErrorCode\":\"NO_MOBILE\"}", false);
		// NO_MOBILE first fetches the member from /m_member.php with the current token, hence the
		// wait. The bind screen then gets the member's phone as "old_num" and the whole
		// SettingBean in a "telBean" bundle.
		idleUntil("the bind screen", () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent bind = shadowOf(from).getNextStartedActivity();
		assertEquals(CheckPhoneActivity.class.getName(), target(bind));
		assertTrue(bind.getBooleanExtra("from", false));
		assertEquals("13800000000", bind.getStringExtra("old_num"));
		assertEquals("小李", ((SettingBean) bind.getBundleExtra("telBean").getSerializable("telBean")).getNick_name());
		assertEquals("tok", backend.requests("/m_member.php").get(0).query.get("access_token"));
	}
}
