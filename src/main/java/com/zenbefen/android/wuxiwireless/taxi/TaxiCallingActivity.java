/*
 * Screen for ordering a taxi: the user fills in a pickup point, an optional destination, a name, a
 * gender choice and a bound phone number, then submits an order. Either point can be picked on
 * BusNearMapActivity for a result, and once both texts are set a Baidu driving search fills a top
 * banner with estimated time, distance and fare. Past destinations are stored as TaxiStationBean
 * rows through fdb and offered in a list while the destination field has focus. Submitting
 * converts the Baidu pickup coordinates to GPS and posts the order. It then opens
 * TaxiWaitingMapActivity with the returned order id, or shows a dialog about an unfinished order
 * when TaxiUtil reports one.
 */
package com.zenbefen.android.wuxiwireless.taxi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.TaxiInfo;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.TaxiStationBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.MMProgress;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.GPSBaiduTrans;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.bus.BusNearMapActivity;
import com.zenbefen.android.wuxiwireless.user.LoginUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 叫车界面
 */
public class TaxiCallingActivity extends BaseDetailActivity {
	/**
	 * Top banner views. The caution row replaces the text, time, distance and cost rows when a
	 * route is too long, and the driving result listener switches them back.
	 */
	private LinearLayout mTopPopLayout; 
	private LinearLayout mCautionLayout; 
	private TextView mCautionText; 
	private LinearLayout mTimeLayout; 
	private TextView mTimeText; 
	private LinearLayout mDistanceLayout; 
	private TextView mDistanceText; 
	private LinearLayout mCostLayout; 
	private TextView mCostText; 
	private LinearLayout mTextLayout;

	private EditText mFromEt; // 出发地
	private EditText mToEt;// 目的地

	private ImageView mFromLocImg; // 定位img 
	private ImageView mToLocImg; // 目的地定位img
	private EditText mNameEt; // 用户名称
	private EditText mTelEt; // 电话号码
	private ImageView mUpdateTelImg; 
	private Button mCallingBtn; // 叫车按钮
	private ImageView mMaleRadioBtn; // 先生
	private ImageView mFemaleRadioBtn; // 女士
	private ListView historyListView; // 历史目的地
	LineSuggestionAdapter adapter;
	private ProgressDialog mDialog; 
	private LinearLayout mNameLayout;
	private Animation anim_top_in;
	private Animation anim_top_out;
	private String fromAddress;
	private String toAddress;
	/**
	 * Pickup coordinates arrive as strings from the launching intent or from a map pick in
	 * onActivityResult; they are sent with the order and cached in preferences.
	 */
	private String fromLat;
	private String fromLng;
	private String toLat;
	private String toLng;
	/**
	 * Gender code sent with the order: "0" when the male button was last tapped, "1" for the
	 * female one.
	 */
	private String sex = "0";
	private String name;
	private RoutePlanSearch mSearch = null; // 搜索模块
	/**
	 * Destination history read from fdb. The adapter and the row click handler both index this
	 * same list, so a clicked position maps to the bean that was shown.
	 */
	private ArrayList<TaxiStationBean> taxiList = new ArrayList<TaxiStationBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds this instance to the shared TaxiMapFragment.TAXI_LIST.
		TaxiMapFragment.TAXI_LIST.add(this);
		setContentView(R.layout.taxi_calling);

		// Paired with unregisterReceiver in onDestroy.
		LoginUtil.getInstance().registerReceiver(mContext);
		anim_top_in = AnimationUtils.loadAnimation(this, R.anim.anim_top_in);
		anim_top_out = AnimationUtils.loadAnimation(this, R.anim.anim_top_out);

		// The search object and its listener must exist before any searchDriving call; it is
		// destroyed in onDestroy.
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(mkSearchListener);

		fromAddress = getIntent().getStringExtra("from");
		toAddress = getIntent().getStringExtra("to");

		fromLat = getIntent().getStringExtra("fromLat");
		fromLng = getIntent().getStringExtra("fromLng");

		// 历史目的地
		taxiList = (ArrayList<TaxiStationBean>) fdb.findAll(TaxiStationBean.class);
		// initView fills the address fields from fromAddress and toAddress, so the intent extras
		// have to be read before it runs.
		initView();

		setListener();
	}

	private void initView() {

		mFromEt = (EditText) findViewById(R.id.taxi_from_et);
		mToEt = (EditText) findViewById(R.id.taxi_to_et);

		mFromLocImg = (ImageView) findViewById(R.id.taxi_from_loc);
		mToLocImg = (ImageView) findViewById(R.id.taxi_to_loc);

		mNameEt = (EditText) findViewById(R.id.taxi_name_et);
		mTelEt = (EditText) findViewById(R.id.taxi_mobile_et);
		mUpdateTelImg = (ImageView) findViewById(R.id.taxi_mobile_update);
		mCallingBtn = (Button) findViewById(R.id.taxi_ordering_btn);

		// 顶部浮层
		mTopPopLayout = (LinearLayout) findViewById(R.id.taxi_pop_layout);
		mCautionLayout = (LinearLayout) findViewById(R.id.taxi_pop_caution_layout);
		mCautionText = (TextView) findViewById(R.id.taxi_pop_caution_text);
		mTimeLayout = (LinearLayout) findViewById(R.id.taxi_pop_time_layout);
		mTimeText = (TextView) findViewById(R.id.taxi_pop_time_text);
		mDistanceLayout = (LinearLayout) findViewById(R.id.taxi_pop_distance_layout);
		mDistanceText = (TextView) findViewById(R.id.taxi_pop_distance_text);
		mCostLayout = (LinearLayout) findViewById(R.id.taxi_pop_cost_layout);
		mCostText = (TextView) findViewById(R.id.taxi_pop_cost_text);
		mTextLayout = (LinearLayout) findViewById(R.id.taxi_pop_text_layout);

		mMaleRadioBtn = (ImageView) findViewById(R.id.taxi_male_btn);
		mFemaleRadioBtn = (ImageView) findViewById(R.id.taxi_female_btn);

		historyListView = (ListView) findViewById(R.id.taxi_list);
		mNameLayout = (LinearLayout) findViewById(R.id.taxi_name_layout);

		// 出发地，初始化数据
		if (!TextUtils.isEmpty(fromAddress))
			mFromEt.setText(fromAddress);
		if (!TextUtils.isEmpty(toAddress))
			mToEt.setText(toAddress);
		// Local name shadows the field; the saved value comes from the preference written on the
		// last order.
		String name = mSharedPreferenceService.get("taxi_name", "");
		if (!TextUtils.isEmpty(name))
			mNameEt.setText(name);
		// An unset mobile number shows an empty field, which later blocks ordering in
		// onCallingAction.
		mTelEt.setText(TextUtils.isEmpty(Variable.SETTING_USER_MOBILE) ? "" : Variable.SETTING_USER_MOBILE);

		// "0" highlights the male image and "1" the female one; any other value, including the
		// empty default before the first order, leaves the images from the layout.
		String gender = mSharedPreferenceService.get("taxi_gender", "");
		if (TextUtils.equals(gender, "0")) {
			mMaleRadioBtn.setImageResource(R.drawable.taxi_order_customer_sex_male_active_2x);
			mFemaleRadioBtn.setImageResource(R.drawable.taxi_order_customer_sex_female_2x);
		} else if (TextUtils.equals(gender, "1")) {
			mMaleRadioBtn.setImageResource(R.drawable.taxi_order_customer_sex_male_2x);
			mFemaleRadioBtn.setImageResource(R.drawable.taxi_order_customer_sex_female_active_2x);
		}
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("叫车");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads Variable.SETTING_USER_MOBILE each time the screen comes back to front, so a
		// number changed while another screen was shown appears here.
		if (mTelEt != null)
			mTelEt.setText(TextUtils.isEmpty(Variable.SETTING_USER_MOBILE) ? "" : Variable.SETTING_USER_MOBILE);
	}

	/**
	 * 历史目的地数据适配
	 * 
	 * @param data
	 *            输入的数据
	 * @param isFromHistory
	 *            是历史记录，还是搜索结果
	 */
	private void setListViewAdapter(String data, boolean isFromHistory) {
		// Only history mode reloads rows from fdb; otherwise the current taxiList is rebound. The
		// adapter is built once and afterwards just gets the new list and a change notice.
		if (isFromHistory)
			taxiList = (ArrayList<TaxiStationBean>) fdb.findAll(TaxiStationBean.class);
		if (adapter == null) {
			adapter = new LineSuggestionAdapter(taxiList);
			historyListView.setAdapter(adapter);
		} else {
			adapter.setList(taxiList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Click事件
	 */
	private void setListener() {
		mMaleRadioBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sex = "0";
				mMaleRadioBtn.setImageResource(R.drawable.taxi_order_customer_sex_male_active_2x);
				mFemaleRadioBtn.setImageResource(R.drawable.taxi_order_customer_sex_female_2x);
			}
		});

		mFemaleRadioBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sex = "1";
				mMaleRadioBtn.setImageResource(R.drawable.taxi_order_customer_sex_male_2x);
				mFemaleRadioBtn.setImageResource(R.drawable.taxi_order_customer_sex_female_active_2x);
			}
		});

		mToEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus the history list is shown, and the name section hidden, only when there
				// is at least one saved destination.
				if (hasFocus) {
					if (taxiList != null && taxiList.size() > 0) {
						historyListView.setVisibility(View.VISIBLE);
						mNameLayout.setVisibility(View.GONE);
						setListViewAdapter("", true);
					}
				} else {
					// On losing focus the name section returns and a route estimate is requested
					// if both pickup and destination texts are non-empty.
					historyListView.setVisibility(View.GONE);
					mNameLayout.setVisibility(View.VISIBLE);

					String startName = mFromEt.getText().toString();
					String endName = mToEt.getText().toString();
					if (!TextUtils.isEmpty(startName) && !TextUtils.isEmpty(endName)) {
						searchDriving(startName, endName);
					}
				}
			}
		});

		mFromLocImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 0 means pickup and 1 means destination; onActivityResult uses it to
				// decide which field and coordinates to fill.
				Intent intent = new Intent(mContext, BusNearMapActivity.class);
				intent.putExtra("type", "taxi");
				startActivityForResult2(intent, 0);
			}
		});

		// Tapping the pickup field opens the same map pick as its icon, instead of typing.
		mFromEt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, BusNearMapActivity.class);
				intent.putExtra("type", "taxi");
				startActivityForResult2(intent, 0);
			}
		});

		mToLocImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BusNearMapActivity.class);
				intent.putExtra("type", "taxi");
				startActivityForResult2(intent, 1);
			}
		});

		mCallingBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onCallingAction();
			}
		});

		mUpdateTelImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 更换手机号码
				LoginUtil.getInstance().goBind(mContext, new LoginUtil.ILoginCallBackListener() {

					@Override
					public void loginCallBack(Context mContext) {
					}
				});
			}
		});

		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 历史记录 取顺序
				TaxiStationBean bean =  taxiList.get(position);
				// Picking a history row fills the destination, closes the list and restores the
				// name section.
				mToEt.setText(bean.getName());
				historyListView.setVisibility(View.GONE);
				mNameLayout.setVisibility(View.VISIBLE);
				// Puts the cursor after the inserted name so typing continues at the end.
				mToEt.setSelection(bean.getName().length());
			}
		});
	}

	/**
	 * 距离过长时的提示
	 * 
	 * @param text
	 */
	private void hideTimePrice(String text) {
		// Shows only the caution text in the banner, hiding the time, cost and distance rows and
		// their text row.
		mCautionLayout.setVisibility(View.VISIBLE);
		mCautionText.setText(text);
		mTextLayout.setVisibility(View.GONE);
		mTimeLayout.setVisibility(View.GONE);
		mCostLayout.setVisibility(View.GONE);
		mDistanceLayout.setVisibility(View.GONE);
	}

	/**
	 * 驾车线路，精确到具体地址
	 */
	private void searchDriving(String startName, String endName) {
		// Both ends are resolved by place name within Variable.CITY_NAME, not by stored
		// coordinates; the answer arrives later in mkSearchListener.
		PlanNode stNode = PlanNode.withCityNameAndPlaceName(Variable.CITY_NAME, startName);
		PlanNode enNode = PlanNode.withCityNameAndPlaceName(Variable.CITY_NAME, endName);
		mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));
	}

	/**
	 * Only the driving callback does work; the walking and transit ones are required by the
	 * interface.
	 */
	OnGetRoutePlanResultListener mkSearchListener = new OnGetRoutePlanResultListener() {

		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult result) {
		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult result) {
		}

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			// A null result or any error code hides the banner, so no stale estimate stays on
			// screen.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				mTopPopLayout.setVisibility(View.GONE);
				return;
			}

			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				// 起终点或途经点地址有岐义
				mTopPopLayout.setVisibility(View.GONE);
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				// 表示成功返回了线路结果
				mTopPopLayout.setVisibility(View.VISIBLE);
				mTopPopLayout.startAnimation(anim_top_in);
				// The taxi info from the search supplies the first values for distance, time and
				// price.
				TaxiInfo taxiInfo = result.getTaxiInfo();
				int distance = taxiInfo.getDistance();
				// Duration is divided by 60 and truncated, e.g. 150 becomes "2分钟".
				String time = (int) (taxiInfo.getDuration() / 60.0) + "分钟";
				String cost = taxiInfo.getTotalPrice() + "";
				// When taxi info has no distance or no duration, both are taken from the first
				// route line instead.
				if (taxiInfo.getDistance() == 0 || taxiInfo.getDuration() == 0) {
					DrivingRouteLine line = result.getRouteLines().get(0);
					distance = line.getDistance();
					System.out.println(distance);
					time = (int) (line.getDuration() / 60.0) + "分钟";
					// A fare is estimated from distance only when the route has a distance and the
					// price string is empty or exactly "0".
					if (distance != 0 && (Util.isEmpty(cost) || TextUtils.equals("0", cost))) {
						// 没有打车信息时按里程估算费用
						int dis = (int) (distance / 1000.0);
						double costd = 10;
						if (dis <= 3)
							costd = 10;
						else if (dis > 3 && dis <= 8)
							costd = 10 + (dis - 3) * 2.3;
						else
							costd = 21.5 + (dis - 8) * 2.9;
						cost = costd + "";
					}
				}
				// Routes over 100000, shown as more than 100 kilometres by the division below, get
				// only the caution text.
				if (distance > 100000) {
					hideTimePrice("路程过长，建议采用其他出行方式");
					return;
				}
				mTextLayout.setVisibility(View.VISIBLE);
				mCautionLayout.setVisibility(View.GONE);
				mTimeLayout.setVisibility(View.VISIBLE);
				mTimeText.setText(time);
				mCostLayout.setVisibility(View.VISIBLE);
				mCostText.setText(cost + "元");
				mDistanceLayout.setVisibility(View.VISIBLE);
				// Distance is shown in kilometres with decimals, e.g. 5600 becomes "5.6公里".
				mDistanceText.setText((distance / 1000.0) + "公里");
			}
		}
	};

	/**
	 * 一键叫车
	 */
	private void onCallingAction() {
		// These locals shadow the fields of the same names and take the current field texts.
		String fromAddress = mFromEt.getText().toString();
		String toAddress = mToEt.getText().toString();
		String name = mNameEt.getText().toString();
		String tel = mTelEt.getText().toString();

		// The phone is checked first; the destination is then saved to history before the pickup
		// and name checks, so it is recorded even if those checks stop the order.
		if (TextUtils.isEmpty(tel)) {
			showToast("请先绑定电话号码");
			return;
		}
		
		if(!TextUtils.isEmpty(toAddress)){
			TaxiStationBean bean = new TaxiStationBean();
			bean.setName(toAddress);
			// Deleting rows with the same name before saving keeps one row per destination; single
			// quotes are doubled so the name stays a valid SQL string literal.
			fdb.deleteByWhere(TaxiStationBean.class, "name='" + toAddress.replace("'", "''") + "'");
			fdb.save(bean);
		}
		
		if (TextUtils.isEmpty(fromAddress)) {
			showToast("请输入出发地");
			return;
		}
		if (TextUtils.isEmpty(name)) {
			showToast("请输入您的称呼");
			return;
		}
		// The progress dialog is created once and kept in mDialog; the request listeners dismiss
		// it.
		if (mDialog == null) {
			mDialog = MMProgress.showProgressDlg(mContext, "", "正在叫车...", true, true, null);
		}

		// 保存用户填的信息到本地，下次继续展示
		mSharedPreferenceService.put("taxi_name", name);
		// Saved so initView can refill the name and gender next time.
		mSharedPreferenceService.put("taxi_gender", sex);
		
		final HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("phone", tel);
		map.put("callBackPhone", tel);
		map.put("gender", sex);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		// Current time as a 14-digit yyyyMMddHHmmss string.
		map.put("waitedCarTime", format.format(new Date()));
		map.put("customName", name);
		map.put("gotonAddress", fromAddress);
		if (!TextUtils.isEmpty(toAddress))
			map.put("destination", toAddress);
		// The bcust keys carry the Baidu coordinates; the cust keys are added in the conversion
		// callback below.
		map.put("bcustLongitude", fromLng);
		map.put("bcustLatitude", fromLat);
		
		// Caches the pickup address and coordinates in preferences.
		mSharedPreferenceService.put("my_address", fromAddress); // 缓存我的地址
		mSharedPreferenceService.put("location_lat", fromLat);
		mSharedPreferenceService.put("location_lng", fromLng);
		// 转坐标 上传到服务器
		GPSBaiduTrans.Baidu2GPS(fromLat, fromLng, new GPSBaiduTrans.Baidu2GPSListener() {

			@Override
			public void baiduGPSListener(double gpsLat, double gpsLng) {
				// A zero latitude or longitude counts as a failed conversion, and the Baidu values
				// are sent in the cust keys as well.
				if (gpsLat == 0 || gpsLng == 0) {
					// 转换失败，暂且使用百度的坐标
					map.put("custLongitude", fromLng);
					map.put("custLatitude", fromLat);
				} else {
					map.put("custLongitude", gpsLng + "");
					map.put("custLatitude", gpsLat + "");
				}
				// The URL is built and posted inside the callback, so the request goes out only
				// after the conversion has finished. User id and token travel in the query and the
				// map is the posted body.
				String url = TaxiUtil.getTaxiUrl("a=addNewOrder&userid=" + Variable.SETTING_USER_ID + "&usertokenkey="
						+ Variable.SETTING_USER_TOKEN,null);

				mDataRequestUtil.post(url, new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String t) {
						if (mDialog != null)
							mDialog.dismiss();

						// isValidateData decides whether the response is a usable order; when
						// TaxiUtil reports an existing order through the callback, the
						// unfinished-order dialog is shown.
						boolean isValidateData = TaxiUtil.isValidateData(t, mContext, new TaxiUtil.Error2Listener() {

							@Override
							public void error2Callback(String info) {
								showUnOrderDialog(info);
							}
						});
						if (isValidateData) {
							try {
								// Only the first parsed bean is used, and its order id is passed
								// on to the waiting screen.
								TaxiStationBean bean = JsonUtil.getTaxiList(t).get(0);
								if (bean != null) {
									Intent intent = new Intent(mContext, TaxiWaitingMapActivity.class);
									intent.putExtra("orderId", bean.getOrderId());
									startActivity(intent);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String error) {
						if (mDialog != null)
							mDialog.dismiss();
						// The message depends on connectivity, telling a server error apart from
						// having no network.
						if (Util.isConnected()) {
							showToast(R.string.error_connection);
						} else {
							showToast(R.string.no_connection);
						}
					}
				}, map);
			}
		});
	}

	private void showUnOrderDialog(final String info) {
		// info holds the existing order as JSON; "查看详情" opens that order on the waiting map, "取消"
		// just closes.
		new AlertDialog.Builder(mContext).setTitle("提示").setMessage("您有订单未完成，请勿重复叫车")
		// 查看详情
				.setPositiveButton("查看详情", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Empty info only shows a hint toast and opens nothing.
							if (Util.isEmpty(info)) {
								showToast("历史订单也可以查看详情哦");
								return;
							}
							JSONObject obj = new JSONObject(info);
							if (obj != null) {
								// 获取信息
								String orderId = JsonUtil.parseJsonBykey(obj, "orderId");
								String state = JsonUtil.parseJsonBykey(obj, "state");
								String myAddress = JsonUtil.parseJsonBykey(obj, "gotonaddress");
								String carLat = JsonUtil.parseJsonBykey(obj, "custlatitude");
								String carLng = JsonUtil.parseJsonBykey(obj, "custlongitude");
								String baiduLat = JsonUtil.parseJsonBykey(obj, "bcustlatitude");
								String baiduLng = JsonUtil.parseJsonBykey(obj, "bcustlongitude");

								Intent intent = new Intent(mContext, TaxiWaitingMapActivity.class);
								// State "1" is passed on as isSuccess=true; any other state leaves
								// the extra unset.
								if (TextUtils.equals("1", state)) {
									intent.putExtra("isSuccess", true);
								}
								intent.putExtra("myAddress", myAddress);
								intent.putExtra("carLat", carLat);
								intent.putExtra("carLng", carLng);
								try {
									// Baidu coordinates are added only when both parse to non-zero
									// numbers; a parse failure leaves them out and the screen
									// still opens.
									if (!Util.isEmpty(baiduLng) && !Util.isEmpty(baiduLat)
											&& Double.parseDouble(baiduLng) != 0 && Double.parseDouble(baiduLat) != 0) {
										intent.putExtra("baiduLat", baiduLat);
										intent.putExtra("baiduLng", baiduLng);
									}
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								intent.putExtra("orderId", orderId);
								startActivity(intent);
							}
						} catch (JSONException e) {
							// Malformed JSON shows the same hint toast instead of opening the
							// order.
							e.printStackTrace();
							showToast("历史订单也可以查看详情哦");
						}
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	@SuppressWarnings("unused")
	private void callSuccess(String t) {
		// Same steps as the order request's success listener: dismiss progress, validate, then
		// open the waiting screen for the first order.
		if (mDialog != null)
			mDialog.dismiss();

		boolean isValidateData = TaxiUtil.isValidateData(t, mContext, new TaxiUtil.Error2Listener() {

			@Override
			public void error2Callback(String info) {
				showUnOrderDialog(info);
			}
		});
		if (isValidateData) {
			try {
				TaxiStationBean bean = JsonUtil.getTaxiList(t).get(0);
				if (bean != null) {
					Intent intent = new Intent(mContext, TaxiWaitingMapActivity.class);
					intent.putExtra("orderId", bean.getOrderId());
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data Intent leaves both fields and their coordinates unchanged.
		if (data != null) {
			String address = data.getStringExtra("address");
			String lng = data.getStringExtra("lng");
			String lat = data.getStringExtra("lat");
			// Code 0 fills the pickup text and coordinates; a missing address clears the text.
			if (requestCode == 0) {
				mFromEt.setText(TextUtils.isEmpty(address) ? "" : address);
				fromLat = lat;
				fromLng = lng;
			} else if (requestCode == 1) {
				// Code 1 fills the destination, closes the history list and restores the name
				// section as a row click does.
				mToEt.setText(TextUtils.isEmpty(address) ? "" : address);
				toLat = lat;
				toLng = lng;
				historyListView.setVisibility(View.GONE);
				mNameLayout.setVisibility(View.VISIBLE);
				mToEt.setSelection(mToEt.getText().length());

				// A route estimate is requested only when both texts are non-empty.
				if (!TextUtils.isEmpty(mToEt.getText().toString())
						&& !TextUtils.isEmpty(mFromEt.getText().toString())) {
					searchDriving(mFromEt.getText().toString(), mToEt.getText().toString());
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the route search created in onCreate.
		if (mSearch != null)
			mSearch.destroy();
		LoginUtil.getInstance().unregisterReceiver(mContext);
	}

	/**
	 * Adapter for destination history, reusing the bus suggestion row layout.
	 */
	private class LineSuggestionAdapter extends BaseAdapter {

		private ArrayList<TaxiStationBean> list;

		public LineSuggestionAdapter(ArrayList<TaxiStationBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Only swaps the list; the caller must call notifyDataSetChanged afterwards, as
		 * setListViewAdapter does.
		 */
		public void setList(ArrayList<TaxiStationBean> list) {
			this.list = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// New rows are inflated once and their holder stored as the tag; recycled rows reuse
			// the holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.bus_suggestion_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.bus_list_item_name);
				// The bus layout's enter icon is hidden because these rows only show a name.
				convertView.findViewById(R.id.bus_line_item_enter).setVisibility(View.GONE);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			TaxiStationBean bean = list.get(position);
			holder.name.setText(bean.getName());

			return convertView;
		}

		class ViewHolder {
			TextView name;
		}
	}
}
