/*
 * Shows one group-buy seller's details. onCreate reads the seller id from the intent, sets up the
 * views and requests the seller detail. A good response is parsed into sellerbean, which fills the
 * header image, title, description, address, phone button, favourite menu and a list of the
 * seller's group-buy goods. The address and phone click handlers read sellerbean and do nothing
 * while it is still null. is_collect starts from the server value, flips only after a favourite
 * request is confirmed valid, and drives the icon drawn by addFavorMenu. Tapping the header image
 * makes a separate request for slide pictures and opens an image viewer with their URLs.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.IndexPicBean;
import com.zenbefen.android.library.basewx.bean.SellerBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CustomAlert;
import com.zenbefen.android.library.basewx.listener.OnClickEffectiveListener;
import com.zenbefen.android.library.basewx.utils.ConvertUtils;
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
import com.zenbefen.android.wuxiwireless.views.NoScrollListview;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * (商家详情模块)
 */

public class GroupBuySellerDetailActivity extends BaseDetailActivity {
	/**
	 * 收藏菜单
	 */
	public static final int MENU_FAVOR = 122;

	/** 商家数据实体类 */
	private SellerBean sellerbean;
	/**
	 * Seller id from the intent extra "id", appended to the detail, slideshow and favourite
	 * request URLs.
	 */
	private String business_id;

	/**
	 * Whether the seller is in the user's favourites. It also decides whether the favourite
	 * request carries is_del=1.
	 */
	private boolean is_collect;

	/** 收藏按钮视图 */
	private ImageView favorView;

	/** 菜单父容器的内间距 */
	private int padding = Util.dip2px(10);

	/**
	 * The annotated view fields are set by Injection.init(this) in onCreate, after setContentView,
	 * and stay null before that call.
	 */
	@InjectByName
	private ImageView groupbuy_detail_top_pic;
	@InjectByName
	private TextView groupbuy_detail_top_title;
	@InjectByName
	private TextView groupbuy_detail_top_brief;
	@InjectByName
	private ScrollView groupbuy_detail_shop_rootview;
	@InjectByName
	private LinearLayout groupbuy_detail_shop_listparentlayout;// 列表容器
	@InjectByName
	private TextView groupbuy_detail_shop_address;
	@InjectByName
	private ImageView groupbuy_detail_shop_tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 从intent中取值
		business_id = getIntent().getStringExtra("id");
		// finish() only asks for the activity to close, so the rest of onCreate still runs after
		// it.
		if (TextUtils.isEmpty(business_id)) {
			finish();
		}
		// The layout must be set before Injection.init, and the injected views must exist before
		// initView sets their size and listeners. The detail request comes last because its
		// callback fills those views.
		setContentView(R.layout.groupbuy_detail_shop_layout);
		initBaseViews();
		Injection.init(this);
		initView();
		getBusinessDetail();

		// Registered here and released in onDestroy.
		LoginUtil.getInstance().registerReceiver(mContext);
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("商家详情");
		actionBar.setBackgroundColor(getResources().getColor(R.color.main_color));
		actionBar.setTitleColor(Color.parseColor("#ffffff"));
		// Removes the base action bar's menu with id -2 before the seller-specific icons are
		// added.
		actionBar.removeMenu(-2);
		actionBar.setActionView(R.drawable.navbar_icon_white_3x);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		switch (mid) {
		// 点击收藏按钮
		case MENU_FAVOR:
			// An empty token is treated as logged out: the user goes to login, and the favourite
			// toggle runs from the login callback.
			if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
				LoginUtil.getInstance().goLogin(mContext, new LoginUtil.ILoginCallBackListener() {

					@Override
					public void loginCallBack(Context context) {
						handelFavor();

					}
				});
			} else {
				handelFavor();
			}
			break;
		}
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) groupbuy_detail_top_pic
				.getLayoutParams();
		par.width = Variable.WIDTH;
		// The factor 0.5625 gives a 16:9 header. For a screen width of 1080 this is 607.5, cast
		// down to 607. setDataToView passes the same size to the image loader.
		par.height = (int) (Variable.WIDTH * 0.5625);
		groupbuy_detail_top_pic.setLayoutParams(par);
		setListerner();
	}

	/**
	 * 设置监听器
	 */
	private void setListerner() {
		// 重新加载事件
		mLoadingFailureLayout.setOnClickListener(new OnClickEffectiveListener() {

			@Override
			public void onClickEffective(View v) {
				getBusinessDetail();
			}
		});
		// 地址监听
		groupbuy_detail_shop_address
				.setOnClickListener(new OnClickEffectiveListener() {
					@Override
					public void onClickEffective(View v) {
						// Before the detail request succeeds sellerbean is null, so the tap is
						// ignored.
						if (sellerbean != null) {
							GroupBuyApi
									.goSellerNav(mContext, sellerbean
											.getBusiness_name(), sellerbean
											.getAddr(), sellerbean
											.getLatitude(), sellerbean
											.getLongitude());
						}
					}
				});
		// 电话点击事件
		groupbuy_detail_shop_tel
				.setOnClickListener(new OnClickEffectiveListener() {

					@Override
					public void onClickEffective(View v) {
						// Does nothing when no numbers are known; setDataToView also greys the
						// icon in that case.
						if (sellerbean == null || sellerbean.getPhone() == null
								|| sellerbean.getPhone().size() == 0) {
							return;
						}
						// The numbers are copied into an array so the dialog callback can index
						// the same entries that were shown.
						final String[] tels = sellerbean.getPhone().toArray(
								new String[sellerbean.getPhone().size()]);
						CustomAlert.showAlert(mContext, "联系商家", tels, null,
								new CustomAlert.OnAlertSelectId() {
									@Override
									public void onClick(int whichButton) {
										// Indices at or beyond the number count are ignored. With
										// two numbers, index 2 places no call.
										if (whichButton < tels.length) {
											// ACTION_CALL starts dialling straight away instead of
											// opening the dialer, which needs the CALL_PHONE
											// permission.
											Intent intent = new Intent(
													Intent.ACTION_CALL,
													Uri.parse("tel:"
															+ tels[whichButton]));
											startActivity(intent);
										}
									}
								});
					}
				});

		// 幻灯片
		groupbuy_detail_top_pic
				.setOnClickListener(new OnClickEffectiveListener() {
					public void onClickEffective(View view) {
						getSlideViewData();
					}
				});

	}

	/**
	 * 获取幻灯片数据
	 */
	private void getSlideViewData() {
		// istype=1 and type_id tie the slideshow to this seller.
		String url = "http://groupbuy.api.example/index.php?m=Apigroupbuy&c=goods&a=Slideshow&istype=1&type_id="
				+ business_id;
		url = Util.getUrlForShake(url, null);
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String response) {
						// Invalid responses are dropped silently, and no error listener is passed,
						// so a failed request gives no feedback.
						if (ValidateHelper.isHogeValidData(mContext, response,
								false)) {
							try {
								ArrayList<IndexPicBean> slideList = JsonUtil
										.getJsonList(response,
												IndexPicBean.class);
								ArrayList<String> pic = new ArrayList<String>();
								if (slideList != null && slideList.size() > 0) {
									for (int i = 0; i < slideList.size(); i++) {
										// Null entries are skipped, but an entry whose getUrl() is
										// null still adds a null URL.
										if (slideList.get(i) != null) {
											pic.add(slideList.get(i).getUrl());
										}
									}
								}
								if (pic != null && pic.size() > 0) {
									// The viewer is found by an action made of the package name
									// plus ".viewimgs". If nothing matches, startActivity throws,
									// and the catch below absorbs it.
									Intent intent = new Intent(mContext
											.getPackageName()
											+ ".viewimgs");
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
	 * 获取团购商家详情
	 */
	private void getBusinessDetail() {
		String getUrl = "http://groupbuy.api.example/index.php?m=Apigroupbuy&c=business&a=detail&id=";
		getUrl = getUrl + business_id;
		getUrl = Util.getUrlForShake(getUrl, null);
		mDataRequestUtil.request(getUrl,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String response) {
						if (!ValidateHelper.isHogeValidData(mContext,
								response, false)) {
							// The failure layout's click listener in setListerner calls
							// getBusinessDetail again to retry.
							showLoadingFailureContainer(false,
									groupbuy_detail_shop_rootview);
						} else {
							// A parse that yields null is handled by setDataToView, which shows
							// the failure layout.
							sellerbean = JsonUtil.getJsonBean(response,
									SellerBean.class);
							setDataToView();
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {
					@Override
					public void errorResponse(String error) {
						showLoadingFailureContainer(false,
								groupbuy_detail_shop_rootview);
					}
				});
	}

	/**
	 * 获取到详情数据后设置给view
	 */
	protected void setDataToView() {
		if (sellerbean == null) {
			showLoadingFailureContainer(false, groupbuy_detail_shop_rootview);
		} else {
			// The server's collect flag is converted to the initial favourite state.
			is_collect = ConvertUtils.toBoolean(sellerbean.getIs_collect());
			// Passing false draws the icon without the shake animation on first display.
			addFavorMenu(false); // 初始化收藏菜单
			showContentView(false, groupbuy_detail_shop_rootview);
			// 显示顶部图片
			if (sellerbean.getIndexpic() != null) {
				int orw = ConvertUtils.toInt(sellerbean.getIndexpic()
						.getImgwidth());
				int orh = ConvertUtils.toInt(sellerbean.getIndexpic()
						.getImgheight());
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(ImageLoaderUtil.PLEASE_HOLDER,
						ImageLoaderUtil.def_600x200);
				map.put(
						ImageLoaderUtil.IMAGE_URL,
						TextUtils.isEmpty(sellerbean.getIndexpic().getUrl()) ? ""
								: sellerbean.getIndexpic().getUrl());
				// The source size and the target size are sent as "width,height" strings, for
				// example "800,450" and "1080,607", so the loader can scale the image.
				map.put(ImageLoaderUtil.ORIGINAL_WIDTH_HEIGHT, orw + "," + orh);
				map.put(ImageLoaderUtil.WIDTH_HEIGHT, Variable.WIDTH
						+ ","
						+ (int) (Variable.WIDTH * 0.5625));
				ImageLoaderUtil.loadingImg(mContext, groupbuy_detail_top_pic,
						map, null);
			}
			// 显示标题
			if (!Util.isEmpty(sellerbean.getBusiness_name())) {
				groupbuy_detail_top_title.setText(sellerbean.getBusiness_name());
			}
			// 显示描述
			if (!Util.isEmpty(sellerbean.getDesc())) {
				groupbuy_detail_top_brief.setText(sellerbean.getDesc());
			}
			// 显示地址
			if (!Util.isEmpty(sellerbean.getAddr())) {
				groupbuy_detail_shop_address.setText(sellerbean.getAddr());
			}
			// 电话按钮是否可用
			if (sellerbean.getPhone() == null || sellerbean.getPhone().size() == 0) {
				groupbuy_detail_shop_tel
						.setImageResource(R.drawable.groupbuy_icon_telephone_unclick);
			}
			// 初始化关联团购
			initGoodsList();
		}
	}

	/**
	 * 初始化关联团购
	 */
	private void initGoodsList() {
		// With no goods, no section is added and the container stays empty.
		if (sellerbean.getGoods_info() == null
				|| sellerbean.getGoods_info().size() == 0) {
			return;
		}
		View layout = LayoutInflater.from(mContext).inflate(
				R.layout.groupbuy_widget_customlist_layout, null);
		TextView groupbuy_detail_listlayout_title = (TextView) layout
				.findViewById(R.id.groupbuy_detail_listlayout_title);
		NoScrollListview groupbuy_detail_listlayout_list = (NoScrollListview) layout
				.findViewById(R.id.groupbuy_detail_listlayout_list);
		groupbuy_detail_listlayout_title.setText("团购");
		GroupBuyShopGoodsAdapter adapter = new GroupBuyShopGoodsAdapter(mContext);
		adapter.appendData(sellerbean.getGoods_info());
		groupbuy_detail_listlayout_list.setAdapter(adapter);
		// Each call inflates and appends a new "团购" section to the container.
		groupbuy_detail_shop_listparentlayout.addView(layout);
	}

	/**
	 * 收藏事件处理
	 */
	private void handelFavor() {
		String favorUrl = "http://groupbuy.api.example/index.php?m=Apigroupbuy&c=collect&a=collect&id="
				+ business_id + "&type=1";
		String url = Util.getUrlForShake(favorUrl, null);
		if (is_collect) {
			// is_del=1 is appended after getUrlForShake, so it stays outside whatever that call
			// adds to the URL.
			url = url + "&is_del=1";
		}
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {

					public void successResponse(String response) {
						// is_collect flips only when the response validates, so a failed request
						// leaves the state and the icon unchanged.
						if (ValidateHelper.isHogeValidData(mContext, response)) {
							if (is_collect) {
								is_collect = false;
								showToast("取消收藏");
							} else {
								is_collect = true;
								showToast("收藏成功");
							}
							// true plays the shake animation to confirm the toggle.
							addFavorMenu(true);
						}
					}
				}, null);
	}

	/**
	 * 初始化收藏菜单按钮
	 * 
	 * @param isClick 是否由点击触发，是则播放抖动动画
	 */
	private void addFavorMenu(boolean isClick) {
		// The view is created once and reused, so later calls only swap its image and re-add it
		// under MENU_FAVOR.
		if (favorView == null) {
			favorView = new ImageView(mContext);
			favorView.setLayoutParams(new RelativeLayout.LayoutParams(Util
					.toDip(45), Util.toDip(45)));
			favorView.setPadding(padding, padding, padding, padding);
		}
		if (is_collect) {
			favorView.setImageResource(R.drawable.groupbuy_nav_isfavor);
		} else {
			favorView.setImageResource(R.drawable.groupbuy_nav_favor);
		}
		if (isClick) {
			favorView.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.groupbuy_shake_anim));
		}
		actionBar.addMenu(MENU_FAVOR, favorView, false);
	}

	private void goShare() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		LoginUtil.getInstance().unregisterReceiver(mContext);

	}
}
