package com.zenbefen.android.wuxiwireless.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.zenbefen.android.library.basewx.bean.CustomAdBean;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.R;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class WebActivityTest extends BackendTest {

	private static final String PAGE = "http://portal.example/page.html";

	private WebActivity open(Intent intent) {
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return web;
	}

	@Test
	public void thePageLoadsWithTheHeadersAndItsFirstEndCountsTheAd() throws Exception {
		startBackend("web/page");
		CustomAdBean ad = new CustomAdBean();
		ad.setAd_id("42");
		ad.setAd_outlink(PAGE);
		WebActivity web = open(new Intent("com.zenbefen.android.wuxiwireless.webview").putExtra("url", PAGE).putExtra("title", "门户").putExtra("ad_bean", ad));
		WebView view = web.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(view);
		assertEquals(PAGE, shadow.getLastLoadedUrl());
		assertEquals(Util.getRequestHeader(web), shadow.getLastAdditionalHttpHeaders());

		shadow.getWebViewClient().onPageFinished(view, PAGE);
		idleUntil("the ad count", () -> backend.requests("/ad_stat.php").size() == 1);
		Map<String, String> sent = backend.requests("/ad_stat.php").get(0).query;
		assertEquals("3", sent.get("type"));
		assertEquals("42", sent.get("ad_id"));
	}
}
