/*
 * Hosts a pull-to-refresh bridge WebView that loads a module's outlink, keeps the action bar title
 * and back/close buttons in step with the page history, and lets page scripts call native actions.
 * getContentView builds the views and installs the chrome client, the Youzan share and user events
 * and the bridge client; onActivityCreated then waits 300 ms and calls loadData, which turns on
 * settings and registers the "handler" and "android" script objects before loading mUrl.
 * OnWebViewClient clears the share fields when each page starts, and when it finishes injects
 * scripts that call Handler2.show and set window.HasBridge. The share fields are static, so all
 * instances share them; most script callbacks post to the main handler before touching views.
 */
package com.zenbefen.android.wuxiwireless.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.MainApplication;
import com.zenbefen.android.library.basewx.actionbar.HogeActionBar;
import com.zenbefen.android.library.basewx.bean.CustomAdBean;
import com.zenbefen.android.library.basewx.bean.ModuleBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CustomAlert;
import com.zenbefen.android.library.basewx.constant.MainModule;
import com.zenbefen.android.library.basewx.listener.CurrentLocationListener;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.LocationUtil;
import com.zenbefen.android.library.basewx.utils.StorageUtils;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.MainActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.interfaces.InfoJSCallBack;
import com.zenbefen.android.wuxiwireless.submit.ImagePathUtil;
import com.zenbefen.android.wuxiwireless.mobile.MobileActivity;
import com.zenbefen.android.wuxiwireless.share.IShare;
import com.zenbefen.android.wuxiwireless.share.ShareUtils;
import com.zenbefen.android.wuxiwireless.user.LoginUtil;
import com.zenbefen.android.wuxiwireless.user.UpdateInfoActivity;
import com.zenbefen.android.wuxiwireless.utils.UserUtil;
import com.zenbefen.android.wuxiwireless.utils.WUtil;
import com.zenbefen.android.wuxiwireless.wxapi.WXPayHandlerWeb;
import com.umeng.analytics.MobclickAgent;
import com.youzan.sdk.YouzanSDK;
import com.youzan.sdk.model.goods.GoodsShareModel;
import com.youzan.sdk.web.bridge.IBridgeEnv;
import com.youzan.sdk.web.event.ShareDataEvent;
import com.youzan.sdk.web.plugin.YouzanChromeClient;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("JavascriptInterface")
public class WebFragment extends BaseFragment {

	/**
	 * Wrapper that supplies the refresh gesture and ad strip; mWebView is its refreshable view.
	 */
	private PullToRefreshBridgeWebView pullToRefreshWebView;
	private BridgeWebView mWebView;
	private ProgressBar mProgressBarH;
	private LinearLayout request_layout;
	private final String LOADING = "加载中...";
	/**
	 * Used twice: as the action-bar id of the "more" button and as the message what that makes
	 * handler inject the first-image script.
	 */
	private static final int MENU_RIGHT =11;
	/**
	 * Set true by sharePlatsAction; onDestroy then leaves the WebView undestroyed.
	 */
	private boolean isShare=false;
	/**
	 * Broadcast action that makes ClearCacheReciver wipe the WebView cache, history, form data and
	 * cookies.
	 */
	public static final String CLEAR_ACTION="cn.hoge.android.wuxi.clearcache";
	/**
	 * Static share state: cleared in onPageStarted, filled by MyJavaScript callbacks and read by
	 * showRightDialog and sharePlatsAction.
	 */
	protected static boolean showShare=false;
	protected static String shareTitle;
	protected static String shareContent;
	protected static String shareImg;
	protected static String shareUrl;
	/**
	 * onActivityResult sends this request code to mUploadMessage; any other code reloads
	 * currentUrl.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Raw type because it may hold a ValueCallback<Uri> or a ValueCallback<Uri[]>;
	 * onActivityResult delivers one value and nulls it.
	 */
	private ValueCallback mUploadMessage;
	/**
	 * Set and cleared only by URL markers in onPageStarted, so it carries over to later pages
	 * without a marker; when true, Handler2.show runs loadMeituanJs and the title refresh waits
	 * 800 ms.
	 */
	private boolean isMeituanUrl;// 标记是否是美团的h5页面
	public boolean resetTitle;
	/**
	 * False from each page start until onPageFinished.
	 */
	public boolean dataIsInView; // 数据源是否在webview中
	/**
	 * Decided again on every page start; when true the title refresh waits 800 ms.
	 */
	public boolean handler_csHeader; // 【响应头为C-S】的企业微信系统
	/**
	 * Start URL; webGoBack compares it with currentUrl.
	 */
	private String mUrl;
	private ClearCacheReciver clearCacheReciver;
	/**
	 * URL of the page that started most recently; used for reloads, the copy-link text and share
	 * defaults.
	 */
	private String currentUrl;
	private String uName="m2oSmartCity_wifiwx";
	private CustomAdBean adBean;
	/**
	 * Ad strip height is 30% of screen width, e.g. 1080 px gives 324 px.
	 */
	private int mADHeight=(int)(Variable.WIDTH*0.3);
	/** 只有第一次加载时才会触发统计 */
	private boolean isFirstIn = true;
	/**
	 * Container that receives the pull-to-refresh view built in getContentView.
	 */
	private LinearLayout webview_content_layout;
	/**
	 * Created in getContentView; loadData and the script callbacks load pages through it.
	 */
	private WebViewUtil mWebViewUtil;

	/**
	 * Leaves mUrl null, so onActivityCreated loads nothing.
	 */
	public WebFragment(){
		super();
	}
	/**
	 * Takes the title, outlink and ad from the module bean.
	 */
	public WebFragment(ModuleBean bean){
		super();
		this.mTitle = bean.getTitle();
		this.mUrl = bean.getOutlink();
		this.adBean=bean.getAdBean();
	}
	public WebFragment(String title,String outlink){
		super();
		this.mUrl = outlink;
		this.mTitle = title;
	}
	/**
	 * Same as the two-string form plus an ad bean that drives the one-time load statistic.
	 */
	public WebFragment(String title,String outlink,String module_id,CustomAdBean adBean){
		super();
		this.mUrl = outlink;
		this.mTitle = title;
		this.adBean=adBean;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(mContext, "outlink");
		isShare=false;
	}
	@Override
	protected View getContentView(LayoutInflater inflater) {
		super.getContentView(inflater);
		// init youzansdk
		YouzanSDK.init(mActivity,uName,false);

		mContentView = inflater.inflate(R.layout.webview, null);

		// Passes 75 dp plus the ad height and the ad height; at density 3 and 1080 px width that
		// is 225 + 324 = 549 and 324.
		pullToRefreshWebView=new PullToRefreshBridgeWebView(mContext,1,(Util.dip2px(75)+mADHeight),mADHeight);
		webview_content_layout=(LinearLayout) mContentView.findViewById(R.id.webview_content_layout);
		webview_content_layout.addView(pullToRefreshWebView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		mProgressBarH = (ProgressBar) mContentView.findViewById(R.id.webview_layout_progress);
		mWebView=pullToRefreshWebView.getRefreshableView();
		mWebView.setPadding(0, 0, 0, 0);
		initAdImageView();
		request_layout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mWebViewUtil=new WebViewUtil(mContext,mActivity,mWebView,handler,actionBar,mProgressBarH);
		// Gives mTitle a non-empty value so the title check in onActivityCreated passes before the
		// page has a title.
		mTitle=LOADING;
		// Registered on the host activity; onDestroy unregisters it.
		registerClearBroadcast();
		LoginUtil.getInstance().registerReceiver(mContext);
		/**    获取webview的默认user-agent值,再用它加上自己的App相关信息拼成新的user-agent值     */
		String userAgent= mWebView.getSettings().getUserAgentString();
		// Keeps the WebView's default agent and appends a space and the app's agent string.
		mWebView.getSettings().setUserAgentString(userAgent+" "+Util.getUserAgent());
		mWebView.setWebChromeClient(new GeoClient());
		//有赞sdk分享支持
		mWebView.subscribe(new ShareEvent()).subscribe(new UserEvent(mContext));
		mWebViewUtil.registerHandler();
		// Handlers are registered before the bridge client is set and before any page loads.
		mWebView.setBridgeWebViewClient(new OnWebViewClient());
		return mContentView;
	}
	/**
	 * Sizes the ad image to mADHeight and loads Variable.PULL_DOWN_AD only when it is set; a
	 * missing image view is skipped.
	 */
	private void initAdImageView(){
		ImageView mADImageView=pullToRefreshWebView.getAdImageView();
		if(mADImageView!=null){
			LinearLayout.LayoutParams adimgpar=(android.widget.LinearLayout.LayoutParams) mADImageView.getLayoutParams();
			adimgpar.height=mADHeight;
			mADImageView.setLayoutParams(adimgpar);
			if(!TextUtils.isEmpty(Variable.PULL_DOWN_AD)){
				ImageLoaderUtil.loadingImg(mContext, Variable.PULL_DOWN_AD, mADImageView, Variable.WIDTH, (int)(Variable.WIDTH*0.3));
			}
		}
	}
	@Override
	public void initActionBar() {
		super.initActionBar();
		updateButton();//设置头部左右两侧按钮状态
		if(mWebView != null && (getActivity() instanceof WebActivity || getActivity() instanceof MobileActivity)){
			ImageView news_more = new ImageView(mContext);
			news_more.setPadding(Util.toDip(10),0,Util.toDip(10),0);
			news_more.setScaleType(ImageView.ScaleType.FIT_CENTER);
			news_more.setImageResource(R.drawable.news_more_selector);
			actionBar.addMenu(MENU_RIGHT, news_more);
		}
	}
	/**
	 * In WebActivity or MobileActivity hosts the back icon always shows and a close icon is added
	 * at position -4 when history allows going back; in other hosts the back icon shows only when
	 * going back is possible. Runs after each page finish and error so the bar follows the
	 * history.
	 */
	private void updateButton(){//设置头部左右两侧按钮状态
		if(mWebView != null && (getActivity() instanceof WebActivity || getActivity() instanceof MobileActivity)){
			actionBar.setActionView(R.drawable.navbar_icon_back_3x);
			//若支持后退，则显示关闭按钮
			if(!canGoBack()){
				actionBar.removeActionView(HogeActionBar.ACTIONBAR_CANCLE_ICON);
			}else{
				ImageView imageView = new ImageView(mContext);
				imageView.setImageResource(R.drawable.navbar_icon_right_cancel_2x);
				imageView.setPadding(Util.dip2px(6), 0, Util.dip2px(16), 0);
				imageView.setLayoutParams(new RelativeLayout.LayoutParams(Util.dip2px(45), Util.dip2px(45)));
				actionBar.setActionView(imageView, -4);
			}
		}else{
			if(canGoBack()){
				actionBar.setActionView(R.drawable.navbar_icon_back_white_3x);
			}else{
				actionBar.removeActionView(HogeActionBar.ACTIONBAR_ICON);
			}
		}
	}

	@Override
	protected boolean isBelowActionBar() {
		return true;
	}
	
	@Override
	public void onMenuClick(int mid,View v) {
		switch (mid) {
		case HogeActionBar.ACTIONBAR_CANCLE_ICON://关闭
			left2Right();
			break;
		case HogeActionBar.ACTIONBAR_ICON://返回
			if(canGoBack()){
				mWebView.goBack();
			}else{
				left2Right();
			}
			break;
		case MENU_RIGHT:
			showRightDialog();
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// getTitle before loading usually finds no page title, so mTitle stays at the loading
		// text; the load itself runs 300 ms later on the main looper.
		super.onActivityCreated(savedInstanceState);
		if(!TextUtils.isEmpty(mUrl)){
			getTitle();
		}
		if(!TextUtils.isEmpty(mUrl)&&!TextUtils.isEmpty(mTitle)){
			//延迟300毫秒后加载页面
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					loadData();
				}
			}, 300);
		}
		updateButton();//设置头部左右两侧按钮状态
	}

	@Override
	public void onDestroy() {
		try {
			if (!isShare) {
				mWebView.removeAllViews();
				mWebView.stopLoading();
				mWebView.destroy();
				mWebView = null;
			}
			unRegisterReceiver();
			LoginUtil.getInstance().unregisterReceiver(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	/**
	 * Only unregisters when registerClearBroadcast created a receiver.
	 */
	private void unRegisterReceiver(){
		if(clearCacheReciver!=null){
			getActivity().unregisterReceiver(clearCacheReciver);
		}
	}
	/**
	 * Main-thread handler: MENU_RIGHT injects a script that passes the first image's src to
	 * getShareImg; any other what shows the failure layout with a tap-to-retry.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MENU_RIGHT:
			    // The placeholder string is used only when the first image's src is empty.
			    String js = "javascript:(function(){ var share_img = " +
                        "(document.getElementsByTagName('img'))[0].src;" +
                        "if( !share_img ){" +
                            "share_img = '默认图片路径';" +
                        "}" +
                        "window.android.getShareImg(share_img);" +
                "})()";
				mWebViewUtil.loadUrl(js);
				break;

			default:
				// Shows the failure title; a tap hides the layout, restores the loading title and
				// reloads.
				mTitle = "加载失败";
				initHeadView(mTitle);
				if (mLoadingFailureLayout != null) {
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
					mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mLoadingFailureLayout.setVisibility(View.GONE);
							mTitle = LOADING;
							initHeadView(mTitle);

							// Repeats onActivityCreated's title check and load 500 ms after the
							// tap.
							new Handler() {
								public void handleMessage(
										android.os.Message msg) {
									if (!TextUtils.isEmpty(mUrl)) {
										getTitle();
									}
									if (!TextUtils.isEmpty(mUrl)
											&& !TextUtils.isEmpty(mTitle)) {
										loadData();
									}
								}

							}.sendEmptyMessageDelayed(1, 500);
						}
					});
				}
				break;
			}
		};
	};
	
	/**
	 * In MainActivity, on the start URL, it does nothing so a tab page does not back out;
	 * otherwise it goes back when history allows. The script goBack calls it.
	 */
	public void webGoBack() {
		if(TextUtils.equals(currentUrl, mUrl)&&(getActivity() instanceof MainActivity)){
			return;
		}
		if(canGoBack()){
			mWebView.goBack();
		}
	}

    /**
     * False once onDestroy has nulled mWebView.
     */
    public boolean canGoBack() {
        return mWebView != null && mWebView.canGoBack() ;
    }

	/** 转义要放进js单引号字符串里的文本 */
	private static String escapeJs(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

    /**
     * The share row shows only when showShare is true. On share, a missing title comes from the
     * page title, content from the title and URL from currentUrl, and the values reach native code
     * through the script sharePlatsAction; the copy row reloads currentUrl.
     */
    private void showRightDialog(){
		View childView = LayoutInflater.from(mContext).inflate(R.layout.web_dialog, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,Util.toDip(180));
		childView.setLayoutParams(params);
		LinearLayout shareLayout = (LinearLayout) childView.findViewById(R.id.share_layout);
		LinearLayout copyLayout = (LinearLayout) childView.findViewById(R.id.copy_layout);
		if(showShare){
			shareLayout.setVisibility(View.VISIBLE);
		}
		final Dialog mDialog = CustomAlert.showWXAlert(mContext, childView, true, null);
		shareLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Util.isEmpty(shareTitle)){
					shareTitle = mWebView.getTitle();
				}
				if(Util.isEmpty(shareContent)){
					shareContent = shareTitle;
				}
				if(Util.isEmpty(shareUrl)){
					shareUrl = currentUrl;
				}
				mWebViewUtil.loadUrl("javascript:window.android.sharePlatsAction('"+escapeJs(shareContent)+"','"+escapeJs(shareUrl)+"','"+escapeJs(shareImg)+"')"); 
				if (mDialog != null) {
					mDialog.cancel();
				}
			}
		});

		copyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWebViewUtil.loadUrl(currentUrl);
				if (mDialog != null) {
					mDialog.cancel();
				}
			}
		});

		
	}
	/**
	 * 设置头部标题
	 */
	private void getTitle() {
		if(!TextUtils.isEmpty(mWebView.getTitle())){
			mTitle = mWebView.getTitle();
			initHeadView(mWebView.getTitle());
		}
	}

	/**
	 * Title view is screen width minus 160 dp, leaving room for the side buttons, e.g. 1080 px at
	 * density 3 gives 600 px; an empty title changes nothing.
	 */
	private void initHeadView(String title) {
		if (!TextUtils.isEmpty(title)) {
			TextView textView = new TextView(mContext);
			textView.setText(title);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setLayoutParams(new RelativeLayout.LayoutParams(Variable.WIDTH - Util.dip2px(160), RelativeLayout.LayoutParams.MATCH_PARENT));
			textView.setSingleLine();
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
			if(getActivity() instanceof WebActivity || getActivity() instanceof MobileActivity){
				textView.setTextColor(Color.parseColor(getString(R.color.navbar_header_text_color)));
			}else{
				textView.setTextColor(Color.WHITE);
			}
			actionBar.setTitleView(textView);
		}
	}
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled", "JavascriptInterface" })
	private void loadData() {
		if (mWebView == null) {
			mWebView = (MyBridgeWebView) mContentView.findViewById(R.id.web_view);
		}
		// The "handler" object is what onPageFinished's window.handler.show call reaches.
		if (Build.VERSION.SDK_INT>10) {
			// 注册一个对象，供js调用
			mWebView.addJavascriptInterface(new Handler2(), "handler");
		}
		// 是否支持viewport属性，默认值false
		mWebView.getSettings().setUseWideViewPort(true);
		// 是否可用Js，默认值false
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 设置是否加载进概览模式（即将html页面缩放至屏幕合适大小），默认值false
		mWebView.getSettings().setLoadWithOverviewMode(true);
		// 是否使用内置的缩放机制，默认是false
		mWebView.getSettings().setBuiltInZoomControls(false);
		// 设置是否在加载页面资源时显示插件内容
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// 设置是否应用数据库缓存API，默认值false
		mWebView.getSettings().setDatabaseEnabled(true);
		// 设置定位的数据库路径
		String dir = mContext.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		// Geolocation data goes in the app's private "database" directory.
		mWebView.getSettings().setGeolocationDatabasePath(dir);
		mWebView.getSettings().setGeolocationEnabled(true);

		mWebView.getSettings().setDomStorageEnabled(true);
		// Exposes MyJavaScript as window.android, which the share-dialog and first-image scripts
		// call.
		mWebView.addJavascriptInterface(new MyJavaScript(), "android");
		mWebView.setDownloadListener(new MyDownLoadListener());
		// The start URL is recorded before loading; callUserInfo and installApp consult
		// mWebViewUtil.isOpenedHost.
		mWebViewUtil.setOpenedUrl(mUrl);
		mWebViewUtil.loadUrl(mUrl);
	}

	/**
	 * Clears the WebView cache, history and form data and removes session and all cookies; sync
	 * pushes the removal.
	 */
	private void clearCache(){
		File cacheDir=getActivity().getCacheDir();
		if(cacheDir!=null&&cacheDir.exists()){
			cacheDir.delete();
		}
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.clearFormData();
		mWebView.destroyDrawingCache();
		CookieSyncManager cookieSyncManager=CookieSyncManager.createInstance(mWebView.getContext());
		CookieManager cookieManager=CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		cookieManager.removeAllCookie();
		cookieSyncManager.sync();
	}
	private void registerClearBroadcast(){
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(CLEAR_ACTION);
		clearCacheReciver=new ClearCacheReciver();
		getActivity().registerReceiver(clearCacheReciver, intentFilter);
	}
	private class ClearCacheReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			clearCache();
		}
	}
	/**
	 * Drives the progress bar, file choosers and geolocation prompts.
	 */
	public class GeoClient extends YouzanChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// 设置滚动条
			mProgressBarH.setProgress(newProgress);
			mProgressBarH.setVisibility(View.VISIBLE);
			// At 100 the bar hides and the pull-to-refresh gesture ends.
			if (newProgress == 100) {
				if (mProgressBarH != null) {
					mProgressBarH.setVisibility(View.GONE);
				}
				pullToRefreshWebView.onRefreshComplete();// 完成刷新
			}
		}

		@Override
		@SuppressLint("NewApi")
		public boolean onShowFileChooser( WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

            mUploadMessage = filePathCallback;

			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult2(
					Intent.createChooser(i, "File Browser"),
					FILECHOOSER_RESULTCODE);
			return true;
		}

		/**
		 * Pre-API 21 paths; the one- and three-argument forms allow images only, the two-argument
		 * form any type.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {

			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult2(
					Intent.createChooser(i, "File Chooser"),
					FILECHOOSER_RESULTCODE);

		}

		@Override
		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult2(
					Intent.createChooser(i, "File Browser"),
					FILECHOOSER_RESULTCODE);

		}

		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult2(
					Intent.createChooser(i, "File Chooser"),
					FILECHOOSER_RESULTCODE);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// Grants geolocation to every origin that asks, without remembering the grant.
			callback.invoke(origin, true, false);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			// Parses as (data == null || resultCode != RESULT_OK) ? null : data.getData().
			Uri result = data == null || resultCode != getActivity().RESULT_OK ? null
					: data.getData();
			if (null == result) {
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
			} else {
				String pathUri=ImagePathUtil.getPath(getActivity(), result);
				if(TextUtils.isEmpty(pathUri)){
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
					return;
				}
				File file=new File(pathUri);
				Uri uri=Uri.fromFile(file);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					mUploadMessage.onReceiveValue(new Uri[]{uri});
				} else {
					mUploadMessage.onReceiveValue(uri);
				}
				mUploadMessage = null;

			}
		}else{
			if(TextUtils.isEmpty(currentUrl)){
				return;
			}
			mWebViewUtil.loadUrl(currentUrl);
		}
	}
	/**
	 * 
	 * @param pic 缩略图地址 或本地sdcard
	 * @param content_url  分享链接
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void goShare(String title,String content,String content_url,String pic){
		if (!Util.isEmpty(content)||!Util.isEmpty(content_url)) {
			Bundle bundle = new Bundle();
			bundle.putString("title", title);
			bundle.putString("content", content);
			bundle.putString("pic_url", pic);
			bundle.putString("content_url", content_url);
			ShareUtils.setOtherPlat(new IShare() {

				@Override
				public boolean isSessionValid() {
					return true;
				}

				@Override
				public int getIcon() {
					return R.drawable.share_icon_copylink_2x;
				}

				@Override
				public boolean byThirdApp() {
					return true;
				}

				@Override
				public void auth(IShare.AuthListener authListener, boolean isgetUserInfo) {

				}

				@Override
				public void send(Bundle params) {
					ClipboardManager cmb = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("simple text",currentUrl);
					cmb.setPrimaryClip(clip);
					
					showToast("链接复制成功");
					finishActivity();
				}

				@Override
				public String getName() {
					return "复制链接";
				}
			});

			ShareUtils.GoToShareActivity(mContext, bundle);
		}
	}
	@SuppressLint("NewApi")
	class Handler2{
		@JavascriptInterface
		public void show(String data) {
			handler.post(new Runnable() {
				@SuppressLint("NewApi")
				@Override
				public void run() {
					try{
						if(isMeituanUrl){
							mWebViewUtil.loadMeituanJs();
						}
						mWebViewUtil.getShareDataJs();
                        if (Build.VERSION.SDK_INT>10) {
                            mWebView.setLayerType(View.LAYER_TYPE_NONE, null);
                        }
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}
	}
	/**
	 * Posted to the main thread because client callbacks and scripts call it.
	 */
	public void setHeaderText(final String txt) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				actionBar.setTitle(txt);
                actionBar.update();
			}
		});
	}
	private class OnWebViewClient extends HogeBridgeWebViewClient{
		@SuppressLint("NewApi") @Override
		public boolean shouldOverrideUrlLoading(WebView view, String url, boolean defaultResult) {
			if (url.startsWith("weixin://wap/pay?")) {//跳转到微信支付页面
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			} else if (url.startsWith("intent://")) {

				try {
					Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					// Clearing the component and selector leaves the target to action, data and
					// the BROWSABLE category.
					intent.setComponent(null);
					intent.setSelector(null);
					getActivity().startActivity(intent);

				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}else if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
					try {
						startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
			}else{
				WebView.HitTestResult hit = mWebView.getHitTestResult();
				if(hit != null){
					int hitType = hit.getType();
					if(hitType != WebView.HitTestResult.UNKNOWN_TYPE){
						if(url.contains("_ddtarget=push")){ // 跳转到push页面
							WUtil.goWhich(mContext, "", "", "", url);
							return true;
						}
						return super.shouldOverrideUrlLoading(view, url,defaultResult);
					}
				}
			}

			return defaultResult;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
            currentUrl=url;
			mWebViewUtil.setPageUrl(url);
			//新页面的分享内容由该页面重新提供
			showShare=false;
			shareTitle=null;
			shareContent=null;
			shareImg=null;
			shareUrl=null;
			dataIsInView = false;
			if (url.contains("_outlink=true")
					|| (url.contains("m.maoyan") && url.contains("tmp=buy"))) {
				isMeituanUrl = true;
			} else if (url.contains("_outlink=false")) {
				isMeituanUrl = false;
				resetTitle = true;
			}
			if(isMeituanUrl||url.contains("isWanda%3Dtrue")){
				setHeaderText(LOADING);
				request_layout.setVisibility(View.VISIBLE);
			}
			// Only a URL with both parts sets handler_csHeader; every other page clears it.
			if (url.contains("mpay.meituan.com")
					&& url.contains("payment/index.html")) {// 其他C-S企业微信支付的跳转页面
				handler_csHeader = true;
				setHeaderText(LOADING);
				request_layout.setVisibility(View.VISIBLE);
			} else {
				handler_csHeader = false;
			}

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dataIsInView=true;
			// Pages whose URL contains this host get the share row and are marked as Youzan pages.
			if(url.contains("koudaitong.com")){
				showShare = true;
				mWebViewUtil.setYouzanPage(true);
			}
			//把页面内容传给handler.show
			view.loadUrl("javascript:window.handler.show(document.documentElement.outerHTML);", Util.getRequestHeader(mContext));
			//告诉页面已有js桥接
			mWebViewUtil.loadUrl("javascript:(function(){window.HasBridge=true;})()");
			// isFirstIn gives one ad statistic per fragment: "3" on the first finish or "4" on the
			// first error, whichever comes first.
			if (isFirstIn && adBean != null) {
				Util.customADStatistics(mContext,"3", adBean.getAd_outlink(), adBean.getAd_id(),adBean.getAd_title(), null);
				isFirstIn = false;
			}
			long time = 400;
			if (isMeituanUrl || handler_csHeader) {
				time = 800;
			}
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(mWebView!=null){
						String title=mWebView.getTitle();
						if(!TextUtils.isEmpty(title)){
							setHeaderText(title);
						}
						updateButton();
					}
				}
			},time);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Util.setVisibility(request_layout, View.GONE);
				}
			}, 400);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			updateButton();
			if (isFirstIn && adBean != null) {
				Util.customADStatistics(mContext,"4", adBean.getAd_outlink(), adBean.getAd_id(),adBean.getAd_title(), null);
				isFirstIn = false;
			}
		}
	}

	public final class ShareEvent extends ShareDataEvent {
		/**
		 * A null model shows a failure toast; otherwise its title, description, link and image go
		 * to goShare.
		 */
		@Override
		public void call(IBridgeEnv webView, GoodsShareModel data) {
			if (data == null) {
				showToast("分享消息获取失败!");
			} else {
				String title = data.getTitle();
				String desc = data.getDesc();
				String link = data.getLink();
				String imageUrl = data.getImgUrl();
				goShare(title, desc, link, imageUrl);
			}
		}
	}

	/**
	 * 说明:与javascript交互方法
	 * */
	private class MyJavaScript implements InfoJSCallBack{
		boolean isInstalled=false;
		@JavascriptInterface
		public void getShareImg(final String img){
			handler.post(new Runnable() {
				@Override
				public void run() {
					//尚未有分享图片时才记录
					if(TextUtils.isEmpty(WebFragment.shareImg)){
						 WebFragment.shareImg = img;
					}
				}
			});
		}


		@JavascriptInterface
		public void getShareData(final String title,final String url,final String content){
			handler.post(new Runnable() {
				@Override
				public void run() {
					//尚未有标题时才记录
					if(TextUtils.isEmpty(WebFragment.shareTitle)){
						 WebFragment.shareTitle = title;
					}
					//尚未有url时才记录
					if(TextUtils.isEmpty(WebFragment.shareUrl)){
						 WebFragment.shareUrl = url;
					}
					//尚未有分享内容时才记录
					if(TextUtils.isEmpty(WebFragment.shareContent)){
						 WebFragment.shareContent = content;
					}
				}
			});
		}
		
		@JavascriptInterface
		@Override
		public void showShareBtn(final String title,final String content,final String content_url,final String pic) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					//显示分享按钮
					WebFragment.showShare = true;
					if(!TextUtils.isEmpty(title)){
						WebFragment.shareTitle = title;
					}
					if(!TextUtils.isEmpty(content_url)){
						WebFragment.shareUrl = content_url;
					}
					if(!TextUtils.isEmpty(content)){
						WebFragment.shareContent = content;
					}
					if(!TextUtils.isEmpty(pic)){
						WebFragment.shareImg = pic;
					}
				}
			});
		}

		@SuppressLint("NewApi")
        @JavascriptInterface
		@Override
		public void callSystemInfo() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					LocationUtil.getLocation(mContext, false, new CurrentLocationListener() {
						@Override
						public void onReceiveLocationSuccess(String latitude, String longitude) {
							super.onReceiveLocationSuccess(latitude, longitude);
							String info = Util.getDeviceInfo(mContext,latitude,longitude);//包含用户ua
							mWebViewUtil.loadUrl("javascript:getSystemInfo("+info+")");
						}

						@Override
						public void onReceiveLocationFail() {
							super.onReceiveLocationFail();
							String info = Util.getDeviceInfo(mContext);//包含用户ua
							mWebViewUtil.loadUrl("javascript:getSystemInfo("+info+")");
						}
					});
				}
			});
		}
		@Override
		@JavascriptInterface
		public void callUserInfo() {
			handler.post(new Runnable() {
				@SuppressLint("NewApi")
				@Override
				public void run() {
					
					if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN) || !mWebViewUtil.isOpenedHost()) {
						mWebViewUtil.loadUrl("javascript:getUserInfo()");
					} else {
						Map<String,String> map = new HashMap<String,String>();
						map.put("username", Variable.SETTING_USER_NAME);
						map.put("picurl", Variable.SETTING_USER_AVATAR);
						map.put("userid", Variable.SETTING_USER_ID);
						map.put("userTokenKey", Variable.SETTING_USER_TOKEN);
						map.put("telephone", Variable.SETTING_USER_MOBILE);
						map.put("m2ouid", "Wifiwx" + Variable.SETTING_USER_ID);
						map.put("credit1", Variable.SETTING_USER_CREDIT1);
						map.put("credit2", Variable.SETTING_USER_CREDIT2);
						map.put("digital", Variable.SETTING_USER_DIGITAL);
						map.put("digitalname", Variable.SETTING_USER_DIGITALNAME);
						map.put("nextgrade", Variable.SETTING_USER_NEXTGRADE);
						String userinfo = "{\"userInfo\":" + JsonUtil.map2json(map) + "}";
						mWebViewUtil.loadUrl("javascript:getUserInfo(" + userinfo + ")");
					}
				}
			});
		}
		@Override
		@JavascriptInterface
		public void goOutlink(final String outlink) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					WUtil.goWhich(mContext, null, null, null, outlink);
				}
			});
		}
		
		@Override
		@JavascriptInterface
		public void makeTelephone(final String tel) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					CustomAlert.showAlert(mContext, "拨打电话", new String[]{tel}, null, new CustomAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {
							switch (whichButton) {
								case 0:
									Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
									startActivity(dialIntent);
									break;

								default:
									break;
							}
						}
					});
				}
			});
		}
		@JavascriptInterface
		@Override
		public void makeMail(final String email) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Util.sendEmail(mContext,email,null,null);
				}
			});
		}
		@JavascriptInterface
		@Override
		public void makeMsm(final String tel) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Util.sendMsg(mContext,tel,null);
				}
			});
		}

		@JavascriptInterface
		@Override
		public void goUcenter() {
			handler.post(new Runnable() {
				@Override
				public void run() {
	                // 微信模块的我的页面
					if (!UserUtil.isValidateToken(mContext,Variable.SETTING_USER_TOKEN,fdb)) {
						LoginUtil.getInstance().goLogin(mContext, new LoginUtil.ILoginCallBackListener() {
							@Override
							public void loginCallBack(Context mContext) {
								onRefresh();
							}
						});
					}else{
						WUtil.goWhich(mContext, "", "", "", "mine#");
					}
				}
			});
		}

		@JavascriptInterface
		@Override
		public void goHome() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if( mContext instanceof MainActivity){
						((MainActivity) mContext).changeTab(MainModule.home.toString());
					}else{
						Intent it = new Intent(mContext, MainActivity.class);
						it.putExtra("module_id", MainModule.home.toString());
						mContext.startActivity(it);
					}
					
				}
			});
		}

		@JavascriptInterface
		@Override
		public void goBack() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					webGoBack();
				}
			});
		}

		@JavascriptInterface
		@Override
		public void onRefresh() {
			handler.post(new Runnable() {
				public void run() {
					if(!TextUtils.isEmpty(currentUrl)){
						mWebViewUtil.loadUrl(currentUrl);
					}
				}
			});
		}

		@JavascriptInterface
		@Override
		public void hideTopView() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					actionBar.setVisibility(View.GONE);
				}
			});
		}
		
		@Override
		@JavascriptInterface
		public void showPhotoActionSheet() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
				}
			});
		}
		
		@Override
		@JavascriptInterface
		public void showVideoActionSheet() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_GET_CONTENT);
					intent.setType("video/*");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
					
				}
			});
		}
		
		@Override
		@JavascriptInterface
		public void sharePlatsAction(final String content,final String content_url,final String pic) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					isShare = true;
					if(!TextUtils.isEmpty(currentUrl)&&currentUrl.contains("koudaitong.com")){
						mWebView.sharePage();
					}else{
						goShare(shareTitle,content,content_url,pic);
					}
				}
			});
		}
		
		@Override
		@JavascriptInterface	
		public void checkLoginAction() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!UserUtil.isValidateToken(mContext,Variable.SETTING_USER_TOKEN,fdb)) {
						LoginUtil.getInstance().goLogin(mContext, new LoginUtil.ILoginCallBackListener() {
							@Override
							public void loginCallBack(Context mContext) {
								onRefresh();
							}
						});
					}
				}
			});
		}
		@JavascriptInterface
		public void goLogin(){
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!UserUtil.isValidateToken(mContext,Variable.SETTING_USER_TOKEN,fdb)) {
						LoginUtil.getInstance().goLogin(mContext, new LoginUtil.ILoginCallBackListener() {
							@Override
							public void loginCallBack(Context mContext) {
								onRefresh();
							}
						});
					}
				}
			});
		}
		@Override
		@JavascriptInterface
		public void installApp(final String url) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					String packageName= HandlerWebAppUtil.getApkName(url);
					if(TextUtils.isEmpty(packageName) || !mWebViewUtil.isOpenedHost()){
						showToast("安装失败");
					}else{
						HandlerWebAppUtil.downloadAndInstall(mContext, url, StorageUtils.getPath(MainApplication.getInstance()));
					}
				}
			});
		}

		@Override
		@JavascriptInterface
		public void openApp(final String packageName,final String mainActivity) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(TextUtils.isEmpty(packageName)){
						showToast("打开失败");
					}else{
						HandlerWebAppUtil.openApp(mContext, packageName, mainActivity);
					}
				}
			});
		}

		@Override
		@JavascriptInterface
		public boolean getAppState(final String packageName) {
			if(TextUtils.isEmpty(packageName)){
				handler.post(new Runnable() {
					@Override
					public void run() {
						showToast("获取状态失败");
					}
				});
			}
			isInstalled = HandlerWebAppUtil.getAppState(packageName, mContext);
			return isInstalled;
		}
		@Override
		@JavascriptInterface
		public void appWXPay(final String param) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					WXPayHandlerWeb wxHandler = new WXPayHandlerWeb(mContext);
					wxHandler.getWXParameters(param);
				}
			});
		}
		@Override
		@JavascriptInterface
		public void goUserInfoEdit() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!UserUtil.isValidateToken(mContext,
							Variable.SETTING_USER_TOKEN, fdb)) {
						LoginUtil.getInstance().goLogin(mContext, new LoginUtil.ILoginCallBackListener() {

									@Override
									public void loginCallBack(Context mContext) {
										Intent intent = new Intent(mContext, UpdateInfoActivity.class);
										mContext.startActivity(intent);
									}
								});
					}else{
						Intent intent = new Intent(mContext, UpdateInfoActivity.class);
						mContext.startActivity(intent);
					}
				}
			});
		}
		@Override
		@JavascriptInterface
		@SuppressLint("NewApi")
		public void openHardwareSpeedUp() {
			if(Build.VERSION.SDK_INT>10){
				mWebView.setLayerType(View.LAYER_TYPE_NONE, null);
			}
		}
		@Override
		@JavascriptInterface
		public void getUserInfo() {
			if(currentUrl.contains("koudaitong.com")){
				callUserInfo();
			}
		}
	}

	/**
	 * 说明: 下载链接交给系统处理
	 */
	private class MyDownLoadListener implements DownloadListener{

		/**
		 * Hands the download URL to ACTION_VIEW for another app; any failure is ignored.
		 */
		@Override
		public void onDownloadStart(String url, String userAgent,
									String contentDisposition, String mimetype,
									long contentLength) {
			try{
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}catch(Exception e){
			}
		}

	};
}
