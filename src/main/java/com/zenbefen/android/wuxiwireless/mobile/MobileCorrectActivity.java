/*
 * Collects a correction text for one entry and posts it to the server. onCreate reads the "name"
 * and "id" extras that the detail screen passes. The submit menu added in initActionBar calls
 * onSubmitAction, which checks the text, builds the request parameters, shows a progress dialog
 * and sends the request. Both response listeners dismiss that dialog, and only a response that
 * Util.isValidData accepts shows the thanks message and goes back.
 */
package com.zenbefen.android.wuxiwireless.mobile;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.component.MMProgress;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class MobileCorrectActivity extends BaseDetailActivity {

	private String id;
	private String name;
	private EditText mEditText;

	ProgressDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_detail);
		
		name = getIntent().getStringExtra("name");
		id = getIntent().getStringExtra("id");
		
		// getViews calls findViewById, so it has to run after setContentView has set the layout.
		getViews();
	}
	
	
	public void getViews() {
		mEditText = (EditText) findViewById(R.id.mobile_correct_edit);
		
		setTitle("纠错");
	}
	
	@Override
	public void initActionBar() {
		super.initActionBar();
		
		actionBar.addSubmitMenu(R.drawable.navbar_icon_submit_selector_2x, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSubmitAction();
			}
		});
	}
	
	private void onSubmitAction(){
		
		String content = mEditText.getText().toString();
		
		// Empty text ends here with a toast, so no dialog is shown and no request is sent; text
		// made only of spaces is not empty and passes.
		if (TextUtils.isEmpty(content)) {
			showToast("请输入纠错内容");
			return;
		}
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("mod_uniqueid", "lbs");
		map.put("app_uniqueid", "lbs");
		// The id extra names the entry being corrected, and the name extra becomes content_title
		// below.
		map.put("contentid", id);
		
		// Both texts are encoded with Util.enCodeUtf8 before the map goes to Util.getUrl with the
		// other parameters.
		try {
			map.put("content_title", Util.enCodeUtf8(name));
			map.put("content", Util.enCodeUtf8(content));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// The dialog is kept in mDialog so that whichever listener fires can dismiss it.
		mDialog = MMProgress.showProgressDlg(mContext, null, "正在提交...",false, true, null);
		mDataRequestUtil.request(Util.getUrl("comment_create.php?", map), new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String result) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				
				// The thanks toast and goBack follow only accepted data; otherwise the screen
				// stays open with the typed text kept, so the user can submit again.
				if(Util.isValidData(mContext, result, "纠错失败")){
					showToast("提交成功，感谢您的建议\n我们将在核实后更正信息");
					goBack();
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String error) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				
				// Beyond dismissing the dialog, an error only shows a toast, and only when there
				// is no connection.
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				}
			}
		});
		
	}
}
