/*
 * Plays a video in a frame layout that inflates its own controls, binds most of them to fields by
 * name, and drives a MyVideoView. The control bars slide in and hide themselves after a timeout
 * through delayed messages on mHandler. The same handler refreshes the seek bar about once a
 * second while the bars are shown, removes the loading cover and syncs the volume slider. Two
 * timers post work to it: one every 100 ms for volume and stopping the background audio service
 * while video plays, and one every 300 ms until playback passes position zero. Touch swipes seek
 * or change volume, and the host hears user actions through VideoLayoutListener while calling
 * onResume, onStop, onDestroy and the orientation methods from its own lifecycle.
 */
package com.zenbefen.android.wuxiwireless.views;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.MyVideoView;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.LogUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.live.BroadcastService;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;

import java.util.Timer;
import java.util.TimerTask;

public class VideoViewLayout extends FrameLayout{
	/**
	 * Static, so it is shared by every instance; isFastDoubleClick compares each tap against it.
	 */
	private static long lastClickTime;	
	
	private AudioManager mAM;
	private static final String VIDEO_PLAY_PLAY = "playing";
	private static final String VIDEO_PLAY_STOP = "stopped";
	private static final String VIDEO_PLAY_PAUSE = "paused";

	/**
	 * Delay in milliseconds before shown control bars hide again.
	 */
	private static final int DEFAULT_TIMEOUT = 5000;

	/**
	 * Message codes for mHandler; each one has its own case in handleMessage.
	 */
	private static final int HIDE_LOADING = 0;
	private static final int PROGRESS_CHANGED = 1;
	private static final int HIDE_CONTROLBAR = 2;
	private static final int VOLUME_CHANGED = 3;

	/**
	 * The only broadcast action NetChangeReceiver reacts to.
	 */
	private static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	
	/**
	 * Pixel size of the video area, set only by the orientation methods; the swipe handlers divide
	 * by these, so they stay zero until one of those methods has run.
	 */
	private int videoVieWidth;
	private int videoVieHight;
	/**
	 * Portrait aspect ratio: height = width * ratioHeight / ratioWidth, so a width of 1080 at 4:3
	 * gives 810.
	 */
	private int ratioWidth = 4;
	private int ratioHeight = 3;
	/**
	 * Playback position in ms saved by onStop for onResume to restore; -1 means there is nothing
	 * to restore.
	 */
	private long play_position = -1;
	/**
	 * "1" makes HIDE_LOADING hide loading_layout; any other value hides loading_pager instead.
	 */
	private String is_audio = "0";
	private boolean isFull = false;
	private boolean isShow = false;
	private boolean isMute = false;
	/**
	 * Set when the user pauses through doPauseResume; it stops onPrepared from auto-starting and
	 * onResume from restoring, until setVideoUrl or onStop clears it.
	 */
	private boolean pauseManul = false;
	/**
	 * Set on completion so a later prepare or resume does not start the finished video again.
	 */
	private boolean isPlayFinsh = false;
	/**
	 * When true, show and hide also animate the top bar and interaction panel in portrait, not
	 * just in full screen.
	 */
	private boolean isOnlyBack = false;
	/**
	 * True while the finger is on seek_bar; setProgress then leaves the bar alone and the
	 * once-a-second progress loop stops rescheduling.
	 */
	private boolean mDragging;

	/**
	 * Volume remembered when the mute icon mutes, and put back when it unmutes; -1 until the first
	 * mute.
	 */
	private int savecurrentVolume = -1;
	/**
	 * Refreshed from the system stream volume every 100 ms through VOLUME_CHANGED.
	 */
	private int currentVolume;
	private int maxVolume;
	
	private String videoUrl;

	private Context context;
	private Timer mTimer;
	private Timer mVolumeTimer;
	/**
	 * Last duration in ms read by setProgress; it stays 0 until playback has moved, so seeks
	 * computed from it before then go to 0.
	 */
	private long mDuration;
	private VideoLayoutListener mVideoLayoutListener;

	private Animation anim_top_in;
	private Animation anim_top_out;
	private Animation anim_right_in;
	private Animation anim_right_out;
	private Animation anim_bottom_in;
	private Animation anim_bottom_out;

	/**
	 * Fields marked InjectByName are filled by Injection.init in init() from the inflated layout,
	 * before initView or setListeners touch them.
	 */
	@InjectByName
	private MyVideoView video_view;
	@InjectByName
	private RelativeLayout controller_layout;
	@InjectByName
	private LinearLayout interaction_layout;
	@InjectByName
	private LinearLayout loading_layout;
	@InjectByName
	private RelativeLayout loading_pager;
	@InjectByName
	private TextView channel_name;
	@InjectByName
	private TextView tip_tv;
	@InjectByName
	private TextView share_btn;
	@InjectByName
	private FrameLayout bottom_bar;
	@InjectByName
	private RelativeLayout top_bar;
	@InjectByName
	private ImageView back_btn;
	@InjectByName
	private ImageView logo;

	/**
	 * These bottom-bar views are not injected; initViewByConfiguration finds them again every time
	 * it rebuilds the bottom bar for a new orientation.
	 */
	private TextView cur_time;
	private TextView end_time;
	private SeekBar seek_bar;
	private ImageView pause_btn;
	private ImageView volume_btn;
	private ImageView full_screen;
	@InjectByName
	private ImageView volume_icon;

	@InjectByName
	private VerticalSeekBar vertical_seek_bar;
	@InjectByName
	private RelativeLayout volume_layout;

	private NetChangeReceiver mNetChangeReceiver;

	public VideoViewLayout(Context context) {
		super(context);
		init(context);
	}

	public VideoViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VideoViewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The order matters: the views are injected before initView uses them, and the animations are
	 * loaded before the closing show() plays them. The volume timer starts at once and repeats
	 * every 100 ms until onDestroy cancels it.
	 */
	private void init(Context context) {
		this.context = context;
		// Inflated with no parent; initView adds it as this layout's child only after the bottom
		// bar has been filled.
		View view = LayoutInflater.from(context).inflate(R.layout.video_layout,null);
		Injection.init(this, view);
		initAnim();
		initView(view);
		registerNetChangeReceiver();
		if (mVolumeTimer == null) {
			mVolumeTimer = new Timer();
			mVolumeTimer.schedule(new MyVolumeThread(), 0, 100);
		}
		show();
	}

	private void initView(View view) {	
		// The volume slider range is 0 to the music stream maximum, for example 0..15.
		mAM=(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		maxVolume=mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		vertical_seek_bar.setMax(maxVolume);

		// The slider's listener is not attached yet, so this half-way value does not change the
		// system volume, and the first VOLUME_CHANGED replaces it with the real volume.
		vertical_seek_bar.setProgress(maxVolume/2);

		tip_tv = (TextView) view.findViewById(R.id.tip_tv);
		initViewByConfiguration();
		addView(view);
	}

	/**
	 * Rebuilds the bottom bar for the current orientation: landscape uses the full layout at
	 * wrap-content height, and portrait uses the other layout at 40 dip. setListeners runs again
	 * so the newly inflated buttons get handlers; the View setters replace earlier listeners
	 * rather than adding to them.
	 */
	private void initViewByConfiguration() {
		bottom_bar.removeAllViewsInLayout();
		View bottom_view = null;
		LayoutParams bottom_par = null;
		Configuration newConfig=getResources().getConfiguration();
		if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			bottom_view = LayoutInflater.from(context).inflate(R.layout.video_bottom_full_layout,null);
			bottom_par = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		}else if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT) {
			//竖屏
			bottom_view = LayoutInflater.from(context).inflate(R.layout.video_bottom_outfull_layout,null);
			bottom_par = new LayoutParams(LayoutParams.MATCH_PARENT,Util.toDip(40));
		}
		
		pause_btn = (ImageView) bottom_view.findViewById(R.id.pause_btn);
		seek_bar = (SeekBar) bottom_view.findViewById(R.id.seek_bar);
		cur_time = (TextView) bottom_view.findViewById(R.id.cur_time);
		end_time = (TextView) bottom_view.findViewById(R.id.end_time);
		volume_btn = (ImageView) bottom_view.findViewById(R.id.volume_btn);
		full_screen = (ImageView) bottom_view.findViewById(R.id.full_screen);
		// The seek bar counts in thousandths of the duration; with a 200000 ms video, progress 250
		// means 50000 ms.
		seek_bar.setMax(1000);
		
		setListeners();
		
		bottom_bar.addView(bottom_view,bottom_par);
	}

	private void initAnim() {
		anim_top_in = AnimationUtils.loadAnimation(context, R.anim.video_anim_top_in);
		anim_top_out = AnimationUtils.loadAnimation(context, R.anim.video_anim_top_out);
		anim_right_in = AnimationUtils.loadAnimation(context, R.anim.video_anim_right_in);
		anim_right_out = AnimationUtils.loadAnimation(context, R.anim.video_anim_right_out);
		anim_bottom_in = AnimationUtils.loadAnimation(context, R.anim.video_anim_bottom_in);
		anim_bottom_out = AnimationUtils.loadAnimation(context, R.anim.video_anim_bottom_out);
	}

	private void setListeners() {

		// Tapping the network tip dismisses it early.
		tip_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hidTip();
			}
		});
		
		pause_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doPauseResume();
			}
		});

		// Toggles the vertical volume panel open or closed.
		volume_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(volume_layout.getVisibility() == View.GONE){
					volume_layout.setVisibility(View.VISIBLE);
				}else{
					volume_layout.setVisibility(View.GONE);
				}
			}
		});

		// Only asks the host to enter or leave full screen; the sizes change when the host then
		// calls onOrientationLandscape or onOrientationPortrait.
		full_screen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFull) {
					if (mVideoLayoutListener != null) {
						mVideoLayoutListener.back();
					}
				} else {
					if (mVideoLayoutListener != null) {
						mVideoLayoutListener.fullScreen();
					}
				}
			}
		});
		
		share_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mVideoLayoutListener != null){
					mVideoLayoutListener.share();
				}
			}
		});

		back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mVideoLayoutListener != null){
					mVideoLayoutListener.back();
				}
			}
		});

		seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// Restarts the 5 s auto-hide. mDragging is cleared before the refresh is queued a
			// second later, so that refresh updates the bar again.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				show(DEFAULT_TIMEOUT);
				mHandler.removeMessages(PROGRESS_CHANGED);
				mDragging = false;
				mHandler.sendEmptyMessageDelayed(PROGRESS_CHANGED, 1000);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// A one-hour timeout keeps the bars up while dragging, and the progress loop is
				// stopped so it cannot move the thumb under the finger.
				mDragging = true;
				show(3600000);
				mHandler.removeMessages(PROGRESS_CHANGED);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
				// Programmatic setProgress calls from setProgress() also land here and must not
				// seek. For a user drag with mDuration 120000 and progress 500, the video seeks to
				// 60000 ms and cur_time shows that time.
				if (!fromuser) {
					return;
				}
				long newposition = (mDuration * progress) / 1000L;
				video_view.seekTo((int) newposition);
				String time = Util.generateTime(newposition);
				if (cur_time != null)
					cur_time.setText(time);
			}
		});

		vertical_seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				show(DEFAULT_TIMEOUT);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				show(3600000);
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Zero is treated as muted. Any other value first unmutes the stream so the new
				// level can be heard, then writes the value as the system music volume with the
				// feedback sound flag.
				if(progress == 0){
					volume_icon.setImageResource(R.drawable.video_mute_btn_hover);
					isMute = true;
				}else{
					mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
					volume_icon.setImageResource(R.drawable.video_volume_btn_hover);
					isMute = false;
				}
				mAM.setStreamVolume(AudioManager.STREAM_MUSIC,progress, AudioManager.FLAG_PLAY_SOUND);
			}
		});

		volume_icon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Muting saves the current volume and moves the slider to 0, and the slider
				// listener then sets the stream to 0. Unmuting moves the slider back to the saved
				// value.
				if (isMute) {
					currentVolume = savecurrentVolume;
					vertical_seek_bar.setProgress(currentVolume);
					volume_icon.setImageResource(R.drawable.video_volume_btn_hover);
					isMute = false;
				} else {
					savecurrentVolume = currentVolume;
					vertical_seek_bar.setProgress(0);
					volume_icon.setImageResource(R.drawable.video_mute_btn_hover);
					isMute = true;
				}

			}
		});

		video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {

				LogUtil.e("isPlayFinsh>>>>>>>>>" + isPlayFinsh);
				LogUtil.e("pauseManul>>>>>>>>>" + pauseManul);

				// Starts only when the video has neither finished nor been paused by the user. It
				// then starts the 300 ms poller that removes the loading cover once the position
				// moves.
				if (!isPlayFinsh && !pauseManul) {
					video_view.start();
					isPlayFinsh = false;
					pauseManul = false;
					mHandler.removeMessages(HIDE_LOADING);
					if (mTimer == null) {
						mTimer = new Timer();
						mTimer.schedule(new MyTime(), 300, 300);
					}
					mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
						@Override
						public void onBufferingUpdate(MediaPlayer mp, int percent) {
							// Buffering is reported as 0–100 percent, so it is scaled by 10 to fit
							// the bar's 0–1000 range.
							seek_bar.setSecondaryProgress(percent * 10);
						}
					});
				}
			}
		});

		video_view.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				// Shows a toast only for a dead server or for unknown errors carrying IO or
				// timeout extras; other errors are silent. Returning true marks the error as
				// handled, so MediaPlayer does not go on to call the completion listener.
				if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
					Toast.makeText(context, "网络服务错误", Toast.LENGTH_SHORT).show();
				} else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
					if (extra == MediaPlayer.MEDIA_ERROR_IO) {
						Toast.makeText(context, "网络文件错误", Toast.LENGTH_SHORT).show();
					} else if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
						Toast.makeText(context, "网络超时", Toast.LENGTH_SHORT).show();
					}
				}
				return true;
			}
		});

		video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Marking the video finished keeps onPrepared and onResume from restarting it, and
				// the host is then notified.
				isPlayFinsh = true;
				if (mVideoLayoutListener != null) {
					mVideoLayoutListener.onCompletionListener();
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			long pos = 0;
			switch (msg.what) {
			case HIDE_LOADING:
				if (is_audio.equals("1")) {
					loading_layout.setVisibility(View.GONE);
				} else {
					// 隐藏加载页
					loading_pager.setVisibility(View.GONE);
				}
				break;

			case PROGRESS_CHANGED:
				// Reschedules itself to the next whole second of playback: at 3400 ms it waits 600
				// ms. The loop ends while dragging or once the bars are hidden, and show() starts
				// it again.
				pos = setProgress();
				if (!mDragging && isShow) {
					msg = obtainMessage(PROGRESS_CHANGED);
					sendMessageDelayed(msg, 1000 - (pos % 1000));
					updatePausePlay();
				}
				break;

			case HIDE_CONTROLBAR:
				hide();
				break;

			case VOLUME_CHANGED:
				setVolume();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The button shows the pause icon while playing and the play icon otherwise, checked from the
	 * player's live state.
	 */
	private void updatePausePlay() {
		if (pause_btn == null)
			return;
		if (video_view.isPlaying()) {
			pause_btn.setImageResource(R.drawable.video_pause_btn_hover);
		} else {
			pause_btn.setImageResource(R.drawable.video_play_btn_hover);
		}
	}

	/**
	 * A user pause sets pauseManul so that a later prepare or resume will not auto-start playback.
	 */
	private void doPauseResume() {
		if (video_view.isPlaying()) {
			pauseManul = true;
			video_view.pause();
		} else {
			video_view.start();
		}
		updatePausePlay();
	}

	private void show() {
		show(DEFAULT_TIMEOUT);
	}

	/**
	 * The slide-in animations run only on a hidden-to-shown change, but every call refreshes the
	 * icon and progress. A non-zero timeout replaces any pending hide, so repeated calls keep the
	 * bars visible longer; a timeout of 0 leaves the pending hide as it is.
	 */
	private void show(int timeout) {
		if (!isShow) {
			if (isFull || isOnlyBack) {
				// 显示顶部栏
				top_bar.setVisibility(View.VISIBLE);
				top_bar.startAnimation(anim_top_in);
				// 显示控制面板
				interaction_layout.setVisibility(View.VISIBLE);
				interaction_layout.startAnimation(anim_right_in);
			}

			// 显示底部栏
			bottom_bar.setVisibility(View.VISIBLE);
			bottom_bar.startAnimation(anim_bottom_in);

		}
		isShow = true;
		updatePausePlay();
		mHandler.sendEmptyMessage(PROGRESS_CHANGED); // 进度条同步

		if (timeout != 0) {
			mHandler.removeMessages(HIDE_CONTROLBAR);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(HIDE_CONTROLBAR), timeout);
		}
	}

	/**
	 * Besides hiding the bars, this stops the progress loop and closes an open volume panel.
	 * isShow ends up false even when the bars were already hidden.
	 */
	private void hide() {
		if (isShow) {

			if (isFull || isOnlyBack) {
				// 隐藏顶部栏
				top_bar.setVisibility(View.GONE);
				top_bar.startAnimation(anim_top_out);
				// 隐藏控制面板
				interaction_layout.setVisibility(View.GONE);
				interaction_layout.startAnimation(anim_right_out);
			}
			mHandler.removeMessages(PROGRESS_CHANGED);
			
			if(volume_layout.getVisibility() == View.VISIBLE){
				volume_layout.setVisibility(View.GONE);
			}

			bottom_bar.setVisibility(View.GONE);
			// 隐藏底部
			bottom_bar.startAnimation(anim_bottom_out);
		}
		isShow = false;
	}
	
	/**
	 * Shows the top bar without touching the isOnlyBack field; the argument only picks the
	 * transparent style with the channel name hidden.
	 */
	public void showTopBar(boolean isOnlyBack) {
		top_bar.setVisibility(View.VISIBLE);
		if(isOnlyBack){
			top_bar.setBackgroundColor(Color.TRANSPARENT);
			channel_name.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Converts the playback position to thousandths: 30000 ms of 120000 ms gives 250. Nothing is
	 * updated while the position or duration is still 0, and a computed 0 is not written, so the
	 * bar never jumps back to the start. The raw position is returned for the handler's timing.
	 */
	private long setProgress() {
		if (mDragging) {
			return 0;
		}
		long position = video_view.getCurrentPosition();
		long duration = video_view.getDuration();
		if (duration > 0 && position > 0) {
			int pos = (int) (1000L * position / duration);
			if (pos > 0) {
				seek_bar.setProgress(pos);
			}
			mDuration = duration;
			if (end_time != null)
				end_time.setText(Util.generateTime(mDuration));
			if (cur_time != null)
				cur_time.setText(Util.generateTime(position));
		}
		return position;
	}

	/**
	 * Pulls the system volume so changes made outside the slider, such as with the hardware keys,
	 * show up on it.
	 */
	private void setVolume() {
		currentVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
		vertical_seek_bar.setProgress(currentVolume);
	}

	/**
	 * Registered with the view's context during init; unregisterBroadcastReceiver or onDestroy
	 * must balance it.
	 */
	private void registerNetChangeReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(CONNECTIVITY_CHANGE_ACTION);
		filter.setPriority(1000);
		mNetChangeReceiver = new NetChangeReceiver();
		context.registerReceiver(mNetChangeReceiver, filter);
	}
	
	private void unregisterNetChangeReceiver(){
		if(mNetChangeReceiver != null){
			context.unregisterReceiver(mNetChangeReceiver);
		}
	}

	private class NetChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(intent.getAction(), CONNECTIVITY_CHANGE_ACTION)) {
				checkNetWork();
			}
		}

	}
	
	/**
	 * Shown only when not already visible, so repeated connectivity broadcasts do not restart the
	 * animation. It hides itself after 2 s.
	 */
	private void showTip() {
		if(tip_tv != null && tip_tv.getVisibility() != View.VISIBLE){
			tip_tv.setVisibility(View.VISIBLE);
			tip_tv.startAnimation(anim_top_in);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					hidTip();
				}
			}, 2000);
		}
	}
	
	/**
	 * The visibility guard keeps the slide-out animation from playing on an already hidden tip.
	 */
	private void hidTip() {
		if(tip_tv != null && View.GONE != tip_tv.getVisibility()){
			tip_tv.setVisibility(View.GONE);
			tip_tv.startAnimation(anim_top_out);
		}
	}
	
	/**
	 * Runs on the timer's thread, so it only posts VOLUME_CHANGED for the UI work. While video
	 * plays, it also stops the background audio service if that service is running. The empty
	 * catch keeps an exception from ending the timer thread, which would stop every later run.
	 */
	class MyVolumeThread extends TimerTask {

		@Override
		public void run() {
			mHandler.sendEmptyMessage(VOLUME_CHANGED);
			try {
				if (video_view != null && video_view.isPlaying()) {
					boolean mRunning = Util.isServiceRunning(context,"com.zenbefen.android.wuxiwireless.live.BroadcastService");
					if (mRunning) {
						Intent intent3 = new Intent();
						intent3.setClass(context, BroadcastService.class);
						context.stopService(intent3);// 中止音频播放
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Once the position passes 0, the first frame has played. The task cancels its own timer and
	 * asks the handler to remove the loading cover.
	 */
	private class MyTime extends TimerTask {

		@Override
		public void run() {
			if (video_view.getCurrentPosition() > 0) {
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
				mHandler.sendEmptyMessage(HIDE_LOADING);
			}
		}
	}
	
	/**
	 * Null or empty URLs are ignored. A new source clears the finished and paused flags so
	 * onPrepared will auto-start it, and failures from setVideoPath are dropped.
	 */
	public void setVideoUrl(String url) {
		if(!TextUtils.isEmpty(url)){
			pauseManul = false;
			isPlayFinsh = false;
			videoUrl = url;
			try {
				video_view.setVideoPath(url);
				video_view.requestFocus();
			} catch (Exception e) {
			}
		}
		
	}

	public int getRatioWidth() {
		return ratioWidth;
	}

	public void setRatioWidth(int ratioWidth) {
		this.ratioWidth = ratioWidth;
	}

	public int getRatioHeight() {
		return ratioHeight;
	}

	public void setRatioHeight(int ratioHeight) {
		this.ratioHeight = ratioHeight;
	}

	public void setBackBtnImage(int res){
		back_btn.setImageResource(res);
	}
	
	public boolean isFull() {
		return isFull;
	}

	public void setFull(boolean isFull) {
		this.isFull = isFull;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public void setIs_audio(String is_audio) {
		this.is_audio = is_audio;
	}

	public MyVideoView getVideoView() {
		return video_view;
	}

	/**
	 * If the player reports 0, it falls back to the seek bar: with mDuration 200000 and progress
	 * 300, that gives 60000 ms.
	 */
	public long getCurrentPosition() {
		long curpos = video_view.getCurrentPosition();
		if(curpos == 0 && seek_bar != null){
			curpos = (mDuration * seek_bar.getProgress()) / 1000L;
		}
		return curpos;
	}
	
	public void setProgramName(String name){
		if(!Util.isEmpty(name)){
			channel_name.setText(name);
		}
	}
	
	public void setShareBtnVisibility(boolean flag){
		share_btn.setVisibility(flag ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Stores the flag that show, hide and the orientation methods check, and applies the
	 * transparent top bar style at once when it is true.
	 */
	public void setTopBarShowBack(boolean isOnlyBack){
		this.isOnlyBack = isOnlyBack;
		if(isOnlyBack){
			top_bar.setBackgroundColor(Color.TRANSPARENT);
			channel_name.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Makes the logo visible and loads the image into it at 100 dip square.
	 */
	public void displayLogo(String url){
		logo.setVisibility(View.VISIBLE);
		ImageLoaderUtil.loadingImg(context, url, logo, Util.toDip(100), Util.toDip(100));
	}
	
	public void setOnVideoLayoutListener(VideoLayoutListener videoLayoutListener) {
		mVideoLayoutListener = videoLayoutListener;
	}
	
	public void unregisterBroadcastReceiver(){
		unregisterNetChangeReceiver();
	}
	
	/**
	 * Only shows a tip: one for no connection and one for a connection that is not Wi-Fi. Playback
	 * is left untouched, and nothing shows on Wi-Fi.
	 */
	public void checkNetWork() {
		if (!Util.isConnected()) {
			tip_tv.setText("网络异常，请打开网络");
			showTip();
		} else if (!Util.isWifiActive(context)) {
			tip_tv.setText("您正在使用非WIFI网络，请注意流量");
			showTip();
		}
	}
	
	/**
	 * Sets both the view's measured size and the surface buffer size, so the picture is rendered
	 * at that resolution.
	 */
	public void setVideoLayoutSize(int width,int height){
		video_view.setDimensions(width, height);
		video_view.getHolder().setFixedSize(width, height);
	}
	
	/**
	 * Rebuilds the bottom bar first so full_screen points at the landscape button. isFull is set
	 * before show() so the top bar and panel animate in. Variable.HEIGHT is used as the width and
	 * Variable.WIDTH as the height, and the top bar becomes opaque when isOnlyBack is set.
	 */
	public void onOrientationLandscape(){
		initViewByConfiguration();
		isFull = true;
		// 横屏
		videoVieWidth = Variable.HEIGHT;
		videoVieHight = Variable.WIDTH;
		controller_layout.setLayoutParams(new RelativeLayout.LayoutParams(videoVieWidth,videoVieHight));

		loading_pager.setLayoutParams(new FrameLayout.LayoutParams(videoVieWidth,videoVieHight));

		interaction_layout.setVisibility(View.VISIBLE);
		top_bar.setVisibility(View.VISIBLE);
		full_screen.setImageResource(R.drawable.video_outfull_btn_hover);
		if(isOnlyBack){
			top_bar.setBackgroundColor(Color.parseColor("#e6000000"));
			channel_name.setVisibility(View.VISIBLE);
		}
		show();
	}
	
	/**
	 * Sizes the video from the aspect ratio, resizes the surface, hides the top bar and panel, and
	 * then hides the bottom bar too.
	 */
	public void onOrientationPortrait(){
		initViewByConfiguration();
		isFull = false;
		//竖屏
		videoVieWidth = Variable.WIDTH;
		// Integer division truncates: with WIDTH 1000 at 4:3, the height is 750.
		videoVieHight = (new Integer(Variable.WIDTH).intValue()) * ratioHeight / ratioWidth;
		setVideoLayoutSize(videoVieWidth, videoVieHight);
		controller_layout.setLayoutParams(new RelativeLayout.LayoutParams(videoVieWidth,videoVieHight));
		loading_pager.setLayoutParams(new FrameLayout.LayoutParams(videoVieWidth,videoVieHight));
		interaction_layout.setVisibility(View.INVISIBLE);
		full_screen.setImageResource(R.drawable.video_full_btn_hover);
		top_bar.setVisibility(View.GONE);
		if(isOnlyBack){
			top_bar.setBackgroundColor(Color.TRANSPARENT);
			channel_name.setVisibility(View.INVISIBLE);
		}
		hide();
	}
	
	public void setPlay_position(long play_position) {
		this.play_position = play_position;
	}
	
	/**
	 * Restores the saved position only when a URL is set, the video has not finished or been
	 * paused by the user, a position was saved, the duration is known and nothing is playing. The
	 * mDuration check also keeps the division below from dividing by zero. This only seeks; it
	 * does not start playback.
	 */
	public void onResume(){
		if(!TextUtils.isEmpty(videoUrl)){
			LogUtil.e("play_position>>>>>>>>>" + play_position);
			if(!isPlayFinsh && !pauseManul && (play_position != -1) && (mDuration != 0) && !video_view.isPlaying()){
				video_view.seekTo((int) play_position);
				seek_bar.setProgress((int) (play_position * 1000 / mDuration));
				play_position = -1;
			}
		}
	}
	
	/**
	 * pauseManul is cleared so this lifecycle pause is not treated as the user's own, which lets
	 * onResume restore later. The position is saved with the seek bar fallback.
	 */
	public void onStop(){
		if(!TextUtils.isEmpty(videoUrl)){
			if(video_view.isPlaying()){
				pauseManul = false;
				video_view.pause();
			}
			play_position = getCurrentPosition();
			LogUtil.e("play_position>>>>>>>>>" + play_position);
		}
	}
	
	/**
	 * Cancels both timers, stops playback and unregisters the receiver; the host calls this once,
	 * when it is destroyed.
	 */
	public void onDestroy(){
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		
		if (mVolumeTimer != null) {
			mVolumeTimer.cancel();
			mVolumeTimer = null;
		}
		video_view.stopPlayback();
		unregisterBroadcastReceiver();
	}
	
	/**
	 * Host callbacks; in this class only fullScreen, back, share and onCompletionListener are
	 * invoked.
	 */
	public interface VideoLayoutListener{
		public void loadVideoUrl(String url);
		public void fullScreen();
		public void back();
		public void comment();
		public void share();
		public void finish();
		public void onCompletionListener();
	}
	
	/**
	 * The touch-down point and the slider values captured at touch-down. Move deltas are applied
	 * to these starting values, so a swipe is measured from where it began.
	 */
	int x1=0;
	int y1=0;
	int x2=0;
	int y2=0;
	
	int curVolume;
	int curPlayRate;
	boolean isMove;
	
	/**
	 * Consumes every touch. A move is horizontal past Variable.LEFT_RIGHT_DISTANCE and within 15°
	 * of horizontal, where tan 15° ≈ 0.268: a move of dx 300, dy 50 gives 0.167, which seeks.
	 * Otherwise it is vertical past 200 px and within 15° of vertical, which changes volume. On
	 * release, a second tap within 200 ms toggles pause, and any other tap toggles the bars.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) { 
	        case MotionEvent.ACTION_DOWN: {  
	        	getParent().requestDisallowInterceptTouchEvent(true); 
	            x1=(int)ev.getX();
	            y1=(int)ev.getY();
	            curVolume = vertical_seek_bar.getProgress();
	            curPlayRate = seek_bar.getProgress();
	            isMove=false;
	            break;  
	        }  
	        case MotionEvent.ACTION_MOVE: {  
	        	{
	        		x2=(int)ev.getX();
	        		y2=(int)ev.getY();
	        		
	                int absy = Math.abs(y1 - y2);
	                int absx = Math.abs(x1 - x2);
	                double angle = Math.toRadians(15);
	                // The horizontal test comes first, so a swipe that passes both thresholds
	                // seeks rather than changing the volume.
	                if(absx > Variable.LEFT_RIGHT_DISTANCE){
	                    isMove=true;
	                    show();
	                    double tan = (double) absy / absx;
	                	if(tan < Math.tan(angle))
		                {
		                    if (x1 > x2) {
		                        right2Left(x1-x2);
		                        getParent().requestDisallowInterceptTouchEvent(true); 
		                    }else {
		                        left2Right(x2-x1);
		                        getParent().requestDisallowInterceptTouchEvent(true); 
		                    }
		                }
	                }  else if (absy > 200){  
	                    isMove=true;
	                    show();
	                    double tan = (double) absx / absy;
	                	if(tan < Math.tan(angle))  
		                {
		                	// In full screen the volume panel is opened so the change can be seen.
		                	if(isFull && volume_layout.getVisibility() != View.VISIBLE) {
		                		volume_layout.setVisibility(View.VISIBLE);
		                	}
		                	
		                    if (y1 > y2) {
		                        down2up(y1 - y2);
		                    }else {
		                        up2down(y2 - y1);
		                    }
		                }
	                }  
	               	isMove=false; 
	                break;  
	        	}
	        }
	        case MotionEvent.ACTION_UP:{  
	        	getParent().requestDisallowInterceptTouchEvent(false);
		        // The break skips the bar toggle, so the first tap of a double tap toggles the
		        // bars and the second toggles pause.
		        if(isFastDoubleClick()){
					doPauseResume();
					break;
				}
		        
		        if(isShow) {
					hide();
				}else {
					show();
				}
	            isMove=false;  
	            break;  
	        }  
	        default:  
	            break;
		}
		
		
		return true; 
	}
	

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {  
        return super.onInterceptTouchEvent(ev);  
    }  
	
	
	/** 
	* 手指下滑，音量降低
	*/  
	protected void up2down(int distance) {
		// A swipe down the full video height lowers the volume by the whole range: with max 15,
		// height 810 and distance 270, the drop is 5, so 10 becomes 5. Results below 0 are ignored
		// rather than clamped.
		if(Variable.VIDEO_CAN_GESTURE){
			double pro = (maxVolume * distance*1.0) / videoVieHight;
	    	int setpro = (int)(curVolume - pro);
	    	if(setpro >= 0) {
	    		vertical_seek_bar.setProgress(setpro);
	    	}
		}
    }  
	  
    /** 
    * 手指上滑，音量升高
    */  
    protected void down2up(int distance) {
    	// Mirrors up2down: the rise is scaled the same way, and results above maxVolume are
    	// ignored.
    	if(Variable.VIDEO_CAN_GESTURE){
    		double pro = (maxVolume * distance*1.0) / videoVieHight;
	    	int setpro = (int)(curVolume + pro);
	    	if(setpro <= maxVolume) {
	    		vertical_seek_bar.setProgress(setpro);
	    	}
    	}
    }  
  
    /** 
    * 手指右滑，视频快进
    */  
    protected void left2Right(int distance) {
    	// A swipe across the full width adds the whole 1000 range: width 1080 and distance 216 add
    	// 200, so 300 becomes 500, and the video seeks to half its duration. Results of 1000 or
    	// more are ignored.
    	double pro = (1000*distance*1.0) / videoVieWidth;
    	int setpro = (int) (curPlayRate + pro);
    	if(setpro < 1000) {
    		seek_bar.setProgress(setpro);
    		video_view.seekTo((int)((mDuration * setpro) / 1000L));
    	}
    }  
    
    /** 
    * 手指左滑，视频快退
    */  
    protected void right2Left(int distance) {
    	// Mirrors left2Right backwards; results of 0 or less are ignored, so this swipe cannot
    	// reach exactly the start.
    	double pro = (1000*distance*1.0) / videoVieWidth;
    	int setpro = (int) (curPlayRate - pro);
    	if(setpro > 0) {
    		seek_bar.setProgress(setpro);
    		video_view.seekTo((int)((mDuration * setpro) / 1000L));
    	}
    }  
  
	/**
	 * A detected double tap does not update lastClickTime, so later taps are measured from the
	 * first one. With taps at 0, 150 and 300 ms, the tap at 150 counts as double, and the tap at
	 * 300 is 300 ms after 0, so it does not count and is recorded.
	 */
	public static boolean isFastDoubleClick() {
		boolean flag = false;
        long time = System.currentTimeMillis();   
        if ( time - lastClickTime < 200) {   
            flag = true;
        }else{
        	lastClickTime = time; 
        }
        return flag;   
    }  
}
