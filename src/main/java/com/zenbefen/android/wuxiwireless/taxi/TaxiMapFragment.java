/*
 * Shows nearby taxis on a Baidu map and starts the taxi-calling flow from it. Startup runs through
 * the handler: getContentView queues GET_LOCATION, the location callback fixes the map center and
 * queues INIT_MAP, and initMap queues the first GET_DATA. Each GET_DATA converts the center to GPS
 * coordinates, asks the server for taxis within radius, redraws the markers and queues the next
 * GET_DATA ten seconds later while running is true. The call buttons check login and phone
 * binding, then ask the server for an unfinished order before the calling screen opens. Opening
 * the history, calling or waiting screen clears running, which stops polling until onResume
 * restarts it.
 */
package com.zenbefen.android.wuxiwireless.taxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.TaxiStationBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.MMProgress;
import com.zenbefen.android.library.basewx.file.SharedPreferenceService;
import com.zenbefen.android.library.basewx.listener.CurrentLocationListener;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.GPSBaiduTrans;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.LocationUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.bus.BusNearMapActivity;
import com.zenbefen.android.wuxiwireless.user.LoginUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxiMapFragment extends BaseFragment {
	public TaxiMapFragment(String tag) {
		super(tag);
	}
	public TaxiMapFragment() {
	}
	/**
	 * Static list of activities in the taxi flow; go2TaixFragment finishes each non-null entry,
	 * and nothing in this class adds to it.
	 */
	public static ArrayList<Activity> TAXI_LIST = new ArrayList<Activity>();
	/**
	 * Request codes passed to BusNearMapActivity; onActivityResult uses them to decide whether the
	 * picked address is saved as the company or the home address.
	 */
	private static final int COMPANY_CODE = 0; // 去公司
	private static final int HOME_CODE = 1; // 返家
	/**
	 * Message codes for the handler, matched against msg.what; they share values with the request
	 * codes above but are never compared with them.
	 */
	private static final int GET_LOCATION = 0;
	private static final int INIT_MAP = 1;
	private static final int GET_DATA = 2;
	
	private LinearLayout mQuickLayout; //快速叫车的布局
	private ImageView mGetLocImg, mSettingImg, mGoCompanyImg, mGoHomeImg, mHistoryImg, mQiuckImg, mOrderImg;
	/**
	 * Taxi count from the last parsed response. It is static because the static parseData writes
	 * it, so every instance shares it, and it keeps its old value when a response has no info.
	 */
	private static int count;
	private TextView mPopText,mPopViewText;
	private LinearLayout mPopLayout,//弹框
			mPopViewLayout // 气泡View
	;
	private ProgressDialog mDialog;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private View popView;
	/**
	 * address holds the current location's address from the location callback and is sent as the
	 * pickup address on every call; it stays null until that callback delivers one.
	 */
	private String search_name, search_lat, search_lng ,address;
	private OverlayManager mOverlayManager;
	private OverlayOptions overlayOptions;
	
	/**
	 * Bubble anchored at the map center that shows the current address; it is kept so setData2View
	 * can show it again after mBaiduMap.clear() removes it.
	 */
	private InfoWindow mMyInfoWindow;
	private BitmapDescriptor myBmpDes;
	/**
	 * Map center in Baidu coordinates, as strings; empty until getLocation(false) succeeds or
	 * falls back, and initMap positions the map only when both values are set.
	 */
	private String map_center_lat = "", map_center_lng = "";
	
	@Override
	protected View getContentView(LayoutInflater arg0) {
		// Order matters: the preference service and inflater are set before the views and
		// listeners that use them, and the location step is queued on the handler last.
		mContentView = arg0.inflate(R.layout.taxi_main_layout, null);
		mSharedPreferenceService = SharedPreferenceService.getInstance(mContext);
		mInflater = arg0;
		initBaseViews();
		initView();
		setListener();
		handler.sendEmptyMessage(GET_LOCATION);
		LoginUtil.getInstance().registerReceiver(mContext);
		return mContentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private RelativeLayout mFootLayout;
	private LinearLayout mFootLayout1;
	
	/**
	 * The bubble view is inflated on its own because it is drawn inside the map's info window, not
	 * in the fragment layout.
	 */
	private void initView() {
		mGetLocImg = (ImageView) mContentView.findViewById(R.id.taxi_main_getloc);
		mSettingImg = (ImageView) mContentView.findViewById(R.id.taxi_main_setting);
		mGoCompanyImg = (ImageView) mContentView.findViewById(R.id.taxi_main_go_compay);
		mGoHomeImg = (ImageView) mContentView.findViewById(R.id.taxi_main_go_home);
		mHistoryImg = (ImageView) mContentView.findViewById(R.id.taxi_main_history);
		mQiuckImg = (ImageView) mContentView.findViewById(R.id.taxi_main_quick);
		mOrderImg = (ImageView)mContentView.findViewById(R.id.taxi_main_order);
		mPopLayout = (LinearLayout) mContentView.findViewById(R.id.taxi_main_pop_layout);
		mPopText = (TextView) mContentView.findViewById(R.id.taxi_main_pop_text);
		mMapView = (MapView) mContentView.findViewById(R.id.bmapView);
		mQuickLayout = (LinearLayout)mContentView.findViewById(R.id.taxi_main_quick_layout);
		mPopLayout.setVisibility(View.GONE);
		popView = LayoutInflater.from(mContext).inflate(R.layout.taxi_pop_view, null);
		mPopViewText = (TextView)popView.findViewById(R.id.pop_item_name);
		mPopViewLayout = (LinearLayout)popView.findViewById(R.id.pop_item_layout);
		mFootLayout = (RelativeLayout)mContentView.findViewById(R.id.taxi_main_foot_layout_1);
		mFootLayout1 = (LinearLayout)mContentView.findViewById(R.id.taxi_main_foot_layout);
		// On API levels above 10, both footer containers stop clipping, so their children may draw
		// outside their bounds.
		if (Build.VERSION.SDK_INT > 10) {
			mFootLayout.setClipChildren(false);
			mFootLayout1.setClipChildren(false);
		}
	}

	private void setListener() {
		mGetLocImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getLocation(true);
			}
		});
		mSettingImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, TaxiCommomAddressActivity.class));
			}
		});
		mGoCompanyImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The saved company address decides the path. With an address, a missing mobile or
				// token shows the binding prompt; otherwise unfinished orders are checked. Without
				// one, the address picker opens and onActivityResult continues with COMPANY_CODE.
				String address = mSharedPreferenceService.get("company_address", null);
				if (!TextUtils.isEmpty(address)) {
					if(TextUtils.isEmpty(Variable.SETTING_USER_MOBILE)||TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
						showDialog(address);
					}else {
						// TaxiMapFragment.this is needed because the local address shadows the
						// field; the saved address goes as the destination and the current
						// location as the pickup.
						getUnOrder(address, TaxiMapFragment.this.address);
					}
				} else {
					Intent intent = new Intent(mContext, BusNearMapActivity.class);
					intent.putExtra("type", "taxi");
					startActivityForResult(intent, COMPANY_CODE);
				}
			}
		});
		mGoHomeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as the company button, using the home address and HOME_CODE.
				String address = mSharedPreferenceService.get("home_address", null);
				if (!TextUtils.isEmpty(address)) {
					if(TextUtils.isEmpty(Variable.SETTING_USER_MOBILE)||TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
						showDialog(address);
					}else {
						getUnOrder(address, TaxiMapFragment.this.address);
					}
				} else {
					Intent intent = new Intent(mContext, BusNearMapActivity.class);
					intent.putExtra("type", "taxi");
					startActivityForResult(intent, HOME_CODE);
				}
			}
		});
		mHistoryImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no token the user logs in first; both branches stop polling once the
				// history screen is started.
				if(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
					LoginUtil.getInstance().goLogin(mContext, new LoginUtil.ILoginCallBackListener() {
						@Override
						public void loginCallBack(Context mContext) {
							mContext.startActivity(new Intent(mContext, TakingHistoryActivity.class));
							running = false;
						}
					});
				}else {
					mContext.startActivity(new Intent(mContext, TakingHistoryActivity.class));
					running = false;
				}
			}
		});
		mQiuckImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//快速呼叫 按钮点击效果
				if(mQuickLayout.getVisibility()==View.VISIBLE) {
					mQuickLayout.setVisibility(View.GONE);
				}else {
					mQuickLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		mOrderImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Util.isConnected()) {
					showToast(R.string.error_connection);
				}
				// Calls with an empty destination. A missing mobile or token shows the binding
				// prompt; otherwise unfinished orders are checked with the current address as the
				// pickup.
				if(TextUtils.isEmpty(Variable.SETTING_USER_MOBILE)||TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
					showDialog("");
				}else {
					getUnOrder("",address);
				}
			}
		});
	}
	
	/**
	 * Asks the user to bind a phone number. Confirming hands the destination and current address
	 * to goTaxiCalling, which runs login and binding as needed; cancelling only closes the dialog.
	 */
	private void showDialog(final String toAddr) {
		new AlertDialog.Builder(mContext).setTitle("请先绑定手机号码").setMessage("出租车司机需要通过手机号码与您联系").setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goTaxiCalling(toAddr,address);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show(); 
	}
	
	// 搜索半径
	private int radius = 1000;
	
	/**
	 * The center is converted from Baidu to GPS coordinates first; the converted values arrive in
	 * listener, which sends the request.
	 */
	private void getDataFromNet() {
		GPSBaiduTrans.Baidu2GPS(map_center_lat, map_center_lng, listener);
	}
	
	private GPSBaiduTrans.Baidu2GPSListener listener = new GPSBaiduTrans.Baidu2GPSListener() {
		@Override
		public void baiduGPSListener(double lat, double lng) {
			// Query for taxis within radius of the converted center, with the user id and token
			// taken from the global login state.
			Map<String, String> params = new HashMap<String, String>();
			params.put("custLongitude", lng + "");
			params.put("custLatitude", lat + "");
			params.put("radius", radius + "");
			params.put("userid", Variable.SETTING_USER_ID);
			params.put("usertokenkey", Variable.SETTING_USER_TOKEN);
			final String url = TaxiUtil.getTaxiUrl("a=getNearTaxi", params);

			mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
				@Override
				public void successResponse(final String result) {
					Util.d("wuxi", radius+" url:"+url);
					// isLoadAgain classifies the response, and its error2 callback widens the
					// search. Starting at 1000, the first retry uses 1500 and the second 2000;
					// because 2000 is over 1500, the next such result is drawn as it is. Each
					// widening also zooms the map out one level. Nothing in this class lowers
					// radius again, so later polls keep the widest value reached.
					int isValidata = TaxiUtil.isLoadAgain(result, mContext, new TaxiUtil.Error2Listener() {
						@Override
						public void error2Callback(String errorTip) {
							if (radius <= 1500) {
								radius += 500;
								MapStatusUpdate u = MapStatusUpdateFactory.zoomOut();
								if (mBaiduMap != null) {
									mBaiduMap.setMapStatus(u);
								}
								getDataFromNet();
							}else {
								setData2View(result);
							}
						}
					});
					// The count bubble is hidden before drawing; setData2View shows it again only
					// when count is above zero.
					mPopLayout.setVisibility(View.GONE);
					// Results 1, 0 and -1 all draw the response. Any other value draws nothing and
					// queues no next poll from this branch.
					if (isValidata == 1) {
						setData2View(result);
					} else if (isValidata == 0 || isValidata == -1) {
						setData2View(result);
					}
				}
			}, new DataRequestUtil.ErrorResponseListener() {
				@Override
				public void errorResponse(String errorInfo) {
					if (Util.isConnected()) {
						showToast(R.string.error_connection);
					} else {
						showToast(R.string.no_connection);
					}
					// A failed request retries after 10 seconds while running is set, so polling
					// keeps going while the network is down.
					if(running) {
						handler.sendEmptyMessageDelayed(GET_DATA, 10000);
					}
				}
			});
		}
	};
	
	private boolean running = true;
	
	/**
	 * 网络请求完成后，设置数据展示到界面
	 */
	private void setData2View(String result) {
		// Skips drawing once polling has stopped, the fragment is detached or the map is not set
		// up. Returning here also ends the polling loop, because the next GET_DATA is queued only
		// at the bottom.
		if(running==false||getActivity()==null||mBaiduMap==null) {
			return;
		}
		ArrayList<TaxiStationBean> taxiDatas = parseData(result);
		// Clearing drops the earlier taxi markers and the location bubble, which is why the bubble
		// is shown again after the markers are added.
		mBaiduMap.clear();
		for (int i = 0, l = taxiDatas.size(); i < l; i++) {
			TaxiStationBean bean = taxiDatas.get(i);
			LatLng p = new LatLng(bean.getCustLatitude(), bean.getCustLongitude());
			overlayOptions = new MarkerOptions().position(p).icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi_map_marker_taxi_2x)).perspective(true);
			mBaiduMap.addOverlay(overlayOptions);
		}
		if (mMyInfoWindow != null) {
			mBaiduMap.showInfoWindow(mMyInfoWindow);
		}
		// count comes from parseData on this same result, so a response without info leaves the
		// previous count shown.
		if (count > 0) {
			mPopLayout.setVisibility(View.VISIBLE);
			mPopText.setText("您附近有" + count + "辆出租车");
		}
		// Next poll ten seconds after drawing, as long as running is still true.
		if(running) {
			handler.sendEmptyMessageDelayed(GET_DATA, 10000);
		}
	}

	/**
	 * Parses a getNearTaxi response. It needs a non-empty info value and a numeric count, and each
	 * entry of info.carInfo becomes a bean whose GPS position is converted to Baidu coordinates. A
	 * count that is not a number returns an empty list, and a JSON error returns the beans
	 * collected so far.
	 */
	public static ArrayList<TaxiStationBean> parseData(String result) {
		ArrayList<TaxiStationBean> taxiDatas = new ArrayList<TaxiStationBean>();
		try {
			JSONObject obj = new JSONObject(result);
			if (!Util.isEmpty(JsonUtil.parseJsonBykey(obj, "info"))) {
				try {
					count = Integer.parseInt(JsonUtil.parseJsonBykey(obj, "count"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return taxiDatas;
				}
				JSONArray array = obj.getJSONObject("info").getJSONArray("carInfo");
				if (array != null) {
					JSONObject infoObj = null;
					TaxiStationBean taxiBean = null;
					LatLng baiduGPS = null;
					for (int i = 0, l = array.length(); i < l; i++) {
						infoObj = array.getJSONObject(i);
						taxiBean = new TaxiStationBean();
						try {
							// An entry that lacks either coordinate, or whose conversion gives
							// null, is still added with its position unset, so the list has one
							// bean per array entry.
							if (!Util.isEmpty(JsonUtil.parseJsonBykey(infoObj, "carLongitude")) && !Util.isEmpty(JsonUtil.parseJsonBykey(infoObj, "carLatitude"))) {
								baiduGPS = GPSBaiduTrans.GPS2Baidu2(JsonUtil.parseJsonBykey(infoObj, "carLatitude"), JsonUtil.parseJsonBykey(infoObj, "carLongitude"));
								if (baiduGPS != null) {
									taxiBean.setCustLongitude(baiduGPS.longitude);
									taxiBean.setCustLatitude(baiduGPS.latitude);
								}
							}							
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						taxiDatas.add(taxiBean);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return taxiDatas;
	}

	/**
	 * With isRequest false (startup), the fix, or the fixed fallback center on failure, becomes
	 * the map center and INIT_MAP is queued. With isRequest true (the locate button), the callback
	 * only pans an existing map to the new position.
	 */
	private void getLocation(final boolean isRequest) {
		LocationUtil.getLocation(mContext, true, new CurrentLocationListener() {
			@Override
			public void onReceiveLocationSuccess(String lat_str, String lng_str) {
				// Each successful fix is also stored in preferences under location_lat and
				// location_lng.
				mSharedPreferenceService.put("location_lat", lat_str);
				mSharedPreferenceService.put("location_lng", lng_str);
				if (!isRequest) {
					map_center_lat = lat_str;
					map_center_lng = lng_str;
					handler.sendEmptyMessage(INIT_MAP);
				} else if (mBaiduMap != null) {
					LatLng newLocation = new LatLng(Double.parseDouble(lat_str), Double.parseDouble(lng_str));
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(newLocation));
				}
			}
			
			@Override
			public void onReceiveLocationFail() {
				if (!isRequest) {
					// Fallback center for a failed first location attempt, so the map is still set
					// up.
					map_center_lat =  "31.496320646912";
					map_center_lng = "120.317770491124";
					handler.sendEmptyMessage(INIT_MAP);
				}
			}
			
			@Override
			public void onGetAccurateLocation(List<String> addressList, String cityName) {
				// Only the first address is kept; it becomes the pickup address and the bubble
				// text. my_address is written even when the list is empty, and then holds the
				// previous value.
				if(addressList!=null&&addressList.size()>0) {
					address = addressList.get(0);
					if(mPopViewText!=null) {
						mPopViewText.setText(address);
					}
				}
				mSharedPreferenceService.put("my_address", address);
			}
		});
	}

	/**
	 * Drives startup and polling. Exceptions from locating and map setup are printed instead of
	 * thrown; GET_DATA is not wrapped.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_LOCATION:
				try {
					getLocation(false);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
			case INIT_MAP:
				try {
					initMap();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case GET_DATA:
				getDataFromNet();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Sets up the map once a center exists: zoom level 16 at the center, the address bubble
	 * anchored there, and the first data request one second later. Without a center the map is set
	 * up but no poll is queued, so taxis appear only after onResume starts one.
	 */
	private void initMap() {
		
		mBaiduMap = mMapView.getMap();
		mMapView.showZoomControls(false);
		UiSettings uiSettings = mBaiduMap.getUiSettings();
		uiSettings.setOverlookingGesturesEnabled(false);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		if (!TextUtils.isEmpty(map_center_lat) && !TextUtils.isEmpty(map_center_lng)) {
			LatLng latLng = new LatLng(Double.parseDouble(map_center_lat), Double.parseDouble(map_center_lng));
			MapStatus.Builder builder = new MapStatus.Builder();
			builder.target(latLng);
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng, 16);
			mBaiduMap.setMapStatus(mMapStatusUpdate);
			mPopViewText.setText(address);
			handler.sendEmptyMessageDelayed(GET_DATA, 1000);
			mMyInfoWindow = new InfoWindow(popView, latLng, 0);
			mBaiduMap.showInfoWindow(mMyInfoWindow);
		}
		// onResume reads this manager; while it is null or reports no overlay options, each resume
		// queues another poll.
		mOverlayManager = new PoiOverlay(mBaiduMap);
	}

	@Override
	public void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}
		// Polling restarts one second after resume when running was cleared by leaving for another
		// screen, or when the overlay manager is missing or empty.
		if(running==false||mOverlayManager==null||mOverlayManager.getOverlayOptions()==null||mOverlayManager.getOverlayOptions().size()<=0) {
			running = true;
			handler.sendEmptyMessageDelayed(GET_DATA, 1000);
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Clearing running and removing every pending message stop the polling loop before the map
		// view is destroyed.
		running = false;
		handler.removeCallbacksAndMessages(null);
		try {
			if (mMapView != null) {
				mMapView.onDestroy();
			}
			if (myBmpDes != null) {
				myBmpDes.recycle();
				myBmpDes = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
		// Unregisters the receiver registered in getContentView.
		LoginUtil.getInstance().unregisterReceiver(mContext);
	}

	@Override
	public void onPause() {
		if (mMapView != null) {
			// When polling has stopped, markers are cleared on pause so old taxis are not shown on
			// return; onResume then restarts the loop.
			if(running==false&&mBaiduMap!=null) {
				mBaiduMap.clear();
			}
			mMapView.onPause();
		}
		super.onPause();
	}

	/**
	 * Finishes every non-null activity in TAXI_LIST, closing the taxi flow screens.
	 */
	public static void go2TaixFragment() {
		for (Activity activity : TAXI_LIST) {
			if (activity != null) {
				activity.finish();
			}
		}
	}

	@Override
	public void left2Right() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker returns the chosen address. A non-empty one is saved as the home or company
		// address for the next tap, and the call continues with the current location as the
		// pickup.
		if(data != null){
			String toAddr = data.getStringExtra("address");
			if(requestCode == HOME_CODE){
				if (!TextUtils.isEmpty(toAddr)) {
					mSharedPreferenceService.put("home_address", toAddr);
					goTaxiCalling(toAddr,address);
				}
			}else if(requestCode == COMPANY_CODE){
				if (!TextUtils.isEmpty(toAddr)) {
					mSharedPreferenceService.put("company_address", toAddr);
					goTaxiCalling(toAddr,address);
				}
			}
		}
	}
	
	/**
	 * Makes sure the user is logged in and has a bound phone before unfinished orders are checked.
	 * With no mobile and no token, it runs login and then binding if still needed; with a token
	 * but no mobile, only binding; with a mobile, it checks at once. The login and binding
	 * callbacks also stop polling.
	 */
	private void goTaxiCalling(final String to,final String from) {
		if(TextUtils.isEmpty(Variable.SETTING_USER_MOBILE)) {
			if(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
				LoginUtil.getInstance().goLogin(mContext, new LoginUtil.ILoginCallBackListener() {
					@Override
					public void loginCallBack(Context mContext) {
						if(TextUtils.isEmpty(Variable.SETTING_USER_MOBILE)) {
							LoginUtil.getInstance().goBind(mContext, new LoginUtil.ILoginCallBackListener() {
								@Override
								public void loginCallBack(Context mContext) {
									getUnOrder(to,from);
									running = false;
								}
							});
						}else {
							getUnOrder(to,from);
							running = false;
						}
					}
				});
			}else {
				LoginUtil.getInstance().goBind(mContext, new LoginUtil.ILoginCallBackListener() {
					@Override
					public void loginCallBack(Context mContext) {
						getUnOrder(to,from);
						running = false;
					}
				});
			}
		}else {
			getUnOrder(to,from);
		}
	}
	
	/**
	 * Opens the calling screen with the destination, the pickup address and the map center as
	 * pickup coordinates, stopping polling first.
	 */
	private void startTaxiCallActivity(String toAddress,String fromAddress) {
		Intent intent = new Intent(mContext, TaxiCallingActivity.class);
		intent.putExtra("to", toAddress);
		intent.putExtra("from", fromAddress);
		intent.putExtra("fromLat", map_center_lat);
		intent.putExtra("fromLng", map_center_lng);
		running = false;
		mContext.startActivity(intent);
	}
	
	/**
	 * Checks the server for an unfinished order before any new call, with a progress dialog shown
	 * while the request runs.
	 */
	private void getUnOrder(final String toAddress,final String fromAddress) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", Variable.SETTING_USER_ID);
		map.put("usertokenkey", Variable.SETTING_USER_TOKEN);
		mDialog = MMProgress.showProgressDlg(mContext, "", "正在检测未完成订单...",true,true,null);
		String url = TaxiUtil.getTaxiUrl("a=getunorder", map);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String result) {
				if(mDialog != null){
					mDialog.dismiss();
					mDialog = null;
				}
				// An empty response or error -1 means there is no open order, so the calling
				// screen opens. Error 1 shows the open-order dialog with the info value, and any
				// other error value does nothing.
				if(Util.isEmpty(result)) {
					startTaxiCallActivity(toAddress,fromAddress);
				}else {
					try {
						JSONObject obj = new JSONObject(result);
						if(obj != null) {
							String error = JsonUtil.parseJsonBykey(obj, "error");
							String info = JsonUtil.parseJsonBykey(obj, "info");
							if(TextUtils.equals("-1", error)) {
								startTaxiCallActivity(toAddress,fromAddress);
							}
							if(TextUtils.equals("1",error)) {
								if(mDialog != null){
									mDialog.dismiss();
								}
								showUnOrderDialog(info);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String errorInfo) {
				if(mDialog != null){
					mDialog.dismiss();
				}
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				} else {
					showToast(R.string.no_connection);
				}
			}
		});
	}
	
	/**
	 * Offers to open the waiting map for the open order described by info, a JSON string.
	 */
	private void showUnOrderDialog(final String info) {
		new AlertDialog.Builder(mContext).setTitle("提示").setMessage("您有订单未完成，请勿重复叫车").setPositiveButton("查看详情",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						try {
							// Without order details, the user gets a hint to check the history and
							// no screen opens.
							if(Util.isEmpty(info)) {
								showToast("历史订单也可以查看详情哦");
								return;
							}else {
								JSONObject obj = new JSONObject(info);
								if(obj != null) {
									String orderId = JsonUtil.parseJsonBykey(obj, "orderId");
									String state = JsonUtil.parseJsonBykey(obj, "state");
									String taxiName = JsonUtil.parseJsonBykey(obj, "gotonaddress");
									String carLat = JsonUtil.parseJsonBykey(obj, "custlatitude");
									String carLng = JsonUtil.parseJsonBykey(obj, "custlongitude");
									String baiduLat = JsonUtil.parseJsonBykey(obj, "bcustlatitude");  //地图纠偏 经纬度
									String baiduLng = JsonUtil.parseJsonBykey(obj, "bcustlongitude");
									
									Intent intent = new Intent(mContext,TaxiWaitingMapActivity.class);
									// isSuccess is set only when state is "1".
									if(TextUtils.equals("1", state)) {
										intent.putExtra("isSuccess", true);
									}
									intent.putExtra("myAddress", taxiName);
									intent.putExtra("carLat", carLat);
									intent.putExtra("carLng", carLng);
									try {
										// Corrected Baidu coordinates are passed only when both
										// parse as non-zero numbers. A value that is not a number
										// skips them, but the screen still opens.
										if(!Util.isEmpty(baiduLng)&&!Util.isEmpty(baiduLat)) {
											if(Double.parseDouble(baiduLng) != 0&&Double.parseDouble(baiduLat) != 0) {
												intent.putExtra("baiduLat", baiduLat);
												intent.putExtra("baiduLng", baiduLng);
											}
										}
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}

									intent.putExtra("orderId", orderId);
									mContext.startActivity(intent);
									// Polling stops once the waiting screen is started.
									running = false;
								}
							}
						} catch (JSONException e) {
							// Invalid info JSON shows the history hint instead of opening the
							// screen.
							e.printStackTrace();
							showToast("历史订单也可以查看详情哦");
						}
						arg0.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		}).show();
	}
}
