/*
 * Runs shake-to-identify for a TV programme. A shake while idle and logged in starts audio
 * recognition through VoiceRecognitionManager2 and animates a waveform. A recognised stream is
 * then looked up on the lottery API for an activity. The shared flags work together: running gates
 * shakes, isActive blocks results after onStop, alreadyIdentified marks a parsed activity, and
 * showToast lets at most one showToastMSG toast through per recognition. A found activity opens
 * ShakeRadiovisorInteractionActivity, while every other outcome toasts and calls stopAllActivity
 * to return to the ready state.
 */
package com.zenbefen.android.wuxiwireless.shake;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.shake.util.ShakeListener;
import com.zenbefen.android.wuxiwireless.shake.util.VoiceRecognitionManager2;
import com.zenbefen.android.wuxiwireless.shake.util.WaveformView;
import com.zenbefen.android.wuxiwireless.user.LoginUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ShakeRadiovisorVPRActivity extends BaseDetailActivity {
    private static String TAG = "VoiceRecognitionManager";

    /**
     * stopVoiceRecognitionManager sets this to null, and prepareRecord or initManage set it again.
     */
    private VoiceRecognitionManager2 voiceRecognitionManager;
    private ShakeListener mShakeListener = null;

    private WaveformView vr_state_waveformView;

    private RelativeLayout vr_state_rl;

    private ImageView vr_shake_icon_phone;

    private LinearLayout vr_result_ll;

    private ScrollView vr_main_sv;
    private TextView vr_brief;
    private TextView vr_tip;

    private String streamInfo;

    /**
     * running is true while waiting for a shake; onShake clears it when it accepts one, so further
     * shakes are ignored until shakePrepare() or onRestart() sets it again.
     */
    private boolean running = true;
    /**
     * False from onStop until onRestart, and after onDestroy. While false, shakes and late results
     * are ignored.
     */
    private boolean isActive = true;
    /**
     * Set only when an activity response parses. While true, prepareRecord fetches no new manager
     * and the failure handler stays silent. shakePrepare clears it.
     */
    private boolean alreadyIdentified = false;
    /**
     * Set true by startRecognition and cleared by the first showToastMSG or by shakePrepare. This
     * keeps a recognition to one result toast.
     */
    private boolean showToast = false;
    /**
     * Passed unchanged as the last argument of voiceRecognitionManager.run.
     */
    private int maxRequestCount = 10;

    /**
     * Non-null only between shaking() and the next shakePrepare(). shakePrepare uses this to
     * decide whether to stop the timer and flatten the waveform.
     */
    private Handler recordingHandler = null;

    /**
     * Repeats every second until removed in shakePrepare() or onDestroy(); each tick drives the
     * waveform with a fixed amplitude of 300.
     */
    Runnable time_runnable = new Runnable() {
        @Override
        public void run() {

            // Each tick sets a fixed level. 300 becomes 300 × 0.1 / 40 = 0.75 in update.
            update(300);
            recordingHandler.postDelayed(time_runnable, 1000);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shake_vr);

        // The receiver registered here is unregistered in onDestroy.
        LoginUtil.getInstance().registerReceiver(mContext);

        actionBar.setTitle("摇电视");

        mShakeListener = new ShakeListener(this);

        initViews();//视图初始化
        // shakePrepare writes to the views, so it must come after initViews.
        shakePrepare();//待摇样式

        setListener();//设置监听

        // Without a token, the user sees a prompt and, 1.5 s later, the login screen.
        if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
            showToast("请先登录", 0);
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    LoginUtil.getInstance().goLogin(mContext, null);
                }
            }.sendEmptyMessageDelayed(0, 1500);
        }

    }

    /**
     * 摇一摇前准备
     */
    private void shakePrepare() {
        showToast = false;
        alreadyIdentified = false;
        running = true;

        // Only true after shaking() has run. Calling update(0) posts an amplitude of 0, which
        // leaves a flat waveform.
        if (recordingHandler != null) {
            recordingHandler.removeCallbacks(time_runnable);//停止计时
            recordingHandler = null;
            update(0);
        }

        vr_brief.setText("在看电视时，摇动手机将为您自动识别听到的节目。");
        vr_main_sv.setBackgroundColor(0xffffffff);
        vr_state_rl.setBackgroundResource(R.drawable.shakeradiovisor_vr_bg_nor);
        Util.setVisibility(vr_shake_icon_phone, View.VISIBLE);//摇（一般动作）
        Util.setVisibility(vr_state_waveformView, View.GONE);
        Util.setVisibility(vr_result_ll, View.GONE);
    }

    private void shaking() {
        running = false;
        // The first waveform tick comes after 100 ms, then every second through time_runnable.
        recordingHandler = new Handler();
        recordingHandler.postDelayed(time_runnable, 100);//开始计时器

        vr_brief.setText("正在识别听到的节目...");
        vr_main_sv.setBackgroundColor(0xffeeeeee);
        vr_state_rl.setBackgroundResource(R.drawable.shakeradiovisor_vr_bg_shaking);
        Util.setVisibility(vr_shake_icon_phone, View.GONE);
        Util.setVisibility(vr_state_waveformView, View.VISIBLE);
        Util.setVisibility(vr_result_ll, View.GONE);
    }

    /**
     * 初始化VR Manager
     */
    private void initManage() {
        // A manager is constructed only when none is held, for example after a successful
        // identification left the field null. Otherwise the one from prepareRecord is reused.
        if (voiceRecognitionManager == null) {
            voiceRecognitionManager = new VoiceRecognitionManager2();
            if (!voiceRecognitionManager.init(getApplicationContext())) {
                Log.e(TAG, "Failed to init voice recognition service.");
                showToast("初始化失败");
            }
        }
    }

    /**
     * 设置Shake监听
     */
    private void setListener() {
        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
            @Override
            public void onShakeOver() {
            }

            @Override
            public void onShake() {
                // The login check comes before the running check, so any shake without a token
                // prompts login.
                if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                    showToast("请登录后再进行摇一摇操作", 0);
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            LoginUtil.getInstance().goLogin(mContext, null);
                        }
                    }.sendEmptyMessageDelayed(0, 1500);
                    return;
                }
                // running is cleared at once, so further shakes are ignored until shakePrepare or
                // onRestart sets it again.
                if (running && isActive) {//当前未 摇一摇状态 & 处于活动页面
                    // Restarting the listener is done before recognition begins; running is
                    // cleared at once so further shakes are ignored.
                    running = false;
                    mShakeListener.stop();//暂停监听
                    mShakeListener.start();//开启监听

                    // Recognition starts 200 ms after the shake, and startProcessingAudio switches
                    // the UI 300 ms after that. The shaking view therefore appears about 500 ms
                    // after the shake.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            startProcessingAudio();
                        }
                    }, 200);

                }
            }
        });
    }

    /**
     * 激活处理音频
     */
    private void startProcessingAudio() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                shaking();
            }
        }, 300);
        startRecognition();
    }

    /**
     * 重置识别并回到待摇状态
     */
    private void stopAllActivity() {//摇一摇前准备
        // prepareRecord runs while alreadyIdentified may still be true, so after a success no
        // manager is fetched. shakePrepare then clears the flag for the next shake.
        prepareRecord();
        shakePrepare();
    }

    /**
     * 改变显示状态
     */
    private void update(final float amplitude) {

        // Posting to the view runs the update on the UI thread, even when it is called from the
        // timer.
        vr_state_waveformView.post(new Runnable() {
            @Override
            public void run() {
                // The level is amplitude × 0.1 / 40. For example, 300 gives 0.75 and 0 gives 0.
                float ratio = amplitude * 0.1f;
                vr_state_waveformView.updateAmplitude(ratio / 40f);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "\t onStop \t");
        // Clearing isActive and running blocks shakes and results until onRestart. The manager is
        // also released.
        isActive = false;
        running = false;
        if (mShakeListener != null) {
            mShakeListener.stop();
        }
        stopVoiceRecognitionManager(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume releases any held manager and, unless an activity was just identified,
        // fetches a fresh one.
        prepareRecord();
    }

    private void prepareRecord() {
        if (voiceRecognitionManager != null) {
            stopVoiceRecognitionManager(true);//取消识别
        }
        if (!alreadyIdentified) {//若尚未识别
            voiceRecognitionManager = VoiceRecognitionManager2.get();
            if (!voiceRecognitionManager.init(getApplicationContext())) {
                Log.e(TAG, "Failed to init voice recognition service.");
                showToast("初始化失败");
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "\t onRestart \t");
        // Restoring all three flags lets the first shake after returning start recognition again.
        isActive = true;
        running = true;
        alreadyIdentified = false;
        shakePrepare();
        mShakeListener.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
        // Removing the timer stops the runnable from reposting itself after destruction.
        if (recordingHandler != null) {
            recordingHandler.removeCallbacks(time_runnable);//停止计时
        }
        stopVoiceRecognitionManager(true);
        LoginUtil.getInstance().unregisterReceiver(mContext);
    }

    protected void showResult(final String result_json_String, String stream_name) {
        if (!isActive) {
            return;
        }
        if (!alreadyIdentified) {//若还没有识别 继续识别
            String activity_id = "", co_request_probality = "",
                    stream_name_temp = "",//节目名称
                    co_attend_password = "";//活动口令
            // The raw string is checked for the substring "sort_detail" before any parsing.
            if (result_json_String.contains("sort_detail")) { // 含有sort_detail时按活动数据解析
                try {
                    JSONObject resp_obj = new JSONObject(result_json_String);
                    if (resp_obj != null) {
                        activity_id = JsonUtil.parseJsonBykey(resp_obj, "id");//活动ID
                        co_request_probality = JsonUtil.parseJsonBykey(resp_obj, "co_request_probality");//请求概率
                        JSONObject sort_detail_obj = resp_obj.getJSONObject("sort_detail");
                        stream_name_temp = JsonUtil.parseJsonBykey(sort_detail_obj, "title");//节目名称
                        co_attend_password = JsonUtil.parseJsonBykey(resp_obj, "co_attend_password");//活动口令
                        // The flag becomes true only after every key is read. If getJSONObject
                        // throws because sort_detail is not an object, it stays false.
                        alreadyIdentified = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    alreadyIdentified = false;
                }
            } else {
                alreadyIdentified = false;
                // ErrorText is preferred over ErrorCode, and the literal "null" is ignored. The
                // toast is the stream name followed by that text, so name "A" with ErrorText "B"
                // shows "AB".
                if (result_json_String.contains("ErrorText") || result_json_String.contains("ErrorCode")) {
                    String content = "";
                    try {
                        JSONObject resp_obj = new JSONObject(result_json_String);
                        if (resp_obj != null) {
                            String errortext = JsonUtil.parseJsonBykey(resp_obj, "ErrorText");
                            String errorCode = JsonUtil.parseJsonBykey(resp_obj, "ErrorCode");
                            if (!TextUtils.isEmpty(errortext) && !TextUtils.equals(errortext, "null")) {
                                content = errortext;
                            } else if (!TextUtils.isEmpty(errorCode) && !TextUtils.equals(errorCode, "null")) {
                                content = errorCode;
                            }
                        }
                        stream_name = TextUtils.isEmpty(stream_name) ? "" : stream_name;
                        showToastMSG(stream_name + content);
                        stopAllActivity();//摇一摇前准备
                        return;
                    } catch (JSONException e) {
                        // A parse failure falls through to the "no activity" toast at the end.
                        e.printStackTrace();
                    }
                } else if (!TextUtils.isEmpty(stream_name)) {
                    showToastMSG("您正在收看" + stream_name);
                    stopAllActivity();//摇一摇前准备
                    return;
                }
            }

            if (alreadyIdentified) {//若已识别
                Bundle b = new Bundle();
                b.putString("activity_id", activity_id);//活动ID
                // The password and probability extras are added only when non-empty.
                if (!TextUtils.isEmpty(co_attend_password)) {
                    b.putString("co_attend_password", co_attend_password);//活动口令
                }
                b.putString("title", stream_name_temp);//节目名称
                if (!TextUtils.isEmpty(co_request_probality)) {
                    b.putString("co_request_probality", co_request_probality);//请求概率
                }
                Intent intent = new Intent(mContext, ShakeRadiovisorInteractionActivity.class);
                intent.putExtras(b);
                startActivity(intent);
                // alreadyIdentified is still true here, so prepareRecord skips fetching a manager
                // before shakePrepare resets the flags.
                stopAllActivity();
            } else {
                showToastMSG("当前节目没有活动");
                stopAllActivity();//摇一摇前准备
            }
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        vr_main_sv = (ScrollView) findViewById(R.id.vr_main_sv);
        vr_state_rl = (RelativeLayout) findViewById(R.id.vr_state_rl);
        vr_shake_icon_phone = (ImageView) findViewById(R.id.vr_shake_icon_phone);
        vr_state_waveformView = (WaveformView) findViewById(R.id.vr_state_waveformView);
        vr_result_ll = (LinearLayout) findViewById(R.id.vr_result_ll);
        vr_brief = (TextView) findViewById(R.id.vr_brief);
        vr_tip = (TextView) findViewById(R.id.vr_tip);
    }

    /**
     * 开始识别
     */
    public void startRecognition() {
        initManage();
        // Enables exactly one result toast for this recognition.
        showToast = true;
        voiceRecognitionManager.run("http://vocal.example:9013/hash",
                onStreamFoundSuccess, onStreamFoundFail, maxRequestCount);
        // The screen stays on during recognition, and both result handlers clear the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 停止识别
     *
     * @param uninit true表示uninit时清除录音文件
     */
    private void stopVoiceRecognitionManager(boolean uninit) {
        // The null check makes repeated calls harmless. The manager is stopped before uninit, and
        // then the reference is dropped.
        if (voiceRecognitionManager != null) {
            voiceRecognitionManager.stop();
            voiceRecognitionManager.uninit(uninit);
            voiceRecognitionManager = null;
        }
    }

    /**
     * Both handlers are created with the activity, so their messages are handled on the main
     * thread.
     */
    private Handler onStreamFoundSuccess = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "OnStreamFoundSuccess, stop & uninit");
            // The manager is released before the detail request, so a new shake cannot reuse it.
            stopVoiceRecognitionManager(true);

            Bundle res = msg.getData();
            String stream_code = res.getString("stream_code");
            String stream_name = res.getString("stream_name");

            Log.d(TAG, "Stream " + stream_name + " found");

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            getProgramDetails(stream_code, stream_name);
        }
    };

    private Handler onStreamFoundFail = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Log.e(TAG, "OnStreamFoundFail, stop & uninit");
            stopVoiceRecognitionManager(true);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // The failure toast is skipped when an activity was already identified.
            if (!alreadyIdentified) {
                showToastMSG("没有识别到节目，调大电视音量试试");
            }
            stopAllActivity();//摇一摇前准备
        }
    };

    /**
     * 请求节目详细内容（包括活动口令，请求概率）
     *
     * @param program_code 节目code
     * @param stream_name  节目名称
     */
    private void getProgramDetails(String program_code, final String stream_name) {
        String url = Util.getUrlForShake("http://lottery-api.example?m=Apilottery&c=activity_live&live_id=" + program_code, null);
        mDataRequestUtil.request(url, 8000, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                // An empty response, "[]", "\"\"" or "null" in any case counts as no activity and
                // never reaches showResult.
                if (TextUtils.isEmpty(response) || response.equals("[]") || response.equals("\"\"") || response.equalsIgnoreCase("null")) {
                    showToastMSG("当前节目没有活动");
                    stopAllActivity();//摇一摇前准备
                    return;
                }
                showResult(response, stream_name);
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // A request failure gives the same result as an empty response.
                showToastMSG("当前节目没有活动");
                stopAllActivity();//摇一摇前准备
            }
        });

    }


    public void showToastMSG(String toast_content) {
        // Only the first call after startRecognition shows a toast, and later calls do nothing
        // until the next recognition.
        if (showToast) {
            showToast = false;
            showToast(toast_content, 0);
        }
    }
}
