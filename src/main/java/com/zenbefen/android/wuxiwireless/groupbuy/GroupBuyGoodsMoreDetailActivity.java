/*
 * Shows the picture-and-text detail page for a group-buy item passed in the Intent as "bean",
 * together with a favorite toggle and a buy button. onCreate reads the bean and the collected
 * flag, injects the views and formats the promotional and original prices. It then requests the
 * detail JSON for the item id. On success the parsed GoodsMoreBean adds one bullet line for each
 * non-empty description line and one scaled image for each picture. The favorite menu item asks
 * for login first if no user token is set, then toggles the item through GroupBuyApi.collectGoods.
 * The login receiver registered in onCreate is unregistered in onDestroy.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.GoodsMoreBean;
import com.zenbefen.android.library.basewx.bean.GroupBuyGoodsBean;
import com.zenbefen.android.library.basewx.bean.IndexPicBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.listener.OnClickEffectiveListener;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.groupbuy.util.GroupBuyApi;
import com.zenbefen.android.wuxiwireless.user.LoginUtil;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupBuyGoodsMoreDetailActivity extends BaseDetailActivity {

	@InjectByName
	private LinearLayout groupbuy_detail_goodsmore_pic_layout,groupbuy_detail_goodsmore_info_layout,groupbuy_detail_goodsmore_info_root_layout;
	@InjectByName
	private ScrollView groupbuy_detail_goodsmore_sclayout;
	@InjectByName
	private TextView groupbuy_detail_goodsmore_price2,groupbuy_detail_goodsmore_price1,groupbuy_detail_goodsmore_gobuy;
	/**
	 * Stays null if the response cannot be parsed; setDataToView then returns without touching the
	 * views.
	 */
	private GoodsMoreBean goodsmorebean;
	private GroupBuyGoodsBean goodsbean;
	
	/**
	 * Starts from the Intent extra and is flipped only in the success callback of handelFavor.
	 */
	private boolean is_collect;//是否已收藏
	
	/**
	 * One instance, full width and wrapped height, is shared by every description line added in
	 * initInfoLayout.
	 */
	private LinearLayout.LayoutParams attentionPar;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		goodsbean = (GroupBuyGoodsBean) getIntent().getSerializableExtra("bean");
		is_collect=getIntent().getBooleanExtra("is_collect", false);
		if(goodsbean==null){
			goBack();
		}
		setContentView(R.layout.groupbuy_detail_goods_morelayout);
		// Must run before initView, which reads the injected fields.
		Injection.init(this);
		initBaseViews();
		initView();
		// false draws the initial icon without the shake animation.
		addFavorMenu(false);
		LoginUtil.getInstance().registerReceiver(mContext);
	}
	
	@Override
	public void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("图文详情");
		actionBar.setBackgroundColor(getResources().getColor(R.color.main_color));
		actionBar. setTitleColor(Color.parseColor("#ffffff"));
		actionBar.removeMenu(-2);
		actionBar.setActionView(R.drawable.navbar_icon_white_3x);
	}
	
	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		switch (mid) {
		case MENU_FAVOR:
			// An empty token means no user is logged in, so the login flow runs first and calls
			// handelFavor from its callback.
			if(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
				LoginUtil.getInstance().goLogin(mContext, new LoginUtil.ILoginCallBackListener() {
					@Override
					public void loginCallBack(Context context) {
						handelFavor();
					}
				});
			}else{
				handelFavor();
			}
			break;
		default:
			break;
		}
		
	}
	
	private void initView() {
		attentionPar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// setFlags replaces all paint flags with strike-through plus anti-aliasing, marking the
		// original price as struck out.
		groupbuy_detail_goodsmore_price2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG| Paint.ANTI_ALIAS_FLAG);
		if(!Util.isEmpty(goodsbean.getPromote_price())){
			// Example: promote price "9.9" gives "¥ 9.9". The span 0..1 draws the "¥" at 15dp, and
			// 1..end draws the space and digits at 27dp; the true argument makes the sizes dip.
			String price="¥ "+goodsbean.getPromote_price();
			SpannableString msp = new SpannableString(price);
			msp.setSpan(new AbsoluteSizeSpan(15,true), 0, 1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
			msp.setSpan(new AbsoluteSizeSpan(27,true), 1, price.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
			groupbuy_detail_goodsmore_price1.setText(msp);
		}
		if(!Util.isEmpty(goodsbean.getOriginal_price())){
			// Same layout as the promotional price, at 11dp for the symbol and 14dp for the rest.
			String price="¥ "+goodsbean.getOriginal_price();
			SpannableString msp = new SpannableString(price);
			msp.setSpan(new AbsoluteSizeSpan(11,true), 0, 1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
			msp.setSpan(new AbsoluteSizeSpan(14,true), 1, price.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
			groupbuy_detail_goodsmore_price2.setText(msp);
		}
		getGoodeMoreDetail();
		setListener();
	}


	private void setListener() {
		groupbuy_detail_goodsmore_gobuy.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				GroupBuyApi.goCommitOrder(mContext, goodsbean);
			}
		});
	}
	
	private void getGoodeMoreDetail() {
		String url=Util.getUrlForShake("http://api.example/index.php?m=Apigroupbuy&c=goods&a=Graphic_details&id="+goodsbean.getId(),null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override public void successResponse(String result) {
				// A failed validity check or an error response both show the loading-failure
				// container in place of the scroll layout.
				if(!ValidateHelper.isHogeValidData(mContext, result, false)){
					showLoadingFailureContainer(false, groupbuy_detail_goodsmore_sclayout);
					return;
				}
				// A parse exception is only printed, and goodsmorebean keeps its previous value,
				// which is null on the first load.
				try {
					goodsmorebean = JsonUtil.getJsonBean(result,GoodsMoreBean.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				setDataToView();
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override public void errorResponse(String result) {
				showLoadingFailureContainer(false, groupbuy_detail_goodsmore_sclayout);
			}
		});
	}
	
	protected void setDataToView(){
		if(goodsmorebean==null){
			return ;
		}
		// The content view is shown before the blocks are filled, even when both end up empty.
		showContentView(false, groupbuy_detail_goodsmore_sclayout);
		// An empty description hides the whole info block, including its root layout.
		if(Util.isEmpty(goodsmorebean.getDesc())){
			Util.setVisibility(groupbuy_detail_goodsmore_info_root_layout, View.GONE);
		}else{
			Util.setVisibility(groupbuy_detail_goodsmore_info_root_layout, View.VISIBLE);
			initInfoLayout();
		}
		initPicLayout();
	}
	
	private void initInfoLayout(){
		// Example: "a\n\nb" splits into "a", "" and "b"; the empty entry is skipped, so two bullet
		// lines are added.
		String[] array=goodsmorebean.getDesc().split("\\n");
		if(array==null||array.length==0){
			return;
		}
		for (String info : array) {
			if(Util.isEmpty(info)){
				continue;
			}
			TextView infoview=new TextView(mContext);
			infoview.setGravity(Gravity.CENTER_VERTICAL);
			infoview.setText("• "+info);
			infoview.setTextSize(13);
			infoview.setTextColor(getResources().getColor(R.color.groupbuy_black));
			groupbuy_detail_goodsmore_info_layout.addView(infoview,attentionPar);
		}
	}
	
	private void initPicLayout(){
		ArrayList<IndexPicBean> piclist = goodsmorebean.getMaterials_detail();
		if(piclist==null||piclist.size()==0){
			return;
		}
		// The display width is the screen width minus 30dp, and height starts at the same value,
		// giving a square fallback.
		final int width=Variable.WIDTH-Util.dip2px(30);
		int height=Variable.WIDTH-Util.dip2px(30);
		for (IndexPicBean pic : piclist) {
			final ImageView image=new ImageView(mContext);
			// Both sizes default to 100; if parsing fails partway, any size not yet parsed keeps
			// 100.
			int orW=100,orH=100;
			try {
				orW=Integer.valueOf(pic.getImgwidth());
				orH=Integer.valueOf(pic.getImgheight());
			} catch (Exception e) {
				orW=100;
			}
			try {
				// Scales height to the display width with integer math, multiplying first.
				// Example: width 690, picture 600x300 gives 690*300/600 = 345. An orW of 0 throws
				// ArithmeticException and falls back to the square size.
				height=width*orH/orW;
			} catch (Exception e) {
				height=Variable.WIDTH-Util.dip2px(30);
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Each row loads its own picture's address.
			map.put(ImageLoaderUtil.IMAGE_URL, TextUtils.isEmpty(pic.getUrl()) ? "" : pic.getUrl());
			map.put(ImageLoaderUtil.ORIGINAL_WIDTH_HEIGHT, orW+","+orH);
			map.put(ImageLoaderUtil.PLEASE_HOLDER, ImageLoaderUtil.def_600x200);
			// Target size is the screen width by 0.5625 of it, truncated; a 1080 width gives
			// "1080,607".
			map.put(ImageLoaderUtil.WIDTH_HEIGHT, Variable.WIDTH + "," + (int) (Variable.WIDTH * 0.5625));
			ImageLoaderUtil.loadingImg(mContext, image, map, null);
			
			// Each picture gets its own params with its computed height and a 10 top margin.
			LinearLayout.LayoutParams imagpar = new LinearLayout.LayoutParams(width, height);
			imagpar.setMargins(0, Util.toDip(10), 0, 0);
			groupbuy_detail_goodsmore_pic_layout.addView(image, imagpar);
		}
	}
	

	private void handelFavor(){
		// The current is_collect is sent with the item id; the flag flips and the icon redraws
		// with a shake only when the call reports success.
		GroupBuyApi.collectGoods(mContext, goodsbean.getId(), is_collect, new GroupBuyApi.CollectGoodsListener() {
			
			@Override
			public void success() {
				if(is_collect){
					is_collect=false;
				}else{
					is_collect=true;
				}
				addFavorMenu(true);
			}
		});
	}
	
	
	/**
	 * Padding applied to all four sides of favorView when it is created.
	 */
	private int padding = Util.dip2px(10);
	private ImageView favorView;
	
	/**
	 * favorView is created once and reused; each call sets its drawable from is_collect and passes
	 * it to addMenu under MENU_FAVOR.
	 */
	private void addFavorMenu(boolean isClick){
		if(favorView == null){
			favorView = new ImageView(mContext);
			favorView.setLayoutParams(new RelativeLayout.LayoutParams(Util.toDip(45), Util.toDip(45)));
			favorView.setPadding(padding,padding,padding,padding);
		}
		
		if(is_collect){
			favorView.setImageResource(R.drawable.groupbuy_nav_isfavor);
		}else{
			favorView.setImageResource(R.drawable.groupbuy_nav_favor);
		}
		if(isClick){//手动点击时添加动画
			Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.groupbuy_shake_anim);
			favorView.startAnimation(shake);
		}
		actionBar.addMenu(MENU_FAVOR, favorView, false);
	}
	
	private void goShare(){
		if(goodsbean==null){
			return;
		}
	}
	
	/**
	 * The same id is used in addMenu and matched in onMenuClick.
	 */
	public static final int MENU_FAVOR = 122;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LoginUtil.getInstance().unregisterReceiver(mContext);
	}
	
}
