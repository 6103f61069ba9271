/*
 * Base login screen that loads the list of third-party login platforms, lays them out as a
 * two-column grid plus a separate phone-login row, and runs the sign-in flow for each platform.
 * The platform list comes from a database cache keyed by URL and is then refreshed from the
 * network. Clicking a cell starts the Sina, Tencent Weibo, QQ or WeChat flow, and each flow ends
 * by passing a nickname, avatar, platform bean and user id to onLoginAction. Subclasses supply
 * mGridLayout and mLoginLayout, call initPlat before any login, and override the empty hooks.
 */
package com.zenbefen.android.wuxiwireless.user;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.SettingBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.MMProgress;
import com.zenbefen.android.library.basewx.constant.Constants;
import com.zenbefen.android.library.basewx.listener.OnClickEffectiveListener;
import com.zenbefen.android.library.basewx.listener.OnItemClickEffectiveListener;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.setting.AccessTokenKeeper;
import com.zenbefen.android.wuxiwireless.share.Authorize;
import com.zenbefen.android.wuxiwireless.views.NoScrollGridView;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 用户登录父类
 *
 */
public class LoginBaseActivity extends BaseDetailActivity{
	/**
	 * WeChat API handle; created and registered in initPlat and used by loginOfWeixin, so initPlat
	 * must run before a WeChat login.
	 */
	private IWXAPI api;
	private UserInfo mInfo;
	private Oauth2AccessToken accessToken;

	protected NoScrollGridView mGridLayout;
	protected LinearLayout mLoginLayout;
	protected ProgressDialog mDialog;
	private WXLoginReceiver receiver;
	protected SsoHandler mSsoHandler;
	
	protected WeiboAuth mWeibo;
	private QQAuth mQQAuth;
	
	/**
	 * Platform beans are filled only when the adapter binds a cell for that mark (telBean when the
	 * phone row is built), so each stays null until its cell has been rendered.
	 */
	protected SettingBean sinaBean;
	protected SettingBean tencentBean;
	protected SettingBean qqBean;
	protected SettingBean wxBean;
	protected SettingBean telBean;
	
	public final String _SHOUJI = "shouji";
	public final String _TENCENT = "tencent";
	public final String _SINA = "sina";
	public final String _QQ = "qq";
	public final String _WEIXIN = "weixin";
	
	private String platData = "";
	
	private String openId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any helper runs, because the dialogs, SDK calls and preference reads below
		// all use mContext.
		mContext = this;
	}
	
	protected void initView(){
		
	}
	
	/**
	 * 初始化平台
	 */
	protected void initPlat(){
		// Sina auth object with its permission scope list; loginOfSina wraps it in an SsoHandler,
		// so it must exist before a Sina login.
		mWeibo = new WeiboAuth(this, Constants.SINA_SUNSUMER_KEY, Constants.SINA_REDIRECT_URL, "email,direct_messages_read,direct_messages_write," +
				"friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
				"follow_app_official_microblog,invitation_write");
		mQQAuth = QQAuth.createInstance(Constants.TENCENT_ZONE_APP_ID, mContext);
		
		api = WXAPIFactory.createWXAPI(this, Constants.WEIXIN_APP_ID, false);
		api.registerApp(Constants.WEIXIN_APP_ID);
	}
	
	/**
	 * 获取存储的平台数据
	 */
	protected void getPlatFromDB(String url){
		// The progress dialog stays open until the network request below answers; both of its
		// callbacks cancel it and clear the field.
		mDialog = MMProgress.showProgressDlg(mContext, null, "正在获取平台信息...", false, true, null);
		DBListBean listBean = Util.find(fdb, DBListBean.class, url);
		// A cached copy is kept only as a fallback; the network is always asked afterwards, and
		// the cache is used only if that request fails.
		if(listBean != null)
			platData = listBean.getData();
		getPlatFromNet(url);
	}
	
	/**
	 * 从网络获取平台数据
	 */
	protected void getPlatFromNet(final String url){
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String data) {
				if(mDialog != null){
					mDialog.cancel();
					mDialog = null;
				}
				// A successful but empty response closes the dialog and leaves the grid unbuilt,
				// with no toast.
				if(!TextUtils.isEmpty(data)){
					// Saves the fresh response under the same URL key that getPlatFromDB reads, so
					// the next failure can fall back to it.
					Util.save(fdb, DBListBean.class, data, url);
					initLoginPlat(data);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String error) {
				if(mDialog != null){
					mDialog.cancel();
					mDialog = null;
				}
				// On error the cached text is used; if nothing was cached, platData is still ""
				// and initLoginPlat shows the failure toast.
				initLoginPlat(platData);
			}
		});
	}
	
	/**
	 * 初始化平台
	 */
	protected void initLoginPlat(String data){
		if(TextUtils.isEmpty(data)){
			showToast("获取平台信息失败!");
		}else{
			try {
				ArrayList<SettingBean> list = JsonUtil.getSettingList(data);
				initPlatGrid(list);
				
				// The action hook runs only after the grid is built, and it is skipped if parsing
				// the list throws.
				handlerPlatAction();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 平台action
	 */
	protected void handlerPlatAction(){
		
	}
	
	/**
	 * 初始化平台列表及点击事件
	 * @param list
	 */
	private void initPlatGrid(final ArrayList<SettingBean> list){
		//API 14以下移除腾讯微博,手机登录单独显示
		Iterator<SettingBean> iterator = list.iterator();
		while(iterator.hasNext()){
			SettingBean bean = iterator.next();
			// Tencent Weibo is dropped on API levels below 14.
			if(Build.VERSION.SDK_INT < 14 && _TENCENT.equals(bean.getMark())){
				iterator.remove();
			}
			// The phone entry never goes into the grid; it gets its own full-width row in
			// mLoginLayout and is removed here.
			if(_SHOUJI.equals(bean.getMark())){
				initPlatItem(bean);
				iterator.remove();
			}
		}
		
		// When the remaining count is odd, an empty SettingBean is appended so both grid columns
		// are filled; for example, 3 platforms become 4 cells.
		boolean isOdd = (list.size() % 2 == 0);
		if(!isOdd){//奇数则加入一个空的数据
			list.add(new SettingBean());
		}
		
		int i;
		// After the padding above the size is even, so the rows come out as size/2; for example, 4
		// cells give 2 rows.
		if(list.size() % 2 == 1){//奇数
			i = list.size()/2 + 1;
		}else{//偶数
			i = list.size()/2;
		}
		
		PlatGridAdapter adapter = new PlatGridAdapter(list);
		mGridLayout.setAdapter(adapter);
		
		// Height is 50 units per row plus 10, scaled by Variable.DESITY; with 2 rows and DESITY 2
		// this gives 50*2*2 + 10*2 = 220 px. It matches the 50-unit cell height set in getView.
		LinearLayout.LayoutParams lpLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(50f*Variable.DESITY*i + 10f*Variable.DESITY));
		lpLayout.setMargins(0, (int)(54f*Variable.DESITY), 0, 0);
		mGridLayout.setLayoutParams(lpLayout);

		mGridLayout.setOnItemClickListener(new OnItemClickEffectiveListener() {
			
			@Override
			public void onItemClickEffective(AdapterView<?> parent, View view,
					int position, long id) {
				// The padding cell has no mark, so clicking it matches no branch and does nothing.
				SettingBean sbean = list.get(position);
				if(sbean != null){
					String mark = sbean.getMark();
					if(_SINA.equals(mark))
						loginOfSina();
					else if(_TENCENT.equals(mark))
						loginOfTencent();
					else if(_QQ.equals(mark))
						loginOfQQ();
					else if(_WEIXIN.equals(mark))
						loginOfWeixin();
				}
			}
		});
	}
	
	/**
	 * 初始化手机平台
	 * @param bean
	 */
	private void initPlatItem(SettingBean bean){
		RelativeLayout platLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.login_plat_sj, null);
		ImageView icon = (ImageView) platLayout.findViewById(R.id.login_plat_icon_img);
		TextView textView = (TextView) platLayout.findViewById(R.id.login_plat_text);
		if(_SHOUJI.equals(bean.getMark())){
			telBean = bean;
			icon.setImageResource(R.drawable.user_icon_button_login_phone);
			textView.setText(getString(R.string.login_tel));
			platLayout.setOnClickListener(new OnClickEffectiveListener() {

				@Override
				public void onClickEffective(View v) {
					loginOfShouji();
				}
			});
		}
		
		// Without mLoginLayout the phone row is inflated but never shown; telBean and its click
		// handler are still set.
		if(mLoginLayout != null){
			mLoginLayout.addView(platLayout);
		
			LinearLayout.LayoutParams lpLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(50f*Variable.DESITY));
			lpLayout.setMargins(0, (int)(10f*Variable.DESITY), 0, 0);
			platLayout.setLayoutParams(lpLayout);
		}
	}
	
	
	/**
	 * 新浪登录
	 */
	protected void loginOfSina() {
		mSsoHandler = new SsoHandler(this, mWeibo);
		// The result of SSO comes back through onActivityResult, which forwards it to mSsoHandler;
		// AuthDialogListener then receives the token.
		mSsoHandler.authorize(new AuthDialogListener());
	}
	
	/**
	 * Runs the blocking user-info request on a new thread, so onLoginAction is called off the main
	 * thread here; overrides must allow for that. Failures are only printed.
	 */
	private void getUserInfoOfSina(final String token, final String uid){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					final String url = "https://api.weibo.com/2/users/show.json?uid="+uid+"&access_token="+token;
					String data = Util.loadUrl(url);
					if(!TextUtils.isEmpty(data)){
						SettingBean bean = JsonUtil.getSettingBean(data);
						onLoginAction(bean.getSina_name(), bean.getSina_avatar_url(), sinaBean, uid);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Set when the Tencent auth falls back to the Authorize page and cleared when auth passes;
	 * loginOfTencent reuses a stored token only while it is true.
	 */
	private boolean isTencentNotInstalled = false;
	
	/**
	 * 腾讯登录
	 * 需要判断是否安装客户端
	 */
	protected void loginOfTencent(){
		String access_token = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(mContext,"ACCESS_TOKEN");  
        openId = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(mContext,"OPEN_ID");  
        String authorizeTimeStr = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(mContext,"AUTHORIZETIME");  
        String expiresTime = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(mContext,"EXPIRES_IN");  
        //已有访问令牌
        if(!TextUtils.isEmpty(access_token)){
            AccountModel account = new AccountModel(access_token);  
            WeiboAPI weiboApi = new WeiboAPI(account);  
            //判断授权是否过期  
            //如果访问令牌没有失效则直接获取用户信息,否则重新授权  
            if(isTencentNotInstalled && !TextUtils.isEmpty(authorizeTimeStr) && !TextUtils.isEmpty(expiresTime) && !weiboApi.isAuthorizeExpired(mContext)){
            	mDialog = MMProgress.showProgressDlg(mContext, null, getString(R.string.logining), false, true, null);
            	getUserInfoOfTencent(access_token, openId);
            }else{
            	// The consumer key constant is parsed as a long; a non-numeric value would throw
            	// NumberFormatException here.
            	auth(Long.parseLong(Constants.TENCENT_SUNSUMER_KEY),Constants.TENCENT_APP_SECRET);
            }
        }else{  
        	auth(Long.parseLong(Constants.TENCENT_SUNSUMER_KEY),Constants.TENCENT_APP_SECRET);
        }  
	}
	
	/**
	 * Request code that links the Authorize page started in onWeiBoNotInstalled to the check in
	 * onActivityResult.
	 */
	private final int TENCENT_REQUEST_CODE = 11;
	private void auth(long appid, String app_secket) {
		// 注册当前应用的授权监听器
		AuthHelper.register(mContext, appid, app_secket, new OnAuthListener() {
			// 腾讯微博客户端版本不匹配时回调，打开授权页面
			public void onWeiboVersionMisMatch() {
				// Started without a request code, so onActivityResult does not re-check the token
				// afterwards, and isTencentNotInstalled is left unchanged.
				startActivity(new Intent(mContext, Authorize.class));
			}
			// 如果当前设备没有安装腾讯微博客户端，会回调这里，打开授权页面并等待返回结果
			public void onWeiBoNotInstalled() {
				isTencentNotInstalled = true;
				startActivityForResult(new Intent(mContext, Authorize.class),TENCENT_REQUEST_CODE);
			}

			// 授权通过，返回授权数据
			public void onAuthPassed(String name, WeiboToken token) {  
				// A pass through the installed client clears the flag, so later logins
				// re-authorize rather than reuse the saved token.
				isTencentNotInstalled = false;
				// 授权数据保存到SharedPreferences里
				com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(mContext,"ACCESS_TOKEN",token.accessToken);
				com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(mContext,"EXPIRES_IN",String.valueOf(token.expiresIn));  
				com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(mContext,"OPEN_ID",token.openID);  
				com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(mContext,"CLIENT_ID",Constants.TENCENT_SUNSUMER_KEY);  
				// Auth time is stored in seconds, not milliseconds, next to the expiry that the
				// SDK expiry check reads.
				com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(mContext,"AUTHORIZETIME",String.valueOf(System.currentTimeMillis() / 1000l));  
				com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(mContext,"REFRESH_TOKEN",token.refreshToken);
				openId = token.openID;
				getUserInfoOfTencent(token.accessToken, token.openID);
			}
			// 授权失败时，若已保存令牌则仍尝试获取用户信息
			public void onAuthFail(int result, String err) { 
				// Even on failure, a previously saved token and open id are tried for user info,
				// and the failure toast is still shown.
				String access_token = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(mContext,"ACCESS_TOKEN");  
	            openId = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(mContext,"OPEN_ID");  
	            if(!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(openId)){
	            	getUserInfoOfTencent(access_token, openId);
	            }
				showToast(R.string.validation_failed);
			}
		});
		// 对腾讯微博启动授权
		AuthHelper.auth(mContext, "");
	}
	
	/**
	 * 获取腾讯用户信息
	 */
	private void getUserInfoOfTencent(String token, String openid){
		// An empty token does nothing: no dialog and no request. The error listener is null, so a
		// failed request leaves any open dialog showing.
		if(!TextUtils.isEmpty(token)){
			// Reuses a dialog that loginOfTencent or onActivityResult already opened rather than
			// stacking a second one.
			if(mDialog == null)
				mDialog = MMProgress.showProgressDlg(mContext, null, getString(R.string.logining), false, true, null);
			String url = "http://open.t.qq.com/api/user/info?format=json&oauth_consumer_key="+Constants.TENCENT_SUNSUMER_KEY+
					"&access_token="+token+"&openid="+openid+"&oauth_version=2.a&scope=all";
			mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
				
				@Override
				public void successResponse(String data) {
					try {
						if(!TextUtils.isEmpty(data)){
							SettingBean bean = JsonUtil.getSettingBean(data);
							// Appends "/100" to the head URL and passes the open id from the
							// response, not the stored one, as the uid.
							onLoginAction(bean.getTencent_nick(), bean.getTencent_head()+"/100", tencentBean, bean.getTencent_openid());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, null);
		}
	}
	
	/**
	 * 手机号码登录
	 */
	protected void loginOfShouji() {
		// Opens the phone-check screen through an implicit action built from the package name;
		// telBean goes inside a Bundle stored under the same "telBean" key.
		Intent intent = new Intent(mContext.getPackageName() + ".checkphone");
		Bundle bundle = new Bundle();
		bundle.putSerializable("telBean", telBean);
		intent.putExtra("telBean", bundle);
		startActivity(intent);
	}
	
	/**
	 * QQ登录
	 */
	protected void loginOfQQ(){
		// Only success is overridden; errors and cancels fall through to BaseUiListener's toasts.
		IUiListener listener = new BaseUiListener(){

			@Override
			protected void doComplete(JSONObject values) {
				if(mDialog == null)
					mDialog = MMProgress.showProgressDlg(mContext, null, getString(R.string.logining), false, true, null);
				// This local openId shadows the field, which only the Tencent flow uses.
				String openId = JsonUtil.parseJsonBykey(values, "openid");
				getUserInfo(openId);
			}
		};
		mQQAuth.login(this, "all", listener);
	}

	/**
	 * 微信登录
	 */
	protected void loginOfWeixin() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		// The result does not come back here; it arrives as a broadcast carrying "code", which
		// WXLoginReceiver passes to getCode.
		api.sendReq(req);
	}
	
	/**
	 * Exchanges the WeChat code for an access token and open id on a worker thread, then chains to
	 * getWXUserInfo; exceptions are only printed.
	 */
	private void getCode(final String code){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="+Constants.WEIXIN_APP_ID+"&secret="+Constants.WEIXIN_SECRET+"&code="+code+"&grant_type=authorization_code";
				try{
					String data = Util.loadUrl(url);
					if(!TextUtils.isEmpty(data)){
						JSONObject object = new JSONObject(data);
						// Any response body containing the text "errcode" is treated as an error,
						// and its errmsg is shown with "!" appended.
						if(data.contains("errcode")){
							showToast(JsonUtil.parseJsonBykey(object, "errmsg") + "!");
						}else{
							String access_token = JsonUtil.parseJsonBykey(object, "access_token");
							String openid = JsonUtil.parseJsonBykey(object, "openid");
							getWXUserInfo(access_token,openid);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Second step of the WeChat chain; it starts its own thread as well, and a successful reply is
	 * passed to onLoginAction with wxBean and the open id.
	 */
	private void getWXUserInfo(final String accessToken, final String openId){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final String url = "https://api.weixin.qq.com/sns/userinfo?access_token="+accessToken+"&openid="+openId;
				try{
					String data = Util.loadUrl(url);
					if(!TextUtils.isEmpty(data)){
						JSONObject object = new JSONObject(data);
						if(data.contains("errcode")){
							showToast(JsonUtil.parseJsonBykey(object, "errmsg") + "!");
						}else{
							String nickname = JsonUtil.parseJsonBykey(object, "nickname");
							String avatar = JsonUtil.parseJsonBykey(object, "headimgurl");
							onLoginAction(nickname, avatar, wxBean, openId);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Receives the broadcast action registered in onStart and starts the code exchange; a missing
	 * "code" extra is passed on as null.
	 */
	private class WXLoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String code = intent.getStringExtra("code");
			getCode(code);
		}

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// 只注册一次，避免重复回调
		if(receiver == null){
			receiver = new WXLoginReceiver();
			IntentFilter filter = new IntentFilter(getPackageName() + ".wxlogin");
			registerReceiver(receiver, filter);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only when onStart has created the receiver.
		if(receiver != null)
			unregisterReceiver(receiver);
	}
	
	/**
	 * Second step of the QQ flow: builds UserInfo from the token held by mQQAuth after login, so
	 * it only works after mQQAuth.login has completed.
	 */
	private void getUserInfo(final String openId) {
		IUiListener listener = new IUiListener() {

			@Override
			public void onError(UiError e) {
				System.out.println(e.errorMessage);
			}

			@Override
			public void onComplete(Object response) {
				JSONObject values = (JSONObject)response;
				String avatar = "";
				// The avatar stays "" unless the response has "figureurl", and even then the value
				// read is "figureurl_qq_2".
				if(values.has("figureurl")){
					avatar = JsonUtil.parseJsonBykey(values, "figureurl_qq_2");
				}
				String name = JsonUtil.parseJsonBykey(values, "nickname");
				onLoginAction(name, avatar, qqBean,openId);
			}

			@Override
			public void onCancel() {
				System.out.println("onCancel");
			}
		};
		mInfo = new UserInfo(this, mQQAuth.getQQToken());
		mInfo.getUserInfo(listener);
	}
	
	/**
	 * m2o登录
	 * @param name
	 * @param pwd
	 */
	protected void loginOfM2o(final String name, final String pwd){
		// Both fields are required; either one empty shows the toast and no login is attempted.
		if(TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)){
			showToast(R.string.ucenter_name_empty);
		}else{
			// Account-and-password login reuses onLoginAction through a bean marked "m2o" that
			// carries the password, with an empty avatar and uid.
			SettingBean bean = new SettingBean();
			bean.setMark("m2o");
			bean.setPassword(pwd);
			onLoginAction(name, "", bean, "");
		}
	}
	
	/**
	 * 登录成功后的操作
	 * @param name
	 */
	protected void onLoginAction(String name, String avatar, SettingBean bean, String uid){
		
	}
	
	/**
	 * Receives the Sina SSO or web result and starts the user-info fetch.
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			String uid = values.getString("uid");
			accessToken = new Oauth2AccessToken(token, expires_in);
			// Clears what was stored before, then saves the new token with its uid.
			AccessTokenKeeper.clear(mContext);
			AccessTokenKeeper.keepAccessToken(mContext, accessToken, uid);
			// Opens the login dialog before the thread starts; this listener never closes it.
			mDialog = MMProgress.showProgressDlg(mContext, null, getString(R.string.logining), false, true, null);
			getUserInfoOfSina(token, uid);
		}

		@Override
		public void onCancel() {
			showToast(getString(R.string.validation_cancel));
		}

		@Override
		public void onWeiboException(WeiboException e) {
			showToast(R.string.validation_failed);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back from the Authorize page: the page is expected to have saved the token, so prefs are
		// read again and user info is fetched only if the token is unexpired. Otherwise nothing
		// happens.
		if(requestCode == TENCENT_REQUEST_CODE){
			String access_token = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(mContext,"ACCESS_TOKEN");  
            openId = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(mContext,"OPEN_ID");  
            String authorizeTimeStr = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(mContext,"AUTHORIZETIME");  
            String expiresTime = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(mContext,"EXPIRES_IN");  
            //已有访问令牌
            if(!TextUtils.isEmpty(access_token)){
                AccountModel account = new AccountModel(access_token);  
                WeiboAPI weiboApi = new WeiboAPI(account);  
                //判断授权是否过期  
                //如果访问令牌没有失效则直接获取用户信息  
                if(!TextUtils.isEmpty(authorizeTimeStr) && !TextUtils.isEmpty(expiresTime) && !weiboApi.isAuthorizeExpired(mContext)){
                	mDialog = MMProgress.showProgressDlg(mContext, null, "正在登录...", false, true, null);
                	getUserInfoOfTencent(access_token, openId);
                }
            }
		}
		// Forwarding is needed so the Sina SSO result reaches AuthDialogListener; it runs for
		// every request code once a Sina login has started.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Shared QQ listener: casts the response to JSONObject for doComplete and turns errors and
	 * cancels into toasts.
	 */
	private class BaseUiListener implements IUiListener{

		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject)response);
		}
		
		protected void doComplete(JSONObject values){
			
		}

		@Override
		public void onError(UiError e) {
			showToast(R.string.validation_failed);
		}

		@Override
		public void onCancel() {
			showToast(R.string.validation_cancel);
		}
		
	}
	
	/**
	 * Caches a cell's icon and label views in the view's tag so recycled cells skip findViewById.
	 */
	static class ViewHolder{
		private ImageView plat_icon;
		private TextView plat_name;
	}
	
	/**
	 * 平台gridview的adapter
	 */
	public class PlatGridAdapter extends BaseAdapter{
		private ArrayList<SettingBean> list;
		
		public PlatGridAdapter(ArrayList<SettingBean> list){
			this.list = list;
		}

		@Override
		public int getCount() {
			// The grid shows at most 4 cells, while the height computed in initPlatGrid counts
			// every cell in the list.
			return list.size() <= 4 ? list.size() : 4;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.login_plat_item, null);
				holder = new ViewHolder();
				holder.plat_icon = (ImageView) convertView.findViewById(R.id.login_plat_icon_img);
				holder.plat_name = (TextView) convertView.findViewById(R.id.login_plat_text);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Binding a cell is also what fills sinaBean, tencentBean, qqBean and wxBean, which
			// the login flows pass on later.
			SettingBean bean = list.get(position);
			if(!TextUtils.isEmpty(bean.getMark())){
				if(_SINA.equals(bean.getMark())){
					sinaBean = bean;
					holder.plat_icon.setImageResource(R.drawable.user_icon_button_login_weibo);
					holder.plat_name.setText(getString(R.string.login_weibo));
				}else if(_TENCENT.equals(bean.getMark())){
					tencentBean = bean;
					holder.plat_icon.setImageResource(R.drawable.user_icon_button_login_tencent);
					holder.plat_name.setText(getString(R.string.login_tencent));
				}else if(_QQ.equals(bean.getMark())){
					qqBean = bean;
					holder.plat_icon.setImageResource(R.drawable.user_icon_button_login_qq);
					holder.plat_name.setText(getString(R.string.login_qq));
				}else if(_WEIXIN.equals(bean.getMark())){
					wxBean = bean;
					holder.plat_icon.setImageResource(R.drawable.user_icon_button_login_weixin);
					holder.plat_name.setText(getString(R.string.login_weixin));
				}
				
				holder.plat_name.setTextColor(Color.WHITE);
			}else{
				holder.plat_name.setText(getString(R.string.login_extra));
				holder.plat_name.setTextColor(Color.parseColor("#cccccc"));
				
				RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				par.addRule(RelativeLayout.CENTER_IN_PARENT);
				holder.plat_name.setLayoutParams(par);
			}
			
			// Every cell gets a 50-unit height so the rows match the grid height worked out in
			// initPlatGrid.
			AbsListView.LayoutParams lpLayout = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(50f*Variable.DESITY));
			convertView.setLayoutParams(lpLayout);
			return convertView;
		}
	}
}
