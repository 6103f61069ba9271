/*
 * Runs the launch screen. It shows an ad image with a countdown, loads the module list, and then
 * moves to the guide or the main screen. If an ad image URL is cached in preferences, it is shown
 * at once while app.php is requested in parallel. A valid response parses ad data and then calls
 * displayWelcome, which picks a native ad, a server ad, or immediate navigation. The module list
 * is parsed on a worker thread and stored in the database. A failed request loads modules from
 * that database row instead. The flags cache_ad_over and api_loaded let whichever finishes last,
 * the cached ad's countdown or the request, call goDetail.
 */
package com.zenbefen.android.wuxiwireless.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.zenbefen.android.library.basewx.bean.CustomAdBean;
import com.zenbefen.android.library.basewx.bean.DBAppBean;
import com.zenbefen.android.library.basewx.bean.ModuleBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CustomToast;
import com.zenbefen.android.library.basewx.file.SharedPreferenceService;
import com.zenbefen.android.library.basewx.interfaces.AdDownLoadListener;
import com.zenbefen.android.library.basewx.utils.AppJsonParse;
import com.zenbefen.android.library.basewx.utils.BaseUtil;
import com.zenbefen.android.library.basewx.utils.ConvertUtils;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.LogUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.MainActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.guide.GuideActivity3;
import com.zenbefen.android.wuxiwireless.utils.InitUtil;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;
import com.zenbefen.android.wuxiwireless.utils.ModuleCheckedUtil;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;
import com.zenbefen.android.wuxiwireless.utils.WUtil;
import com.zenbefen.android.wuxiwireless.utils.YouDaoAdUtil;
import com.umeng.analytics.MobclickAgent;
import com.youdao.sdk.nativeads.NativeResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.db.FinalDb;

public class WelcomeActivity extends Activity {
	private FinalDb fdb;
	private DataRequestUtil mDataRequestUtil;
	private SharedPreferenceService mSharedPreferenceService = null;
	/**
	 * These view fields are filled by Injection.init in initViews, so nothing may read them before
	 * that call.
	 */
	@InjectByName
	private RelativeLayout ad_layout;
	@InjectByName
	private ProgressBar ad_progressbar;
	@InjectByName
	private ImageView ad_img, welcome_bg_img;
	@InjectByName
	private View ad_bottom_logo;
	@InjectByName
	private FrameLayout welcome_layout;
	@InjectByName
	private TextView ad_jump;

	private Context mContext;
	private int height;
	private Timer mTimer;
	private String url;
	private String cache_image;
	/**
	 * Set when the request has finished while the cached ad is still counting down, so the
	 * countdown or the image-load failure does the navigation.
	 */
	private boolean api_loaded = false;
	/**
	 * Set when an ad is tapped, so the countdown ending afterwards does not start a second
	 * navigation.
	 */
	private boolean isFinishWelcome = false;
	/**
	 * Starts true, meaning no cached ad is pending; displayCacheWelcome sets it false only when a
	 * cached image URL exists.
	 */
	private boolean cache_ad_over = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window flags are applied before the superclass setup and the content view.
		setWindowTranslucent();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		mContext = this;
		init();// 统计及sdk初始化
		initBaseData();
		initViews();// 页面控件初始化和控件定义 注入
		displayCacheWelcome();
		getModuleDataFromNet();// 获取模块数据
	}

	private void init() {
		// 启动页启动统计
		AVAnalytics.trackAppOpened(getIntent());
		// 友盟在线参数更新
		MobclickAgent.updateOnlineConfig(this);
		// sdk初始化
		InitUtil.init(this);
	}

	private void initBaseData() {
		mDataRequestUtil = DataRequestUtil.getInstance(this);
		fdb = Util.getFinalDb();
		mSharedPreferenceService = SharedPreferenceService.getInstance(this);
		// An empty string means no cached ad; the value is also sent to the server as the adimg
		// parameter.
		cache_image = mSharedPreferenceService.get("AD_IMG", "");

		Map<String, String> map = new HashMap<String, String>();
		map.put("version_code", String.valueOf(BaseUtil.getVersionCode(mContext)));
		map.put("version", BaseUtil.getVersionName(mContext));
		map.put("debug", BaseUtil.getDebug());
		map.put("adimg", cache_image);
		url = Util.getUrl("app.php", map);
	}

	private void initViews() {
		Injection.init(this);// 注入
		// The bottom logo height is 7/25 of the screen width using integer math, e.g. a width of
		// 1080 gives 7560 / 25 = 302.
		height = Variable.WIDTH * 7 / 25;

		RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) ad_bottom_logo.getLayoutParams();
		par.height = height;
		ad_bottom_logo.setLayoutParams(par);
		ad_jump.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goDetail();
			}
		});
	}

	/**
	 * 获取模块数据
	 */
	private void getModuleDataFromNet() {
		// The 5000 argument is the request timeout handed to DataRequestUtil; the error callback
		// below handles both timeouts and failures.
		mDataRequestUtil.request(url, 5000, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(final String json) {
				if (ValidateHelper.isHogeValidData(mContext, json, false)) {
					// Ad parsing and module parsing proceed independently: displayWelcome runs
					// from the ad callback, while the module list is built on its own thread.
					AppJsonParse.parseAd(json, new AdDownLoadListener() {

						@Override
						public void onNext() {
							displayWelcome();
						}
					});
					new Thread(new Runnable() {
						@Override
						public void run() {
							initAppList(json);

							// The cache is replaced only when parsing yielded modules.
							// deleteByWhere with a null condition clears the table first, so at
							// most one row exists, and getModuleDataFromDB reads it as index 0.
							if (Variable.mAppList != null && Variable.mAppList.size() > 0) {
								DBAppBean dbAppBean = new DBAppBean();
								dbAppBean.setData(json);
								dbAppBean.setUrl(url);
								fdb.deleteByWhere(DBAppBean.class, null);
								fdb.save(dbAppBean);
							}

						}
					}).start();

				} else {
					// Data that fails validation skips all ads and navigates at once.
					goDetail();
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String arg0) {
				// The database fallback runs on a worker thread, and the navigation decision below
				// does not wait for it.
				new Thread(new Runnable() {

					@Override
					public void run() {
						getModuleDataFromDB();
					}
				}).start();

				// Navigate now if the cached ad already ended or never existed; otherwise leave it
				// to the cached ad's countdown or load failure by setting api_loaded.
				if (cache_ad_over || TextUtils.isEmpty(cache_image)) {
					LogUtil.d("超时--接口数据请求完成，缓存显示完成，或者缓存为空");
					goDetail();
				} else {
					LogUtil.d("超时--接口数据请求完成，缓存显示未完成");
					api_loaded = true;
				}
			}
		});
	}

	/**
	 * 初始化app list
	 * 
	 * @param json
	 */
	private void initAppList(String json) {
		AppJsonParse.parseFixedModuleIcon(json);
		// The old list is cleared before the field is replaced by the newly parsed list, and the
		// map is rebuilt keyed by module id, so a repeated id keeps the last bean.
		Variable.mAppList.clear();
		Variable.mAppList = (ArrayList<ModuleBean>) AppJsonParse.parseModule(json);
		ModuleCheckedUtil.getInstance().initBaseCheckData();
		Variable.mAppMap.clear();
		for (ModuleBean bean : Variable.mAppList) {
			Variable.mAppMap.put(bean.getModule_id(), bean);
		}
	}

	/**
	 * 从数据库中获取模块数据
	 */
	private void getModuleDataFromDB() {
		List<DBAppBean> AppDatas = fdb.findAll(DBAppBean.class);
		if (AppDatas != null && AppDatas.size() > 0) {
			DBAppBean data = AppDatas.get(0);
			if (data != null) {
				String json = data.getData();
				if (!TextUtils.isEmpty(json)) {
					initAppList(json);
				}
			}
		}
	}

	/**
	 * 首次进入 显示缓存图片
	 */
	private void displayCacheWelcome() {
		if (!TextUtils.isEmpty(cache_image)) {// 有缓存图片
			cache_ad_over = false;
			// The skip button is shown only if the stored AD_ISOVER value converts to true.
			Util.setVisibility(ad_jump, ConvertUtils.toBoolean(mSharedPreferenceService.get("AD_ISOVER", "")) ? View.VISIBLE : View.GONE);
			ImageLoaderUtil.loadingImg(mContext, cache_image, new ImageLoaderUtil.LoadingImageListener() {

				@Override
				public <T> void onResourceReady(T resource) {
					showAdImg(((Bitmap) resource), true);
					// The click target for a cached image comes from the ad bean stored as JSON
					// under AD_BEAN.
					CustomAdBean cache_adBean = JsonUtil.getJsonBean(SharedPreferenceService.getInstance(mContext).get("AD_BEAN", ""), CustomAdBean.class);
					setAdLayoutClick(cache_adBean);
				}

				@Override
				public void onLoadFailed() {
					cache_ad_over = true;
					LogUtil.d("缓存显示失败");
					if (api_loaded) {
						goDetail();
					}
				}
			});
		}
	}

	/**
	 * 显示欢迎页图片
	 */
	private void displayWelcome() {
		// The native ad is used only when there is no cached image, no server image, and the first
		// launch entry has a non-empty ad id.
		if (TextUtils.isEmpty(cache_image) && TextUtils.isEmpty(Variable.adimg) && Variable.YD_AD_BEAN != null && Variable.YD_AD_BEAN.getLaunch() != null
				&& Variable.YD_AD_BEAN.getLaunch().size() > 0 && !TextUtils.isEmpty(Variable.YD_AD_BEAN.getLaunch().get(0).getAd_id())) {
			LogUtil.d("显示有道广告");
			showYouDaoAdImg();
		} else {
			// The server ad is shown when nothing was cached, or when it differs from the cached
			// image and forceShowAdImage is true. For example, cached a.jpg, server b.jpg and
			// force true cancels the cached countdown and shows b.jpg.
			if (TextUtils.isEmpty(cache_image) || (!TextUtils.isEmpty(Variable.adimg) && !TextUtils.equals(cache_image, Variable.adimg) && ConvertUtils.toBoolean(Variable.forceShowAdImage))) {
				LogUtil.d("强制显示接口广告");
				// Cancelling the cached ad's timer stops its countdown from navigating while the
				// new image is shown.
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
				Util.setVisibility(ad_jump, ConvertUtils.toBoolean(Variable.is_over) ? View.VISIBLE : View.GONE);
				showCustomAdImg();
			} else {
				// A cached image exists and is not being replaced, so navigation waits for its
				// countdown unless that has already ended.
				if (cache_ad_over) {
					goDetail();
					LogUtil.d("接口数据请求完成，缓存显示完成");
				} else {
					api_loaded = true;
					LogUtil.d("接口数据请求完成，缓存显示未完成");
				}
			}
		}
	}

	/**
	 * 显示有道广告
	 */
	private void showYouDaoAdImg() {
		YouDaoAdUtil.loadYoudaoAdData(mContext, Variable.YD_AD_BEAN.getLaunch().get(0).getAd_id(), ad_img, new YouDaoAdUtil.YouDaoAdDataListener() {

			@Override
			public void success(final NativeResponse nativeResponse) {
				YouDaoAdUtil.loadYoudaoAdImage(mContext, nativeResponse, new YouDaoAdUtil.YouDaoAdImageListener() {

					@Override
					public void success(Bitmap bitmap) {
						// The impression is recorded before the image is shown. On a tap,
						// MainActivity is started first and the click is then passed to the
						// response, so the ad's target opens above the main screen.
						nativeResponse.recordImpression(ad_img);// 展现监测
						showAdImg(bitmap, false);
						ad_layout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								isFinishWelcome = true;
								Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
								startActivity(intent);
								nativeResponse.handleClick(arg0);
								finish();
							}
						});
					}

					@Override
					public void failed() {
						goDetail();
					}
				});
			}

			@Override
			public void failed() {
				goDetail();
			}
		});
	}

	/**
	 * 显示自定义服务器广告图片
	 */
	private void showCustomAdImg() {
		ImageLoaderUtil.loadingImg(mContext, Variable.adimg, new ImageLoaderUtil.LoadingImageListener() {

			@Override
			public <T> void onResourceReady(T resource) {
				showAdImg(((Bitmap) resource), false);
				setAdLayoutClick(Variable.adBean);
			}

			@Override
			public void onLoadFailed() {
				goDetail();
			}
		});
	}

	protected void setAdLayoutClick(final CustomAdBean adBean) {
		if (adBean != null) {
			// Passes "1" with the impression tracker when the ad is displayed; the click handler
			// passes "2" with the click tracker.
			Util.customADStatistics(mContext, "1", adBean.getAd_outlink(), adBean.getAd_id(), adBean.getAd_title(), adBean.getImptracker());
			ad_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A tap on an ad without an outlink does nothing, and the countdown still
					// navigates normally.
					if (!TextUtils.isEmpty(adBean.getAd_outlink())) {
						String outlink = adBean.getAd_outlink();
						isFinishWelcome = true;
						Util.customADStatistics(mContext, "2", adBean.getAd_outlink(), adBean.getAd_id(), adBean.getAd_title(), adBean.getClktracker());

						Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
						startActivity(intent);

						ModuleBean moduleBean = new ModuleBean();
						moduleBean.setOutlink(outlink);

						if (outlink.contains("http://") || outlink.contains("https://")) {
							moduleBean.setType("2");
							moduleBean.setAdBean(adBean);
						}
						WUtil.goWhich(mContext, moduleBean);
						finish();
					}
				}
			});
		}
	}

	/**
	 * 显示广告图片
	 * 
	 * @param bm
	 */
	private void showAdImg(Bitmap bm, boolean isCache) {
		Util.setVisibility(ad_layout, View.VISIBLE);
		ad_img.setImageBitmap(bm);
		// The default is 3, and it stays 3 if parsing fails. Only values above 1000 are read as
		// milliseconds, so "5000" becomes 5, while "1000" stays 1000.
		int displayTime = 3;
		String time = "";
		if (isCache) {
			time = mSharedPreferenceService.get("AD_TIME", "3");
		} else {
			time = Variable.adtime;
		}
		try {
			displayTime = Integer.parseInt(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (displayTime > 1000) {
			displayTime = displayTime / 1000;
		}
		ad_progressbar.setProgress(0);
		// The maximum is displayTime * 1000 and each tick adds 10 every 10, so 3 gives a maximum
		// of 3000 reached after 300 ticks, about three seconds.
		ad_progressbar.setMax(displayTime * 1000);
		mTimer = new Timer();
		// The task runs on the Timer's own thread, starting immediately, so goDetail can be
		// reached off the UI thread.
		mTimer.schedule(new MyTimerTask(displayTime, isCache), 0, 10);

	}

	private void goDetail() {
		if (Variable.IS_FIRST_OPEN) {
			startGuide();
		} else {
			go2Main();
		}
	}

	/**
	 * 跳转到引导页
	 */
	protected void startGuide() {
		Intent intent = new Intent(this, GuideActivity3.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 跳转到mainactivity
	 */
	private void go2Main() {
		// The status-bar call is posted to the UI thread because go2Main can be reached from the
		// timer thread or from request callbacks.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Util.showStausBar(mContext);
			}
		});
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops further progress ticks and navigation from the task after the
		// activity is destroyed.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	class MyTimerTask extends TimerTask {
		int displayTime = 0;
		boolean isCache = false;

		public MyTimerTask(int displayTime, boolean isCache) {
			this.displayTime = displayTime;
			this.isCache = isCache;
		}

		@Override
		public void run() {
			// The progress bar serves as the elapsed-time counter. Once it reaches the maximum,
			// the timer is cancelled before any navigation so the task cannot fire again.
			if (ad_progressbar.getProgress() < displayTime * 1000) {
				ad_progressbar.setProgress(ad_progressbar.getProgress() + 10);
			} else {
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
				if (isFinishWelcome) {// 广告已点击
					return;
				}
				// A cached ad navigates only if the request has already finished; otherwise it
				// marks itself done so the request's completion navigates. A non-cached ad is
				// shown after the request has completed, so it navigates directly.
				if (isCache) {
					if (api_loaded) {
						LogUtil.d("不强制显示，缓存显示完成进入详情");
						goDetail();
					} else {
						LogUtil.d("接口请求未完成，缓存已经完成");
						cache_ad_over = true;
					}
				} else {
					LogUtil.d("强制显示，接口数据显示完成进入详情");
					goDetail();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
		}
		return false;
	}

	public void showToast(String msg, int length) {
		CustomToast.showToast(mContext, msg, length);
	}

	/**
	 * 透明状态/导航栏
	 */
	private void setWindowTranslucent() {
		// The translucent status and navigation flags are applied only on KitKat and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

	}
}
