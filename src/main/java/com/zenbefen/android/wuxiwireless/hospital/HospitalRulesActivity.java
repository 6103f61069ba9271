/*
 * Shows the appointment rules page: on creation it requests yuyue_rule.php, takes the first
 * setting from the JSON reply, puts a fixed stylesheet in front of its about HTML and renders the
 * result in the web view. When the request fails, a toast appears only if the device reports a
 * connection.
 */
package com.zenbefen.android.wuxiwireless.hospital;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.SettingBean;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

/**
 * 预约规则
 */
public class HospitalRulesActivity extends BaseDetailActivity{
	
	private WebView mWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_rules);
		mWebView = (WebView) findViewById(R.id.web_view);
		getData();
	}
	
	@Override
	public void initActionBar() {
		super.initActionBar();
		// 设置标题
		setTitle("预约规则");
		// 设置右侧图标
		actionBar.setActionView(R.drawable.navbar_icon_cancel_active_2x);
	}
	
	private void getData() {
		// 获取url请求链接
		String url=Util.getUrl("yuyue_rule.php", null);
		Log.d("wuxi", "url = " + url);
		// 请求预约规则数据
		mDataRequestUtil.request(url, 
				new DataRequestUtil.SuccessResponseListener() {
					
					@Override
					public void successResponse(String response) {
						if(Util.isValidData(response)){
							try {
								// Only the first parsed setting is used; an empty list makes
								// get(0) throw, and the catch below absorbs that so the page stays
								// blank.
								SettingBean setting = (SettingBean) JsonUtil.getSettingList(response).get(0);
								if(!TextUtils.isEmpty(setting.getAbout())) {
									String data = setting.getAbout();
									// The inline stylesheet is placed before the fragment so it
									// applies to the loaded body: 16px text, 10px side padding and
									// a 2em first-line indent for paragraphs.
									String style= "<style>*{background: none;} body, body.small{margin:0;padding-top:0; padding-left:10px; padding-right:10px; font-size:16px; line-height:1.5;word-wrap:break-word;word-break:break-all;}body.middle{font-size:26px;}body.big{font-size:38px;}p{text-indent:2em;}</style>";
									data = style+data;
									mWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				},
				new DataRequestUtil.ErrorResponseListener() {
					
					@Override
					public void errorResponse(String error) {
						// With no connection the failure stays silent.
						if(Util.isConnected())
							showToast(R.string.error_connection);
					}
				});
	}
	
}
