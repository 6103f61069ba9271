/*
 * Shows the detail screen for one group-buy order, identified by the order number that the
 * launching intent carries under "orderNumber". onCreate reads that number, inflates the layout,
 * fills the annotated view fields through Injection.init, then styles the buttons and attaches
 * click handlers. Each onResume requests the order again, so the screen redraws whenever it comes
 * back to the foreground. The response is parsed into the shared bean field, which setDateToView
 * turns into text, visibility and an image, and which the click handlers read later to open goods
 * detail, commenting or payment. A failed load shows the base class's failure container, and
 * tapping it retries the request.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.GroupBuyOrderDetailBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.listener.OnClickEffectiveListener;
import com.zenbefen.android.library.basewx.utils.ConvertUtils;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.groupbuy.util.GroupBuyApi;
import com.zenbefen.android.wuxiwireless.utils.DataConvertUtil;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;

import java.util.HashMap;

/**
 * 订单详情
 * 
 */
public class GroupBuyOrderDetialTypeTwoActivity extends BaseDetailActivity {

	/**
	 * None of the annotated view fields is assigned anywhere in this class; they are used only
	 * after Injection.init(this) has run in onCreate, after the layout is inflated.
	 */
	@InjectByName
	private ScrollView groupbuy_order_detail_sclayout;
	@InjectByName
	private TextView groupbuy_order_detail_ordernum;// 订单号
	@InjectByName
	private TextView groupbuy_order_detail_express_name;// 快递名称
	@InjectByName
	private RelativeLayout groupbuy_order_detail_express_name_layout;// 快递名称布局
	@InjectByName
	private TextView groupbuy_order_detail_express_num;// 快递单号
	@InjectByName
	private RelativeLayout groupbuy_order_detail_express_num_layout;// 快递单号布局

	@InjectByName
	private ImageView groupbuy_order_detail_top_image;// 商品图片
	@InjectByName
	private TextView groupbuy_order_detail_top_name;// 商品名称
	@InjectByName
	private TextView groupbuy_order_detail_top_brief;// 商品简介
	@InjectByName
	private TextView groupbuy_order_detail_top_price;// 商品价格

	@InjectByName
	private TextView groupbuy_order_commit_address, groupbuy_order_detail_fare;
	@InjectByName
	private TextView groupbuy_order_commit_address_name, groupbuy_order_commit_address_phone,
			groupbuy_order_detail_statue;

	@InjectByName
	private TextView groupbuy_order_detail_goods_price, groupbuy_order_detail_time, groupbuy_order_detail_goods_num,
			groupbuy_order_detail_total_price, groupbuy_order_detail_org_price;

	@InjectByName
	private TextView groupbuy_order_detail_comment_btn, groupbuy_order_detail_again_buy_btn;

	@InjectByName
	private RelativeLayout groupbuy_order_detail_top_layout;
	@InjectByName
	private RelativeLayout groupbuy_order_commit_address_layout;

	/**
	 * Holds the last parsed order. It is null until the first successful response and is replaced
	 * on every reload from onResume or the retry tap.
	 */
	private GroupBuyOrderDetailBean bean;
	/**
	 * Comes straight from the intent and is concatenated into the request URL as given.
	 */
	private String ordernum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The key "orderNumber" must match the extra that the caller puts into the intent.
		ordernum = getIntent().getStringExtra("orderNumber");

		// 订单号为空时直接关闭
		if (Util.isEmpty(ordernum)) {
			finish();
		}

		// The layout is inflated before Injection.init and initView, which both work on its views.
		setContentView(R.layout.groupbuy_order_detail_two_layout);
		Injection.init(this);
		initBaseViews();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate means every return to this screen, such as after
		// commenting or paying, fetches the order again and redraws it.
		getOrderData();
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("订单详情");
		actionBar.setBackgroundColor(getResources().getColor(R.color.main_color));
		actionBar.setTitleColor(Color.parseColor("#ffffff"));
		actionBar.removeMenu(-2);
		actionBar.setActionView(R.drawable.navbar_icon_white_3x);
	}

	private void initView() {
		// setFlags replaces the paint's existing flags, so anti-aliasing is set again alongside
		// the strike-through that marks the original price.
		groupbuy_order_detail_org_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

		// Each button gets a rounded outline in the same colour as its text: grey for the comment
		// button and blue for the buy-again button.
		Util.setStrokeBg(groupbuy_order_detail_comment_btn, Color.parseColor("#999999"), Util.toDip(5));
		groupbuy_order_detail_comment_btn.setTextColor(Color.parseColor("#999999"));
		Util.setStrokeBg(groupbuy_order_detail_again_buy_btn, Color.parseColor("#23AEE6"), Util.toDip(5));
		groupbuy_order_detail_again_buy_btn.setTextColor(Color.parseColor("#23AEE6"));
		// The handlers read bean only when a click happens, so they can be attached before any
		// data has arrived.
		setListener();
	}

	private void getOrderData() {
		// The query carries the order number and the current coordinates from Variable. Whatever
		// Util.getUrlForShake returns is the URL that is actually requested.
		String url = Util.getUrlForShake("http://groupbuy.example/index.php?m=Apiorder&c=order&a=detail&order_number="
				+ ordernum + "&longitude=" + Variable.LNG + "&latitude=" + Variable.LAT, null);
		// The scroll view stays behind a progress view until one of the two callbacks replaces it
		// with the content or the failure container.
		showProgressView(false, groupbuy_order_detail_sclayout);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				// A response that fails ValidateHelper's check is not parsed and leads straight to
				// the failure state.
				if (!ValidateHelper.isHogeValidData(mContext, response, false)) {
					showLoadingFailureContainer(false, groupbuy_order_detail_sclayout);
				} else {
					// If the response parses to null, setDateToView catches it and also shows the
					// failure state.
					bean = JsonUtil.getJsonBean(response, GroupBuyOrderDetailBean.class);
					setDateToView();
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				// The toast tells a missing network apart from other request errors. Both cases
				// end in the failure container, which can be tapped to retry.
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				} else {
					showToast(R.string.error_connection);
				}
				showLoadingFailureContainer(false, groupbuy_order_detail_sclayout);
			}
		});
	}

	private void setDateToView() {
		if (bean == null) {
			showLoadingFailureContainer(false, groupbuy_order_detail_sclayout);
		} else {
			showContentView(false, groupbuy_order_detail_sclayout);
			// The express rows and the comment button are hidden only when order_status is
			// non-empty and send_status is exactly "0". Any other pair, for example an empty
			// order_status with send_status "0", shows the express rows.
			if (!Util.isEmpty(bean.getOrder_status()) && "0".equals(bean.getSend_status())) {
				// 未发货
				Util.setVisibility(groupbuy_order_detail_express_name_layout, View.GONE);
				Util.setVisibility(groupbuy_order_detail_express_num_layout, View.GONE);
				Util.setVisibility(groupbuy_order_detail_comment_btn, View.GONE);
			} else {
				// 已发货
				Util.setVisibility(groupbuy_order_detail_express_name_layout, View.VISIBLE);
				Util.setVisibility(groupbuy_order_detail_express_num_layout, View.VISIBLE);
			}
			// is_comment alone then decides the comment button: "2" shows it and anything else
			// hides it, which overrides whatever the branch above did.
			if (TextUtils.equals("2", bean.getIs_comment())) {
				Util.setVisibility(groupbuy_order_detail_comment_btn, View.VISIBLE);
			} else {
				Util.setVisibility(groupbuy_order_detail_comment_btn, View.GONE);
			}

			groupbuy_order_detail_ordernum.setText("订单号：" + bean.getOrder_number());
			groupbuy_order_detail_statue.setText(bean.getSend_status_show());
			groupbuy_order_detail_express_num.setText("快递单号：" + bean.getExpress_number());
			groupbuy_order_commit_address.setText(bean.getReceive_addr() + bean.getReceive_addr_info());
			groupbuy_order_detail_express_name.setText("承运快递:" + bean.getExpress_title());
			groupbuy_order_commit_address_name.setText(bean.getReceive_name());
			groupbuy_order_commit_address_phone.setText(bean.getUser_phone());
			groupbuy_order_detail_goods_price.setText(bean.getTotal_money());
			// An empty pay time or "0" is treated as not yet paid, so the order time is shown
			// instead. Either value goes through timestampToLong and is formatted as "yyyy-MM-dd
			// HH:mm".
			if (Util.isEmpty(bean.getPay_time()) || TextUtils.equals("0", bean.getPay_time())) {
				groupbuy_order_detail_time.setText("下单时间： "
						+ DataConvertUtil.timestampToString(DataConvertUtil.timestampToLong(bean.getOrder_time()),
								"yyyy-MM-dd HH:mm"));
			} else {
				groupbuy_order_detail_time.setText("付款时间 "
						+ DataConvertUtil.timestampToString(DataConvertUtil.timestampToLong(bean.getPay_time()),
								"yyyy-MM-dd HH:mm"));
			}
			groupbuy_order_detail_goods_num.setText("数量：   " + bean.getGoods_num());
			groupbuy_order_detail_total_price.setText(bean.getReal_money());

			if (bean.getGoodsInfo() != null) {
				// 加载图片
				if (bean.getGoodsInfo().getIndexpic() != null) {
					// The source size is passed as a "width,height" string. The target size is
					// 100dp wide through dip2px and 80 through toDip.
					int orw = ConvertUtils.toInt(bean.getGoodsInfo().getIndexpic().getImgwidth());
					int orh = ConvertUtils.toInt(bean.getGoodsInfo().getIndexpic().getImgheight());
					HashMap<String, Object> map = new HashMap<String, Object>();
					// A missing image url is passed as the empty string rather than null, and
					// PLEASE_HOLDER names def_50 as the placeholder image.
					map.put(ImageLoaderUtil.IMAGE_URL,
							TextUtils.isEmpty(bean.getGoodsInfo().getIndexpic().getUrl()) ? "" : bean.getGoodsInfo()
									.getIndexpic().getUrl());
					map.put(ImageLoaderUtil.ORIGINAL_WIDTH_HEIGHT, orw + "," + orh);
					map.put(ImageLoaderUtil.PLEASE_HOLDER, ImageLoaderUtil.def_50);
					map.put(ImageLoaderUtil.WIDTH_HEIGHT, Util.dip2px(100.0f) + "," + Util.toDip(80));
					ImageLoaderUtil.loadingImg(mContext, groupbuy_order_detail_top_image, map, null);
				}

				// 商品信息
				groupbuy_order_detail_top_name.setText(bean.getGoodsInfo().getTitle());
				groupbuy_order_detail_top_brief.setText(bean.getGoodsInfo().getDesc());
				if (!Util.isEmpty(bean.getGoodsInfo().getPromote_price())) {
					// For example, promote price "9.9" gives "¥ 9.9". The span 0–1 draws the ¥ at
					// 11dp, and the span 1–end draws the space and the digits at 16dp, with true
					// meaning dip units. If the promote price is empty, the price view keeps its
					// previous text.
					String price = "¥ " + bean.getGoodsInfo().getPromote_price();
					SpannableString msp = new SpannableString(price);
					msp.setSpan(new AbsoluteSizeSpan(11, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					msp.setSpan(new AbsoluteSizeSpan(16, true), 1, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					groupbuy_order_detail_top_price.setText(msp);
				}

				// 运费
				if (!Util.isEmpty(bean.getGoodsInfo().getFee())) {
					groupbuy_order_detail_fare.setText(bean.getGoodsInfo().getFee());
				}
			}
		}
	}

	private void setListener() {
		// The goods detail page is opened with the order's goods_id, not with the goods info's own
		// id.
		groupbuy_order_detail_top_layout.setOnClickListener(new OnClickEffectiveListener() {

			@Override
			public void onClickEffective(View v) {
				if (bean.getGoodsInfo() == null) {
					showToast("缺少商品数据");
				} else {
					GroupBuyApi.goGoodsDetail(mContext, bean.getGoods_id());
				}
			}
		});
		// Tapping the failure layout repeats the whole request with the same order number.
		mLoadingFailureLayout.setOnClickListener(new OnClickEffectiveListener() {

			@Override
			public void onClickEffective(View v) {
				getOrderData();
			}
		});

		// Unlike the other handlers, this one uses a plain OnClickListener. It passes the order
		// number, the goods title and the goods info id to the comment screen.
		groupbuy_order_detail_comment_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bean.getGoodsInfo() == null) {
					showToast("缺少商品数据");
				} else {
					GroupBuyApi.goPublishCommentDetail(mContext, bean.getOrder_number(), bean.getGoodsInfo().getTitle(),
							bean.getGoodsInfo().getId());
				}
			}
		});

		groupbuy_order_detail_again_buy_btn.setOnClickListener(new OnClickEffectiveListener() {

			@Override
			public void onClickEffective(View v) {
				// Buying again hands the goods title, the real money amount and the order number
				// to GroupBuyApi.payOrder.
				if (bean == null || bean.getGoodsInfo() == null) {
					showToast("缺少商品数据");
				} else {
					GroupBuyApi.payOrder(mContext, bean.getGoodsInfo().getTitle(), bean.getReal_money(),
							bean.getOrder_number());
				}
			}
		});
	}

}
