/*
 * Shows one task's details in a WebView. A page skeleton read from the asset mask_detail.html is
 * loaded with the asset folder as base URL. The member_task_detail reply for the intent's id is
 * then passed to that page's getMaskInfo JavaScript function. setWebDate makes the request and
 * switches between the content view and the failure view, and tapping the failure view runs it
 * again.
 */
package com.zenbefen.android.wuxiwireless.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class MyMissionDetailActivity extends BaseDetailActivity {
	@InjectByName
	private WebView mymission_detail_web;
	private String id;
	private String htmlUrl;
	/**
	 * Used as base URL so that relative references in the loaded HTML resolve against the app's
	 * assets.
	 */
	private String LOCAL_PATH = "file:///android_asset/";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Read before the layout is set; the result is null if the asset cannot be read.
		htmlUrl=getHtmlUrl(mContext);
		setContentView(R.layout.mymission_detail_layout);
		// mymission_detail_web is assigned only through Injection.init, so the WebView setup below
		// must come after this call.
		Injection.init(this);
		initBaseViews();
		id = getIntent().getStringExtra("id");
		mymission_detail_web.getSettings().setBuiltInZoomControls(false);//设定缩放控制
		// JavaScript is needed because the task data reaches the page through a javascript: call.
		mymission_detail_web.getSettings().setJavaScriptEnabled(true);//设定支持Javascript
		mymission_detail_web.loadDataWithBaseURL(LOCAL_PATH,   htmlUrl, "text/html", "UTF-8",   "");


		setListener();
		setWebDate();
		
	}


	private void setListener() {
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {     
			@Override
			public void onClick(View v) {
				setWebDate();
			}
		});

	}
	
	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("任务详情");
	}


	private void setWebDate(){
		// When offline, only a toast appears and the current view stays as it is.
		if(!Util.isConnected()){
			showToast(R.string.no_connection);
			return;
		}
		
		String url = Util.getUrl("member_task_detail", null) + "&id=" + id + "&access_token=" + Variable.SETTING_USER_TOKEN;
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String response) {
				if(!ValidateHelper.isHogeValidData(mContext, response)){
					showLoadingFailureContainer(false, mymission_detail_web);
				}else{
					try {
						// The raw reply becomes the script argument, and each % is written as %25
						// so that it reaches the script as a literal percent sign.
						mymission_detail_web.loadUrl("javascript:getMaskInfo("+response.replace("%", "%25")+");");	
						showContentView(false, mymission_detail_web);
					} catch (Exception e) {
						e.printStackTrace();
						showLoadingFailureContainer(false, mymission_detail_web);
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String error) {
				showLoadingFailureContainer(false, mymission_detail_web);
			}
		});
	}






	/**
	 * Returns the contents of the asset decoded as UTF-8, not a URL, and returns null if opening
	 * or reading throws.
	 */
	public static String getHtmlUrl(Context context){

		String stringBuffer = null;
		InputStream in=null;
		try {
			in = context.getResources().getAssets().open("mask_detail.html");
			int length = in.available();
			//创建byte数组
			byte[] buffer = new byte[length];
			//将文件中的数据读到byte数组中
			in.read(buffer);
			stringBuffer=EncodingUtils.getString(buffer, "UTF-8");
		} catch (FileNotFoundException e) {
			e.printStackTrace();

		}catch (IOException e) {
			e.printStackTrace();


		}finally{
			// The stream is closed whether or not the read succeeded.
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
		return stringBuffer;
	}
}
