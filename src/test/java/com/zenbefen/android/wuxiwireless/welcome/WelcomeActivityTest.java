/*
 * Tests the welcome screen: the ad with its skip button, the catalogue request and its DBAppBean
 * cache, the fall-back to a cached catalogue on a failed request, a cached ad address whose host
 * fails, and an invalid reply. Each test waits until the screen starts its next activity, which
 * awaitNext stores in next. The static Variable.mAppList and mAppMap are cleared before each test
 * so one test's catalogue cannot satisfy another's checks. A first open goes to GuideActivity3,
 * while a stored APP_VERSION_NAME of "1.0" leads to MainActivity.
 */
package com.zenbefen.android.wuxiwireless.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.library.basewx.bean.DBAppBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.file.SharedPreferenceService;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.MainActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.guide.GuideActivity3;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WelcomeActivityTest extends BackendTest {

	private Intent next;

	@Before
	public void forgetLastCatalogue() {
		Variable.mAppList.clear();
		Variable.mAppMap.clear();
	}

	private WelcomeActivity launch() {
		return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
	}

	private void awaitNext(WelcomeActivity welcome) {
		// Assigning inside the condition keeps the intent found on the poll that ended the wait.
		idleUntil("the welcome screen to move on", () -> (next = shadowOf(welcome).getNextStartedActivity()) != null);
	}

	@Test
	public void adShowsWithItsSkipButtonAndTheCatalogueIsKeptOnAFirstOpen() throws Exception {
		startBackend("welcome-ad");
		WelcomeActivity welcome = launch();
		View adLayout = welcome.findViewById(R.id.ad_layout);
		idleUntil("the ad", () -> adLayout.getVisibility() == View.VISIBLE);
		assertTrue(((ImageView) welcome.findViewById(R.id.ad_img)).getDrawable() != null);
		View skip = welcome.findViewById(R.id.ad_jump);
		assertEquals(View.VISIBLE, skip.getVisibility());

		// The cached row must hold the backend's reply file unchanged, character for character.
		String reply = new String(Files.readAllBytes(new File("src/test/resources/backend/welcome-ad/app.php").toPath()), StandardCharsets.UTF_8);
		idleUntil("the catalogue to be cached", () -> Util.getFinalDb().findAll(DBAppBean.class).size() == 1);
		assertEquals(reply, Util.getFinalDb().findAll(DBAppBean.class).get(0).getData());
		// The reply's two modules are loaded into the list and keyed by module id in the map.
		assertEquals(2, Variable.mAppList.size());
		assertEquals("图集", Variable.mAppMap.get("tuji").getTitle());
		Map<String, String> sent = backend.requests("/app.php").get(0).query;
		// The request reports version "1.0" along with version_code, debug and adimg.
		assertEquals("1.0", sent.get("version"));
		assertTrue(sent.containsKey("version_code") && sent.containsKey("debug") && sent.containsKey("adimg"));

		skip.performClick();
		awaitNext(welcome);
		assertEquals(GuideActivity3.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aFailedRequestReadsTheCachedCatalogueAndOpensMainOnALaterOpen() throws Exception {
		// A backend folder with no replies, so the catalogue request fails.
		startBackend("no-such-folder");
		Context app = RuntimeEnvironment.getApplication();
		// A stored version equal to the app's makes this a later open, so the screen goes to
		// MainActivity.
		app.getSharedPreferences(SharedPreferenceService.PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putString("APP_VERSION_NAME", "1.0").commit();
		DBAppBean cached = new DBAppBean();
		cached.setData("{\"module\":[{\"id\":\"3\",\"name\":\"电话黄页\",\"module_id\":\"telephone\"}]}");
		Util.getFinalDb().save(cached);

		WelcomeActivity welcome = launch();
		awaitNext(welcome);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		idleUntil("the cached catalogue", () -> Variable.mAppMap.containsKey("telephone"));
		List<DBAppBean> rows = Util.getFinalDb().findAll(DBAppBean.class);
		// Reading the cache must not add a second row.
		assertEquals(1, rows.size());
	}

	@Test
	public void aCachedAdThatFailsAfterTheReplyStillMovesOn() throws Exception {
		// A local socket with a backlog of 1 and a 10-second accept timeout stands in for the ad
		// host.
		ServerSocket adHost = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		adHost.setSoTimeout(10000);
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(SharedPreferenceService.PREFERENCE_NAME, Context.MODE_PRIVATE);
		prefs.edit().putString("AD_IMG", "http://127.0.0.1:" + adHost.getLocalPort() + "/ad.png").commit();
		startBackend("sample");
		WelcomeActivity welcome = launch();
		// Waits until the reply has reset the stored ad address.
		idleUntil("the reply", () -> "".equals(prefs.getString("AD_IMG", null)));
		// Accepts the ad download and closes it unanswered, so the download fails after the reply.
		adHost.accept().close();
		adHost.close();
		awaitNext(welcome);
	}

	@Test
	public void aReplyThatIsNotValidDataStillMovesOn() throws Exception {
		startBackend("welcome-invalid");
		WelcomeActivity welcome = launch();
		awaitNext(welcome);
		assertEquals(GuideActivity3.class.getName(), next.getComponent().getClassName());
		// An invalid reply leaves the module list empty, yet the screen still moves on.
		assertEquals(0, Variable.mAppList.size());
	}
}
