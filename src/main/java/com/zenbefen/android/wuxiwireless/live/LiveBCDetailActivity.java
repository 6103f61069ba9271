/*
 * Shows a live radio channel's detail screen. It loads the channel, builds one tab and one
 * program-list page per day, and drives playback in BroadcastService through service intents and
 * broadcasts. getChannelData fetches the channel and may start the live stream, then calls
 * setTagData to build the day tabs and pages. Each page is filled by getProgramDataFromDB (cached
 * rows first) and getProgramData (network); both end in setProgramData. Pages are keyed by zone, a
 * day offset from today: 0 is today, -1 is yesterday, 1 is tomorrow. Playback state lives in
 * SharedPreferences keys such as live_play_id, live_play_zone and live_play_position, and in the
 * play string that the receivers update.
 */
package com.zenbefen.android.wuxiwireless.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.DataBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.PlayerStatisticsUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.comment.CommentCountProcessor;
import com.zenbefen.android.wuxiwireless.comment.CommentUtil;
import com.zenbefen.android.wuxiwireless.share.ShareCallBack;
import com.zenbefen.android.wuxiwireless.share.ShareUtils;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;
import com.zenbefen.android.wuxiwireless.xlistview.XListView.IXListViewListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveBCDetailActivity extends BaseDetailActivity {

	/**
	 * Message codes for the playback handler. Only STATE_PLAY also carries a stream URL, passed in
	 * msg.obj.
	 */
	private final static int STATE_PLAY = 0;
	private final static int STATE_PLAYING = 1;
	private final static int STATE_PAUSE = 2;
	/**
	 * Indexed by radio id % 7. Sunday is at 0 so the order matches Calendar.DAY_OF_WEEK - 1.
	 */
	private final static String[] week = new String[] { "周日", "周一", "周二", "周三",
			"周四", "周五", "周六" };
	private ImageView mCursorBtn;
	// 日期标签
	private ArrayList<RadioButton> childs;
	// 上一个按钮的序号
	private int oldIndex = 0;
	// 当前播放的节目是第几个
	private int nowPosition = -1;
	/**
	 * Index of the row whose zhi_play is "1" in a parsed program list. Each parse that finds such
	 * a row overwrites it, and it keeps its old value otherwise.
	 */
	private int live_position = -1;
	/**
	 * Set when this channel is not the stored live_play_id. The first list that setProgramData
	 * accepts then adopts live_position as the playing row.
	 */
	private boolean isFirst = false;
	/**
	 * Zone of the day whose program is playing. It is compared with a page's zone to decide where
	 * to highlight the playing row.
	 */
	private int day = 0;
	private int dayOfWeek;
	/**
	 * Radio id of the first day tab. A tab's page index is its id minus begin.
	 */
	private int begin;
	/**
	 * Number of day tabs and pages, never below 2.
	 */
	private int num;
	// 加载时间筛选标签
	private RadioGroup mRadioGroup;
	// 分页切换标签
	private ViewPager mPager;

	/**
	 * These per-page maps are all keyed by zone, for example -1, 0 and 1 when num is 3.
	 */
	private Map<Integer, XListView> mListMap = new HashMap<Integer, XListView>();
	private Map<Integer, ProgramAdapter> mAdapterMap = new HashMap<Integer, ProgramAdapter>();
	/**
	 * Maps each program URL to its zone, so that setProgramData and the error callback can find
	 * the views of the page a response belongs to.
	 */
	private Map<String, Integer> url_idMap = new HashMap<String, Integer>();
	private Map<Integer, LinearLayout> mRequestLayoutMap = new HashMap<Integer, LinearLayout>();
	private Map<Integer, LinearLayout> mFailureLayoutMap = new HashMap<Integer, LinearLayout>();

	private MyProgressBroadCastReceiver receiver;
	private MediaStateBroadcastReceiver stateReceiver;
	private FrameLayout mFootLayout02, mTagLayout;
	private SeekBar mSeekBar;
	private TextView mProgramText;
	private String id, live_url, save_time, channel_name, play_program;
	// 当前节目单列表
	private ArrayList<Serializable> items = null;
	private ImageView mFootBtn01, mFootBtn04, mPlayBtn;
	/**
	 * Last known playback state. It is one of "play", "playing", "pause" or "stop", or empty when
	 * nothing has been chosen.
	 */
	private String play;
	private TelephoneBroadcastReceiver telReceiver;

	@Override
	protected void onCreate(Bundle arg0) {
		startMillis = System.currentTimeMillis();
		id = getIntent().getStringExtra("id");
		super.onCreate(arg0);
		setContentView(R.layout.live_bc_detail, false);
		initBaseViews();
		getViews();
		setListeners();

		mPlayerStatisticsUtil = PlayerStatisticsUtil.getInstance();

		getChannelData();

		// 注册广播
		telReceiver = new TelephoneBroadcastReceiver();
		IntentFilter filter = new IntentFilter("com.zenbefen.android.wuxiwireless.telephone");
		registerReceiver(telReceiver, filter);
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		actionBar.addCommentMenu(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goComment(false);
			}
		});
	}

	/**
	 * 点击评论按钮
	 * 
	 * @param isToCreate
	 *            是否直接进入发布评论页面
	 */
	private void goComment(boolean isToCreate) {
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putString("content_title", channel_name);
		bundle.putString("app_uniqueid", "live");
		bundle.putString("mod_uniqueid", "live");
		CommentUtil.goToComment(mContext, "live", isToCreate, bundle);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restores the playback state and the playing zone and row saved by earlier visits, so the
		// button icon and the highlight match the background service.
		play = mSharedPreferenceService
				.get("broadcast_play", "");
		day = mSharedPreferenceService.get(
				"live_play_zone", 0);
		nowPosition = mSharedPreferenceService.get(
				"live_play_position", -1);
		if ("play".equals(play) || "playing".equals(play)) {
			mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_pause_2x);
		} else if ("pause".equals(play)) {
			mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_play_2x);
		} else {
			mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_play_2x);
		}

		// 获取评论条数
		new CommentCountProcessor().getCommentCount(app, id, "live",
				"live", new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// The comment count is shown only for message code 2000 with a positive
						// count, so a zero count leaves the action bar unchanged.
						if (msg.what == 2000 && msg.arg1 > 0) {
							actionBar.setCommentCount(String.valueOf(msg.arg1));
						}
					}
				});
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The null checks stop a second onStart from registering the same receiver again.
		// onDestroy unregisters each one.
		if (receiver == null) {
			receiver = new MyProgressBroadCastReceiver();
			IntentFilter filter = new IntentFilter(
					"com.zenbefen.android.wuxiwireless.progress");
			registerReceiver(receiver, filter);
		}

		if (stateReceiver == null) {
			stateReceiver = new MediaStateBroadcastReceiver();
			IntentFilter f = new IntentFilter(
					"com.zenbefen.android.wuxiwireless.media.state");
			registerReceiver(stateReceiver, f);
		}
	}

	@Override
	protected void onDestroy() {
		setResult(0);
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (telReceiver != null) {
			unregisterReceiver(telReceiver);
		}
		if (stateReceiver != null) {
			unregisterReceiver(stateReceiver);
		}

		// Playback runs in BroadcastService, so it goes on after this screen closes. The toast
		// warns about data use in that case.
		if (BroadcastService.playing == true) {
			showToast("后台播放中，请注意流量!");
		}
		super.onDestroy();
	}

	public void getViews() {
		mFootLayout02 = (FrameLayout) findViewById(R.id.detail_footer_layout_02);
		mFootBtn01 = (ImageView) findViewById(R.id.detail_footer_btn_01);
		mFootBtn04 = (ImageView) findViewById(R.id.detail_footer_btn_04);
		// The second footer slot is hidden and keeps its space, since it is INVISIBLE rather than
		// GONE.
		mFootLayout02.setVisibility(View.INVISIBLE);

		mRadioGroup = (RadioGroup) findViewById(R.id.live_tag_group);
		mCursorBtn = (ImageView) findViewById(R.id.cursor_btn);
		mTagLayout = (FrameLayout) findViewById(R.id.tag_layout);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPlayBtn = (ImageView) findViewById(R.id.footer_left_btn);
		mSeekBar = (SeekBar) findViewById(R.id.footer_seekbar);
		mProgramText = (TextView) findViewById(R.id.live_bc_program_name);
	}

	public void setListeners() {
		// 左边按钮为分享
		mFootBtn01.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// substring(5) removes the five-character "正在播放：" prefix that every setText on
				// mProgramText adds, leaving only the program title.
				String content = "我正通过"
						+ getString(R.string.share_app_name_client) + "收听"
						+ channel_name + "的" + "《"
						+ mProgramText.getText().toString().substring(5) + "》";
				Bundle bundle = new Bundle();
				bundle.putString("content", content);
				bundle.putString("module", "live");
				ShareUtils.GoToShareActivity(mContext, bundle);
			}
		});
		mFootBtn04.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goComment(true);
			}
		});

		// radio保持左右滑动
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup arg0, int arg1) {
						// Radio ids start at begin, so checkedId - begin gives the page. For
						// example, id 4 with begin 2 selects page 2.
						mPager.setCurrentItem(arg1 - begin);
					}
				});

		// viewpager左右切换
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// 滑动标签指示条
				scrollLine(arg0);
				childs.get(arg0).setChecked(true);
				// Converts a page to its zone, 2 - num + page. With num 3, page 0 is zone -1. The
				// page's program list is requested only when that zone has no adapter yet.
				if (mAdapterMap.get(2 - num + arg0) == null) {
					mLoadDataHandler
							.sendEmptyMessageDelayed(2 - num + arg0, 500);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// 底部栏控制按钮
		mPlayBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// While playing, the button pauses. After a pause it resumes without a new URL. In
				// any other state, including "stop" and empty, it asks the user to pick a program.
				if ("play".equals(play) || "playing".equals(play)) {
					handler.sendEmptyMessage(STATE_PAUSE);
				} else if ("pause".equals(play)) {
					handler.sendEmptyMessage(STATE_PLAYING);
				} else {
					showToast("请选择要播放的节目");
				}
			}
		});

		mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				// Sends the released position to the player as a broadcast. The receiver maps it
				// back to a playback position.
				mSeekBar.setProgress(arg0.getProgress());
				Intent intent = new Intent(
						"com.zenbefen.android.wuxiwireless.seekBar");
				intent.putExtra("seekBarPosition", arg0.getProgress());
				sendBroadcast(intent);
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				// Clears the inherited mCanL2R flag on every progress change, including updates
				// made by the progress receiver.
				mCanL2R = false;
			}
		});
	}

	private long startMillis;
	private Map<String, String> paramsMap;
	private PlayerStatisticsUtil mPlayerStatisticsUtil;
	private long currentPosition;
	private long duration;

	// 获取频道信息
	private void getChannelData() {
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
			return;
		}
		if (TextUtils.isEmpty(id)) {
			return;
		}
		String url = Util.getUrl("channel_detail.php?channel_id=" + id, null);
		// The token is appended only when a user token exists.
		if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			url += "&access_token=" + Variable.SETTING_USER_TOKEN;
		}
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {
					@Override
					public void successResponse(String t) {
						try {
							// Only the first object of the returned array describes the channel.
							JSONArray array = new JSONArray(t);
							JSONObject obj = array.getJSONObject(0);
							save_time = JsonUtil.parseJsonBykey(obj,
									"save_time");
							channel_name = JsonUtil.parseJsonBykey(obj, "name");
							// Switching to a channel other than the stored play_name resets the
							// shared play status before this screen sets its own.
							if (!TextUtils.equals(
									channel_name,
									mSharedPreferenceService
											.get("play_name",
													""))) {
								Util.resetPlayStatus(mContext);
							}
							// A missing or unparsable cur_program leaves the title empty instead
							// of aborting the whole channel load.
							try {
								JSONObject curobj = new JSONObject(
										JsonUtil.parseJsonBykey(obj,
												"cur_program"));
								play_program = JsonUtil.parseJsonBykey(curobj,
										"program");
							} catch (Exception e) {
								play_program = "";
							}
							mProgramText.setText("正在播放：" + play_program);
							live_url = JsonUtil.parseJsonBykey(obj, "m3u8");
							setTitle(channel_name);
							// Opening a channel that is not the one already playing starts its
							// live stream at once and sends the next tabs to today (zone 0).
							// isFirst must be set before the program lists arrive.
							if (!id.equals(mSharedPreferenceService.get(
									"live_play_id",
									""))) {
								isFirst = true;
								loadVideoHandler(live_url);
								day = 0;
							}
							setTagData(save_time);
							String copywriting_credit = JsonUtil.parseJsonBykey(obj, "copywriting_credit");
							// The score animation runs only for a real credit value; an empty
							// value, "false" and "0" are all skipped.
							if (!TextUtils.isEmpty(copywriting_credit)&&!"false".equals(copywriting_credit)&&!"0".equals(copywriting_credit)) {
								ShareCallBack.showScoreAnimofCenterText(mContext, copywriting_credit,"",0,true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String error) {
						// When there is no connection, no error toast is shown here.
						if (Util.isConnected()) {
							showToast(R.string.error_connection);
						}
					}
				});
	}

	private void loadVideoHandler(String url) {
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
			return;
		}
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// The name and program are stored before playback starts, so a later visit can compare
		// play_name with its channel name.
		mSharedPreferenceService.put("play_name",
				channel_name);
		mSharedPreferenceService.put(
				"play_program", play_program);
		// Message code 0 is STATE_PLAY, which hands the URL to BroadcastService.
		Message msg = new Message();
		msg.what = 0;
		msg.obj = url;
		handler.sendMessage(msg);
	}

	// 设置播放表日期
	private void setTagData(String save_time) {
		if (TextUtils.isEmpty(save_time)) {
			num = 2;
		} else {
			// save_time is divided by 24 and floored at 2 days. For example, "72" gives 3 tabs and
			// "24" gives 2.
			num = Integer.parseInt(save_time) / 24;
			if (num < 2) {
				num = 2;
			}
		}

		Calendar calendar = Calendar.getInstance();
		Date date = new Date();
		calendar.setTime(date);

		dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1; // 一周中的某天（0~6，周日为0）
		// Picks the first tab's weekday so that the tab before the last is today. With num 3 on a
		// Wednesday (dayOfWeek 3), begin = (3+7-3+2)%7 = 2, so the tabs are ids 2, 3 and 4.
		begin = (dayOfWeek + 7 - num + 2) % 7;
		mRadioGroup.removeAllViews();
		int width = Variable.WIDTH / num;
		childs = new ArrayList<RadioButton>();
		LayoutParams lp = new LayoutParams(width,
				LayoutParams.MATCH_PARENT);
		List<View> view = new ArrayList<View>();
		mCursorBtn.setLayoutParams(lp);
		for (int i = begin; i < num + begin; i++) {
			RadioButton rb = (RadioButton) getLayoutInflater().inflate(
					R.layout.tag_item, null);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(width,
					LayoutParams.MATCH_PARENT);
			rb.setLayoutParams(params);
			mRadioGroup.addView(rb);
			childs.add(rb);
			rb.setId(i);
			// The three tabs nearest the end are labelled yesterday, today and tomorrow; earlier
			// ones show a weekday name. With num 2, no id equals begin - 1, so only today and
			// tomorrow appear.
			if (i == begin + num - 3) {
				rb.setText("昨天");
			} else if (i == begin + num - 2) {
				rb.setText("今天");
			} else if (i == begin + num - 1) {
				rb.setText("明天");
			} else {
				rb.setText(week[i % 7]);
			}

			View v = getLayoutInflater().inflate(R.layout.live_bc_program_list,
					null);
			View foot = getLayoutInflater().inflate(
					R.layout.list_footer_35dip, null);
			final XListView mListView = (XListView) v
					.findViewById(R.id.list_view);
			mListView.addFooterView(foot);
			final LinearLayout requestLayout = (LinearLayout) v
					.findViewById(R.id.request_layout);
			final LinearLayout failureLayout = (LinearLayout) v
					.findViewById(R.id.loading_failure_layout);

			view.add(v);
			// Zone = i - begin - num + 2. With begin 2 and num 3, ids 2, 3 and 4 map to zones -1,
			// 0 and 1.
			mListMap.put(i - begin - num + 2, mListView);
			mRequestLayoutMap.put(i - begin - num + 2, requestLayout);
			mFailureLayoutMap.put(i - begin - num + 2, failureLayout);
		}

		// Page index of the zone to open first. For the channel already playing it is the saved
		// day, so day -1 with num 3 opens page 0. For any other channel it opens today, at page
		// num - 2.
		final int index;
		if (id
				.equals(mSharedPreferenceService.get(
						"live_play_id", ""))) {
			index = day + num - 2;
		} else {
			index = num - 2;
		}
		Log.d("wuxi", "index = " + index);
		// Checking the tab fires the radio listener, which moves the pager. The one-second delay
		// gives the tabs time to be laid out, since scrollLine reads their left edges.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				childs.get(index).setChecked(true);
				scrollLine(index);
				mTagLayout.setVisibility(View.VISIBLE);
			}
		}, 1000);

		MyPagerAdapter adapter = new MyPagerAdapter(view);
		mPager.setAdapter(adapter);
		// The first load uses the same zone as the tab selected above, either the saved day or
		// today.
		if (id.equals(mSharedPreferenceService.get(
				"live_play_id", ""))) {
			mLoadDataHandler.sendEmptyMessageDelayed(day, 500);
		} else {
			mLoadDataHandler.sendEmptyMessageDelayed(0, 500);
		}

	}

	/**
	 * The message code is the zone to load, which may be negative.
	 */
	private Handler mLoadDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			getProgramDataFromDB(msg.what);
		}
	};

	private void getProgramDataFromDB(int zone) {
		String url = Util.getUrl("program.php?channel_id=" + id
				+ "&zone=" + zone, null);
		// Records this URL's zone before the lookup below uses it.
		url_idMap.put(url, zone);
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		LinearLayout requestLayout = mRequestLayoutMap.get(url_idMap.get(url));
		// Cached rows are shown at once, with their own save time as the refresh time.
		if (bean != null) {
			requestLayout.setVisibility(View.GONE);
			setProgramData(url, bean.getData(), bean.getSave_time(),
					zone);
		}
		// The network request always follows, even after a cache hit, so the page is refreshed
		// from the server.
		getProgramData(zone);
	}

	private void getProgramData(final int zone) {
		// Only a toast is shown when offline; the request is still made, and its error callback
		// clears the loading view.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		final String url = Util.getUrl("program.php?channel_id=" + id
				+ "&zone=" + zone, null);
		url_idMap.put(url, zone);
		final LinearLayout requestLayout = mRequestLayoutMap.get(zone);
		final LinearLayout failureLayout = mFailureLayoutMap.get(zone);
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {
					@Override
					public void successResponse(String t) {
						requestLayout.setVisibility(View.GONE);
						// The raw response is cached under its URL for the next
						// getProgramDataFromDB.
						Util.save(fdb, DBListBean.class, t, url);
						setProgramData(url, t, System.currentTimeMillis()
								+ "", zone);
					}
				}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String error) {
						requestLayout.setVisibility(View.GONE);
						XListView mListView = mListMap.get(url_idMap
								.get(url));
						mListView.stopRefresh();
						if (Util.isConnected()) {
							showToast(R.string.error_connection);
						}
						// The failure view appears only when this zone has never shown a list, so
						// cached or earlier rows stay visible after a failed refresh.
						if (mAdapterMap.get(zone) == null) {
							failureLayout.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	private void setProgramData(String url, String t, String save_time,
			final int zone) {
		// The page is found through the URL rather than the zone argument, using the map filled
		// before the request.
		XListView mListView = mListMap.get(url_idMap.get(url));
		final LinearLayout requestLayout = mRequestLayoutMap.get(url_idMap
				.get(url));
		final LinearLayout failureLayout = mFailureLayoutMap.get(url_idMap
				.get(url));
		try {
			// If parsing fails, items is cleared, so another day's list is not reused for this
			// zone. The shared items field always points at the most recently parsed list.
			items = parseJsonData(t);
		} catch (Exception e1) {
			items = null;
		}
		// The click listener below keeps this page's own list. The items field is overwritten by
		// whichever zone parses next.
		final ArrayList<Serializable> zoneItems = items;
		if (items != null && items.size() > 0) {
			failureLayout.setVisibility(View.GONE);
			mListView.stopRefresh();
			mListView.setRefreshTime(save_time);
			final ProgramAdapter adapter = new ProgramAdapter(items, this);
			mListView.setAdapter(adapter);
			mListView.setPullLoadEnable(false);
			mAdapterMap.put(zone, adapter);
			// The first accepted list after opening a new channel takes the live row as the
			// playing one and saves it. When no row had zhi_play "1", nowPosition becomes -1.
			if (isFirst == true) {
				nowPosition = live_position;
				isFirst = false;
				mSharedPreferenceService.put(
						"live_play_position",
						nowPosition);
				mSharedPreferenceService.put(
						"live_play_zone", day);
			}
			// The highlight and the title are set only on the page of the playing day, and only
			// when this channel is the one playing.
			if (zone == day
					&& id.equals(mSharedPreferenceService.get(
							"live_play_id", ""))) {
				adapter.setSelectedItem(nowPosition);
				adapter.notifyDataSetInvalidated();
				mListView.setSelection(nowPosition);
				// nowPosition may come from preferences or from another list, so it is
				// bounds-checked before use.
				if(nowPosition >= 0 && nowPosition < items.size()){
					if (items.get(nowPosition)!=null) {
						mProgramText.setText("正在播放："
								+ ((DataBean) items.get(nowPosition))
										.getTheme());
					}
				}
				
			}
		}

		// Pull-to-refresh reloads only this zone from the network.
		mListView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				getProgramData(zone);
			}

			@Override
			public void onLoadMore() {

			}
		});

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The first two list positions come before this zone's rows. Subtracting 2
				// gives the index into zoneItems.
				int i = arg2 - 2;
				if (i >= 0 && zoneItems != null && i < zoneItems.size()) {
					DataBean databean = (DataBean) zoneItems.get(i);
					// Rows whose display is "0" do nothing when tapped.
					if (!"0".equals(databean.getDisplay())) {
						String url = databean.getM3u8();
						Log.d("wuxi", "zhi play = " + databean.getZhi_play());
						// A row marked zhi_play "1" plays the channel's live stream instead of its
						// own m3u8.
						if ("1".equals(databean.getZhi_play())) {
							url = live_url;
						}
						// Saves the new playing zone and row before starting playback, so onResume
						// and later list loads restore this selection.
						day = zone;
						nowPosition = i;
						mProgramText.setText("正在播放："
								+ databean.getTheme());
						mAdapterMap.get(zone).setSelectedItem(i);
						mAdapterMap.get(zone).notifyDataSetInvalidated();
						mSharedPreferenceService.put(
								"live_play_position",
								nowPosition);
						mSharedPreferenceService.put(
								"live_play_zone", day);
						// play_program keeps the full displayed text, including its prefix, and
						// loadVideoHandler stores that as the playing program.
						play_program = mProgramText.getText().toString();
						loadVideoHandler(url);
					}
				}
			}
		});

		// Tapping the failure view shows the loading view again and retries this zone.
		failureLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				requestLayout.setVisibility(View.VISIBLE);
				failureLayout.setVisibility(View.GONE);
				getProgramData(zone);
			}
		});
	}

	/** 处理json数据 */
	private ArrayList<Serializable> parseJsonData(String result)
			throws Exception {
		ArrayList<Serializable> list = new ArrayList<Serializable>();
		JSONArray jsonArray = new JSONArray(result);
		int length = jsonArray.length();
		for (int i = 0; i < length; i++) {
			JSONObject data = jsonArray.getJSONObject(i);
			String zhi_play = JsonUtil.parseJsonBykey(data, "zhi_play");
			// A later row with zhi_play "1" replaces an earlier one, so live_position is the last
			// such row in the list.
			if (zhi_play.equals("1")) {
				live_position = i;
			}
			DataBean dataBean = new DataBean();
			dataBean.setDataId(JsonUtil.parseJsonBykey(data, "id"));
			dataBean.setTheme(JsonUtil.parseJsonBykey(data, "theme"));
			dataBean.setDisplay(JsonUtil.parseJsonBykey(data, "display"));
			dataBean.setZhi_play(JsonUtil.parseJsonBykey(data, "zhi_play"));
			dataBean.setM3u8(JsonUtil.parseJsonBykey(data, "m3u8"));
			dataBean.setStart_time(JsonUtil.parseJsonBykey(data, "start"));
			dataBean.setEnd_time(JsonUtil.parseJsonBykey(data, "end"));
			dataBean.setDates(JsonUtil.parseJsonBykey(data, "dates"));
			dataBean.setStime(JsonUtil.parseJsonBykey(data, "start_time"));
			dataBean.setDuration(JsonUtil.parseJsonBykey(data, "toff"));
			list.add(dataBean);
		}
		return list;
	}

	@Override
	public void left2Right() {

	}

	private void scrollLine(int position) {
		RadioButton view = childs.get(position);
		RadioButton oldview = childs.get(oldIndex);
		// Slides the cursor from the old tab's left edge to the new one. fillAfter keeps it at the
		// end position, since mCursorBtn's own layout never moves.
		Animation showAction = new TranslateAnimation(oldview.getLeft(),
				view.getLeft(), 0, 0);

		oldIndex = position;
		showAction.setFillAfter(true);
		showAction.setFillEnabled(true);
		showAction.setDuration(500);
		mCursorBtn.startAnimation(showAction);
	}

	@Override
	public void goBack() {
		// Reports an "end" event with the last progress values that the broadcasts delivered
		// before leaving.
		paramsMap = mPlayerStatisticsUtil.put("end", "live", id,
				mProgramText.getText().toString(), String.valueOf(duration),
				String.valueOf(currentPosition), startMillis);
		mPlayerStatisticsUtil.statistics(this, paramsMap);
		super.goBack();
	}

	/**
	 * 广播更新播放状态
	 */
	private class MediaStateBroadcastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			play = intent.getStringExtra("state");
			Log.d("wuxi", "state = " + play);
			// An unknown state changes only the play field and leaves the icon as it was.
			if (play.equals("pause")) {
				mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_play_2x);
			}
			if (play.equals("playing")) {
				mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_pause_2x);
			}
			if (play.equals("stop")) {
				mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_play_2x);
			}
		}
	}

	/**
	 * 广播更新seekbar
	 */
	public class MyProgressBroadCastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			currentPosition = intent.getLongExtra("position", 0L);
			duration = intent.getLongExtra("total", 0L);
			// The percentage is computed only when total is positive, which avoids division by
			// zero. For example, 30000 of 120000 gives 25.
			if (duration > 0) {
				long pos = currentPosition * 100 / duration;
				mSeekBar.setProgress((int) pos);
				mSeekBar.invalidate();
			}

		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Marks this channel as the live item playing and clears the on-demand id, then starts
			// the service with the URL and reports a "begin" event.
			case STATE_PLAY:
				mSharedPreferenceService.put(
						"live_play_id", id);
				mSharedPreferenceService.put(
						"vod_play_id", "");
				mSharedPreferenceService.put(
						"play_module", "live");
				Intent intent = new Intent(LiveBCDetailActivity.this,
						BroadcastService.class);
				intent.putExtra("play", "play");
				intent.putExtra("url", msg.obj + "");
				startService(intent);
				mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_pause_2x);
				play = "play";
				paramsMap = mPlayerStatisticsUtil.put("begin", "live", id, mProgramText.getText().toString(), String.valueOf(duration), String.valueOf(currentPosition), startMillis);
				mPlayerStatisticsUtil.statistics(LiveBCDetailActivity.this, paramsMap);
				break;
			// Resumes the service's current stream without a URL and reports "resume".
			case STATE_PLAYING:
				Intent intent1 = new Intent(LiveBCDetailActivity.this,
						BroadcastService.class);
				intent1.putExtra("play", "playing");
				startService(intent1);
				mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_pause_2x);
				play = "playing";
				paramsMap = mPlayerStatisticsUtil.put("resume", "live", id, mProgramText.getText().toString(), String.valueOf(duration), String.valueOf(currentPosition), startMillis);
				mPlayerStatisticsUtil.statistics(LiveBCDetailActivity.this, paramsMap);
				break;
			// Pauses the service and reports "pause". The icon switches back to play.
			case STATE_PAUSE:
				Intent intent2 = new Intent(LiveBCDetailActivity.this,
						BroadcastService.class);
				intent2.putExtra("play", "pause");
				startService(intent2);
				mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_play_2x);
				play = "pause";
				paramsMap = mPlayerStatisticsUtil.put("pause", "live", id, mProgramText.getText().toString(), String.valueOf(duration),  String.valueOf(currentPosition), startMillis);
				mPlayerStatisticsUtil.statistics(LiveBCDetailActivity.this, paramsMap);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 通话广播接收者
	 */
	private class TelephoneBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the button icon and the play field change here. No intent is sent to the
			// service, so the next tap sends STATE_PLAYING.
			mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_play_2x);
			play = "pause";
		}
	}
}
