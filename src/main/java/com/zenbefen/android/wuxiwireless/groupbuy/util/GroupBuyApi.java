/*
 * Gathers the group-buy feature's server endpoint URLs and the static helpers the rest of the
 * module calls. Most helpers build an Intent with named extras for one screen and start it from
 * the given Context. goCommitOrder first routes through LoginUtil when Variable.SETTING_USER_TOKEN
 * is empty, and payOrder starts the pay screen for a result. collectGoods, sendCodeAction and
 * confirmCodeAction add query parameters to an endpoint, send it with DataRequestUtil, and report
 * back through small listener interfaces. creatShapePress and loadImage style a TextView
 * background and fill an ImageView.
 */
package com.zenbefen.android.wuxiwireless.groupbuy.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.GroupBuyGoodsBean;
import com.zenbefen.android.library.basewx.bean.IndexPicBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.groupbuy.GoPayActivity;
import com.zenbefen.android.wuxiwireless.groupbuy.GroupBuyAllSortsActivity;
import com.zenbefen.android.wuxiwireless.groupbuy.GroupBuyCommentActivity;
import com.zenbefen.android.wuxiwireless.groupbuy.GroupBuyGoodsDetailActivity;
import com.zenbefen.android.wuxiwireless.groupbuy.GroupBuyGoodsMoreDetailActivity;
import com.zenbefen.android.wuxiwireless.groupbuy.GroupBuyModuleListActivity;
import com.zenbefen.android.wuxiwireless.groupbuy.GroupBuyOrderCommitActivity;
import com.zenbefen.android.wuxiwireless.groupbuy.GroupBuyOrderCommitTypeTwoActivity;
import com.zenbefen.android.wuxiwireless.groupbuy.GroupBuyOrderDetialActivity;
import com.zenbefen.android.wuxiwireless.groupbuy.GroupBuyOrderDetialTypeTwoActivity;
import com.zenbefen.android.wuxiwireless.groupbuy.GroupBuyPublishCommentActivity;
import com.zenbefen.android.wuxiwireless.groupbuy.GroupBuySearchActivity;
import com.zenbefen.android.wuxiwireless.groupbuy.GroupBuySellerDetailActivity;
import com.zenbefen.android.wuxiwireless.groupbuy.GroupBuySellerMapActivity;
import com.zenbefen.android.wuxiwireless.user.LoginUtil;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;

import java.util.HashMap;

public class GroupBuyApi {

	/**测试模块信息**/
	public static String module_id = "";
	/**
	 * Every endpoint below already contains a query string, so callers add parameters with &
	 * rather than ?, as collectGoods, sendCodeAction and confirmCodeAction do.
	 */
	public static final String category_all = "http://goods.api.example/index.php?m=Apigroupbuy&c=category&a=category_all";
	
	/**商品信息**/
	public static final String groupbuy_homepage = "http://goods.api.example/index.php?m=Apigroupbuy&c=goods&a=homepage";// 更多列表接口
	
	public static final String groupbuy_goods_details = "http://goods.api.example/index.php?m=Apigroupbuy&c=goods&a=detail";// 商品详情接口
	
	public static final String groupbuy_goods_show = "http://goods.api.example/index.php?m=Apigroupbuy&c=goods&a=recommend";// 推荐团购列表
	
	public static final String groupbuy_Graphic_details = "http://goods.api.example/index.php?m=Apigroupbuy&c=goods&a=Graphic_details";// 图文详情

	public static final String groupbuy_slideshow = "http://goods.api.example/index.php?m=Apigroupbuy&c=goods&a=Slideshow";
	
	
	/**商家信息**/
	public static final String groupbuy_businessList = "http://goods.api.example/index.php?m=Apigroupbuy&c=business&a=show";// 商家列表接口
	
	public static final String groupbuy_business_info = "http://goods.api.example/index.php?m=Apigroupbuy&c=business&a=detail";// 商家详情接口
	
	public static final String search_type = "http://goods.api.example/index.php?m=Apigroupbuy&c=business&a=search_type";// 搜索筛选

	
	/**热门关键字**/
	public static final String groupbuy_hotwords = "http://goods.api.example/index.php?m=Apigroupbuy&c=hotwords&a=show";// 热门关键字
	
	
	/**发短信**/
	public static final String groupbuy_send_sms = "http://goods.api.example/index.php?m=Apigroupbuy&c=sms&a=send_sms";// 发短信
	
	
	/**团购收藏**/
	public static final String groupbuy_collect = "http://goods.api.example/index.php?m=Apigroupbuy&c=collect&a=collect";// 团购收藏
	
	public static final String collect_list = "http://goods.api.example/index.php?m=Apigroupbuy&c=collect&a=show";// 收藏列表
	
	public static final String collect_type = "http://goods.api.example/index.php?m=Apigroupbuy&c=collect&a=collect_type";// 收藏类型
	
	
	/**团购订单**/
	public static final String groupbuy_order = "http://order.api.example/index.php?m=Apiorder&c=order&a=setOrder";// 团购下单
	
	public static final String groupbuy_order_list = "http://order.api.example/index.php?m=Apiorder&c=order&a=show";// 团购订单列表
	
	public static final String groupbuy_orderInfo = "http://order.api.example/index.php?m=Apiorder&c=order&a=detail";// 订单详情
	
	public static final String groupbuy_userInfo = "http://goods.api.example/index.php?m=Apiorder&c=userinfo&a=show";// uid查取用户信息

	public static final String order_pay_type = "http://goods.api.example/index.php?m=Apiorder&c=payconfig&a=show";// 支付方式
	
	/**拆分**/
	public static final String addContactUser = "http://mobile.api.example/index.php?__hgActionType=groupbuy/addContactUser.php";// 添加联系方式
	
	public static final String editContactUser = "http://mobile.api.example/index.php?__hgActionType=groupbuy/editContactUser.php";// 编辑联系方式
	
	public static final String groupbuy_order_type = "http://mobile.api.example/index.php?__hgActionType=groupbuy/groupbuy_order_type.php";// 订单类型
	
	public static final String groupbuy_comment_show = "http://mobile.api.example/index.php?__hgActionType=groupbuy/comment_comment_show.php";// 评论列表
	
	public static final String comment_comment_create = "http://mobile.api.example/index.php?__hgActionType=groupbuy/commentlea_create.php";// 发表评论

	public static final String comment_comment_praise = "http://mobile.api.example/index.php?__hgActionType=groupbuy/comment_comment_praise.php";// 点赞评论
	
	public static final String groupbuy_verifycode = "http://mobile.api.example/index.php?__hgActionType=groupbuy/groupbuy_verifycode.php";// 验证码
	
	
	/**
	 * The goods id travels under the extra key id. The same key carries a business id in
	 * goSellerDetail and a content id in the comment screens, so each receiving screen reads it in
	 * its own sense.
	 */
	public static void goGoodsDetail(Context mContext,String goods_id) {
		Intent intent = new Intent(mContext,GroupBuyGoodsDetailActivity.class);
		intent.putExtra("id", goods_id);
		mContext.startActivity(intent);
	}
	
	/**
	 * The whole bean goes in as one extra, which compiles only because GroupBuyGoodsBean is
	 * accepted by one of Intent.putExtra's Serializable or Parcelable overloads.
	 */
	public static void goGoodsMoreDetail(Context mContext,GroupBuyGoodsBean bean,boolean is_collect) {
		Intent intent = new Intent(mContext,GroupBuyGoodsMoreDetailActivity.class);
		intent.putExtra("bean", bean);
		intent.putExtra("is_collect", is_collect);
		mContext.startActivity(intent);
	}
	
	public static void goSellerDetail(Context mContext,String bussiness_id) {
		Intent intent = new Intent(mContext,GroupBuySellerDetailActivity.class);
		intent.putExtra("id", bussiness_id);
		mContext.startActivity(intent);
	}
	
	/**
	 * Coordinates stay strings under lat and lng, with no parsing or range check here, so the map
	 * screen receives exactly what the caller passed.
	 */
	public static void goSellerNav(Context mContext,String name,String address,String latitude,String longitude) {
		Intent intent = new Intent(mContext,GroupBuySellerMapActivity.class);
		intent.putExtra("lat", latitude);
		intent.putExtra("lng", longitude);
		intent.putExtra("name", name);
		intent.putExtra("address", address);
		mContext.startActivity(intent);
	}
	
	/**
	 * Precondition: goodinfo must be non-null, because getWhich_order is called on it on both
	 * paths. With no user token, the commit screen opens only from the login callback; otherwise
	 * it opens at once. A which_order of "1" selects the type-two commit screen, while null, empty
	 * or any other value selects GroupBuyOrderCommitActivity.
	 */
	public static void goCommitOrder(final Context mContext,final GroupBuyGoodsBean goodinfo) {
		if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			LoginUtil.getInstance().goLogin(mContext, new LoginUtil.ILoginCallBackListener() {
				@Override
				public void loginCallBack(Context context) {
					// The callback starts the screen from the outer mContext, not from the context
					// it receives, so that outer Context must still be able to start activities
					// when login returns.
					Intent intent = new Intent();
					intent.putExtra("GOODS_INFO_BEAN", goodinfo);
					if(!Util.isEmpty(goodinfo.getWhich_order()) && goodinfo.getWhich_order().equals("1")){
						intent.setClass(mContext, GroupBuyOrderCommitTypeTwoActivity.class);
						mContext.startActivity(intent);
					}else{
						intent.setClass(mContext, GroupBuyOrderCommitActivity.class);
						mContext.startActivity(intent);
					}
				}
			});
		}else{
			Intent intent = new Intent();
			intent.putExtra("GOODS_INFO_BEAN", goodinfo);
			if(!Util.isEmpty(goodinfo.getWhich_order()) && goodinfo.getWhich_order().equals("1")){
				intent.setClass(mContext, GroupBuyOrderCommitTypeTwoActivity.class);
				mContext.startActivity(intent);
			}else{
				intent.setClass(mContext, GroupBuyOrderCommitActivity.class);
				mContext.startActivity(intent);
			}
		}
	}
	
	public static void goSearchDetail(Context mContext) {
		Intent intent = new Intent(mContext,GroupBuySearchActivity.class);
		mContext.startActivity(intent);
	}
	
	public static void goPublishCommentDetail(Context mContext,String order_number,String title,String content_id) {
		Intent intent = new Intent(mContext,GroupBuyPublishCommentActivity.class);
		intent.putExtra("id", content_id);
		intent.putExtra("title", title);
		intent.putExtra("order_number", order_number);
		mContext.startActivity(intent);
	}
	
	public static void goAllCommentDetail(Context mContext,String content_id){
		Intent intent = new Intent(mContext,GroupBuyCommentActivity.class);
		intent.putExtra("id", content_id);
		mContext.startActivity(intent);
	}
	
	/**
	 * Unlike the other helpers, title and id sit inside a Bundle under the single extra key extra,
	 * so the list screen must unwrap that Bundle before reading them.
	 */
	public static void goModuleListDetail(Context mContext,String title,String id){
		Intent intent = new Intent(mContext,GroupBuyModuleListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("id", id);
		intent.putExtra("extra", bundle);
		mContext.startActivity(intent);
	}
	
	public static void goAllSortDetail(Context mContext){
		Intent intent = new Intent(mContext,GroupBuyAllSortsActivity.class);
		mContext.startActivity(intent);
	}
	
	/**
	 * mContext must be an Activity, or the cast throws ClassCastException. The result returns to
	 * that Activity's onActivityResult with request code GroupBuyConstants.ORDER_REQUESTCODE
	 * (1001). The pay title is fixed, while title, price and orderNumber go under the
	 * GroupBuyConstants keys, all inside one Bundle named order.
	 */
	public static void payOrder(Context mContext,String title,String price,String orderNumber) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString(GroupBuyConstants.ORDER_PAY_TITLE, "支付订单");
		bundle.putString(GroupBuyConstants.ORDER_INFO, title);
		bundle.putString(GroupBuyConstants.ORDER_PRICE, price);
		bundle.putString(GroupBuyConstants.ORDER_NUMBER, orderNumber);
		intent.setClass(mContext, GoPayActivity.class);
		intent.putExtra("order", bundle);
		((Activity) mContext).startActivityForResult(intent, GroupBuyConstants.ORDER_REQUESTCODE);
	}
	
	/**
	 * Only a goWhich of exactly "2" opens the type-two detail screen. Null, empty or any other
	 * value, for example "1", opens GroupBuyOrderDetialActivity.
	 */
	public static void goOrderDetail(Context mContext,String goWhich,String orderNumber){
		if (!Util.isEmpty(goWhich) && "2".equals(goWhich)) {
			Intent intent = new Intent(mContext,GroupBuyOrderDetialTypeTwoActivity.class);
			intent.putExtra("orderNumber", orderNumber);
			mContext.startActivity(intent);
		} else {
			Intent intent = new Intent(mContext,GroupBuyOrderDetialActivity.class);
			intent.putExtra("orderNumber", orderNumber);
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * Sends one request with type=0 for the given goods id, adding is_del=1 when is_collect is
	 * true. The listener's success fires only when ValidateHelper.isHogeValidData accepts the
	 * response. A rejected response gives no callback, and because the error listener passed is
	 * null, request failures never reach the caller either.
	 */
	public static void collectGoods(final Context mContext,String goodsid,boolean is_collect,final CollectGoodsListener mCollectGoodsListener) {
		String url = groupbuy_collect+"&id="+goodsid+"&type=0";
		url = Util.getUrlForShake(url, null);
		// is_del is appended after getUrlForShake has processed the URL, so that step sees only id
		// and type.
		if(is_collect){
			url += "&is_del=1";
		}
		DataRequestUtil.getInstance(mContext).request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				if(ValidateHelper.isHogeValidData(mContext, response, false)){
					if (mCollectGoodsListener != null) {
						mCollectGoodsListener.success();
					}
				}
			}
		}, null);
	}
	
	/**
	 * Success-only callback; confirmCodeAction reuses it to report an accepted verification code.
	 */
	public interface CollectGoodsListener{
		public void success();
	}

	/**
	 * Only failure is reported: codeError fires when isHogeValidData rejects the response, and an
	 * accepted response produces no callback at all.
	 */
	public static void sendCodeAction(final Context mContext,String phone,final SendCodeListener mSendCodeListener) {
		String url = groupbuy_send_sms+"&mobile="+phone;
		url = Util.getUrlForShake(url, null);
		DataRequestUtil.getInstance(mContext).request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				if(!ValidateHelper.isHogeValidData(mContext, response, false)){
					if(mSendCodeListener != null){
						mSendCodeListener.codeError();
					}
				}
			}
		}, null);
	}
	
	/**
	 * Reports the opposite way from sendCodeAction: success fires only for an accepted response to
	 * the mobile and verifycode pair, and a rejected code produces no callback.
	 */
	public static void confirmCodeAction(final Context mContext,String phone,String code,final CollectGoodsListener mCollectGoodsListener) {
		String url = groupbuy_verifycode+"&mobile="+phone+"&verifycode="+code;
		url = Util.getUrlForShake(url, null);
		DataRequestUtil.getInstance(mContext).request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				if(ValidateHelper.isHogeValidData(mContext, response, false)){
					if (mCollectGoodsListener != null) {
						mCollectGoodsListener.success();
					}
				}
			}
		}, null);
	}
	
	public interface SendCodeListener{
		public void codeError();
	}

	/**
	 * Builds a fresh rounded rectangle with a 1-pixel border on each call; roundRadius is in
	 * pixels, as GradientDrawable takes it. When clicked, both fill and border use tabCilckColor.
	 * When not clicked, the fill is white and the border uses tabDefaultColor. textColor is
	 * applied in both states, so callers pass the colour for the current state each time.
	 */
	@SuppressLint("NewApi")
	public static void creatShapePress(int roundRadius, boolean isCilck,TextView tv,int tabCilckColor,int tabDefaultColor,int textColor) {  
		int fillColor = Color.parseColor("#ffffff");
		GradientDrawable gd = new GradientDrawable();
		gd.setCornerRadius(roundRadius);
		if(isCilck){
			gd.setColor(tabCilckColor);
			gd.setStroke(1, tabCilckColor);  
		}else{
			gd.setColor(fillColor);
			gd.setStroke(1, tabDefaultColor);  
		}
		tv.setBackgroundDrawable(gd);
		tv.setTextColor(textColor);
	} 
	
	public static void loadImage(Context mContext,IndexPicBean picBean,ImageView imageView,int width,int height,int default_pic){
		// A default_pic of 0 means no placeholder was given, so it is replaced by
		// ImageLoaderUtil.def_50.
		if(default_pic==0) default_pic = ImageLoaderUtil.def_50;
		// A null bean or an empty URL shows the placeholder directly and never reaches
		// ImageLoaderUtil.
		if(picBean == null) {
			imageView.setImageResource(default_pic);
			return;
		}
		if(Util.isEmpty(picBean.getUrl())) {
			imageView.setImageResource(default_pic);
			return;
		}
		// The loader receives everything in this map: URL, placeholder, source size and target
		// size, the two sizes each as "w,h" text.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(ImageLoaderUtil.IMAGE_URL, TextUtils.isEmpty(picBean.getUrl())?"":picBean.getUrl());
		String pic_w = null;
		if(!Util.isEmpty(picBean.getImgwidth())) {
			pic_w = picBean.getImgwidth();
		}
		String pic_h = null;
		if(!Util.isEmpty(picBean.getImgheight())) {
			pic_h = picBean.getImgheight();
		}
		
		map.put(ImageLoaderUtil.PLEASE_HOLDER, default_pic);
		// String concatenation turns a missing dimension into the text null, so a bean with only a
		// width of 640 gives "640,null".
		map.put(ImageLoaderUtil.ORIGINAL_WIDTH_HEIGHT, pic_w+","+pic_h);
		map.put(ImageLoaderUtil.WIDTH_HEIGHT,width+","+height);

		ImageLoaderUtil.loadingImg(mContext, imageView, map, null);
	}
	
}
