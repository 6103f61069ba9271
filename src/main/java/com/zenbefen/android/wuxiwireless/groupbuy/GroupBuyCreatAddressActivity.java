/*
 * Form for creating or editing a shipping address. An optional "bean" extra pre-fills the fields,
 * and "isModify" chooses the edit endpoint with that bean's id over the add endpoint. The region
 * comes from GroupBuySelectAddressActivity as a comma-separated result split into province, city
 * and area. Submitting validates the fields in order, posts them, and closes the screen once the
 * response passes ValidateHelper.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.GroupBuyAddressBean;
import com.zenbefen.android.library.basewx.component.MMProgress;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.utils.CheckUtil;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;

import java.util.HashMap;

public class GroupBuyCreatAddressActivity extends BaseDetailActivity {

	/**
	 * Request code used to match the region picker's result in onActivityResult.
	 */
	public static final int ADDRESSCALLBACK=222;
	/**
	 * Filled by Injection.init, which onCreate calls after setContentView and before any field is
	 * used.
	 */
	@InjectByName
	private EditText groupbuy_create_address_name, groupbuy_create_address_phone, groupbuy_create_address_detail;

	@InjectByName
	private TextView groupbuy_create_address, groupbuy_add_address_but;
	@InjectByName
	private RelativeLayout groupbuy_create_address_selectaddress;

	@InjectByName
	private CheckBox groupbuy_create_address_checked;

	/**
	 * Doubles as an in-flight flag: while it is non-null, further submit taps send nothing; both
	 * response listeners cancel and clear it.
	 */
	private ProgressDialog mDialog;

	/**
	 * Region parts sent with the form; they come from the bean or the picker and stay null if
	 * neither has set them.
	 */
	private String province,city,area;

	private GroupBuyAddressBean bean;
	
	private boolean isModify=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupbuy_creat_address_layout);
		Injection.init(this);
		bean=(GroupBuyAddressBean) getIntent().getSerializableExtra("bean");
		isModify=getIntent().getBooleanExtra("isModify", false);
		// Without a bean the form starts empty, with the default box unchecked.
		if (bean!=null) {
			initData();
		}
		setLinsener();
	}
	
	private void initData() {
		groupbuy_create_address_name.setText(bean.getConsignee_name());
		
		groupbuy_create_address_phone.setText(bean.getTelephone());
		
		province=bean.getProvince_text();
		city=bean.getCity_text();
		area=bean.getArea_text();
		
		
		// Joined without separators for display, e.g. "P"+"C"+"A" shows "PCA", while a picker
		// result is shown with its commas.
		String address = province+city+area;
		groupbuy_create_address.setText(address);
		
		groupbuy_create_address_detail.setText(bean.getAddress());
		
		
		// Only the exact string "1" counts as default; null or any other value unchecks the box.
		if (bean.getIs_default()!=null&&bean.getIs_default().equals("1")) {
			groupbuy_create_address_checked.setChecked(true);
		}else {
			groupbuy_create_address_checked.setChecked(false);
		}
		
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		actionBar.setBackgroundColor(getResources().getColor(R.color.main_color));
		actionBar.setTitleColor(Color.parseColor("#ffffff"));
		actionBar.removeMenu(-2);
		actionBar.setActionView(R.drawable.navbar_icon_white_3x);
		actionBar.setTitle("编辑收货地址");
	}

	/**
	 * 设置监听器
	 */
	private void setLinsener() {
		// Keyboards are hidden before the picker opens; the picked region comes back through
		// onActivityResult.
		groupbuy_create_address_selectaddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.hideSoftInput(groupbuy_create_address_name);
				Util.hideSoftInput(groupbuy_create_address_phone);
				Util.hideSoftInput(groupbuy_create_address_detail);

				Intent intent = new Intent(mContext,GroupBuySelectAddressActivity.class);
				startActivityForResult(intent, ADDRESSCALLBACK);
				
			}
		});

		groupbuy_add_address_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addContactUser();
			}
		});
	}

	/**
	 * 手机号匹配
	 * 
	 */
	protected boolean isMobileNO(String mobiles) {
		// Empty input is rejected here without calling CheckUtil.
		return TextUtils.isEmpty(mobiles) ? false : CheckUtil.checkPHONE(mobiles);
	}

	/**
	 * 添加联系人
	 */
	private void addContactUser() {
		// Checks run in this order and only the first failure is shown, so an empty phone is
		// reported before a malformed one. The region check reads the displayed text, not the
		// province, city and area fields.
		if (TextUtils.isEmpty(groupbuy_create_address_name.getText().toString())) {
			showToast("请添加收货人");
		} else if (TextUtils.isEmpty(groupbuy_create_address_phone.getText().toString())) {
			showToast("请添加联系方式");
		} else if (TextUtils.isEmpty(groupbuy_create_address.getText().toString())) {
			showToast("请添加所在地");
		} else if (!isMobileNO(groupbuy_create_address_phone.getText().toString())) {
			showToast("请输入正确的电话号码");
		} else if (TextUtils.isEmpty(groupbuy_create_address_detail.getText().toString())) {
			showToast("请添加详细地址");
		} else {
			if (mDialog == null) {
				String url;
				if (isModify) {
					 url = Util.getUrl("editContactUser.php?&id="+bean.getId(), null);
					 mDialog = MMProgress.showProgressDlg(mContext, null, "正在修改联系人...", false, false, null);
				}else {
					 url = Util.getUrl("addContactUser.php", null);
					 mDialog = MMProgress.showProgressDlg(mContext, null, "正在添加联系人...", false, false, null);
				}
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("province_text", province);
				map.put("city_text", city);
				map.put("area_text", area);
				map.put("address", groupbuy_create_address_detail.getText().toString());
				map.put("consignee_name", groupbuy_create_address_name.getText().toString());
				map.put("telephone", groupbuy_create_address_phone.getText().toString());
				// Sent as "1" when checked and "0" otherwise.
				if (groupbuy_create_address_checked.isChecked()) {
					map.put("is_default", "1");
				}else {
					map.put("is_default", "0");
				}
				
				mDataRequestUtil.post(url, new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String response) {

						// On an invalid response the dialog closes and the form stays open for
						// another try; a valid one closes the dialog and finishes the activity.
						if (!ValidateHelper.isHogeValidData(mContext, response, false)) {
							if (mDialog != null) {
								mDialog.cancel();
								mDialog = null;
							}
						} else {
							if (mDialog != null) {
								mDialog.cancel();
								mDialog = null;
							}
							
							finish();
							
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String error) {
						// The toast depends on connectivity: one message when connected, another
						// when offline.
						if (Util.isConnected()) {
							showToast(R.string.error_connection);
						} else {
							showToast(R.string.no_connection);
						}
						if (mDialog != null) {
							mDialog.cancel();
							mDialog = null;
						}

					}
				}, map);
			}
		}
	}


	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the current region unchanged.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case ADDRESSCALLBACK:
				if (data != null) {
					String address = data.getExtras().getString("address", "");
					if (!TextUtils.isEmpty(address)) {
						// Expects at least three comma-separated parts, e.g. "P,C,A" gives
						// province P, city C and area A.
						String [] place=address.split(",");
						province=place[0];
						city=place[1];
						area=place[2];
						
						groupbuy_create_address.setText(data.getExtras().getString("address", ""));	
					}
				}
				break;
			default:
				break;
			}
		}
	}

}
