/*
 * Shows a confirmation screen for one group-buy item passed in by intent. The user can change the
 * quantity, pick a delivery address and submit the order, which then goes on to payment. initView
 * parses the price and fee and wires the listeners, and setDataToView recalculates the totals each
 * time count changes. The address comes from a server list at start, or from
 * GroupBuyAddressListActivity through onActivityResult. The visibility of the add-address layout
 * is the flag commitOrder checks for a missing address, and mDialog stops a second submission
 * while one request is pending.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.GroupBuyAddressBean;
import com.zenbefen.android.library.basewx.bean.GroupBuyGoodsBean;
import com.zenbefen.android.library.basewx.bean.GroupBuyOrderReqBean;
import com.zenbefen.android.library.basewx.component.MMProgress;
import com.zenbefen.android.library.basewx.listener.OnClickEffectiveListener;
import com.zenbefen.android.library.basewx.utils.ConvertUtils;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.groupbuy.util.GroupBuyApi;
import com.zenbefen.android.wuxiwireless.groupbuy.util.GroupBuyConstants;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 提交订单界面
 * 
 */
public class GroupBuyOrderCommitTypeTwoActivity extends BaseDetailActivity {
	/**
	 * Key of the serializable GroupBuyGoodsBean extra that onCreate reads.
	 */
	public static final String GOODS_INFO_BEAN = "GOODS_INFO_BEAN";
	public static final String LAST_BUY_MOBILE = "LAST_BUY_MOBILE";

	/**
	 * Request code for the address picker; onActivityResult acts on it only when the result is
	 * also RESULT_OK.
	 */
	public static final int ADDRESSCALLBACK = 333;
	/**
	 * These views are filled by Injection.init(this), which onCreate calls after setContentView,
	 * so they are null before that.
	 */
	@InjectByName
	private ImageView groupbuy_order_commit_top_image, groupbuy_order_commit_add, groupbuy_order_commit_sub;
	@InjectByName
	private TextView groupbuy_order_detail_top_name, groupbuy_order_detail_top_price,
			groupbuy_order_detail_org_price, groupbuy_order_detail_top_brief, groupbuy_order_commit_ed,
			groupbuy_order_commit_totalprice, groupbuy_order_commit_fare, groupbuy_order_commit_total_price,
			groupbuy_order_commit_but;
	@InjectByName
	private LinearLayout groupbuy_order_commit_signle_layout, groupbuy_order_commit_add_address_layout,
			groupbuy_order_commit_address_layout;
	@InjectByName
	private ImageView groupbuy_order_commit_address_arrow;
	@InjectByName
	private TextView groupbuy_order_commit_address_name, groupbuy_order_commit_address_phone,
			groupbuy_order_commit_address;

	private GroupBuyGoodsBean goodinfo;
	/**
	 * price and free hold the promote price and the fee, rounded to 2 places, and stay 0 when the
	 * value is missing or cannot be parsed; totalprice is count times price.
	 */
	private float totalprice, price, free;
	/**
	 * Quantity starts at 1; the subtract button is made unclickable at 1 so it never drops below
	 * that.
	 */
	private int count = 1;
	/**
	 * Address used for submission; it stays null until loaded or picked, and submitOrder relies on
	 * commitOrder's visibility check to avoid reading it while it is null.
	 */
	public GroupBuyAddressBean addressbean;

	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without the goods bean no layout is set and no request is made, so the screen stays
		// blank.
		goodinfo = (GroupBuyGoodsBean) getIntent().getSerializableExtra(GOODS_INFO_BEAN);
		if (goodinfo != null) {
			setContentView(R.layout.groupbuy_order_commit_two_layout);
			Injection.init(this);
			initView();
			getAddressDefault();
		}
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("提交订单");
		actionBar.setBackgroundColor(getResources().getColor(R.color.main_color));
		actionBar.setTitleColor(Color.parseColor("#ffffff"));
		actionBar.removeMenu(-2);
		actionBar.setActionView(R.drawable.navbar_icon_white_3x);
	}

	/**
	 * Each list entry is visited in order: a default entry is taken and stops the loop, and any
	 * other entry sets the cached address, or else the first entry. Example: with [A non-default,
	 * B default], A sets the fallback and then B replaces it; with no default entry, the fallback
	 * remains.
	 */
	private void getAddressDefault() {
		String url = Util.getUrl("showContactUser.php?", null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				// An invalid response or a network error both leave the add-address prompt
				// showing, which blocks submission.
				if (!ValidateHelper.isHogeValidData(mContext, response)) {
					isShowAddAddressView();
				} else {
					ArrayList<GroupBuyAddressBean> addressList = JsonUtil.getJsonList(response,
							GroupBuyAddressBean.class);
					if (null != addressList && addressList.size() > 0) {
						if (addressList.size() != 0) {
							for (GroupBuyAddressBean bean : addressList) {
								if (bean.getIs_default().equals("1")) {
									addressbean = bean;
									break;
								} else {
									// 使用缓存之前的
									GroupBuyAddressBean shareBean = JsonUtil.getJsonByTypeReference(
											mSharedPreferenceService.get("address", ""),
											new TypeReference<GroupBuyAddressBean>() {
											});
									if (null != shareBean) {
										addressbean = shareBean;
									} else {
										// 使用列表里的第一个
										addressbean = addressList.get(0);
									}
								}
							}
						} else {
							addressbean = addressList.get(0);
						}
						setAddressData(addressbean);
					} else {
						isShowAddAddressView();
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				isShowAddAddressView();
			}
		});
	}

	/**
	 * Showing the add-address layout and hiding the address card is the state commitOrder reads as
	 * "no address".
	 */
	private void isShowAddAddressView() {
		Util.setVisibility(groupbuy_order_commit_add_address_layout, View.VISIBLE);
		Util.setVisibility(groupbuy_order_commit_address_layout, View.GONE);
	}

	private void initView() {
		// Draws the original price with a strike-through so it reads as the old price beside the
		// promote price.
		groupbuy_order_detail_org_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

		if (!Util.isEmpty(goodinfo.getTitle())) {
			groupbuy_order_detail_top_name.setText(goodinfo.getTitle());
		}

		if (goodinfo.getIndexpic() != null) {
			// The loader gets the original size as a "width,height" string, for example "640,320",
			// plus a target size of 100 dip by 80.
			int orw = ConvertUtils.toInt(goodinfo.getIndexpic().getImgwidth());
			int orh = ConvertUtils.toInt(goodinfo.getIndexpic().getImgheight());
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(ImageLoaderUtil.IMAGE_URL, TextUtils.isEmpty(goodinfo.getIndexpic().getUrl()) ? "" : goodinfo
					.getIndexpic().getUrl());
			map.put(ImageLoaderUtil.ORIGINAL_WIDTH_HEIGHT, new StringBuilder().append(orw).append(",").append(orh)
					.toString());
			map.put(ImageLoaderUtil.PLEASE_HOLDER, ImageLoaderUtil.def_600x200);
			map.put(ImageLoaderUtil.WIDTH_HEIGHT, new StringBuilder().append(Util.dip2px(100.0F)).append(",")
					.append(Util.toDip(80)).toString());

			ImageLoaderUtil.loadingImg(mContext, groupbuy_order_commit_top_image, map, null);
		}

		if (!Util.isEmpty(goodinfo.getPromote_price())) {
			try {
				// Rounds half-up to 2 places before converting to float; "19.995" becomes 20.00,
				// which shows as "¥ 20.0" because float text drops trailing zeros.
				price = new BigDecimal(goodinfo.getPromote_price()).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
			} catch (Exception e) {
				price = 0;
			}
			groupbuy_order_detail_top_price.setText("¥ " + price);
		}

		groupbuy_order_detail_org_price.setText("¥ " + goodinfo.getOriginal_price());

		// An empty fee is not parsed, so the fare still shows as "¥ 0.0".
		if (!Util.isEmpty(goodinfo.getFee())) {
			try {
				free = new BigDecimal(goodinfo.getFee()).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
			} catch (Exception e) {
				free = 0;
			}
		}
		groupbuy_order_commit_fare.setText("¥ " + free);

		setListener();
		setDataToView();
	}

	private void setListener() {
		groupbuy_order_commit_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty limitnum means no limit. With a limit of 3 and count already 3, a toast
				// is shown and the count stays unchanged.
				if (!Util.isEmpty(goodinfo.getLimitnum())) {
					int limitNum = ConvertUtils.toInt(goodinfo.getLimitnum());
					if (count >= limitNum) {
						showToast("购买数量限制为" + limitNum + "个");
						return;
					}
				}
				count++;
				setDataToView();
			}
		});

		groupbuy_order_commit_sub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Keeping count at 1 or more depends on setDataToView having made this button
				// unclickable at count 1.
				count--;
				setDataToView();
			}
		});

		groupbuy_order_commit_but.setOnClickListener(new OnClickEffectiveListener() {

			@Override
			public void onClickEffective(View v) {
				commitOrder();
			}
		});

		groupbuy_order_commit_add_address_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GroupBuyAddressListActivity.class);
				startActivityForResult(intent, ADDRESSCALLBACK);
			}
		});

		// Passes the current address to the list screen, unlike the add-address entry, which opens
		// it with no extra.
		groupbuy_order_commit_address_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GroupBuyAddressListActivity.class);
				intent.putExtra("address", addressbean);
				startActivityForResult(intent, ADDRESSCALLBACK);
			}
		});
	}

	private void setDataToView() {
		groupbuy_order_commit_sub.setClickable(count > 1 ? true : false);
		// Worked in double and then rounded; with price 12.5 and count 3 this gives 37.5, and with
		// a fee of 5 the total line shows "¥ 42.5".
		totalprice = new BigDecimal(count * 1.0 * price).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		groupbuy_order_commit_ed.setText(count + "");
		groupbuy_order_commit_totalprice.setText("¥ " + totalprice);

		groupbuy_order_commit_total_price.setText("¥ " + (free + totalprice));
	}

	protected void commitOrder() {
		// A visible add-address layout means no address has been set, so submission is refused.
		if (groupbuy_order_commit_add_address_layout.getVisibility() == View.VISIBLE) {
			showToast("缺少收货地址!");
		} else {
			submitOrder();
		}
	}

	private void submitOrder() {
		// A non-null mDialog means a request is still pending; every response path cancels it and
		// sets it back to null so the button works again.
		if (mDialog == null) {
			mDialog = MMProgress.showProgressDlg(mContext, null, "正在提交订单...", false, false, null);
			GroupBuyOrderReqBean rbean = new GroupBuyOrderReqBean();
			rbean.setId(goodinfo.getId());
			rbean.setNum(count);
			rbean.setModuleSign("groupbuy");
			GroupBuyOrderReqBean[] array = { rbean };
			// The order info is a JSON array holding one item with id, count and module sign;
			// every space in the serialized text is removed.
			String req_reserved = JsonUtil.getJsonFromObject(array).replace(" ", "");
			String url = Util.getUrlForShake("http://api.example/index.php?m=Apiorder&c=order&a=setOrder", null);

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("receive_phone", addressbean.getTelephone());
			map.put("receive_name", addressbean.getConsignee_name());
			map.put("info", req_reserved);
			map.put("moduleName", "groupbuy");
			map.put("bundleName", "groupbuy");
			// Province, city and area are joined with no separator, and the street address is sent
			// separately as receive_addr_info.
			map.put("receive_addr",
					new StringBuilder().append(addressbean.getProvince_text()).append(addressbean.getCity_text())
							.append(addressbean.getArea_text()).toString());
			map.put("receive_addr_info", addressbean.getAddress());
			// The address is cached before the request returns, so getAddressDefault can fall back
			// to it on a later visit.
			mSharedPreferenceService.put("address", JsonUtil.getJsonFromObject(addressbean));

			mDataRequestUtil.post(url, new DataRequestUtil.SuccessResponseListener() {

				@Override
				public void successResponse(String response) {
					if (!ValidateHelper.isHogeValidData(mContext, response, false)) {
						if (mDialog != null) {
							mDialog.cancel();
							mDialog = null;
						}
					} else {
						try {
							JSONObject obj = new JSONObject(response);
							if (obj != null) {
								String Money = JsonUtil.parseJsonBykey(obj, "money");
								String order_info = JsonUtil.parseJsonBykey(obj, "order_info");
								if (!Util.isEmpty(order_info)) {
									JSONArray array = new JSONArray(order_info);
									String order_number = "";
									int size = array.length();
									// Only the last order_number in the array is kept; with the
									// single item sent, that is the order just created.
									for (int i = 0; i < size; i++) {
										order_number = JsonUtil.parseJsonBykey(array.getJSONObject(i), "order_number");
									}
									// If order_info is empty, no payment starts, but the dialog
									// below is still closed.
									GroupBuyApi.payOrder(mContext, goodinfo.getTitle(), Money, order_number);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (mDialog != null) {
							mDialog.cancel();
							mDialog = null;
						}
					}
				}
			}, new DataRequestUtil.ErrorResponseListener() {

				@Override
				public void errorResponse(String error) {
					ValidateHelper.showFailureError((Activity) mContext, error);

					if (mDialog != null) {
						mDialog.cancel();
						mDialog = null;
					}
				}
			}, map);
		}
	}

	/**
	 * Switches from the add-address prompt to the address card and fills in name, masked phone and
	 * full address.
	 */
	private void setAddressData(GroupBuyAddressBean bean) {
		Util.setVisibility(groupbuy_order_commit_add_address_layout, View.GONE);
		Util.setVisibility(groupbuy_order_commit_address_layout, View.VISIBLE);
		Util.setVisibility(groupbuy_order_commit_address_arrow, View.VISIBLE);
		Util.setText(bean.getConsignee_name(), groupbuy_order_commit_address_name);
		if (!Util.isEmpty(bean.getTelephone()) && bean.getTelephone().length() > 4) {
			try {
				// Keeps the first 3 and last 4 characters, for example "13812345678" becomes
				// "138****5678"; a 5-character number such as "12345" gives "123****2345" because
				// the two parts overlap.
				String phone = new StringBuilder()
						.append(bean.getTelephone().substring(0, 3))
						.append("****")
						.append(bean.getTelephone().substring(bean.getTelephone().length() - 4,
								bean.getTelephone().length())).toString();
				Util.setText(phone, groupbuy_order_commit_address_phone);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Util.setText(bean.getTelephone(), groupbuy_order_commit_address_phone);
		}

		// Province, city, area and street are joined with no separator for display.
		String address = new StringBuilder().append(bean.getProvince_text()).append(bean.getCity_text())
				.append(bean.getArea_text()).append(bean.getAddress()).toString();
		Util.setText(address, groupbuy_order_commit_address);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// On ORDER_PAY_SUCCESS, the order detail screen opens with the order number from the
		// result data and this screen closes; other payment results are ignored.
		if (requestCode == GroupBuyConstants.ORDER_REQUESTCODE) {
			switch (resultCode) {
			case GroupBuyConstants.ORDER_PAY_SUCCESS:
				GroupBuyApi.goOrderDetail(mContext, "2", data.getStringExtra(GroupBuyConstants.ORDER_NUMBER));
				finish();
				break;

			default:
				break;
			}
		} else if (Activity.RESULT_OK == resultCode && ADDRESSCALLBACK == requestCode) {
			// A null result or a null bean returns the screen to the add-address prompt, so
			// commitOrder refuses to submit.
			if (data != null) {
				addressbean = (GroupBuyAddressBean) data.getSerializableExtra("bean");
				if (null != addressbean) {
					setAddressData(addressbean);
				} else {
					Util.setVisibility(groupbuy_order_commit_add_address_layout, View.VISIBLE);
					Util.setVisibility(groupbuy_order_commit_address_layout, View.GONE);
				}
			} else {
				Util.setVisibility(groupbuy_order_commit_add_address_layout, View.VISIBLE);
				Util.setVisibility(groupbuy_order_commit_address_layout, View.GONE);
			}
		}
	}

}
