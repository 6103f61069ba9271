/*
 * Plays one live TV channel's stream and its program schedule, with an overlay of playback,
 * volume, share and comment controls. onCreate lays out the views, attaches the listeners, then
 * requests the channel details, which start the stream, and the zone-0 program list, which fills
 * the ListView and marks the live program. Background Timer tasks never touch views themselves:
 * they post messages to mHandler, which hides the loading page, refreshes progress, auto-hides the
 * overlay and syncs the volume bar on the main thread. Picking a program from the list or from
 * LiveTVProgramListActivity swaps the stream and sets mDuration, which the progress bar and
 * seeking both depend on. Rotating the screen switches between a 4:3 portrait player above the
 * list and a full-screen landscape player.
 */
package com.zenbefen.android.wuxiwireless.live;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.PlayerStatisticsUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.comment.CommentCountProcessor;
import com.zenbefen.android.wuxiwireless.comment.CommentUtil;
import com.zenbefen.android.wuxiwireless.share.ShareCallBack;
import com.zenbefen.android.wuxiwireless.share.ShareUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播视频详细界面
 */
public class LiveTVDetailActivity2 extends BaseDetailActivity {

    /**
     * Portrait-only row holding the share, program list and comment buttons;
     * onConfigurationChanged hides it in landscape.
     */
    private LinearLayout footer;
    private ImageView mFootBtn01, mFootBtn02, mFootBtn04;
    private Animation anim_top_in, anim_top_out, anim_bottom_in, anim_bottom_out;
    /**
     * Playback position in milliseconds, saved in onStop and sought back to in onRestart. The
     * onItemClick parameter and a local in onActivityResult share this name and hide it.
     */
    private int position = 0;
    private ListView mProgramList;

    private MyVideoView mVideoView; // 视频播放控件
    private RelativeLayout mTopBar, mBottomBar, mLoadingPager, mShareLayout, mVolumeLayout; // 视频控制层
    private FrameLayout mVideoLayout;
    private LinearLayout mContorllerLayout;
    private ImageView mVideoBackBtn, mVideoCommentBtn, mShareBtn, mVolumeIcon; // 返回按钮、评论按钮、分享按钮、音量图标
    private Button mFullBtn; // 全屏播放按钮
    private Button mPauseBtn; // 暂停播放按钮
    private TextView mProgramText, mCurTime, mEndTime; // 当前节目名称、当前播放时间、节目总时长
    private MySeekBar mVolumeBar; // 音量调节条
    private SeekBar mProgressBar; // 直播进度控制条

    private ProgramAdapter adapter;
    private AudioManager mAM;
    /**
     * Parsed schedule, one DataBean per JSON element in order, so a list row index is also an
     * index here. It stays null until the program request succeeds.
     */
    private ArrayList<Serializable> programs;

    /**
     * snap starts empty so the share buttons pass an empty picture URL until the channel response
     * has built it.
     */
    private String id, video_url, save_time, channel_name, snap = "";
    private Map<String, String> paramsMap;
    private PlayerStatisticsUtil mPlayerStatisticsUtil;
    /**
     * Time the screen was opened; every statistics report sends it along.
     */
    private long startMillis = 0;

    /**
     * Index of the program now playing, or -1 when none is known. It is set by parseJsonData from
     * the row flagged zhi_play "1", or by a user pick, and is sent to the program list screen.
     */
    private int nowPosition = -1;
    /**
     * Zone reported back by the program list screen. The list shown here is always fetched with
     * zone=0, so only zone 0 results are highlighted in it.
     */
    private int zone = 0;
    /**
     * Whether the overlay bars are visible. It also gates the once-a-second progress refresh loop.
     */
    private boolean isShow = false;
    /**
     * True while in landscape; only then does show() reveal the top bar and the volume layer.
     */
    private boolean isFull = false;
    private boolean isMute = false;

    /**
     * Timer running MyTime. A cancelled java.util.Timer cannot be scheduled again, so onPrepared
     * creates a new one for each stream.
     */
    private Timer mTimer = null;
    /**
     * True while the user drags the progress bar. It stops setProgress and the refresh loop from
     * moving the thumb under the finger.
     */
    private boolean mDragging;
    /**
     * Length of the selected program in milliseconds, the "toff" seconds times 1000. It stays 0
     * until a program is picked, and while it is 0 the progress bar is not moved and any seek goes
     * to 0.
     */
    private long mDuration;
    private int currentVolume, maxVolume;
    /**
     * Overlay auto-hide delay in milliseconds.
     */
    private static final int sDefaultTimeout = 3000;
    private static final int HIDE_PROGRESS = 0;
    private static final int PROGRESS_CHANGED = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int VOLUME_CHANGED = 3;

    /**
     * Created with the activity, so it runs on the main thread. The Timer tasks reach the views
     * only through this handler.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDE_PROGRESS:
                    mLoadingPager.setVisibility(View.GONE);
                    // Reached once playback has moved past zero. The loading page is hidden and a
                    // "begin" event is reported with the current duration and position.
                    paramsMap = mPlayerStatisticsUtil.put("begin", "live", id, mProgramText.getText().toString(), mVideoView.getDuration() + "", mVideoView.getCurrentPosition() + "", startMillis);
                    mPlayerStatisticsUtil.statistics(LiveTVDetailActivity2.this, paramsMap);

                    break;
                case PROGRESS_CHANGED:
                    // Refreshes the views, then schedules the next run at the next whole second of
                    // playback. For example, pos 2350 gives a delay of 1000 - 350 = 650 ms. The
                    // loop ends once dragging starts or the overlay hides.
                    long pos = setProgress();
                    if (!mDragging && isShow) {
                        msg = obtainMessage(PROGRESS_CHANGED);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                        updatePausePlay();
                    }
                    break;
                case SHOW_PROGRESS:
                    // This is the delayed message posted by show(timeout); it hides the overlay.
                    hide();
                    break;
                case VOLUME_CHANGED:
                    setVolume();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // 定时同步音量并关闭后台音乐服务
    class VideoPlayThread extends TimerTask {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(VOLUME_CHANGED);
            stopAudioService();
        }
    }

    private Timer mVideoPlayTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The open time and channel id are captured before the base class runs its onCreate.
        startMillis = System.currentTimeMillis();
        id = getIntent().getStringExtra("id");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_tv_detail_2);
        initBaseViews();
        // Views must be looked up before setListeners attaches handlers to them. The two requests
        // that follow both need the id read above.
        getViews();
        setListeners();
        mPlayerStatisticsUtil = PlayerStatisticsUtil.getInstance();
        getChannelData(); // 获取视频播放地址
        getProgramData(); // 获取节目单列表
    }

    public void initActionBar() {
        super.initActionBar();
        // The action bar comment menu opens comments with the create flag false, as the in-video
        // comment button does.
        actionBar.addCommentMenu(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goComment(false);
            }
        });
    }

    /**
     * The footer comment button passes true and the other two comment entry points pass false. The
     * flag is handed unchanged to CommentUtil along with the channel id and name.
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
        // The comment count is fetched again on every resume. The badge changes only for a message
        // with what 2000 and a positive arg1, so a count of zero leaves the earlier badge as it
        // was.
        new CommentCountProcessor().getCommentCount(app, id, "live", "live", new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                if (msg.what == 2000) {
                    if (msg.arg1 > 0) {
                        actionBar.setCommentCount(String.valueOf(msg.arg1));
                    }
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        // The seek to the position saved in onStop runs two seconds after the restart instead of
        // at once.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mVideoView.seekTo(position);
            }
        }, 2000);

        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // The volume timer and the load-wait timer are cancelled before playback stops, so their
        // tasks no longer poll the video view.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mVideoPlayTimer != null) {
            mVideoPlayTimer.cancel();
            mVideoPlayTimer = null;
        }
        // The player is suspended and stopped, and only the progress and volume messages are
        // removed from the queue.
        mVideoView.suspend();
        mVideoView.stopPlayback();
        mHandler.removeMessages(PROGRESS_CHANGED);
        mHandler.removeMessages(VOLUME_CHANGED);

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stores where playback was so onRestart can return to it.
        position = mVideoView.getCurrentPosition();
    }

    public void getViews() {
        footer = (LinearLayout) findViewById(R.id.detail_footer_layout);
        mFootBtn01 = (ImageView) findViewById(R.id.detail_footer_btn_01);
        mFootBtn02 = (ImageView) findViewById(R.id.detail_footer_btn_02);
        mFootBtn04 = (ImageView) findViewById(R.id.detail_footer_btn_04);
        mAM = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        anim_top_in = AnimationUtils.loadAnimation(this, R.anim.anim_top_in);
        anim_top_out = AnimationUtils.loadAnimation(this, R.anim.anim_top_out);
        anim_bottom_in = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_in);
        anim_bottom_out = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_out);
        mProgramList = (ListView) findViewById(R.id.program_list); // 节目单列表
        // The extra footer row gives the list one more row than programs has; onItemClick guards
        // against this.
        View view = getLayoutInflater().inflate(R.layout.list_footer, null);
        mProgramList.addFooterView(view);

        mVideoView = (MyVideoView) findViewById(R.id.live_detail_video_view); // 获取播放视频控件
        mTopBar = (RelativeLayout) findViewById(R.id.live_detail_top_bar); // 顶部控制栏
        mBottomBar = (RelativeLayout) findViewById(R.id.live_detail_bottom_bar); // 底部控制栏
        mLoadingPager = (RelativeLayout) findViewById(R.id.live_detail_loading_pager); // 加载页
        mShareLayout = (RelativeLayout) findViewById(R.id.live_detail_share_layout); // 分享父控件
        mVolumeLayout = (RelativeLayout) findViewById(R.id.volume_layout); // 音量控制层
        mVideoLayout = (FrameLayout) findViewById(R.id.live_detail_video_layout); // 视频区域
        mContorllerLayout = (LinearLayout) findViewById(R.id.live_detail_controller_layout); // 视频控制层
        mVideoBackBtn = (ImageView) findViewById(R.id.live_detail_video_back_btn); // 返回按钮
        mVideoCommentBtn = (ImageView) findViewById(R.id.live_detail_comment_btn); // 评论按钮
        mShareBtn = (ImageView) findViewById(R.id.live_detail_share_btn); // 分享按钮

        mVolumeIcon = (ImageView) findViewById(R.id.volume_icon); // 音量图标
        mFullBtn = (Button) findViewById(R.id.live_detail_full_screen); // 获取全屏播放按钮
        mPauseBtn = (Button) findViewById(R.id.live_detail_pause_btn); // 暂停播放按钮
        mProgramText = (TextView) findViewById(R.id.live_detail_channel_name); // 当前节目名称
        mCurTime = (TextView) findViewById(R.id.live_detail_cur_time); // 当前播放时间
        mEndTime = (TextView) findViewById(R.id.live_detail_end_time); // 节目总时长
        mVolumeBar = (MySeekBar) findViewById(R.id.vertical_seek_bar); // 音量调节条
        mProgressBar = (SeekBar) findViewById(R.id.live_detail_seek_bar); // 直播进度控制条

        // The volume bar spans 0 to the music stream's maximum and starts at half. The 100 ms
        // volume poll soon replaces that with the real system volume.
        maxVolume = mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mVolumeBar.setMax(maxVolume);
        mVolumeBar.setProgress(maxVolume / 2);
        // The progress bar works in thousandths of mDuration; both setProgress and the seek
        // listener scale by 1000.
        mProgressBar.setMax(1000);
        // Portrait player is 4:3 at full width. For example, Variable.WIDTH 720 gives a 720 x 540
        // video, controller layer and loading page.
        mVideoView.setDimensions(Variable.WIDTH, Variable.WIDTH * 3 / 4);
        mVideoView.getHolder().setFixedSize(Variable.WIDTH, Variable.WIDTH * 3 / 4);
        mContorllerLayout.setLayoutParams(new RelativeLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * 3 / 4));
        mLoadingPager.setLayoutParams(new FrameLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * 3 / 4));

        // Starts the 100 ms volume and background-audio poll at once. The null check stops a
        // second timer from being started.
        if (mVideoPlayTimer == null) {
            mVideoPlayTimer = new Timer();
            mVideoPlayTimer.schedule(new VideoPlayThread(), 0, 100);
        }
    }

    public void setListeners() {
        mFootBtn01.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share text names the app, the channel and the program title shown now; snap is
                // sent as the picture.
                String content = "我正通过" + getString(R.string.share_app_name_client) + "观看" + channel_name + "的《" + mProgramText.getText().toString() + "》";
                Bundle bundle = new Bundle();
                bundle.putString("content", content);
                bundle.putString("pic_url", snap);
                bundle.putString("module", "live");
                ShareUtils.GoToShareActivity(mContext, bundle);
            }
        });
        mFootBtn02.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full schedule with request code 0, passing the channel, save_time, the
                // current index and zone. The chosen program comes back in onActivityResult.
                Intent intent = new Intent(LiveTVDetailActivity2.this, LiveTVProgramListActivity.class);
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
                String content = "我正通过" + getString(R.string.share_app_name_client) + "观看" + channel_name + "的《" + mProgramText.getText().toString() + "》";
                Bundle bundle = new Bundle();
                bundle.putString("content", content);
                bundle.putString("pic_url", snap);
                bundle.putString("module", "live");
                ShareUtils.GoToShareActivity(mContext, bundle);
            }
        });
        mProgramList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击列表底部的footer时没有对应节目
                if (programs == null || position >= programs.size()) {
                    return;
                }
                // Rows whose display is "0" ignore the click. Any other row loads its m3u8 stream,
                // gets the highlight and sets the title. Its toff seconds become mDuration in
                // milliseconds, for example "3600" gives 3,600,000. Long.parseLong throws on an
                // empty or non-numeric value.
                DataBean data = (DataBean) programs.get(position);
                if (!"0".equals(data.getDisplay())) {
                    loadVideoHandler(data.getM3u8());
                    adapter.setSelectedItem(position);
                    adapter.notifyDataSetInvalidated();
                    mProgramText.setText(data.getTheme());
                    mDuration = Long.parseLong(data.getDuration()) * 1000;
                    nowPosition = position;
                }
            }
        });
        mFullBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only asks for landscape; all layout changes for the new orientation are made in
                // onConfigurationChanged.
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
            public void onStopTrackingTouch(SeekBar seekBar) {
                // When the drag ends, the overlay goes back to the 3 s auto-hide and the progress
                // loop restarts after one second.
                show(sDefaultTimeout);
                mHandler.removeMessages(PROGRESS_CHANGED);
                mDragging = false;
                mHandler.sendEmptyMessageDelayed(PROGRESS_CHANGED, 1000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While dragging, the overlay is held for an hour and the refresh loop is stopped,
                // so it cannot pull the thumb back.
                mDragging = true;
                show(3600000);
                mHandler.removeMessages(PROGRESS_CHANGED);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The inherited mCanL2R flag is cleared on every progress change, including ones
                // made by setProgress itself.
                mCanL2R = false;
                if (!fromUser) {
                    return;
                }

                // Scales the 0..1000 progress to milliseconds and seeks on every move. For
                // example, mDuration 1,800,000 at progress 250 gives 450,000 ms, shown as
                // "00:07:30".
                long newposition = mDuration * progress / 1000;
                String time = generateTime(newposition);

                mVideoView.seekTo((int) newposition);

                if (mCurTime != null) {
                    mCurTime.setText(time);
                }
            }
        });

        mVolumeBar.setOnSeekBarChangeListener(new MySeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(MySeekBar VerticalSeekBar, int progress, boolean fromUser) {

                // Zero volume switches to the mute icon and sets isMute without muting the stream.
                // Any other value first unmutes the stream. The volume is then applied with a flag
                // that suppresses the change sound and vibration.
                if (progress == 0) {
                    mVolumeIcon.setImageResource(R.drawable.video_mute_btn_select_bg);
                    isMute = true;
                } else {
                    mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
                    mVolumeIcon.setImageResource(R.drawable.video_volume_btn_select_bg);
                    isMute = false;
                }
                mAM.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }

            public void onStartTrackingTouch(MySeekBar VerticalSeekBar) {
                // Keeps the overlay up while the volume is being dragged; releasing it restores
                // the 3 s auto-hide.
                show(3600000);
            }

            public void onStopTrackingTouch(MySeekBar VerticalSeekBar) {
                show(sDefaultTimeout);
            }
        });
        mVolumeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the system mute on the music stream and keeps isMute in step with it.
                if (isMute) {
                    mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
                    mVolumeIcon.setImageResource(R.drawable.video_mute_btn_select_bg);
                    isMute = false;
                } else {
                    mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);
                    mVolumeIcon.setImageResource(R.drawable.video_volume_btn_select_bg);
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

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts as soon as the stream is prepared. Removing a pending
                // HIDE_PROGRESS from an earlier stream keeps the loading page and "begin" report
                // tied to this one. MyTime then checks every 500 ms, after a 500 ms delay, for
                // real progress.
                mVideoView.start();
                mHandler.removeMessages(HIDE_PROGRESS);
                if (mTimer != null) {
                    mTimer.cancel();
                }
                mTimer = new Timer();
                mTimer.schedule(new MyTime(), 500, 500);
            }
        });
        mVideoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the video area shows the overlay if it is hidden and hides it if it is
                // shown.
                if (isShow) {
                    hide();
                } else {
                    show();
                }
            }
        });
        mVideoView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the view's normal handling, and
                // with it the video area's tap toggle, still runs.
                mCanL2R = false;
                return false;
            }
        });
    }

    /**
     * 从节目单返回后播放所选节目
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a return that carries an Intent changes the program; a return without data keeps
        // the current stream.
        if (data != null) {
            zone = data.getIntExtra("zone", 0);
            final String url = data.getStringExtra("video_url");
            String name = data.getStringExtra("program_name");
            final int position = data.getIntExtra("position", -1);
            mProgramText.setText(name);
            loadVideoHandler(url);
            // The duration extra holds seconds. Long.parseLong throws if it is missing or not
            // numeric.
            mDuration = Long.parseLong(data.getStringExtra("duration")) * 1000;
            nowPosition = position;
            // For zone 0 the returned index is highlighted and scrolled to. Any other zone clears
            // the highlight, since the index belongs to a schedule this list does not show. With
            // no adapter yet, nothing is marked here.
            if (adapter != null && zone == 0) {
                adapter.setSelectedItem(position);
                adapter.notifyDataSetInvalidated();
                mProgramList.setSelection(position);
            } else if (adapter != null) {
                adapter.setSelectedItem(-1);
                adapter.notifyDataSetInvalidated();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取频道信息
     */
    private void getChannelData() {
        // With no connection, a toast is shown and no request is made.
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);
            return;
        }
        if (!TextUtils.isEmpty(id)) {
            // access_token is appended only when a user token is stored.
            String url = Util.getUrl("channel_detail.php?channel_id=" + id, null);
            if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                url += "&access_token=" + Variable.SETTING_USER_TOKEN;
            }
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
                @Override
                public void successResponse(String response) {
                    try {
                        // The response is a JSON array whose first element describes the channel.
                        // If the snap object is missing, getJSONObject throws before the title is
                        // set and the stream is loaded, so nothing plays.
                        JSONObject object = new JSONArray(response).getJSONObject(0);
                        save_time = JsonUtil.parseJsonBykey(object, "save_time");
                        video_url = JsonUtil.parseJsonBykey(object, "m3u8");
                        channel_name = JsonUtil.parseJsonBykey(object, "name");
                        JSONObject snapObject = object.getJSONObject("snap");
                        // The thumbnail URL is the four snap parts joined in order with nothing
                        // added between them.
                        snap = JsonUtil.parseJsonBykey(snapObject, "host")
                                + JsonUtil.parseJsonBykey(snapObject, "dir")
                                + JsonUtil.parseJsonBykey(snapObject, "filepath")
                                + JsonUtil.parseJsonBykey(snapObject, "filename");
                        setTitle(channel_name);
                        loadVideoHandler(video_url);
                        String copywriting_credit = JsonUtil.parseJsonBykey(object, "copywriting_credit");
                        // The credit animation shows only for a non-empty value other than "false"
                        // or "0".
                        if (!TextUtils.isEmpty(copywriting_credit) && !"false".equals(copywriting_credit) && !"0".equals(copywriting_credit)) {
                            ShareCallBack.showScoreAnimofCenterText(mContext, copywriting_credit, "", 0, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {
                @Override
                public void errorResponse(String error) {
                    // On a failed request, the error toast is shown only while a connection is
                    // still reported.
                    if (Util.isConnected()) {
                        showToast(R.string.error_connection);
                    }
                }
            });
        }
    }

    /**
     * 获取节目单列表
     */
    private void getProgramData() {
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);
            return;
        }
        if (!TextUtils.isEmpty(id)) {
            // Always fetches zone 0 of the schedule, which is the zone onActivityResult treats as
            // this list.
            String url = Util.getUrl("program.php?zone=0&channel_id=" + id, null);
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
                @Override
                public void successResponse(String response) {
                    try {
                        // While parsing, parseJsonData also sets nowPosition and the program
                        // title. If parsing throws, programs keeps its earlier value and the list
                        // is not filled.
                        programs = parseJsonData(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (programs != null && programs.size() > 0) {
                        adapter = new ProgramAdapter(programs, LiveTVDetailActivity2.this);
                        mProgramList.setAdapter(adapter);
                        // Scrolls to and highlights the index parseJsonData chose, which is the
                        // last row flagged as playing.
                        mProgramList.setSelection(nowPosition);
                        adapter.setSelectedItem(nowPosition);
                        adapter.notifyDataSetInvalidated();
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {
                @Override
                public void errorResponse(String error) {
                    if (Util.isConnected()) {
                        showToast(R.string.error_connection);
                    }
                }
            });
        }
    }

    /**
     * 加载视频
     */
    private void loadVideoHandler(String video_path) {
        // An empty path is ignored. Otherwise the loading page is shown before the new URI is set;
        // it is hidden again by MyTime through HIDE_PROGRESS. An exception here is swallowed and
        // leaves the loading page up.
        if (!TextUtils.isEmpty(video_path)) {
            try {
                mLoadingPager.setVisibility(View.VISIBLE);
                mVideoView.setVideoURI(Uri.parse(video_path));
                mVideoView.requestFocus();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Copies the current system music volume into the bar, so volume key presses show up within
     * about 100 ms.
     */
    private void setVolume() {
        currentVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
        mVolumeBar.setProgress(currentVolume);
    }

    /**
     * 关闭掉后台音乐服务
     */
    public void stopAudioService() {
        // Runs on the volume Timer's thread every 100 ms. BroadcastService is stopped only while
        // the video is actually playing and the service is found running by its class name. Any
        // exception is ignored.
        try {
            if (mVideoView != null && mVideoView.isPlaying()) {
                if (Util.isServiceRunning(mContext, "com.zenbefen.android.wuxiwireless.live.BroadcastService")) {
                    stopService(new Intent(LiveTVDetailActivity2.this, BroadcastService.class));
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * 暂停按钮显示暂停或播放图片
     */
    private void updatePausePlay() {
        if (mPauseBtn == null)
            return;

        // The button background follows the player's real state and not a stored flag.
        if (mVideoView.isPlaying()) {
            mPauseBtn.setBackgroundResource(R.drawable.video_pause_btn_select_bg);
        } else {
            mPauseBtn.setBackgroundResource(R.drawable.video_play_btn_select_bg);
        }
    }

    /**
     * 暂停和开始
     */
    private void doPauseResume() {
        // Toggles the player and reports "pause" or "resume" with the duration and position, then
        // updates the button to match.
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            paramsMap = mPlayerStatisticsUtil.put("pause", "live", id, mProgramText.getText().toString(), mVideoView.getDuration() + "", mVideoView.getCurrentPosition() + "", startMillis);
            mPlayerStatisticsUtil.statistics(LiveTVDetailActivity2.this, paramsMap);
        } else {
            mVideoView.start();
            paramsMap = mPlayerStatisticsUtil.put("resume", "live", id, mProgramText.getText().toString(), mVideoView.getDuration() + "", mVideoView.getCurrentPosition() + "", startMillis);
            mPlayerStatisticsUtil.statistics(LiveTVDetailActivity2.this, paramsMap);

        }
        updatePausePlay();
    }

    /**
     * 把毫秒变换成：时：分：秒格式
     */
    private String generateTime(long time) {
        // Builds hours, minutes and seconds from the millisecond value. For values under a day,
        // 3,725,000 ms gives hour 1, min 62 - 60 = 2 and sec 3725 - 3600 - 120 = 5, that is
        // "01:02:05".
        long day = time / (24 * 60 * 60 * 1000);
        long hour = time / (60 * 60 * 1000);
        long min = ((time / (60 * 1000)) - day * 24 * 60 - hour * 60);
        long sec = (time / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
        DecimalFormat df = new DecimalFormat("00");
        StringBuilder stringBuilder = new StringBuilder();
        return stringBuilder.append(df.format(hour)).append(":").append(df.format(min)).append(":").append(df.format(sec)).toString();
    }

    /**
     * 设置当前进度
     */
    private long setProgress() {
        // While dragging, returns 0 and leaves every view alone, so the user's thumb position is
        // kept.
        if (mDragging) {
            return 0;
        }
        long position = mVideoView.getCurrentPosition();

        if (mDuration > 0) {
            // Multiplies in long arithmetic before dividing, so large positions keep their
            // precision. For example, 450,000 of 1,800,000 ms gives 250. With mDuration 0 the bar
            // is left unchanged.
            long pos = 1000L * position / mDuration;
            mProgressBar.setProgress((int) pos);
        }
        if (mEndTime != null) {
            // Shows mDuration as the end time, which reads "00:00:00" until a program is selected.
            mEndTime.setText(generateTime(mDuration));
        }
        if (mCurTime != null) {
            mCurTime.setText(generateTime(position));
        }
        return position;
    }

    /**
     * 显示界面层
     */
    private void show(int timeout) {
        // Bars are made visible and animated in only when the overlay was hidden. It always
        // restarts the progress loop, and any timeout other than 0 replaces the pending auto-hide
        // with a new one.
        if (!isShow) {
            if (isFull) {
                mTopBar.setVisibility(View.VISIBLE);
                mVolumeLayout.setVisibility(View.VISIBLE);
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
            mHandler.sendMessageDelayed(mHandler.obtainMessage(SHOW_PROGRESS), timeout);
        }
    }

    private void show() {
        show(sDefaultTimeout);
    }

    /**
     * 隐藏界面层
     */
    private void hide() {
        // Stops the refresh loop and plays the exit animations only if the overlay was showing;
        // isShow ends up false in every case.
        if (isShow) {
            mHandler.removeMessages(PROGRESS_CHANGED);
            mTopBar.setVisibility(View.GONE);
            mBottomBar.setVisibility(View.GONE);
            mVolumeLayout.setVisibility(View.INVISIBLE);
            mTopBar.startAnimation(anim_top_out);
            mBottomBar.startAnimation(anim_bottom_out);
        }
        isShow = false;
    }

    /**
     * 按返回键，横屏时切回竖屏，竖屏时退出视频界面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed in both orientations. In landscape it returns to portrait, and in
        // portrait it closes through goBack so the "end" event is reported. All other keys go to
        // the base class.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                goBack();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 横竖屏切换
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The orientation is read from the resources and not from newConfig. Landscape keeps the
        // 4:3 video with height Variable.WIDTH, for example 960 x 720 when WIDTH is 720, while the
        // controller and loading layers span Variable.HEIGHT x Variable.WIDTH. The list, action
        // bar and footer are hidden and the in-video share, comment and back controls are shown.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mCanL2R = false;
            isFull = true;
            mVideoView.setDimensions(Variable.WIDTH * 4 / 3, Variable.WIDTH);
            mVideoView.getHolder().setFixedSize(Variable.WIDTH * 4 / 3, Variable.WIDTH);
            mContorllerLayout.setLayoutParams(new RelativeLayout.LayoutParams(Variable.HEIGHT, Variable.WIDTH));
            mLoadingPager.setLayoutParams(new FrameLayout.LayoutParams(Variable.HEIGHT, Variable.WIDTH));

            mProgramList.setVisibility(View.GONE);
            mShareLayout.setVisibility(View.VISIBLE);
            mVideoBackBtn.setVisibility(View.VISIBLE);
            mFullBtn.setVisibility(View.GONE);
            actionBar.setVisibility(View.GONE);
            mVideoCommentBtn.setVisibility(View.VISIBLE);
            mShareBtn.setVisibility(View.VISIBLE);
            footer.setVisibility(View.GONE);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait restores the sizes set in getViews, shows the list, action bar and footer
            // again, and leaves full-screen mode.
            mCanL2R = true;
            isFull = false;
            mVideoView.setDimensions(Variable.WIDTH, Variable.WIDTH * 3 / 4);
            mVideoView.getHolder().setFixedSize(Variable.WIDTH, Variable.WIDTH * 3 / 4);
            mContorllerLayout.setLayoutParams(new RelativeLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * 3 / 4));
            mLoadingPager.setLayoutParams(new FrameLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * 3 / 4));

            mProgramList.setVisibility(View.VISIBLE);
            mShareLayout.setVisibility(View.INVISIBLE);
            mVideoBackBtn.setVisibility(View.GONE);
            mFullBtn.setVisibility(View.VISIBLE);
            actionBar.setVisibility(View.VISIBLE);
            mVideoCommentBtn.setVisibility(View.GONE);
            mShareBtn.setVisibility(View.GONE);
            footer.setVisibility(View.VISIBLE);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 解析json数据
     */
    private ArrayList<Serializable> parseJsonData(String jsonData) throws Exception {
        // Every array element becomes a DataBean, hidden ones included, so indices match the JSON
        // order. Each row flagged zhi_play "1" overwrites nowPosition and the title, so the last
        // such row wins. The toff seconds are stored as the duration.
        ArrayList<Serializable> list = new ArrayList<Serializable>();
        JSONArray array = new JSONArray(jsonData);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            if (JsonUtil.parseJsonBykey(object, "zhi_play").equals("1")) {
                nowPosition = i;
                mProgramText.setText(JsonUtil.parseJsonBykey(object, "theme"));
            }
            DataBean dataBean = new DataBean();
            dataBean.setDataId(JsonUtil.parseJsonBykey(object, "id"));
            dataBean.setTheme(JsonUtil.parseJsonBykey(object, "theme"));
            dataBean.setDisplay(JsonUtil.parseJsonBykey(object, "display"));
            dataBean.setZhi_play(JsonUtil.parseJsonBykey(object, "zhi_play"));
            dataBean.setM3u8(JsonUtil.parseJsonBykey(object, "m3u8"));
            dataBean.setStart_time(JsonUtil.parseJsonBykey(object, "start"));
            dataBean.setEnd_time(JsonUtil.parseJsonBykey(object, "end"));
            dataBean.setDates(JsonUtil.parseJsonBykey(object, "dates"));
            dataBean.setStime(JsonUtil.parseJsonBykey(object, "start_time"));
            dataBean.setDuration(JsonUtil.parseJsonBykey(object, "toff"));
            list.add(dataBean);
        }
        return list;
    }

    @Override
    public void goBack() {
        // Reports an "end" event with the last duration and position before the base class closes
        // the screen.
        paramsMap = mPlayerStatisticsUtil.put("end", "live", id, mProgramText.getText().toString(), mVideoView.getDuration() + "", mVideoView.getCurrentPosition() + "", startMillis);
        mPlayerStatisticsUtil.statistics(LiveTVDetailActivity2.this, paramsMap);
        super.goBack();
    }

    /**
     * 等待视频开始播放后隐藏加载页
     */
    private class MyTime extends TimerTask {
        @Override
        public void run() {
            if (mVideoView.getCurrentPosition() > 0) {
                mTimer.cancel();
                mHandler.sendEmptyMessage(HIDE_PROGRESS);
            }
        }
    }

}
