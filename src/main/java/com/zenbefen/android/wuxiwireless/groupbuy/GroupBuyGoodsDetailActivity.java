/*
 * Shows a group-buy goods detail screen: the goods id comes from the launching intent, the detail
 * JSON is requested on every resume, and the result is parsed into a GroupBuyGoodsBean. That bean
 * fills the header picture, prices, merchant block, package rows, usage-notice rows and the
 * merchant's other goods. Each successful load also records the goods in a local browsing-history
 * table, with the id stored as "goodsId,module_id" and sign set to the module id, then strips the
 * suffix from the in-memory id. The action-bar favourite icon mirrors is_collect, which is read
 * from the server on each load and flipped locally after a successful collect call. Tapping the
 * big picture fetches a slideshow list and opens an image viewer through an implicit intent.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.AttentionInfos;
import com.zenbefen.android.library.basewx.bean.GoodsPackages;
import com.zenbefen.android.library.basewx.bean.GroupBuyGoodsBean;
import com.zenbefen.android.library.basewx.bean.IndexPicBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.listener.OnClickEffectiveListener;
import com.zenbefen.android.library.basewx.utils.ConvertUtils;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.groupbuy.util.GroupBuyApi;
import com.zenbefen.android.wuxiwireless.groupbuy.util.RatingBarLayout;
import com.zenbefen.android.wuxiwireless.user.LoginUtil;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;
import com.zenbefen.android.wuxiwireless.views.NoScrollListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * GroupBuy商品详情界面
 *
 */
public class GroupBuyGoodsDetailActivity extends BaseDetailActivity{

	/**
	 * Padding applied to all four sides of the 45-unit favourite icon; it is computed once, at
	 * field initialisation, from 10 via Util.dip2px.
	 */
	private int padding = Util.dip2px(10.0F);// 收藏按钮的padding
	private String goodsid;//商品ID
	/**
	 * Null until the first successful parse; every click handler checks it, and getGoodsDetail
	 * uses null to decide whether to show the progress view. After saveGoodsBrowsingHistory runs,
	 * its id holds the plain goods id again.
	 */
	private GroupBuyGoodsBean goodsbean;//商品详情数据

	/**
	 * Overwritten from the server's is_collect value on every load, toggled in handelFavor after a
	 * successful call, and passed on to the more-detail screen.
	 */
	private boolean is_collect=false;//是否已收藏

	/**
	 * Shared by every package row: full width and a fixed height of Util.toDip(30). Both params
	 * are created in initView, so they exist before any data arrives.
	 */
	private LayoutParams menuPar;//商品套餐的高度
	private LayoutParams attentionPar;//标签的高度

	/**
	 * Menu ids passed to actionBar.addMenu and dispatched in onMenuClick.
	 */
	public final static int MENU_SHARE = 121;//分享
	public static final int MENU_FAVOR = 122;//收藏

	/**
	 * onCreate calls Injection.init(this) after setContentView and before initView, which
	 * dereferences these annotated fields, so that order must be kept.
	 */
	@InjectByName
	private ScrollView groupbuy_detail_goods_rootview;//整体根布局
	@InjectByName
	private LinearLayout groupbuy_detail_goods_othergoodslayout;//其他商品
	@InjectByName
	private LinearLayout groupbuy_detail_goods_comment_layout;//评论布局
	@InjectByName
	private LinearLayout groupbuy_detail_goods_commentlayout;//评论

	@InjectByName
	private ImageView groupbuy_detail_top_pic;//大图
	@InjectByName
	private TextView groupbuy_detail_top_title;//名称
	@InjectByName
	private TextView groupbuy_detail_top_brief;//描述
	@InjectByName
	private TextView groupbuy_detail_goods_price1;//价格
	@InjectByName
	private TextView groupbuy_detail_goods_price2;//原价
	@InjectByName
	private LinearLayout groupbuy_detail_goods_discount;//折扣
	@InjectByName
	private TextView groupbuy_detail_goods_praise;//好评度
	@InjectByName
	private TextView groupbuy_detail_goods_praisetotle;//评论共多少条
	@InjectByName
	private TextView groupbuy_detail_goods_gobuy;//购买
	@InjectByName
	private RelativeLayout groupbuy_detail_goods_privilege;//特权

	@InjectByName
	private RelativeLayout groupbuy_widget_merchant_layout;//商户信息布局
	@InjectByName
	private TextView groupbuy_widget_merchant_name;//商家
	@InjectByName
	private TextView groupbuy_widget_merchant_address;//地址
	@InjectByName
	private LinearLayout groupbuy_widget_merchant_address_layout;//地址布局
	@InjectByName
	private TextView groupbuy_widget_merchant_grade;//分数
	@InjectByName
	private RatingBarLayout groupbuy_widget_merchant_star;//星星
	@InjectByName
	private TextView groupbuy_detail_goodsmenu_praisediscount;//商品套餐（优惠价）
	@InjectByName
	private TextView groupbuy_detail_goodsmenu_praisetotle;//商品套餐原价
	@InjectByName
	private LinearLayout groupbuy_detail_goodsmenu_layout;//商品套餐布局
	@InjectByName
	private TextView groupbuy_detail_goodsmenu_moredetail;//套餐更多详情
	@InjectByName
	private LinearLayout groupbuy_widget_notes_flayout;//使用注意
	@InjectByName
	private LinearLayout groupbuy_detail_goodsnote_layout;//使用注意标签布局

	/**
	 * Created lazily once in addFavorMenu and reused; it is handed to the action bar again on
	 * every call.
	 */
	private ImageView favorView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The goods id is taken from the "id" string extra. It is appended as-is to the detail and
		// slideshow URLs and passed to the comment and collect calls.
		goodsid=getIntent().getStringExtra("id");
		if(TextUtils.isEmpty(goodsid)){
			goBack();
		}
		setContentView(R.layout.groupbuy_detail_goods_layout);//将layout文件设置为父视图
		initBaseViews();//初始化父类的各种界面
		// Must run after setContentView so the layout's views exist, and before initView, which
		// uses the injected fields.
		Injection.init(this);//初始化此注解的类
		initView();
		// Registered here and unregistered in onDestroy, so the two calls stay paired over the
		// activity's life.
		LoginUtil.getInstance().registerReceiver(mContext);//注册广播接收
	}	

	@Override
	public void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("商品详情");
		actionBar.setBackgroundColor(getResources().getColor(R.color.main_color));
		actionBar.setTitleColor(Color.parseColor("#ffffff"));
		//移除自带的返回按钮
		actionBar.removeMenu(-2);
		//设置返回按钮
		actionBar.setActionView(R.drawable.navbar_icon_white_3x);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		// Only MENU_SHARE and MENU_FAVOR are handled here; any other id is left to the superclass.
		super.onMenuClick(mid, v);
		switch(mid){
			case MENU_SHARE:
				goShare();
				break;
				//收藏
			case MENU_FAVOR:
				// An empty token means no user is logged in. goLogin receives a callback that runs
				// handelFavor once login completes, so one tap still leads to a collect request.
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
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The detail is refetched on every resume, so returning from the login, order or comment
		// screens refreshes is_collect and the content. The history entry is also saved again each
		// time.
		getGoodsDetail();//获取商品详情
	}

	private void initView() {
		setListerner();

		menuPar = new LayoutParams(LayoutParams.MATCH_PARENT, Util.toDip(30));
		attentionPar = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) groupbuy_detail_top_pic.getLayoutParams();
		par.width = Variable.WIDTH;
		// The header height is 0.5625 (9/16) of the screen width, truncated to int; for example, a
		// WIDTH of 1080 gives 607. The same formula is sent as WIDTH_HEIGHT to the image loader in
		// setDataToView, so both sizes match.
		par.height = (int) (Variable.WIDTH*0.5625);// 16*9效果图
		groupbuy_detail_top_pic.setLayoutParams(par);

		// setFlags replaces all paint flags with strike-through plus anti-alias, so the original
		// price is drawn crossed out.
		groupbuy_detail_goods_price2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);// 暗杠正文
	}

	private void setListerner() {
		// Tapping the failure view retries the same detail request.
		mLoadingFailureLayout.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				getGoodsDetail();
			}
		});
		//去购买
		groupbuy_detail_goods_gobuy.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				if(goodsbean != null){
					//购买商品
					GroupBuyApi.goCommitOrder(mContext,goodsbean);
				}
			}
		});
		//商家信息
		groupbuy_widget_merchant_layout.setOnClickListener(new OnClickEffectiveListener() {					
			@Override
			public void onClickEffective(View v) {
				if(goodsbean != null){
					//商家详情
					GroupBuyApi.goSellerDetail(mContext, goodsbean.getBusiness_id());
				}
			}
		});
		groupbuy_widget_merchant_address_layout.setOnClickListener(new OnClickEffectiveListener() {					
			@Override
			public void onClickEffective(View v) {
				if(goodsbean != null){
					GroupBuyApi.goSellerNav(mContext,goodsbean.getBusiness_name(),goodsbean.getAddr(),goodsbean.getLatitude(),goodsbean.getLongitude());
				}
			}
		});
		groupbuy_detail_goodsmenu_moredetail.setOnClickListener(new OnClickEffectiveListener() {					
			@Override
			public void onClickEffective(View v) {
				if(goodsbean != null){
					GroupBuyApi.goGoodsMoreDetail(mContext,goodsbean,is_collect);
				}
			}
		});
		groupbuy_detail_goods_comment_layout.setOnClickListener(new OnClickEffectiveListener() {					
			@Override
			public void onClickEffective(View v) {
				if(goodsbean != null){
					// Uses the intent's goodsid rather than the bean's id.
					GroupBuyApi.goAllCommentDetail(mContext,goodsid);
				}
			}
		});
		groupbuy_detail_top_pic.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				// Each tap on the picture issues a new slideshow request; nothing is cached.
				getSlideViewData();
			}
		});
	}

	/**
	 * 获取详情幻灯片数据
	 */
	private void getSlideViewData() {
		// The slideshow request passes istype=2 and the goods id as type_id, and the URL is
		// wrapped by Util.getUrlForShake.
		String url=Util.getUrlForShake("http://groupbuy.api.example/index.php?m=Apigroupbuy&c=goods&a=Slideshow&istype=2&type_id="+goodsid, null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				// An invalid response is ignored without showing any failure view, unlike the
				// detail request.
				if (ValidateHelper.isHogeValidData(mContext, response, false)) {
					try {
						// Null list entries are skipped, and each remaining item's getUrl value is
						// collected as it is.
						ArrayList<IndexPicBean> slideList = JsonUtil.getJsonList(response, IndexPicBean.class);
						ArrayList<String> pic = new ArrayList<String>();
						if(slideList!=null && slideList.size()>0){
							for (int i = 0; i < slideList.size(); i++) {
								if(slideList.get(i)!=null){
									pic.add(slideList.get(i).getUrl());
								}
							}
						}

						if(pic!=null && pic.size()>0){
							// The viewer is started through an implicit action built from the
							// package name plus ".viewimgs", and only when at least one URL was
							// collected.
							Intent intent = new Intent(mContext.getPackageName() + ".viewimgs");
							intent.putStringArrayListExtra("urls", pic);
							startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, null);
	}

	/**
	 * 获取团购详情的数据
	 */
	private void getGoodsDetail() {
		// The progress view appears only before the first load; later resumes refresh silently
		// over the existing content.
		if(goodsbean==null){
			showProgressView(false, groupbuy_detail_goods_rootview);
		}
		String url=Util.getUrlForShake("http://groupbuy.api.example/index.php?m=Apigroupbuy&c=goods&a=detail&id="+goodsid, null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String response) {
				// An invalid response and a network error both show the failure container, and
				// tapping it retries.
				if(!ValidateHelper.isHogeValidData(mContext, response, false)){
					showLoadingFailureContainer(false, groupbuy_detail_goods_rootview);
				}else{
					// The parse result is passed on unchecked; setDataToView shows the failure
					// container when it is null.
					goodsbean=JsonUtil.getJsonBean(response, GroupBuyGoodsBean.class);
					setDataToView();
				}
			}
		}, new DataRequestUtil.ErrorResponseListener(){

			@Override
			public void errorResponse(String error) {
				showLoadingFailureContainer(false, groupbuy_detail_goods_rootview);
			}
			
		});
	}
	//============数据展示=================================================================
	/**
	 * 设置数据
	 */
	private void setDataToView() {
		if(goodsbean == null){
			showLoadingFailureContainer(false, groupbuy_detail_goods_rootview);
		}else{
			//保存到数据库
			saveGoodsBrowsingHistory();
			// The server value replaces any local toggle on each load.
			is_collect = ConvertUtils.toBoolean(goodsbean.getIs_collect());
			// Passing false redraws the icon without the shake animation.
			addFavorMenu(false);
			showContentView(false, groupbuy_detail_goods_rootview);
			//设置主图
			if(goodsbean.getIndexpic() != null){
				//原始图片大小
				int orw = ConvertUtils.toInt(goodsbean.getIndexpic().getImgwidth());
				int orh = ConvertUtils.toInt(goodsbean.getIndexpic().getImgheight());
				HashMap<String, Object> map=new HashMap<String, Object>();
				// An empty or null picture URL is sent to the loader as "".
				map.put(ImageLoaderUtil.IMAGE_URL, TextUtils.isEmpty(goodsbean.getIndexpic().getUrl())?"":goodsbean.getIndexpic().getUrl());
				map.put(ImageLoaderUtil.ORIGINAL_WIDTH_HEIGHT, orw+","+orh);
				map.put(ImageLoaderUtil.PLEASE_HOLDER, ImageLoaderUtil.def_600x200);
				map.put(ImageLoaderUtil.WIDTH_HEIGHT, Variable.WIDTH+","+((int)(Variable.WIDTH*0.5625)));
				ImageLoaderUtil.loadingImg(mContext,groupbuy_detail_top_pic,map,null);
			}
			//商品现价，原价，折扣
			if(!Util.isEmpty(goodsbean.getPromote_price())){
				// In "¥ 58", index 0 ('¥') gets 15 and indices 1 to the end (the space and digits)
				// get 30. The second string has no space, so its digits start at index 1 and get
				// 17.
				String price="¥ "+goodsbean.getPromote_price();
				SpannableString msp=new SpannableString(price);
				// A second argument of true makes AbsoluteSizeSpan sizes density-independent.
				msp.setSpan(new AbsoluteSizeSpan(15,true),0,1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msp.setSpan(new AbsoluteSizeSpan(30,true),1,price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				groupbuy_detail_goods_price1.setText(msp);

				String discount="¥"+goodsbean.getPromote_price();
				SpannableString msp1=new SpannableString(discount);
				msp1.setSpan(new AbsoluteSizeSpan(13,true),0,1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msp1.setSpan(new AbsoluteSizeSpan(17,true),1,discount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				groupbuy_detail_goodsmenu_praisediscount.setText(msp1);

			}
			// Both spans are 13, so the original price is one uniform size. The same text is also
			// set, without spans, on the package original-price view.
			if(!Util.isEmpty(goodsbean.getOriginal_price())){
				String price="¥ "+goodsbean.getOriginal_price();
				groupbuy_detail_goodsmenu_praisetotle.setText(price);

				SpannableString msp=new SpannableString(price);
				msp.setSpan(new AbsoluteSizeSpan(13,true),0,1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msp.setSpan(new AbsoluteSizeSpan(13,true),1,price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				groupbuy_detail_goods_price2.setText(msp);
			}	
			//设置标题，商家名称，地址，优惠，使用注意
			groupbuy_detail_top_title.setText(goodsbean.getTitle());
			groupbuy_detail_top_brief.setText(goodsbean.getDesc());
			// A missing praise degree shows "100%"; otherwise the value is converted to float and
			// rounded by ConvertUtils.round with 0 digits.
			if(Util.isEmpty(goodsbean.getDegree_praise())){
				groupbuy_detail_goods_praise.setText("100%");
			}else{
				groupbuy_detail_goods_praise.setText(ConvertUtils.round(ConvertUtils.toFloat(goodsbean.getDegree_praise()), 0) +"%" );	
			}
			groupbuy_detail_goods_praisetotle.setText("共"+ConvertUtils.toInt(goodsbean.getComment_num())+"个消费评价");
			//商户信息
			groupbuy_widget_merchant_name.setText(goodsbean.getBusiness_name());
			groupbuy_widget_merchant_address.setText(goodsbean.getAddr());
			groupbuy_widget_merchant_grade.setText(goodsbean.getMark()+"分");
			// A mark that converts to 0 still shows five stars. The grade text keeps the raw mark
			// with "分" appended.
			float statnum=ConvertUtils.toFloat(goodsbean.getMark(), 5);
			if(statnum==0){
				groupbuy_widget_merchant_star.setCurNum(5);
			}else{
				groupbuy_widget_merchant_star.setCurNum(statnum);
			}
			//商品布局
			initMenuLayout();
			//初始化使用注意布局
			initNoticLayout();
			//其他商品
			initGoodsList();
		}
	}	

	/**
	 * 初始化商品套餐布局
	 */
	private void initMenuLayout() {
		// An empty package list returns before removeAllViews, so rows from an earlier load stay
		// on screen.
		ArrayList<GoodsPackages> mGoodsPackagesList = goodsbean.getPackages();
		if (mGoodsPackagesList == null|| mGoodsPackagesList.size() == 0) {
			return;
		}
		groupbuy_detail_goodsmenu_layout.removeAllViews();
		for(GoodsPackages packages : mGoodsPackagesList){
			// The row is inflated without a parent, so its size comes from menuPar at addView. A
			// field whose value is empty keeps the layout's default text.
			View menuItem = LayoutInflater.from(mContext).inflate(R.layout.groupbuy_widget_goods_menu_item, null);
			TextView groupbuy_widget_goodsmenu_name = (TextView) menuItem.findViewById(R.id.groupbuy_widget_goodsmenu_name);
			TextView groupbuy_widget_goodsmenu_count = (TextView) menuItem.findViewById(R.id.groupbuy_widget_goodsmenu_count);
			TextView groupbuy_widget_goodsmenu_price = (TextView) menuItem.findViewById(R.id.groupbuy_widget_goodsmenu_price);
			if(!Util.isEmpty(packages.getTitle())){
				groupbuy_widget_goodsmenu_name.setText(packages.getTitle());
			}
			if(!Util.isEmpty(packages.getNum())){
				groupbuy_widget_goodsmenu_count.setText(packages.getNum()+"份");
			}
			if(!Util.isEmpty(packages.getPrice())){
				groupbuy_widget_goodsmenu_price.setText("¥ "+packages.getPrice());
			}
			groupbuy_detail_goodsmenu_layout.addView(menuItem, menuPar);
		}
	}

	/**
	 * 使用注意提示布局
	 */
	private void initNoticLayout() {
		// An empty or null attention list hides the whole notes section.
		ArrayList<AttentionInfos> mAttentionInfosList=goodsbean.getAttention();
		if(mAttentionInfosList!=null && mAttentionInfosList.size()!=0){
			Util.setVisibility(groupbuy_widget_notes_flayout, View.VISIBLE);
			// The rows are cleared and rebuilt on each load, so repeated resumes do not duplicate
			// them.
			groupbuy_detail_goodsnote_layout.removeAllViews();

			for(AttentionInfos attention:mAttentionInfosList){
				//标题
				if(!Util.isEmpty(attention.getTitle())){
					TextView title=new TextView(mContext);
					title.setMinHeight(Util.toDip(24));
					title.setGravity(Gravity.CENTER_VERTICAL);
					title.setText(attention.getTitle());
					title.setTextSize(14);
					title.setTextColor(getResources().getColor(R.color.groupbuy_gray));
					groupbuy_detail_goodsnote_layout.addView(title, attentionPar);
				}
				//具体内容
				if(!Util.isEmpty(attention.getContent())){
					//根据换行分解为数组
					String attentionarr[]=attention.getContent().split("\\n");
					if(attentionarr.length>0){
						for(String notic:attentionarr){
							View titlelayout = LayoutInflater.from(mContext).inflate(R.layout.groupbuy_detail_goods_noticeitem_layout, null);
							TextView title=(TextView)titlelayout.findViewById(R.id.groupbuy_notice_title);
							title.setText(notic);
							groupbuy_detail_goodsnote_layout.addView(titlelayout, attentionPar);
						}
					}
				}
			}
		}else{
			Util.setVisibility(groupbuy_widget_notes_flayout, View.GONE);
		}
	}

	/**
	 * 其他商品列表
	 */
	private void initGoodsList() {
		// Like the package list, an empty goods list returns before clearing, so an earlier list
		// stays.
		if(goodsbean.getGoods_info() == null || goodsbean.getGoods_info().size() == 0){
			return;
		}
		groupbuy_detail_goods_othergoodslayout.removeAllViews();//先清空label
		View layout = LayoutInflater.from(mContext).inflate(R.layout.groupbuy_widget_customlist_layout,null);
		TextView groupbuy_detail_listlayout_title=(TextView)layout.findViewById(R.id.groupbuy_detail_listlayout_title);
		NoScrollListview groupbuy_detail_listlayout_list=(NoScrollListview)layout.findViewById(R.id.groupbuy_detail_listlayout_list);
		groupbuy_detail_listlayout_title.setText("该商家的其他商品");
		// A new adapter is created on each load and filled with the merchant's other goods.
		GroupBuyShopGoodsAdapter adapter = new GroupBuyShopGoodsAdapter(mContext);
		adapter.appendData(goodsbean.getGoods_info());
		groupbuy_detail_listlayout_list.setAdapter(adapter);
		groupbuy_detail_goods_othergoodslayout.addView(layout);
	}

	//======本地存储=============
	/**
	 * 本地保存的数据
	 */
	private GroupBuyGoodsBean getSavedBean() {
		if(goodsbean == null || Util.isEmpty(goodsbean.getId())){
			return null;
		}
		return fdb.findById(goodsbean.getId(), GroupBuyGoodsBean.class);
	}

	/**
	 * sign 保存的数据id+sign
	 */
	private GroupBuyGoodsBean getSavedBeanToSign() {
		if(goodsbean == null || Util.isEmpty(goodsbean.getId())){
			return null;
		}
		GroupBuyGoodsBean gb = null;
		// History rows are stored with id "goodsId,module_id" and sign module_id, so both parts
		// must match. Single quotes in the goods id are doubled for the SQL literal; for example,
		// goods id 12 queries id='12,<module_id>'. Only the first match is used.
		List<GroupBuyGoodsBean> records = fdb.findAllByWhere(GroupBuyGoodsBean.class,"sign='" + GroupBuyApi.module_id + "' and id='" + goodsbean.getId().replace("'", "''")+","+GroupBuyApi.module_id + "'");
		if(records !=null && records.size() >0){
			gb = records.get(0);
		}
		return gb;
	}

	/**
	 * 浏览历史超过20则删除第一条
	 */
	public void deleteBrowsThan20(){
		// Only this module's rows are counted. At 20 or more, exactly one row, the first one
		// returned, is deleted before the new save.
		List<GroupBuyGoodsBean> records = fdb.findAllByWhere(GroupBuyGoodsBean.class, "sign='" + GroupBuyApi.module_id + "'");
		if(records != null && records.size() >= 20){
			// String.valueOf keeps the quote escaping from failing on a null id. The stored id
			// already carries the module suffix it was written with.
			fdb.deleteByWhere(GroupBuyGoodsBean.class,"sign='" + GroupBuyApi.module_id + "' and id='"+String.valueOf(records.get(0).getId()).replace("'", "''")+"'");
		}
	}

	/**
	 * 存储用户浏览商品操作
	 */
	private void saveGoodsBrowsingHistory() {
		// An existing history row gets a new time and is updated in place; otherwise a new row is
		// inserted.
		GroupBuyGoodsBean saveBean = getSavedBeanToSign();
		if(saveBean!=null){
			saveBean.setSavetime(System.currentTimeMillis()+"");
			saveBean.setIshistory("1");
			saveBean.setSign(GroupBuyApi.module_id);
			fdb.update(saveBean);
		}else{
			deleteBrowsThan20();
			// The id is suffixed before saving so that rows from other modules in the same table
			// do not clash. Because the bean object itself is saved, its id must be restored
			// below.
			goodsbean.setId(goodsbean.getId() + "," + GroupBuyApi.module_id);
			goodsbean.setSign(GroupBuyApi.module_id);
			goodsbean.setSavetime(System.currentTimeMillis()+"");
			goodsbean.setIshistory("1");
			//保存主图地址和宽高
			if(goodsbean.getIndexpic()!=null && !Util.isEmpty(goodsbean.getIndexpic().getUrl())){
				goodsbean.setPicurl(goodsbean.getIndexpic().getUrl());
				goodsbean.setImgheight(goodsbean.getIndexpic().getImgheight());
				goodsbean.setImgwidth(goodsbean.getIndexpic().getImgwidth());
			}
			fdb.save(goodsbean);
		}
		//把 goods_id还原
		String id;
		// Restores the plain id; for example, "12,<module_id>" gives "12". On the update path the
		// id has no comma and is kept unchanged. A goods id that itself contains a comma keeps
		// only its first part.
		if(goodsbean.getId().contains(",")){
			String gids[] = goodsbean.getId().split(",");
			id = gids[0];
		}else{
			id = goodsbean.getId();
		}
		goodsbean.setId(id);
	}

	//操作
	/**
	 * 处理收藏按钮对应的操作
	 */
	private void handelFavor() {
		// The intent's goodsid and the current flag are handed to collectGoods. Only the success
		// callback flips is_collect, shows a toast and redraws the icon with the shake, so a
		// failed call leaves the state unchanged.
		GroupBuyApi.collectGoods(mContext, goodsid, is_collect, new GroupBuyApi.CollectGoodsListener() {

			@Override
			public void success() {
				if (is_collect) {
					is_collect = false;
					showToast("取消收藏");
				} else {
					is_collect = true;
					showToast("收藏成功");
				}
				addFavorMenu(true);
			}
		});
	}

	private void addFavorMenu(boolean isClick) {
		if(favorView == null){
			favorView = new ImageView(mContext);
			favorView.setLayoutParams(new RelativeLayout.LayoutParams(Util.toDip(45), Util.toDip(45)));
			favorView.setPadding(padding, padding, padding, padding);
		}
		// The filled icon is shown when the goods is collected, the outline icon otherwise.
		if(is_collect == true){
			favorView.setImageResource(R.drawable.groupbuy_nav_isfavor);
		}else{
			favorView.setImageResource(R.drawable.groupbuy_nav_favor);
		}
		if(isClick){
			Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(mContext, R.anim.groupbuy_shake_anim);
			favorView.startAnimation(hyperspaceJumpAnimation);
		}
		// Called on every load and every toggle with the same id and the same view object.
		actionBar.addMenu(MENU_FAVOR,favorView,false);
	}
	/**
	 * 分享
	 */
	private void goShare() {
		if(goodsbean == null) return;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		LoginUtil.getInstance().unregisterReceiver(mContext);
	}
}
