/*
 * Shows one discount offer, either as a public product or as the user's own order, by loading its
 * details from the server and laying out the prices, footer buttons, countdown and media area.
 * onCreate picks the loader from the "state" extra, and both loaders fill shared String fields
 * that the order button later forwards to the submit screen. The media area is either a photo
 * pager or a video player. The player's controls, progress, volume and full-screen layout are
 * driven by messages to mHandler, which background threads and timers use to reach the UI thread.
 * A watcher thread ends live playback once the live window passes and then reloads the data.
 */
package com.zenbefen.android.wuxiwireless.huigou;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CustomAlert;
import com.zenbefen.android.library.basewx.component.CustomAlert.OnAlertSelectId;
import com.zenbefen.android.library.basewx.component.MySeekBar;
import com.zenbefen.android.library.basewx.component.MyVideoView;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil.ErrorResponseListener;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil.SuccessResponseListener;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.comment.CommentCountProcessor;
import com.zenbefen.android.wuxiwireless.comment.CommentUtil;
import com.zenbefen.android.wuxiwireless.live.BroadcastService;
import com.zenbefen.android.wuxiwireless.live.MyPagerAdapter;
import com.zenbefen.android.wuxiwireless.utils.StringUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen built on BaseDetailActivity. Its fields hold both the parsed offer data and the
 * player state that listeners, handler messages and background threads share.
 */
public class HuigouDetailActivity extends BaseDetailActivity{

	private ScrollView mScrollView;
	private LinearLayout mFooter,
						 mGoodsLayout,
						 mInformationLayout,
						 mBriefLayout,
						 mPolicyLayout,
						 mCountDownLayout,
						 mRequsetLayout,
						 mFailedLayout;
	private TextView mFooterLeftBtn,//左下角按钮
				     mFooterRightBtn,//右下角按钮
				     mFooterLongBtn,//单个长按钮
				     mTitle,
				     mTime,
				     mSales,//销量
				     mMarketPrice,//原价格
				     mFreight,//邮费
				     mPreferentialPrice,//优惠后的价格
				     mCountDown,//倒计时
				     mInformationName,//兑换人姓名
				     mInformationTel,//兑换人手机号
					 mInformationAddress,//兑换人地址
				     mBrief,//优惠券简介
				     mPolicy;//优惠券政策

	private View mFooterCenter,mFooterLine,mFooterLayout,mHeaderLayout;

	/**
	 * Each of these starts as "" and is overwritten by whichever loader last succeeded. The order
	 * button forwards them as they stand, so a tap before any load sends empty strings.
	 */
	private String id = "",  state = "", title = "", start_time = "", end_time = "",
			       sales = "",market_price = "", freight = "", preferential_price = "",
			       start_time2 = "",brief = "", policy = "", cheap_state = "", show_type = "", video_url = "",
			       live_url = "",need_address = "",need_email = "",prod_url = "",amount = "",id_limit = "",
			       name = "",tel = "",address = "";

	/**
	 * Phone numbers from the response's contract_way array. It stays null when that array is
	 * absent or fails to parse, and then the right footer button does nothing.
	 */
	private String[] tels;

	private ImageView mVideoBackBtn,mVideoCommentBtn,mShareBtn,mVolumeIcon;
	private RelativeLayout mMediaVideo,mTopBar,mBottomBar,mMediaPhoto,mLoadingPager,mShareLayout,mVolumeLayout;
	private LinearLayout mContorllerLayout;
	private FrameLayout mVideoLayout;
	private MyVideoView mVideoView;
	private Button mFullBtn,mPauseBtn;
	private TextView mCurTime,mEndTime;
    private SeekBar mProgressBar;
	private ViewPager mViewPager;
    private TextView mPagerIndex;//指示灯
    private MyCount mCount;

    /**
     * Auto-hide delay for the control bars in ms; show() schedules SHOW_PROGRESS after this long.
     * The constants below are the message codes mHandler understands.
     */
    private static final int sDefaultTimeout = 3000;
    private static final int HIDE_PROGRESS = 0;
    private static final int PROGRESS_CHANGED = 1;
    private static final int SHOW_PROGRESS = 2;
	private static final int VOLUME_CHANGED = 3;
	private static final int SET_DATA = 4;
	private AudioManager mAM;
	private MySeekBar mVolumeBar;
	private Animation anim_top_in,anim_top_out,anim_bottom_in,anim_bottom_out;
	/**
	 * For live video this is live_time seconds times 1000. For on-demand video, setProgress
	 * overwrites it with the player's own duration on each update. Example: live_time "1800" gives
	 * 1,800,000 ms.
	 */
	private long mDuration;//时长
	private Timer mTimer;

	private ArrayList<String> imgs;

	/**
	 * Player position taken at the first live progress update where it is positive; live elapsed
	 * time is measured from it.
	 */
	private long mStartPosition= 0;//直播起始播放位置
	private boolean mDragging;//拖动标志
    /**
     * True while the control bars are shown. mHandler keeps the once-a-second progress loop alive
     * only while this is true.
     */
    private boolean isShow = false;//状态
    /**
     * Set by onConfigurationChanged and true in landscape. In that state show() and hide() also
     * handle the top bar and the volume panel.
     */
    private boolean isFull = false;//状态
    private boolean isMute = false;//静音
    /**
     * Loop condition of the live-end watcher. The watcher clears it itself when it fires, and
     * onDestroy also clears it.
     */
    private boolean isRunning = false;//直播结束检测
    /**
     * Wall-clock millis at which the live stream is treated as finished, set to load time plus
     * mDuration.
     */
    private long live_end_time;
    /**
     * Live-end watcher, run on its own thread. It polls every 100 ms; once the clock passes
     * live_end_time it stops playback, asks mHandler to reload the detail three seconds later, and
     * clears isRunning so the loop exits. The reload goes through the handler because the loaders
     * touch views, which Android allows only on the UI thread.
     */
    Runnable run = new Runnable() {
		
		@Override
		public void run() {
			while(isRunning){
				 if(System.currentTimeMillis() > live_end_time){
					 if(mVideoView != null){
						 mVideoView.stopPlayback();
					 }
					 mHandler.sendEmptyMessageDelayed(SET_DATA, 3000);
					 isRunning = false;
				 }
				 try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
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
	private int currentVolume,maxVolume;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// id keys every request and the comment screen. A missing or empty state selects the
		// public product view below.
		id = getIntent().getStringExtra("id");
		state = getIntent().getStringExtra("state");
        super.onCreate(savedInstanceState);
        mAM = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        setContentView(R.layout.huigou_detail,false);
        // The order matters: getViews needs the layout set just above, and setListeners
        // dereferences the views that getViews found.
        initBaseViews();
        getViews();
        setListeners();
        // Stops BroadcastService before this screen's own player is set up.
        stopService(new Intent(HuigouDetailActivity.this, BroadcastService.class));
    	// An empty state means a public product. Any other value means the user's own order, which
    	// shows the buyer information block and loads order data instead.
    	if(TextUtils.isEmpty(state)){
    		mInformationLayout.setVisibility(View.GONE);
    		getProductData();
    	}else{
    		mInformationLayout.setVisibility(View.VISIBLE);
    		setTitle("我的优惠");
        	getMyCheapsData();
    	}

	}
  
	@Override
	public void initActionBar() {
		// Adds the comment menu. Tapping it opens the comment list rather than the composer,
		// because goComment gets false.
		super.initActionBar();
		actionBar.addCommentMenu(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				goComment(false);
			}
		});
	}

	@Override
	public void left2Right() {
		
	}
	/**
	 * Packs the offer id and the current title with the fixed "cheapbuy" module and app keys, and
	 * hands them to CommentUtil; toCreate is passed through unchanged. title is "" until a load
	 * succeeds.
	 */
	private void goComment(boolean toCreate){
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putString("content_title", title);
		bundle.putString("mod_uniqueid", "cheapbuy");
		bundle.putString("app_uniqueid", "cheapbuy");
		CommentUtil.goToComment(mContext, "cheapbuy", toCreate, bundle);
	}
	public void getViews() {
		mScrollView = (ScrollView) findViewById(R.id.huigou_detail_layout);
		mFooter = (LinearLayout) findViewById(R.id.huigou_detail_footer);
		mGoodsLayout = (LinearLayout) findViewById(R.id.huigou_detail_goods_layout);
		mInformationLayout = (LinearLayout) findViewById(R.id.huigou_detail_information_layout);
		mBriefLayout = (LinearLayout) findViewById(R.id.huigou_detail_brief_layout);
		mPolicyLayout = (LinearLayout) findViewById(R.id.huigou_detail_policy_layout);
		mCountDownLayout = (LinearLayout) findViewById(R.id.huigou_detail_count_down_layout);
		mRequsetLayout = (LinearLayout) findViewById(R.id.request_layout);
		mFailedLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);
		mFooterLeftBtn = (TextView) findViewById(R.id.huigou_detail_footer_left_btn);
		mFooterRightBtn = (TextView) findViewById(R.id.huigou_detail_footer_right_btn);
		mFooterLongBtn = (TextView) findViewById(R.id.huigou_detail_footer_long_btn);
		mTitle = (TextView) findViewById(R.id.huigou_detail_title);
		mTime = (TextView) findViewById(R.id.huigou_detail_time);
		mSales = (TextView) findViewById(R.id.huigou_detail_sales);
		mMarketPrice = (TextView)findViewById(R.id.huigou_detail_market_price);
		mFreight = (TextView) findViewById(R.id.huigou_detail_freight);
		mPreferentialPrice = (TextView) findViewById(R.id.huigou_detail_preferential_price);
		mCountDown = (TextView) findViewById(R.id.huigou_detail_count_down);
		mInformationName = (TextView) findViewById(R.id.huigou_detail_information_name);
		mInformationTel = (TextView) findViewById(R.id.huigou_detail_information_tel);
		mInformationAddress = (TextView) findViewById(R.id.huigou_detail_information_address);
		mBrief = (TextView) findViewById(R.id.huigou_detail_brief);
		mPolicy = (TextView) findViewById(R.id.huigou_detail_policy);

		mFooterCenter = findViewById(R.id.huigou_detail_footer_center);
		mFooterLine = findViewById(R.id.huigou_detail_footer_line);
		mFooterLayout = findViewById(R.id.huigou_detail_footer_layout);
		mHeaderLayout = findViewById(R.id.huigou_detail_header_layout);

		// These four slide animations are shared by show() and hide() for the top and bottom bars.
		anim_top_in = AnimationUtils.loadAnimation(this, R.anim.anim_top_in);
        anim_top_out = AnimationUtils.loadAnimation(this, R.anim.anim_top_out);
        anim_bottom_in = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_in);
        anim_bottom_out = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_out);
        
        mMediaVideo = (RelativeLayout) findViewById(R.id.huigou_detail_video_layout);
        mVideoView = (MyVideoView) mMediaVideo.findViewById(R.id.live_detail_video_view);
    	mTopBar = (RelativeLayout) findViewById(R.id.live_detail_top_bar);
    	mBottomBar = (RelativeLayout) mMediaVideo.findViewById(R.id.live_detail_bottom_bar);
    	mLoadingPager = (RelativeLayout) mMediaVideo.findViewById(R.id.live_detail_loading_pager);
    	mShareLayout = (RelativeLayout) mMediaVideo.findViewById(R.id.live_detail_share_layout);
    	mVolumeLayout = (RelativeLayout) mMediaVideo.findViewById(R.id.volume_layout);
    	mVideoLayout = (FrameLayout) mMediaVideo.findViewById(R.id.live_detail_video_layout);
    	mContorllerLayout = (LinearLayout) mMediaVideo.findViewById(R.id.live_detail_controller_layout);
    	mVideoBackBtn = (ImageView) mMediaVideo.findViewById(R.id.live_detail_video_back_btn);
    	mVideoCommentBtn = (ImageView) mMediaVideo.findViewById(R.id.live_detail_comment_btn);
    	mShareBtn = (ImageView) mMediaVideo.findViewById(R.id.live_detail_share_btn);
    	mVolumeIcon = (ImageView) mMediaVideo.findViewById(R.id.volume_icon);
    	mFullBtn = (Button) mMediaVideo.findViewById(R.id.live_detail_full_screen);
    	mPauseBtn = (Button) mMediaVideo.findViewById(R.id.live_detail_pause_btn);
    	mCurTime = (TextView) mMediaVideo.findViewById(R.id.live_detail_cur_time);
    	mEndTime = (TextView) mMediaVideo.findViewById(R.id.live_detail_end_time);
    	mVolumeBar = (MySeekBar) mMediaVideo.findViewById(R.id.vertical_seek_bar);
        mProgressBar = (SeekBar) mMediaVideo.findViewById(R.id.live_detail_seek_bar);
    	// The volume bar's range is the music stream's maximum and it starts at half of it. The
    	// progress bar uses a fixed 0..1000 scale that setProgress and the seek listener map to
    	// and from milliseconds.
    	maxVolume = mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//获取最大音量
        mVolumeBar.setMax(maxVolume);//设置最大音量
        mVolumeBar.setProgress(maxVolume/2);
        mProgressBar.setMax(1000);
        // The video, controller and loading areas get a 4:3 box at full width; for example,
        // Variable.WIDTH 720 gives 720 x 540. onConfigurationChanged restores these same sizes on
        // return to portrait.
        mVideoLayout.setLayoutParams(new RelativeLayout.LayoutParams(Variable.WIDTH,Variable.WIDTH*3/4));
		mContorllerLayout.setLayoutParams(new RelativeLayout.LayoutParams(Variable.WIDTH,Variable.WIDTH*3/4));
		mLoadingPager.setLayoutParams(new FrameLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH*3/4));
        
		mMediaPhoto = (RelativeLayout) findViewById(R.id.huigou_detail_photo_layout);
		mViewPager = (ViewPager) mMediaPhoto.findViewById(R.id.huigou_detail_photo_pager);
		// The photo area uses the same 3/4 ratio, written as 0.75 with an int cast, so both media
		// areas have the same height.
		mMediaPhoto.setLayoutParams(new LinearLayout.LayoutParams(Variable.WIDTH, (int)(Variable.WIDTH*0.75)));
		mPagerIndex = (TextView) mMediaPhoto.findViewById(R.id.huigou_detail_photo_pager_index);
	}
	
	/**
	 * @describe 每次进入activity刷新评论数
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Fetches the comment count on every resume. Only a reply with what 2000 and a positive
		// arg1 updates the badge, so a zero or failed count leaves the badge as it was.
		new CommentCountProcessor().getCommentCount(app, id, "cheapbuy", "cheapbuy", new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 2000){
					if( msg.arg1 > 0){
						actionBar.setCommentCount(String.valueOf(msg.arg1));
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancels the start countdown, then clears isRun and isRunning, the loop conditions of the
		// volume poller and the live-end watcher, so each loop stops on its next poll.
		super.onDestroy();
		if(mCount != null){
			mCount.cancel();
		}
		isRun = false;
		isRunning = false;
	}

	/**
	 * Wires every listener once. The handlers read fields that the loaders fill later, so each tap
	 * sees the most recently loaded data.
	 */
	public void setListeners() {

        mFailedLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Swaps the failure view for the loading view before retrying.
				mFailedLayout.setVisibility(View.GONE);
				mRequsetLayout.setVisibility(View.VISIBLE);
				// As in onCreate, an empty state is a product view; any other state reloads the order
				// data.
				if(TextUtils.isEmpty(state)){
					getProductData();
				}else{
					getMyCheapsData();
				}
			}
		});
        mFooterLeftBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// Opens the order screen with the loaded offer fields. In the expired and ordered
				// states the loaders set this button non-clickable after this listener was
				// attached, so taps there do not reach it.
				Intent intent = new Intent(HuigouDetailActivity.this,HuigouSubmitActivity.class);
				intent.putExtra("id",id);
				intent.putExtra("need_address",need_address);
				intent.putExtra("need_email",need_email);
				intent.putExtra("prod_url", prod_url);
				intent.putExtra("title", title);
				intent.putExtra("start_time", start_time);
				intent.putExtra("end_time", end_time);
				intent.putExtra("sales",sales);
				intent.putExtra("amount",amount);
				intent.putExtra("freight",freight);
				intent.putExtra("market_price",market_price);
				intent.putExtra("preferential_price",preferential_price);
				intent.putExtra("id_limit",id_limit);
				startActivity(intent);
			}
		});
        mFooterRightBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shows the numbers in a picker. A selection index at or past tels.length is
				// ignored, so any extra button the alert adds does nothing, and ACTION_CALL dials
				// the chosen number directly.
				if(tels != null && tels.length >= 1){
					CustomAlert.showAlert(mContext, "选择电话", tels, null,new OnAlertSelectId() {
	    				
	    				@Override
	    				public void onClick(int whichButton) {
	    					if(whichButton < tels.length){
	    						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tels[whichButton]));
	    						startActivity(intent);
	    					}
	    				}
	    			});
				}
			}
		});
        
        mVideoCommentBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goComment(false);
			}
		});

		mFullBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only requests landscape; the layout change itself happens in
				// onConfigurationChanged.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏

			}
		});
		mVideoBackBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// In full screen, the back arrow returns to portrait the same way.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
			}
		});
		//进度条移动监听事件
		mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
					// On release, the bars get the normal auto-hide and the progress loop resumes
					// after one second. Pending PROGRESS_CHANGED messages are removed first so two
					// loops never run at once.
					show(sDefaultTimeout);
					mHandler.removeMessages(PROGRESS_CHANGED);
	            	mDragging = false;
	                mHandler.sendEmptyMessageDelayed(PROGRESS_CHANGED, 1000);
				
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// While dragging, setProgress returns early and the bars stay up for an hour, so
				// the thumb is not moved under the finger.
				mDragging = true;
	        	show(3600000);
	            mHandler.removeMessages(PROGRESS_CHANGED);
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromuser) {
				mCanL2R = false;//拖动滑块时，禁用手势
				// Updates that setProgress makes in code also arrive here; they return early so
				// that only user drags seek the player.
				if (!fromuser) {
					return;
				}
				// Maps the 0..1000 scale back to milliseconds. Example: mDuration 600,000 and
				// progress 250 give 150,000 ms, shown as "00:02:30".
				long newposition = (mDuration * progress) / 1000;
				String time = generateTime(newposition);
				mVideoView.seekTo((int) newposition);
				if (mCurTime != null){
					mCurTime.setText(time);
				}
			}
		});
		
		//音量条监听事件
		mVolumeBar.setOnSeekBarChangeListener(new MySeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(MySeekBar seekBar) {
				// A volume drag holds the bars up the same way a progress drag does, then restores
				// the normal timeout.
				show(sDefaultTimeout);
			}
			
			@Override
			public void onStartTrackingTouch(MySeekBar seekBar) {
				show(3600000);
			}
			
			@Override
			public void onProgressChanged(MySeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress 0 only swaps the icon and sets isMute; the call below then sets the
				// stream to volume 0 instead of muting it. Any other value unmutes first, so the
				// new level can be heard.
				if(progress == 0){
					mVolumeIcon.setImageResource(R.drawable.video_mute_btn_select_bg);
					isMute = true;
				}else{
					mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
					mVolumeIcon.setImageResource(R.drawable.video_volume_btn_select_bg);
					isMute = false;
				}
				mAM.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
		});
		
		mVolumeIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the stream mute and the icon without moving the volume bar.
				if(isMute){
					//当前是静音时，改为取消静音
					mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
					mVolumeIcon.setImageResource(R.drawable.video_volume_btn_select_bg);
					isMute = false;
				}else{
					//当前不是静音时，改为静音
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
			public void onPrepared(MediaPlayer mp) {
				// Playback starts as soon as the stream is prepared. A Timer then checks every 500
				// ms through MyTime until the position moves past zero, and only then hides the
				// loading overlay.
				mVideoView.start();
				mHandler.removeMessages(HIDE_PROGRESS);
				mTimer = new Timer();
	        	mTimer.schedule(new MyTime(), 500, 500);
			}
		});
        //控制条显示与隐藏
        mVideoLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap on the video toggles the bars, and show() applies the default 3 s
				// auto-hide.
				if (isShow){
					hide();
				}else{
					show();
				}
			}
		});

		mVideoView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mCanL2R = false;//触摸视频时，禁用手势切换页面
				return false;
			}
		});
        
        mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@SuppressLint("SimpleDateFormat") @Override
			public void onPageSelected(int position) {
				// Rebuilds the whole dot indicator with the selected page in the highlight colour.
				// imgs is the same list setPhotos used, so the dot count matches the page count.
				StringBuilder sb = new StringBuilder();
				int size = imgs.size();
				for (int i = 0; i < size; i++) {
					sb.append("<font color='"+(position == i ? "#23AEE6" : "#cccccc")+"'+>● </font>");	
				}
				mPagerIndex.setText(Html.fromHtml(sb.toString()));
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
				
			}
		});

	}
	
	/**
	 * @describe 获取优惠信息
	 */
	@SuppressLint("SimpleDateFormat")
	private void getProductData() {

		// Builds the product URL from id. When offline it shows a toast but still sends the
		// request, whose failure then lands in errorResponse.
		String url = Util.getUrl("product_detail.php?id="+id, null);
		if(!Util.isConnected()){
            showToast(R.string.no_connection);
        }
		mDataRequestUtil.request(url, new SuccessResponseListener() {
            
			@Override
			public void successResponse(String t) {
				// The loading view is hidden and the content shown even for an empty body, in
				// which case no field is filled.
				mRequsetLayout.setVisibility(View.GONE);
				mScrollView.setVisibility(View.VISIBLE);
				
				if(!TextUtils.isEmpty(t)){
					JSONObject obj;
					try {
						// The body is a JSON array and only its first object is used. A
						// JSONException in the main parse jumps to the log at the end and leaves
						// whatever views were already filled.
						obj = new JSONArray(t).getJSONObject(0);
						title = JsonUtil.parseJsonBykey(obj, "title");
						brief = JsonUtil.parseJsonBykey(obj, "brief");
						start_time = JsonUtil.parseJsonBykey(obj, "start_time");
						end_time = JsonUtil.parseJsonBykey(obj, "end_time");
						start_time2 = JsonUtil.parseJsonBykey(obj, "start_time2");
						sales = JsonUtil.parseJsonBykey(obj, "sale_num");
						market_price = JsonUtil.parseJsonBykey(obj, "list_price");
						preferential_price = JsonUtil.parseJsonBykey(obj, "youhui_price");
						freight = JsonUtil.parseJsonBykey(obj, "fare");
						policy = JsonUtil.parseJsonBykey(obj, "cheap_policy");
						cheap_state = JsonUtil.parseJsonBykey(obj, "cheap_state");
						show_type = JsonUtil.parseJsonBykey(obj, "show_type");
						need_address = JsonUtil.parseJsonBykey(obj, "need_address");
						need_email = JsonUtil.parseJsonBykey(obj, "need_email");
						prod_url = JsonUtil.parseJsonBykey(obj, "prod_url");
						amount = JsonUtil.parseJsonBykey(obj, "amount");
						id_limit = JsonUtil.parseJsonBykey(obj, "id_limit");
						Log.d("wuxi","show_type = "+show_type);
						try{
							// contract_way is optional; any failure leaves tels at its earlier
							// value.
							JSONArray arr = obj.getJSONArray("contract_way");
							tels = new String[arr.length()];
							int len = arr.length();
							for(int i = 0; i < len; i++){
								tels[i] = arr.getString(i);
							}
						}catch(Exception e){
							
						}

						//加载图片或视频
						if(TextUtils.equals(show_type, "1")){//直播
							
							mMediaPhoto.setVisibility(View.GONE);
							mMediaVideo.setVisibility(View.VISIBLE);
							try{

								JSONObject videoObj = obj.getJSONObject("live_info");
								live_url = JsonUtil.parseJsonBykey(videoObj, "live_m3u8");
								if(live_url.contains("1935")){
									live_url = live_url.replace(":1935", "");
								}
								
								// live_time is in seconds, and the stream is treated as ending
								// mDuration after this load. Example: "600" sets the end ten
								// minutes from now. The check below holds only when mDuration is
								// positive, so a zero duration starts no watcher. A parse failure
								// skips both steps.
								mDuration = Long.parseLong(JsonUtil.parseJsonBykey(videoObj, "live_time")) * 1000;
								live_end_time = System.currentTimeMillis() + mDuration;
								
								if(live_end_time > System.currentTimeMillis()){
									isRunning = true;
									new Thread(run).start();
								}

							}catch(Exception e){
								
							}
							
							// loadVideoHandler skips an empty URL, so a missing live_info on first
							// load leaves the player idle.
							loadVideoHandler(live_url);

						}else if(TextUtils.equals(show_type, "2")){
						
							mMediaPhoto.setVisibility(View.GONE);
							mMediaVideo.setVisibility(View.VISIBLE);
							try{
								
								JSONObject videoObj = obj.getJSONObject("video_info");
								// A non-empty video_url also switches setProgress to on-demand
								// mode; it stays empty for live streams.
								video_url = JsonUtil.parseJsonBykey(videoObj, "video_url_m3u8");

							}catch(Exception e){
								
							}
							loadVideoHandler(video_url);

						}else if (TextUtils.equals(show_type, "3")) {
							mMediaVideo.setVisibility(View.GONE);
							mMediaPhoto.setVisibility(View.VISIBLE);

							try{

								// Each picture URL is host, dir, filepath and filename joined with
								// no separator. If pic_info is missing, imgs keeps its earlier
								// value, which is null on first load, and setPhotos then hides the
								// photo area.
								JSONArray array = obj.getJSONArray("pic_info");
								imgs = new ArrayList<String>();
								int len = array.length(); 
								for (int i = 0; i < len; i++) {
									JSONObject imgObj = array.getJSONObject(i);
									String img_url = JsonUtil.parseJsonBykey(imgObj,"host") + JsonUtil.parseJsonBykey(imgObj,"dir") + JsonUtil.parseJsonBykey(imgObj,"filepath") + JsonUtil.parseJsonBykey(imgObj,"filename");
									imgs.add(img_url);
								}

							}catch(Exception e){
								
							}
							setPhotos();
							
						}else{
							mMediaVideo.setVisibility(View.GONE);
							mMediaPhoto.setVisibility(View.VISIBLE);
							// This branch always resets imgs, so setPhotos sees at most this one
							// URL, or an empty list that hides the photo area when img_info is
							// missing.
							imgs = new ArrayList<String>();
							
							try{

								JSONObject imgObj = obj.getJSONObject("img_info");
								String img_url = JsonUtil.parseJsonBykey(imgObj,"host") + JsonUtil.parseJsonBykey(imgObj,"dir") + JsonUtil.parseJsonBykey(imgObj,"filepath") + JsonUtil.parseJsonBykey(imgObj,"filename");
								imgs.add(img_url);

							}catch(Exception e){
								
							}
							setPhotos();
						}
						
						//判断优惠券的状态
						if (TextUtils.equals(cheap_state, "1")) {//当前优惠

							setTitle("当前优惠");
							mFooterLongBtn.setVisibility(View.GONE);
							mFooterCenter.setVisibility(View.VISIBLE);
							mFooterLeftBtn.setVisibility(View.VISIBLE);
							mFooterRightBtn.setVisibility(View.VISIBLE);

							// In the current state the left button is clickable and leads to the
							// order screen, and the struck-through market price is shown beside
							// the discount price.
							mFooterLeftBtn.setClickable(true);
							mFooterLeftBtn.setBackgroundResource(R.drawable.huigou_btn_2_select_bg);
							mFooterLeftBtn.setText("立即下单");
							mFooterLeftBtn.setTextColor(Color.parseColor("#ffffff"));
							mSales.setVisibility(View.VISIBLE);
							mMarketPrice.setVisibility(View.VISIBLE);
							mFreight.setVisibility(View.VISIBLE);
							mPreferentialPrice.setVisibility(View.VISIBLE);
							mMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//中间添加横杠
							mCountDownLayout.setVisibility(View.GONE);

							mSales.setText("销量：" + sales);
							mMarketPrice.setText("市场价：" + market_price);
							mFreight.setText("运费：" + freight);
							mPreferentialPrice.setText("优惠价：" + preferential_price);
						
						}else if(TextUtils.equals(cheap_state, "2")){//已过期
							
							setTitle("优惠过期");
							mFooterLongBtn.setVisibility(View.GONE);
							mFooterCenter.setVisibility(View.VISIBLE);
							mFooterLeftBtn.setVisibility(View.VISIBLE);
							mFooterRightBtn.setVisibility(View.VISIBLE);

							// The expired state keeps the same price rows but greys out the left
							// button and makes it non-clickable.
							mFooterLeftBtn.setClickable(false);
							mFooterLeftBtn.setBackgroundResource(R.drawable.huigou_button_3_2x);
							mFooterLeftBtn.setText("已过期");
							mFooterLeftBtn.setTextColor(Color.parseColor("#999999"));
							mSales.setVisibility(View.VISIBLE);
							mMarketPrice.setVisibility(View.VISIBLE);
							mFreight.setVisibility(View.VISIBLE);
							mPreferentialPrice.setVisibility(View.VISIBLE);
							mMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//中间添加横杠
							mCountDownLayout.setVisibility(View.GONE);

							mSales.setText("销量：" + sales);
							mMarketPrice.setText("市场价：" + market_price);
							mFreight.setText("运费：" + freight);
							mPreferentialPrice.setText("优惠价：" + preferential_price);
							
						}else{   //优惠预告
							
							// Preview state: a single long footer button shows the start time, and
							// the price rows give way to the countdown row. start_time2 is in
							// seconds, hence the multiplication by 1000.
							setTitle("优惠预告");
							mFooterCenter.setVisibility(View.GONE);
							mFooterLeftBtn.setVisibility(View.GONE);
							mFooterRightBtn.setVisibility(View.GONE);
							mFooterLongBtn.setClickable(false);
							mFooterLongBtn.setVisibility(View.VISIBLE);
							mFooterLongBtn.setText(new SimpleDateFormat("MM月dd日  HH:mm").format(new Date(Long.parseLong(start_time2)*1000)) + " 开始");
							mSales.setVisibility(View.GONE);
							mMarketPrice.setVisibility(View.GONE);
							mFreight.setVisibility(View.GONE);
							mPreferentialPrice.setVisibility(View.GONE);
							mMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//中间添加横杠
							mCountDownLayout.setVisibility(View.VISIBLE);
							
							//当优惠开始时间小于1小时后显示倒计时
							long time = Long.parseLong(start_time2) * 1000 - System.currentTimeMillis();
							// With under an hour left, a per-second MyCount shows mm:ss; otherwise
							// getTime gives a static coarse label. Example: 90 minutes left gives
							// "还有1小时" and 50 hours gives "还有2天". A start time already in the past
							// gives a negative time, which also takes this branch.
							if(time < 60*60*1000){
								mCountDown.setTextColor(Color.parseColor("#ffffff"));
								mCountDown.setBackgroundColor(Color.parseColor("#666666"));
								mCountDown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);//字体大小
								// MyCount.onFinish reloads the product only the first time,
								// guarded by flag, so a later reload does not trigger another
								// reload.
								mCount = new MyCount(time,1000);
								mCount.start();
							}else{
								mCountDown.setTextColor(Color.parseColor("#FF5728"));
								mCountDown.setBackgroundColor(Color.parseColor("#00000000"));
								mCountDown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);//字体大小
								mCountDown.setText("还有"+getTime(Long.parseLong(start_time2)*1000));
							}
						}
						
						//各个信息是否加载
						if(TextUtils.isEmpty(brief)){
							mBriefLayout.setVisibility(View.GONE);
						}else{
							mBriefLayout.setVisibility(View.VISIBLE);
						}
						
						if(TextUtils.isEmpty(policy)){
							mPolicyLayout.setVisibility(View.GONE);
						}else{
							mPolicyLayout.setVisibility(View.VISIBLE);
						}
						
						mTitle.setText(title);
						mBrief.setText(brief);
						mPolicy.setText(policy);
						
						// The time line is HTML with a grey label and a blue range, rendered
						// through Html.fromHtml.
						StringBuilder   sb   =   new   StringBuilder();   
						sb.append("<font color='#999999'>"+ "优惠时间："+"</font>");
					    sb.append("<font color='#23AEE6'>"+start_time+"~"+end_time+"</font>");
						mTime.setText(Html.fromHtml(sb.toString()));

					} catch (JSONException e) {
						Log.d("wuxi","e = "+e);
					}
				}
				
			}
		},new ErrorResponseListener() {
			
			@Override
			public void errorResponse(String error) {
				// When offline, the no-connection toast was already shown before the request, so
				// the error toast appears only when connected. Tapping the failure view retries.
				mRequsetLayout.setVisibility(View.GONE);
				if(Util.isConnected()){
					showToast(R.string.error_connection);
				}
				mFailedLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	
	
	/**
	 * Same flow as getProductData but for the user's own order. The URL adds the user's access
	 * token, and the response also carries buyer details in order_info.
	 */
	private void getMyCheapsData() {

		String url = Util.getUrl("my_cheap_detail.php?id="+id+"&access_token=" + Variable.SETTING_USER_TOKEN,null);
		if(!Util.isConnected()){
            showToast(R.string.no_connection);
        }
		mDataRequestUtil.request(url, new SuccessResponseListener() {
            
			@Override
			public void successResponse(String t) {
				mRequsetLayout.setVisibility(View.GONE);
				mScrollView.setVisibility(View.VISIBLE);
				
				if(!TextUtils.isEmpty(t)){
					JSONObject obj;
					try {
						obj = new JSONArray(t).getJSONObject(0);
						title = JsonUtil.parseJsonBykey(obj, "title");
						brief = JsonUtil.parseJsonBykey(obj, "brief");
						start_time = JsonUtil.parseJsonBykey(obj, "start_time");
						end_time = JsonUtil.parseJsonBykey(obj, "end_time");
						start_time2 = JsonUtil.parseJsonBykey(obj, "start_time2");
						sales = JsonUtil.parseJsonBykey(obj, "sale_num");
						market_price = JsonUtil.parseJsonBykey(obj, "list_price");
						preferential_price = JsonUtil.parseJsonBykey(obj, "youhui_price");
						freight = JsonUtil.parseJsonBykey(obj, "fare");
						policy = JsonUtil.parseJsonBykey(obj, "cheap_policy");
						cheap_state = JsonUtil.parseJsonBykey(obj, "cheap_state");
						show_type = JsonUtil.parseJsonBykey(obj, "show_type");
						need_address = JsonUtil.parseJsonBykey(obj, "need_address");
						need_email = JsonUtil.parseJsonBykey(obj, "need_email");
						prod_url = JsonUtil.parseJsonBykey(obj, "prod_url");
						amount = JsonUtil.parseJsonBykey(obj, "amount");
						id_limit = JsonUtil.parseJsonBykey(obj, "id_limit");
						
						Log.d("wuxi","show_type = "+show_type);

						try{
							// order_info is optional. On failure, name, tel and address keep their
							// earlier values, which are "" on first load.
							JSONObject userObj = obj.getJSONObject("order_info");
							name = JsonUtil.parseJsonBykey(userObj, "custom_name");
							tel = JsonUtil.parseJsonBykey(userObj, "phone");
							address = JsonUtil.parseJsonBykey(userObj, "address");
							
						}catch(Exception e){
							
						}

						try{
							JSONArray arr = obj.getJSONArray("contract_way");
							tels = new String[arr.length()];
							int len = arr.length();
							for(int i = 0; i < len; i++){
								tels[i] = arr.getString(i);
							}
						}catch(Exception e){
							
						}

						//加载图片或视频
						if(TextUtils.equals(show_type, "1")){//直播
														
							mMediaPhoto.setVisibility(View.GONE);
							mMediaVideo.setVisibility(View.VISIBLE);
							try{
								
								JSONObject videoObj = obj.getJSONObject("live_info");
								live_url = JsonUtil.parseJsonBykey(videoObj, "live_m3u8");
								if(live_url.contains("1935")){
									live_url = live_url.replace(":1935", "");
								}
								
								mDuration = Long.parseLong(JsonUtil.parseJsonBykey(videoObj, "live_time")) * 1000;
								live_end_time = System.currentTimeMillis() + mDuration;
								
								if(live_end_time > System.currentTimeMillis()){
									isRunning = true;
									new Thread(run).start();
								}
								
							}catch(Exception e){
								
							}
							
							loadVideoHandler(live_url);

						}else if(TextUtils.equals(show_type, "2")){
						
							mMediaPhoto.setVisibility(View.GONE);
							mMediaVideo.setVisibility(View.VISIBLE);
							try{
								
								JSONObject videoObj = obj.getJSONObject("video_info");
								video_url = JsonUtil.parseJsonBykey(videoObj, "video_url_m3u8");

							}catch(Exception e){
								
							}
							loadVideoHandler(video_url);

						}else if (TextUtils.equals(show_type, "3")) {
							mMediaVideo.setVisibility(View.GONE);
							mMediaPhoto.setVisibility(View.VISIBLE);

							try{
								
								JSONArray array = obj.getJSONArray("pic_info");
								imgs = new ArrayList<String>();
								int len = array.length(); 
								for (int i = 0; i < len; i++) {
									JSONObject imgObj = array.getJSONObject(i);
									String img_url = JsonUtil.parseJsonBykey(imgObj,"host") + JsonUtil.parseJsonBykey(imgObj,"dir") + JsonUtil.parseJsonBykey(imgObj,"filepath") + JsonUtil.parseJsonBykey(imgObj,"filename");
									imgs.add(img_url);
								}
								
							}catch(Exception e){
								
							}
							setPhotos();
							
						}else{
							mMediaVideo.setVisibility(View.GONE);
							mMediaPhoto.setVisibility(View.VISIBLE);
							imgs = new ArrayList<String>();
							
							try{
								
								JSONObject imgObj = obj.getJSONObject("img_info");
								String img_url = JsonUtil.parseJsonBykey(imgObj,"host") + JsonUtil.parseJsonBykey(imgObj,"dir") + JsonUtil.parseJsonBykey(imgObj,"filepath") + JsonUtil.parseJsonBykey(imgObj,"filename");
								imgs.add(img_url);
								
							}catch(Exception e){
								
							}
							setPhotos();
						}
						
						// Whatever cheap_state says, an order shows the disabled "已下单" footer and
						// all price rows, with no countdown.
						mFooterLongBtn.setVisibility(View.GONE);
						mFooterCenter.setVisibility(View.VISIBLE);
						mFooterLeftBtn.setVisibility(View.VISIBLE);
						mFooterRightBtn.setVisibility(View.VISIBLE);

						mFooterLeftBtn.setClickable(false);
						mFooterLeftBtn.setBackgroundResource(R.drawable.huigou_button_3_2x);
						mFooterLeftBtn.setText("已下单");
						mFooterLeftBtn.setTextColor(Color.parseColor("#999999"));
						mSales.setVisibility(View.VISIBLE);
						mMarketPrice.setVisibility(View.VISIBLE);
						mFreight.setVisibility(View.VISIBLE);
						mPreferentialPrice.setVisibility(View.VISIBLE);
						mMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//中间添加横杠
						mCountDownLayout.setVisibility(View.GONE);

						mSales.setText("销量：" + sales);
						mMarketPrice.setText("市场价：" + market_price);
						mFreight.setText("运费：" + freight);
						mPreferentialPrice.setText("优惠价：" + preferential_price);
						
						//各个信息是否加载
						if(TextUtils.isEmpty(brief)){
							mBriefLayout.setVisibility(View.GONE);
						}else{
							mBriefLayout.setVisibility(View.VISIBLE);
						}
						
						if(TextUtils.isEmpty(policy)){
							mPolicyLayout.setVisibility(View.GONE);
						}else{
							mPolicyLayout.setVisibility(View.VISIBLE);
						}
						
						mTitle.setText(title);
						mBrief.setText(brief);
						mPolicy.setText(policy);
						
						StringBuilder   sb   =   new   StringBuilder();   
						sb.append("<font color='#999999'>"+ "优惠时间："+"</font>");
						sb.append("<font color='#23AEE6'>"+start_time+"~"+end_time+"</font>");
						mTime.setText(Html.fromHtml(sb.toString()));
						
						// Each buyer line is shown only when its value is non-empty.
						if(!TextUtils.isEmpty(name)){
							StringBuilder   sb1   =   new   StringBuilder();   
							sb1.append("<font color='#999999'>"+ "姓名："+"</font>");
							sb1.append("<font color='#333333'>"+name+"</font>");
							mInformationName.setText(Html.fromHtml(sb1.toString()));
							mInformationName.setVisibility(View.VISIBLE);
						}else{
							mInformationName.setVisibility(View.GONE);
						}
						if(!TextUtils.isEmpty(tel)){
							StringBuilder   sb1   =   new   StringBuilder();   
							sb1.append("<font color='#999999'>"+ "电话："+"</font>");
							sb1.append("<font color='#333333'>"+tel+"</font>");
							mInformationTel.setText(Html.fromHtml(sb1.toString()));
							mInformationTel.setVisibility(View.VISIBLE);
						}else{
							mInformationTel.setVisibility(View.GONE);
						}
						if(!TextUtils.isEmpty(address)){
							StringBuilder   sb1   =   new   StringBuilder();   
							sb1.append("<font color='#999999'>"+ "地址："+"</font>");
							sb1.append("<font color='#333333'>"+address+"</font>");
							mInformationAddress.setText(Html.fromHtml(sb1.toString()));
							mInformationAddress.setVisibility(View.VISIBLE);
						}else{
							mInformationAddress.setVisibility(View.GONE);
						}
						// The whole information block is hidden only when all three values are
						// empty.
						if(TextUtils.isEmpty(name) && TextUtils.isEmpty(tel) && TextUtils.isEmpty(address)){
							mInformationLayout.setVisibility(View.GONE);
						}
					}catch (JSONException e) {
						Log.d("wuxi","e = "+e);
					}
				}
			}
		},new ErrorResponseListener() {
			
			@Override
			public void errorResponse(String error) {
				mRequsetLayout.setVisibility(View.GONE);
				if(Util.isConnected()){
					showToast(R.string.error_connection);
				}
				mFailedLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Guards MyCount.onFinish so the countdown's reload happens once per activity.
	 */
	private boolean flag = true;
	private boolean isRun = true;
	/**
	 * Runs on the UI thread and is where the timers, the live watcher and the control bars meet.
	 * PROGRESS_CHANGED drives a loop that reschedules itself, and SHOW_PROGRESS, sent after a
	 * delay by show(), is what hides the bars.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			long pos = 0;
			switch (msg.what) {
			case HIDE_PROGRESS:
				mLoadingPager.setVisibility(View.GONE);
				break;
			case PROGRESS_CHANGED:
				pos = setProgress();
                // Reschedules for the next whole second of playback position; for example, pos
                // 12,340 ms gives a delay of 660 ms. The loop stops while dragging or once the
                // bars are hidden.
                if (!mDragging && isShow) {
                	msg = obtainMessage(PROGRESS_CHANGED);
                	sendMessageDelayed(msg, 1000 - (pos % 1000));
                	updatePausePlay();
                }
				break;
			case SHOW_PROGRESS:
				hide();
				break;
			case VOLUME_CHANGED:
				setVolume();
				break;
			// Sent by the live end watcher three seconds after the live window ends, to reload the
			// detail. As in onCreate, an empty state means product data; any other value loads the
			// user's order data.
			case SET_DATA:
				if(TextUtils.isEmpty(state)){
					getProductData();
					break;
				}else{
					getMyCheapsData();
					break;
				}
				
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Builds one centre-cropped ImageView per URL with a placeholder, plus a dot string with the
	 * first dot highlighted to match page 0. Example: three URLs give three pages and three dots
	 * with the first in blue. Dots are hidden for a single image, and the whole photo area is
	 * hidden when there is no image.
	 */
	private void setPhotos() {
		if(imgs != null && imgs.size() > 0){
			ArrayList<View> views = new ArrayList<View>();
			StringBuilder sb = new StringBuilder();
			int size = imgs.size();
			for (int i = 0; i < size; i++) {
				ImageView image = new ImageView(this);
				image.setScaleType(ScaleType.CENTER_CROP);
				ImageLoaderUtil.loadingImg(mContext, imgs.get(i), image, R.drawable.placeholder_image_640x426_2x);
				views.add(image);
				sb.append("<font color='"+(i == 0 ? "#23AEE6" : "#cccccc")+"'+>● </font>");	
			}
			 mPagerIndex.setText(Html.fromHtml(sb.toString()));
			mViewPager.setAdapter(new MyPagerAdapter(views));
			if(imgs.size() > 1){
				mPagerIndex.setVisibility(View.VISIBLE);
			}else{
				mPagerIndex.setVisibility(View.GONE);
			}
		}else{
			mMediaPhoto.setVisibility(View.GONE);
		}
		
	}
	/**
	 * Turns an absolute time in ms into a coarse time-left label using integer division, so values
	 * round down. The shown caller passes a target at least an hour away, which reaches only the
	 * hours or days branch: 150 minutes gives "2小时", and 30 hours gives "1天".
	 */
	private String getTime(long time){
		String s = null;
		long cur_time = System.currentTimeMillis();
		long del_time = time - cur_time;
		long min = del_time / 1000 / 60;
		if(min < 60){//小于1小时，显示分和秒
			long day = del_time % (24 * 60 * 60);
			long h = day % 3600;
			long second = h % 60;
			s = min+":"+second;
		}else{
			long   h = min / 60;//小时
			if(h < 24){//小时
				s = h+"小时";
			}else{//天
				long d = h/24;
				s = d+"天";
			}
		}
		
		return s;
	}
	/**
	 * Sets the player source. An empty URL is skipped, and any exception from the player is
	 * swallowed, which leaves the loading overlay showing.
	 */
	private void loadVideoHandler(String url) {
		if(!TextUtils.isEmpty(url)){
			try{
				mVideoView.setVideoPath(url);
				mVideoView.requestFocus();
			}catch(Exception e){
				
			}
		}
	}
	/**
	 * @describe 获取当前音量
	 */
	private void setVolume() {
		// Copies the system music volume onto the bar when a VOLUME_CHANGED message arrives.
		currentVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
		mVolumeBar.setProgress(currentVolume);
	}
	/**
	 * 设置播放器按钮显示
	 */
	private void updatePausePlay() {
		// The icon follows the player's actual state. show(), the progress loop and doPauseResume
		// all call this.
		if (mPauseBtn == null)
			return;

		if (mVideoView.isPlaying()) {
			mPauseBtn.setBackgroundResource(R.drawable.video_pause_btn_select_bg);
		} else {
			mPauseBtn.setBackgroundResource(R.drawable.video_play_btn_select_bg);
		}
	}
	/**
	 * @describe 播放或暂停
	 */
	private void doPauseResume() {
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		} else {
			mVideoView.start();
		}
		updatePausePlay();
	}
	/**
	 * Formats ms as two-digit hh:mm:ss. Example: 3,725,000 ms gives hour 1, minute 62 − 60 = 2 and
	 * second 3725 − 3600 − 120 = 5, so "01:02:05".
	 */
	private String generateTime(long time) {
		long day = time / (24 * 60 * 60 * 1000);
		long hour = time / (60 * 60 * 1000);
		long minute = time / (60 * 1000) - 24 * day * 60 - hour * 60;
		long second = time / 1000 - 24 * day * 60 * 60 - hour * 60 * 60 - minute * 60;
		DecimalFormat df=new DecimalFormat("00");
		return df.format(hour) + ":" + df.format(minute) + ":" + df.format(second);
	}

	/**
	 * Returns the position it displayed, which the handler uses to align the next tick, and
	 * returns 0 while dragging. A non-empty video_url selects on-demand mode, which reads straight
	 * from the player; otherwise live mode measures from mStartPosition against mDuration from
	 * live_time.
	 */
	private long setProgress() {

		long position = 0;
		if (mDragging) {
			return 0;
		}else if(!TextUtils.isEmpty(video_url)){//点播
			position = mVideoView.getCurrentPosition();
            long duration = mVideoView.getDuration();
            if (duration > 0) {
                // Example: position 30,000 of a 120,000 ms duration sets the bar to 250 of 1000.
                long pos = 1000L * position / duration;
                mProgressBar.setProgress( (int) pos);
            }
            mDuration = duration;
            if (mEndTime != null){
				mEndTime.setText(StringUtils.generateTime(mDuration));
			}
            if (mCurTime != null){
				mCurTime.setText(StringUtils.generateTime(position));
			}
		} else{//直播
			// The first positive position becomes the live origin. If the player later reports a
			// position below it, the raw position is used instead of a negative value. Example:
			// origin 5,000 and current 65,000 show 00:01:00.
			if(mStartPosition <= 0){
				mStartPosition = mVideoView.getCurrentPosition();
        	}
            if(mStartPosition > 0){
        		position = mVideoView.getCurrentPosition() - mStartPosition;
        		if(mVideoView.getCurrentPosition() < mStartPosition){
        			position = mVideoView.getCurrentPosition();
        		}
        	}
            if (mDuration > 0) {
                long pos = 1000L * position / mDuration;
                mProgressBar.setProgress( (int) pos);
            }
            if (mEndTime != null){
				mEndTime.setText(generateTime(mDuration));
			}
            if (mCurTime != null){
				mCurTime.setText(generateTime(position));
			}
		}
		return position;
	}
	
    /**
     * Shows the bars, with the top bar and volume panel only in full screen, restarts the progress
     * loop, and schedules the auto-hide after timeout ms. A timeout of 0 leaves the bars up with
     * no hide scheduled. A repeat call while the bars are shown only resets the hide timer.
     */
    private void show(int timeout) {

		if (!isShow) {
			if (isFull) {
				mVolumeLayout.setVisibility(View.VISIBLE);
				mTopBar.setVisibility(View.VISIBLE);
				mTopBar.startAnimation(anim_top_in);
			}
			mBottomBar.setVisibility(View.VISIBLE);
			mBottomBar.startAnimation(anim_bottom_in);
		}
		isShow = true;
		updatePausePlay();
		mHandler.sendEmptyMessage(PROGRESS_CHANGED);

		if (timeout != 0) {
			mHandler.removeMessages(SHOW_PROGRESS);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(SHOW_PROGRESS),timeout);
		}
	}

	private void show() {
		show(sDefaultTimeout);
	}

	/**
	 * Stops the progress loop first so it cannot reschedule itself. The volume panel becomes
	 * INVISIBLE rather than GONE.
	 */
	private void hide() {
		if (isShow) {
			mHandler.removeMessages(PROGRESS_CHANGED);
			mBottomBar.setVisibility(View.GONE);
			mBottomBar.startAnimation(anim_bottom_out);
			mVolumeLayout.setVisibility(View.INVISIBLE);
			mTopBar.setVisibility(View.GONE);
			if (isFull) {
				mTopBar.startAnimation(anim_top_out);
			}
		}
		isShow = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// In landscape, back only returns to portrait; in portrait it leaves through goBack. The
		// back key is consumed in both cases, because result stays true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				goBack();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        // Reads the orientation from the resources rather than from newConfig. Landscape sets a
        // WIDTH*4/3 by WIDTH video surface inside a HEIGHT by WIDTH box; for example, WIDTH 720
        // gives a 960 x 720 surface. It also hides the action bar, footer, goods and header and
        // makes the window full screen.
        if (this.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE)
        {
        	isFull = true;
        	mCanL2R = false;
    		mVideoView.setDimensions(Variable.WIDTH*4/3, Variable.WIDTH);
            mVideoView.getHolder().setFixedSize(Variable.WIDTH*4/3, Variable.WIDTH); //设置分辨率
            mVideoLayout.setLayoutParams(new RelativeLayout.LayoutParams(Variable.HEIGHT,Variable.WIDTH));
    		mContorllerLayout.setLayoutParams(new RelativeLayout.LayoutParams(Variable.HEIGHT,Variable.WIDTH));
    		mLoadingPager.setLayoutParams(new FrameLayout.LayoutParams(Variable.HEIGHT, Variable.WIDTH));
            mShareLayout.setVisibility(View.VISIBLE);
    		mVideoBackBtn.setVisibility(View.VISIBLE);
    		mFullBtn.setVisibility(View.GONE);
    		actionBar.setVisibility(View.GONE);
    		mFooter.setVisibility(View.GONE);
    		mGoodsLayout.setVisibility(View.GONE);
    		mFooterLayout.setVisibility(View.GONE);
    		mHeaderLayout.setVisibility(View.GONE);
    		mFooterLine.setVisibility(View.GONE);
    		mTopBar.setVisibility(View.VISIBLE);
			mVideoCommentBtn.setVisibility(View.VISIBLE);
			mShareBtn.setVisibility(View.INVISIBLE);
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
        }
        else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
        	// Portrait restores the 4:3 sizes set in getViews, brings back the page chrome and
        	// clears the full-screen flag.
        	isFull = false;
    		mVideoView.setDimensions(Variable.WIDTH, Variable.WIDTH*3/4);
            mVideoView.getHolder().setFixedSize(Variable.WIDTH, Variable.WIDTH*3/4); //设置分辨率
            mVideoLayout.setLayoutParams(new RelativeLayout.LayoutParams(Variable.WIDTH,Variable.WIDTH*3/4));
    		mContorllerLayout.setLayoutParams(new RelativeLayout.LayoutParams(Variable.WIDTH,Variable.WIDTH*3/4));
    		mLoadingPager.setLayoutParams(new FrameLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH*3/4));
            mShareLayout.setVisibility(View.INVISIBLE);
    		mVideoBackBtn.setVisibility(View.GONE);
    		mFullBtn.setVisibility(View.VISIBLE);
    		actionBar.setVisibility(View.VISIBLE);
    		mFooter.setVisibility(View.VISIBLE);
    		mGoodsLayout.setVisibility(View.VISIBLE);
    		mFooterLayout.setVisibility(View.VISIBLE);
    		mHeaderLayout.setVisibility(View.VISIBLE);
    		mFooterLine.setVisibility(View.VISIBLE);
    		mTopBar.setVisibility(View.GONE);
			mVideoCommentBtn.setVisibility(View.GONE);
			mShareBtn.setVisibility(View.GONE);
    		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//取消全屏
        }	    	
        super.onConfigurationChanged(newConfig);
	
	}
	
	/**
	 * Countdown shown for a preview that starts within the hour. onTick shows total minutes and
	 * leftover seconds; for example, 125,000 ms left gives min 2 and second 125 − 120 = 5, so
	 * "02:05". onFinish reloads the product data once, guarded by flag.
	 */
	class MyCount extends CountDownTimer {  
		  
        public MyCount(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);  
        }  
  
        @Override  
        public void onFinish() {    
        	if (flag) {
        		getProductData();
            	flag = false;
    		}
        }

        @Override  
        public void onTick(long millisUntilFinished) {
        	long min = millisUntilFinished / 60000;  
           	long day = millisUntilFinished / 86400000;
    		long h = millisUntilFinished / 3600000;
    		long minute = millisUntilFinished / 60000 - 24 * day * 60 - h * 60;
    		long second = millisUntilFinished / 1000 - 24 * day * 60 * 60 - h * 60 * 60 - minute * 60;
    		DecimalFormat df = new DecimalFormat("00"); 
        	mCountDown.setText(""+df.format(min)+":"+df.format(second));
        }  
    }
	/**
	 * Runs on the Timer's own thread. Once the playback position is positive, it cancels its timer
	 * and hides the loading overlay through mHandler, because views can only be changed on the UI
	 * thread.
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
}
