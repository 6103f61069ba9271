/*
 * Shows the signed-in user's profile: nickname, points, level and its progress, check-in state,
 * avatar and a masked bound phone number. On each resume with a non-empty token, it first draws
 * the stored SettingBean whose access_token matches. It then asks the server for the member
 * record, redraws with it and replaces the stored row. The fields bean, type, tel and isSign are
 * filled while drawing, and onClick reads them to feed the edit, phone-binding and check-in flows.
 * The check-in and avatar-upload callbacks call getUserInfo again so the screen shows the server's
 * new state.
 */
package com.zenbefen.android.wuxiwireless.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.SettingBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CircleImageView;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.mine.MineFragment;
import com.zenbefen.android.wuxiwireless.mine.MineUtil;
import com.zenbefen.android.wuxiwireless.setting.AboutActivity;
import com.zenbefen.android.wuxiwireless.utils.InitUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UserCenterActivity extends BaseDetailActivity implements
		View.OnClickListener {

	protected final boolean mIsKitKat = Build.VERSION.SDK_INT >= 19;

	private TextView mLevelTv;
	private TextView mLevelDetailTv;
	private CircleImageView mAvatarImg;
	private ProgressBar mProBar;
	private TextView mNameTv;
	private TextView mCheckInTv;
	private TextView mJiFenTv;
	private TextView mDuihuanTv;
	private LinearLayout mLevelLayout;
	private LinearLayout mUpdateLayout;
	private LinearLayout mBindLayout;
	private TextView mBindTelTv;

	private String tel;
	private SettingBean bean;
	private String type = "";
	/**
	 * Rate of the last animated level progress; it starts at 0, so a rate of 0 never starts an
	 * animation.
	 */
	private float pro = 0;
	/**
	 * Parsed check-in flag, where 0 means not yet checked in; onClick passes it to
	 * MineUtil.goCheckIn.
	 */
	private int isSign;

	private MineUtil mMineUtil;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.user_center, false);
		LoginActivity.clearLoginActivities();
		// Adds this instance to the static MineFragment.activityList, which outlives the activity.
		MineFragment.activityList.add(this);

		mMineUtil = new MineUtil(mContext, fdb, mSharedPreferenceService);

		initView();
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("个人中心");
	}

	public static final int TIMEDELAY = 2000;

	private void initView() {
		this.mAvatarImg = (CircleImageView) findViewById(R.id.user_center_head_img);
		this.mNameTv = (TextView) findViewById(R.id.user_center_name_tv);
		this.mDuihuanTv = (TextView) findViewById(R.id.user_center_duihuan);
		this.mLevelTv = (TextView) findViewById(R.id.user_center_level_tv);
		this.mLevelDetailTv = (TextView) findViewById(R.id.user_center_level_detial_tv);
		this.mCheckInTv = (TextView) findViewById(R.id.user_center_check_tv);
		this.mJiFenTv = (TextView) findViewById(R.id.user_center_jifen_tv);
		this.mLevelLayout = (LinearLayout) findViewById(R.id.user_level_layout);
		this.mUpdateLayout = (LinearLayout) findViewById(R.id.user_center_update_layout);
		this.mBindLayout = (LinearLayout) findViewById(R.id.user_center_bind_layout);
		this.mProBar = (ProgressBar) findViewById(R.id.user_center_level_pro);
		this.mBindTelTv = (TextView) findViewById(R.id.user_center_bind_tel_tv);

		this.mAvatarImg.setOnClickListener(this);
		this.mCheckInTv.setOnClickListener(this);
		this.mDuihuanTv.setOnClickListener(this);
		this.mLevelLayout.setOnClickListener(this);
		this.mUpdateLayout.setOnClickListener(this);
		this.mBindLayout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a token, no database lookup or network request is made and the views keep their
		// layout defaults.
		if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			getUserFromDB();
		}
	}

	private void getUserFromDB() {
		// 转义单引号，避免拼接到查询条件中出错
		List<SettingBean> list = fdb.findAllByWhere(SettingBean.class,
				"access_token='" + Variable.SETTING_USER_TOKEN.replace("'", "''") + "'");
		// The stored record is drawn at once so the screen is filled while the request is pending;
		// getUserInfo runs whether or not a row was found.
		if (list != null && list.size() > 0) {
			SettingBean bean = list.get(0);
			if (bean != null) {
				this.bean = bean;
				type = bean.getType();
				showData2View(bean);
			}
		}
		getUserInfo();
	}

	private void getUserInfo() {
		String url = Util.getUrl("m_member.php?access_token="
				+ Variable.SETTING_USER_TOKEN, null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String t) {
				try {
					// Only the first parsed record is used; an empty list or a parse error throws,
					// the exception is swallowed and the screen keeps what it last drew.
					SettingBean bean = (SettingBean) JsonUtil.getSettingList(t).get(0);
					if (bean != null) {
						UserCenterActivity.this.bean = bean;
						// The token is written into the bean before saving, so the access_token
						// query in getUserFromDB can find this row on the next resume.
						bean.setAccess_token(Variable.SETTING_USER_TOKEN);
						type = bean.getType();
						showData2View(bean);
						InitUtil.setVariableDate(bean);
						// Every stored SettingBean row is deleted first, so the table holds only
						// this one record.
						fdb.deleteByWhere(SettingBean.class, null);
						fdb.save(bean);
					}
				} catch (Exception e) {
				}
			}

		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				// Picks between the no-connection and the general error message based on current
				// connectivity.
				if (!Util.isConnected()) {
					showToast(getResources().getString(R.string.no_connection));
				} else {
					showToast(getResources()
							.getString(R.string.error_connection));
				}
			}
		});
	}

	@SuppressLint("NewApi")
	private void showData2View(SettingBean bean) {
		// Copied to the global before any empty check, so a record without a phone sets the global
		// to that value too.
		Variable.SETTING_USER_MOBILE = bean.getPhone();
		// 昵称
		if (!TextUtils.isEmpty(bean.getNick_name())) {
			mNameTv.setText(bean.getNick_name());
		}
		// 积分
		if (!TextUtils.isEmpty(bean.getCredit1())) {
			mJiFenTv.setText(bean.getCredit1());
		}
		// 等级
		if (!TextUtils.isEmpty(bean.getNextgraderate())) {
			mLevelLayout.setVisibility(View.VISIBLE);
			// The animation restarts only when the rate changes, so repeated refreshes with the
			// same value do not reset the bar. A non-numeric rate falls back to 0.
			float rate;
			try {
				rate = Float.valueOf(bean.getNextgraderate());
			} catch (Exception e) {
				rate = 0;
			}
			// Example: the first record with rate "0.45" changes pro from 0 to 0.45 and animates;
			// a later refresh with "0.45" leaves the bar as it is.
			if (pro != rate) {
				pro = rate;
				startProgressAnim();
			}
		} else {
			mLevelLayout.setVisibility(View.INVISIBLE);
		}
		// 等级名称 是否有个数值
		if (!TextUtils.isEmpty(bean.getGraname())) {
			if (!TextUtils.isEmpty(bean.getDigital())) {
				this.mLevelTv.setText(bean.getGraname() + "  "
						+ bean.getDigitalname());
			} else {
				this.mLevelTv.setText(bean.getGraname());
			}
		}
		// 累计经验值
		if (!TextUtils.isEmpty(bean.getNextgrade())) {
			mLevelDetailTv.setText(bean.getNextgrade());

		}
		// 签到 0未签到
		if (!TextUtils.isEmpty(bean.getIsSign())) {

			try {
				// A non-numeric flag is treated as 0, so the button shows the not-checked-in
				// state.
				isSign = Integer.valueOf(bean.getIsSign());
			} catch (Exception e) {
				isSign = 0;
			}

			if (isSign == 0) {
				mCheckInTv.setText("签到");
				mCheckInTv.setAlpha(1f);
				mCheckInTv.setTextColor(Color.parseColor("#ffffff"));
			} else {
				mCheckInTv.setText("已签到");
				// The checked-in state keeps the white text but dims the button to 30% opacity.
				mCheckInTv.setAlpha(0.3f);
				mCheckInTv.setTextColor(Color.parseColor("#ffffff"));
			}
		}
		// 头像
		if (!TextUtils.isEmpty(bean.getAvatar())) {

			// The avatar is requested at 200 by 200 with info_user_avatar as the placeholder.
			ImageLoaderUtil.loadingImg(mContext, bean.getAvatar(), mAvatarImg,
					R.drawable.info_user_avatar, 200, 200);

		}
		if (!TextUtils.isEmpty(bean.getPhone())) {
			tel = bean.getPhone();
			try {
				// Keeps the first three and the characters at indexes 7 to 10, e.g. "12345678901"
				// becomes "123****8901"; a number shorter than 11 characters throws and the label
				// is hidden instead.
				String telStr = tel.substring(0, 3) + "****"
						+ tel.substring(7, 11);
				mBindTelTv.setText("已绑定 " + telStr);
			} catch (Exception e) {
				mBindTelTv.setVisibility(View.INVISIBLE);
			}
		}

	}

	private void startProgressAnim() {
		// Resets the bar to 0 before each run, so every new rate animates from the start.
		mProBar.setProgress(0);
		final Timer mTimer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				// Runs on the Timer thread and reads pro on every tick, so a rate changed mid-run
				// moves the target; e.g. pro 0.45 gives a target of 450 steps.
				if (mProBar.getProgress() < pro * 1000) {
					mProBar.setProgress(mProBar.getProgress() + 1);
				} else {
					mTimer.cancel();
				}
			}
		};
		// First tick after 300 ms, then one step every 2 ms, so 450 steps take about 0.9 s after
		// the delay.
		mTimer.schedule(task, 300, 2);

	};

	@Override
	public void onClick(View v) {
		Intent levelIntent;
		switch (v.getId()) {
		case R.id.user_center_head_img:
			mMineUtil.goSelectUserAvatar();
			break;
		case R.id.user_level_layout:
			levelIntent = new Intent(mContext, AboutActivity.class);
			levelIntent.putExtra("JIFEN_QA", 2);
			startActivityB2T(levelIntent);
			break;
		case R.id.user_center_check_tv:
			// The current isSign is passed in, and after a check-in the member record is fetched
			// again to redraw the button and points.
			mMineUtil.goCheckIn(isSign, mCheckInTv,
					new MineUtil.CheckInActionListener() {
						@Override
						public void checkInAction() {
							getUserInfo();
						}
					});
			break;
		case R.id.user_center_update_layout:
			Intent intent = new Intent(mContext, UpdateInfoActivity.class);
			Bundle bundle = new Bundle();
			// bean is null if neither the database nor the server has supplied a record yet; type
			// is "" in that case.
			bundle.putSerializable("bean", bean);
			intent.putExtra("bean", bundle);
			intent.putExtra("type", type);
			startActivity(intent);
			break;
		case R.id.user_center_bind_layout:
			Intent bindIntent = new Intent(mContext, CheckPhoneActivity.class);
			bindIntent.putExtra("from", true);
			Bundle b = new Bundle();
			b.putSerializable("telBean", bean);
			bindIntent.putExtra("telBean", b);

			// old_num is added only when a phone number has been drawn from a record.
			if (!TextUtils.isEmpty(tel)) {
				bindIntent.putExtra("old_num", tel);
			}
			startActivity(bindIntent);
			break;
		}
	}

	@Override
	public void goBack() {
		MineFragment.go2SettingFragment();
		overridePendingTransition(R.anim.anim_fade_in, R.anim.slide_out_right);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera or gallery result goes to MineUtil, which calls back after the avatar upload
		// so getUserInfo can reload the profile.
		mMineUtil
				.goHandelAvatarFile(mAvatarImg, requestCode, resultCode, data,
						new MineUtil.UploadUserAvatarListener() {
							@Override
							public void uploadUserAvatar() {
								getUserInfo();
							}
						});
	}

}
