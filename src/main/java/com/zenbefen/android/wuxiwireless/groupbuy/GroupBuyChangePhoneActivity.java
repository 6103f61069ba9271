/*
 * Changes the user's phone number in two steps: request an SMS code, then confirm it. Tapping send
 * validates the number, starts a 60-second countdown and calls GroupBuyApi.sendCodeAction. The
 * countdown runs on a Timer thread and passes each tick to handler, which updates the send button
 * on the main thread. A send failure cancels the timer and resets the button at once. Commit
 * passes the typed phone and code to GroupBuyApi.confirmCodeAction; on success it stores the phone
 * in Variable.SETTING_USER_MOBILE and closes the screen.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.groupbuy.util.GroupBuyApi;
import com.zenbefen.android.wuxiwireless.utils.CheckUtil;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 更改手机号码
 *
 */
public class GroupBuyChangePhoneActivity extends BaseDetailActivity {

	@InjectByName
	private EditText groupbuy_change_verified_phone;
	@InjectByName
	private TextView groupbuy_change_verified_send;
	@InjectByName
	private EditText groupbuy_change_verified_code;
	@InjectByName
	private TextView groupbuy_change_commit_but;
	
	/**
	 * Replaced by each startTimeTask call; codeError cancels whichever timer is current.
	 */
	private Timer timer = new Timer();
	private TimerTask task;
	/**
	 * Seconds left in the countdown. It is decremented on the timer thread and read by handler for
	 * the button label.
	 */
	private int TIME = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupbuy_change_phone_layout);
		Injection.init(this);
		initView();
		setLisenter();
	}
	
	@Override
	public void initActionBar() {
		super.initActionBar();
		actionBar.setBackgroundColor(getResources().getColor(R.color.main_color));
		actionBar.setTitleColor(Color.parseColor("#ffffff"));
		actionBar.removeMenu(-2);
		actionBar.setActionView(R.drawable.navbar_icon_white_3x);
		actionBar.setTitle("更改手机号码");
	}
	
	
	@SuppressWarnings("deprecation")
	private void initView(){
		// Pixel radius used for every corner; setCornerRadii takes eight values, an x and a y
		// radius per corner.
		int corner = Util.toDip(5);
		GradientDrawable send_gd_pre = new GradientDrawable();
		send_gd_pre.setColor(Color.parseColor("#c6c6c6"));
		send_gd_pre.setStroke(Util.toDip(1), Color.parseColor("#23AEE6"));
		send_gd_pre.setCornerRadii(new float[]{corner,corner,corner,corner,corner,corner,corner,corner});
		// Passes a grey-filled, blue-outlined shape and the white shape from
		// geGradientDrawable(false) to Util.getButtonSelector to build the send button's
		// background.
		groupbuy_change_verified_send.setBackgroundDrawable(Util.getButtonSelector(send_gd_pre, geGradientDrawable(false), false));
	}
	
	/**
	 * Builds the white rounded send-button background and also sets the button's text colour to
	 * match: grey when isclick is true (countdown running), blue otherwise.
	 */
	public GradientDrawable geGradientDrawable(boolean isclick){
		int corner = Util.toDip(5);
		GradientDrawable gdBG = new GradientDrawable();
		gdBG.setColor(Color.WHITE);
		gdBG.setCornerRadii(new float[]{corner,corner,corner,corner,corner,corner,corner,corner});
		if(isclick){
			gdBG.setStroke(1, Color.parseColor("#999999"));
			groupbuy_change_verified_send.setTextColor(Color.parseColor("#999999"));
		}else{
			gdBG.setStroke(1, Color.parseColor("#23AEE6"));
			groupbuy_change_verified_send.setTextColor(Color.parseColor("#23AEE6"));
		}
		return gdBG;
	}
	
	private void setLisenter(){
		groupbuy_change_verified_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String phone = groupbuy_change_verified_phone.getText().toString();
				if(TextUtils.isEmpty(phone)){
					showToast("请输入手机号");
				}else{
					if(CheckUtil.checkPHONE(phone)){
						Util.hideSoftInput(groupbuy_change_verified_phone);
						// The countdown starts before the request, so the button is already
						// unclickable while the code is being sent.
						startTimeTask();
						GroupBuyApi.sendCodeAction(mContext, phone, new GroupBuyApi.SendCodeListener() {
							@Override
							public void codeError() {
								Message msg = new Message();
								// Cancelling stops further ticks, and message 0 then restores the
								// button. msg.what defaults to 0, so the reset message is sent
								// either way.
								if(timer != null){
									msg.what = 0;
									timer.cancel();
								}
								handler.sendMessage(msg);
							}
						});
					}else{
						showToast("请输入正确格式的手机号");
					}
				}
				
			}
		});
		
		groupbuy_change_commit_but.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String phone = groupbuy_change_verified_phone.getText().toString();
				final String code = groupbuy_change_verified_code.getText().toString();
				// Phone and code are passed exactly as typed.
				GroupBuyApi.confirmCodeAction(mContext, phone, code, new GroupBuyApi.CollectGoodsListener() {
					@Override
					public void success() {
						// The new number is stored in the static Variable field before the
						// activity finishes.
						Variable.SETTING_USER_MOBILE = phone;
						finish();
					}
				});
			}
		});
	}
	
	/**
	 * Created on the main thread together with the activity, so handleMessage runs there and may
	 * touch views. A what of 0 resets the button; a what of 1 shows the seconds left.
	 */
	private Handler handler = new Handler(){
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				groupbuy_change_verified_send.setBackgroundDrawable(geGradientDrawable(false));
				// Only this branch makes the button clickable again after startTimeTask disabled
				// it.
				groupbuy_change_verified_send.setClickable(true);
				groupbuy_change_verified_send.setText("发送验证码");
				break;
			case 1:
				groupbuy_change_verified_send.setBackgroundDrawable(geGradientDrawable(true));
				groupbuy_change_verified_send.setText("重新获取(" + TIME + ")");
				break;
			}
		}
	};
	
	
	private void startTimeTask() {
		// Trace: the first tick runs at once (delay 0) and drops TIME to 59, so the label reads
		// 59. Ticks follow every 1000 ms, and the 60th tick reaches 0, cancels the timer and
		// resets the button.
		TIME = 60;
		// A fresh Timer is needed because a cancelled Timer cannot schedule new tasks.
		timer = new Timer();
		task = new TimerTask() {
			public void run() {
				Message msg = new Message();
				TIME--;
				if (TIME == 0) {
					msg.what = 0;
					timer.cancel();
				}else{
					msg.what = 1;
				}
				handler.sendMessage(msg);
			}
		};
		timer.schedule(task, 0, 1000);
		groupbuy_change_verified_send.setClickable(false);
	}
}
