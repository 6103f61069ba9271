/*
 * Shows an order's name and price, fetches the available payment platforms from the server and
 * lists them as selectable rows, then hands the chosen payment to BeeCloudUtil. Order fields come
 * in through the "order" bundle in onCreate. getPayWay fills payList, setPayLL builds the rows and
 * records the choice in pay_way and is_bc, and the pay button reads pay_way. A successful payment
 * ends the screen with the order number as its result, and onDestroy releases the BeeCloudUtil
 * instance that onCreate obtained.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zenbefen.android.factory.beecloud.BeeCloudUtil;
import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.OrderPayBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.listener.OnClickEffectiveListener;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.groupbuy.util.GroupBuyConstants;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;

import java.util.ArrayList;

public class GoPayActivity extends BaseDetailActivity {
	@InjectByName
	private LinearLayout gopay_paytype_layout;
	
	@InjectByName
	private TextView gopay_price;
	
	@InjectByName
	private TextView gopay_paybut;
	
	@InjectByName
	private TextView gopay_title;
	
	private String title;
	
	private String info;
	
	private String orderPrice;
	
	private String orderNumber;
	
	private ArrayList<ImageView> payTypeCheckmarks = new ArrayList<ImageView>();
	
	private ArrayList<OrderPayBean> payList;
	
	private String pay_way = "";
	
	private String is_bc;
	
	private BeeCloudUtil cloudUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Callers must pass the "order" bundle extra, because every order field below is read from
		// it.
		Bundle bundle = getIntent().getBundleExtra("order");
		title = bundle.getString(GroupBuyConstants.ORDER_PAY_TITLE);
		actionBar.setTitle(title);
		info = bundle.getString(GroupBuyConstants.ORDER_INFO);
		orderPrice = bundle.getString(GroupBuyConstants.ORDER_PRICE);
		orderNumber = bundle.getString(GroupBuyConstants.ORDER_NUMBER);
		
		// cloudUtil is set up before any view work so it exists for the pay button and for
		// onDestroy, which calls destroy on it unconditionally.
		cloudUtil = BeeCloudUtil.getInstance(this);
		cloudUtil.initWechatPay();
		
		setContentView(R.layout.gopay_pay_layout);
		// Injection.init runs after setContentView, and initView, which writes to the fields
		// marked @InjectByName, runs after it.
		Injection.init(this);
		initView();
		// The platform list is fetched only here, once per screen. Until it arrives pay_way stays
		// "" and the pay button does nothing.
		getPayWay();
	}
	
	@Override
	public void initActionBar() {
		actionBar.setBackgroundColor(getResources().getColor(R.color.main_color));
		actionBar.setTitleColor(Color.parseColor("#ffffff"));
		actionBar.removeMenu(-2);
		actionBar.setActionView(R.drawable.navbar_icon_white_3x);
	}
	
	private void initView(){
		setDateToView();
		setListener();
	}
	
	/**
	 * 显示视图数据
	 */
	private void setDateToView(){
		gopay_title.setText("订单名称： "+info);
		// The orange span starts at index 6, the "¥". For orderPrice "25.00" the string is "订单价格：
		// ¥25.00", 12 chars, so chars 6 to 12 ("¥25.00") are coloured and the label keeps the
		// default colour.
		String price = "订单价格： ¥"+orderPrice;
		SpannableString msp = new SpannableString(price);   
		msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.groupbuy_orange)), 6 ,price.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   

		gopay_price.setText(msp);
		
	}
	
	private void setListener(){
		gopay_paybut.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				// Only "alipay" starts a payment here, through the Alipay flow (type 1), whatever
				// is_bc holds; "unionpay" and "weixin" do nothing.
				if("unionpay".equals(pay_way)){
				}else if("alipay".equals(pay_way)){
					bcAliPayorWinXinInvoke(1);
				}else if("weixin".equals(pay_way)){
				}
			}
		});
	}
	
	/**
	 * 得到所有支付方式
	 */
	private void getPayWay(){
		String pay_url = Util.getUrlForShake("http://api.example/index.php?m=Apiorder&c=payconfig&a=show", null);
		mDataRequestUtil.request(pay_url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String response) {
				if(ValidateHelper.isHogeValidData(mContext, response)){
					try {
						// A parse failure is swallowed, leaving payList null on this first fetch,
						// which the next check reports with a failure toast.
						payList = JSON.parseObject(response, new TypeReference<ArrayList<OrderPayBean>>() {});
					} catch (Exception e) {
					}
					if(payList == null || payList.size() == 0){
						showToast("获取支付平台失败");
					}else{
						//显示支付平台
						setPayLL();
					}
				}else{
					showToast("获取支付平台失败");
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			// Network errors are ignored here, so no toast is shown and no rows appear.
			@Override
			public void errorResponse(String error) {
				
			}
		});
	}
	
	/**
	 * 设置支付方式类别
	 */
	protected void setPayLL() {
		// Clearing both the layout and payTypeCheckmarks keeps the checkmark list in step with the
		// rows, so a later click unchecks only rows that are on screen.
		gopay_paytype_layout.removeAllViews();
		payTypeCheckmarks.clear();
		for (int i = 0,count=payList.size(); i < count; i++) {
			final OrderPayBean bean = payList.get(i);
			View payItem = LayoutInflater.from(mContext).inflate(R.layout.gopay_pay_layout_item, null);
			ImageView gopay_paytype_image = (ImageView)payItem.findViewById(R.id.gopay_paytype_image);
			TextView gopay_paytype_name = (TextView)payItem.findViewById(R.id.gopay_paytype_name);
			TextView gopay_paytype_brief = (TextView)payItem.findViewById(R.id.gopay_paytype_brief);
			final ImageView gopay_paytype_checkmark = (ImageView)payItem.findViewById(R.id.gopay_paytype_checkmark);
			// A uniqueid other than these three leaves the row's icon as the layout default, but
			// the row is still selectable.
			if("unionpay".equals(bean.getUniqueid())){
				gopay_paytype_image.setImageResource(R.drawable.gopay_paytype_unionpay_icon);
			}else if("alipay".equals(bean.getUniqueid())){
				gopay_paytype_image.setImageResource(R.drawable.gopay_paytype_alipay_icon);
			}else if("weixin".equals(bean.getUniqueid())){
				gopay_paytype_image.setImageResource(R.drawable.gopay_paytype_wxpay_icon);
			}
			gopay_paytype_name.setText(bean.getTitle());
			gopay_paytype_brief.setText(bean.getBrief());
			// The bean is stored as the row's tag, and the click handler reads pay_way and is_bc
			// back from it.
			payItem.setTag(bean);
			payItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pay_way = ((OrderPayBean)v.getTag()).getUniqueid();
					is_bc = ((OrderPayBean)v.getTag()).getIS_BC();
					// Every checkmark is reset before the clicked one is set, so exactly one row
					// appears checked.
					for (ImageView view : payTypeCheckmarks) {
						view.setImageResource(R.drawable.gopay_pay_uncheck);
					}
					gopay_paytype_checkmark.setImageResource(R.drawable.gopay_pay_check);
				}
			});
			payTypeCheckmarks.add(gopay_paytype_checkmark);
			gopay_paytype_layout.addView(payItem, new LinearLayout.LayoutParams(Variable.WIDTH, Util.toDip(40)));
			// The first row is preselected, so pay_way holds a value as soon as the list is shown.
			if(i==0){
				pay_way = bean.getUniqueid();
				is_bc = bean.getIS_BC();
				gopay_paytype_checkmark.setImageResource(R.drawable.gopay_pay_check);
			}
		}
	}
	
	
	/**
	 * beecloud支付宝与微信支付处理<br/>
	 * type 1 : 支付宝<br/>
	 * type 2 ：微信<br/>
	 */
	protected void bcAliPayorWinXinInvoke(int type) {
		// Type 1 sends info as the payment subject, and any other type sends title. Both use the
		// same price, order number and callback shape.
		try {
			if(type == 1){
				cloudUtil.goAlipay(info, orderPrice, orderNumber, null,new BeeCloudUtil.OrderPayCallBack() {
					
					// Failure and cancel leave the screen open with no message, so the user can
					// tap pay again.
					@Override
					public void payFailListener() {
						
					}
					
					@Override
					public void payCancleListener() {
						
					}
					
					@Override
					public void paySuccessListener() {
						paySuccess(GroupBuyConstants.ORDER_PAY_SUCCESS);
					}
				});
			}else{
				cloudUtil.goWeiXinPay(title, orderPrice, orderNumber,null, new BeeCloudUtil.OrderPayCallBack() {
					
					@Override
					public void payFailListener() {
						
					}
					
					@Override
					public void payCancleListener() {
						
					}
					
					@Override
					public void paySuccessListener() {
						paySuccess(GroupBuyConstants.ORDER_PAY_SUCCESS);
					}
				});
			}
		} catch (Exception e) {
			// Any exception thrown while starting the payment is only logged, and the screen stays
			// as it was.
			e.printStackTrace();
		}
	}
	
	/**
	 * 支付成功<br/>
	 * resultCode = 1 | 支付成功<br/>
	 * 
	 * @param resultCode
	 */
	protected void paySuccess(int resultCode){
		// The result intent carries the order number under ORDER_NUMBER with the given resultCode,
		// and finish returns it to the caller.
		Intent intent = new Intent();
		intent.putExtra(GroupBuyConstants.ORDER_NUMBER, orderNumber);
		setResult(resultCode, intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cloudUtil.destroy();
	}

}
