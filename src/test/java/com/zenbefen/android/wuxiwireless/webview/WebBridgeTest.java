/*
 * Robolectric tests of the page-facing side of WebActivity. Before each test, PAGE is opened and
 * its web client's start and finish callbacks are called by hand, because Robolectric's WebView
 * loads no pages. Handler calls are sent the way the page's script sends them: as a navigation to
 * the bridge scheme carrying a JSON message. The answer is read back from the last javascript: URL
 * loaded. Other tests use the interface registered as android, the chrome client's file chooser
 * and the package manager shadow directly.
 */
package com.zenbefen.android.wuxiwireless.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.baidu.location.LocationClient;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.interfaces.InfoJSCallBack;
import com.zenbefen.android.wuxiwireless.photo.PhotoDetailActivity;
import com.zenbefen.android.wuxiwireless.share.SharePlatsActivity;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The page's side of a WebActivity: the hogebridge:// handlers, the JavaScript interfaces and uploads. */
public class WebBridgeTest extends BackendTest {

	/**
	 * Every test starts on this page. Its host is the one whose pages get the user's data, as the
	 * other-host test contrasts.
	 */
	private static final String PAGE = "http://portal.example/page.html";

	private WebActivity web;
	private WebView view;
	/**
	 * The shadow records the web and chrome clients, the JavaScript interfaces and the last loaded
	 * URL, all of which the tests read.
	 */
	private ShadowWebView page;

	@Before
	public void openAFinishedPage() throws Exception {
		startBackend("web/page");
		web = Robolectric.buildActivity(WebActivity.class, new Intent("com.zenbefen.android.wuxiwireless.webview").putExtra("url", PAGE)).setup().get();
		// Idling 300 ms lets the activity's posted setup run before the web view and its clients
		// are looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		view = web.findViewById(R.id.webview);
		page = shadowOf(view);
		// Start and then finish, in the order a real load reports them.
		page.getWebViewClient().onPageStarted(view, PAGE, null);
		page.getWebViewClient().onPageFinished(view, PAGE);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void signOut() {
		Variable.SETTING_USER_TOKEN = "";
	}

	/** The page's bridge script calls a handler, as its hogebridge:// url. */
	private void send(String handler, String data) throws Exception {
		// callbackId is fixed, so every answer's responseId can be checked against cb_7. When data
		// is null the key is left out entirely, which is not the same as sending it empty.
		JSONObject message = new JSONObject().put("handlerName", handler).put("callbackId", "cb_7");
		if (data != null) {
			message.put("data", data);
		}
		// The whole JSON is URL-encoded after the scheme, so braces, quotes and non-ASCII text
		// travel as one URL.
		page.getWebViewClient().shouldOverrideUrlLoading(view, BridgeWebView.SCHEME + Uri.encode(message.toString()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Calls a handler; returns the message the page is answered with. */
	private JSONObject call(String handler, String data) throws Exception {
		send(handler, data);
		String js = page.getLastLoadedUrl();
		String prefix = "javascript:WebViewJavascriptBridge._handleMessageFromJava(";
		assertTrue(js, js.startsWith(prefix));
		// The substring drops the prefix and the last two characters. For a URL shaped prefix +
		// {...} + ");", that leaves just the JSON object.
		return new JSONObject(js.substring(prefix.length(), js.length() - 2));
	}

	private Intent next() {
		return shadowOf(web).getNextStartedActivity();
	}

	@Test
	public void getUserInfoAnswersItsCallbackWithTheSignedInUser() throws Exception {
		JSONObject answer = call("getUserInfo", null);
		assertEquals("cb_7", answer.getString("responseId"));
		// Signed out, the answer's data is an empty JSON object.
		assertEquals("{}", answer.getString("responseData"));

		Variable.SETTING_USER_TOKEN = "tok";
		Variable.SETTING_USER_NAME = "小王";
		// responseData is itself a JSON string, so it is parsed a second time to reach userInfo.
		JSONObject user = new JSONObject(call("getUserInfo", null).getString("responseData")).getJSONObject("userInfo");
		assertEquals("小王", user.getString("username"));
		assertEquals("tok", user.getString("userTokenKey"));
	}

	@Test
	public void aPageOnAnotherHostGetsNeitherTheUserNorAnInstall() throws Exception {
		Variable.SETTING_USER_TOKEN = "tok";
		InfoJSCallBack android = (InfoJSCallBack) page.getJavascriptInterface("android");
		android.callUserInfo();
		shadowOf(Looper.getMainLooper()).idle();
		// On PAGE's host, callUserInfo loads a script that carries the token.
		assertTrue(page.getLastLoadedUrl().contains("tok"));

		String elsewhere = "http://elsewhere.example/page.html";
		page.getWebViewClient().onPageStarted(view, elsewhere, null);
		page.getWebViewClient().onPageFinished(view, elsewhere);
		// Once the page has moved to another host, getUserInfo answers empty and callUserInfo
		// loads the bare script call with no data. Installing an app fails with a toast.
		assertEquals("{}", call("getUserInfo", null).getString("responseData"));
		android.callUserInfo();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:getUserInfo()", page.getLastLoadedUrl());
		android.installApp("http://elsewhere.example/app.apk");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("安装失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void getLocationAnswersTheFix() throws Exception {
		// The location set here is what the handler answers, with latitude and longitude given as
		// strings.
		LocationClient.setTestLocation(31.5, 120.3, "无锡市", null);
		JSONObject location = new JSONObject(call("getLocation", null).getString("responseData"));
		assertEquals("31.5", location.getString("latitude"));
		assertEquals("120.3", location.getString("longitude"));
	}

	@Test
	public void linkToOpensTheInnerLinksModule() throws Exception {
		// innerLink names the module before #, so telephone# opens ModuleActivity with module_id
		// telephone.
		send("linkTo", "{\"innerLink\":\"telephone#\"}");
		Intent next = next();
		assertEquals(ModuleActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("telephone", next.getStringExtra("module_id"));
	}

	@Test
	public void shareToOpensTheShareScreenWithThePagesShare() throws Exception {
		// The page's fields are renamed for the share screen and placed in a bundle under extra:
		// brief becomes content, imageLink becomes pic_url, and contentURL becomes content_url.
		send("shareTo", "{\"title\":\"活动\",\"brief\":\"简介\",\"imageLink\":\"http://portal.example/a.png\",\"contentURL\":\"http://portal.example/a.html\"}");
		Intent next = next();
		assertEquals(SharePlatsActivity.class.getName(), next.getComponent().getClassName());
		Bundle extra = next.getBundleExtra("extra");
		assertEquals("活动", extra.getString("title"));
		assertEquals("简介", extra.getString("content"));
		assertEquals("http://portal.example/a.png", extra.getString("pic_url"));
		assertEquals("http://portal.example/a.html", extra.getString("content_url"));
	}

	@Test
	public void theAndroidInterfacesGoOutlinkOpensTheModulesDetail() {
		((InfoJSCallBack) page.getJavascriptInterface("android")).goOutlink("tuji#5");
		// After idling, tuji#5 has been split at # into module tuji and id 5, and the photo detail
		// screen has been started with them.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = next();
		assertEquals(PhotoDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("5", next.getStringExtra("id"));
		assertEquals("tuji", next.getStringExtra("module_id"));
	}

	@Test
	public void aChosenFileGoesToThePage() {
		// The lambda can only write through a final reference, so a one-slot array holds what the
		// callback receives.
		Uri[][] chosen = new Uri[1][];
		ValueCallback<Uri[]> callback = value -> chosen[0] = value;
		// Returning true means the chooser handles the request. It starts a chooser that wraps an
		// ACTION_GET_CONTENT intent.
		assertTrue(page.getWebChromeClient().onShowFileChooser(view, callback, null));
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		// The file need not exist. Only its URI goes back in the result data, and it reaches the
		// callback as an array of one element.
		File file = new File(web.getCacheDir(), "photo.jpg");
		shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertEquals(1, chosen[0].length);
		assertEquals(Uri.fromFile(file), chosen[0][0]);
	}

	@Test
	public void makeCallListsTheNumber() throws Exception {
		send("makeCall", "{\"tel\":\"0510-85000000\"}");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The number from the page becomes the first item in the dialog's list.
		assertEquals("0510-85000000", shadowOf(dialog).getItems()[0].toString());
	}

	@Test
	public void aNewPageDoesNotShareTheLastPagesTitleAndLink() throws Exception {
		send("showShareBtn", "{\"title\":\"第一页\",\"contentURL\":\"http://portal.example/1.html\"}");
		// The share title lives in a static field on WebFragment, so it could outlast its page.
		// Starting a new page must clear the title, the URL and the showShare flag.
		assertEquals("第一页", WebFragment.shareTitle);
		page.getWebViewClient().onPageStarted(view, "http://portal.example/2.html", null);
		assertNull(WebFragment.shareTitle);
		assertNull(WebFragment.shareUrl);
		assertFalse(WebFragment.showShare);
	}

	@Test
	public void getAppStateAnswersTheCheckItMakes() {
		PackageInfo app = new PackageInfo();
		app.packageName = "com.example.bank";
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = app.packageName;
		// Registering the package with the shadow package manager is what lets getAppState report
		// it as installed.
		shadowOf(web.getPackageManager()).installPackage(app);
		assertTrue(((InfoJSCallBack) page.getJavascriptInterface("android")).getAppState("com.example.bank"));
	}
}
