/*
 * Shows the details of one group-buy order, identified by the "orderNumber" intent extra. Each
 * time the screen resumes it requests the order from the server, parses the reply into the shared
 * `bean` field and fills the injected views; the package rows and voucher rows are rebuilt from
 * the reply's lists. Click listeners are attached once during onCreate, but they read `bean` only
 * at click time, so they always act on the most recently loaded reply. The InjectByName fields are
 * used by initView, so Injection.init has to run after setContentView and before initView.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.GoodsPackages;
import com.zenbefen.android.library.basewx.bean.GroupBuyOrderDetailBean;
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
import com.zenbefen.android.wuxiwireless.groupbuy.util.RatingBarLayout;
import com.zenbefen.android.wuxiwireless.utils.DataConvertUtil;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 团购订单详情页
 */
public class GroupBuyOrderDetialActivity extends BaseDetailActivity {

	/**
	 * Order number taken from the launching intent; it is sent in the request URL on every resume.
	 */
	private String ordernum;
	@InjectByName
	private ScrollView groupbuy_order_detail_sclayout;
	@InjectByName
	private RelativeLayout groupbuy_order_detail_top_layout;
	@InjectByName
	private ImageView groupbuy_order_detail_top_image;
	@InjectByName
	private TextView groupbuy_order_detail_top_name;
	@InjectByName
	private TextView groupbuy_order_detail_top_brief;
	@InjectByName
	private TextView groupbuy_order_detail_top_price;
	@InjectByName
	private RelativeLayout groupbuy_order_detail_ticket_rootlayout;
	@InjectByName
	private LinearLayout groupbuy_order_detail_ticket_layout;
	@InjectByName
	private LinearLayout groupbuy_order_detail_ticket_address_layout;
	@InjectByName
	private TextView groupbuy_order_detail_ticket_text;
	@InjectByName
	private TextView groupbuy_order_detail_ordernum;
	@InjectByName
	private TextView groupbuy_order_detail_phone;
	@InjectByName
	private TextView groupbuy_order_detail_time;
	@InjectByName
	private TextView groupbuy_order_detail_time_tv;
	@InjectByName
	private TextView groupbuy_order_detail_num;
	@InjectByName
	private TextView groupbuy_order_detail_price;
	@InjectByName
	private TextView groupbuy_order_detail_deadline;
	@InjectByName
	private LinearLayout groupbuy_order_detail_notice;
	@InjectByName
	private RatingBarLayout groupbuy_order_detail_star;
	@InjectByName
	private LinearLayout groupbuy_order_detail_gocomment;
	@InjectByName
	private TextView groupbuy_order_detail_shop_name;
	@InjectByName
	private TextView groupbuy_order_detail_shop_address;
	@InjectByName
	private TextView groupbuy_order_detail_shop_distance;
	@InjectByName
	private ImageView groupbuy_order_detail_shop_tel;
	@InjectByName
	private TextView groupbuy_order_detail_paybut;
	
    @InjectByName
    private LinearLayout groupbuy_detail_goodsmenu_layout; // 套餐
    @InjectByName
    private TextView groupbuy_detail_goodsmenu_praisetotle; // 原价
    @InjectByName
    private TextView groupbuy_detail_goodsmenu_praisediscount; // 优惠价格
    @InjectByName
    private TextView groupbuy_detail_goodsmenu_moredetail; // 更多详情
    @InjectByName
    private TextView groupbuy_order_detail_org_price; // 原价（删除线）
    @InjectByName
    private View viewline;
	
	

	/**
	 * Latest parsed server reply. It stays null until a successful response, and a later failed or
	 * invalid response does not clear it, so the listeners keep using the previous data.
	 */
	private GroupBuyOrderDetailBean bean;
	/**
	 * Collection flag taken from the goods info on each load and passed on unchanged when the
	 * more-detail screen is opened.
	 */
	private boolean is_collect;
	
	/**
	 * Layout params shared by every package row: full width and a height of 30 converted by
	 * Util.toDip. They are built once in initView and reused on every rebuild.
	 */
	private LinearLayout.LayoutParams menuPar;
	/**
	 * Shared layout params for voucher rows, built the same way with a height of 40.
	 */
	private LinearLayout.LayoutParams voucherInfoPar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty or missing extra calls finish(); there is no order to load.
		ordernum = getIntent().getStringExtra("orderNumber");
		if (Util.isEmpty(ordernum)) {
			finish();
		}
		setContentView(R.layout.groupbuy_order_detail_layout);
		// Runs after setContentView so the layout's views exist when the annotated fields are
		// filled.
		Injection.init(this);
		initBaseViews();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, not only on creation, so payment and comment status are current
		// after returning from another screen.
		getOrderData();
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("订单详情");
		actionBar.setBackgroundColor(getResources().getColor(
				R.color.main_color));
		actionBar.setTitleColor(Color.parseColor("#ffffff"));
		actionBar.removeMenu(-2);
		actionBar.setActionView(R.drawable.navbar_icon_white_3x);
	}

	private void initView() {
		menuPar = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Util.toDip(30));
		// setFlags replaces all paint flags, so anti-aliasing is set again together with
		// strike-through.
		groupbuy_order_detail_org_price.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG
						| Paint.ANTI_ALIAS_FLAG);
		Util.setCompoundDrawables(groupbuy_order_detail_shop_distance,
				Util.dip2px(15.5F), Util.dip2px(20), 0);
		
		
		voucherInfoPar = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Util.toDip(40));
		setListener();
	}

	private void getOrderData() {
		// The query carries the order number and the current longitude and latitude from Variable;
		// the reply's goods distance is later shown in km.
		String url = Util.getUrlForShake("http://groupbuy.example/index.php?m=Apiorder&c=order&a=detail&order_number="
				+ ordernum + "&longitude=" + Variable.LNG
				+ "&latitude=" + Variable.LAT, null);

		// Shows progress over the scroll layout; either the success handler or the error handler
		// then replaces it with content or the failure container.
		showProgressView(false, groupbuy_order_detail_sclayout);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				// A reply that fails validation shows the failure container and leaves `bean`
				// unchanged.
				if (!ValidateHelper.isHogeValidData(mContext, response, false)) {
					showLoadingFailureContainer(false,
							groupbuy_order_detail_sclayout);
				} else {
					// A reply that cannot be parsed may leave `bean` null; setDateToView checks
					// for that and shows the failure container.
					bean = JsonUtil.getJsonBean(response,
							GroupBuyOrderDetailBean.class);
					setDateToView();
				}

			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				// The toast tells an offline device apart from a failed request; both cases end in
				// the failure container.
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				} else {
					showToast(R.string.error_connection);
				}
				showLoadingFailureContainer(false,
						groupbuy_order_detail_sclayout);
			}
		});
	}

	/**
	 * Fills every view from `bean`. The pay button is shown only while pay_status converts to
	 * false. Package and voucher rows are rebuilt before the plain text fields are set.
	 */
	private void setDateToView() {
		if (bean == null) {
			showLoadingFailureContainer(false, groupbuy_order_detail_sclayout);
		} else {
			
			showContentView(false, groupbuy_order_detail_sclayout);

			// 是否显示立即支付
			groupbuy_order_detail_paybut
					.setVisibility(ConvertUtils.toBoolean(bean.getPay_status()) ? View.GONE
							: View.VISIBLE);

			// Both builders read `bean` without a null check; this branch is where it is known to
			// be non-null.
			initMenuLayout();
			initVoucherLayout();
			// 团购订单号
			groupbuy_order_detail_ordernum.setText(bean.getOrder_number());
			// 凭证手机号码
			groupbuy_order_detail_phone.setText(bean.getUser_phone());
			// 购买时间或者付款时间
			if (!Util.isEmpty(bean.getPay_time())
					&& !TextUtils.equals("0", bean.getPay_time())) {
				// Pay time is used only when it is non-empty and not "0". For example, "0" falls
				// back to the order time with the "购买时间" label. Both are formatted as yyyy-MM-dd
				// HH:mm.
				groupbuy_order_detail_time_tv.setText("付款时间");
				groupbuy_order_detail_time.setText(DataConvertUtil
						.timestampToString(
								DataConvertUtil.timestampToLong(bean
										.getPay_time()), "yyyy-MM-dd HH:mm"));
			} else {
				groupbuy_order_detail_time_tv.setText("购买时间");
				groupbuy_order_detail_time.setText(DataConvertUtil
						.timestampToString(
								DataConvertUtil.timestampToLong(bean
										.getOrder_time()), "yyyy-MM-dd HH:mm"));
			}

			// 购买数量
			groupbuy_order_detail_num.setText(bean.getGoods_num());
			// 凭证手机号码
			groupbuy_order_detail_phone.setText(bean.getUser_phone());

			// 团购金额
			groupbuy_order_detail_price.setText(bean.getReal_money());
			
			// All header, shop and price views below depend on goods info. When it is missing they
			// keep whatever text they already had.
			if (bean.getGoodsInfo() != null) {

				is_collect = ConvertUtils.toBoolean(bean.getGoodsInfo()
						.getIs_collect());
				// logo
				if (bean.getGoodsInfo().getIndexpic() != null) {
					// The original image width and height go to the loader as a "w,h" string. The
					// target size is 100 by 80, converted with dip2px and toDip respectively.
					int orw = ConvertUtils.toInt(bean.getGoodsInfo()
							.getIndexpic().getImgwidth());
					int orh = ConvertUtils.toInt(bean.getGoodsInfo()
							.getIndexpic().getImgheight());
					HashMap<String,Object> map = new HashMap<String, Object>();
					map.put(ImageLoaderUtil.IMAGE_URL,TextUtils.isEmpty(bean.getGoodsInfo()
							.getIndexpic().getUrl())?"":bean.getGoodsInfo()
							.getIndexpic().getUrl());
					map.put(ImageLoaderUtil.ORIGINAL_WIDTH_HEIGHT,orw+","+orh);
					map.put(ImageLoaderUtil.PLEASE_HOLDER,ImageLoaderUtil.def_50);
					map.put(ImageLoaderUtil.WIDTH_HEIGHT,Util.dip2px(100)+","+Util.toDip(80));
					ImageLoaderUtil.loadingImg(mContext,
							groupbuy_order_detail_top_image, map, null);
				}
				// 团购标题
				groupbuy_order_detail_top_name.setText(bean.getGoodsInfo()
						.getTitle());
				// 描述
				groupbuy_order_detail_top_brief
						.setText(bean.getGoodsInfo().getDesc());
				// 价格
				if (!Util.isEmpty(bean.getGoodsInfo().getPromote_price())) {
					// With a promote price of "25", the text "¥ 25" gets the currency sign at
					// index 0 at 11dip (the span flag true means dip units). The rest, including
					// the space, is 17dip.
					String price = "¥ "
							+ bean.getGoodsInfo().getPromote_price();
					SpannableString msp = new SpannableString(price);
					msp.setSpan(new AbsoluteSizeSpan(11, true), 0, 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					msp.setSpan(new AbsoluteSizeSpan(17, true), 1, price.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					groupbuy_order_detail_top_price.setText(msp);
				}

				// The comment entry is shown, with its stars reset to 0, only when is_comment
				// equals "2"; any other value hides it.
				if (TextUtils.equals("2", bean.getIs_comment())) {
					groupbuy_order_detail_star.setCurNum(0.0f);
					groupbuy_order_detail_gocomment.setVisibility(View.VISIBLE);
				} else {
					groupbuy_order_detail_gocomment.setVisibility(View.GONE);
				}

				// 商户名称
				groupbuy_order_detail_shop_name.setText(bean.getGoodsInfo()
						.getBusiness_name());
				groupbuy_order_detail_shop_address.setText(bean.getGoodsInfo()
						.getAddr());
				// The raw distance is scaled by 0.001, passed to ConvertUtils.round with 2, and
				// given "km". For example, "1500" becomes 1.5 before rounding.
				groupbuy_order_detail_shop_distance.setText(" "+ConvertUtils.round(
						ConvertUtils.toFloat(bean.getGoodsInfo().getDistance())
								* 0.001f, 2)
						+ "km");
				
				// 团购折后价格
				if (!Util.isEmpty(bean.getGoodsInfo().getPromote_price())) {
					// Same promote price as the header but without a space after ¥, with a 13dip
					// sign and 17dip digits, for the package section.
					String price = "¥"
							+ bean.getGoodsInfo().getPromote_price();
					SpannableString msp = new SpannableString(price);
					msp.setSpan(new AbsoluteSizeSpan(13, true), 0, 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					msp.setSpan(new AbsoluteSizeSpan((17), true), 1, price.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					groupbuy_detail_goodsmenu_praisediscount.setText(msp);
				}
				// 团购原价格
				
				if (!Util.isEmpty(bean.getGoodsInfo().getOriginal_price())) {
					// The original price is written twice: as plain text in the package section,
					// and in the struck-through header view. There both spans are 13dip, so the
					// whole string is uniformly 13dip, in grey.
					String price = "¥ "
							+ bean.getGoodsInfo().getOriginal_price();
					groupbuy_detail_goodsmenu_praisetotle
							.setText(price);
					
					price = "¥ " + bean.getGoodsInfo().getOriginal_price();
					SpannableString msp = new SpannableString(price);
					msp.setSpan(new AbsoluteSizeSpan((13), true), 0, 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					msp.setSpan(new AbsoluteSizeSpan((13), true), 1, price.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					groupbuy_order_detail_org_price.setText(msp);
					groupbuy_order_detail_org_price
							.setTextColor(Color.parseColor("#999999"));
				} 
			}
		}
	}

	/**
	 * Hides the package section first, so it stays hidden unless goods info has a non-empty
	 * package list. removeAllViews runs before rows are added, because this runs on every resume
	 * and rows would otherwise pile up.
	 */
	private void initMenuLayout() {
		groupbuy_detail_goodsmenu_layout.setVisibility(View.GONE);
		if (bean.getGoodsInfo() != null) {
			ArrayList<GoodsPackages> mGoodsPackagesList = bean.getGoodsInfo()
					.getPackages();
			if (mGoodsPackagesList != null && mGoodsPackagesList.size() != 0) {
				groupbuy_detail_goodsmenu_layout.setVisibility(View.VISIBLE);
				viewline.setVisibility(View.GONE);
				groupbuy_detail_goodsmenu_layout.removeAllViews();
				for (GoodsPackages packages : mGoodsPackagesList) {
					View menuItem = LayoutInflater.from(mContext).inflate(
							R.layout.groupbuy_widget_goods_menu_item, null);
					TextView groupbuy_widget_goodsmenu_name = (TextView) menuItem
							.findViewById(R.id.groupbuy_widget_goodsmenu_name);
					TextView groupbuy_widget_goodsmenu_count = (TextView) menuItem
							.findViewById(R.id.groupbuy_widget_goodsmenu_count);
					TextView groupbuy_widget_goodsmenu_price = (TextView) menuItem
							.findViewById(R.id.groupbuy_widget_goodsmenu_price);

					// Each row field is set only when its value is non-empty; otherwise the
					// inflated layout's own text remains. Count gets "份" appended and price gets
					// "¥ " prepended.
					if (!Util.isEmpty(packages.getTitle())) {
						groupbuy_widget_goodsmenu_name.setText(packages
								.getTitle());
					}
					if (!Util.isEmpty(packages.getNum())) {
						groupbuy_widget_goodsmenu_count.setText(packages
								.getNum() + "份");
					}
					if (!Util.isEmpty(packages.getPrice())) {
						groupbuy_widget_goodsmenu_price.setText("¥ "
								+ packages.getPrice());
					}
					groupbuy_detail_goodsmenu_layout.addView(menuItem,menuPar);
				}
			}
		}
	}

	/**
	 * Rebuilds one row per voucher, or hides the whole voucher block when the list is null or
	 * empty. Clearing first keeps repeated resumes from duplicating rows.
	 */
	private void initVoucherLayout() {
		ArrayList<GroupBuyOrderDetailBean.GroupBuyVoucherNumber> mVoucherInfoList = bean
				.getVoucherInfo();

		if (mVoucherInfoList != null && mVoucherInfoList.size() != 0) {
			groupbuy_order_detail_ticket_rootlayout.setVisibility(View.VISIBLE);
			groupbuy_order_detail_ticket_layout.removeAllViews();
			for (int i = 0; i < mVoucherInfoList.size(); i++) {
				GroupBuyOrderDetailBean.GroupBuyVoucherNumber voucherInfo = mVoucherInfoList.get(i);
				View voucherItem = LayoutInflater.from(mContext).inflate(
						R.layout.groupbuy_order_detail_ticket_item, null);
				TextView groupbuy_order_detail_ticket_item_no = (TextView) voucherItem
						.findViewById(R.id.groupbuy_order_detail_ticket_item_no);
				TextView groupbuy_order_detail_ticket_item_isused = (TextView) voucherItem
						.findViewById(R.id.groupbuy_order_detail_ticket_item_isused);

				// Numbers are padded to two digits: index 0 gives "券码01", index 8 gives "券码09",
				// and index 9 gives "券码10".
				if (i >= 9) {
					groupbuy_order_detail_ticket_item_no.setText( "券码"+(i + 1)+ "："+voucherInfo.getVoucher());
				} else {
					groupbuy_order_detail_ticket_item_no.setText("券码0"+(i + 1)+ "："+voucherInfo.getVoucher());
				}

				// Status "1" gets the first color and every other status gets the second. The
				// label text itself comes from status_show.
				if (voucherInfo.getStatus().equals("1")) {
					groupbuy_order_detail_ticket_item_isused
							.setTextColor(Color.parseColor("#ff7200"));
				} else {
					groupbuy_order_detail_ticket_item_isused
							.setTextColor(Color.parseColor("#79bd0f"));
				}

				groupbuy_order_detail_ticket_item_isused.setText(voucherInfo
						.getStatus_show());

				groupbuy_order_detail_ticket_layout.addView(voucherItem,voucherInfoPar);

			}
		} else {
			groupbuy_order_detail_ticket_rootlayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs once from initView, before any data arrives. Each handler reads `bean` when clicked, so
	 * it uses whatever the latest load stored.
	 */
	private void setListener() {
		groupbuy_order_detail_top_layout
				.setOnClickListener(new OnClickEffectiveListener() {

					@Override
					public void onClickEffective(View v) {
						if (bean.getGoodsInfo() == null) {
							showToast("缺少商品数据");
						} else {
							// The goods id comes from the order itself, while the null check is on
							// goods info.
							GroupBuyApi.goGoodsDetail(mContext,
									bean.getGoods_id());
						}
					}
				});

		groupbuy_order_detail_gocomment
				.setOnClickListener(new OnClickEffectiveListener() {

					@Override
					public void onClickEffective(View v) {
						if (bean.getGoodsInfo() == null) {
							showToast("缺少商品数据");
						} else {
							GroupBuyApi.goPublishCommentDetail(mContext,
									bean.getOrder_number(), bean.getGoodsInfo()
											.getTitle(), bean.getGoodsInfo()
											.getId());
						}
					}
				});

		groupbuy_order_detail_shop_tel
				.setOnClickListener(new OnClickEffectiveListener() {

					@Override
					public void onClickEffective(View v) {
						// Every link from `bean` to the phone list is checked, so a click before
						// loading or with no phones does nothing.
						if (bean != null && bean.getGoodsInfo() != null
								&& bean.getGoodsInfo().getPhone() != null) {
							if (bean.getGoodsInfo().getPhone().size() > 0) {
								// The phone list is copied into an array whose index matches the
								// dialog's selection. A selection index at or past the array
								// length is ignored; otherwise ACTION_CALL starts a call to that
								// number.
								final String[] tels = bean.getGoodsInfo()
										.getPhone()
										.toArray(
												new String[bean.getGoodsInfo()
														.getPhone().size()]);
								CustomAlert.showAlert(mContext, "联系商家", tels,
										null, new CustomAlert.OnAlertSelectId() {
											@Override
											public void onClick(int whichButton) {
												if (whichButton < tels.length) {
													Intent intent = new Intent(
															Intent.ACTION_CALL,
															Uri.parse("tel:"
																	+ tels[whichButton]));
													startActivity(intent);
												}
											}
										});
							}
						}
					}
				});
		groupbuy_order_detail_paybut
				.setOnClickListener(new OnClickEffectiveListener() {
					@Override
					public void onClickEffective(View v) {
						// Payment sends the goods title, the order's real money and the order
						// number from the latest load.
						if (bean == null || bean.getGoodsInfo() == null) {
							showToast("缺少商品数据");
						} else {
							GroupBuyApi.payOrder(mContext, bean.getGoodsInfo()
									.getTitle(), bean.getReal_money(), bean
									.getOrder_number());
						}
					}
				});

		groupbuy_detail_goodsmenu_moredetail
				.setOnClickListener(new OnClickEffectiveListener() {

					@Override
					public void onClickEffective(View v) {
						// Does nothing until goods info is loaded; otherwise it passes goods info
						// and the is_collect value from the latest load.
						if (bean != null && bean.getGoodsInfo() != null) {
							GroupBuyApi.goGoodsMoreDetail(mContext,
									bean.getGoodsInfo(), is_collect);
						}
					}
				});
	}

}
