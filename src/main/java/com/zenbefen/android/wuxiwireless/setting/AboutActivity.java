/*
 * Shows one of several server-hosted text pages in a WebView, chosen by an int extra under
 * JIFEN_QA. onCreate reads the type, then initHeader picks the title, an optional action view and
 * the request URL, and setAbout fetches that URL and renders the returned HTML. The url field is
 * shared between the two steps, so initHeader must run before setAbout reads it. The success
 * callback then reuses the same field to hold the HTML.
 */
package com.zenbefen.android.wuxiwireless.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.SettingBean;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

public class AboutActivity extends BaseDetailActivity {
	public static final String JIFEN_QA = "JIFEN_QA";
	private String url;
	private WebView mWebView;
	private int aboutType = 0; //0:关于我们  1：积分规则  2：会员等级  3：免检申请需知  4：游戏规则

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about,false);
		// A missing extra defaults to 0, the first case of the switch in initHeader.
		aboutType = getIntent().getIntExtra(JIFEN_QA, 0);
		initHeader();
		setAbout();

	}
	private void setAbout() {
		// When offline, only a toast is shown and the page stays empty.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		} else {
			mDataRequestUtil.request(url,
					new DataRequestUtil.SuccessResponseListener() {

						@Override
						public void successResponse(String response) {
							try {
								// Only the first bean of the parsed list is used. An empty list or
								// bad JSON throws into the catch below, and nothing is rendered.
								SettingBean bean = (SettingBean) JsonUtil
										.getSettingList(response).get(0);
								if (!TextUtils.isEmpty(bean.getAbout())) {
									url=bean.getAbout();
									// A style block is prepended so the fragment gets side
									// padding, 16px text, breaking of long words and indented
									// paragraphs.
									url="<style>*{background: none;} body, body.small{margin:0;padding-top:0; padding-left:10px; padding-right:10px; font-size:16px; line-height:1.5;word-wrap:break-word;word-break:break-all;}"+
									 "body.middle{font-size:26px;}body.big{font-size:38px;}p{text-indent:2em;}</style>" + url;
									// With a null base URL and UTF-8 encoding, the page is
									// rendered from this string rather than fetched by the
									// WebView.
									mWebView.loadDataWithBaseURL(null, url, "text/html","utf-8", null);
								}

							} catch (Exception e) {
								e.printStackTrace();

							}
						}
					}, null);
		}

	}
	
	private void initHeader() {
		mWebView = (WebView) findViewById(R.id.web_view);View view=findViewById(R.id.webview_layout_line);
		view.setVisibility(View.GONE);
		// Types 1 and 2 also set a cancel icon as the action view. Only values 0 to 4 assign url.
		switch (aboutType) {
		case 0:
			setTitle("关于我们");
			url = Util.getUrl("about.php?", null);
			break;	
		case 1:
			setTitle("积分规则");
			actionBar.setActionView(R.drawable.navbar_icon_cancel_selector);
			url=Util.getUrl("about_credits_rules.php?",null);
			break;
		case 2:			
			setTitle("会员等级");
			actionBar.setActionView(R.drawable.navbar_icon_cancel_selector);
			url=Util.getUrl("about_members_rules.php?",null);
			break;
		case 3:
			setTitle("免检申请需知");
			url=Util.getUrl("vehicle_tip.php",null);
			break;
		case 4:
			setTitle("游戏规则");
			url=Util.getUrl("lottery_game_rule.php",null);
			break;
		}
	}
}
