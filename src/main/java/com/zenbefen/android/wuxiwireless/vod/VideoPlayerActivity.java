/*
 * Plays one video-on-demand stream from an Intent URL in a MyVideoView and runs its own control
 * bar, volume slider and loading overlay over it. onCreate reads the extras, wires the listeners,
 * sets the video path and starts a background thread that every 100 ms asks the main-thread
 * Handler to copy the system music volume into the vertical slider. The Handler is the hub: it
 * refreshes the seek bar and time labels about once a second while the bar is shown, hides the bar
 * after its timeout, and hides the loading overlay once playback has moved past zero. The seek bar
 * uses a fixed 0–1000 scale mapped onto mDuration, which only setProgress fills in. Begin, pause,
 * resume and end events go to PlayerStatisticsUtil, each stamped with the time onCreate started.
 */
package com.zenbefen.android.wuxiwireless.vod;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.MySeekBar;
import com.zenbefen.android.library.basewx.component.MyVideoView;
import com.zenbefen.android.library.basewx.listener.OnClickEffectiveListener;
import com.zenbefen.android.library.basewx.utils.PlayerStatisticsUtil;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.comment.CommentUtil;
import com.zenbefen.android.wuxiwireless.share.ShareCallBack;
import com.zenbefen.android.wuxiwireless.share.ShareUtils;
import com.zenbefen.android.wuxiwireless.utils.StringUtils;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayerActivity extends Activity {

    private String url;
    private String title;
    private String id;
    private MyVideoView _video;
    private LinearLayout mMediaControllerLayout;
    private ImageView mBackBtn;
    private Button mEwmBtn;
    private Button mPauseBtn;
    private SeekBar mSeekBar;
    private TextView mTitle;
    private AudioManager mAM;
    private TextView mCurrentTime;
    private TextView mEndTime;
    private MySeekBar mVolumeBar;
    private RelativeLayout progress;
    private Timer mTimer;
    private PlayerStatisticsUtil mPlayerStatisticsUtil;
    private Map<String, String> paramsMap;

    /**
     * Milliseconds the control bar stays up after show() before the Handler hides it.
     */
    private static final int sDefaultTimeout = 3000;

    /**
     * Handler message codes; SHOW_PROGRESS is the delayed message that hides the control bar, and
     * HIDE_PROGRESS hides the loading overlay.
     */
    private static final int PROGRESS_CHANGED = 0;
    private static final int SHOW_PROGRESS = 1;
    private static final int HIDE_PROGRESS = 2;
    private static final int VOLUME_CHANGED = 3;

    /**
     * Whether the control bar is visible; the periodic PROGRESS_CHANGED refresh keeps itself going
     * only while this is true.
     */
    private boolean isShow = false;
    /**
     * True while the user holds the seek bar thumb; setProgress then leaves the bar and labels
     * alone so they do not fight the finger.
     */
    private boolean mDragging;
    /**
     * Never changed in this class, so seeking happens live in onProgressChanged while the thumb
     * moves.
     */
    private boolean mInstantSeeking = true;

    private int maxVolume, currentVolume;

    private ImageView mVolumeIcon;
    private boolean isMute = false;
    private String content_fromid, timestamp;
    /**
     * position holds a playback spot in ms to restore in onResume, with -1 meaning none;
     * startMillis is passed to every statistics call.
     */
    private long position = -1, startMillis = 0;

    private String content_url;//用来分享
    private String pic_url;//用来分享
    //分享按钮
    private ImageView mShareBtn;
    private ImageView mCommentBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Taken before anything else so the statistics timing covers layout and player setup too.
        startMillis = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player);
        mPlayerStatisticsUtil = PlayerStatisticsUtil.getInstance();
        mAM = (AudioManager) getSystemService(AUDIO_SERVICE);
        progress = (RelativeLayout) findViewById(R.id.video_progress);
        _video = (MyVideoView) findViewById(R.id.video);
        // Fixes the surface at a 4:3 landscape size from the shared width, e.g. WIDTH 720 gives
        // 960 by 720.
        _video.setDimensions(Variable.WIDTH * 4 / 3, Variable.WIDTH);
        _video.getHolder().setFixedSize(Variable.WIDTH * 4 / 3,
                Variable.WIDTH);
        mMediaControllerLayout = (LinearLayout) findViewById(R.id.mediacontroller_layout);
        mBackBtn = (ImageView) findViewById(R.id.mediacontroller_back_btn);
        mPauseBtn = (Button) findViewById(R.id.mediacontroller_play_pause);
        mEwmBtn = (Button) findViewById(R.id.mediacontroller_ewm_btn);
        mSeekBar = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
        mTitle = (TextView) findViewById(R.id.mediacontroller_title);
        mCurrentTime = (TextView) findViewById(R.id.mediacontroller_time_current);
        mEndTime = (TextView) findViewById(R.id.mediacontroller_time_total);
        mVolumeBar = (MySeekBar) findViewById(R.id.vertical_seek_bar);
        mShareBtn = (ImageView) findViewById(R.id.mediacontroller_share_btn);
        mCommentBtn = (ImageView) findViewById(R.id.mediacontroller_comment_btn);

        mVolumeIcon = (ImageView) findViewById(R.id.volume_icon);
        maxVolume = mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mVolumeBar.setMax(maxVolume);
        // Starts the slider at half the stream maximum, e.g. 15 gives 7; the volume thread soon
        // overwrites it with the real stream volume.
        mVolumeBar.setProgress(maxVolume / 2);

        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        id = getIntent().getStringExtra("id");
        content_fromid = getIntent().getStringExtra("content_fromid");
        timestamp = getIntent().getStringExtra("timestamp");
        content_url = getIntent().getStringExtra("content_url");
        pic_url = getIntent().getStringExtra("pic_url");
        // A missing share URL becomes an empty string so the share Bundle never carries null for
        // it.
        if (TextUtils.isEmpty(content_url)) content_url = "";
        mTitle.setText(title);
        // The seek bar works in thousandths of the duration rather than in milliseconds.
        mSeekBar.setMax(1000);
        Log.d("hz24", "id : " + id);
        Log.d("hz24", "url : " + url);
        // Without a URL the activity toasts, reports an end event through goBack and finishes, and
        // none of the listeners below are attached.
        if ("".equals(url) || url == null) {
            Toast.makeText(VideoPlayerActivity.this, "无效地址！", 2000).show();
            goBack();
        } else {

            // Share and comment need a content id, so both buttons are hidden when it is missing.
            if (TextUtils.isEmpty(id)) {
                mShareBtn.setVisibility(View.INVISIBLE);
                mCommentBtn.setVisibility(View.INVISIBLE);
            } else {
                mShareBtn.setVisibility(View.VISIBLE);
                mCommentBtn.setVisibility(View.VISIBLE);
                ShareCallBack.getVodJifen(this, content_fromid);
            }

            _video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts as soon as the player is prepared; the Timer only exists
                    // from here on, which is why onDestroy checks it for null.
                    _video.start();

                    mTimer = new Timer();
                    mTimer.schedule(new MyTime(), 500, 500);
                }
            });

            _video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    goBack();
                }
            });

            _video.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returns false, which marks the error as not handled under the
                    // MediaPlayer.OnErrorListener contract.
                    Toast.makeText(VideoPlayerActivity.this, "无效地址！", 2000).show();
                    return false;
                }
            });

            mPauseBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    doPauseResume();
                }
            });

            mBackBtn.setOnClickListener(new OnClickEffectiveListener() {

                @Override
                public void onClickEffective(View v) {
                    goBack();
                }
            });

            mEwmBtn.setOnClickListener(new OnClickEffectiveListener() {

                @Override
                public void onClickEffective(View v) {
                    Intent intent = new Intent();
                    // Starts an activity by an implicit action built from this app's package name,
                    // passing the id and the current position in ms as a string.
                    intent.setAction(getPackageName() + ".STARTEWM");
                    intent.putExtra("id", id);
                    intent.putExtra("type", "vod");
                    intent.putExtra("nowPlayTime", _video.getCurrentPosition() + "");
                    startActivity(intent);
                }
            });

            mSeekBar
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // Seeks on release only when live seeking is off.
                            if (!mInstantSeeking)
                                _video.seekTo((int) (mDuration * seekBar
                                        .getProgress() / 1000));
                            // Restarts the normal hide timeout, then resumes the once-a-second
                            // refresh after a one-second pause instead of at once.
                            show(sDefaultTimeout);

                            handler.removeMessages(PROGRESS_CHANGED);
                            mDragging = false;
                            handler.sendEmptyMessageDelayed(PROGRESS_CHANGED,
                                    1000);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            mDragging = true;
                            // 3600000 ms is one hour, which keeps the bar on screen for as long as
                            // the thumb is held.
                            show(3600000);

                            // Stops the periodic refresh so it cannot move the thumb during the
                            // drag.
                            handler.removeMessages(PROGRESS_CHANGED);
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar,
                                                      int progress, boolean fromuser) {
                            // Ignores changes made by setProgress itself, so only the user's drags
                            // seek.
                            if (!fromuser)
                                return;
                            // Maps thousandths back to ms, e.g. mDuration 120000 and progress 250
                            // give 30000 ms.
                            long newposition = mDuration * progress / 1000;
                            String time = StringUtils
                                    .generateTime(newposition);
                            if (mInstantSeeking)
                                _video.seekTo((int) newposition);
                            if (mCurrentTime != null)
                                mCurrentTime.setText(time);
                        }
                    });

            mVolumeBar.setOnSeekBarChangeListener(new MySeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(MySeekBar VerticalSeekBar,
                                              int progress, boolean fromUser) {
                    // A slider value of 0 is shown as mute with the mute icon and flag; any other
                    // value unmutes the stream first so the new level is audible.
                    if (progress == 0) {
                        mVolumeIcon
                                .setImageResource(R.drawable.video_mute_btn_select_bg);
                        isMute = true;
                    } else {
                        mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
                        mVolumeIcon
                                .setImageResource(R.drawable.video_volume_btn_select_bg);
                        isMute = false;
                    }
                    // FLAG_REMOVE_SOUND_AND_VIBRATE sets the level without the system feedback
                    // sound or vibration.
                    mAM.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
                            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }

                @Override
                public void onStartTrackingTouch(MySeekBar VerticalSeekBar) {
                    show(3600000);
                }

                @Override
                public void onStopTrackingTouch(MySeekBar VerticalSeekBar) {
                    show(sDefaultTimeout);
                }
            });

            mVolumeIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Flips the system mute state of the music stream and isMute together; the
                    // slider value itself is left as it is.
                    if (isMute) {
                        mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
                        mVolumeIcon
                                .setImageResource(R.drawable.video_mute_btn_select_bg);
                        isMute = false;
                    } else {
                        mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);
                        mVolumeIcon
                                .setImageResource(R.drawable.video_volume_btn_select_bg);
                        isMute = true;
                    }
                }
            });

            mShareBtn.setOnClickListener(new OnClickEffectiveListener() {

                @Override
                public void onClickEffective(View v) {
                    // The share text is built from the app name resource and the video title.
                    String content = "我正通过" + getString(R.string.share_app_name_client) + "观看《" + title + "》 ";
                    Bundle bundle = new Bundle();
                    bundle.putString("content", content);
                    bundle.putString("module", "video");
                    bundle.putString("content_url", content_url);
                    bundle.putString("pic_url", pic_url);
                    ShareUtils.GoToShareActivity(VideoPlayerActivity.this, bundle);
                }
            });

            mCommentBtn.setOnClickListener(new OnClickEffectiveListener() {
                @Override
                public void onClickEffective(View v) {
                    if (!TextUtils.isEmpty(id)) {
                        goComment(false);
                    }
                }
            });

            // The path is set only after the listeners are in place, so the prepared, completion
            // and error callbacks are all registered first.
            _video.setVideoPath(url);
            try {
                // Drops any fractional part before parsing, e.g. "95.7" becomes "95"; a missing or
                // non-numeric value makes parseLong throw, the catch ignores it and position stays
                // -1.
                if (!TextUtils.isEmpty(timestamp)) {
                    if (timestamp.contains("."))
                        timestamp = timestamp.substring(0, timestamp.indexOf("."));
                }


                position = Long.parseLong(timestamp);//当前的播放位置

            } catch (Exception e) {

            }
            // Starts the volume polling loop, which runs until onDestroy clears isRun.
            new Thread(new MyVolumeThread()).start();

        }

    }

    /**
     * Opens the comment screen of type vod keyed by this video's id as cmid; the create flag is
     * passed through unchanged and is false from the comment button.
     */
    private void goComment(boolean isToCreate) {
        Bundle bundle = new Bundle();
        bundle.putString("cmid", id);
        CommentUtil.goToComment(this, "vod", isToCreate, bundle);
    }

    // -----计算音频的音量显示大小--------------------------------------------------------------------------------
    private void setVolume() {
        // Reads the system music volume so changes made with hardware keys or elsewhere also show
        // on the slider.
        currentVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
        mVolumeBar.setProgress(currentVolume);
    }

    /**
     * Polls the player every 500 ms after a 500 ms delay until the position is above zero, which
     * is taken as playback having really begun.
     */
    private class MyTime extends TimerTask {

        @Override
        public void run() {
            if (_video.getCurrentPosition() > 0) {
                // Cancels its own Timer before posting, so HIDE_PROGRESS and the begin statistics
                // are sent at most once per Timer.
                mTimer.cancel();
                handler.sendEmptyMessage(HIDE_PROGRESS);
            }
        }

    }

    /**
     * Loop flag for MyVolumeThread; cleared in onDestroy.
     */
    private boolean isRun = true;

    class MyVolumeThread implements Runnable {

        @Override
        public void run() {
            // Runs off the main thread and only posts messages, so the slider is touched solely on
            // the main thread through the Handler.
            while (isRun) {
                handler.sendEmptyMessage(VOLUME_CHANGED);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    protected void onResume() {
        // Seeks to the spot saved in onStop, or on first start to the parsed timestamp, then
        // clears it to -1.
        _video.seekTo((int) position);
        position = -1;
        super.onResume();
    }

    @Override
    protected void onStop() {
        if (_video.isPlaying()) {
            _video.pause();
        }
        // Saves the playback spot read from the player, so onResume can seek back to it.
        position = _video.getCurrentPosition();

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the volume loop, the start-detection Timer and pending refresh and volume messages
        // before the activity goes away.
        isRun = false;
        if (mTimer != null) {
            mTimer.cancel();
        }
        handler.removeMessages(PROGRESS_CHANGED);
        handler.removeMessages(VOLUME_CHANGED);
        super.onDestroy();
    }

    /**
     * Last duration read by setProgress; it is 0 until the first refresh, so seek math done
     * earlier lands at 0.
     */
    private long mDuration;

    /**
     * Created with the activity on the main thread, so every message here runs on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS_CHANGED:
                    long pos = setProgress();
                    // Reschedules itself only while the bar is visible and not being dragged,
                    // which is how the refresh loop ends.
                    if (!mDragging && isShow) {
                        msg = obtainMessage(PROGRESS_CHANGED);
                        // Aims the next refresh at the next whole second of playback, e.g. pos
                        // 45300 gives a 700 ms delay.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                        updatePausePlay();
                    }
                    break;
                case SHOW_PROGRESS:
                    hide();
                    break;
                case HIDE_PROGRESS:
                    progress.setVisibility(View.GONE);
                    // Reports the begin event with the duration and position at the moment
                    // playback was detected.
                    paramsMap = mPlayerStatisticsUtil.put("begin", "vod", id, title, _video.getDuration() + "", _video.getCurrentPosition() + "", startMillis);
                    mPlayerStatisticsUtil.statistics(VideoPlayerActivity.this, paramsMap);
                    break;
                case VOLUME_CHANGED:
                    setVolume();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Copies player position and duration into the seek bar and both time labels and returns the
     * position in ms, or 0 without any update while dragging.
     */
    private long setProgress() {
        if (mDragging)
            return 0;
        long position = _video.getCurrentPosition();
        long duration = _video.getDuration();
        // Guards the division; e.g. position 45000 and duration 180000 give 250 thousandths, while
        // a zero or negative duration leaves the bar where it is.
        if (duration > 0) {
            long pos = 1000 * position / duration;
            mSeekBar.setProgress((int) pos);
        }
        mDuration = duration;
        if (mEndTime != null)
            mEndTime.setText(StringUtils.generateTime(mDuration));
        if (mCurrentTime != null)
            mCurrentTime.setText(StringUtils.generateTime(position));
        return position;
    }

    /**
     * Shows the bar, refreshes it at once and, for a non-zero timeout, replaces any pending hide
     * with a new one; a timeout of 0 keeps it up until a touch hides it.
     */
    private void show(int timeout) {
        if (!isShow) {
            mMediaControllerLayout.setVisibility(View.VISIBLE);
        }
        isShow = true;
        updatePausePlay();

        handler.sendEmptyMessage(PROGRESS_CHANGED);

        if (timeout != 0) {
            handler.removeMessages(SHOW_PROGRESS);
            handler.sendMessageDelayed(handler.obtainMessage(SHOW_PROGRESS),
                    timeout);
        }
    }

    /**
     * Stops the refresh loop and hides the bar; isShow is cleared even if the bar was already
     * hidden.
     */
    private void hide() {
        if (isShow) {
            handler.removeMessages(PROGRESS_CHANGED);
            mMediaControllerLayout.setVisibility(View.GONE);
        }
        isShow = false;
    }

    /**
     * Picks the pause image while playing and the play image otherwise, so the button shows the
     * action a tap will take.
     */
    private void updatePausePlay() {
        if (null != mPauseBtn) {
            if (_video.isPlaying()) {
                mPauseBtn
                        .setBackgroundResource(R.drawable.video_pause_btn_select_bg);
            } else {
                mPauseBtn
                        .setBackgroundResource(R.drawable.video_play_btn_select_bg);
            }
        }
    }

    /**
     * Toggles playback, reports pause or resume with the position at that moment, then updates the
     * button image.
     */
    private void doPauseResume() {
        if (_video.isPlaying()) {
            _video.pause();

            paramsMap = mPlayerStatisticsUtil.put("pause", "vod", id, title, _video.getDuration() + "", _video.getCurrentPosition() + "", startMillis);
            mPlayerStatisticsUtil.statistics(VideoPlayerActivity.this, paramsMap);
        } else {
            _video.start();
            paramsMap = mPlayerStatisticsUtil.put("resume", "vod", id, title, _video.getDuration() + "", _video.getCurrentPosition() + "", startMillis);
            mPlayerStatisticsUtil.statistics(VideoPlayerActivity.this, paramsMap);
        }
        updatePausePlay();
    }

    private void show() {
        show(sDefaultTimeout);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A tap anywhere not consumed by a control toggles the bar; the event is always
                // reported as handled.
                if (isShow)
                    hide();
                else
                    show();
                break;
        }

        return true;
    }

    @Override
    public boolean onKeyDown(int Keycode, KeyEvent event) {
        // Back reports the end event and finishes through goBack; the method still returns false.
        if (Keycode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
        }
        return false;
    }

    /**
     * Shared exit path for the back button, the back key, playback completion and a missing URL;
     * it sends the end statistics with the current duration and position before finishing.
     */
    public void goBack() {

        paramsMap = mPlayerStatisticsUtil.put("end", "vod", id, title, _video.getDuration() + "", _video.getCurrentPosition() + "", startMillis);
        mPlayerStatisticsUtil.statistics(VideoPlayerActivity.this, paramsMap);
        VideoPlayerActivity.this.finish();

    }

}
