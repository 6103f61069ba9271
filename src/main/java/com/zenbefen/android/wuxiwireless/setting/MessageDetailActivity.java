/*
 * Shows the title, time and body of one message passed as a serializable extra under MSGBEAN.
 * onCreate reads the bean, binds the three text views, then fills them. If there is no bean, the
 * views keep whatever the layout gives them.
 */
package com.zenbefen.android.wuxiwireless.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.UserMessageBean;
import com.zenbefen.android.wuxiwireless.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 消息中心详情
 * 
 */
public class MessageDetailActivity extends BaseDetailActivity {

	private UserMessageBean msgBean;
	private TextView mTitle, mTime, mContent;

	public static String MSGBEAN = "MSGBEAN";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail_layout);

		msgBean = (UserMessageBean) getIntent().getSerializableExtra(MSGBEAN);
		initView();
		setDate();
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("消息详情");
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.message_detail_title);
		mTime = (TextView) findViewById(R.id.message_detail_time);
		mContent = (TextView) findViewById(R.id.message_detail_content);
	}

	/**
	 * 赋值
	 */
	private void setDate() {
		if (msgBean != null) {
			mTitle.setText(msgBean.getTitle() + "");
			String time;
			try {
				// The stored time is read as seconds and multiplied by 1000 to get milliseconds,
				// so "1500" becomes 1500000 ms before formatting.
				time = new SimpleDateFormat("yyyy-MM-dd HH:mm")
						.format(new Date(Long.parseLong(msgBean.getTime()) * 1000));
			} catch (Exception e) {
				// If the value is not a number, or any other exception occurs, the raw string is
				// shown instead.
				time = msgBean.getTime();
			}
			mTime.setText(time + "");
			mContent.setText(msgBean.getDetail() + "");
		}
	}
}
