/*
 * Shows one channel's on-demand program list with a play/pause button and seek bar, and controls
 * playback by sending intents to BroadcastService. onCreate reads the channel id and requests the
 * channel's name, description and image. It shows any list cached in the local database, then
 * always requests a fresh list; pull-to-refresh reloads the list and load-more appends pages by
 * offset. Tapping a row sends a STATE_PLAY message to the handler, which records the program in
 * shared preferences and starts the service with the video URL. The string field play holds the
 * playback state. The handler, the media-state and telephone receivers, and onResume (from
 * preferences) all update it, and the play button's icon follows it.
 */
package com.zenbefen.android.wuxiwireless.vod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.DataBean;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.live.BroadcastService;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VodBCDetailActivity extends BaseDetailActivity {

	private TextView mDescription;
	private ImageView mPreview;
	private XListView mListView;
	private TextView mProgramText;// 正在播放节目名字和时间

	private MyAdapter adapter;
	private ArrayList<Serializable> items;
	private String url;
	private String id;// 频道ID
	private String name;// 频道名称
	private String content;// 频道描述
	private String imgUrl;// 图片地址
	/**
	 * Index into items of the highlighted row, with the two header rows already subtracted; -1
	 * means none. It is persisted as vod_play_position so the highlight can be restored.
	 */
	private int nowPosition = -1;
	/**
	 * Holds "play", "playing", "pause", "stop" or empty; the play button's click handler uses it
	 * to choose between pausing, resuming and asking for a selection.
	 */
	private String play;// 播放状态

	private ImageView mPlayBtn;
	private SeekBar mSeekBar;// 进度条
	private MyProgressBroadCastReceiver receiver;
	private TelephoneBroadcastReceiver telReceiver;
	private MediaStateBroadcastReceiver stateReceiver;
	private LinearLayout mRequestLayout;
	private LinearLayout mFailedLayout;

	/**
	 * Handler message codes: STATE_PLAY starts a new URL, STATE_PLAYING resumes, and STATE_PAUSE
	 * pauses. Each code also sets the button icon and the play field.
	 */
	private static final int STATE_PLAY = 0;
	private static final int STATE_PLAYING = 1;
	private static final int STATE_PAUSE = 2;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case STATE_PLAY:
				// 播放
				mSharedPreferenceService.put("vod_play_id", id);
				mSharedPreferenceService.put("vod_play_name", name);
				mSharedPreferenceService.put("vod_play_imgUrl", imgUrl);
				mSharedPreferenceService.put("vod_play_content", content);
				mSharedPreferenceService.put("live_play_id", "");
				mSharedPreferenceService.put("play_module", "vod");
				Intent playIntent = new Intent(VodBCDetailActivity.this,
						BroadcastService.class);
				playIntent.putExtra("play", "play");
				// msg.obj is the video URL; loadVideoHandler only posts this message with a
				// non-empty URL.
				playIntent.putExtra("url", msg.obj + "");
				startService(playIntent);
				mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_pause_2x);
				// 播放状态设置
				play = "play";
				break;
			case STATE_PLAYING:
				Intent intent = new Intent(VodBCDetailActivity.this,
						BroadcastService.class);
				intent.putExtra("play", "playing");
				startService(intent);
				mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_pause_2x);
				// 播放状态设置
				play = "playing";
				break;
			case STATE_PAUSE:
				Intent pause = new Intent(VodBCDetailActivity.this,
						BroadcastService.class);
				pause.putExtra("play", "pause");
				startService(pause);
				mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_play_2x);
				// 暂停状态设置
				play = "pause";
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The id extra is needed before anything else, because the title, list and item requests
		// all build their URLs from it and setData compares it with vod_play_id.
		id = getIntent().getStringExtra("id");
		setContentView(R.layout.vod_bc_detail, false);
		initBaseViews();
		getViews();
		getTitle(id);
		getDataFromDB();
		// 注册接电话广播
		telReceiver = new TelephoneBroadcastReceiver();
		IntentFilter telFilter = new IntentFilter();
		telFilter.addAction(TelephoneBroadcastReceiver.ACTION_RECEIVE);
		registerReceiver(telReceiver, telFilter);
		setListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the playback state from broadcast_play, which this activity never writes, so
		// the icon matches the service after returning to the screen.
		play = mSharedPreferenceService.get("broadcast_play", "");
		nowPosition = mSharedPreferenceService.get("vod_play_position", -1);
		if ("play".equals(play)
				|| "playing".equals(play)) {
			mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_pause_2x);
		} else if ("pause".equals(play)) {
			mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_play_2x);
		} else {
			mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_play_2x);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 注册进度条广播
		if (receiver == null) {
			receiver = new MyProgressBroadCastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(MyProgressBroadCastReceiver.ACTION);
			registerReceiver(receiver, filter);
		}
		// 注册自定义MediaPlayer监听广播
		if (stateReceiver == null) {
			stateReceiver = new MediaStateBroadcastReceiver();
			IntentFilter stateFilter = new IntentFilter();
			stateFilter.addAction(MediaStateBroadcastReceiver.ACTION);
			registerReceiver(stateReceiver, stateFilter);
		}
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (telReceiver != null) {
			unregisterReceiver(telReceiver);
		}
		if (stateReceiver != null) {
			unregisterReceiver(stateReceiver);
		}
		// If the service is still playing when the screen closes, the user is warned that audio
		// keeps using data in the background.
		if (BroadcastService.playing) {
			showToast("后台播放中，请注意流量!");
		}
		super.onDestroy();
	}

	public void getViews() {
		mPlayBtn = (ImageView) findViewById(R.id.footer_left_btn);
		mSeekBar = (SeekBar) findViewById(R.id.footer_seekbar);
		mProgramText = (TextView) findViewById(R.id.vod_bc_program_name);
		mListView = (XListView) findViewById(R.id.list_view);
		mPreview = (ImageView) findViewById(R.id.vod_bc_detail_preview);
		mDescription = (TextView) findViewById(R.id.vod_bc_detail_description);
		mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
		mFailedLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);
	}

	public void setListeners() {
		mPlayBtn.setOnClickListener(new View.OnClickListener() {// 播放、暂停

					@Override
					public void onClick(View arg0) {
						// A playing or just-started program is paused, a paused one is resumed,
						// and any other state (empty or "stop") means no program was chosen yet.
						if ("play".equals(play)
								|| "playing".equals(play)) {
							handler.sendEmptyMessage(STATE_PAUSE);
						} else if ("pause".equals(play)) {
							handler.sendEmptyMessage(STATE_PLAYING);
						} else {
							showToast("请选择要播放的节目");
						}
					}
				});
		mSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {// seekbar

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
								// Sends the released position as seekBarPosition, on the same
								// percentage scale that the progress receiver writes.
								mSeekBar.setProgress(seekBar.getProgress());
								Intent seekBarIntent = new Intent(
										"com.zenbefen.android.wuxiwireless.seekBar");
								seekBarIntent.putExtra(
										"seekBarPosition",
										seekBar.getProgress());
								sendBroadcast(seekBarIntent);
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
							}
						});
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Re-enables load-more, because getMoreData turns it off after an empty page.
				mListView.setPullLoadEnable(true);
				getData();
			}

			@Override
			public void onLoadMore() {
				getMoreData();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> paret, View arg1, int arg2,
					long arg3) {
				// 列表数据前有两个头部行，位置需减二
				int position = arg2 - 2;
				DataBean bean = (DataBean) items.get(position);
				// The item.php response is ignored; only the video URL from the bean drives
				// playback.
				loadUrl(bean.getDataId(), bean.getColumn_id());
				loadVideoHandler(bean.getVideo());
				mProgramText.setText("正在播放：" + bean.getTitle() + " "
						+ bean.getPublish_time());
				mSharedPreferenceService.put(
						"play_program",
						mProgramText.getText().toString());
				adapter.setSelectedItem(position);
				// Invalidating makes every row redraw, so the highlight moves from the old row to
				// the new one.
				adapter.notifyDataSetInvalidated();
				nowPosition = position;
				mSharedPreferenceService.put("vod_play_position", nowPosition);
			}
		});
		mFailedLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFailedLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.VISIBLE);
				getData();
			}
		});
	}

	/**
	 * Builds the item.php URL from the column and item ids. The success callback is empty and
	 * there is no error listener, so the request is only issued.
	 */
	private void loadUrl(String id, String column_id) {
		String url = Util.getUrl("item.php" + "?column_id=" + column_id
				+ "&id=" + id, null);
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String response) {

					}
				}, null);
	}

	/**
	 * Without a connection it toasts and plays nothing; an empty video URL is silently skipped.
	 */
	private void loadVideoHandler(String videoUrl) {
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		} else if (!TextUtils.isEmpty(videoUrl)) {
			android.os.Message msg = new android.os.Message();
			msg.what = STATE_PLAY;
			msg.obj = videoUrl;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Reads the first object of the returned array. A literal "null" string counts as absent for
	 * the name and description, and a missing icon path throws into the empty catch, leaving the
	 * fields set before it in place.
	 */
	private void getTitle(String id) {
		url = Util.getUrl("column.php" + "?id=" + id, null);
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String response) {
						try {
							JSONObject object = new JSONArray(response)
									.getJSONObject(0);
							name = JsonUtil.parseJsonBykey(object, "name");
							if (!TextUtils.isEmpty(name)
									&& !TextUtils.equals(name, "null")) {
								setTitle(name);
								mSharedPreferenceService.put("play_name", name);
							}
							content = JsonUtil.parseJsonBykey(object, "content");
							if (!TextUtils.isEmpty(content)
									&& !TextUtils.equals(content, "null")) {
								mDescription.setText(content);
							}
							JSONObject picture = object.getJSONObject("icon")
									.getJSONObject("icon_1")
									.getJSONObject("default");
							// The image URL is host, dir, filepath and filename joined with no
							// separators.
							imgUrl = JsonUtil.parseJsonBykey(picture, "host")
									+ JsonUtil.parseJsonBykey(picture, "dir")
									+ JsonUtil.parseJsonBykey(picture,
											"filepath")
									+ JsonUtil.parseJsonBykey(picture,
											"filename");
							ImageLoaderUtil.loadingImg(mContext, imgUrl,
									mPreview, 90, 60);
						} catch (Exception e) {
						}
					}
				}, null);
	}

	/**
	 * Shows the cached list with its saved time first (hiding the loading view), then always calls
	 * getData for fresh data.
	 */
	private void getDataFromDB() {
		url = Util.getUrl("vod.php" + "?column_id=" + id, null);
		DBListBean listBean = (DBListBean) Util
				.find(fdb, DBListBean.class, url);
		if (listBean != null) {
			mRequestLayout.setVisibility(View.GONE);
			setData(listBean.getData(), listBean.getSave_time());
		}
		getData();
	}

	private void getData() {
		url = Util.getUrl("vod.php" + "?column_id=" + id, null);
		// With no connection this only toasts; the request is still sent and its error listener
		// cleans up.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String response) {
						mRequestLayout.setVisibility(View.GONE);
						mListView.stopRefresh();
						// Caches the raw response under the request URL, the same key
						// getDataFromDB looks up.
						Util.save(fdb, DBListBean.class, response, url);
						setData(response, System.currentTimeMillis() + "");
					}
				}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String error) {
						mRequestLayout.setVisibility(View.GONE);
						mListView.stopRefresh();
						if (Util.isConnected()) {
							showToast(R.string.error_connection);
						}
						// The failure view appears only when nothing is listed, so cached items
						// stay visible after a failed refresh.
						if (items == null || items.size() <= 0) {
							mFailedLayout.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	private void getMoreData() {
		if (!Util.isConnected()) {
			mListView.stopLoadMore();
			showToast(R.string.no_connection);
		} else {
			// The offset is the number of items already loaded; with 20 rows shown, offset=20 asks
			// for the next page. It needs items to be loaded first.
			url = Util.getUrl("vod.php" + "?column_id=" + id + "&offset="
					+ items.size(), null);
			mDataRequestUtil.request(url,
					new DataRequestUtil.SuccessResponseListener() {

						@Override
						public void successResponse(String response) {
							mListView.stopLoadMore();
							ArrayList<Serializable> moreItems = null;
							try {
								moreItems = parseJsonData(response);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// An empty or unparsable page turns off load-more until the next
							// refresh.
							if (moreItems != null && moreItems.size() > 0) {
								items.addAll(moreItems);
								adapter.notifyDataSetChanged();
							} else {
								mListView.setPullLoadEnable(false);
							}
						}
					}, new DataRequestUtil.ErrorResponseListener() {

						@Override
						public void errorResponse(String error) {
							mListView.stopLoadMore();
							if (Util.isConnected()) {
								showToast(R.string.error_connection);
							}
						}
					});
		}
	}

	/**
	 * Shows time as the refresh time. It replaces the list and adapter only when the response
	 * parses to at least one item; otherwise the current list stays.
	 */
	private void setData(String response, String time) {
		mListView.setRefreshTime(time);
		if (response != null) {
			ArrayList<Serializable> newItems = null;
			try {
				newItems = parseJsonData(response);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (newItems != null && newItems.size() > 0) {
				items = newItems;
				mFailedLayout.setVisibility(View.GONE);
				adapter = new MyAdapter(items);
				mListView.setAdapter(adapter);
				// The highlight is reapplied only if the stored vod_play_id is this channel, using
				// nowPosition as set by onResume or a row click.
				if (id.equals(mSharedPreferenceService.get("vod_play_id", ""))) {
					adapter.setSelectedItem(nowPosition);
					adapter.notifyDataSetInvalidated();
				}
			}
		}
	}

	/**
	 * Builds one DataBean per array element. A missing top-level key or a publish_time shorter
	 * than ten characters throws out of the whole parse, which callers catch.
	 */
	private ArrayList<Serializable> parseJsonData(String response)
			throws Exception {
		ArrayList<Serializable> itemList = new ArrayList<Serializable>();
		JSONArray array = new JSONArray(response);
		int length = array.length();
		for (int i = 0; i < length; i++) {
			JSONObject object = array.getJSONObject(i);
			DataBean bean = new DataBean();
			bean.setDataId(JsonUtil.parseJsonBykey(object, "id"));
			bean.setTitle(JsonUtil.parseJsonBykey(object, "title"));
			// Keeps only the first ten characters of publish_time.
			bean.setPublish_time(JsonUtil.parseJsonBykey(object, "publish_time")
					.substring(0, 10));
			bean.setColumn_id(JsonUtil.parseJsonBykey(object, "column_id"));
			// A missing or malformed video object is caught here, so the item is still listed but
			// with no video URL or duration.
			try {
				JSONObject videoObj = object.getJSONObject("video");
				// getJSONObject throws instead of returning null, so a missing video lands in the
				// catch below.
				if (videoObj != null) {
					// Joins host and dir, adds "/", then appends filepath and filename.
					bean.setVideo(JsonUtil.parseJsonBykey(videoObj, "host")
							+ JsonUtil.parseJsonBykey(videoObj, "dir") + "/"
							+ JsonUtil.parseJsonBykey(videoObj, "filepath")
							+ JsonUtil.parseJsonBykey(videoObj, "filename"));
					bean.setDuration(JsonUtil.parseJsonBykey(videoObj,
							"duration"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			itemList.add(bean);
		}
		return itemList;
	}

	// 转时间格式
	public String toTime(int time) {
		int sec = time / 1000;
		int minute = sec / 60;
		sec = sec % 60;
		minute = minute % 60;
		return String.format("%02d:%02d", minute, sec);
	}

	/**
	 * Holds the parsed items and the index of the highlighted row. getItem and getItemId return
	 * placeholders, so callers read items directly.
	 */
	private class MyAdapter extends BaseAdapter {
		private ArrayList<Serializable> list;
		private int selectedID = -1;

		public MyAdapter(ArrayList<Serializable> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedItem(int selectedIndex) {
			this.selectedID = selectedIndex;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row, so both branches below set the row's colours and icons
			// explicitly.
			ViewHolder holder = new ViewHolder();
			View view = getLayoutInflater().inflate(
					R.layout.vod_bc_detail_list_item, null);
			holder.mDate = (TextView) view.findViewById(R.id.item_date);
			holder.mName = (TextView) view.findViewById(R.id.item_name);
			holder.mTime = (TextView) view.findViewById(R.id.item_time);
			holder.mMark = (ImageView) view.findViewById(R.id.item_mark);
			holder.mLayout = (LinearLayout) view.findViewById(R.id.item_layout);
			DataBean bean = (DataBean) list.get(position);
			// Drops the first five of the ten date characters kept by parseJsonData.
			holder.mDate.setText(bean.getPublish_time().substring(5));
			holder.mName.setText(bean.getTitle());
			if (position == selectedID) {
				// Clears the drawable background first so the solid highlight colour shows.
				holder.mLayout.setBackgroundResource(0);
				holder.mLayout.setBackgroundColor(0xff4da2ca);
				holder.mMark.setBackgroundColor(0xff3b9ac6);
				holder.mMark
						.setImageResource(R.drawable.live_icon_play_s_white_2x);
				holder.mDate.setTextColor(0xffffffff);
				holder.mName.setTextColor(0xffffffff);
				holder.mTime.setTextColor(0xffffffff);
				holder.mTime.setText("播放中");
			} else {
				holder.mLayout
						.setBackgroundResource(R.drawable.live_list_item_selected_bg);
				holder.mMark.setBackgroundColor(0xfffafafa);
				holder.mMark.setImageResource(R.drawable.live_icon_play_s_2x);
				holder.mDate.setTextColor(0xff999999);
				holder.mName.setTextColor(0xff999999);
				holder.mTime.setTextColor(0xffdddddd);
				// Duration is read as milliseconds and formatted by toTime; without one, the time
				// cell keeps its layout text.
				if (!TextUtils.isEmpty(bean.getDuration())) {
					holder.mTime.setText(toTime(Integer.parseInt(bean
							.getDuration())));
				}
			}
			return view;
		}
	}

	static class ViewHolder {
		TextView mDate;
		TextView mName;
		TextView mTime;
		ImageView mMark;
		LinearLayout mLayout;
	}

	// 自定义进度条通知
	private class MyProgressBroadCastReceiver extends BroadcastReceiver {
		public static final String ACTION = "com.zenbefen.android.wuxiwireless.progress";
		public static final String POSITION = "position";
		public static final String TOTAL = "total";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Converts the position into a percentage. position 30,000 of total 120,000 gives 100
			// * 30,000 / 120,000 = 25, multiplied in long before dividing so small ratios do not
			// round to zero.
			long position = intent.getLongExtra(POSITION, 0);
			long totalDuration = intent.getLongExtra(TOTAL, 0);
			// A zero or missing total skips the update and avoids dividing by zero.
			if (totalDuration > 0) {
				int progress = (int) (100 * position / totalDuration);
				mSeekBar.setProgress(progress);
				mSeekBar.invalidate();
			}
		}
	}

	// 接电话广播
	private class TelephoneBroadcastReceiver extends BroadcastReceiver {
		public static final String ACTION_RECEIVE = "com.zenbefen.android.wuxiwireless.telephone";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the button and the play field change; no pause intent is sent here, and the
			// next tap sends STATE_PLAYING to resume.
			mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_play_2x);
			play = "pause";
		}
	}

	// 自定义MediaPlayer监听广播
	private class MediaStateBroadcastReceiver extends BroadcastReceiver {
		public static final String ACTION = "com.zenbefen.android.wuxiwireless.media.state";
		public static final String STATE = "state";

		@Override
		public void onReceive(Context context, Intent intent) {
			// The state extra replaces play directly; values other than pause, playing and stop
			// leave the icon unchanged.
			play = intent.getStringExtra(STATE);
			Log.d("wuxi", "state = " + play);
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
	 * Left empty, so this callback has no effect on this screen.
	 */
	@Override
	public void left2Right() {

	}
}
