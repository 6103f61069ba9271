/*
 * Shows one expert's profile, loaded from seekhelp_account_detail.php with the id from the "id"
 * extra. On success getData caches the raw reply under its URL and renders it. On error it renders
 * the cached copy if there is one, or else shows a failure layout that retries when tapped.
 * parseData fills the string fields from the first JSON element, and setData puts them on screen.
 * The help button opens HelpQuestionActivity, going through login first when there is no token,
 * and tapping the question text opens HelpExpertReplyActivity with account_id.
 */
package com.zenbefen.android.wuxiwireless.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.user.LoginUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpExpertDetailActivity extends BaseDetailActivity {

	private LinearLayout mMainLayout;
	private ScrollView mScrollView;
	private ImageView mHeader;
	private TextView mName;
	private TextView mCount;
	private TextView mQuestion;
	private TextView mBrief;
	private Button mHelpBtn;

	/**
	 * The expert id from the intent, used in the detail URL and passed as the "account_id" extra
	 * to the question screen.
	 */
	private String id = "";

	/**
	 * These start as empty strings, so any button tapped before parseData succeeds passes empty
	 * extras.
	 */
	private String account_id = "";
	private String name = "";
	private String sort_id = "";
	private String avatar = "";
	private String brief = "";
	private String help_count = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id = getIntent().getStringExtra("id");
		setContentView(R.layout.help_expert_detail);
		initBaseViews();
		getViews();
		setListeners();
		getData();
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("专家详情");
	}

	public void getViews() {
		mMainLayout = (LinearLayout) findViewById(R.id.expert_detail_main_layout);
		mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);
		mScrollView = (ScrollView) findViewById(R.id.expert_detail_layout);
		mHeader = (ImageView) findViewById(R.id.expert_detail_header);
		mName = (TextView) findViewById(R.id.expert_detail_name);
		mCount = (TextView) findViewById(R.id.expert_detail_count);
		mQuestion = (TextView) findViewById(R.id.expert_detail_question);
		mBrief = (TextView) findViewById(R.id.expert_detail_brief);
		mHelpBtn = (Button) findViewById(R.id.expert_detail_help_btn);

		// The scroll area is the screen width less 10 dp, with a height 1.2 times that width,
		// truncated by the int cast. For example, a WIDTH of 1080 with 10 dp equal to 30 px gives
		// 1050 by 1260.
		int width = Variable.WIDTH - Util.dip2px(this, 10);
		int height = (int) (width * 1.2);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		mScrollView.setLayoutParams(params);
	}

	public void setListeners() {
		mHelpBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
					// After login, the question screen is opened with the same name, id and
					// account_id extras that the logged-in branch passes.
					LoginUtil.getInstance().goLogin(mContext, new LoginUtil.ILoginCallBackListener() {
						@Override
						public void loginCallBack(Context c) {
							Intent loginIntent = new Intent(c, HelpQuestionActivity.class);
							loginIntent.putExtra("name", name);
							loginIntent.putExtra("id", sort_id);
							loginIntent.putExtra("account_id", id);
							((BaseDetailActivity) c).startActivityNoAnim(loginIntent);
						}
					});
				} else {
					// An already logged-in user goes straight to the question screen with the
					// expert's name, sort_id as "id" and this screen's id as "account_id".
					Intent intent = new Intent(mContext, HelpQuestionActivity.class);
					intent.putExtra("name", name);
					intent.putExtra("id", sort_id);
					intent.putExtra("account_id", id);
					startActivity(intent);
				}
			}
		});
		mQuestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HelpExpertDetailActivity.this, HelpExpertReplyActivity.class);
				// This passes account_id as parsed from the reply, not the id from the intent, so
				// before data loads it is an empty string.
				intent.putExtra("id", account_id);
				startActivity(intent);
			}
		});
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A retry hides the failure and content layouts and shows the loading layout while
				// the request runs again.
				mLoadingFailureLayout.setVisibility(View.GONE);
				mMainLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.VISIBLE);
				getData();
			}
		});
	}

	private void getData() {
		// Being offline only raises a toast, and the request is still sent, so the error callback
		// can fall back to the cached copy.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		final String url = Util.getUrl("seekhelp_account_detail.php?id=" + id, null);
		Log.d("wuxi", "url = " + url);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String t) {
				mRequestLayout.setVisibility(View.GONE);
				if (Util.isValidData(t)) {
					// The cache key is the full URL, so the fallback in errorResponse finds it
					// only for the same expert id.
					Util.save(fdb, DBListBean.class, t, url);
					setData(t);
				} else {
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				mRequestLayout.setVisibility(View.GONE);
				// The connection-error toast appears only when online, since the offline case was
				// already reported before the request.
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
				DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
				if (bean == null) {
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				} else {
					// A cached copy is rendered as if it were fresh, and the failure layout stays
					// hidden.
					setData(bean.getData());
				}
			}
		});
	}

	private void setData(String data) {
		parseData(data);
		// The content layout is shown even when parsing failed part way, and the fields then keep
		// whatever values they held before.
		mMainLayout.setVisibility(View.VISIBLE);
		ImageLoaderUtil.loadingImg(mContext, avatar, mHeader, R.drawable.info_user_avatar);
		if (Util.checkData(name)) {
			mName.setText(name);
		}
		if (Util.checkData(help_count)) {
			// A help_count of "12", for example, is shown as "12人次".
			mCount.setText(new StringBuilder(String.valueOf(help_count)).append("人次").toString());
		}
		if (Util.checkData(brief)) {
			mBrief.setText(brief);
		}
	}

	private void parseData(String data) {
		try {
			JSONArray array = new JSONArray(data);
			// Only the first element of the array is read, and an empty array throws into the
			// empty catch below.
			JSONObject obj = array.getJSONObject(0);
			account_id = JsonUtil.parseJsonBykey(obj, "account_id");
			name = JsonUtil.parseJsonBykey(obj, "name");
			sort_id = JsonUtil.parseJsonBykey(obj, "sort_id");
			brief = JsonUtil.parseJsonBykey(obj, "brief");
			help_count = JsonUtil.parseJsonBykey(obj, "help_count");
			// The avatar URL is the host, dir, filepath and filename values from the "avatar"
			// object, joined in that order with no separators.
			JSONObject imgObj = obj.getJSONObject("avatar");
			avatar = new StringBuilder(String.valueOf(JsonUtil.parseJsonBykey(imgObj, "host"))).append(JsonUtil.parseJsonBykey(imgObj, "dir"))
					.append(JsonUtil.parseJsonBykey(imgObj, "filepath")).append(JsonUtil.parseJsonBykey(imgObj, "filename")).toString();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The login receiver is registered on each resume, so LoginUtil can run the login callback
		// that opens the question screen.
		LoginUtil.getInstance().registerReceiver(mContext);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LoginUtil.getInstance().unregisterReceiver(mContext);
	}
}
