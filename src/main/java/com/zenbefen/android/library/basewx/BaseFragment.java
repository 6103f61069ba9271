/*
 * Base fragment that connects each screen to shared app services and gives subclasses common
 * helpers. onCreate fills global screen, system-property and module data while they are still
 * empty. It then fetches the shared database, request and preference singletons and registers a
 * connectivity receiver whose callbacks refresh networkInfo. onDestroy cancels this context's
 * pending requests and unregisters that receiver. Subclasses assign mContentView and call
 * initBaseViews before the three show methods, which switch between the loading layout, the
 * failure layout and a caller-given content view. Navigation helpers start or finish the host
 * activity with paired transition animations, and the action bar is styled differently when hosted
 * by the main activity.
 */
package com.zenbefen.android.library.basewx;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenbefen.android.library.basewx.actionbar.HogeActionBar;
import com.zenbefen.android.library.basewx.actionbar.HogeActionBarFragment;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CustomToast;
import com.zenbefen.android.library.basewx.constant.Constants;
import com.zenbefen.android.library.basewx.file.SharedPreferenceService;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.FileHelper;
import com.zenbefen.android.library.basewx.utils.ScreenUtil;
import com.zenbefen.android.library.basewx.utils.SystemPropertyUtil;
import com.zenbefen.android.library.basewx.utils.Util;

import net.tsz.afinal.db.FinalDb;

/**
 *Fragment基类
 */
public class BaseFragment extends HogeActionBarFragment {
	/**
	 * Host activity and context, both taken from getActivity() in onCreate and so null before it
	 * runs; several helpers below cast mContext to BaseActivity.
	 */
	public Activity mActivity;
	public Context mContext;

	public LayoutInflater mInflater;
	public FinalDb fdb;
	public static final String MSGNUM = "MSGNUM";
	public static final String MSGCHECKED = "MSGCHECKED";
	public static final String READALL = "READALL";
	public static final String ISFIRSTIN = "ISFIRSTIN";
	/**
	 * Last active network seen by netChangeListener; it stays null until a connectivity broadcast
	 * arrives and is null again when the system reports no active network.
	 */
	protected NetworkInfo networkInfo;

	public DataRequestUtil mDataRequestUtil;
	/**
	 * Gates for the swipe callbacks: right2Left only logs when mCanR2L is true, and left2Right
	 * only leaves the screen when mCanL2R is true.
	 */
	public boolean mCanR2L = true;
	public boolean mCanL2R = true;
	/**
	 * Column index stored by setColumnBarIndex; nothing in this class reads it.
	 */
	public int mCIndex;
	/**
	 * Root view that subclasses must assign before initBaseViews, which looks up the loading and
	 * failure layouts inside it.
	 */
	public View mContentView;

	/** 初始化sharedpreferenceservice */
	public SharedPreferenceService mSharedPreferenceService = null;
	public LinearLayout mRequestLayout;// 数据请求布局
	public LinearLayout mLoadingFailureLayout;

	public float mLastY = -1;
	public float mLastX = -1;

	public String mTitle;

	public BaseFragment() {
	}

	/**
	 * Title kept for initActionBar, which passes it to the action bar; the no-argument constructor
	 * leaves it null.
	 */
	public BaseFragment(String title) {
		mTitle = title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		mContext = getActivity();
		// Each global below is filled only while it is still empty, so the first fragment created
		// does the work and later ones reuse the result.
		if (Variable.WIDTH == 0) {
			ScreenUtil.initScreenProperties(mContext);
		}

		if (TextUtils.isEmpty(Constants.API_HOST)) {
			SystemPropertyUtil.initSystemProperties(mContext,null);

		}

		if (Variable.mModuleMap == null || Variable.mModuleMap.size() == 0) {
			FileHelper.initModule(mContext);
		}


		/** 数据库实例 */
		fdb = Util.getFinalDb();
		/** 初始化数据请求工具 */
		mDataRequestUtil = DataRequestUtil.getInstance(mContext);
		// Once the shared singletons are fetched, the connectivity receiver is registered on the
		// host activity; its filter string is the same action as
		// ConnectivityManager.CONNECTIVITY_ACTION, which onReceive tests, and onDestroy removes
		// the registration.
		mSharedPreferenceService = SharedPreferenceService.getInstance(mContext);
		// 注册 网络状态 监听事件
		getActivity().registerReceiver(mBroadcastReceiver,new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
	}

	/**
	 * 初始化基本视图
	 */
	public void initBaseViews() {
		// Requires mContentView to be set and to contain both ids; every show method below
		// dereferences these two fields, so they may only run after this.
		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
	}
	@Override
	public void initActionBar() {
		actionBar.setTitle(mTitle);
		actionBar.setTitleTextSize(20);
		actionBar.setTitleColor(getResources().getColor(R.color.navbar_header_text_color));
		actionBar.setDividerColor(getResources().getColor(R.color.navbar_line_color));
		// The main activity class is looked up by name at run time; if it cannot be found the
		// exception is printed, cls stays null and the else branch styles the bar.
		Class cls = null;
		try {
			cls = Class.forName("com.zenbefen.android.wuxiwireless.MainActivity");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Exact class comparison: a subclass of the main activity does not match and gets the
		// back-icon styling.
		if (cls != null && mContext.getClass() == cls){
			actionBar.hideDivider();
			actionBar.setTitleColor(Color.WHITE);
			actionBar.setBackgroundResource(R.color.navbar_main_bg);
		} else {
			actionBar.setBackgroundResource(R.color.navbar_bg);
			actionBar.setActionView(R.drawable.navbar_icon_back_3x);
			actionBar.setTitleColor(getResources().getColor(R.color.navbar_header_text_color));
		}
	}
	@Override
	protected boolean isBelowActionBar() {
		return false;
	}

/**********************************跳转相关************************************/
	/**
	 *不加动画
	 */
	public void startActivityNoAnim(Intent it) {
		mActivity.startActivity(it);
	}

	/**
	 * Slides the new screen in from the right while this one fades; overridePendingTransition must
	 * follow startActivity directly to apply to that transition.
	 */
	public void startActivitySR_FO(Intent it) {
		mActivity.startActivity(it);
		mActivity.overridePendingTransition(R.anim.slide_in_right,R.anim.anim_fade_out);
	}

	public void startActivityB2T(Intent intent) {
		mActivity.startActivity(intent);
		mActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_null);
	}

	@Override
	public void startActivity(Intent it) {
		mActivity.startActivity(it);
		mActivity.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
	}

	/**
	 * Uses the fragment's startActivityForResult so the result comes back to this fragment's
	 * onActivityResult, while the slide is still applied on the host.
	 */
	public void startActivityForResult2(Intent intent,int requestCode) {
		startActivityForResult(intent, requestCode);
		mActivity.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
	}

	/**
	 * Finishes the whole host activity, not just this fragment, with the reverse of the
	 * startActivity slide.
	 */
	public void goBack() {
		mActivity.finish();
		mActivity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	/**
	 * 向下滑动退出
	 */
	public void goBackT2B() {
		mActivity.finish();
		mActivity.overridePendingTransition(R.anim.slide_null, R.anim.anim_bottom_out);
	}
	/**
	 * 淡入淡出
	 */
	public void goBackFI_SR() {
		mActivity.finish();
		mActivity.overridePendingTransition(R.anim.anim_fade_in, R.anim.slide_out_right);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Cancels the request utility's pending work tied to this context before the fragment is
		// torn down.
		if (mDataRequestUtil != null) {
			mDataRequestUtil.cancel(mContext);
		}
		super.onDestroy();
		// Unregistering throws if the receiver is not registered or getActivity() is already null;
		// any such exception is ignored.
		try{
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}catch (Exception e){}

	}

	/**
	 * Toast:string
	 */
	public void showToast(String msg) {
		// Shows a short toast with a time value of 0; the int overloads take the text from a
		// string resource id.
		CustomToast.showToast(mContext, msg, 0, Toast.LENGTH_SHORT);
	}
	/**
	 * Toast:string+int
	 */
	public void showToast(String msg, int time) {
		CustomToast.showToast(mContext, msg, time, Toast.LENGTH_SHORT);
	}
	/**
	 * Toast:int
	 */
	public void showToast(int resId) {
		CustomToast.showToast(mContext, resId, 0, Toast.LENGTH_SHORT);
	}
	/**
	 * Toast:int+int
	 */
	public void showToast(int resId, int time) {
		// Unlike the other overloads, this one calls the three-argument CustomToast form and
		// passes no duration.
		CustomToast.showToast(mContext, resId, time);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		switch (mid) {
		// The action bar icon acts as back; mContext must be a BaseActivity or the cast throws.
		case HogeActionBar.ACTIONBAR_ICON:
			((BaseActivity)mContext).goBack();
			break;
		}
	}

	/**
	 * toDo：控制ContentView的显示事件
	 */
	protected void showContentView(boolean isNeedFadeAnim, View mContentLayout) {
		// Each layout is animated and toggled only when its visibility actually changes, so a
		// second identical call does nothing.
		if (mRequestLayout.getVisibility() == View.VISIBLE) {
			if (isNeedFadeAnim) {
				mRequestLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
			}
			mRequestLayout.setVisibility(View.GONE);
		}
		if (mLoadingFailureLayout.getVisibility() == View.VISIBLE) {
			if (isNeedFadeAnim) {
				mLoadingFailureLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
			}
			mLoadingFailureLayout.setVisibility(View.GONE);
		}
		// mContentLayout may be null when a screen has no separate content view; only the loading
		// and failure layouts are then switched.
		if (mContentLayout != null && mContentLayout.getVisibility() == View.GONE) {
			if (isNeedFadeAnim) {
				mContentLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
			}
			mContentLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * toDo：控制ProgressView的显示事件
	 */
	protected void showProgressView(boolean isNeedFadeAnim, View mContentLayout) {
		// Loading state: the request layout is shown, and both the failure layout and the content
		// view are hidden.
		if (mRequestLayout.getVisibility() == View.GONE) {
			if (isNeedFadeAnim) {
				mRequestLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
			}
			mRequestLayout.setVisibility(View.VISIBLE);
		}
		if (mLoadingFailureLayout.getVisibility() == View.VISIBLE) {
			if (isNeedFadeAnim) {
				mLoadingFailureLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
			}
			mLoadingFailureLayout.setVisibility(View.GONE);
		}
		if (mContentLayout != null && mContentLayout.getVisibility() == View.VISIBLE) {
			if (isNeedFadeAnim) {
				mContentLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
			}
			mContentLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * toDo：控制加载失败和-无数据提示
	 * @param isNeedFadeAnim 是否需要渐变动画
	 */
	protected void showLoadingFailureContainer(boolean isNeedFadeAnim, View mContentLayout) {
		// Failure or empty state: only the failure layout is left visible.
		if (mRequestLayout.getVisibility() == View.VISIBLE) {
			if (isNeedFadeAnim) {
				mRequestLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
			}
			mRequestLayout.setVisibility(View.GONE);
		}
		if (mLoadingFailureLayout.getVisibility() == View.GONE)  {
			if (isNeedFadeAnim) {
				mLoadingFailureLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
			}
			mLoadingFailureLayout.setVisibility(View.VISIBLE);
		}
		if (mContentLayout != null && mContentLayout.getVisibility() == View.VISIBLE) {
			if (isNeedFadeAnim) {
				mContentLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
			}
			mContentLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * 右滑回调，目前只打印日志
	 *
	 */
	public void right2Left() {
		if (mCanR2L) {
			Util.i("Base", "right2Left");
		}
	}
	/**
	 * 左滑退出当前页面
	 *
	 */
	public void left2Right() {
		try {
			// Skips goBack while the host is already finishing, so repeated swipes cannot trigger
			// it twice; if the host is not a BaseActivity, the cast throws and the exception is
			// printed.
			if (mCanL2R && !((BaseActivity)mContext).isFinishing()) {
				((BaseActivity)mContext).goBack();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 网络状态监听回调
	protected void netChangeListener() {
		// Runs from the receiver; getActivity() is null if the broadcast arrives after detaching,
		// and networkInfo then keeps its previous value.
		if(getActivity() != null){
			ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			networkInfo = info;
		}
	}
/**********************************广播监听************************************/
	// 广播接收器
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only connectivity broadcasts lead to netChangeListener; other actions are ignored.
			String action = intent.getAction();
			// 网络
			if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
				netChangeListener();
			}
		}
	};
	public void setColumnBarIndex(int index) {
		mCIndex = index;
	}
}
