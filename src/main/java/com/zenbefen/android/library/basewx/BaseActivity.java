/*
 * Base class for full-screen activities: it does shared one-time setup, handles page transitions,
 * switches among loading, failure and content views, and detects horizontal swipe gestures.
 * onCreate fills global settings only when they are still empty, gets the shared request,
 * preference and sensor helpers, installs the crash handler, registers a connectivity receiver and
 * adds the activity to Variable.ACTIVITY_LIST. The show* view methods depend on initBaseViews
 * having bound the placeholder layouts after the content view is set. onDestroy cancels pending
 * requests and unregisters the receiver that onCreate registered.
 */
package com.zenbefen.android.library.basewx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.actionbar.HogeActionBarActivity;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CustomToast;
import com.zenbefen.android.library.basewx.constant.Constants;
import com.zenbefen.android.library.basewx.exception.CrashHandler;
import com.zenbefen.android.library.basewx.file.SharedPreferenceService;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.FileHelper;
import com.zenbefen.android.library.basewx.utils.ScreenUtil;
import com.zenbefen.android.library.basewx.utils.SensorManagerHelper;
import com.zenbefen.android.library.basewx.utils.SystemPropertyUtil;
import com.zenbefen.android.library.basewx.utils.Util;

import net.tsz.afinal.db.FinalDb;

public abstract class BaseActivity extends HogeActionBarActivity {

    public Context mContext;
    public FinalDb fdb;
    /**
     * Cast from getApplication, so the manifest must declare MainApplication or onCreate throws
     * ClassCastException.
     */
    protected MainApplication app;

    /**
     * Turn a swipe direction on or off; mCanL2R is set back to true on every ACTION_DOWN, while
     * mCanR2L stays as a subclass leaves it.
     */
    public boolean mCanR2L = true;
    public boolean mCanL2R = true;
    public DataRequestUtil mDataRequestUtil;
    public SharedPreferenceService mSharedPreferenceService = null;
    public SensorManagerHelper mSensorManagerHelper;

    protected LinearLayout mRequestLayout;
    protected LinearLayout mLoadingFailureLayout;
    protected RelativeLayout mNoDataLayout;
    protected ImageView mNoDataImg;
    protected TextView mNoDataText;

    /**
     * Null until the first connectivity broadcast reaches netChangeListener.
     */
    protected NetworkInfo networkInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MainApplication) getApplication();
        mContext = this;
        // Hidden here; BaseDetailActivity shows it again after this onCreate returns.
        actionBar.setVisibility(View.GONE);

        // A width of 0 means screen metrics were never read, so this runs once per process instead
        // of in every activity.
        if (Variable.WIDTH == 0) {
            ScreenUtil.initScreenProperties(this);
        }
        if (TextUtils.isEmpty(Constants.API_HOST)) {
            SystemPropertyUtil.initSystemProperties(this, null);
        }

        // Module data loads when the map is null or empty, so an empty result is loaded again in
        // the next activity.
        if (Variable.mModuleMap == null || Variable.mModuleMap.size() == 0) {
            FileHelper.initModule(this);
        }
        fdb = Util.getFinalDb();

        mDataRequestUtil = DataRequestUtil.getInstance(mContext);
        mSharedPreferenceService = SharedPreferenceService.getInstance(mContext);
        mSensorManagerHelper = SensorManagerHelper.getInstance(this);

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        // Becomes the default handler for uncaught exceptions on every thread, set again each time
        // an activity is created.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        // Must stay paired with unregisterReceiver in onDestroy; unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        registerReceiver(mBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        Variable.ACTIVITY_LIST.add(this);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Passes the change to netChangeListener, which subclasses can override.
                netChangeListener();
            }
        }
    };

    public void changeBaseFragment(BaseFragment fragmentA, String tag) {

    }



    @Override
    public void setContentView(int layoutResID) {
        // Passes false, while BaseDetailActivity passes true for the same layout call.
        setContentView(layoutResID, false);
    }

    /**
     * Call after setContentView; the show* methods dereference these fields and throw
     * NullPointerException if they are still null.
     */
    public void initBaseViews() {
        // 加载进度框
        mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
        // 数据加载失败框
        mLoadingFailureLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);
        // 展示无数据提示框
        mNoDataLayout = (RelativeLayout) findViewById(R.id.no_data_layout);

        mNoDataImg = (ImageView) findViewById(R.id.no_data_img);
        mNoDataText = (TextView) findViewById(R.id.no_data_textview);
    }

    /**
     * Same binding as above, but looks the views up under a given root, such as an inflated
     * layout.
     */
    public void initBaseViews(View root) {
        // 加载进度框
        mRequestLayout = (LinearLayout) root.findViewById(R.id.request_layout);
        // 数据加载失败框
        mLoadingFailureLayout = (LinearLayout) root.findViewById(R.id.loading_failure_layout);
        // 展示无数据提示框
        mNoDataLayout = (RelativeLayout) root.findViewById(R.id.no_data_layout);

        mNoDataImg = (ImageView) root.findViewById(R.id.no_data_img);
        mNoDataText = (TextView) root.findViewById(R.id.no_data_textview);
    }

    // 启动页面，无切换动画
    public void startActivityNoAnim(Intent it) {
        // Calls super to skip the slide transition that the overridden startActivity adds.
        super.startActivity(it);
    }

    /**
     * 新页面从右侧滑入，当前页面淡出
     *
     * @param it
     */
    public void startActivitySR_FO(Intent it) {
        super.startActivity(it);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.anim_fade_out);
    }

    /**
     * 从底部出现 无退出效果
     *
     * @param intent
     */
    public void startActivityB2T(Intent intent) {
        super.startActivity(intent);
        this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_null);
    }

    @Override
    public void startActivity(Intent it) {
        // Every plain startActivity call from a subclass slides the new page in from the right and
        // the current one out to the left.
        super.startActivity(it);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void startActivityForResult2(Intent it, int code) {
        super.startActivityForResult(it, code);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void goBack() {
        this.finish();
        // The reverse of the forward slide, so the page being closed leaves to the right.
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void goBackT2B() {
        this.finish();
        this.overridePendingTransition(R.anim.slide_null, R.anim.anim_bottom_out);
    }

    public void goBackFI_SR() {
        this.finish();
        this.overridePendingTransition(R.anim.anim_fade_in, R.anim.slide_out_right);
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onResume() {

        super.onResume();

    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancels the requests tied to this context before the activity is torn down.
        if (mDataRequestUtil != null) {
            mDataRequestUtil.cancel(mContext);
        }
        super.onDestroy();
        // Unregistered after super.onDestroy; the receiver was registered in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }

    public void showToast(String msg) {
        // Type and the last argument default to 0.
        CustomToast.showToast(mContext, msg, 0, 0);
    }

    public void showToast(String msg, int type) {
        CustomToast.showToast(mContext, msg, type, 0);
    }

    public void showToast(int resid) {
        CustomToast.showToast(mContext, resid, 0, 0);
    }

    public void showToast(int resid, int type) {
        CustomToast.showToast(mContext, resid, type, 0);
    }

    protected void showContentView(final boolean isNeedFadeAnim, View mContentView) {
        // Each view changes only when its visibility differs from the target, so a repeated call
        // plays no fade again.
        if (mRequestLayout.getVisibility() == View.VISIBLE) {
            if (isNeedFadeAnim) {
                mRequestLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            }
            mRequestLayout.setVisibility(View.GONE);
        }
        if (mLoadingFailureLayout.getVisibility() == View.VISIBLE) {
            if (isNeedFadeAnim) {
                mLoadingFailureLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            }
            mLoadingFailureLayout.setVisibility(View.GONE);
        }
        // mContentView may be null here and is then left alone.
        if (mContentView != null && mContentView.getVisibility() == View.GONE) {
            if (isNeedFadeAnim) {
                mContentView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            }
            mContentView.setVisibility(View.VISIBLE);
        }
    }

    protected void showProgressView(final boolean isNeedFadeAnim, View mContentView) {
        // Tests for GONE, so a progress layout set to INVISIBLE is not shown.
        if (mRequestLayout.getVisibility() == View.GONE) {
            if (isNeedFadeAnim) {
                mRequestLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            }
            mRequestLayout.setVisibility(View.VISIBLE);
        }
        if (mLoadingFailureLayout.getVisibility() == View.VISIBLE) {
            if (isNeedFadeAnim) {
                mLoadingFailureLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            }
            mLoadingFailureLayout.setVisibility(View.GONE);
        }
        if (mContentView != null && mContentView.getVisibility() == View.VISIBLE) {
            if (isNeedFadeAnim) {
                mContentView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            }
            mContentView.setVisibility(View.GONE);
        }
    }

    protected void showLoadingFailureContainer(final boolean isNeedFadeAnim, View mContentView) {
        if (mRequestLayout.getVisibility() == View.VISIBLE) {
            if (isNeedFadeAnim) {
                mRequestLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            }
            mRequestLayout.setVisibility(View.GONE);
        }
        if (mLoadingFailureLayout.getVisibility() == View.GONE) {
            if (isNeedFadeAnim) {
                mLoadingFailureLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            }
            mLoadingFailureLayout.setVisibility(View.VISIBLE);
        }
        // Unlike the two methods above, mContentView must not be null here.
        if (mContentView.getVisibility() == View.VISIBLE) {
            if (isNeedFadeAnim) {
                mContentView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            }
            mContentView.setVisibility(View.GONE);
        }
    }

    /**
     * Touch-down position, read again at touch-up to measure the swipe.
     */
    int x1 = 0;
    int y1 = 0;

    int x2 = 0;
    int y2 = 0;

    /**
     * Only logs here; subclasses override it to handle a right-to-left swipe.
     */
    public void right2Left() {
        Util.i("Base", "right2Left");
    }

    public void left2Right() {
        Util.i("Base", "left2Right");
        // A left-to-right swipe closes the page like the back key.
        goBack();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // The home activity is found by class name; if the lookup fails, the error is logged
            // and the swipe check runs for every activity.
            Class clazz = Class.forName("com.zenbefen.android.wuxiwireless.MainActivity");
            if (clazz == this.getClass()) {
                return super.dispatchTouchEvent(ev);
            }
        } catch (Exception e) {
            Util.e("BaseActivity dispatchTouchEvent error : " + e);
        }
        // 主页 MainActivity 不处理侧滑手势
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mCanL2R = true;
                x1 = (int) ev.getX();
                y1 = (int) ev.getY();
                break;

            case MotionEvent.ACTION_UP:
                x2 = (int) ev.getX();
                y2 = (int) ev.getY();

                // Example: down at (500, 300), up at (100, 350) gives absx 400 and absy 50; 400
                // exceeds 200 and 50/400 = 0.125 is below tan 15° ≈ 0.268, so x1 > x2 calls
                // right2Left.
                int absy = Math.abs(y1 - y2);
                int absx = Math.abs(x1 - x2);
                // 滑动角度在15度以内才算水平滑动
                double angle = Math.toRadians(15);

                // Needs more than 200 px of horizontal travel; absx is above 200 here, so the
                // division is never by zero.
                if (absx > 200 && ((double) absy / absx) < Math.tan(angle)) {
                    if (x1 > x2 && mCanR2L) {
                        right2Left();
                    } else if (x1 < x2 && mCanL2R) {
                        left2Right();
                    }
                }
                break;

            default:
                break;
        }

        // The event is passed on whether or not a swipe was detected, so child views still receive
        // it.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Lets callers reach the normal dispatch without swipe detection.
     */
    public boolean myDispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key-down calls goBack; every key returns false and super.onKeyDown is never
        // called.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void netChangeListener() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so readers of networkInfo
        // must check for null.
        networkInfo = connectivityManager.getActiveNetworkInfo();
    }
}
