/*
 * Shows the voiceprint result screen in its "not recognised" state, then after a two-second delay
 * fills and shows a list of recommended programmes. onCreate binds the views first, then sets the
 * failed-recognition look, then schedules the recommendations. The delayed task fills the
 * otherData field through initData and then renders it through showOtherProgram, which builds one
 * inflated row per entry. The recommendations are four fixed sample entries built locally; nothing
 * is fetched.
 */
package com.zenbefen.android.wuxiwireless.shake;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.shake.util.ShakeRadiovisorBean;
import com.zenbefen.android.wuxiwireless.shake.util.WaveformView;

import java.util.ArrayList;

/**
 * 声纹识别结果页面
 */
public class ShakeRadiovisorVPRResultActivity extends BaseDetailActivity {

    /**
     * All view fields are bound in initViews and stay null until then, so every other method here
     * must run after it.
     */
    private TextView vr_brief, vr_result_tv, vr_tip;
    private ScrollView vr_main_sv;
    private RelativeLayout vr_state_rl;
    private LinearLayout vr_result_ll, vr_recommend_ll, vr_interaction_rl;
    private WaveformView vr_state_waveformView;
    private ImageView vr_shake_icon_phone, vr_shake_icon_none;
    /**
     * Recommended programmes; null until initData runs inside the delayed task, and replaced with
     * a new list on each initData call.
     */
    private ArrayList<ShakeRadiovisorBean> otherData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shake_vr);
        actionBar.setTitle("摇电视");
        // Must come before shakeResult and getOtherProgram, because both dereference the view
        // fields set here.
        initViews();
        // 显示识别结果
        shakeResult();
        //获取其他推荐节目
        getOtherProgram();
    }

    /**
     * Takes no input and has no branches, so the screen always shows the failure text and the
     * phone icon, with the waveform and result area hidden.
     */
    private void shakeResult() {
            vr_brief.setText("未能识别听到的节目");
            vr_main_sv.setBackgroundColor(Color.WHITE);
            vr_state_rl.setBackgroundResource(R.drawable.shakeradiovisor_vr_bg_nor);
            Util.setVisibility(vr_shake_icon_phone, View.VISIBLE);
            Util.setVisibility(vr_state_waveformView, View.GONE);
            Util.setVisibility(vr_result_ll, View.GONE);
    }

    private void getOtherProgram() {
        // The no-argument Handler binds to the calling thread's Looper; called from onCreate, that
        // is the main thread, so the runnable may touch views after the 2000 ms delay.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 其他推荐节目数据
                initData();
                String backData = "";
                showOtherProgram(backData);
            }
        }, 2000);
    }

    protected void showOtherProgram(String backData) {
            // With a null or empty list nothing is added, and the recommendation containers keep
            // their layout-defined visibility.
            if (otherData != null && otherData.size() > 0) {
                if (vr_interaction_rl.getChildCount() > 0) {
                    // Clears earlier rows so that a repeat call rebuilds the list rather than
                    // appending duplicates.
                    vr_interaction_rl.removeAllViews();
                }
                int size = otherData.size();
                for (int i = 0; i < size; i++) {
                    final ShakeRadiovisorBean bean = otherData.get(i);
                    View itemView = LayoutInflater.from(mContext).inflate(R.layout.shake_vr_item, null);
                    ImageView vr_item_iv = (ImageView) itemView.findViewById(R.id.vr_item_iv);
                    TextView vr_item_bt = (TextView) itemView.findViewById(R.id.vr_item_bt);
                    TextView vr_item_title = (TextView) itemView.findViewById(R.id.vr_item_title);
                    TextView vr_item_brief = (TextView) itemView.findViewById(R.id.vr_item_brief);
                    LinearLayout vr_item_bottom_ll = (LinearLayout) itemView.findViewById(R.id.vr_item_bottom_ll);
                    TextView vr_item_entity = (TextView) itemView.findViewById(R.id.vr_item_entity);
                    TextView vr_item_coupon = (TextView) itemView.findViewById(R.id.vr_item_coupon);
                    TextView vr_item_red_envelope = (TextView) itemView.findViewById(R.id.vr_item_red_envelope);
                    TextView vr_item_points = (TextView) itemView.findViewById(R.id.vr_item_points);
                    TextView vr_item_bottom_brief = (TextView) itemView.findViewById(R.id.vr_item_bottom_brief);
                    View vr_item_line = itemView.findViewById(R.id.vr_item_line);

                    vr_item_title.setText(bean.getTitle());
                    vr_item_brief.setText(bean.getBrief());
                    //奖品说明
                    vr_item_bottom_brief.setText(bean.getMsg());
                    //分割线
                    if (i == size - 1) {
                        // Only the last row drops its divider: with four entries, rows 0 to 2 show
                        // it and row 3 (size - 1) hides it.
                        Util.setVisibility(vr_item_line, View.GONE);
                    } else {
                        Util.setVisibility(vr_item_line, View.VISIBLE);
                    }
                    //提示节目id
                    vr_item_bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Final copy of the bean lets each row's listener show its own id,
                            // e.g. "12" for the third sample entry.
                            showToast(bean.getId(), 100);
                        }
                    });
                    vr_interaction_rl.addView(itemView);
                }
                // The containers are shown only after at least one row has been added.
                Util.setVisibility(vr_interaction_rl, View.VISIBLE);
                Util.setVisibility(vr_tip, View.VISIBLE);
                Util.setVisibility(vr_recommend_ll, View.VISIBLE);
            }
    }

    private void initData() {
        otherData = new ArrayList<ShakeRadiovisorBean>();
        // Builds four entries for i = 0..3: ids "10" to "13", titles suffixed 0 to 3, and times
        // "09:00" to "09:03"; the "09:0" + i pattern gives a valid time only while i stays a
        // single digit.
        for (int i = 0; i < 4; i++) {
            ShakeRadiovisorBean bean = new ShakeRadiovisorBean();
            bean.setId("1" + i);
            bean.setTitle("江苏卫视" + i);
            bean.setBrief("《万家灯火》 09:0" + i);
            bean.setIndexpic(null);
            bean.setMsg("百分百中奖");
            otherData.add(bean);
        }
    }

    private void initViews() {
        vr_main_sv = (ScrollView) findViewById(R.id.vr_main_sv);
        vr_state_rl = (RelativeLayout) findViewById(R.id.vr_state_rl);
        vr_shake_icon_phone = (ImageView) findViewById(R.id.vr_shake_icon_phone);
        vr_state_waveformView = (WaveformView) findViewById(R.id.vr_state_waveformView);
        vr_result_ll = (LinearLayout) findViewById(R.id.vr_result_ll);
        vr_result_tv = (TextView) findViewById(R.id.vr_result_tv);
        vr_shake_icon_none = (ImageView) findViewById(R.id.vr_shake_icon_none);
        vr_brief = (TextView) findViewById(R.id.vr_brief);
        vr_tip = (TextView) findViewById(R.id.vr_tip);
        vr_recommend_ll = (LinearLayout) findViewById(R.id.vr_recommend_ll);
        vr_interaction_rl = (LinearLayout) findViewById(R.id.vr_interaction_rl);
    }
}
