/*
 * Shows one poll and lets the user vote on it, then switches the same screen into an animated
 * results view. Details come from vote_detail.php: getDataFromDB first reads any cached reply into
 * dbData, then getData fetches fresh data, caches it, and parseData fills the fields and the
 * options list. showData2View builds radio buttons or checkboxes whose child positions match the
 * positions in options. postVote checks the selection and vote() sends it to vote.php; a valid
 * reply reloads in results mode. In results mode showVoteResult computes percentages and a Timer
 * ticking every 10 ms drives the handler that grows all bars.
 */
package com.zenbefen.android.wuxiwireless.vote;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBDetailBean;
import com.zenbefen.android.library.basewx.bean.VoteOptionBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.MyProgressDialog;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.share.ShareCallBack;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteDetailActivity extends BaseDetailActivity implements View.OnClickListener{

	private ScrollView mContentLayout;
	private TextView mTitleTv;
	private TextView mDescribesTv;
	private TextView mTimeTv;
	private TextView mTypeTv;
	private LinearLayout mOptionLayout;
	private TextView mTotalTv;
	private Button mVoteBtn;
	private Button mMoreBtn;

	private String id;
	private String type;// 投票类型 1单选、否则多选
	private int maxOption; // 最多选择项目
	private int minOption; // 最少选择项目
	private String title;
	private String describes;
	private String total;
	private String time;

	private RadioGroup mRadioGroup;

	/**
	 * Read from the "isActive" extra and true by default; when false the page loads straight into
	 * results mode and the vote button is hidden.
	 */
	private boolean mIsActivitive = true;

	private ArrayList<VoteOptionBean> options = new ArrayList<VoteOptionBean>();

	private int count = 0; // 投票总数

	private boolean isChecked = false;

	/**
	 * Cached reply body for this poll, or empty when the local DB has none; the error path shows
	 * it instead of a failure page.
	 */
	private String dbData = "";
	
	/**
	 * Positions of the chosen options, filled by vote(): a single index such as "2" for single
	 * choice, or dash-terminated indexes such as "0-2-" for multiple choice.
	 */
	String option_index = "";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.vote_detail);
		id = getIntent().getStringExtra("id");
		mIsActivitive = getIntent().getBooleanExtra("isActive", true);

		initBaseViews();
		initView();
		getDataFromDB();
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("投票");
	}

	private void initView() {
		myProgressDialog = new MyProgressDialog(this, R.style.MyDialogStyle);
		myProgressDialog.setMessage("正在投票中...");
		
		mOptionLayout = (LinearLayout) findViewById(R.id.vote_detail_option_layout);
		mTitleTv = (TextView) findViewById(R.id.vote_detail_title);
		mDescribesTv = (TextView) findViewById(R.id.vote_detail_describes);
		mTimeTv = (TextView) findViewById(R.id.vote_detail_time);
		mTypeTv = (TextView) findViewById(R.id.vote_detail_type);
		mTotalTv = (TextView) findViewById(R.id.vote_detail_total);
		mVoteBtn = (Button) findViewById(R.id.vote_detail_vote_btn);
		mMoreBtn = (Button) findViewById(R.id.vote_detail_more_btn);
		mContentLayout = (ScrollView) findViewById(R.id.vote_content_layout);
		result_layout = (LinearLayout) findViewById(R.id.vote_detail_result_layout);
		
		// Content stays hidden until a reply, either live or cached, has been parsed and shown.
		mContentLayout.setVisibility(View.GONE);

		mVoteBtn.setOnClickListener(this);
		mMoreBtn.setOnClickListener(this);

		// An inactive poll fetches in results mode here, while getDataFromDB still runs its own
		// fetch afterwards.
		if (!mIsActivitive) {
			getData(false);
			mVoteBtn.setVisibility(View.GONE);
			findViewById(R.id.line).setVisibility(View.GONE);
		}
	}

	private void getDataFromDB() {
		String url = Util.getUrl("vote_detail.php?id=" + id, null);
		// The cache is keyed by the same URL that getData uses when it saves replies, so a
		// previous successful load is found here.
		DBDetailBean dbDetailBean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, url);
		if (dbDetailBean != null) {
			dbData = dbDetailBean.getData();
		}
		getData(true);
	}

	private void parseData(String json) {
		try {
			// Counts and options are reset on every parse, so repeated loads do not add to old
			// totals.
			count = 0;
			options = new ArrayList<VoteOptionBean>();
			JSONArray mArray = new JSONArray(json);
			JSONObject tempObj = mArray.getJSONObject(0);
			type = JsonUtil.parseJsonBykey(tempObj,"option_type");
			// An empty max_option or min_option falls back to 1, so a poll without limits accepts
			// exactly one choice.
			maxOption = Integer.parseInt(Util.isEmpty(JsonUtil.parseJsonBykey(tempObj,
					"max_option")) ? "1" : JsonUtil.parseJsonBykey(tempObj,
					"max_option"));
			minOption = Integer.parseInt(Util.isEmpty(JsonUtil.parseJsonBykey(tempObj,
					"min_option")) ? "1" : JsonUtil.parseJsonBykey(tempObj,
					"min_option"));
			title = JsonUtil.parseJsonBykey(tempObj,"title");
			describes = JsonUtil.parseJsonBykey(tempObj,"describes");
			total = JsonUtil.parseJsonBykey(tempObj,"person_total");
			time = JsonUtil.parseJsonBykey(tempObj,"create_time");

			if (tempObj.has("option_title")) {
				if (tempObj.getJSONArray("option_title") != null) {
					JSONArray criterionArray = tempObj.getJSONArray("option_title");
					int length = criterionArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject item_object = criterionArray.getJSONObject(i);
						VoteOptionBean bean = new VoteOptionBean();
						bean.setDataId(JsonUtil.parseJsonBykey(item_object,"id"));
						bean.setName(JsonUtil.parseJsonBykey(item_object,"title"));
						// An option's displayed count is its real votes plus its initial number,
						// e.g. single_total 3 and ini_num 5 give 8; count sums these over all
						// options for the percentages.
						int num = Integer.valueOf(JsonUtil.parseJsonBykey(item_object,"single_total"))
								+ Integer.valueOf(JsonUtil.parseJsonBykey(item_object,"ini_num"));
						bean.setCount(num + "");
						count += num;
						options.add(bean);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getData(final boolean isShow) {
		// Any exception while parsing is printed and leaves the fields as far as they were filled.
		options = new ArrayList<VoteOptionBean>();
		final String url = Util.getUrl("vote_detail.php?id=" + id, null);
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String result) {
						mRequestLayout.setVisibility(View.GONE);
						mLoadingFailureLayout.setVisibility(View.GONE);
						mContentLayout.setVisibility(View.VISIBLE);
						myProgressDialog.dismiss();
						if (!TextUtils.isEmpty(result)) {
							// A non-empty reply is stored under the request URL before parsing, so
							// a later failed request can fall back to it.
							Util.save(fdb, DBDetailBean.class, result, url);
							parseData(result);
							if (isShow) {
								showData2View();
							} else {
								// Results mode hides the option controls and shows the result
								// rows; showData2View still runs afterwards to fill the title,
								// time and total.
								mOptionLayout.setVisibility(View.GONE);
								result_layout.setVisibility(View.VISIBLE);
								showVoteResult();
								showData2View();
							}
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String arg0) {
						// The toast distinguishes having no network from a failed request.
						if (!Util.isConnected()) {
							showToast(getResources().getString(R.string.no_connection));
						} else {
							showToast(getResources().getString(R.string.error_connection));
						}
						myProgressDialog.dismiss();
						// With a cached copy the page shows it in voting mode whatever isShow was;
						// without one it shows the failure layout, and tapping it retries with the
						// same isShow.
						if (!TextUtils.isEmpty(dbData)) {
							mRequestLayout.setVisibility(View.GONE);
							mLoadingFailureLayout.setVisibility(View.GONE);
							mContentLayout.setVisibility(View.VISIBLE);
							parseData(dbData);
							showData2View();
						} else {
							mRequestLayout.setVisibility(View.GONE);
							mLoadingFailureLayout.setVisibility(View.VISIBLE);
							mContentLayout.setVisibility(View.GONE);
							mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									mRequestLayout.setVisibility(View.VISIBLE);
									mLoadingFailureLayout.setVisibility(View.GONE);
									mContentLayout.setVisibility(View.GONE);
									getData(isShow);
								}
							});
						}
					}
				});
	}

	private View line;

	private void showData2View() {
		mTitleTv.setText(title);
		if (!TextUtils.isEmpty(describes)) {
			mDescribesTv.setText(describes);
		} else {
			mDescribesTv.setVisibility(View.GONE);
		}
		//时间调整
		if (!TextUtils.isEmpty(time)&& time.length()>17&&time.contains(":")) {
			// A time longer than 17 characters that contains a colon is cut to 16, e.g. a
			// 19-character yyyy-MM-dd HH:mm:ss value becomes yyyy-MM-dd HH:mm.
			mTimeTv.setText(time.substring(0, 16));
		} else {
			mTimeTv.setText(TextUtils.isEmpty(time)?"":time);
		}
		mTotalTv.setText(total + "人已投");
		// Old controls are removed first so that a reload does not add a second set of options.
		if (mOptionLayout != null) {
			if (mOptionLayout.getChildCount() > 0) {
				mOptionLayout.removeAllViews();
			}
		}
		if (mRadioGroup != null) {
			mRadioGroup.removeAllViews();
		}

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		param.setMargins(0, 0, 0, 0);
		// Only type "1" builds a RadioGroup; any other value, including null, builds checkboxes.
		if ("1".equals(type)) {
			mTypeTv.setText("单选");
			mRadioGroup = new RadioGroup(this);
			int length = options.size();
			for (int i = 0; i < length; i++) {
				VoteOptionBean bean = options.get(i);
				RadioButton rb = (RadioButton) LayoutInflater.from(mContext)
						.inflate(R.layout.radiobtn_item, null);
				rb.setText((i + 1) + ". " + bean.getName());
				// 单选按钮id按固定基数依次递增
				rb.setId(2131427911 + i);
				// Only the last option gets the closing background and padding scaled by screen
				// density.
				if (i == length - 1) {
					rb.setBackgroundResource(R.drawable.vote_bg2);
					rb.setPadding((int)(45*Variable.DESITY), (int)(15*Variable.DESITY), 0, (int)(15*Variable.DESITY));
				}
				mRadioGroup.addView(rb, param);
			}
			mOptionLayout.addView(mRadioGroup, param);
		} else {
			mTypeTv.setText("多选");
			int length = options.size();
			for (int i = 0; i < length; i++) {
				VoteOptionBean bean = options.get(i);
				LinearLayout checkLayout = (LinearLayout) LayoutInflater
						.from(mContext).inflate(R.layout.checkbox_item, null);
				CheckBox cb = (CheckBox) checkLayout
						.findViewById(R.id.check_box);
				cb.setText((i + 1) + ". " + bean.getName());
				// The last checkbox row gets a grey divider colour.
				if (i == length - 1) {
					checkLayout.findViewById(R.id.check_box_line)
							.setBackgroundColor(0xffcbcbcb);
				}
				mOptionLayout.addView(checkLayout, param);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The vote button checks the network before validating; the more button opens the poll
		// list.
		switch (v.getId()) {
		case R.id.vote_detail_vote_btn:
			if (!Util.isConnected()) {
				showToast(getResources().getString(R.string.no_connection));
			} else {
				postVote();
			}
			break;
		case R.id.vote_detail_more_btn:
			startActivity(new Intent(mContext, VoteListActivity.class));
			break;
		}
	}

	private void postVote() {
		int option_count = 0;
		if ("1".equals(type)) {
			// Single choice needs any checked radio button in the group.
			int length2 = mRadioGroup.getChildCount();
			for (int i = 0; i < length2; i++) {
				if (mRadioGroup.getChildAt(i) instanceof RadioButton) {
					RadioButton rb = (RadioButton) mRadioGroup.getChildAt(i);
					if (rb.isChecked()) {
						isChecked = true;
						break;
					}
				}
			}
			if (!isChecked) {
				showToast("没有选中任何一项");
				return;
			}
		} else {
			// Each child of the option layout is a row whose first child is the CheckBox, in the
			// same order as options.
			int length = mOptionLayout.getChildCount();
			for (int i = 0; i < length; i++) {
				LinearLayout layout = (LinearLayout) mOptionLayout.getChildAt(i);
				if (layout.getChildAt(0) instanceof CheckBox) {
					CheckBox cb = (CheckBox) layout.getChildAt(0);
					if (cb.isChecked()) {
						option_count++;
					}
				}
			}
			// The number of checked boxes must lie between minOption and maxOption inclusive, e.g.
			// with min 1 and max 3, zero or four choices are refused with a toast.
			if (option_count > maxOption) {
				showToast("至多选择" + maxOption + "项");
				return;
			}
			if (option_count < minOption) {
				showToast("至少选择" + minOption + "项");
				return;
			}
		}
		// The progress dialog opens before the request and is dismissed by the reply handlers or
		// by the results reload.
		myProgressDialog.show();
		vote();
	}

	private void vote() {
		if (!Util.isConnected()) {
			showToast(getResources().getString(R.string.no_connection));
		} else {
			String option_id = "";
			// With no type parsed, nothing is sent.
			if (!TextUtils.isEmpty(type)) {
				if ("1".equals(type)) {
					int length = mRadioGroup.getChildCount();
					for (int i = 0; i < length; i++) {
						if (mRadioGroup.getChildAt(i) instanceof RadioButton) {
							RadioButton rb = (RadioButton) mRadioGroup
									.getChildAt(i);
							if (rb.isChecked()) {
								// A RadioGroup child index equals the option index, so the same i
								// finds the option id.
								option_id = options.get(i).getDataId();
								option_index = i+"";
							}
						}
					}
				} else {
					StringBuilder sb = new StringBuilder();
					int length = mOptionLayout.getChildCount();
					for (int i = 0; i < length; i++) {
						LinearLayout layout = (LinearLayout) mOptionLayout.getChildAt(i);
						if (layout.getChildAt(0) instanceof CheckBox) {
							CheckBox cb = (CheckBox) layout.getChildAt(0);
							if (cb.isChecked()) {
								sb.append(options.get(i).getDataId()).append(
										",");
								// Multiple choice builds ids like "11,14," and indexes like
								// "0-2-"; the trailing comma is removed below.
								option_index+=i+"-";
							}
						}
					}
					option_id = sb.toString();
				}
				// Single choice ids have no trailing comma, so only multi-choice strings are
				// trimmed here.
				if (!TextUtils.isEmpty(option_id) && option_id.endsWith(",")) {
					option_id = option_id.substring(0, option_id.length() - 1);
				}
				String url = Util.getUrl("vote.php?id=" + id + "&option_id="
						+ option_id, null);
				// The user token is appended only when one is set, so anonymous votes are sent
				// without it.
				if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
					url = url+"&access_token="+Variable.SETTING_USER_TOKEN;
				}
				mDataRequestUtil.request(url,
						new DataRequestUtil.SuccessResponseListener() {

							@Override
							public void successResponse(String result) {
								// Only a reply that Util.isValidData accepts counts as a vote;
								// otherwise only the dialog is closed.
								if(Util.isValidData(mContext, result))
								{
									try {
										 JSONArray jsonarray = new JSONArray(result);
										 JSONObject json = jsonarray.getJSONObject(0);
										 String score = JsonUtil.parseJsonBykey(json, "copywriting_credit");
										 // Credit text that is empty, "false" or "0" shows no
										 // score animation.
										 if(!Util.isEmpty(score) && !"false".equals(score) && !"0".equals(score)){
										ShareCallBack.showScoreAnimofCenterText(mContext,score,"",0,true);
										 }
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// After a valid vote the page reloads in results mode; the
									// reload's reply or error dismisses the progress dialog.
									getData(false);
								} else {
									myProgressDialog.dismiss();
								}
							}
						}, new DataRequestUtil.ErrorResponseListener() {

							@Override
							public void errorResponse(String arg0) {
								// The dialog closes before the toast, so it does not stay open
								// after a failed vote.
								myProgressDialog.dismiss();
								if (!Util.isConnected()) {
									showToast(getResources().getString(
											R.string.no_connection));
								} else {
									showToast(getResources().getString(
											R.string.error_connection));
								}
							}
						});
			}
		}
	}
	/////////////////////*******投票结果相关操作**********////////////////////////////////////
	private LinearLayout result_layout;
	/**
	 * Tick counter advanced by the timer task; each tick sends the current value to the handler as
	 * arg1.
	 */
	private int index = 0;
	private TextView choice_item;
	private ProgressBar progressBar;
	private LinearLayout.LayoutParams lp;
	private TextView progressTxt;
	/**
	 * Holds at least one drawable per option, filled by loadDrawable in groups of eight.
	 */
	private ArrayList<Drawable> drawable_list = new ArrayList<Drawable>();
	private ArrayList<Integer> op_percents = new ArrayList<Integer>();
	/**
	 * These three lists are filled per row by showVoteResult and read by the handler at the same
	 * option position.
	 */
	private ArrayList<ProgressBar> pb_list = new ArrayList<ProgressBar>();
	private ArrayList<TextView> text_list = new ArrayList<TextView>();
	private ArrayList<TextView> choice_list = new ArrayList<TextView>();
	private MyProgressDialog myProgressDialog;
	
	private void showVoteResult(){
			mVoteBtn.setVisibility(View.GONE);
			findViewById(R.id.line).setVisibility(View.GONE);
		 op_percents = new ArrayList<Integer>();
		 for(VoteOptionBean bean : options){
			// Percentages are rounded to the nearest integer, e.g. counts 1 and 2 out of 3 give
			// 33.33 → 33 and 66.67 → 67.
			double percent = Double.parseDouble(bean.getCount())/count *100;
			if(percent - (int)percent > 0.5){
				percent+=1;
			}
			 op_percents.add((int)(percent));
		 }
		 
		LayoutInflater mLayoutInflater = LayoutInflater.from(VoteDetailActivity.this);
		loadDrawable();
		for (int i = 0, l = op_percents.size(); i < op_percents.size(); i++) {
			  Drawable d = drawable_list.get(i);
			  // Each bar's width is twice its percentage in density-scaled units, e.g. 50% becomes
			  // 100 dp wide and 15 dp tall.
			  lp = new LinearLayout.LayoutParams((int) (op_percents.get(i).intValue() * 2 * Variable.DESITY),(int) (15 * Variable.DESITY));
			  lp.gravity = Gravity.CENTER_VERTICAL;
			  View choice_vote = mLayoutInflater.inflate(R.layout.vote_item, null);
			  choice_item = (TextView) choice_vote.findViewById(R.id.choice_text);
			  progressTxt = (TextView) choice_vote.findViewById(R.id.progressTxt);

			  progressBar = (ProgressBar) choice_vote.findViewById(R.id.progressBar);
			  progressBar.setLayoutParams(lp);// 设置progress尺寸
			  progressBar.setProgressDrawable(d);// 设置progress样式
			  pb_list.add(progressBar);
			  text_list .add(progressTxt);
			  choice_list.add(choice_item);
			  if(i == l-1){
				  line = choice_vote.findViewById(R.id.vote_item_line);
				  line.setBackgroundColor(0xffcbcbcb);
			  }
			  // A non-empty option_index means this session voted, so the rows that were chosen
			  // show the history mark.
			  if(!TextUtils.isEmpty(option_index)){
				  //表示有选过
					  if("1".equals(type)){
						  if(i == Integer.parseInt(option_index))
						  choice_vote.findViewById(R.id.vote_check_history).setVisibility(View.VISIBLE);
					  }else{
						  // String.split drops the trailing empty piece, so "0-2-" yields ["0",
						  // "2"].
						  String [] op = option_index.split("-");
						  for(int k =0,m=op.length;k<m;k++){
							  if(i == Integer.parseInt(op[k]))
								  choice_vote.findViewById(R.id.vote_check_history).setVisibility(View.VISIBLE); 
						  }
					  }
			  }
		      result_layout.addView(choice_vote);
		}
		
		// Names are set in a second pass through choice_list, numbered from 1 as in the voting
		// view.
		for(int i =0,l =options.size();i<l;i++){
			choice_item = choice_list.get(i);
			choice_item.setText((i+1)+". "+options.get(i).getName());
		}
		myProgressDialog.dismiss();
		// The animation starts only after every row has been added to result_layout.
		handlerVoteResult();
	}
	private Timer timer;
	private TimerTask task;
	private void handlerVoteResult(){
		index = 0;
		timer = new Timer();
		task = new TimerTask() {
			
			@Override
			public void run() {
				Message message = new Message();
				message.arg1 = index++;
				handler.sendMessage(message);
			}
		};
		// The task runs on a timer thread; sending a Message lets the handler update views on the
		// thread where it was created.
		timer.schedule(task, 0, 10);
	}
	
	private void loadDrawable(){
		// Eight drawables are added per call and the method calls itself until there are as many
		// as options, e.g. 10 options give 16, so colours repeat every eight options.
		if(drawable_list.size()< options.size()){
		drawable_list.add(getResources().getDrawable(R.drawable.progress_load1));
		drawable_list.add(getResources().getDrawable(R.drawable.progress_load2));
		drawable_list.add(getResources().getDrawable(R.drawable.progress_load3));
		drawable_list.add(getResources().getDrawable(R.drawable.progress_load4));
		drawable_list.add(getResources().getDrawable(R.drawable.progress_load5));
		drawable_list.add(getResources().getDrawable(R.drawable.progress_load6));
		drawable_list.add(getResources().getDrawable(R.drawable.progress_load7));
		drawable_list.add(getResources().getDrawable(R.drawable.progress_load8));
		loadDrawable();
		}
	}
	/**
	 * Each tick sets all bars to the same progress, so every bar fills its own percentage-sized
	 * width at the same speed.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int tmp_index = msg.arg1;
			for(int i =0,l = options.size();i<l;i++){
				progressBar = pb_list.get(i);
				progressTxt = text_list.get(i);
				progressBar.setProgress(tmp_index);
				// A label stops updating once the tick passes its option's percentage, so it ends
				// at that option's value.
				if(tmp_index <= op_percents.get(i)){
					progressTxt.setText(tmp_index+"%");
				}
			}
			// The timer stops at tick 100, when every bar is full.
			if(100 == tmp_index){
				timer.cancel();
			}	
		}
	};
}
