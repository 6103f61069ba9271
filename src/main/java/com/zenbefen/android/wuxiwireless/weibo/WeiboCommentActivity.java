/*
 * Collects comment text for one Weibo post and posts it to the Weibo comment API, then closes the
 * screen. onCreate widens the window to the display width and reads the post id and token from the
 * launching intent. The submit click checks connectivity and non-empty text, shows a progress
 * dialog and starts a worker thread for the HTTPS request. The thread reports only through the
 * handler, which dismisses the dialog, stores the outcome in Variable.COMMENT_RESULT and finishes
 * the activity.
 */
package com.zenbefen.android.wuxiwireless.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseActivity;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.MyProgressDialog;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

/**
 * 评论微博内容界面
 */
public class WeiboCommentActivity extends BaseActivity implements View.OnClickListener{
	

	private TextView mCancelTv;
	private TextView mSubmitTv;
	private EditText mContent;
	
	/**
	 * Filled from the intent extras "weibo_id" and "token" and put unencoded into the request URL.
	 */
	private String weibo_id;
	private String access_token;
	
	//弹出进度条
	private MyProgressDialog dialog;
	
	//成功
	private static final int SUCCESS = 1;
	private static final int FAILURE = 0;		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);

		setContentView(R.layout.create_comment_layout);
		setFullScreen();
		initViews();
	}
	
	/**
	 * 设置Dialog模态窗口充满屏幕横向宽度
	 */
	private void setFullScreen(){
		//获取当前Activity所在的窗口
		   WindowManager manager = getWindowManager(); 
		   //获取屏幕
		   Display display = manager.getDefaultDisplay();  
		   // android.view.WindowManager.LayoutParams
		   WindowManager.LayoutParams lp = getWindow().getAttributes();
		   //设置宽度
		   lp.width = display.getWidth();
		   // Setting the attributes again is what applies the new width to the window.
		   getWindow().setAttributes(lp);
	}
	
	private void initViews(){
		Intent intent = getIntent();
		weibo_id = intent.getStringExtra("weibo_id");
		access_token = intent.getStringExtra("token");
		mCancelTv = (TextView) findViewById(R.id.navbar_cancel);
		mSubmitTv = (TextView) findViewById(R.id.navbar_submit);
		mCancelTv.setOnClickListener(this);
		mSubmitTv.setOnClickListener(this);
		mContent = (EditText) findViewById(R.id.comment_edit_input);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navbar_cancel:
			goBack();
			break;
		case R.id.navbar_submit:
			postWeiboComment();
			break;

		default:
			break;
		}
	}
	
	//发表评论
	private void postWeiboComment(){
		if (!Util.isConnected()) {
			showToast(getString(R.string.no_connection));
			return;
		}
		String content = mContent.getText().toString().trim();
		// Text is trimmed first, so input of only spaces also counts as empty.
		if("".equals(content)){
			showToast("评论不能为空");
			return;
		}	
		
		// Created once on the first submit and reused on later submits.
		if (dialog == null) {
			dialog = new MyProgressDialog(this, R.style.MyDialogStyle);
			dialog.setMessage("发表评论...");
		}
		dialog.show();
		
		try {
			// Only the comment text is URL-encoded as UTF-8; for example, a space becomes "+".
			content = URLEncoder.encode(content, "utf-8");
			// Every parameter goes in the query string, so the POST carries no body.
			String path = "https://api.weibo.com/2/comments/create.json?access_token="	+ access_token + "&id=" + weibo_id + "&comment=" + content;
			postRequest(path);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void goBack() {
		finish();
		overridePendingTransition(R.anim.slide_null, R.anim.anim_bottom_out);
	}
	
	/**
	 * The network call runs off the main thread, and its result reaches the UI only as a SUCCESS
	 * or FAILURE message.
	 */
	private void postRequest(final String url) {
		new Thread() {
			public void run() {
				try {
					URL getUrl = new URL(url);
					StringBuilder buffer = new StringBuilder();
					HttpsURLConnection urlConnection = (HttpsURLConnection) getUrl.openConnection();
					urlConnection.setUseCaches(true);
					// Connect and read each time out after 30 seconds. A timeout throws and is
					// reported as FAILURE.
					urlConnection.setConnectTimeout(30000);
					urlConnection.setReadTimeout(30000);
					urlConnection.setRequestMethod("POST");
					// 读取获取微博结果
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(urlConnection.getInputStream()));
					String line = "";
					while ((line = reader.readLine()) != null) {
						buffer.append(line);
					}
					// Success is judged by text only: any response body that contains the
					// substring "error" counts as a failure.
					if (!buffer.toString().contains("error")
							&& !buffer.toString().contains("error_code")) {
						// 发送成功
						handler.sendEmptyMessage(SUCCESS);
					}else{
						handler.sendEmptyMessage(FAILURE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FAILURE);
				}
			}
		}.start();
	}
	
	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs on the UI
	 * thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAILURE:
				showToast("评论失败");
				dialog.dismiss();
				// Both outcomes record the result in the shared static flag and close the screen.
				Variable.COMMENT_RESULT = false;
				goBack();
				break;
			case SUCCESS:
				showToast("评论成功");
				Variable.COMMENT_RESULT = true;
				dialog.dismiss();
				goBack();
				break;

			default:
				break;
			}
		}
	};
	
}
