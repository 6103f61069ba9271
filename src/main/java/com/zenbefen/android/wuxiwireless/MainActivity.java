/*
 * Hosts the app's bottom-tab shell: five radio buttons switch among lazily created fragments,
 * which are cached in fmap and shown or hidden in one container, with mOldModuleId tracking the
 * visible tab. Red-dot badges come from a mobileDot.php request, are compared with counts stored
 * under "tab_<sign>" preferences, and are cleared when a tab is opened. Registered receivers close
 * secondary activities, refresh the life badge and pause or resume slide banners with the screen.
 * Back either steps back in a web tab's history or asks to exit, which stops the radio service and
 * kills the process.
 */
package com.zenbefen.android.wuxiwireless;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.reflect.TypeToken;
import com.zenbefen.android.library.basewx.BaseActivity;
import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.MainApplication;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.constant.MainModule;
import com.zenbefen.android.library.basewx.slide.SlideImageView;
import com.zenbefen.android.library.basewx.utils.BaseUtil;
import com.zenbefen.android.library.basewx.utils.ConvertUtils;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JSONUtils;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.bean.RedDotBean;
import com.zenbefen.android.wuxiwireless.home.HomeFragment;
import com.zenbefen.android.wuxiwireless.life.LifeFragment;
import com.zenbefen.android.wuxiwireless.live.BroadcastService;
import com.zenbefen.android.wuxiwireless.live.RadioNotification;
import com.zenbefen.android.wuxiwireless.mine.MineFragment;
import com.zenbefen.android.wuxiwireless.news.InformationFragment;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;
import com.zenbefen.android.wuxiwireless.utils.ModuleCheckedUtil;
import com.zenbefen.android.wuxiwireless.webview.WebFragment;
import com.zenbefen.android.wuxiwireless.welcome.WelcomeActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends BaseActivity {
	/**
	 * Module ids are the MainModule names; they are matched against the "module_id" intent extra,
	 * RedDotBean module signs and fmap keys.
	 */
	private static String WX_HOME = MainModule.home.toString();
	private static String WX_INFORMATION = MainModule.information.toString();
	private static String WX_LIFE = MainModule.life.toString();
	private static String WX_FIND = MainModule.find.toString();
	private static String WX_MINE = MainModule.mine.toString();

	@InjectByName
	public RadioGroup tab_group;

	@InjectByName
	private RadioButton tab_home_btn, tab_find_btn, tab_life_btn,
			tab_news_btn, tab_mine_btn;
	@InjectByName
	private ImageView tab_home_lable, tab_information_lable, tab_find_lable,
			tab_life_lable, tab_mine_lable;
	@InjectByName
	private FrameLayout content;

	/**
	 * Id of the tab most recently requested, from the intent or the tab listener.
	 */
	private String module_id = "";
	private ArrayList<RedDotBean> mRedDotList;
	private ScreenBroadcastReceiver mScreenBroadcastReceiver;
	private Fragment mineFragment;

	/**
	 * Cache of created tab fragments keyed by module id, so each tab's fragment is built once and
	 * later only shown or hidden.
	 */
	private HashMap<String, Fragment> fmap = new HashMap<String, Fragment>();
	/**
	 * Id of the tab currently shown, despite the name; null until the first switch, so the first
	 * transaction hides nothing.
	 */
	private String mOldModuleId;
	/**
	 * Fragment currently shown; onKeyDown reads it to route Back into a web tab.
	 */
	public Fragment mOldFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 如果savedInstanceState不为null. 则证明app被系统回收过
		if (savedInstanceState != null) {
			restartApplication();
		} else {
			module_id = getIntent().getStringExtra("module_id");
			if (TextUtils.isEmpty(module_id)) {
				module_id = WX_HOME;
			}
			// The transaction is committed before setContentView, but commits are scheduled rather
			// than run at once, so the content container exists when it executes.
			changeBaseFragment(module_id);
		}

		MainApplication.getInstance().setActivity(this);
		setContentView(R.layout.main);

		// initView and setListener use the @InjectByName view fields, so they must run after this
		// call and after setContentView.
		Injection.init(this);
		initView();
		registerReceiver();
		setListener();

		/* 友盟更新和反馈 */
		UmengUpdateAgent.setUpdateOnlyWifi(false);

		// Update check and feedback sync are deferred five seconds after start.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				UmengUpdateAgent.update(MainActivity.this);
				FeedbackAgent agent = new FeedbackAgent(MainActivity.this);
				agent.sync();
			}
		}, 5000);
	}

	private void initView() {
		// 25 dp converted to pixels, used as both width and height of every tab icon.
		int size = Util.toDip(25);
		setCompoundWH(tab_home_btn, size, size);
		setCompoundWH(tab_news_btn, size, size);
		setCompoundWH(tab_life_btn, size, size);
		setCompoundWH(tab_find_btn, size, size);
		setCompoundWH(tab_mine_btn, size, size);

		initRedDot();
		
		Util.resetPlayStatus(mContext);
	}

	/**
	 * On success the list is parsed and applied; on failure only the life tab's badge is set, from
	 * checked modules. A parse failure leaves mRedDotList null, which setRedDot handles through
	 * checkMark.
	 */
	private void initRedDot() {
		String url = Util.getUrl("mobileDot.php", null);
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {
					@Override
					public void successResponse(String response) {
						try {
							mRedDotList = JSONUtils.fromJson(response,
									new TypeToken<ArrayList<RedDotBean>>() {
									});
						} catch (Exception e) {
							e.printStackTrace();
						}
						setRedDot();
					}
				},
				new com.zenbefen.android.library.basewx.utils.DataRequestUtil.ErrorResponseListener() {
					@Override
					public void errorResponse(String error) {
						checkMark();
					}
				});

	}

	/**
	 * For each sign the stored value is "<count>:<clicked>", default "0:true". The condition at
	 * the skip reduces to curNum <= lastNum and clicked. Example: stored "3:true" and limit_num
	 * "5" gives 5 <= 3 false, so the dot shows and "5:false" is stored; stored "5:true" with "5"
	 * is skipped. An unparsable limit_num counts as 1 and an unparsable stored count as 0.
	 */
	private void setRedDot() {
		if (mRedDotList == null || mRedDotList.size() == 0) {
			checkMark();
			return;
		}

		for (RedDotBean bean : mRedDotList) {
			String sign = bean.getModulesign();
			int curNum = 1;
			try {
				curNum = Integer.valueOf(bean.getLimit_num());
			} catch (Exception e) {
			}

			String sf_tab = mSharedPreferenceService.get("tab_" + sign,
					"0:true");
			int lastNum = 0;
			try {
				lastNum = Integer.valueOf(sf_tab.split(":")[0]);
			} catch (Exception e) {
			}
			boolean isClicked = ConvertUtils.toBoolean(sf_tab.split(":")[1]);
			// The life tab's badge first reflects checked modules; the server count below may
			// still turn it on.
			if (sign.equals(WX_LIFE)) {
				checkMark();
			}
			if (curNum <= lastNum && (curNum > lastNum || isClicked)) {
				continue;
			}
			showLable(sign, true);
			mSharedPreferenceService.put("tab_" + sign, bean.getLimit_num()
					+ ":false");
		}
	}

	/**
	 * Opening a tab hides its dot and stores the server count as clicked, so setRedDot shows it
	 * again only after limit_num rises.
	 */
	private void hideRedDot(String sign) {
		if (mRedDotList == null || mRedDotList.size() == 0) {
			return;
		}
		RedDotBean cur_bean = null;
		for (RedDotBean bean : mRedDotList) {
			if (TextUtils.equals(bean.getModulesign(), sign)) {
				cur_bean = bean;
				break;
			}
		}

		if (cur_bean == null) {
			return;
		}
		showLable(sign, false);
		mSharedPreferenceService.put("tab_" + sign, cur_bean.getLimit_num()
				+ ":true");
	}

	private void showLable(String sign, boolean isShow) {
		if (sign.equals(WX_HOME)) {
			// 首页标签不显示红点
		} else if (sign.equals(WX_INFORMATION)) {
			BaseUtil.setVisibility(tab_information_lable, isShow ? View.VISIBLE
					: View.GONE);
		} else if (sign.equals(WX_LIFE)) {
			BaseUtil.setVisibility(tab_life_lable, isShow ? View.VISIBLE
					: View.GONE);
		} else if (sign.equals(WX_FIND)) {
			BaseUtil.setVisibility(tab_find_lable, isShow ? View.VISIBLE
					: View.GONE);
		} else if (sign.equals(WX_MINE)) {
			BaseUtil.setVisibility(tab_mine_lable, isShow ? View.VISIBLE
					: View.GONE);
		}
	}

	/**
	 * Index 1 of getCompoundDrawables is the top drawable; bounds must be set before
	 * setCompoundDrawables, and the other three sides are cleared.
	 */
	private void setCompoundWH(RadioButton rb, int width, int height) {
		Drawable myImage = rb.getCompoundDrawables()[1];
		myImage.setBounds(0, 0, width, height);
		rb.setCompoundDrawables(null, myImage, null, null);
	}

	/**
	 * The exit and finish happen first; a new thread then launches WelcomeActivity in a fresh task
	 * and kills this process.
	 */
	private void restartApplication() {
		MainApplication ap = (MainApplication) this.getApplication();
		ap.exitApp();
		this.finish();
		new Thread() {
			@Override
			public void run() {
				Intent intent = new Intent(mContext, WelcomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}.start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.module_id = intent.getStringExtra("module_id");
		if (!TextUtils.isEmpty(module_id)) {
			// Checking the button fires the group listener, which does the actual fragment switch.
			changeTab(module_id);
		}
	}

	private void setListener() {
		tab_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tab_news_btn:
					module_id = WX_INFORMATION;
					break;

				case R.id.tab_find_btn:
					module_id = WX_FIND;
					break;
				case R.id.tab_mine_btn:
					module_id = WX_MINE;
					// The mine fragment, if already cached, gets onResume called directly so it
					// refreshes each time its tab is picked.
					mineFragment = fmap.get(module_id);
					if(mineFragment!=null){
						mineFragment.onResume();
					}
					break;
				case R.id.tab_life_btn:
					module_id = WX_LIFE;
					break;
				default:
					// The home button and any unknown id fall through to home.
					module_id = WX_HOME;
					break;
				}
				changeBaseFragment(module_id);
			}
		});
	}

	public void changeTab(String id) {
		if (id.equals(WX_HOME)) {
			tab_home_btn.setChecked(true);
		} else if (id.equals(WX_INFORMATION)) {
			tab_news_btn.setChecked(true);
		} else if (id.equals(WX_LIFE)) {
			tab_life_btn.setChecked(true);
		} else if (id.equals(WX_FIND)) {
			tab_find_btn.setChecked(true);
		} else if (id.equals(WX_MINE)) {
			tab_mine_btn.setChecked(true);
		}
	}

	private void changeBaseFragment(String module_id) {
		// The dot is cleared even when the tab is reselected, before the early return.
		hideRedDot(module_id);

		if (TextUtils.equals(mOldModuleId, module_id)) {
			return;
		}

		// Each real tab switch is logged as an analytics event named by the module id.
		MobclickAgent.onEvent(mContext, module_id);

		Fragment fragment = fmap.get(module_id);
		if (fragment == null) {
			fragment = getChildFragment(module_id);
			if (fragment == null) {
				showToast("该模块未开放");
				return;
			}
			fmap.put(module_id, fragment);
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment oldFragment = fmap.get(mOldModuleId);
		if (oldFragment != null) {
			ft.hide(oldFragment);
		}
		mOldModuleId = module_id;
		mOldFragment = fragment;

		// A cached fragment is already attached and only needs show; a new one is added to the
		// content container.
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.add(R.id.content, fragment);
		}
		// Allowing state loss lets switches triggered after state is saved, such as from
		// onNewIntent, still commit.
		ft.commitAllowingStateLoss();

	}

	private BaseFragment getChildFragment(String module_id) {
		BaseFragment fragment;
		// Maps a module id to a new fragment, with any id not listed becoming the home fragment.
		if (TextUtils.equals(module_id, WX_INFORMATION)) {
			fragment = new InformationFragment("资讯");
		} else if (TextUtils.equals(module_id, WX_LIFE)) {
			fragment = new LifeFragment("模块");
		} else if (TextUtils.equals(module_id, WX_FIND)) {
			fragment = new WebFragment("发现", "http://app.city-portal.example/find/");
		} else if (TextUtils.equals(module_id, WX_MINE)) {
			fragment = new MineFragment();
		} else {
			fragment = new HomeFragment();
		}
		return fragment;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void left2Right() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first navigates web history of the visible web tab and consumes the key; otherwise
		// it opens the exit dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mOldFragment instanceof WebFragment && ((WebFragment) mOldFragment).canGoBack()) {
				((WebFragment) mOldFragment).webGoBack();
				return true;
			} else {
				exitApp();
			}
		}
		return false;
	}

	public void exitApp() {
		// 退出系统的对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.exit_tip);
		builder.setMessage(R.string.exit_confirm);
		builder.setPositiveButton(R.string.ok_label,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						killProcess(dialog);

					}
				});
		builder.setNegativeButton(R.string.cancel_label,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Tears down playback, the radio service and its notification, and receivers before finishing
	 * and killing the process; the dialog is dismissed before the app exits.
	 */
	private void killProcess(DialogInterface dialog) {
		Util.resetPlayStatus(mContext);
		getApplicationContext().stopService(
				new Intent(mContext, BroadcastService.class));// 停止Radio后台进程
		RadioNotification radioNotification = new RadioNotification(mContext);
		radioNotification.remove();
		unregisterReceiver();
		MobclickAgent.onKillProcess(mContext);
		dialog.dismiss();
		MainApplication ap = (MainApplication) this.getApplication();
		ap.exitApp();
		this.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Each receiver is released in its own try so one failure does not skip the others; fields are
	 * nulled so registerReceiver can register again.
	 */
	public void unregisterReceiver() {
		try {
			if (mClearAllSecondActivityReceiver != null) {
				this.mContext.unregisterReceiver(mClearAllSecondActivityReceiver);
				mClearAllSecondActivityReceiver = null;
			}
		} catch (Exception e) {}

		try {
			if (mUpdateMarkBroadcastReceiver != null) {
				this.mContext.unregisterReceiver(mUpdateMarkBroadcastReceiver);
				mUpdateMarkBroadcastReceiver = null;
			}
		} catch (Exception e) {}

		try {
			if (mScreenBroadcastReceiver != null) {
				this.mContext.unregisterReceiver(mScreenBroadcastReceiver);
				mScreenBroadcastReceiver = null;
			}
		} catch (Exception e) {}
	}

	private ClearAllSecondActivityReceiver mClearAllSecondActivityReceiver;
	private UpdateMarkBroadcastReceiver mUpdateMarkBroadcastReceiver;

	/**
	 * Each registration is guarded by a null check so repeated calls never register a receiver
	 * twice. Screen on and off broadcasts are only delivered to receivers registered in code like
	 * this.
	 */
	private void registerReceiver() {
		if (mClearAllSecondActivityReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.zenbefen.android.wuxiwireless.clearall");
			mClearAllSecondActivityReceiver = new ClearAllSecondActivityReceiver();
			this.mContext.registerReceiver(mClearAllSecondActivityReceiver,intentFilter);
		}

		if (mUpdateMarkBroadcastReceiver == null) {
			mUpdateMarkBroadcastReceiver = new UpdateMarkBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.zenbefen.android.wuxiwireless.utils.ModuleCheckedUtil");
			this.mContext.registerReceiver(mUpdateMarkBroadcastReceiver,intentFilter);
		}

		if (mScreenBroadcastReceiver == null) {
			mScreenBroadcastReceiver = new ScreenBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			intentFilter.addAction(Intent.ACTION_SCREEN_ON);
			this.mContext.registerReceiver(mScreenBroadcastReceiver,intentFilter);
		}
	}

	public class ClearAllSecondActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.zenbefen.android.wuxiwireless.clearall")) {
				clearDetailActivity();
			}
		}
	}

	/**
	 * Finishes every open activity in the shared list except main activities, returning the user
	 * to the tab shell.
	 */
	private static void clearDetailActivity() {
		for (Activity activity : Variable.ACTIVITY_LIST) {
			if (activity != null && !(activity instanceof MainActivity)) {
				activity.finish();
			}
		}
	}

	/**
	 * Pauses all shared slide banners while the screen is off and restarts them when it comes back
	 * on; null list entries are skipped.
	 */
	public class ScreenBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
				// 屏幕锁屏的时候停止广告轮播
				for (SlideImageView mSlideImageView : Variable.SLIDE_LAYOUT_LIST) {
					if (mSlideImageView != null) {
						mSlideImageView.setPageStop();
					}
				}

			} else if (TextUtils.equals(action, Intent.ACTION_SCREEN_ON)) {
				// 屏幕开屏的时候开始播放广告
				for (SlideImageView mSlideImageView : Variable.SLIDE_LAYOUT_LIST) {
					if (mSlideImageView != null) {
						mSlideImageView.setPageStart();
					}
				}
			}
		}
	}

	/**
	 * The life tab shows a dot exactly when ModuleCheckedUtil holds at least one checked module.
	 */
	private void checkMark() {
		if (ModuleCheckedUtil.getInstance().getDbBeanList().size() == 0) {
			showLable(WX_LIFE, false);
		} else {
			showLable(WX_LIFE, true);
		}
	}

	/**
	 * Fired by the ModuleCheckedUtil action broadcast, so the life tab badge updates when the
	 * checked modules change.
	 */
	public class UpdateMarkBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			checkMark();
		}
	}

}
