package com.zenbefen.android.wuxiwireless.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.MainApplication;
import com.zenbefen.android.library.basewx.bean.CustomAdBean;
import com.zenbefen.android.library.basewx.bean.ModuleBean;
import com.zenbefen.android.library.basewx.bean.SettingBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CustomToast;
import com.zenbefen.android.library.basewx.constant.MainModule;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.LogUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.MainActivity;
import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.favor.FavoriteActivity;
import com.zenbefen.android.wuxiwireless.hospital.HospitalMyOrderListActivity;
import com.zenbefen.android.wuxiwireless.live.LiveTVDetailActivity;
import com.zenbefen.android.wuxiwireless.push.JumpActivity;
import com.zenbefen.android.wuxiwireless.setting.AdActivity;
import com.zenbefen.android.wuxiwireless.setting.MessageActivity;
import com.zenbefen.android.wuxiwireless.setting.MyCommentActivity;
import com.zenbefen.android.wuxiwireless.setting.MyJiFenActivity;
import com.zenbefen.android.wuxiwireless.setting.MyMissionActivity;
import com.zenbefen.android.wuxiwireless.submit.SubmitSendActivity;
import com.zenbefen.android.wuxiwireless.taxi.TakingHistoryActivity;
import com.zenbefen.android.wuxiwireless.user.CheckPhoneActivity;
import com.zenbefen.android.wuxiwireless.user.LoginActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;

public class WUtil {
	/**
	 * 根据类名字符串加载类
	 */
	public static Class clazzFroName(String classname) {
		Class clazz = null;
		try {
			// Any load failure, including a null or unknown name, is logged and becomes a null
			// result, so callers must check for null.
			clazz = Class.forName(classname);
		} catch (Exception e) {
			Util.e("WUtil-clazzFroName error:" + e);
			clazz = null;
		}
		return clazz;
	}

	/**
	 * 根据module_id获取要跳转到详情页的类
	 */
	public static Class getModuleDetail(String module_id) {
		Class clazz = null;
		try {
			// A module_id missing from mModuleMap leaves wBean null; the exception that follows is
			// swallowed and null is returned, the same result as when the detail class cannot be
			// loaded.
			ModuleBean wBean = Variable.mModuleMap.get(module_id);
			clazz = clazzFroName(wBean.getDetail());
		} catch (Exception e) {
		}
		return clazz;
	}

	/**
	 * 根据module_id获取应用列表的数据bean
	 */
	public static ModuleBean getAppModuleBean(String module_id) {
		// If the app list was never loaded, the user sees a toast and the caller gets null.
		if (Variable.mAppList == null) {
			CustomToast.showToast(MainApplication.getInstance(), "模块数据缺失", 0);
			return null;
		}
		if (!TextUtils.isEmpty(module_id)) {
			// Ids in Util.module_list get a fresh bean that carries only module_id, without
			// consulting mAppList, so its other fields stay at their defaults.
			for (String mod : Util.module_list) {
				if (TextUtils.equals(module_id, mod)) {
					ModuleBean temp = new ModuleBean();
					temp.setModule_id(module_id);
					return temp;
				}
			}

			// Otherwise the first mAppList entry with an equal module_id is returned; no match, or
			// an empty module_id, gives null.
			for (ModuleBean bean : Variable.mAppList) {
				if (module_id.equals(bean.getModule_id())) {
					return bean;
				}
			}
		}
		return null;
	}

	/**
	 * 根据module_id加载Fragment
	 * 
	 * @param title
	 *            如果为空则使用module默认title
	 */
	public static BaseFragment getModuleNormal(String module_id, String title) {
		BaseFragment fragment = null;
		try {
			Object object = null;
			ModuleBean wBean = Variable.mModuleMap.get(module_id);
			// An unknown module_id skips construction and returns null.
			if (null != wBean) {
				String t = title;
				if (TextUtils.isEmpty(t)) {
					t = wBean.getTitle();
				}
				try {
					// The normal class needs a public constructor that takes one String, the
					// title. A reflection failure is printed and leaves object null, so
					// setArguments throws and the outer catch returns null.
					Class<?> cl = Class.forName(wBean.getNormal());
					object = cl.getConstructor(new Class[] { String.class }).newInstance(new Object[] { t });
				} catch (Exception e) {
					e.printStackTrace();
				}
				fragment = (BaseFragment) object;
				Bundle bundle = new Bundle();
				// The fragment receives its module_id in the arguments Bundle under the key
				// "module_id".
				bundle.putString("module_id", module_id);
				fragment.setArguments(bundle);
			}
		} catch (Exception e) {
		}
		return fragment;
	}

	/**
	 * 根据module_id加载Fragment
	 */
	public static BaseFragment getModuleNormal(String module_id) {
		BaseFragment fragment = null;
		try {
			Object object = null;
			// This overload has no explicit null check: a missing module throws inside the inner
			// try, and the method ends up returning null through the outer catch. The title is
			// always the module's own.
			ModuleBean wBean = Variable.mModuleMap.get(module_id);
			try {
				Class<?> cl = Class.forName(wBean.getNormal());
				object = cl.getConstructor(new Class[] { String.class }).newInstance(new Object[] { wBean.getTitle() });
			} catch (Exception e) {
				e.printStackTrace();
			}
			fragment = (BaseFragment) object;
			Bundle bundle = new Bundle();
			bundle.putString("module_id", module_id);
			fragment.setArguments(bundle);
		} catch (Exception e) {
			fragment = null;
		}
		return fragment;
	}

	/**
	 * 根据moduleBean跳到指定页面
	 */
	public static void goWhich(Context context, ModuleBean moduleBean) {
		// A null bean does nothing.
		if (null != moduleBean) {
			String id = moduleBean.getId();
			String type = moduleBean.getType();
			String module_id = moduleBean.getModule_id();
			String outlink = moduleBean.getOutlink();
			String title = moduleBean.getTitle();
			CustomAdBean ad_bean=moduleBean.getAdBean();
			
			// A module bean first tries the hard-coded pages; any id they do not recognise opens
			// ModuleActivity.
			if (TextUtils.equals(type, "1")) {// 模块
				boolean isFixed = goFixedModule(context, module_id);
				if (!isFixed) {
					goExtraModule(context, module_id);
				}
			} else if (TextUtils.equals(type, "2")) {// web
				// The ad bean, if any, is passed through to the webview.
				goWebMoudel(context, title, outlink,ad_bean);
			} else {//默认跳内容
				// Any other type, including null, is handled as content and routed by id,
				// module_id and outlink.
				goWhich(context, id, title, module_id, outlink);
			}
		}
	}

	/**
	 * 根据参数跳到指定页面
	 */
	public static void goWhich(Context context, String id, String title, String module_id, String outlink) {
		LogUtil.d("id:" + id);
		LogUtil.d("title:" + title);
		LogUtil.d("module_id:" + module_id);
		LogUtil.d("outlink:" + outlink);

		// With no outlink, module_id must be non-null here, because equals is called on it.
		if (TextUtils.isEmpty(outlink)) {// 链接为空
			if(module_id.equals("livevideo")){
				
				// Above API 10 the configured detail class is used, and nothing opens if there is
				// none. Older versions open LiveTVDetailActivity with only the id.
				if(Build.VERSION.SDK_INT >10){
					Class cls = getModuleDetail(module_id);
					if(cls != null){
						Intent intent = new Intent(context,cls);
						intent.putExtra("id", id);
						intent.putExtra("module_id", module_id);
						context.startActivity(intent);
					}
				}else{
					Intent intent = new Intent(context, LiveTVDetailActivity.class);
					intent.putExtra("id", id);
					context.startActivity(intent);
				}
			}else if(module_id.equals("qr")){//二维码应用
				MobclickAgent.onEvent(context, "twoCode");
				Intent it = new Intent();
				// The QR scanner is started through an implicit action, the package name plus
				// ".STARTEWM", after logging the "twoCode" analytics event.
				it.setAction(context.getPackageName()+".STARTEWM");
				context.startActivity(it);
			}else{
				Class cls = getModuleDetail(module_id);
				// A detail page needs both a detail class and a non-empty id; otherwise goModule
				// falls back to a home tab or a module page.
				if (cls != null && !TextUtils.isEmpty(id)) {
					Intent intent = new Intent(context, cls);
					intent.putExtra("id", id);
					intent.putExtra("module_id", module_id);
					context.startActivity(intent);
				} else {
					goModule(context, module_id);
				}
			}
		} else {
			if (outlink.startsWith("ue://")) {
				String link = outlink.replace("ue://", "");
				if (!link.startsWith("http://") && !link.startsWith("https://")) {
					link = "http://" + link;
				}
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(link);
				intent.setData(content_url);
				context.startActivity(intent);
				
			} else if (outlink.contains("http://") || outlink.contains("https://")) {// 跳到webview
				Intent i = new Intent(context.getPackageName() + ".webview");
				i.putExtra("url", outlink);
				i.putExtra("title", title);
				// When the caller is JumpActivity, the page starts with FLAG_ACTIVITY_NEW_TASK.
				if (context instanceof JumpActivity) {
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(i);
			} else {
				// A recognised fixed module_id takes precedence over the outlink text.
				boolean isFixed = goFixedModule(context, module_id);
				if (!isFixed) {
					// A trailing "#" marks a bare module, e.g. "news#" opens module "news";
					// replace strips every "#", not only the last one.
					if (outlink.endsWith("#")) {
						String mod = outlink.replace("#", "");
						boolean isFix = goFixedModule(context, mod);
						if (!isFix) {
							goModule(context, mod);
						}
					} else {
						// Otherwise the outlink is read as "module#id", e.g. "news#123" opens the
						// news detail page with id "123". An outlink with no "#" gives a
						// one-element array and opens nothing.
						String[] array = outlink.split("#");
						Class cls = getModuleDetail(array[0]);
						if (cls != null && array.length > 1) {
							Intent intent = new Intent(context, cls);
							intent.putExtra("id", array[1]);
							intent.putExtra("module_id", array[0]);
							if (context instanceof JumpActivity) {
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							}
							context.startActivity(intent);
						}
					}
				}
			}
		}
	}

	/**
	 * 根据module_id是否跳到固有模块
	 * 
	 * @return 是否为固有模块，是返回true否返回false
	 */
	public static boolean goFixedModule(Context context, String module_id) {
		boolean isFixed = false;
		// Each recognised id starts its page and returns true, even when the user is sent to login
		// instead. Empty or unknown ids start nothing and return false, so callers can fall back
		// to ModuleActivity.
		if (!TextUtils.isEmpty(module_id)) {
			if(module_id.equals("qr") || module_id.equals("sys")){//二维码应用
				MobclickAgent.onEvent(context, "twoCode");
				Intent it = new Intent();
				it.setAction(context.getPackageName()+".STARTEWM");
				context.startActivity(it);
				isFixed = true;
			}else if (module_id.equals("shoucang")) {
				Intent intent = new Intent(context, FavoriteActivity.class);
				context.startActivity(intent);
				isFixed = true;
			}else if(module_id.equals("usercenter")){//会员
				// The member pages check SETTING_USER_TOKEN; an empty token opens LoginActivity
				// instead of the page.
				if(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
					goLogin(context);
				}else{
					// A logged-in "usercenter" switches to the home "mine" tab rather than opening
					// a new page.
					goHome(context, MainModule.mine.toString());
				}
				isFixed = true;
			}else if(module_id.equals("jifen")){//我的积分
				if(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
					goLogin(context);
				}else{
					Intent intent = new Intent(context,MyJiFenActivity.class);
					context.startActivity(intent);
				}
				isFixed = true;
			}else if(module_id.equals("renwu")){//我的任务
				if(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
					goLogin(context);
				}else{
					Intent intent = new Intent(context,MyMissionActivity.class);
					context.startActivity(intent);
				}
				isFixed = true;
			}else if(module_id.equals("pinglun")){//我的评论
				if(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
					goLogin(context);
				}else{
					Intent intent = new Intent(context,MyCommentActivity.class);
					context.startActivity(intent);
				}
				isFixed = true;
			}else if(module_id.equals("jifenduihuan")){//积分兑换
				// With the URL as outlink and an empty module_id, goWhich takes its webview branch
				// with the given title.
				goWhich(context, "", "积分商城", "", "http://app.citymall.example/jf_mall/index.html");
				isFixed = true;
			}else if(module_id.equals("shangchengdingdan")){//购物订单
				// The address comes from a string resource, and the title is left empty.
				goWhich(context, "", "", "", context.getString(R.string.user_center_huigou_url));
				isFixed = true;
			}else if(module_id.equals("wodebaoliao")){//我的爆料
				if(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
					goLogin(context);
				}else{
					// Index 1 reaches ModuleActivity as the "index" extra.
					goExtraModule(context, "contribute",1);
				}
				isFixed = true;
			}else if(module_id.equals("submit")){//投稿页面
				if(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
					goLogin(context);
				}else{
					Intent intent = new Intent(context,SubmitSendActivity.class);
					context.startActivity(intent);
				}
				isFixed = true;
			}else if(module_id.equals("wodeyiyuan")){//我的医院
				if(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
					goLogin(context);
				}else{
					Intent intent = new Intent(context,HospitalMyOrderListActivity.class);
					context.startActivity(intent);
				}
				isFixed = true;
			}else if(module_id.equals("wodehuzhu")){//我的互助
				if(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
					goLogin(context);
				}else{
					goExtraModule(context, "seekhelp",1);
				}
				isFixed = true;
			}else if(module_id.equals("wodedache")){//我的打车
				if(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
					goLogin(context);
				}else{
					Intent intent = new Intent(context,TakingHistoryActivity.class);
					context.startActivity(intent);
				}
				isFixed = true;
			}else if(module_id.equals("mymessage")){//我的消息中心
				if(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
					goLogin(context);
				}else{
					Intent intent = new Intent(context,MessageActivity.class);
					context.startActivity(intent);
				}
				isFixed = true;
			}else if(module_id.equals("meitu")){//美图
				// Like "shoucang", this page opens without a login check.
				Intent intent = new Intent(context, AdActivity.class);
				context.startActivity(intent);
				isFixed = true;
			}else if(module_id.equals("qr")){//二维码应用
				MobclickAgent.onEvent(context, "twoCode");
				Intent it = new Intent();
				it.setAction(context.getPackageName()+".STARTEWM");
				context.startActivity(it);
				isFixed = true;
			}else if(module_id.equals("trafficRoad")){
				if(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
					goLogin(context);
				}else{
					// Index 2 reaches ModuleActivity as the "index" extra.
					goExtraModule(context, "trafficManage",2);
				}
				isFixed = true;
			}
		}
		return isFixed;
	}

	/**
	 * 跳到webmodel
	 */
	public static void goWebMoudel(Context context, String title, String outlink, CustomAdBean ad_bean) {
		if (!TextUtils.isEmpty(outlink) && outlink.contains("ue://")) {
			String link = outlink.replace("ue://", "");
			if (!link.startsWith("http://") && !link.startsWith("https://")) {
				link = "http://" + link;
			}
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(link);
			intent.setData(content_url);
			context.startActivity(intent);
		} else {
			Intent i = new Intent(context.getPackageName() + ".webview");
			i.putExtra("title", title);
			i.putExtra("url", outlink);
			// The ad bean is attached only when present, so the webview sees no "ad_bean" extra
			// otherwise.
			if(null != ad_bean){
				i.putExtra("ad_bean", ad_bean);
			}
			context.startActivity(i);
		}
	}

	/**
	 * 跳到首页指定页面
	 */
	public static void goHome(Context context, String module_id) {
		// Inside MainActivity the tab changes in place; from any other context, MainActivity is
		// relaunched with the module_id extra.
		if (context instanceof MainActivity) {
			((MainActivity) context).changeTab(module_id);
		} else {
			goHomeFromOther(context, module_id);
		}
	}

	/**
	 * 从其他页面返回首页
	 */
	public static void goHomeFromOther(Context context, String module_id) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("module_id", module_id);
		context.startActivity(intent);
		// The clear-all broadcast is sent after MainActivity is requested.
		clearAllSecondActivity(context);
	}

	/**
	 * 判断module_id是否在首页，是则跳到首页指定页面，否则跳到附加页面
	 */
	public static void goModule(Context context, String module_id) {
		// Membership in Util.module_list decides between a home tab and ModuleActivity.
		if (Util.module_list.contains(module_id)) {
			goHome(context, module_id);
		} else {
			goExtraModule(context, module_id);
		}
	}

	/**
	 * 跳到附加页面
	 */
	public static void goExtraModule(Context context, String module_id) {
		goExtraModule(context, module_id, 0);
	}

	/**
	 * 跳到附加页面
	 * 
	 * @param index
	 *            为0时不传入
	 */
	public static void goExtraModule(Context context, String module_id, int index) {
		Intent intent = new Intent(context, ModuleActivity.class);
		intent.putExtra("module_id", module_id);
		// Index 0 adds no extra at all, so the receiver sees the key missing.
		if (index != 0) {
			intent.putExtra("index", index);
		}
		context.startActivity(intent);
	}

	/**
	 * 去登录页面
	 */
	public static void goLogin(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Without a token this opens login. With a token it fetches the member record and opens
	 * CheckPhoneActivity with it; on request failure it shows a connection toast.
	 */
	public static void goBind(final Context context) {
		if(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
			goLogin(context);
		}else{
			// The access token is sent as a query parameter of m_member.php.
			String url = Util.getUrl("m_member.php?access_token=" + Variable.SETTING_USER_TOKEN, null);
			DataRequestUtil.getInstance(context).request(url, new DataRequestUtil.SuccessResponseListener() {
				
				@Override
				public void successResponse(String result) {
					try {
						// Only the first parsed SettingBean is used. An empty list or a parse
						// error throws and is dropped silently, so no page opens.
						SettingBean bean = (SettingBean) JsonUtil.getSettingList(result).get(0);
						if (bean != null) {
							Intent intent = new Intent(context, CheckPhoneActivity.class);
							// Extras: "from" is true, the bean travels inside a Bundle under
							// "telBean", and "old_num" is added only when the phone is non-empty.
							intent.putExtra("from", true);
							Bundle bundle = new Bundle();
							bundle.putSerializable("telBean", bean);
							intent.putExtra("telBean", bundle);
							if (!TextUtils.isEmpty(bean.getPhone())){
								intent.putExtra("old_num", bean.getPhone());
							}
							context.startActivity(intent);
						}
					} catch (Exception e) {
					}
				}
			}, new DataRequestUtil.ErrorResponseListener() {

				@Override
				public void errorResponse(String error) {
					// The toast text depends on Util.isConnected: no connection versus a
					// connection error.
					if (!Util.isConnected()) {
						CustomToast.showToast(context, context.getResources().getString(R.string.no_connection), 0, 100);
					} else {
						CustomToast.showToast(context, context.getResources().getString(R.string.error_connection), 0, 100);
					}
				}
			});
			
		}
	}

	/**
	 * 除首页外二级页面关闭
	 */
	private static void clearAllSecondActivity(Context context) {
		Intent intent = new Intent();
		// This action string is fixed, unlike the package-derived actions used above.
		intent.setAction("com.zenbefen.android.wuxiwireless.clearall");
		context.sendBroadcast(intent);
	}

}
