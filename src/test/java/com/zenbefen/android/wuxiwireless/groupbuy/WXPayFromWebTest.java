/*
 * Checks that a web page's appWXPay call on the android JavaScript interface becomes a PayReq for
 * WeChat. MainActivity opens the find tab's WebFragment. The interface is called directly with a
 * signed JSON payload. The request is then read from WXAPIFactory.getTurnedDown().
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.MainActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.interfaces.InfoJSCallBack;
import com.zenbefen.android.wuxiwireless.webview.WebFragment;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WXPayFromWebTest extends BackendTest {

	@Test
	public void aWebPagesAppWXPayHandsTheSignedRequestToWeChat() throws Exception {
		startBackend("main");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_find_btn).performClick();
		// One second of looper time lets the fragment and its web view be created before the view
		// is looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		WebView view = ((WebFragment) main.mOldFragment).getView().findViewById(R.id.webview);
		List<BaseReq> turnedDown = WXAPIFactory.getTurnedDown();
		// The list is shared across the process, so its size is taken first and only the entry
		// added after it is examined.
		int before = turnedDown.size();

		((InfoJSCallBack) shadowOf(view).getJavascriptInterface("android")).appWXPay("{\"appid\":\"wx1\",\"partnerid\":\"p1\","
				+ "\"prepayid\":\"prep9\",\"package\":\"Sign=WXPay\",\"noncestr\":\"n1\",\"timestamp\":\"1700000000\",\"sign\":\"S1\"}");
		// Idling runs any work the interface posted; afterwards exactly one request must have been
		// added.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before + 1, turnedDown.size());
		// Each JSON key maps onto a PayReq field; package becomes packageValue.
		PayReq req = (PayReq) turnedDown.get(before);
		assertEquals("wx1", req.appId);
		assertEquals("p1", req.partnerId);
		assertEquals("prep9", req.prepayId);
		assertEquals("Sign=WXPay", req.packageValue);
		assertEquals("n1", req.nonceStr);
		assertEquals("1700000000", req.timeStamp);
		assertEquals("S1", req.sign);
	}
}
