/*
 * Lets a user pick a quantity of one group-buy item, confirm or verify a mobile number, and submit
 * an order that leads on to payment. onCreate reads the goods bean from the intent, and only when
 * it is present does it build the layout, inject the views and run initView. onResume chooses
 * between a masked known number and an SMS verification form. The buy button runs commitOrder,
 * which may confirm a code first and then calls submitOrder. A Timer counts down the resend button
 * through the main-thread handler, and a payment result returned in onActivityResult opens the
 * order detail.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.GroupBuyGoodsBean;
import com.zenbefen.android.library.basewx.bean.GroupBuyOrderReqBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.MMProgress;
import com.zenbefen.android.library.basewx.listener.OnClickEffectiveListener;
import com.zenbefen.android.library.basewx.utils.ConvertUtils;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.groupbuy.util.GroupBuyApi;
import com.zenbefen.android.wuxiwireless.groupbuy.util.GroupBuyConstants;
import com.zenbefen.android.wuxiwireless.utils.CheckUtil;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团购订单提交
 */
public class GroupBuyOrderCommitActivity extends BaseDetailActivity
{
	/**
	 * Preference key for the last number used to order; submitOrder writes it and onResume reads
	 * it when no mobile is set globally.
	 */
	public static final String	LAST_BUY_MOBILE	= "LAST_BUY_MOBILE";
	/**
	 * Intent extra holding the goods bean; without it onCreate sets no layout and initView never
	 * runs.
	 */
	public static final String	GOODS_INFO_BEAN	= "GOODS_INFO_BEAN";
	
	@InjectByName
	private TextView			groupbuy_order_commit_name;
	@InjectByName
	private TextView			groupbuy_order_commit_price;
	@InjectByName
	private ImageView			groupbuy_order_commit_add;
	@InjectByName
	private TextView			groupbuy_order_commit_ed;
	@InjectByName
	private ImageView			groupbuy_order_commit_sub;
	@InjectByName
	private TextView			groupbuy_order_commit_totalprice;
	@InjectByName
	private TextView			groupbuy_order_commit_but;
	
	@InjectByName
	private LinearLayout		groupbuy_order_commit_signle_layout;
	@InjectByName
	private TextView			groupbuy_order_commit_phone;
	@InjectByName
	private TextView			groupbuy_order_commit_change_phone;
	@InjectByName
	private RelativeLayout		groupbuy_order_commit_verified_layout;
	@InjectByName
	private EditText			groupbuy_order_commit_verified_phone;
	@InjectByName
	private EditText			groupbuy_order_commit_verified_code;
	@InjectByName
	private TextView			groupbuy_order_commit_verified_send;
	
	private GroupBuyGoodsBean	goodinfo;							// 团购商品详情
	private int					count			= 1;				// 购买的数量
	private float				price;								// 团购的单价
	private float				totalprice;							// 总价
	/**
	 * Non-null while an order request is in flight, so submitOrder ignores further calls; every
	 * response path cancels it and sets it back to null.
	 */
	private ProgressDialog		mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		goodinfo = (GroupBuyGoodsBean) getIntent().getSerializableExtra(GOODS_INFO_BEAN);
		if (null != goodinfo)
		{
			setContentView(R.layout.groupbuy_order_commit_layout);
			Injection.init(this);
			initView();
		}
	}
	
	@Override
	public void initActionBar()
	{
		super.initActionBar();
		actionBar.setTitle("提交订单");
		actionBar.setBackgroundColor(getResources().getColor(R.color.main_color));
		actionBar.setTitleColor(Color.parseColor("#ffffff"));
		actionBar.removeMenu(-2);
		actionBar.setActionView(R.drawable.navbar_icon_white_3x);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The verification form stays visible only if the global number and the saved last-buy
		// number are both empty, because a non-empty saved number falls through to the next block.
		if (Util.isEmpty(Variable.SETTING_USER_MOBILE))
		{
			Variable.SETTING_USER_MOBILE = mSharedPreferenceService.get(LAST_BUY_MOBILE, "");
			Util.setVisibility(groupbuy_order_commit_verified_layout, View.VISIBLE);
			Util.setVisibility(groupbuy_order_commit_signle_layout, View.GONE);
		}
		
		if (!Util.isEmpty(Variable.SETTING_USER_MOBILE))
		{
			groupbuy_order_commit_verified_phone.setText("");
			groupbuy_order_commit_verified_code.setText("");
			
			// Keeps the first three characters and everything from index 7 on, e.g. 13812345678
			// becomes 138****5678; this needs a number of at least seven characters.
			String phoneTv = Variable.SETTING_USER_MOBILE.substring(0, 3) + "****"
					+ Variable.SETTING_USER_MOBILE.substring(7, Variable.SETTING_USER_MOBILE.length());
			
			groupbuy_order_commit_phone.setText(phoneTv);
			Util.setVisibility(groupbuy_order_commit_verified_layout, View.GONE);
			Util.setVisibility(groupbuy_order_commit_signle_layout, View.VISIBLE);
		}
	}
	
	/**
	 * Seconds left on the resend countdown; the timer thread decrements it and the handler reads
	 * it on the main thread.
	 */
	private int	TIME	= 0;
	/**
	 * startTimeTask replaces this with a new Timer each time, and onDestroy cancels it and sets it
	 * to null.
	 */
	private Timer		timer	= new Timer();
	
	private void initView()
	{
		int radius = Util.toDip(5);
		
		if (!Util.isEmpty(goodinfo.getTitle()))
		{
			groupbuy_order_commit_name.setText(goodinfo.getTitle());
		}
		if (!Util.isEmpty(goodinfo.getPromote_price()))
		{
			try
			{
				// Rounds half-up to two decimals, e.g. "19.995" gives 20.0 and the label shows "¥
				// 20.0" because float text drops trailing zeros; an unparseable price becomes 0,
				// and an empty one leaves price at 0 and the label untouched.
				price = new BigDecimal(goodinfo.getPromote_price()).setScale(2, BigDecimal.ROUND_HALF_UP)
						.floatValue();
			}
			catch (Exception e)
			{
				price = 0;
			}
			groupbuy_order_commit_price.setText("¥ " + price);
		}
		
		// The same grey-filled, blue-stroked drawable is passed with the white one from
		// geGradientDrawable(false) to Util.getButtonSelector for both the send and change-phone
		// buttons.
		GradientDrawable send_gd_pre = new GradientDrawable();
		send_gd_pre.setColor(Color.parseColor("#c6c6c6"));
		send_gd_pre.setStroke(Util.toDip(1), Color.parseColor("#23AEE6"));
		send_gd_pre.setCornerRadii(new float[] { radius, radius, radius, radius, radius, radius, radius, radius });
		
		groupbuy_order_commit_verified_send.setBackgroundDrawable(Util
				.getButtonSelector(send_gd_pre, geGradientDrawable(false), false));
		
		groupbuy_order_commit_change_phone.setTextColor(Color.parseColor("#23AEE6"));
		groupbuy_order_commit_change_phone.setBackgroundDrawable(Util.getButtonSelector(send_gd_pre,
				geGradientDrawable(false), false));
		
		setListener();
		setDataToView();
	}
	
	/**
	 * Builds a white rounded background with a grey stroke when isclick is true and a blue one
	 * otherwise; it also sets the send button's text to the matching colour, so each call
	 * recolours that button even when the drawable goes to another view.
	 */
	public GradientDrawable geGradientDrawable(boolean isclick)
	{
		int radius = Util.toDip(5);
		
		GradientDrawable gdBG = new GradientDrawable();
		gdBG.setColor(Color.WHITE);
		gdBG.setCornerRadii(new float[] { radius, radius, radius, radius, radius, radius, radius, radius });
		if (isclick)
		{
			gdBG.setStroke(1, Color.parseColor("#999999"));
			groupbuy_order_commit_verified_send.setTextColor(Color.parseColor("#999999"));
		}
		else
		{
			gdBG.setStroke(1, Color.parseColor("#23AEE6"));
			groupbuy_order_commit_verified_send.setTextColor(Color.parseColor("#23AEE6"));
		}
		return gdBG;
	}
	
	/**
	 * 设置点击监听
	 */
	private void setListener()
	{
		/**
		 * 增加
		 */
		groupbuy_order_commit_add.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The cap applies only when limitnum is non-empty; e.g. with a limit of 3 and
				// count 3, a toast is shown and count stays 3.
				if (!Util.isEmpty(goodinfo.getLimitnum()))
				{
					int limitNum = ConvertUtils.toInt(goodinfo.getLimitnum());
					if (count >= limitNum)
					{
						showToast("购买数量限制为" + limitNum + "个");
						return;
					}
				}
				count++;
				setDataToView();
			}
		});
		/**
		 * 减少
		 */
		groupbuy_order_commit_sub.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// setDataToView makes this button unclickable once count is 1, which keeps count
				// from going below 1.
				count--;
				setDataToView();
			}
		});
		
		/**
		 * 购买
		 */
		groupbuy_order_commit_but.setOnClickListener(new OnClickEffectiveListener()
		{
			@Override
			public void onClickEffective(View v)
			{
				commitOrder();
			}
		});
		
		/*** 发送验证码 */
		groupbuy_order_commit_verified_send.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				String phone = groupbuy_order_commit_verified_phone.getText().toString();
				if (TextUtils.isEmpty(phone))
				{
					showToast("请输入手机号");
					return;
				}
				if (!CheckUtil.checkPHONE(phone))
				{
					showToast("请输入正确格式的手机号");
					return;
				}
				Util.hideSoftInput(groupbuy_order_commit_verified_phone);
				
				// 发送验证码接口调用
				startTimeTask();
				
				GroupBuyApi.sendCodeAction(mContext, phone, new GroupBuyApi.SendCodeListener()
				{
					
					@Override
					public void codeError()
					{
						// A new Message has what equal to 0, so the handler restores the button
						// even when timer is null.
						Message msg = new Message();
						if (timer != null)
						{
							msg.what = 0;
							timer.cancel();
						}
						handler.sendMessage(msg);
					}
				});
			}
		});
		
		groupbuy_order_commit_change_phone.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, GroupBuyChangePhoneActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Created with no Looper argument while the activity is being built, so messages from the
	 * timer thread or callbacks are handled on the main thread; 0 re-enables the send button with
	 * its blue label, 1 greys it and shows the seconds left.
	 */
	Handler			handler	= new Handler()
							{
								public void handleMessage(Message msg)
								{
									switch (msg.what)
									{
										case 0:
											groupbuy_order_commit_verified_send.setBackgroundDrawable(geGradientDrawable(false));
											groupbuy_order_commit_verified_send.setClickable(true);
											groupbuy_order_commit_verified_send.setText("发送验证码");
											break;
										case 1:
											groupbuy_order_commit_verified_send.setBackgroundDrawable(geGradientDrawable(true));
											groupbuy_order_commit_verified_send.setText("重新获取(" + TIME + ")");
											break;
									}
								}
							};
	
	private TimerTask	task;
	
	private void startTimeTask()
	{
		// With a 0 delay and a 1000 ms period, the first run sets 59 at once, and the 60th run
		// reaches 0, sends 0 and cancels the timer, so the label counts from 59 down to 1.
		TIME = 60;
		// A cancelled java.util.Timer cannot schedule again, so each countdown needs a new one.
		timer = new Timer();
		
		task = new TimerTask()
		{
			@Override
			public void run()
			{
				Message msg = new Message();
				TIME--;
				if (TIME == 0)
				{
					msg.what = 0;
					timer.cancel();
				}
				else
				{
					msg.what = 1;
				}
				handler.sendMessage(msg);
			}
		};
		
		timer.schedule(task, 0, 1000);
		// Stays unclickable until handler case 0 runs.
		groupbuy_order_commit_verified_send.setClickable(false);
	}
	
	/**
	 * 显示数据
	 */
	private void setDataToView()
	{
		groupbuy_order_commit_sub.setClickable(count > 1);
		// E.g. count 3 and price 19.9f: the product in double is about 59.6999999, which rounds
		// half-up to 59.70 and shows as "¥ 59.7".
		totalprice = new BigDecimal(count * 1.0 * price).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		groupbuy_order_commit_ed.setText(String.valueOf(count));
		groupbuy_order_commit_totalprice.setText("¥ " + totalprice);
	}
	
	/**
	 * 提交订单
	 */
	protected void commitOrder()
	{
		String phone = null;
		
		// The number comes from whichever layout is visible, and the verification form wins if
		// both are; if neither is visible phone stays null and the empty-number toast is shown.
		if (groupbuy_order_commit_signle_layout.getVisibility() == View.VISIBLE)
		{
			phone = Variable.SETTING_USER_MOBILE;
		}
		if (groupbuy_order_commit_verified_layout.getVisibility() == View.VISIBLE)
		{
			phone = groupbuy_order_commit_verified_phone.getText().toString();
		}
		
		if (TextUtils.isEmpty(phone))
		{
			showToast("请输入手机号");
			return;
		}
		if (!CheckUtil.checkPHONE(phone))
		{
			showToast("请输入正确格式的手机号");
			return;
		}
		
		// In the verification path the code must be non-empty, and the order is submitted only
		// from the success callback of confirmCodeAction; mPhone is a final copy so the anonymous
		// listener can capture it.
		if (groupbuy_order_commit_verified_layout.getVisibility() == View.VISIBLE)
		{
			String code = groupbuy_order_commit_verified_code.getText().toString();
			if (TextUtils.isEmpty(code))
			{
				showToast("请输入手机验证码");
				return;
			}
			// 验证手机验证码
			final String mPhone = phone;
			GroupBuyApi.confirmCodeAction(mContext, phone, code, new GroupBuyApi.CollectGoodsListener()
			{
				@Override
				public void success()
				{
					submitOrder(mPhone);
				}
			});
		}
		else
		{
			submitOrder(phone);
		}
	}
	
	private void submitOrder(String phone)
	{
		if (mDialog == null)
		{
			// Saved before the request is sent, whatever its outcome, so a later onResume can
			// reuse this number.
			mSharedPreferenceService.put(LAST_BUY_MOBILE, phone);
			mDialog = MMProgress.showProgressDlg(mContext, null, "正在提交订单...", false, false, null);
			GroupBuyOrderReqBean rbean = new GroupBuyOrderReqBean();
			rbean.setId(goodinfo.getId());
			rbean.setNum(count);
			rbean.setModuleSign("groupbuy");
			
			// The info field is a JSON array holding one item, and every space character in the
			// serialized text is removed, including any inside values.
			GroupBuyOrderReqBean[] array =
			{ rbean };
			
			String req_reserved = JsonUtil.getJsonFromObject(array);
			req_reserved = req_reserved.replace(" ", "");
			
			String url = "https://shop.example/index.php?m=Apiorder&c=order&a=setOrder";
			
			url = Util.getUrlForShake(url, null);
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("receive_phone", phone);
			map.put("info", req_reserved);
			map.put("moduleName", "groupbuy");
			map.put("bundleName", "groupbuy");
			
			mDataRequestUtil.post(url, new DataRequestUtil.SuccessResponseListener()
			{
				@Override
				public void successResponse(String jsonObject)
				{
					// An invalid response closes the dialog and stops here, so no payment starts.
					if (!ValidateHelper.isHogeValidData(mContext, jsonObject, false))
					{
						if (mDialog != null)
						{
							mDialog.cancel();
							mDialog = null;
						}
						return;
					}
					try
					{
						JSONObject obj = new JSONObject(jsonObject);
						if (obj != null)
						{
							String Money = JsonUtil.parseJsonBykey(obj, "money");
							String order_info = JsonUtil.parseJsonBykey(obj, "order_info");
							// If order_info is empty, no payment starts, but the dialog is still
							// closed below.
							if (!Util.isEmpty(order_info))
							{
								JSONArray array = new JSONArray(order_info);
								int size = array.length();
								String order_number = "";
								// Only the last entry's order_number is kept, so with several
								// entries payment uses the last one, and an empty array passes "".
								for (int i = 0; i < size; i++)
								{
									JSONObject objs = array.getJSONObject(i);
									order_number = JsonUtil.parseJsonBykey(objs, "order_number");
								}
								// 跳转支付页面去
								GroupBuyApi.payOrder(mContext, goodinfo.getTitle(), Money, order_number);
							}
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					// Runs after a successful parse and after a JSONException alike, so the dialog
					// always closes on this path.
					if (mDialog != null)
					{
						mDialog.cancel();
						mDialog = null;
					}
				}
			}, new DataRequestUtil.ErrorResponseListener()
			{
				@Override
				public void errorResponse(String error)
				{
					// Casts mContext to Activity, so mContext must be an Activity here.
					ValidateHelper.showFailureError((Activity) mContext, error);
					if (mDialog != null)
					{
						mDialog.cancel();
						mDialog = null;
					}
				}
			}, map);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancelling stops the countdown task from posting to the handler after the activity is
		// destroyed.
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful payment is handled: it opens the order detail with the returned order
		// number and closes this page, while any other result keeps the page open; data must carry
		// ORDER_NUMBER.
		if (requestCode == GroupBuyConstants.ORDER_REQUESTCODE)
		{
			switch (resultCode)
			{
				case GroupBuyConstants.ORDER_PAY_SUCCESS:
					// 支付成功转入到订单详情
					GroupBuyApi.goOrderDetail(mContext, "1", data.getStringExtra(GroupBuyConstants.ORDER_NUMBER));
					finish();
					break;
			}
		}
	}
}
