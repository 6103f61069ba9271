/*
 * Plays a live TV channel in a video view, lists its programs and lets the user switch to a
 * program, share, comment and go fullscreen. onCreate reads the channel id, builds the views and
 * listeners, then runs two requests: one loads the channel's stream and snapshot, the other loads
 * the program list. A single Handler on the UI thread drives the work: it hides the loading pager,
 * runs a once-a-second progress refresh while the controls show, auto-hides the controls and syncs
 * the volume bar. A volume thread and a one-shot Timer post to that Handler. Rotating the screen
 * switches between a 4:3 portrait player with the list and a fullscreen landscape player.
 */
package com.zenbefen.android.wuxiwireless.live;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DataBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.MySeekBar;
import com.zenbefen.android.library.basewx.component.MyVideoView;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil.ErrorResponseListener;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil.SuccessResponseListener;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.comment.CommentCountProcessor;
import com.zenbefen.android.wuxiwireless.comment.CommentUtil;
import com.zenbefen.android.wuxiwireless.share.ShareCallBack;
import com.zenbefen.android.wuxiwireless.share.ShareUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveTVDetailActivity extends BaseDetailActivity{
	private ListView mProgramList;
	private LinearLayout footer;
	private ImageView mFootBtn01, mFootBtn02, mFootBtn04;
	private ImageView mVideoBackBtn, mVideoCommentBtn, mShareBtn;
	private Button mFullBtn,mPauseBtn;
	private TextView mCurTime,mEndTime;
	private SeekBar mProgressBar;
	private ImageView mVolumeIcon;
	private MySeekBar mVolumeBar;
	private AudioManager mAM;
	private int currentVolume,maxVolume;
	private MyVideoView mVideoView;
	private FrameLayout mVideoLayout;
	private RelativeLayout mTopBar,mBottomBar,mVolumeLayout,mShareLayout;
	private RelativeLayout mLoadingPager;
	private ProgramAdapter adapter;
	private Animation anim_top_in,anim_top_out,anim_bottom_in,anim_bottom_out;
	private LinearLayout mContorllerLayout;
	/**
	 * snap holds the channel snapshot URL built in getChannelData; it starts as "" so sharing
	 * before the channel loads still passes a non-null pic_url.
	 */
	private String id, video_url, save_time,channel_name, snap = "";
	private Timer mTimer;
	/**
	 * isShow tracks whether the controller bars are visible and gates the progress loop; isFull is
	 * true only in landscape, where show() also reveals the top bar and volume layout; isRun keeps
	 * MyVolumeThread looping until onDestroy clears it.
	 */
	private boolean isMute = false,mDragging,isShow = false,isFull = false, isRun = true;
	/**
	 * Holds DataBean objects from parseJsonData, in the same order as the list rows, so a list
	 * position indexes straight into it.
	 */
	private ArrayList<Serializable> programs;
	/**
	 * nowPosition is the selected program row, or -1 for none; zone is the value returned by the
	 * program list screen, and only zone 0 matches the rows shown here.
	 */
	private int nowPosition = -1, zone = 0;
	/**
	 * Controls auto-hide this many milliseconds after show(); while a bar is dragged,
	 * show(3600000) keeps them up for an hour instead.
	 */
	private static final int sDefaultTimeout = 3000;
	private static final int HIDE_PROGRESS 		= 0;
	private static final int PROGRESS_CHANGED 	= 1;
	private static final int SHOW_PROGRESS 		= 2;
	private static final int VOLUME_CHANGED 	= 3;
	private TextView mProgramText;
	/**
	 * Length of the current program in milliseconds; it is set only when a program is picked, so
	 * before that it is 0 and setProgress leaves the seek bar alone.
	 */
	private long mDuration;
	/**
	 * Playback position in milliseconds, saved in onStop and restored in onRestart.
	 */
	private int position = 0;
	
	/**
	 * Runs on the UI thread, so the Timer task and the volume thread post here instead of touching
	 * views themselves.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			long pos;
			switch (msg.what) {
			// Sent by MyTime once playback has advanced past 0.
			case HIDE_PROGRESS:
				mLoadingPager.setVisibility(View.GONE);
				break;
			case PROGRESS_CHANGED:
				// 设置进度条
				pos = setProgress();
				// The loop re-arms only while the controls are shown and the user is not dragging,
				// so hide() or a drag start ends it. The delay lines the next tick up with the
				// next whole second: at position 30400 ms it waits 1000 - 400 = 600 ms.
				if (!mDragging && isShow) {
					msg = obtainMessage(PROGRESS_CHANGED);
					sendMessageDelayed(msg, 1000 - (pos % 1000));
					updatePausePlay();
				}
				break;
			// Posted by show(timeout) after the timeout, so it hides the controls.
			case SHOW_PROGRESS:
				hide();
				break;
			// Sent about every 100 ms by MyVolumeThread, so volume changes made with the hardware
			// keys show on the bar.
			case VOLUME_CHANGED:
				setVolume();
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle arg0) {
		// The channel id is read before the base setup runs; both requests below return without
		// doing anything if it is empty.
		id = getIntent().getStringExtra("id");
		super.onCreate(arg0);
		setContentView(R.layout.live_tv_detail_2);
		initBaseViews();
		getViews();
		setListeners();
		// Stops BroadcastService before this screen starts its own playback.
		stopService(new Intent(this, BroadcastService.class));
		getChannelData();
		getProgramData();
	}

	public void initActionBar(){
		super.initActionBar();
		
		// The action bar comment menu opens the comment list (isToCreate false), not the compose
		// screen.
		actionBar.addCommentMenu(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goComment(false);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the comment count on every resume. The handler updates the badge only for
		// message code 2000 with a positive count in arg1, so a count of 0 leaves the old badge in
		// place.
		new CommentCountProcessor().getCommentCount(
				app, id, "live", "live", new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 2000 && msg.arg1 > 0) {
					actionBar.setCommentCount(String.valueOf(msg.arg1));
				}
			}
		});
		
	}
	
	@Override
    protected void onRestart() {
        // Seeks back to the position saved in onStop, after a 2 s delay.
        new Handler().postDelayed(new Runnable() {
            public void run() {
            	mVideoView.seekTo(position);
            }
        }, 2000);
        super.onRestart();
    }
	
	@Override
	protected void onDestroy() {
		// Clearing isRun lets MyVolumeThread leave its loop after its current 100 ms sleep; the
		// pending messages are removed so none reach views after destroy.
		isRun = false;
		if (mTimer != null) {
			mTimer.cancel();
		}
		mVideoView.stopPlayback();
		mHandler.removeMessages(PROGRESS_CHANGED);
		mHandler.removeMessages(VOLUME_CHANGED);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves the playback position in milliseconds for onRestart.
		position = mVideoView.getCurrentPosition();
	}

	/**
	 * Must run before setListeners, which dereferences every view found here. It also starts the
	 * volume polling thread.
	 */
	public void getViews() {
		footer = (LinearLayout) findViewById(R.id.detail_footer_layout);
		mFootBtn01 = (ImageView) findViewById(R.id.detail_footer_btn_01);
		mFootBtn02 = (ImageView) findViewById(R.id.detail_footer_btn_02);
		mFootBtn04 = (ImageView) findViewById(R.id.detail_footer_btn_04);
		mAM = (AudioManager) getSystemService(AUDIO_SERVICE);
		
		anim_top_in = AnimationUtils.loadAnimation(this, R.anim.anim_top_in);
		anim_top_out = AnimationUtils.loadAnimation(this, R.anim.anim_top_out);
		anim_bottom_in = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_in);
		anim_bottom_out = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_out);
		
		mProgramList = (ListView) findViewById(R.id.program_list);
		// A footer row is added, so the list has one more row than programs; the item click
		// listener skips it.
		View view = getLayoutInflater().inflate(R.layout.list_footer, null);
		mProgramList.addFooterView(view);

		mVideoView = (MyVideoView) findViewById(R.id.live_detail_video_view);
		mTopBar = (RelativeLayout) findViewById(R.id.live_detail_top_bar);
		mBottomBar = (RelativeLayout) findViewById(R.id.live_detail_bottom_bar);
		mLoadingPager = (RelativeLayout) findViewById(R.id.live_detail_loading_pager);
		mShareLayout = (RelativeLayout) findViewById(R.id.live_detail_share_layout);
		mVolumeLayout = (RelativeLayout) findViewById(R.id.volume_layout);
		mVideoLayout = (FrameLayout) findViewById(R.id.live_detail_video_layout);
		mContorllerLayout = (LinearLayout) findViewById(R.id.live_detail_controller_layout);
		mVideoBackBtn = (ImageView) findViewById(R.id.live_detail_video_back_btn);
		mVideoCommentBtn = (ImageView) findViewById(R.id.live_detail_comment_btn);
		mShareBtn = (ImageView) findViewById(R.id.live_detail_share_btn);
		mVolumeIcon = (ImageView) findViewById(R.id.volume_icon);
		mFullBtn = (Button) findViewById(R.id.live_detail_full_screen);
		mPauseBtn = (Button) findViewById(R.id.live_detail_pause_btn);
		mProgramText = (TextView) findViewById(R.id.live_detail_channel_name);
		mCurTime = (TextView) findViewById(R.id.live_detail_cur_time);
		mEndTime = (TextView) findViewById(R.id.live_detail_end_time);
		mVolumeBar = (MySeekBar) findViewById(R.id.vertical_seek_bar);
		mProgressBar = (SeekBar) findViewById(R.id.live_detail_seek_bar);
		// The volume bar uses the music stream's own scale, so its progress can be passed straight
		// to setStreamVolume. The half-scale start is replaced by the real volume on the first
		// VOLUME_CHANGED.
		maxVolume = mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mVolumeBar.setMax(maxVolume);
		mVolumeBar.setProgress(maxVolume/2);
		// The seek bar works in thousandths of the program length (0..1000), not in milliseconds.
		mProgressBar.setMax(1000);
		// Portrait player is 4:3 at full width: with WIDTH 720 it is 720×540. The controller
		// overlay and loading pager get the same size so they cover the video exactly.
		mVideoView.setDimensions(Variable.WIDTH, Variable.WIDTH*3/4);
		mVideoView.getHolder().setFixedSize(Variable.WIDTH, Variable.WIDTH*3/4);
		mContorllerLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				Variable.WIDTH, Variable.WIDTH*3/4));
		mLoadingPager.setLayoutParams(new FrameLayout.LayoutParams(
				Variable.WIDTH, Variable.WIDTH*3/4));
		new Thread(new MyVolumeThread()).start();
	}
	
	/**
	 * The comment screen gets the channel id and name under the "live" app and module keys;
	 * isToCreate picks between writing a new comment and viewing the list.
	 */
	private void goComment(boolean isToCreate){
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putString("content_title",channel_name);
		bundle.putString("app_uniqueid","live");
		bundle.putString("mod_uniqueid","live");
		CommentUtil.goToComment(mContext,"live", isToCreate, bundle);
	}

	public void setListeners() {
		mFootBtn01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = "我正通过" + getString(R.string.share_app_name_client)
						+ "观看" + channel_name + "的《"
						+ mProgramText.getText().toString() + "》";
				Bundle bundle = new Bundle();
				bundle.putString("content", content);
				bundle.putString("pic_url",snap);
				bundle.putString("module","live");
				ShareUtils.GoToShareActivity(mContext, bundle);
			}
		});

		mFootBtn02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the full program list with the current selection and zone; its result
				// comes back through onActivityResult.
				Intent intent = new Intent(LiveTVDetailActivity.this, LiveTVProgramListActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("save_time", save_time);
				intent.putExtra("position", nowPosition);
				intent.putExtra("zone", zone);
				startActivityForResult(intent, 0);
			}
		});
		
		mFootBtn04.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goComment(true);
			}
		});
		
		mVideoCommentBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goComment(false);
			}
		});
		
		mShareBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = "我正通过" + getString(R.string.share_app_name_client)
						+ "观看" + channel_name + "的《"
						+ mProgramText.getText().toString() + "》";
				Bundle bundle = new Bundle();
				bundle.putString("content", content);
				bundle.putString("pic_url",snap);
				bundle.putString("module","live");
				ShareUtils.GoToShareActivity(mContext, bundle);
			}
		});
		
		mProgramList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long rowId) {
				// the list footer has no program behind it
				if (programs == null || position >= programs.size()) {
					return;
				}
				// Rows whose display field is "0" ignore clicks. For any other row the program's
				// m3u8 stream is loaded and highlighted. Its duration, given in seconds, becomes
				// mDuration in ms, e.g. "1800" gives 1800000.
				DataBean bean = (DataBean)programs.get(position);
				if(!"0".equals(bean.getDisplay())){
					loadVideoHandler(bean.getM3u8());
					adapter.setSelectedItem(position);
					adapter.notifyDataSetInvalidated();
					mProgramText.setText(bean.getTheme());
					mDuration = Long.parseLong(bean.getDuration()) * 1000;
					nowPosition = position;
				}
			}
		});

		mFullBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only requests landscape; the layout changes happen in onConfigurationChanged.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		});
		
		mVideoBackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		});
		
		mProgressBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// show restarts the 3 s hide timer. The progress loop is restarted 1 s later, so
				// the seek has time to take effect before the bar is redrawn from the player
				// position.
				show(sDefaultTimeout);
				mHandler.removeMessages(PROGRESS_CHANGED);
				mDragging = false;
				mHandler.sendEmptyMessageDelayed(PROGRESS_CHANGED, 1000);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// While dragging, setProgress returns early and the progress loop is stopped, so
				// the bar does not jump back under the finger.
				mDragging = true;
				show(3600000); // 1 Hour
				mHandler.removeMessages(PROGRESS_CHANGED);
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromuser) {
				// Only user moves seek. The target is the progress fraction of mDuration: progress
				// 250 of a 120000 ms program gives 30000 ms, shown as 00:00:30.
				mCanL2R = false;
				if (!fromuser) {
					return;
				}
				long newposition = (mDuration * progress) / 1000;
				String time = generateTime(newposition);
				mVideoView.seekTo((int) newposition);
				if (mCurTime != null) {
					mCurTime.setText(time);
				}
			}
		});
		
		mVolumeBar.setOnSeekBarChangeListener(new MySeekBar.OnSeekBarChangeListener() {
			// 滑动改变声音监听
			@Override
			public void onProgressChanged(MySeekBar seekBar,
					int progress, boolean fromTouch) {
				// Dragging to 0 shows the mute icon and sets isMute, but it does not call
				// setStreamMute; any non-zero value unmutes the stream before the volume is set.
				if (progress == 0) {
					mVolumeIcon.setImageResource(R.drawable.video_mute_btn_select_bg);
					isMute = true;
				} else {
					mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
					mVolumeIcon.setImageResource(R.drawable.video_volume_btn_select_bg);
					isMute = false;
				}
				mAM.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
						AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
			
			@Override
			public void onStartTrackingTouch(MySeekBar seekBar) {
				show(3600000);
			}
			
			@Override
			public void onStopTrackingTouch(MySeekBar seekBar) {
				show(sDefaultTimeout);
			}
		});
		
		mVolumeIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 上次静音
				if (isMute) {
					mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
					mVolumeIcon.setImageResource(R.drawable.video_volume_btn_select_bg);
					isMute = false;
					// 上次声音
				} else {
					mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);
					mVolumeIcon.setImageResource(R.drawable.video_mute_btn_select_bg);
					isMute = true;
				}
			}
		});
		
		mPauseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doPauseResume();
			}
		});
		
		mVideoView.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer arg0) {
				// Playback starts as soon as the stream is prepared. The Timer is recreated each
				// time, so a new program gets a fresh MyTime watcher. Cancelling the old Timer
				// first stops two tasks from running at once.
				mVideoView.start();
				mHandler.removeMessages(HIDE_PROGRESS);
				// 开启计时器
				if (mTimer != null) {
					mTimer.cancel();
				}
				mTimer = new Timer();
				mTimer.schedule(new MyTime(), 500, 500);
			}
		});
		
		mVideoLayout.setOnClickListener(new OnClickListener() {
			// Tapping the video area toggles the controller bars.
			@Override
			public void onClick(View arg0) {
				if (isShow) {
					hide();
				} else {
					show();
				}
			}
		});
		
		mVideoView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent mevent) {
				mCanL2R = false;
				return false;
			}
		});

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Takes the program chosen in LiveTVProgramListActivity: its stream, name, row, zone and
		// duration in seconds, which becomes milliseconds. A null result, such as when the user
		// backs out, changes nothing.
		if(data != null){
			zone = data.getIntExtra("zone", 0);
			String url = data.getStringExtra("video_url");
			String name = data.getStringExtra("program_name");
			int position = data.getIntExtra("position", -1);
			mProgramText.setText(name);
			loadVideoHandler(url);
			mDuration = Long.parseLong(data.getStringExtra("duration")) * 1000;
			nowPosition = position;
			// Nothing is highlighted if the list has not loaded yet. The list here was loaded with
			// zone=0, so only a zone-0 result can be highlighted and scrolled to; other zones
			// clear the highlight.
			if(adapter == null){
			}else if(zone == 0){
				adapter.setSelectedItem(position);
				adapter.notifyDataSetInvalidated();
				mProgramList.setSelection(position);
			}else{
				adapter.setSelectedItem(-1);
				adapter.notifyDataSetInvalidated();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Polls every 500 ms, starting 500 ms after prepare. When the player reports a position above
	 * 0, it stops its Timer and asks the UI thread to hide the loading pager.
	 */
	private class MyTime extends TimerTask{
		@Override
		public void run() {
			if(mVideoView.getCurrentPosition() > 0){
				mTimer.cancel();
				mHandler.sendEmptyMessage(HIDE_PROGRESS);
			}
		}
	}
	
	/**
	 * Loads the channel named by id and plays its live stream; an access token is added only when
	 * the user has one.
	 */
	private void getChannelData() {
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
			return ;
		}
		if(TextUtils.isEmpty(id))
			return ;
		String url = Util.getUrl("channel_detail.php?channel_id="+ id, null);
		if(!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
			url += "&access_token=" + Variable.SETTING_USER_TOKEN;
		}
		mDataRequestUtil.request(url, new SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				try {
					JSONArray channels = new JSONArray(response);
					// Only the first element of the response array is used.
					JSONObject channel = channels.getJSONObject(0);
					save_time = JsonUtil.parseJsonBykey(channel, "save_time");
					video_url = JsonUtil.parseJsonBykey(channel, "m3u8");
					channel_name = JsonUtil.parseJsonBykey(channel, "name");
					JSONObject obj = channel.getJSONObject("snap");
					// The snapshot URL is the host, dir, filepath and filename fields joined with
					// nothing between them.
					snap = JsonUtil.parseJsonBykey(obj, "host") + JsonUtil.parseJsonBykey(obj, "dir")
							+ JsonUtil.parseJsonBykey(obj, "filepath") + JsonUtil.parseJsonBykey(obj, "filename");
					setTitle(channel_name);
					loadVideoHandler(video_url);
					
					String copywriting_credit = JsonUtil.parseJsonBykey(channel, "copywriting_credit");
					// A credit animation shows unless the value is empty, "false" or "0".
					if(!TextUtils.isEmpty(copywriting_credit)
							&& !"false".equals(copywriting_credit)
							&& !"0".equals(copywriting_credit))
						ShareCallBack.showScoreAnimofCenterText(mContext, copywriting_credit, "", 0, true);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				// No error toast is shown when the connection is gone.
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
			}
		});
	}
	
	/**
	 * Loads the program list with zone=0. parseJsonData sets nowPosition to the program now
	 * airing, so that row is scrolled to and highlighted.
	 */
	private void getProgramData() {
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
			return;
		}
		if(TextUtils.isEmpty(id))
			return ;

		String url = Util.getUrl("program.php?zone=0&channel_id=" + id, null);
		mDataRequestUtil.request(url,new SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				try {
					// On a parse failure programs stays as it was, so a null or empty result
					// leaves the list without an adapter.
					programs = parseJsonData(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(programs != null && programs.size() > 0){
					adapter = new ProgramAdapter(programs, LiveTVDetailActivity.this);
					mProgramList.setAdapter(adapter);
					mProgramList.setSelection(nowPosition);
					adapter.setSelectedItem(nowPosition);
					adapter.notifyDataSetInvalidated();
				}
			}
		}, new ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				if(Util.isConnected()){
					showToast(R.string.error_connection);
				}
			}
		});
	}

	/**
	 * Empty URLs are ignored. Otherwise the loading pager shows until MyTime sees playback
	 * advance, and playback starts in the OnPreparedListener, not here.
	 */
	private void loadVideoHandler(final String url){
		if(!TextUtils.isEmpty(url)){
			try {
				mLoadingPager.setVisibility(RelativeLayout.VISIBLE);
				mVideoView.setVideoURI(Uri.parse(url));
				mVideoView.requestFocus();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Sends VOLUME_CHANGED about 10 times a second until onDestroy clears isRun.
	 */
	class MyVolumeThread implements Runnable{
		@Override
		public void run() {
			while(isRun){
				mHandler.sendEmptyMessage(VOLUME_CHANGED);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 设置音量
	private void setVolume() {
		currentVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
		mVolumeBar.setProgress(currentVolume);
	}
	
	/**
	 * Shows the pause image while playing and the play image otherwise.
	 */
	private void updatePausePlay() {
		if (mPauseBtn == null)
			return;

		if (mVideoView.isPlaying()) {
			mPauseBtn.setBackgroundResource(R.drawable.video_pause_btn_select_bg);
		} else {
			mPauseBtn.setBackgroundResource(R.drawable.video_play_btn_select_bg);
		}
	}
	
	private void doPauseResume() {
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		} else {
			mVideoView.start();
		}
		updatePausePlay();
	}

	/**
	 * Formats milliseconds as HH:MM:SS. For example, 3725000 ms gives day 0 and hour 1; min is 62
	 * - 60 = 2 and sec is 3725 - 3600 - 120 = 5, giving "01:02:05".
	 */
	private String generateTime(long time) {
		long day = time / (24*60*60*1000);
		long hour = time / (60*60*1000);
		long min = time / (60*1000) - 24*day*60 - 60*hour;
		long sec = time / 1000 - 24*day*60*60 - 60*hour*60 - 60*min;
		DecimalFormat df = new DecimalFormat("00");
		return df.format(hour) + ":" + df.format(min) + ":"+ df.format(sec);
	}

	/**
	 * Moves the seek bar to the playback position as thousandths of mDuration and updates both
	 * time labels. It returns the position in ms, which the Handler uses to time the next tick, or
	 * 0 while dragging. With position 30000 and duration 120000 the bar goes to 250.
	 */
	private long setProgress() {
		if (mDragging) {
			return 0;
		}
		long position = mVideoView.getCurrentPosition();
		long duration = mDuration;
		if (duration > 0) {
			long pos = 1000L * position / duration;
			mProgressBar.setProgress((int) pos);
		}
		if (mEndTime != null) {
			mEndTime.setText(generateTime(duration));
		}
		if (mCurTime != null) {
			mCurTime.setText(generateTime(position));
		}
		return position;
	}

	/**
	 * A timeout of 0 keeps the controls up until hide() is called; any other value (re)arms a
	 * single SHOW_PROGRESS hide. The bars animate in only when they were hidden, but the progress
	 * refresh starts either way.
	 */
	private void show(int timeout) {
		if (!isShow) {
			if(isFull) {
				mTopBar.setVisibility(RelativeLayout.VISIBLE);
				mVolumeLayout.setVisibility(RelativeLayout.VISIBLE);
				mTopBar.startAnimation(anim_top_in);
			}
			mBottomBar.setVisibility(RelativeLayout.VISIBLE);
			mBottomBar.startAnimation(anim_bottom_in);
		}
		isShow = true;

		updatePausePlay();
		// update the progress even if the controls were already showing
		mHandler.sendEmptyMessage(PROGRESS_CHANGED);

		if (timeout != 0) {
			mHandler.removeMessages(SHOW_PROGRESS);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(SHOW_PROGRESS),
					timeout);
		}
	}

	private void show() {
		show(sDefaultTimeout);
	}

	/**
	 * Removing PROGRESS_CHANGED stops the refresh loop. The volume layout is made INVISIBLE rather
	 * than GONE.
	 */
	private void hide() {
		if (isShow) {
			mHandler.removeMessages(PROGRESS_CHANGED);
			mTopBar.setVisibility(RelativeLayout.GONE);
			mBottomBar.setVisibility(RelativeLayout.GONE);
			mVolumeLayout.setVisibility(RelativeLayout.INVISIBLE);
			mTopBar.startAnimation(anim_top_out);
			mBottomBar.startAnimation(anim_bottom_out);
		}
		isShow = false;
	}


	/**
	 * In landscape, Back first returns to portrait; in portrait it leaves the screen through
	 * goBack. Back is reported as handled in both cases, and other keys go to the base class.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				goBack();
			}
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * Runs when the orientation changes. Landscape shows a 4:3 video as tall as WIDTH (960×720 for
	 * WIDTH 720), hides the list, action bar and footer, shows the in-video comment and share
	 * buttons and goes fullscreen. Portrait restores the full-width 4:3 layout. mCanL2R is false
	 * in landscape and true in portrait.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			mCanL2R = false;
			isFull = true;
			mVideoView.setDimensions(Variable.WIDTH*4/3, Variable.WIDTH);
			mVideoView.getHolder().setFixedSize(Variable.WIDTH*4/3, Variable.WIDTH);
			mContorllerLayout.setLayoutParams(new RelativeLayout.LayoutParams(Variable.HEIGHT, Variable.WIDTH));
			mLoadingPager.setLayoutParams(new FrameLayout.LayoutParams(Variable.HEIGHT, Variable.WIDTH));
			mProgramList.setVisibility(ListView.GONE);
			mShareLayout.setVisibility(RelativeLayout.VISIBLE);
			mVideoBackBtn.setVisibility(ImageView.VISIBLE);
			mFullBtn.setVisibility(Button.GONE);
			actionBar.setVisibility(View.GONE);
			footer.setVisibility(LinearLayout.GONE);
			mVideoCommentBtn.setVisibility(View.VISIBLE);
			mShareBtn.setVisibility(View.VISIBLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			mCanL2R = true;
			isFull = false;
			mVideoView.setDimensions(Variable.WIDTH, Variable.WIDTH*3/4);
			mVideoView.getHolder().setFixedSize(Variable.WIDTH, Variable.WIDTH*3/4);
			mContorllerLayout.setLayoutParams(new RelativeLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH*3/4));
			mLoadingPager.setLayoutParams(new FrameLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH*3/4));
			mProgramList.setVisibility(ListView.VISIBLE);
			mShareLayout.setVisibility(RelativeLayout.INVISIBLE);
			mVideoBackBtn.setVisibility(ImageView.GONE);
			mFullBtn.setVisibility(Button.VISIBLE);
			actionBar.setVisibility(View.VISIBLE);
			footer.setVisibility(LinearLayout.VISIBLE);
			mVideoCommentBtn.setVisibility(View.GONE);
			mShareBtn.setVisibility(View.GONE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Turns the program array into DataBeans in response order. The row whose zhi_play is "1"
	 * becomes nowPosition and sets the program title; if several match, the last one wins, and if
	 * none match, nowPosition keeps its earlier value.
	 */
	private ArrayList<Serializable> parseJsonData(String data) throws Exception{
		ArrayList<Serializable> list = new ArrayList<Serializable>();
		JSONArray array = new JSONArray(data);
		for(int i = 0; i < array.length(); i++){
			JSONObject obj = array.getJSONObject(i);
			if(JsonUtil.parseJsonBykey(obj, "zhi_play").equals("1")){
				nowPosition = i;
				mProgramText.setText(JsonUtil.parseJsonBykey(obj, "theme"));
			}
			DataBean bean = new DataBean();
			bean.setDataId(JsonUtil.parseJsonBykey(obj, "id"));
			bean.setTheme(JsonUtil.parseJsonBykey(obj, "theme"));
			bean.setDisplay(JsonUtil.parseJsonBykey(obj, "display"));
			bean.setZhi_play(JsonUtil.parseJsonBykey(obj, "zhi_play"));
			bean.setM3u8(JsonUtil.parseJsonBykey(obj, "m3u8"));
			bean.setStart_time(JsonUtil.parseJsonBykey(obj, "start"));
			bean.setEnd_time(JsonUtil.parseJsonBykey(obj, "end"));
			bean.setDates(JsonUtil.parseJsonBykey(obj, "dates"));
			bean.setStime(JsonUtil.parseJsonBykey(obj, "start_time"));
			// The toff field holds the program length in seconds; callers multiply it by 1000 to
			// get milliseconds.
			bean.setDuration(JsonUtil.parseJsonBykey(obj, "toff"));
			list.add(bean);
		}
		return list;
	}

}
