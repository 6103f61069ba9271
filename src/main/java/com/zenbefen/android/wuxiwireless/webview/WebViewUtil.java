/*
 * Connects JavaScript calls from a BridgeWebView page to native app actions. registerHandler binds
 * each bridge name to an inner handler, which parses the page's JSON data string, acts through the
 * shared context, activity and web view, and in some cases replies through the CallBackFunction.
 * Handlers read global user and location state from Variable, plus the page and opened URLs held
 * here; isOpenedHost compares these at call time to decide whether user or real-name data is
 * released. The class also injects script into the current page by loading javascript: URLs. Call
 * registerHandler before the page issues bridge calls, and keep pageUrl and openedUrl current
 * through their setters.
 */
package com.zenbefen.android.wuxiwireless.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.zenbefen.android.library.basewx.actionbar.HogeActionBar;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CustomAlert;
import com.zenbefen.android.library.basewx.component.CustomToast;
import com.zenbefen.android.library.basewx.listener.CurrentLocationListener;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.LocationUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.share.IShare;
import com.zenbefen.android.wuxiwireless.share.ShareUtils;
import com.zenbefen.android.wuxiwireless.user.LoginUtil;
import com.zenbefen.android.wuxiwireless.utils.WUtil;
import com.zenbefen.android.wuxiwireless.wxapi.WXPayHandlerWeb;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewUtil {

	private Context mContext;
	/**
	 * Both the receiver of every registered handler and the target of injected scripts and
	 * reloads.
	 */
	private BridgeWebView mWebView;
	/**
	 * Used to post share work to the UI thread and to close the screen from goBack, so it must be
	 * the activity hosting mWebView.
	 */
	private Activity mActivity;
	private HogeActionBar actionBar;
	private ProgressBar progressBar;
	private Handler handler;

	/**
	 * When true, a shareTo call hands off to mWebView.sharePage and the page's share JSON is not
	 * read.
	 */
	private boolean isYouzanPage = false;
	/**
	 * Set to true by every shareTo call with non-empty data; only setShare sets it back.
	 */
	private boolean isShare = false;
	private boolean showShare = false;
	/**
	 * Only the host part of openedUrl and pageUrl matters; a null in either makes isOpenedHost
	 * return false.
	 */
	private String openedUrl;
	private String pageUrl;

	public WebViewUtil(Context mContext, Activity mActivity, BridgeWebView mWebView, Handler handler, HogeActionBar actionBar, ProgressBar progressBar){
		this.mContext = mContext;
		this.mActivity =  mActivity;
		this.mWebView = mWebView;
		this.handler = handler;
		this.actionBar = actionBar;
		this.progressBar = progressBar;
	}

	/**
	 * The string names here are the ones page scripts must send; a handler only runs for a name
	 * registered before the call arrives.
	 */
	public void registerHandler() {

		mWebView.setDefaultHandler(new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {

			}
		});

		mWebView.registerHandler("getUserInfo", new UserInfoHandler());
		mWebView.registerHandler("getSystemInfo", new SystemInfoHandler());
		mWebView.registerHandler("linkTo", new GoToLinkHandler());
		mWebView.registerHandler("goLogin", new GoLoginHandler());
		mWebView.registerHandler("makeCall", new MakeTelephoneHandler());
		mWebView.registerHandler("getLocation", new GetLocationHandler());
		mWebView.registerHandler("sendMail", new SendMailHandler());
		mWebView.registerHandler("sendSMS", new SendSMSHandler());
		mWebView.registerHandler("goUcenter", new GoUCenterHandler());
		mWebView.registerHandler("goBack", new GoBackHandler());
		mWebView.registerHandler("appWXPay", new AppWXPayHandler());
		mWebView.registerHandler("shareTo", new GoShareHandler());
		mWebView.registerHandler("openApp", new OpenAppHandler());
		mWebView.registerHandler("hideTopView", new HideTopViewAction());
		mWebView.registerHandler("showShareBtn", new ShowShareBtnAction());
		mWebView.registerHandler("clickImage", new ClickImageAction());
		mWebView.registerHandler("openHardwareSpeedUp", new OpenHardwareSpeedUpHandler());

		mWebView.registerHandler("getRequestHeader", new GetRequestHeaderHandler());
		mWebView.registerHandler("getUserRealNameInfo", new GetUserRealNameInfoHandler());
	}


	public void setYouzanPage(boolean isYouzanPage){
		this.isYouzanPage = isYouzanPage;
	}

	public void setShare(boolean isShare){
		this.isShare = isShare;
	}

	public void setOpenedUrl(String openedUrl){
		this.openedUrl = openedUrl;
	}

	public void setPageUrl(String pageUrl){
		this.pageUrl = pageUrl;
	}

	/** Only a page on the host of the link this view was opened with gets the user or an install. */
	public boolean isOpenedHost(){
		return pageUrl != null && openedUrl != null
				&& TextUtils.equals(Uri.parse(pageUrl).getHost(), Uri.parse(openedUrl).getHost());
	}

	/**
	 * True shows the action bar; false uses GONE, so the bar also gives up its layout space.
	 */
	public void hideTopView(boolean isShow){
		Util.setVisibility(actionBar, isShow?View.VISIBLE:View.GONE);
	}
	/**
	 * A javascript: URL runs in the page already loaded, hiding its header, footer and several
	 * optional blocks and replacing the title text; it goes straight to mWebView without the
	 * request headers.
	 */
	public void loadMeituanJs() {
		String js = "javascript:(function(){ var header = document.getElementsByTagName('header')[0];var footer = document.getElementsByTagName('footer')[0];"
				+ "header.style.display = 'none';footer.style.display = 'none';"
				+ "var title = document.getElementsByTagName('title')[0];if(title){title.innerHTML='电影票'}"
				+ "var pop = document.getElementById('pop');if(pop){pop.style.display = 'none';}"
				+ "var agreement = document.getElementsByClassName('agreement')[0];if(agreement){agreement.style.display = 'none';}"
				+ "var campaign = document.getElementsByClassName('campaign-tip')[0];if(campaign){campaign.style.display = 'none';}"
				+ "var deal = document.getElementById('deal-feedback');if(deal){deal.style.display = 'none';}"
				+ "var recommand = document.getElementById('recommand');if(recommand){recommand.style.display = 'none';}"
				+ "var changebuy = document.getElementsByClassName('change-buy')[0];var appdown = document.getElementsByClassName('p-appdown-3')[0];var flexbtn = document.getElementsByClassName('flex1');"
				+ "if( changebuy ){changebuy.style.display = 'none';}if( appdown ){appdown.style.display = 'none';}"
				+  "if( flexbtn ){for(i=0;i<flexbtn.length;i++){if( flexbtn[i].getAttribute(\"gaevent\") == \"imt/home\" ){flexbtn[i].style.display = 'none';}}}"
				+"})()";
		mWebView.loadUrl(js);
	}

	/**
	 * The script takes the page title and address, uses the description meta tag as content and
	 * falls back to the title when there is none, then calls window.android.getShareData, which
	 * reaches native code only if an object is exposed to the page under that name.
	 */
	public void getShareDataJs(){
		String js = "javascript:(function(){ var share_title = (document.getElementsByTagName('title'))[0].innerText;var share_url = document.location.href;"
				+"var meta = document.getElementsByTagName('meta'),share_content;"
				+"for(i=0;i<meta.length;i++){if( meta[i].name==\"description\"){share_content = meta[i].content;\t}if( !share_content ){share_content = share_title;}}"
				+"window.android.getShareData(share_title,share_url,share_content);})()";
		loadUrl(js);
	}


	/**
	 * Every load through here carries the map from Util.getRequestHeader, so reloads after login
	 * send the same headers as other requests.
	 */
	public void loadUrl(String url) {
		mWebView.loadUrl(url, Util.getRequestHeader(mContext));
	}

	public class UserInfoHandler implements BridgeHandler {
		@Override
		public void handler(String data, CallBackFunction function) {

			// An empty token means no user is logged in; that case and a page off the opened host
			// both get an empty JSON object rather than an error.
			if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN) || !isOpenedHost()) {
				function.onCallBack("{}");
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("username", Variable.SETTING_USER_NAME);
				map.put("picurl", Variable.SETTING_USER_AVATAR);
				map.put("userid",Variable.SETTING_USER_ID);
				map.put("userTokenKey", Variable.SETTING_USER_TOKEN);
				map.put("telephone", Variable.SETTING_USER_MOBILE);
				// Built from the user id with a fixed prefix, e.g. id "42" gives "Wifiwx42".
				map.put("m2ouid", "Wifiwx"+Variable.SETTING_USER_ID);
				map.put("credit1", Variable.SETTING_USER_CREDIT1);
				map.put("credit2", Variable.SETTING_USER_CREDIT2);
				map.put("digital", Variable.SETTING_USER_DIGITAL);
				map.put("digitalname", Variable.SETTING_USER_DIGITALNAME);
				map.put("nextgrade", Variable.SETTING_USER_NEXTGRADE);

				// The reply wraps the map in one key, e.g. {"userInfo":{"username":...}}.
				String userinfo = "{\"userInfo\":"+ JsonUtil.map2json(map)+ "}";
				function.onCallBack(userinfo);
			}

		}
	}

	public class SystemInfoHandler implements BridgeHandler {
		@Override
		public void handler(String data, final CallBackFunction function) {
			// The reply is sent only after the location request settles. On success it reads
			// Variable.LAT and Variable.LNG rather than the Lat and Lng arguments; on failure the
			// device info carries a failure text in place of coordinates.
			LocationUtil.getLocation(mContext, false,
					new CurrentLocationListener() {
						@Override
						public void onReceiveLocationSuccess(String Lat, String Lng) {
							super.onReceiveLocationSuccess(Lat, Lng);
							// If building the device info throws, the stack trace is printed and
							// no reply is sent.
							try {
								String info = "{\"deviceInfo\":"+ Util.getDeviceInfo(mContext,Variable.LAT, Variable.LNG) + "}";
								function.onCallBack(info);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onReceiveLocationFail() {
							super.onReceiveLocationFail();
							String info = "{\"deviceInfo\":"+ Util.getDeviceInfo(mContext, "get location failure") + "}";
							function.onCallBack(info);
						}
					});
		}

	}

	public class GoToLinkHandler implements BridgeHandler {

		@Override
		public void handler(String data, CallBackFunction function) {
			// Empty data is ignored; otherwise the innerLink value goes to WUtil.goWhich with the
			// other arguments null, and the page gets no reply.
			if (!TextUtils.isEmpty(data)) {
				try {
					JSONObject json = new JSONObject(data);
					String param = JsonUtil.parseJsonBykey(json, "innerLink");
					WUtil.goWhich(mContext, null, null,null, param);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public class GoLoginHandler implements BridgeHandler {
		@Override
		public void handler(String data, CallBackFunction function) {
			// Acts only when logged out; after login succeeds the current URL is reloaded with
			// headers so the page sees the new session. When already logged in, nothing happens.
			if(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
				LoginUtil.getInstance().goLogin(mContext, new LoginUtil.ILoginCallBackListener() {
					@Override
					public void loginCallBack(Context mContext) {
						loadUrl(mWebView.getUrl());
					}
				});
			}

		}
	}

	public class MakeTelephoneHandler implements BridgeHandler {
		@Override
		public void handler(String data, CallBackFunction function) {
			if (!TextUtils.isEmpty(data)) {
				try {
					JSONObject json = new JSONObject(data);
					final String tel = JsonUtil.parseJsonBykey(json, "tel");

					// Shows a dialog whose single item is the number; choosing index 0 starts
					// ACTION_CALL with a tel: URI, and any other index does nothing.
					CustomAlert.showAlert(mContext, "拨打电话", new String[] { tel },null, new CustomAlert.OnAlertSelectId() {

								@Override
								public void onClick(int whichButton) {
									switch (whichButton) {
										case 0:
											Intent dialIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + tel));
											mContext.startActivity(dialIntent);
											break;
										default:
											break;
									}
								}
							});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public class GetLocationHandler implements BridgeHandler {
		@Override
		public void handler(String data, final CallBackFunction function) {
			// The reply is always {"latitude":...,"longitude":...}; on failure both values are
			// empty strings, so the page gets the same keys either way.
			LocationUtil.getLocation(mContext, false,
					new CurrentLocationListener() {
						@Override
						public void onReceiveLocationSuccess(String Lat, String Lng) {
							super.onReceiveLocationSuccess(Lat, Lng);
							Map<String, String> map = new HashMap<String, String>();
							map.put("latitude", Variable.LAT);
							map.put("longitude", Variable.LNG);
							function.onCallBack(JsonUtil.map2json(map));
						}

						@Override
						public void onReceiveLocationFail() {
							super.onReceiveLocationFail();
							Map<String, String> map = new HashMap<String, String>();
							map.put("latitude", "");
							map.put("longitude", "");
							function.onCallBack(JsonUtil.map2json(map));
						}
					});
		}
	}

	public class SendMailHandler implements BridgeHandler {
		@Override
		public void handler(String data, CallBackFunction function) {
			if (!TextUtils.isEmpty(data)) {
				try {
					JSONObject json = new JSONObject(data);
					String mail = JsonUtil.parseJsonBykey(json, "mailto");
					// Only the mailto address is passed; subject and body are left null.
					Util.sendEmail(mContext, mail, null, null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public class SendSMSHandler implements BridgeHandler {
		@Override
		public void handler(String data, CallBackFunction function) {
			if (!TextUtils.isEmpty(data)) {
				try {
					JSONObject json = new JSONObject(data);
					String sms = JsonUtil.parseJsonBykey(json, "sms");
					// The sms value is passed to Util.sendMsg with null as its third argument.
					Util.sendMsg(mContext, sms, null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public class GoUCenterHandler implements BridgeHandler {
		@Override
		public void handler(String data, CallBackFunction function) {
			// Logged out leads to login and a reload of the current page; logged in opens the
			// "mine#" destination through WUtil.goWhich.
			if(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
				LoginUtil.getInstance().goLogin(mContext, new LoginUtil.ILoginCallBackListener() {
					@Override
					public void loginCallBack(Context mContext) {
						loadUrl(mWebView.getUrl());
					}
				});
			}else {
				WUtil.goWhich(mContext, "", "", "", "mine#");
			}
		}
	}

	public class GoBackHandler implements BridgeHandler {
		@Override
		public void handler(String data, CallBackFunction function) {
			// Web history is walked back first; the activity is finished only when there is no
			// history and it is a WebActivity, so a web view hosted by another activity type is
			// never closed here.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else if (mActivity instanceof WebActivity) {
				mActivity.finish();
			}
		}
	}

	public class AppWXPayHandler implements BridgeHandler {
		@Override
		public void handler(String data, CallBackFunction function) {
			if (!TextUtils.isEmpty(data)) {
				try {
					JSONObject json = new JSONObject(data);
					// The params string is passed unparsed to a new WXPayHandlerWeb; no reply is
					// sent to the page.
					String param = JsonUtil.parseJsonBykey(json, "params");
					WXPayHandlerWeb wxHandler = new WXPayHandlerWeb(mContext);
					wxHandler.getWXParameters(param);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@SuppressLint("NewApi")
	@TargetApi(11)
	public class GoShareHandler implements BridgeHandler {
		@Override
		public void handler(final String data, final CallBackFunction function) {
			if (!TextUtils.isEmpty(data)) {
				// Share UI and web view calls are posted to the activity's UI thread; data and
				// function are final so the Runnable can capture them.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isShare= true;
						if(isYouzanPage){
							mWebView.sharePage();
							return;
						}
						try {
							JSONObject json = new JSONObject(data);
							String title = JsonUtil.parseJsonBykey(json, "title");
							String brief = JsonUtil.parseJsonBykey(json, "brief");
							String imgUrl = JsonUtil.parseJsonBykey(json, "imageLink");
							String content_url = JsonUtil.parseJsonBykey(json, "contentURL");
							// Title and contentURL are required, and without either no share
							// screen opens; brief and imageLink may be empty.
							if(Util.isEmpty(title)||Util.isEmpty(content_url)){
								return;
							}
							Bundle bundle = new Bundle();
							bundle.putString("title",title);
							bundle.putString("content",brief);
							bundle.putString("pic_url",imgUrl);
							bundle.putString("content_url",content_url);
							// Adds a copy-link target to the share choices; it copies the web
							// view's current URL, not content_url, to the clipboard.
							ShareUtils.setOtherPlat(new IShare() {
								@Override
								public String getName() {
									return "复制链接";
								}

								@Override
								public int getIcon() {
									return R.drawable.share_icon_copylink_2x;
								}

								@Override
								public void auth(AuthListener authListener, boolean isgetUserInfo) {

								}

								@Override
								public boolean isSessionValid() {
									return true;
								}

								@Override
								public void send(Bundle params) {
									ClipboardManager cmb = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
									ClipData clip = ClipData.newPlainText("simple text", mWebView.getUrl());
									cmb.setPrimaryClip(clip);
									showToast("链接复制成功");
									finishActivity();
								}

								@Override
								public boolean byThirdApp() {
									return true;
								}
							});
							// The share screen reads the bundle keys title, content, pic_url and
							// content_url.
							ShareUtils.GoToShareActivity(mContext,bundle);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

			}
		}
	}

	public class GoShareHander implements BridgeHandler {
		@Override
		public void handler(String data, CallBackFunction function) {

		}
	}

	public class OpenAppHandler implements BridgeHandler {
		@Override
		public void handler(String data, CallBackFunction function) {
			// Data is parsed without an emptiness check, so empty or malformed data ends in the
			// JSONException branch with no reply.
			try {
				JSONObject json = new JSONObject(data);
				String packageName = JsonUtil.parseJsonBykey(json, "packageName");
				String mainActivity = JsonUtil.parseJsonBykey(json, "mainActivity");
				JsonUtil.parseJsonBykey(json, "params");
				// When the app is installed but packageName is empty, a toast is shown and the
				// method returns before replying; otherwise the reply is "true" or "false" as
				// text.
				boolean isInstalled = HandlerWebAppUtil.getAppState(packageName, mContext);
				if (isInstalled) {
					if (TextUtils.isEmpty(packageName)) {
						CustomToast.showToast(mContext, "打开失败", 100);
						return;
					}
					HandlerWebAppUtil.openApp(mContext, packageName, mainActivity);
				}
				function.onCallBack(isInstalled + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public class HideTopViewAction implements BridgeHandler{

		@Override
		public void handler(String data, CallBackFunction function) {
			try {
				JSONObject json = new JSONObject(data);
				String isShow = JsonUtil.parseJsonBykey(json, "isShow");
				// Only "1" shows the bar; any other value or a missing key hides it.
				hideTopView(TextUtils.equals("1", isShow));
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
	}

	public class ShowShareBtnAction implements BridgeHandler{

		@Override
		public void handler(String data, CallBackFunction function) {
			try {
				JSONObject json = new JSONObject(data);
				// The share flag is set before the fields are read, and each WebFragment static
				// field is replaced only by a non-empty value, so keys the page omits keep their
				// earlier values.
				WebFragment.showShare = true;
				String title = JsonUtil.parseJsonBykey(json, "title");
				String brief = JsonUtil.parseJsonBykey(json, "brief");
				String imgUrl = JsonUtil.parseJsonBykey(json, "imageLink");
				String content_url = JsonUtil.parseJsonBykey(json, "contentURL");
				if(!TextUtils.isEmpty(title)){
					WebFragment.shareTitle = title;
				}
				if(!TextUtils.isEmpty(content_url)){
					WebFragment.shareUrl = content_url;
				}
				if(!TextUtils.isEmpty(brief)){
					WebFragment.shareContent = brief;
				}
				if(!TextUtils.isEmpty(imgUrl)){
					WebFragment.shareImg = imgUrl;
				}
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
	}

	class ClickImageAction implements BridgeHandler{

		@Override
		public void handler(String data, CallBackFunction function) {
			try {
				JSONObject json = new JSONObject(data);
				String  url = JsonUtil.parseJsonBykey(json, "url");
				// An implicit intent whose action is the package name plus ".viewimgs", e.g.
				// package "p.q" gives action "p.q.viewimgs"; it needs a matching activity declared
				// for that action.
				Intent  intent  = new Intent( mContext.getPackageName()+".viewimgs");
				intent.putExtra("url",url);
				mContext.startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("NewApi")
	public class OpenHardwareSpeedUpHandler implements BridgeHandler{

		@Override
		public void handler(String data, CallBackFunction function) {
			try {
				// setLayerType exists from API 11, which is why the check is greater than 10;
				// LAYER_TYPE_NONE removes any layer set on the web view.
				if (Build.VERSION.SDK_INT > 10) {
					mWebView.setLayerType(View.LAYER_TYPE_NONE, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	class GetRequestHeaderHandler implements BridgeHandler{

		@Override
		public void handler(String data, CallBackFunction function) {
			// Replies with the same header map that loadUrl sends with each page load, encoded as
			// JSON.
			Map<String, String> map = Util.getRequestHeader(mContext);
			function.onCallBack(JsonUtil.map2json(map));
		}
	}

	public class GetUserRealNameInfoHandler implements BridgeHandler{

		@Override
		public void handler(String data, CallBackFunction function) {
			// Real-name data is released only when a user is logged in, the verification state is
			// exactly "2", and the page is on the opened host; in every other case the reply is an
			// empty JSON object.
			if(!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)
					&&TextUtils.equals(Variable.IDENTITY_VERIFICATION_ISVERIFY,"2")&&isOpenedHost()){
				Map<String, String> map = new HashMap<String, String>();
				map.put("realname",Variable.SETTING_USER_REAL_NAME);
				map.put("identity",Variable.SETTING_USER_IDENTITY);
				String userinfo = "{\"userRealInfo\":"+ JsonUtil.map2json(map)+ "}";
				function.onCallBack(userinfo);
			}else{
				function.onCallBack("{}");
			}

		}
	}

}
