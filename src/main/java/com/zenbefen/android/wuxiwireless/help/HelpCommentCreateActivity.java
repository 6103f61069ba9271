/*
 * Screen for posting a comment on the item whose id arrives in the "id" extra, slid in from the
 * bottom and stretched to the display width. On submit it checks the connection and that the text
 * is not empty, hides the keyboard and encodes the text with Util.enCodeUtf8. It then sends
 * content, cid and, when logged in, access_token to seekhelp_comment_create.php. A valid reply
 * shows a success toast and closes the screen.
 */
package com.zenbefen.android.wuxiwireless.help;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseActivity;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class HelpCommentCreateActivity extends BaseActivity {

	private TextView mCancelTv;
	private TextView mSubmitTv;
	private EditText mContent;

	private String id;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
		setContentView(R.layout.create_comment_layout);
		setFullScreen();
		initViews();
		id = getIntent().getStringExtra("id");
	}

	/**
	 * 设置为全屏
	 */
	private void setFullScreen() {
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Only the window width is changed, to the display width in pixels, and the height stays
		// as the layout gives it.
		lp.width = display.getWidth();
		getWindow().setAttributes(lp);
	}

	private void initViews() {
		mCancelTv = (TextView) findViewById(R.id.navbar_cancel);
		mSubmitTv = (TextView) findViewById(R.id.navbar_submit);
		mContent = (EditText) findViewById(R.id.comment_edit_input);
		mCancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		mSubmitTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createComment();
			}
		});
	}

	/**
	 * 发布评论
	 */
	private void createComment() {
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		} else {
			// This raw text is only used for the emptiness test and is replaced at the encode step
			// with the encoded form.
			content = mContent.getText().toString();
			if (TextUtils.isEmpty(content)) {
				showToast(R.string.create_comment_content);
			} else {
				Util.hideSoftInput(mContent);
				try {
					// The text is read from the field again and passed through Util.enCodeUtf8
					// before it goes into the query map.
					content = Util.enCodeUtf8(mContent.getText().toString());
					Map<String, String> map = new HashMap<String, String>();
					map.put("content", content);
					map.put("cid", id);
					// The token is added only when one is set, so a user who is not logged in
					// sends no access_token key.
					if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
						map.put("access_token", Variable.SETTING_USER_TOKEN);
					}
					String url = Util.getUrl("seekhelp_comment_create.php?", map);
					Util.d("wuxi", "url= " + url);
					mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
						@Override
						public void successResponse(String t) {
							if (Util.isValidData(t)) {
								showToast("评论成功");
								// Only a comment the server took closes the screen with the result.
								setResult(100);
								goBack();
							} else {
								showToast("评论失败");
							}
						}
					}, new DataRequestUtil.ErrorResponseListener() {
						@Override
						public void errorResponse(String error) {
							// A failed request shows the no-connection message when the device is
							// offline, and a generic retry-later toast otherwise.
							if (!Util.isConnected()) {
								showToast(R.string.no_connection);
							} else {
								showToast("评论失败，请稍后再试");
							}
						}
					});
				} catch (UnsupportedEncodingException e) {
					// If encoding throws, an error toast is shown and no request is sent.
					showToast(R.string.create_comment_error);
					e.printStackTrace();
				}
			}

		}
	}
}
