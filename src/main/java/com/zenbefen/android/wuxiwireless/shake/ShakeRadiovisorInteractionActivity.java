/*
 * Runs a shake-to-win screen: a shake starts a looping sound and an icon animation, then after a
 * delay either asks the server for a prize or draws a local random result, and shows it in a
 * bottom popup. Trial mode (no activity id in the extras) always draws locally. A real session
 * needs a login token, and can still fall back to a local no-prize result by probability, on empty
 * server data or on a server error. The flags running, isActive and needReShake are shared by the
 * shake listener, the delayed handlers and the lifecycle methods. They block a second shake while
 * one is pending and drop results that arrive after a pause or after the instructions page was
 * opened. Closing the popup re-enables shaking, and a coin prize spins four digit wheels before
 * setting them to the won amount.
 */
package com.zenbefen.android.wuxiwireless.shake;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseActivity;
import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.listener.CurrentLocationListener;
import com.zenbefen.android.library.basewx.utils.ConvertUtils;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.LocationUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.setting.AboutActivity;
import com.zenbefen.android.wuxiwireless.shake.util.CircleRotateImageView;
import com.zenbefen.android.wuxiwireless.shake.util.CircleWaveView;
import com.zenbefen.android.wuxiwireless.shake.util.ScrollAlwaysTextView;
import com.zenbefen.android.wuxiwireless.shake.util.ShakeListener;
import com.zenbefen.android.wuxiwireless.shake.util.ShakeRadiovisorBean;
import com.zenbefen.android.wuxiwireless.shake.util.ShakeRadiovisorJsonUtil;
import com.zenbefen.android.wuxiwireless.shake.util.ShakeRadiovisorUtils;
import com.zenbefen.android.wuxiwireless.shake.util.SpannableStringUtil;
import com.zenbefen.android.wuxiwireless.shake.wheel.WheelView;
import com.zenbefen.android.wuxiwireless.user.LoginUtil;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ShakeRadiovisorInteractionActivity extends BaseDetailActivity {
	/**
	 * Accent colour for the state banner, tips, wave views and popup buttons; setParameter and
	 * initPopLayout read it, so it is assigned in onCreate before they run.
	 */
	private int bt_color;// 按钮常亮色
	/**
	 * Bottom margin in pixels given to shake_main2 while the popup is shown, computed once in
	 * onCreate from the screen height.
	 */
	private int marginBottom;
	private SoundPool soundPool;
	private int soundId_2;// 摇动音效
	/**
	 * Stream id of the last play call, so later stop calls target that looping stream; it holds
	 * the sound id until the first play.
	 */
	private int playing_sounds_id;

	@InjectByName
	private ImageView shake_icon_bg;
	@InjectByName
	private ImageView shake_icon;
	@InjectByName
	private ScrollAlwaysTextView shake_state;
	@InjectByName
	private TextView shake_tip1;
	@InjectByName
	private TextView shake_tip2;
	@InjectByName
	private CircleWaveView circleWaveView;
	@InjectByName
	private CircleRotateImageView shake_voice;
	@InjectByName
	private RelativeLayout shake_main;

	@InjectByName
	private CircleWaveView circleWaveView2;
	@InjectByName
	private ImageView shake_icon_bg2;
	@InjectByName
	private ImageView shake_icon2;
	@InjectByName
	private RelativeLayout shake_main2;

	private boolean just_try;// 试玩标志，true：说明为试玩
	private String title;// 摇一摇标题（节目名称），展示给用户
	/**
	 * Filled only by showTicket and passed to the details screen together with win_temp_id.
	 */
	private String current_ticket_id;// 当前获得的奖品id，用于“查看详情”中传递，以便查询相关获奖记录
	private String win_temp_id;// 防伪码
	/**
	 * Normalised to an empty string in onCreate so it can be concatenated into both request URLs.
	 */
	private String co_attend_password = "";
	private String co_request_probality = "";
	/**
	 * Percentage from 0 to 100; a real shake goes to the server only when a random draw in 0..100
	 * is not above it, so the default 100 always asks the server.
	 */
	private int request_probality = 100;
	/**
	 * Empty until copied from Variable or filled by the asynchronous location callback; sent with
	 * the result request.
	 */
	private String latitude = "";
	private String longitude = "";

	private PopupWindow pop;
	private View popView;
	/**
	 * Popup height in pixels (400dp), also the base of the proportional sizes in setLayoutParams.
	 */
	private int h;
	private RelativeLayout result_main_rl;
	private ImageView result_shake_icon_bg;
	private ImageView result_shake_icon;
	private TextView result_tip;
	private RelativeLayout result_none_rl;
	private ImageView result_none_rl_iv;
	private RelativeLayout result_rl;
	private LinearLayout result_coins_ll;
	private ImageView result_coins_ll_iv;
	private LinearLayout result_ticket_ll;
	private ImageView result_ticket_left_iv;
	private LinearLayout result_ticket_right_ll;
	private TextView result_ticket_name;
	private TextView result_ticket_brief;
	private TextView result_ok_tv;
	private LinearLayout result_bottom_ll;
	private LinearLayout result_presant_ll;
	private LinearLayout result_again_ll;
	private RelativeLayout result_shake_main;

	private LinearLayout wheel_ll;
	private WheelView wheel_1;
	private WheelView wheel_2;
	private WheelView wheel_3;
	private WheelView wheel_4;

	private Animation anim;
	private Animation anim_once;

	public final int MENU_SHARE = 3;
	/**
	 * True only after showTicket; every other result path resets it, so the OK button opens
	 * details only for a server ticket.
	 */
	private boolean can_go_next = false;// 是否可以点击“查看详情”
	private ShakeListener mShakeListener = null;
	/**
	 * True when a new shake may start; cleared when a shake begins, set again when the popup is
	 * dismissed, on resume, or when a request fails with no connection.
	 */
	private boolean running = true;
	/**
	 * False between onPause and onResume; delayed callbacks check it before showing anything.
	 */
	private boolean isActive = true;
	private boolean showSound = true;
	private TextView result_myrecord;
	private TextView result_again;
	/**
	 * Set when the instructions page opens so a result still pending is discarded; cleared when
	 * the next shake starts.
	 */
	private boolean needReShake = false;

	public ShakeRadiovisorInteractionActivity() {
	}

	public ShakeRadiovisorInteractionActivity(String title) {
	}

	private String activity_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The steps below depend on order: views must be injected before setParameter touches
		// them, and initPop must build the popup views before the layout and listener setup uses
		// them.
		super.onCreate(savedInstanceState);

		// Must be computed before initPop, which uses it as the popup height.
		h = Util.dip2px(400);

		setContentView(R.layout.shake_radiovisor);

		// Fills the fields marked @InjectByName; every injected view used below needs this to run
		// first.
		Injection.init(this);// 使用注解

		// Paired with the unregisterReceiver call in onDestroy.
		LoginUtil.getInstance().registerReceiver(mContext);

		// Example at 3x density with HEIGHT 1920 and a 60px status bar: 1920 - 60 - (1920 - 1125)
		// * 2 + 135 = 405 px.
		marginBottom = Variable.HEIGHT - ShakeRadiovisorUtils.getStatusBarHeight2(this) - (Variable.HEIGHT - Util.dip2px(375)) * 2 + Util.dip2px(45);

		mShakeListener = new ShakeListener(this);

		anim = AnimationUtils.loadAnimation(mContext, R.anim.shake_anim);
		anim_once = AnimationUtils.loadAnimation(mContext, R.anim.shake_anim_once);

		// 初始化数据
		Bundle bd = getIntent().getExtras();
		// With no extras activity_id stays null, which makes the screen run in trial mode.
		if (bd != null) {
			activity_id = bd.getString("activity_id");
			title = bd.getString("title");
			co_attend_password = bd.getString("co_attend_password");
			co_request_probality = bd.getString("co_request_probality");
		}
		if (TextUtils.isEmpty(co_attend_password)) {
			co_attend_password = "";
		}
		if (!TextUtils.isEmpty(co_request_probality)) {
			// For example "30" gives 30; 100 is passed as the fallback for the conversion.
			request_probality = ConvertUtils.toInt(co_request_probality, 100);
		}
		just_try = TextUtils.isEmpty(activity_id);// 为空，说明是试一试

		bt_color = Color.rgb(255, 76, 131);// 默认颜色

		// 初始化布局参数
		setParameter();

		// 初始化pop布局
		initPop();

		// 初始化标题
		initMyTitle();

		// 初始化主界面布局参数
		setMainLayoutParams();
		// Both main layouts are positioned once here; later code only swaps their visibility.
		setMainLayoutParamsWithPop();

		// 添加监听
		setBaseListener();
		setPopListener();

		// 初始化音效
		initSound();

		shake_tip1.setVisibility(View.VISIBLE);

		if (just_try) {
			shake_tip1.setText("试玩所获奖品不计入个人账户");
			shake_tip2.setVisibility(View.INVISIBLE);
		} else {
			shake_tip1.setText("请根据电视提示摇动手机");
			shake_tip2.setText("您正在收看：" + title);
			shake_tip2.setVisibility(View.VISIBLE);
		}

		getWinningList();// 获取中奖信息

		shake_voice.resetRoatate();

		longitude = Variable.LNG;
		latitude = Variable.LAT;
		// A fresh location is requested only when a cached coordinate is missing; until its
		// callback arrives, a shake sends empty coordinates.
		if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
			onGetLocation();
		}
	}

	/**
	 * 改变标题并添加右边按钮
	 */
	private void initMyTitle() {
		// Sets the title and adds a 45dp instruction icon to the action bar under id MENU_SHARE.
		actionBar.setTitle("摇摇看");
		ImageView imageView = new ImageView(mContext);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		imageView.setLayoutParams(lp1);
		LinearLayout mIvShare = new LinearLayout(mContext);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(Util.dip2px(45), Util.dip2px(45));
		// lp1 is the object already attached to imageView, so margins set after setLayoutParams
		// still take effect at layout.
		lp1.setMargins(Util.toDip(10), Util.toDip(10), Util.toDip(10), Util.toDip(10));
		mIvShare.setLayoutParams(lp2);
		mIvShare.addView(imageView);
		imageView.setImageResource(R.drawable.shakeradiovisor_instruction);// 玩法说明
		actionBar.addMenu(MENU_SHARE, mIvShare, false);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		// Opening the instructions sets needReShake first, so a result still pending behind the
		// delays is not shown over the new page.
		switch (mid) {
			case MENU_SHARE:
				needReShake = true;
				Intent levelIntent = new Intent(mContext, AboutActivity.class);// 借用“关于”作为显示页
				levelIntent.putExtra("JIFEN_QA", 4);
				((BaseActivity) mContext).startActivityB2T(levelIntent);
				break;

			default:
				super.onMenuClick(mid, v);
				break;
		}
	}

	/**
	 * 初始化布局参数
	 */
	private void setParameter() {
		shake_state.setBackgroundDrawable(SpannableStringUtil.myCustomShape(150, bt_color, 0, 0));
		shake_tip1.setTextColor(bt_color);
		shake_tip2.setTextColor(bt_color);
		circleWaveView.setWaveColor(bt_color);
		circleWaveView2.setWaveColor(bt_color);
	}

	/**
	 * 获取中奖列表
	 */
	private void getWinningList() {
		// Loads the recent winners for the scrolling banner; the password is sent as a query
		// parameter.
		String url_getWinningList = Util.getUrlForShake("http://lottery-api.example?m=Apilottery&c=win_record_now&password=" + co_attend_password, null);

		mDataRequestUtil.request(url_getWinningList, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String data) {
				// An invalid, empty or failed response hides the banner instead of leaving old
				// text in it.
				if (!ValidateHelper.isHogeValidData(mContext, data, false)) {
					Util.setVisibility(shake_state, View.INVISIBLE);
				} else {
					ArrayList<ShakeRadiovisorBean> dataBean = ShakeRadiovisorJsonUtil.getWinningList(data);
					if (dataBean == null || dataBean.size() <= 0) {
						Util.setVisibility(shake_state, View.INVISIBLE);
					} else {
						setWinningListData2View(dataBean);
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String errorMsg) {
				Util.setVisibility(shake_state, View.INVISIBLE);
			}
		});
	}

	/**
	 * 将中奖数据转换成直播显示
	 */
	protected void setWinningListData2View(ArrayList<ShakeRadiovisorBean> bean) {
		// Two winners (A, X) and (B, Y) give "A 摇到了 X   B 摇到了 Y   " as one scrolling line.
		String content = "";
		int size = bean.size();
		for (int i = 0; i < size; i++) {
			content = content + bean.get(i).getUser_name() + " 摇到了 " + bean.get(i).getTitle() + "   ";
		}
		shake_state.setText(content);
		Util.setVisibility(shake_state, View.VISIBLE);
	}

	/**
	 * 设置点击相关listener
	 */
	private void setPopListener() {
		// 点击确定按钮的响应
		result_ok_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing first runs the dismiss listener, which sets running again and
				// restores the main layout.
				pop.dismiss();
				// Only a real session holding a server ticket opens the details screen; trial and
				// other results just close the popup.
				if (!just_try && can_go_next) {
					Intent intent = new Intent(mContext, ShakeRadiovisorWinningInformationActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("id", current_ticket_id);
					bundle.putString("win_temp_id", win_temp_id);
					bundle.putBoolean("from_shake", true);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

		result_presant_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the win records after 300 ms; without a token it shows a toast, waits 2 s,
				// opens login, and opens the records from the login callback.
				pop.dismiss();
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
							showToast("请先登录", 0);
							new Handler() {

								@Override
								public void handleMessage(Message msg) {
									LoginUtil.getInstance().goLogin(mContext, new LoginUtil.ILoginCallBackListener() {

										@Override
										public void loginCallBack(Context mContext) {
											startActivity(new Intent(ShakeRadiovisorInteractionActivity.this, ShakeRadiovisorWinRecordActivity.class));
										}
									});
								}

							}.sendEmptyMessageDelayed(0, 2000);

						} else {
							startActivity(new Intent(ShakeRadiovisorInteractionActivity.this, ShakeRadiovisorWinRecordActivity.class));
						}
					}
				}, 300);
			}
		});

		// 点击“再摇一摇”
		result_again_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
	}

	/**
	 * 设置摇一摇监听
	 */
	private void setBaseListener() {
		// onShakeOver is left empty; all work happens in onShake.
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

			@Override
			public void onShakeOver() {
			}

			@Override
			public void onShake() {
				// A real session without a token never starts a draw; it prompts, then opens login
				// 2 s later.
				if (!just_try && TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
					showToast("请登录后再进行摇一摇操作", 0);
					new Handler() {

						@Override
						public void handleMessage(Message msg) {
							LoginUtil.getInstance().goLogin(mContext, null);
						}

					}.sendEmptyMessageDelayed(0, 2000);
				} else if ((pop == null || !pop.isShowing()) && running && isActive) {
					mShakeListener.stop();// 屏蔽摇动响应
					mShakeListener.start();
					shake_icon.startAnimation(anim);

					// Cleared before any delay so that further shakes during the 1 s wait and the
					// request are ignored.
					running = false;// 摇一摇请求进行中

					needReShake = false;

					if (showSound) {
						// Loop count -1 repeats the sound until stop is called with this stream
						// id.
						playing_sounds_id = soundPool.play(soundId_2, 1, 1, 0, -1, 1);
					}

					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							if (just_try) {
								// A draw in 0..999 taken modulo 5 in setLocalResult gives each of
								// the five trial outcomes exactly 200 values.
								getShakeResultLocal(getRandom(1000));
							} else {
								// getRandom(101) gives 0..100; with request_probality 30, draws
								// 31..100 skip the server and use result 9, which maps to "no
								// prize".
								if (getRandom(101) > request_probality) {
									getShakeResultLocal(9);
								} else {
									getShakeResult();
								}
							}
						}

					}, 1000);
				}
			}
		});

		shake_voice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSound = !showSound;
				if (!showSound) {
					if (!running) {
						soundPool.stop(playing_sounds_id);
					}
					shake_voice.setImageResource(R.drawable.shakeradiovisor_silent);
				} else {
					shake_voice.setImageResource(R.drawable.shakeradiovisor_voice);
				}
			}
		});
	}

	/**
	 * 获取随机数
	 */
	private int getRandom(int maxCount) {
		// Returns a value from 0 up to maxCount - 1; maxCount must be positive or nextInt throws.
		Random random = new Random();
		int result = random.nextInt(maxCount);
		return result;
	}

	/**
	 * 用本地随机数模拟一次摇一摇，获取随机结果
	 */
	protected void getShakeResultLocal(final int result) {
		// Waits 2 s, then shows the result only if the screen is still active and the instructions
		// were not opened meanwhile.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isActive && !needReShake) {
					setLocalResult(result);
					pop.showAtLocation(shake_voice, Gravity.BOTTOM, 0, 0);
					shake_main.setVisibility(View.INVISIBLE);// 暂时用gone的话，因主界面是相对布局而非线性布局，main_rl2会固定在布局最下部
					shake_main2.setVisibility(View.VISIBLE);
					shake_icon.clearAnimation();

					if (showSound) {
						if (isActive) {
							soundPool.stop(playing_sounds_id);
						}
					}
				}
			}

		}, 2000);
	}

	/**
	 * Maps count % 5 to a result: 0, 1 and 2 show demo prizes, 3 shows count as coins, 4 shows no
	 * prize. For example, 738 % 5 = 3, so the wheels end on 0, 7, 3, 8.
	 */
	private void setLocalResult(int count) {
		result_tip.setText("恭喜您，中奖啦！");
		result_ticket_brief.setText("说明：本奖品仅作试玩展示用，不计入个人账号，不可作为兑奖凭证。");
		// All result sections are hidden first so nothing from the previous popup stays visible.
		Util.setVisibility(result_none_rl, View.GONE);
		Util.setVisibility(result_coins_ll, View.GONE);
		Util.setVisibility(result_rl, View.GONE);

		switch (count % 5) {
			case 0:
				result_ticket_left_iv.setImageResource(R.drawable.shakeradiovisor_apple_watch);
				result_ticket_name.setText("苹果Apple Watch国行运动版1个");
				Util.setVisibility(result_ticket_ll, View.VISIBLE);
				Util.setVisibility(result_rl, View.VISIBLE);
				break;
			case 1:
				result_ticket_left_iv.setImageResource(R.drawable.shakeradiovisor_ticket);
				result_ticket_name.setText("最新电影票兑换券2张");
				Util.setVisibility(result_ticket_ll, View.VISIBLE);
				Util.setVisibility(result_rl, View.VISIBLE);
				break;
			case 2:
				result_ticket_left_iv.setImageResource(R.drawable.shakeradiovisor_cash);
				result_ticket_name.setText("商城现金抵用券\u00a5500");
				Util.setVisibility(result_ticket_ll, View.VISIBLE);
				Util.setVisibility(result_rl, View.VISIBLE);
				break;
			case 3:
				showCoinsResult(count + "");
				break;
			case 4:
				showNothing(null);
				break;
			default:
				showNothing(null);
				break;
		}

		result_ok_tv.setText("好的，我知道了");
		// Trial results never open the details screen.
		can_go_next = false;
	}

	/**
	 * 调用接口判断中奖结果
	 */
	protected void getShakeResult() {
		// Sends the token, password, activity id and the current coordinates to ask whether this
		// shake wins.
		String url_getShakeResult = Util.getUrlForShake("http://lottery-api.example?m=Apilottery&c=is_win" + "&access_token=" + Variable.SETTING_USER_TOKEN + "&co_attend_password=" + co_attend_password + "&activity_id=" + activity_id
				+ "&baidu_latitude=" + latitude + "&baidu_longitude=" + longitude, null);
		mDataRequestUtil.request(url_getShakeResult, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(final String data) {
				// The server result is shown 2 s after it arrives, and is dropped if the
				// instructions page opened meanwhile.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!needReShake) {
							showShakeResult(data);
						}
					}
				}, 2000);
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String errorMsg) {
				// With no connection the draw is abandoned: the sound and animation stop and
				// running is set so the user can shake again.
				if (!Util.isConnected()) {
					showToast(R.string.error_connection, 100);
					if (showSound) {
						soundPool.stop(playing_sounds_id);
					}
					running = true;
					shake_icon.clearAnimation();
				} else if (!needReShake) {
					// With a connection but a failed request, the user still gets a local "no
					// prize" result.
					getShakeResultLocal(9);// 使用本地随机
				}
			}
		});
	}

	/**
	 * 解析结果并显示获奖情况
	 */
	protected void showShakeResult(String data) {
		if (isActive) {
			// An empty body, "[]", an empty JSON string or "null" counts as no answer and falls
			// back to a local "no prize".
			if (!TextUtils.isEmpty(data) && !data.equals("[]") && !data.equals("\"\"") && !data.equalsIgnoreCase("null")) {
				if (showSound) {
					soundPool.stop(playing_sounds_id);
				}

				ShakeRadiovisorBean bean = ShakeRadiovisorJsonUtil.getShakeWin(data);
				showShakeResultPop(bean);
			} else {
				// 随机抽取结果
				getShakeResultLocal(9);// 使用本地随机
			}
		}
	}

	/**
	 * 判断结果，并展示pop
	 */
	protected void showShakeResultPop(ShakeRadiovisorBean bean) {
		if (isActive) {
			if (bean != null) {
				// Any code other than "0" is shown as a message; with code "0", types 1 and 2 are
				// tickets and type 3 is coins.
				if (!TextUtils.equals("0", bean.getCode())) {
					showNothing(bean);
				} else if (TextUtils.equals("1", bean.getType()) || TextUtils.equals("2", bean.getType())) {
					showTicket(bean);
				} else if (TextUtils.equals("3", bean.getType())) {
					showCoins(bean);
				} else {
					showNothing(bean);// 除了code==0和1,2,3型外，其它均视为提示语显示
				}
			} else {
				showNothing(bean);
			}

			if (isActive) {
				// Opens the popup at the bottom and swaps to the layout that leaves room for it.
				pop.showAtLocation(shake_voice, Gravity.BOTTOM, 0, 0);
				shake_main.setVisibility(View.INVISIBLE);// 暂时用gone的话，因主界面是相对布局而非线性布局，main_rl2会固定在布局最下部
				shake_main2.setVisibility(View.VISIBLE);
				shake_icon.clearAnimation();
			}
		}
	}

	/**
	 * 结果为提示语显示
	 */
	private void showNothing(ShakeRadiovisorBean bean) {
		// Uses the server message when there is one; a null bean or a blank message shows the
		// default text.
		if (bean != null && !TextUtils.isEmpty(bean.getMsg())) {
			result_tip.setText(bean.getMsg());
		} else {
			result_tip.setText("很遗憾，没有得奖！");
		}

		can_go_next = false;
		Util.setVisibility(result_none_rl, View.VISIBLE);
		Util.setVisibility(result_rl, View.GONE);
	}

	/**
	 * 显示奖券信息
	 */
	private void showTicket(ShakeRadiovisorBean bean) {
		// Keeps the ids the OK button passes to the details screen; the button text changes to
		// "查看详情" to match.
		current_ticket_id = bean.getId();
		win_temp_id = bean.getWin_temp_id();
		result_tip.setText(bean.getMsg());
		can_go_next = true;
		result_ok_tv.setText("查看详情");

		// Without an image URL a default picture is shown.
		if (bean.getIndexpic() != null) {
			ShakeRadiovisorUtils.loadImage(mContext, bean.getIndexpic(), result_ticket_left_iv, Util.toDip(60), Util.toDip(60), 0);
		} else {
			result_ticket_left_iv.setImageResource(R.drawable.default_bg);
		}
		result_ticket_name.setText(TextUtils.isEmpty(bean.getTitle()) ? "" : bean.getTitle());
		result_ticket_brief.setText(TextUtils.isEmpty(bean.getBrief()) ? "" : bean.getBrief());

		Util.setVisibility(result_none_rl, View.GONE);
		Util.setVisibility(result_rl, View.VISIBLE);
		Util.setVisibility(result_coins_ll, View.GONE);
		Util.setVisibility(result_ticket_ll, View.VISIBLE);
	}

	/**
	 * 显示金币数
	 */
	private void showCoins(ShakeRadiovisorBean bean) {
		can_go_next = false;
		result_tip.setText(bean.getMsg());
		// The won amount arrives as text; getCoins spreads its digits across the wheels.
		showCoinsResult(bean.getWin_value().trim());
	}

	/**
	 * 显示金币转盘，转动后停在对应数字
	 */
	private void showCoinsResult(final String count) {
		result_ok_tv.setText("好的，我知道了");
		Util.setVisibility(result_none_rl, View.GONE);
		Util.setVisibility(result_rl, View.VISIBLE);
		Util.setVisibility(result_coins_ll, View.VISIBLE);
		Util.setVisibility(result_ticket_ll, View.GONE);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Each wheel starts a long random scroll of 100 to 599 items; getCoins stops them
				// 1 s later, about 1.3 s after this method is called, and sets the final digits.
				wheel_1.scroll((int) (Math.random() * 500 + 100), 30000);
				wheel_2.scroll((int) (Math.random() * 500 + 100), 30000);
				wheel_3.scroll((int) (Math.random() * 500 + 100), 30000);
				wheel_4.scroll((int) (Math.random() * 500 + 100), 30000);
				getCoins(count);
			}
		}, 300);
	}

	/**
	 * 设置主界面布局参数(pop弹出后)
	 */
	private void setMainLayoutParamsWithPop() {
		RelativeLayout.LayoutParams main_lp2 = (RelativeLayout.LayoutParams) shake_main2.getLayoutParams();
		main_lp2.setMargins(0, 0, 0, marginBottom);
		shake_main2.setLayoutParams(main_lp2);
		// Centres the wave on the area above the bottom margin: half of the screen height minus
		// the status bar and marginBottom.
		circleWaveView2.resetY((Variable.HEIGHT - ShakeRadiovisorUtils.getStatusBarHeight2(this) - marginBottom) / 2);
	}

	/**
	 * 设置主界面布局参数(pop未弹出)
	 */
	private void setMainLayoutParams() {
		RelativeLayout.LayoutParams main_lp = (RelativeLayout.LayoutParams) shake_main.getLayoutParams();
		main_lp.setMargins(0, 0, 0, Util.dip2px(40));
		shake_main.setLayoutParams(main_lp);
		// Centres the wave on the screen height above the 40dp bottom margin.
		circleWaveView.resetY((Variable.HEIGHT - Util.dip2px(40)) / 2);
	}

	/**
	 * 展示转盘获奖情况
	 */
	private void getCoins(final String num) {
		// Right-aligns the last digits of num on the four wheels: "56" gives 0, 0, 5, 6 and
		// "56789" gives 6, 7, 8, 9; an empty value gives all zeros.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				wheel_1.stopScrolling();
				wheel_2.stopScrolling();
				wheel_3.stopScrolling();
				wheel_4.stopScrolling();
				int w1;
				int w2;
				int w3;
				int w4;

				if (TextUtils.isEmpty(num)) {
					startWheel(0, 0, 0, 0);
				} else {
					char[] c = num.toCharArray();
					if (c != null && c.length > 0) {
						w1 = -1;
						w2 = -1;
						w3 = -1;
						// Indexes count back from the last character; -1 marks a wheel with no
						// digit, which then shows 0.
						w4 = c.length - 1;
						if (c.length > 1) {
							w3 = c.length - 2;
						}
						if (c.length > 2) {
							w2 = c.length - 3;
						}
						if (c.length > 3) {
							w1 = c.length - 4;
						}
						startWheel(w1 == -1 ? 0 : Integer.parseInt(c[w1] + ""), w2 == -1 ? 0 : Integer.parseInt(c[w2] + ""), w3 == -1 ? 0 : Integer.parseInt(c[w3] + ""), w4 == -1 ? 0 : Integer
								.parseInt(c[w4] + ""));
					} else {
						startWheel(0, 0, 0, 0);
					}
				}
			}

		}, 1000);
	}

	private void initSound() {
		// Up to 10 streams on the music channel; the load runs in the background, so a very early
		// play may be silent.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
		soundId_2 = soundPool.load(mContext, R.raw.classical_shake, 1);
		playing_sounds_id = soundId_2;
		soundPool.setLoop(soundId_2, -1);// 循环播放，正无穷
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen stops the draw, the sound, the listener and the popup.
		stopShake();
	}

	private void stopShake() {
		if (!running) {
			running = false;
			if (showSound) {
				soundPool.stop(playing_sounds_id);
			}
		}
		// Pending delayed callbacks check this flag and do nothing once it is false.
		isActive = false;
		shake_icon.clearAnimation();
		if (mShakeListener != null) {
			mShakeListener.stop();
		}

		if (mShakeListener != null) {
			mShakeListener.stop();
		}

		// Dismissing here also runs the dismiss listener, which sets running again.
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
		resumeShake();
	}

	private void resumeShake() {
		// Lets the user shake again after resuming, even if a draw was interrupted by onPause.
		running = true;
		mShakeListener.start();
	}

	/**
	 * 初始化pop布局参数
	 */
	private void initPopLayout() {
		// All result_* and wheel fields come from this inflated view, so it must run before
		// setPopListener or any result method.
		popView = LayoutInflater.from(mContext).inflate(R.layout.shake_result_pop, null);
		result_main_rl = (RelativeLayout) popView.findViewById(R.id.result_main_rl);
		result_tip = (TextView) popView.findViewById(R.id.result_tip);
		result_none_rl = (RelativeLayout) popView.findViewById(R.id.result_none_rl);
		result_none_rl_iv = (ImageView) popView.findViewById(R.id.result_none_rl_iv);
		result_rl = (RelativeLayout) popView.findViewById(R.id.result_rl);
		result_coins_ll = (LinearLayout) popView.findViewById(R.id.result_coins_ll);
		result_coins_ll_iv = (ImageView) popView.findViewById(R.id.result_coins_ll_iv);
		result_ticket_ll = (LinearLayout) popView.findViewById(R.id.result_ticket_ll);
		result_ticket_left_iv = (ImageView) popView.findViewById(R.id.result_ticket_left_iv);
		result_ticket_right_ll = (LinearLayout) popView.findViewById(R.id.result_ticket_right_ll);
		result_ticket_name = (TextView) popView.findViewById(R.id.result_ticket_name);
		result_ticket_brief = (TextView) popView.findViewById(R.id.result_ticket_brief);
		result_ok_tv = (TextView) popView.findViewById(R.id.result_ok_tv);
		result_bottom_ll = (LinearLayout) popView.findViewById(R.id.result_bottom_ll);
		result_presant_ll = (LinearLayout) popView.findViewById(R.id.result_presant_ll);
		result_again_ll = (LinearLayout) popView.findViewById(R.id.result_again_ll);
		result_shake_main = (RelativeLayout) popView.findViewById(R.id.result_shake_main);
		result_shake_icon_bg = (ImageView) popView.findViewById(R.id.result_shake_icon_bg);
		result_shake_icon = (ImageView) popView.findViewById(R.id.result_shake_icon);

		result_myrecord = (TextView) popView.findViewById(R.id.result_myrecord);
		result_again = (TextView) popView.findViewById(R.id.result_again);

		wheel_ll = (LinearLayout) popView.findViewById(R.id.wheel_ll);
		wheel_1 = (WheelView) popView.findViewById(R.id.wheel_1);
		wheel_2 = (WheelView) popView.findViewById(R.id.wheel_2);
		wheel_3 = (WheelView) popView.findViewById(R.id.wheel_3);
		wheel_4 = (WheelView) popView.findViewById(R.id.wheel_4);
		Drawable drawable = SpannableStringUtil.myCustomShape(3, Color.WHITE, 1.0, 0, Color.WHITE);
		wheel_1.setWheelBackground(drawable);
		wheel_2.setWheelBackground(drawable);
		wheel_3.setWheelBackground(drawable);
		wheel_4.setWheelBackground(drawable);
		wheel_ll.setBackground(SpannableStringUtil.myCustomShape(4, Color.WHITE, 0.5, 0, Color.WHITE));

		result_shake_main.setVisibility(View.VISIBLE);

		// Each wheel starts at 0, is cyclic and disabled so the user cannot spin it, and shows one
		// digit at a time.
		initWheel(wheel_1, 0);
		initWheel(wheel_2, 0);
		initWheel(wheel_3, 0);
		initWheel(wheel_4, 0);

		result_tip.setTextColor(bt_color);
		result_presant_ll.setBackgroundDrawable(SpannableStringUtil.myCustomShape(150, Color.WHITE, 0.0, 1, bt_color));
		result_again_ll.setBackgroundDrawable(SpannableStringUtil.myCustomShape(150, Color.WHITE, 0.0, 1, bt_color));
		result_myrecord.setTextColor(bt_color);
		result_again.setTextColor(bt_color);
	}

	private void startWheel(int w1, int w2, int w3, int w4) {
		// wheel_4 holds the ones digit and wheel_1 the thousands.
		wheel_4.setCurrentItem(w4);
		wheel_3.setCurrentItem(w3);
		wheel_2.setCurrentItem(w2);
		wheel_1.setCurrentItem(w1);
	}

	private void initWheel(WheelView wheel, int cur) {
		wheel.setViewAdapter(new ShakeRadiovisorScrollNumAdapter(mContext, bt_color));
		wheel.setCurrentItem(cur);
		wheel.setCyclic(true);
		wheel.setEnabled(false);
		wheel.setVisibleItems(1);
	}

	/**
	 * 初始化pop
	 */
	private void initPop() {
		if (popView == null) {
			initPopLayout();
		}
		// Full width and h pixels high; a focusable, outside-touchable popup with a transparent
		// background closes when the user touches outside it.
		pop = new PopupWindow(popView, LinearLayout.LayoutParams.MATCH_PARENT, h);
		pop.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0);
		pop.setBackgroundDrawable(dw);
		pop.setOutsideTouchable(true);
		pop.setAnimationStyle(R.style.AnimBottom);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Every way of closing the popup (button, outside touch, stopShake) passes here,
				// which re-enables shaking.
				running = true;
				shake_main2.setVisibility(View.INVISIBLE);
				shake_main.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 更新经纬度信息
	 */
	private void onGetLocation() {
		if (!Util.isConnected()) {
			showToast(getResources().getString(R.string.no_connection), 0);
		} else {
			LocationUtil.getLocation(mContext, true, new CurrentLocationListener() {

				@Override
				public void onReceiveLocationFail() {
					super.onReceiveLocationFail();
				}

				@Override
				public void onReceiveLocationSuccess(String latitude, String longitude) {
					super.onReceiveLocationSuccess(latitude, longitude);

					// Runs later than onCreate; a shake before this sends the earlier empty
					// values.
					ShakeRadiovisorInteractionActivity.this.longitude = longitude;
					ShakeRadiovisorInteractionActivity.this.latitude = latitude;
				}

				@Override
				public void onGetAccurateLocation(List<String> addresses, String city_name) {
					super.onGetAccurateLocation(addresses, city_name);
				}
			});
		}
	}

	private void setLayoutParams() {
		// Margins and heights scale with screen width and h; for example WIDTH 1080 and h 1200
		// give margin 83, margin2 54 and content_h 480.
		int margin = (int) (Variable.WIDTH * 0.077);
		int margin2 = (int) (Variable.WIDTH * 0.05);
		int content_h = (int) (h * 0.4);

		RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) result_main_rl.getLayoutParams();
		p1.height = h;

		RelativeLayout.LayoutParams p3 = (RelativeLayout.LayoutParams) result_none_rl.getLayoutParams();
		p3.height = (int) (h * 0.4);
		p3.setMargins(margin, 0, margin, (int) (h * 0.05));

		RelativeLayout.LayoutParams p4 = (RelativeLayout.LayoutParams) result_rl.getLayoutParams();
		p4.height = (int) (h * 0.4);
		p4.setMargins(margin, 0, margin, (int) (h * 0.05));

		RelativeLayout.LayoutParams p5 = (RelativeLayout.LayoutParams) result_bottom_ll.getLayoutParams();
		p5.height = (int) (h * 0.09);
		p5.setMargins(margin, 0, margin, (int) (h * 0.2));

		RelativeLayout.LayoutParams p_result_none_rl_iv = (RelativeLayout.LayoutParams) result_none_rl_iv.getLayoutParams();
		p_result_none_rl_iv.setMargins(0, 0, Util.dip2px(30), 0);

		RelativeLayout.LayoutParams p6 = (RelativeLayout.LayoutParams) result_ticket_ll.getLayoutParams();
		p6.height = (int) (content_h * 0.423);
		p6.setMargins(margin2, (int) (content_h * 0.147), margin2, 0);

		RelativeLayout.LayoutParams p7 = (RelativeLayout.LayoutParams) result_coins_ll.getLayoutParams();
		p7.height = (int) (content_h * 0.423);
		p7.setMargins(margin2, (int) (content_h * 0.147), margin2, 0);

		RelativeLayout.LayoutParams p8 = (RelativeLayout.LayoutParams) result_ok_tv.getLayoutParams();
		p8.height = (int) (content_h * 0.264);
		p8.setMargins(margin2, (int) (content_h * 0.123), margin2, (int) (content_h * 0.058));

		RelativeLayout.LayoutParams p_result_shake_icon_bg = (RelativeLayout.LayoutParams) result_shake_icon_bg.getLayoutParams();
		p_result_shake_icon_bg.width = Util.dip2px(100);
		p_result_shake_icon_bg.height = Util.dip2px(100);
		p_result_shake_icon_bg.setMargins(0, 0, 0, h - Util.dip2px(100) / 2);

		RelativeLayout.LayoutParams p_result_shake_icon = (RelativeLayout.LayoutParams) result_shake_icon.getLayoutParams();
		p_result_shake_icon.width = Util.dip2px(50);
		p_result_shake_icon.height = Util.dip2px(50);
		p_result_shake_icon.setMargins(0, 0, 0, h - Util.dip2px(100) / 2 + Util.dip2px(50) / 2);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the looping sound only when a draw was still pending.
		if (showSound && !running) {
			soundPool.stop(playing_sounds_id);
		}
		LoginUtil.getInstance().unregisterReceiver(mContext);
	}
}
