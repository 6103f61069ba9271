/*
 * Screen for sending a correction about a location entry. It takes the entry's name and id from
 * the intent and shows the name. The action bar's submit button checks that text was entered and
 * sends it, with fixed "lbs" identifiers, to lbs_correction.php. A progress dialog covers the
 * request until either callback dismisses it, and the screen closes after a valid reply.
 */
package com.zenbefen.android.wuxiwireless.lbs;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.component.MMProgress;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class LBSCorrectActivity extends BaseDetailActivity{
	private String name;
	private TextView mNameTv;
	private EditText mEditText;
	private String id;
	
	ProgressDialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_detail);
		// Either extra may be absent; a missing name is shown as empty text.
		name = getIntent().getStringExtra("name");
		id = getIntent().getStringExtra("id");
		initView();
	}

	private void initView() {
		mNameTv = (TextView) findViewById(R.id.mobile_correct_name);
		mEditText = (EditText) findViewById(R.id.mobile_correct_edit);
		mNameTv.setText(TextUtils.isEmpty(name)? "" : name);
	}
	
	@Override
	public void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("纠错");
		actionBar.addSubmitMenu(getResources().getDrawable(R.drawable.navbar_icon_submit_selector_2x),new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSubmitAction();
			}
		});
	}
	
	private void onSubmitAction() {
		String content = mEditText.getText().toString();
		if(TextUtils.isEmpty(content)) {
			showToast("请输入纠错内容");
		}else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("mod_uniqueid", "lbs");
			map.put("app_uniqueid", "lbs");
			map.put("contentid", id);
			
			// If encoding fails, the title and content are left out of the map, but the request is
			// still sent.
			try {
				map.put("content_title", Util.enCodeUtf8(name));
				map.put("content", Util.enCodeUtf8(content));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// Kept in a field so both response callbacks can dismiss it.
			mDialog = MMProgress.showProgressDlg(mContext, null, "正在提交...", false, true,null);
			mDataRequestUtil.request(Util.getUrl("lbs_correction.php?", map), new DataRequestUtil.SuccessResponseListener() {
				
				@Override
				public void successResponse(String str) {
					if(mDialog!=null) {
						mDialog.dismiss();
					}
					
					// The thank-you toast and goBack run only when the reply passes validation.
					if(Util.isValidData(mContext, str, "纠错失败")) {
						showToast("提交成功，感谢您的建议\n我们将在核实后更正信息");
						goBack();
					}
				}
			}, new DataRequestUtil.ErrorResponseListener() {
				
				@Override
				public void errorResponse(String str) {
					if(mDialog!=null) {
						mDialog.dismiss();
					}
					
					// A toast appears only when the device is offline; other request errors just
					// close the dialog.
					if(!Util.isConnected()) {
						showToast(R.string.no_connection);
					}
				}
			});
		}
	}
}
