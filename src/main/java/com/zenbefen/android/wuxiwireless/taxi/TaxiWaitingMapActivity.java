/*
 * Shows a taxi order on a Baidu map, first while the app waits for a driver and then, once a
 * driver accepts, while the taxi drives to the customer. onCreate or onNewIntent reads the order
 * id, taxi name and a centre coordinate from the intent and turns that centre into Baidu
 * coordinates. After that, the main handler runs everything through message codes: GET_LOCATION
 * leads to INIT_MAP, GET_DATA polls for nearby taxis while dispatching, and GET_RESULT_DATA polls
 * the order state, which picks between the accepted dialog, a route redraw and leaving for another
 * screen. Static runnables on a second handler rotate the wave animation and the top banner text.
 * The flags isActive, isDispatch, isSuccess, isOver and isCancled are shared by the handler, the
 * network callbacks and the lifecycle methods, and they decide which polls keep running.
 */
package com.zenbefen.android.wuxiwireless.taxi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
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
import com.zenbefen.android.library.basewx.listener.CurrentLocationListener;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.GPSBaiduTrans;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.LocationUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TaxiWaitingMapActivity extends BaseDetailActivity {
	private MapView mMapView;
	/**
	 * Route planner replaced on each initSearch call; its listener draws each driving result onto
	 * mBaiduMap, so searchDriving must not run before initSearch.
	 */
	private static RoutePlanSearch mSearch;
	private BaiduMap mBaiduMap;
	OverlayOptions mOverlay;
	/**
	 * Static so the static myTextRunnable can write to it; each initView call rebinds it to the
	 * current layout.
	 */
	private static TextView mTopText;
	private Button mCancleBtn;
	private View popView;
	private InfoWindow myInfoWindow = null;
	/**
	 * Lives inside popView, the waiting info window, and is written by the static myRunnable every
	 * 200 ms.
	 */
	private static ImageView mWaveImage;
	private TextView mCenterText;
	private LinearLayout mCenterLayout;

	private LinearLayout mWaitBottomLayout;
	private LinearLayout mSuccessBottomLayout;
	private ImageView mTelImg;
	private ImageView mCancleImg;
	private TextView mTextNum;
	/**
	 * Comes from the intent, then gets the name from the first state "1" response; while empty, an
	 * already accepted order fills it on its next poll.
	 */
	private String taxi_name = "";
	private RelativeLayout mWaittingLayout;
	TextView popText;

	View view;
	TextView popText1;
	/**
	 * Driver phone number, refreshed by every order poll; the dial button refuses to dial while it
	 * is empty.
	 */
	private String mobile = "";
	/**
	 * Progress dialog shown once a cancel request is accepted; states 2, 3 and 4 cancel and null
	 * it, and so do two failed-cancel polls.
	 */
	private Dialog mDialog;

	/**
	 * True when the order was already accepted on arrival; it selects the route page over the
	 * waiting page, hides the waiting info window in initMap and blocks GET_DATA.
	 */
	private boolean isSuccess = false;
	private String orderId;
	/**
	 * Customer centre, in Baidu coordinates once resolved; it is the end point of every driving
	 * search and, converted back to GPS, the nearby-taxi search point.
	 */
	private String map_center_lat;
	private String map_center_lng;
	private String search_lat;
	private String search_lng;
	private String search_name;
	/**
	 * Baidu coordinates from the intent; when both are present they are used directly and take
	 * precedence over carLat/carLng.
	 */
	private String b_map_center_lat;
	private String b_map_center_lng;
	/**
	 * True between onResume and onPause; both polls and the route drawing check it, so background
	 * responses neither draw nor reschedule.
	 */
	private boolean isActive = true;
	private String myAddress;
	private TextView mTitleTv;
	private TextView mOrderTv;

	/**
	 * Message codes handled by handler; every delayed repeat goes through it, so removeMessages
	 * can cancel a pending poll.
	 */
	private static final int GET_LOCATION = 0;
	private static final int INIT_MAP = 1;
	private static final int GET_RESULT_DATA = 2;
	private static final int GO_OVER = 3;
	/**
	 * Index into res for the wave animation, starting at -1 so the first step shows frame 0;
	 * static, so instances share it.
	 */
	private static int id = -1;
	/**
	 * Index into text for the banner, advanced before use and so starting at -1.
	 */
	private static int text_id = -1;
	/**
	 * Wave frames cycled by myRunnable, one every 200 ms, for 800 ms per full cycle.
	 */
	private static int[] res = { R.drawable.taxi_map_marker_0,
			R.drawable.taxi_map_marker_2, R.drawable.taxi_map_marker_3,
			R.drawable.taxi_map_marker_4 };

	private static final int GET_RESULT_TEST = 4;

	private static final int GO_TAXI_HOME = 5;

	private static final int GET_DATA = 6;

	private static final int GO_BACK = 7;

	/**
	 * Banner messages read by myTextRunnable; showWaitingPage sets three tips and setRouteTextTop
	 * sets five route tips, and it must be non-null before myTextRunnable first runs.
	 */
	private static String[] text;

	/**
	 * Set when state "4" arrives; after that, every later order response is ignored inside the
	 * conversion callback.
	 */
	private boolean isOver = false;
	/**
	 * True while no driver is assigned; the first state "1" or showRotePage clears it, which stops
	 * nearby-taxi polling and sends later state "1" responses to the route branch.
	 */
	private boolean isDispatch = true;

	/**
	 * Set when the server accepts a cancel request; cancleNum counts the state "1" polls seen
	 * after that, and reaching 2 reports that the cancel failed.
	 */
	private boolean isCancled = false;
	private int cancleNum = 0;

	/**
	 * Shared by both static runnables and by every instance; removeCallbacks on it is the only way
	 * to stop the animations.
	 */
	static Handler handler2 = new Handler();

	/**
	 * Reposts itself every 10 s before advancing, so it loops until removeCallbacks; running is
	 * never set false. With the three waiting tips, text_id goes -1, 0, 1, 2, 0.
	 */
	static Runnable myTextRunnable = new Runnable() {
		private boolean running = true;

		public void run() {
			if (running) {
				handler2.postDelayed(this, 10000);
			}
			// The >= check also covers a swap to a shorter array: text_id 4 with three tips
			// becomes 5, which is >= 3, so it resets to 0.
			text_id++;
			if (text_id >= text.length) {
				text_id = 0;
			}
			mTopText.setText(text[text_id]);
		}
	};

	/**
	 * Reposts itself every 200 ms and steps id through 0, 1, 2, 3, 0 to animate mWaveImage.
	 */
	static Runnable myRunnable = new Runnable() {
		private boolean running = true;

		public void run() {
			if (running) {
				handler2.postDelayed(this, 200);
			}
			id++;
			if (id >= res.length) {
				id = 0;
			}
			mWaveImage.setImageResource(res[id]);
		}
	};
	/**
	 * Nearby-taxi search radius in metres; error-2 callbacks widen it by 500 while it is at most
	 * 1500, so it goes 1000, 1500, 2000 and then stops growing.
	 */
	private int radius = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TaxiMapFragment.TAXI_LIST.add(this);
		setContentView(R.layout.taxi_waiting);
		isSuccess = getIntent().getBooleanExtra("isSuccess", false);
		orderId = getIntent().getStringExtra("orderId");
		taxi_name = getIntent().getStringExtra("taxi_name");
		map_center_lat = getIntent().getStringExtra("carLat");
		map_center_lng = getIntent().getStringExtra("carLng");
		b_map_center_lat = getIntent().getStringExtra("baiduLat");
		b_map_center_lng = getIntent().getStringExtra("baiduLng");
		myAddress = getIntent().getStringExtra("myAddress");
		// initView already calls initMap with the centre known so far; the GET_LOCATION path calls
		// initMap again through INIT_MAP once the centre is resolved.
		initView();

		// Centre resolution: Baidu coordinates are used as they are, GPS coordinates are converted
		// asynchronously before GET_LOCATION, and with neither, getLocation falls back to saved or
		// fresh location.
		if (!TextUtils.isEmpty(b_map_center_lat)
				&& !TextUtils.isEmpty(b_map_center_lng)) {
			map_center_lat = b_map_center_lat;
			map_center_lng = b_map_center_lng;
			handler.sendEmptyMessage(GET_LOCATION);
		} else if (!TextUtils.isEmpty(map_center_lat)
				&& !TextUtils.isEmpty(map_center_lng)) {
			GPSBaiduTrans.GPS2Baidu2(map_center_lat, map_center_lng,
					new GPSBaiduTrans.Baidu2GPSListener() {
						@Override
						public void baiduGPSListener(double baiduLat,
								double baiduLng) {
							map_center_lat = baiduLat + "";
							map_center_lng = baiduLng + "";
							handler.sendEmptyMessage(GET_LOCATION);
						}
					});
		} else {
			handler.sendEmptyMessage(GET_LOCATION);
		}
		// Must run before any order poll can reach searchDriving.
		initSearch();
		if (isSuccess) {
			showRotePage();
		} else {
			showWaitingPage();
		}
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		View titleview = getLayoutInflater().inflate(
				R.layout.taxi_waiting_headertitle, null);
		mTitleTv = (TextView) titleview
				.findViewById(R.id.detail_header_center_title);
		mOrderTv = (TextView) titleview
				.findViewById(R.id.detail_header_center_order);
		actionBar.setTitleView(titleview);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setContentView(R.layout.taxi_waiting);
		initView();
		isSuccess = intent.getBooleanExtra("isSuccess", false);
		orderId = getIntent().getStringExtra("orderId");
		myAddress = getIntent().getStringExtra("myAddress");
		map_center_lat = getIntent().getStringExtra("carLat");
		map_center_lng = getIntent().getStringExtra("carLng");
		b_map_center_lat = getIntent().getStringExtra("baiduLat");
		b_map_center_lng = getIntent().getStringExtra("baiduLng");

		if (!TextUtils.isEmpty(b_map_center_lat)
				&& !TextUtils.isEmpty(b_map_center_lng)) {
			map_center_lat = b_map_center_lat;
			map_center_lng = b_map_center_lng;
			handler.sendEmptyMessage(GET_LOCATION);
		} else if (!TextUtils.isEmpty(map_center_lat)
				&& !TextUtils.isEmpty(map_center_lng)) {
			GPSBaiduTrans.GPS2Baidu2(map_center_lat, map_center_lng,
					new GPSBaiduTrans.Baidu2GPSListener() {

						@Override
						public void baiduGPSListener(double gpsLat,
								double gpsLng) {
							map_center_lat = gpsLat + "";
							map_center_lng = gpsLng + "";
							handler.sendEmptyMessage(GET_LOCATION);
						}
					});
		} else {
			handler.sendEmptyMessage(GET_LOCATION);
		}
		initSearch();
		if (isSuccess) {
			showRotePage();
		} else {
			showWaitingPage();
		}
	}

	/**
	 * Starts the first nearby-taxi poll after 1 s, then the wave animation and the rotation of the
	 * three waiting tips.
	 */
	private void showWaitingPage() {
		handler.sendEmptyMessageDelayed(GET_DATA, 1000);
		mTitleTv.setText("等待调派");
		handler2.post(myRunnable);
		// Set before myTextRunnable is posted, because its first run indexes this array.
		text = new String[] { "正在等待附近的出租车接单", "早晚高峰时间段内用车较多，请耐心等待",
				"如果身边有空车，可直接召车并取消此订单" };
		handler2.post(myTextRunnable);
	}

	/**
	 * Binds the layout views and inflates two info-window views: popView, with the wave and
	 * address shown at the centre while waiting, and view, with the distance shown at the taxi on
	 * the route page.
	 */
	private void initView() {
		mTopText = (TextView) findViewById(R.id.taxi_wait_text);
		popView = LayoutInflater.from(mContext).inflate(
				R.layout.taxi_pop_view, null);
		mCenterText = (TextView) popView.findViewById(R.id.pop_item_name);
		mCenterLayout = (LinearLayout) popView
				.findViewById(R.id.pop_item_layout);
		mWaveImage = (ImageView) popView.findViewById(R.id.taxi_wait_wave_img);
		mCancleBtn = (Button) findViewById(R.id.taxi_cancle_btn);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mWaitBottomLayout = (LinearLayout) findViewById(R.id.taxi_wait_bottom_layout);
		mSuccessBottomLayout = (LinearLayout) findViewById(R.id.taxi_success_bottom_layout);
		mTelImg = (ImageView) findViewById(R.id.taxi_tel_btn);
		mCancleImg = (ImageView) findViewById(R.id.taxi_cancle_img);
		mTextNum = (TextView) findViewById(R.id.taxi_num_text);
		mWaittingLayout = (RelativeLayout) findViewById(R.id.waiting_layout);

		view = LayoutInflater.from(mContext).inflate(
				R.layout.taxi_waiting_pop_view, null);
		popText = (TextView) view.findViewById(R.id.route_pop_item_name);
		popText1 = (TextView) view.findViewById(R.id.route_pop_item_name_left);
		// Lets the waiting layout's children draw beyond its bounds; the call is made only when
		// SDK_INT is above 10.
		if (Build.VERSION.SDK_INT > 10) {
			mWaittingLayout.setClipChildren(false);
		}
		// orderId is read before this call in onCreate, so the order number shows on first
		// creation.
		if (!TextUtils.isEmpty(orderId)) {
			mOrderTv.setText("订单号  #" + orderId);
		}
		if (!TextUtils.isEmpty(taxi_name)) {
			mTextNum.setText(taxi_name);
		}

		// initMap parses the centre strings with Double.parseDouble, so text that is not a number
		// throws; the error is only printed and the map keeps its default view.
		try {
			initMap();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setListener();
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, so the network and conversion callbacks only post here
			// instead of starting screens or polls themselves.
			switch (msg.what) {
			case GET_LOCATION:
				try {
					getLocation(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case INIT_MAP:
				try {
					initMap();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// An inactive screen skips the poll without rescheduling; onResume restarts the chain.
			case GET_RESULT_DATA:
				if (isActive) {
					getResultData("");
				}
				break;
			// Opens the finished-order screen with the taxi name and order id once state "4" has
			// been seen.
			case GO_OVER:
				Intent intent = new Intent(mContext, TaxiOrderOverActivity.class);
				intent.putExtra("taxi_name", taxi_name);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
				break;
			case GO_TAXI_HOME:
				go2TaxiFragment();
				break;
			// All three gates must hold; if one fails, the nearby-taxi chain ends, because only
			// getDataFromNet and setData2View post GET_DATA again.
			case GET_DATA:
				if (isActive && !isSuccess && isDispatch) {
					getDataFromNet();
				}
				break;
			case GO_BACK:
				goBack();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Last parsed order; the conversion callbacks read this field rather than a local, and do
	 * nothing while it is null.
	 */
	TaxiStationBean bean;

	/**
	 * Applies the same state handling as getResultData's success path to a response string passed
	 * in directly.
	 */
	private void getResultTest(String response) {

		if (TaxiUtil.isValidateData(response, mContext, null)) {
			try {
				bean = TaxiUtil.getTaxiBean(response,
						new GPSBaiduTrans.Baidu2GPSListener() {
							@Override
							public void baiduGPSListener(double baiduLat,
									double baiduLng) {
								if (bean != null) {
									mobile = bean.getMdtTelphone();
									bean.setCarLatitude(baiduLat);
									bean.setCarLongitude(baiduLng);
									if (!isOver) {
										if (TextUtils.equals("0",
												bean.getState())) {
											if (isDispatch) {
												handler.sendEmptyMessageDelayed(
														GET_RESULT_DATA, 5000);
											}
										} else if (TextUtils.equals("1",
												bean.getState())) {// 召车成功
											if (isDispatch) {
												taxi_name = bean.getTaxi_name();
												showSuccessDialog(taxi_name,
														bean.getCarLatitude(),
														bean.getCarLongitude());
												mTextNum.setText(taxi_name);
												isDispatch = false;
												handler.sendEmptyMessageDelayed(
														GET_RESULT_DATA, 5000);
											} else {
												if (isSuccess
														&& TextUtils
																.isEmpty(taxi_name)) {
													taxi_name = bean
															.getTaxi_name();
													mTextNum.setText(taxi_name);
													if (handler2 != null) {
														handler2.removeCallbacks(myTextRunnable);
														setRouteTextTop(taxi_name);
														handler2.post(myTextRunnable);
													}
												}
												if (isCancled) {
													cancleNum++;
													if (cancleNum >= 2) {
														if (mDialog != null) {
															mDialog.cancel();
															mDialog = null;
														}
														showToast("取消失败");
														isCancled = false;
													}
												}
												searchDriving(
														bean.getCarLatitude(),
														bean.getCarLongitude());
												handler.sendEmptyMessageDelayed(
														GET_RESULT_DATA, 10000);
											}
										} else if (TextUtils.equals("2",
												bean.getState())) {
											if (mDialog != null) {
												mDialog.cancel();
												mDialog = null;
											}
											showToast("订单取消成功");
											handler.sendEmptyMessageDelayed(
													GO_TAXI_HOME, 1500);
										} else if (TextUtils.equals("3",
												bean.getState())) {
											if (mDialog != null) {
												mDialog.cancel();
												mDialog = null;
											}
											showToast("暂无司机接单，请重试");
											handler.sendEmptyMessageDelayed(
													GO_BACK, 1500);
										} else if (TextUtils.equals("4",
												bean.getState())) {
											if (mDialog != null) {
												mDialog.cancel();
												mDialog = null;
											}
											isOver = true;
											handler.sendEmptyMessageDelayed(
													GO_OVER, 1000);
										}
									}
								}
							}
						});

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks the server for the order state, sending the order id and user credentials. Rescheduling
	 * depends on the outcome: state 0 while dispatching repeats in 5 s, the first state 1 in 5 s,
	 * later state 1 responses in 10 s and network errors in 10 s, while states 2, 3 and 4, invalid
	 * data, JSON errors and state 0 after dispatch schedule nothing.
	 */
	private void getResultData(String data) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId);
		params.put("userid", Variable.SETTING_USER_ID);
		params.put("usertokenkey", Variable.SETTING_USER_TOKEN);
		String url = TaxiUtil.getTaxiUrl("a=queryOrder", params);
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {
					@Override
					public void successResponse(String response) {
						if (TaxiUtil.isValidateData(response, mContext, null)) {
							try {
								bean = TaxiUtil.getTaxiBean(response,
										new GPSBaiduTrans.Baidu2GPSListener() {
											@Override
											public void baiduGPSListener(
													double baiduLat,
													double baiduLng) {
												// The converted Baidu coordinates overwrite the
												// bean's car position, so the getCarLatitude and
												// getCarLongitude calls below return Baidu values.
												if (bean != null) {
													mobile = bean.getMdtTelphone();
													bean.setCarLatitude(baiduLat);
													bean.setCarLongitude(baiduLng);
													if (!isOver) {
														if (TextUtils.equals(
																"0",
																bean.getState())) {
															if (isDispatch) {
																handler.sendEmptyMessageDelayed(
																		GET_RESULT_DATA,
																		5000);
															}
														} else if (TextUtils
																.equals("1",
																		bean.getState())) {// 召车成功
															// First acceptance: the dialog's OK button switches
															// to the route page, and clearing isDispatch stops
															// nearby-taxi polling so the next state "1" takes
															// the route branch.
															if (isDispatch) {
																taxi_name = bean
																		.getTaxi_name();
																showSuccessDialog(
																		taxi_name,
																		bean.getCarLatitude(),
																		bean.getCarLongitude());
																mTextNum.setText(taxi_name);
																isDispatch = false;
																handler.sendEmptyMessageDelayed(
																		GET_RESULT_DATA,
																		5000);
															} else {
																// For an order that arrived already accepted but
																// without a name, the first poll fills the name and
																// rebuilds the route tips; reposting restarts the 10
																// s cycle at the next index.
																if (isSuccess
																		&& TextUtils
																				.isEmpty(taxi_name)) {
																	taxi_name = bean
																			.getTaxi_name();
																	mTextNum.setText(taxi_name);
																	if (handler2 != null) {
																		handler2.removeCallbacks(myTextRunnable);
																		setRouteTextTop(taxi_name);
																		handler2.post(myTextRunnable);
																	}
																}
																// A cancel was accepted but the driver is still
																// assigned: the first such poll sets cancleNum to 1
																// and the second sets it to 2, which dismisses the
																// progress dialog and reports failure.
																if (isCancled) {
																	cancleNum++;
																	if (cancleNum >= 2) {
																		if (mDialog != null) {
																			mDialog.cancel();
																			mDialog = null;
																		}
																		showToast("取消失败");
																		isCancled = false;
																	}
																}
																// Redraws the route from the taxi's current position
																// to the customer centre on every poll after
																// acceptance.
																searchDriving(
																		bean.getCarLatitude(),
																		bean.getCarLongitude());
																handler.sendEmptyMessageDelayed(
																		GET_RESULT_DATA,
																		10000);
															}
														} else if (TextUtils
																.equals("2",
																		bean.getState())) {
															// Cancel confirmed: dismisses the progress dialog
															// and returns to the taxi home 1.5 s after the
															// toast.
															if (mDialog != null) {
																mDialog.cancel();
																mDialog = null;
															}
															showToast("订单取消成功");
															handler.sendEmptyMessageDelayed(
																	GO_TAXI_HOME,
																	1500);
														} else if (TextUtils
																.equals("3",
																		bean.getState())) {
															// No driver took the order: shows the toast and goes
															// back after 1.5 s.
															if (mDialog != null) {
																mDialog.cancel();
																mDialog = null;
															}
															showToast("暂无司机接单，请重试");
															handler.sendEmptyMessageDelayed(
																	GO_BACK,
																	1500);
														} else if (TextUtils
																.equals("4",
																		bean.getState())) {
															// isOver is set before GO_OVER is posted, so any
															// response still in flight is ignored instead of
															// handled twice.
															if (mDialog != null) {
																mDialog.cancel();
																mDialog = null;
															}
															isOver = true;
															handler.sendEmptyMessageDelayed(
																	GO_OVER,
																	1000);
														}
													}
												}
											}
										});

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String error) {
						// Network failures retry after 10 s; the handler's isActive check decides
						// whether the retry actually runs.
						handler.sendEmptyMessageDelayed(GET_RESULT_DATA, 10000);
					}
				});
	}

	/**
	 * Leaves through TaxiMapFragment and applies the slide-right transition.
	 */
	private void go2TaxiFragment() {
		TaxiMapFragment.go2TaixFragment();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Hides the zoom controls and overlooking gestures, centres the map at zoom level 16 when a
	 * centre is known, and places the wave info window there only while waiting.
	 */
	private void initMap() {
		mBaiduMap = mMapView.getMap();// 获取到地图的实例
		mMapView.showZoomControls(false);
		UiSettings uiSettings = mBaiduMap.getUiSettings();
		uiSettings.setOverlookingGesturesEnabled(false);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		if (!TextUtils.isEmpty(map_center_lat)
				&& !TextUtils.isEmpty(map_center_lng)) {
			LatLng latLng = new LatLng(Double.parseDouble(map_center_lat),
					Double.parseDouble(map_center_lng));
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
					.newLatLngZoom(latLng, 16);
			mBaiduMap.setMapStatus(mapStatusUpdate);
			if (!isSuccess) {
				myInfoWindow = new InfoWindow(popView, latLng, 0);
				mBaiduMap.showInfoWindow(myInfoWindow);
			}
		}
	}

	private void getLocation(final boolean isRequest) {
		// If any of the three values is missing, all three are overwritten from saved preferences:
		// intent coordinates without an address are replaced by location_lat and location_lng.
		if (TextUtils.isEmpty(map_center_lat)
				|| TextUtils.isEmpty(map_center_lng)
				|| TextUtils.isEmpty(myAddress)) {
			map_center_lat = mSharedPreferenceService.get("location_lat", "");
			map_center_lng = mSharedPreferenceService.get("location_lng", "");
			myAddress = mSharedPreferenceService.get("my_address", "");
		}
		// With a full centre and address, the map is initialised straight away; otherwise
		// LocationUtil provides the location asynchronously.
		if (!TextUtils.isEmpty(map_center_lat)
				&& !TextUtils.isEmpty(map_center_lng)
				&& !TextUtils.isEmpty(myAddress)) {
			if (!isRequest) {
				mCenterText.setText(myAddress);
				handler.sendEmptyMessage(INIT_MAP);
			} else {
				setMapCenter(Double.parseDouble(map_center_lat),
						Double.parseDouble(map_center_lng));
			}

		} else {
			LocationUtil.getLocation(mContext, true,
					new CurrentLocationListener() {

						@Override
						public void onReceiveLocationSuccess(String latitude,
								String longitude) {
							if (!isRequest) {
								map_center_lat = latitude;
								map_center_lng = longitude;
								handler.sendEmptyMessage(INIT_MAP);
							} else {
								setMapCenter(Double.parseDouble(latitude),
										Double.parseDouble(longitude));
							}
						}

						@Override
						public void onReceiveLocationFail() {
							if (!isRequest) {
								// Fixed fallback coordinates, so the map still initialises when
								// locating fails; a failure with isRequest true leaves the map as
								// it is.
								map_center_lat = "31.496320646912";
								map_center_lng = "120.317770491124";
								handler.sendEmptyMessage(INIT_MAP);
							}
						}

						@Override
						public void onGetAccurateLocation(
								List<String> addresses,
								String cityName) {
							// The first reverse-geocoded address, if any, becomes the text in the
							// waiting info window.
							if (addresses != null && addresses.size() > 0) {
								myAddress = addresses.get(0);
							}
							if (!TextUtils.isEmpty(myAddress)) {
								mCenterText.setText(myAddress);
							}
						}
					});
		}
	}

	/**
	 * Moves the centre only and keeps the current zoom level.
	 */
	private void setMapCenter(final double lat, final double lng) {
		LatLng latLng = new LatLng(lat, lng);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
	}

	/**
	 * Builds a fresh route planner whose driving callback draws only the first route line; walking
	 * and transit results are ignored.
	 */
	private void initSearch() {
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {

			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult arg0) {
			}

			@Override
			public void onGetTransitRouteResult(TransitRouteResult arg0) {
			}

			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult result) {
				if (result != null
						&& result.error == SearchResult.ERRORNO.NO_ERROR
						&& result.error != SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
					// Results that arrive while the screen is paused are dropped, as are results
					// that arrive after the map view is gone.
					if (mMapView != null && isActive) {
						// Route distance in metres from the first route line, shown as the "still
						// N metres away" text.
						String distance = ""
								+ result.getRouteLines().get(0).getDistance();
						popText.setText("离你还有" + distance + "米");
						DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(
								mBaiduMap);
						if (mMapView != null) {
							// Clearing removes the previous route, the markers and any info window
							// before the new route is drawn.
							mBaiduMap.clear();
							overlay.setData(result.getRouteLines().get(0));
							overlay.addToMap();

							// Anchors the distance popup at the route start, which is the taxi
							// position passed to searchDriving, with a y offset of 5.
							InfoWindow mMyInfoWindow = new InfoWindow(view,
									result.getRouteLines().get(0)
											.getStarting().getLocation(), 5);
							mBaiduMap.showInfoWindow(mMyInfoWindow);
						}
					}
				} else {
					showToast("抱歉，未找到结果");
				}
			}
		});
	}

	/**
	 * Plans a driving route from the taxi to the customer centre; the result arrives
	 * asynchronously in initSearch's listener.
	 */
	private void searchDriving(double lat, double lng) {
		PlanNode stNode = PlanNode.withLocation(new LatLng(lat, lng));
		PlanNode enNode = PlanNode.withLocation(new LatLng(Double
				.parseDouble(map_center_lat), Double
				.parseDouble(map_center_lng)));
		mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(
				enNode));
	}

	/**
	 * Both cancel controls go through the same confirmation and request; the cancel image, shown
	 * after acceptance, also warns about the effect on the user's credit.
	 */
	private void setListener() {
		mCancleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCancleDialog("取消订单", "确实要取消订单吗？");
			}
		});
		mTelImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(mobile)) {
					showToast("电话号码获取失败");
				} else {
					// ACTION_DIAL only opens the dialer with the number filled in, so the user
					// still has to place the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + mobile));
					startActivity(intent);
				}
			}
		});
		mCancleImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCancleDialog("确实要取消订单吗",
						"出租车司机已接单，此时取消将影响您的诚信，今后可能不再受理您的叫车请求");
			}
		});
	}

	/**
	 * Skipped while the activity is finishing, since a dialog needs a live window. The dialog
	 * cannot be dismissed without OK, and its wording changes when a cancel was pending and a
	 * driver accepted first.
	 */
	private void showSuccessDialog(String text, double lat, double lng) {
		if (!isFinishing()) {
			String title = "";
			String message = "";
			if (isCancled) {
				title = "取消失败";
				message = "取消失败，订单已调派" + "\n出租车 -" + text + "- 已接单，正前去接您";
			} else {
				title = "调派成功";
				message = "出租车 -" + text + "- 已接单，正前去接您";
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setCancelable(false);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// OK is the only way from this dialog to the route page.
							showRotePage();
							dialog.cancel();
						}
					}).show();
		}
	}

	/**
	 * Switches to the accepted layout: clearing isDispatch stops nearby polling, clearing the map
	 * drops the taxi markers and waiting window, the wave stops, the banner gets the route tips,
	 * and the bottom bars swap.
	 */
	private void showRotePage() {
		isDispatch = false;
		mBaiduMap.clear();
		if (handler2 != null) {
			handler2.removeCallbacks(myRunnable);
			handler2.removeCallbacks(myTextRunnable);
		}
		mMapView.removeView(popView);
		mTitleTv.setText("等待接驾");
		setRouteTextTop(taxi_name);
		// text_id keeps its old value; myTextRunnable resets it to 0 when it runs past the end of
		// the new five-tip array.
		handler2.post(myTextRunnable);
		mWaitBottomLayout.setVisibility(View.GONE);
		mSuccessBottomLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the five route tips around the taxi name; an empty name still yields all five texts.
	 */
	private void setRouteTextTop(String name) {
		text = new String[] {
				"出租车 -" + name + "- 已接单，正在前往出发地点",
				"请留在出发点不要走开",
				"请留意车牌号 -" + name + "- 以免上错车",
				"此时取消订单或违约将会影响信用，请谨慎操作",
				"如果司机未联系您，您可以尝试主动联系司机" };
	}

	/**
	 * Confirming sends the cancel request; the negative button only closes the dialog.
	 */
	private void showCancleDialog(String title, String text) {
		if (!isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setMessage(text);
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							onCancleOrderAction();
							dialog.cancel();
						}
					}).show();
		}
	}

	/**
	 * Sends cancelOrder and parses only responses that contain "error": -1 shows a retry toast, 1
	 * sets isCancled and shows a progress dialog that cannot be dismissed, and other values do
	 * nothing. The final outcome then comes from the order poll, as state "2" or two more state
	 * "1" responses.
	 */
	private void onCancleOrderAction() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId);
		params.put("userid", Variable.SETTING_USER_ID);
		params.put("usertokenkey", Variable.SETTING_USER_TOKEN);
		String url = TaxiUtil.getTaxiUrl("a=cancelOrder", params);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				if (Util.isEmpty(response)) {
					showToast("数据异常:(");
				} else {
					if (response.contains("error")) {
						try {
							JSONObject obj = new JSONObject(response);
							if (obj != null) {
								String eText = JsonUtil
										.parseJsonBykey(obj, "error");
								// The info value is read and then discarded.
								JsonUtil.parseJsonBykey(obj, "info");
								if (TextUtils.equals("-1", eText)) {
									showToast("请求取消失败，请重试");
								} else if (TextUtils.equals("1", eText)) {
									isCancled = true;
									mDialog = MMProgress.showProgressDlg(
											mContext, "", "请求取消订单中\n请稍候…",
											false, false, null);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				} else {
					showToast(R.string.no_connection);
				}
			}
		});
	}

	@Override
	public void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
			isActive = true;
			handler.removeMessages(GET_RESULT_DATA);
			handler.sendEmptyMessageDelayed(GET_RESULT_DATA, 0);
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		try {
			if (mMapView != null) {
				mMapView.onDestroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
			isActive = false;
		}
		super.onPause();
	}

	/**
	 * Replaces the route overlay's default start and end icons: a transparent image at the start,
	 * where the distance popup sits, and taxi_map_marker at the end.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory
					.fromResource(R.drawable.transparent_pic);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory
					.fromResource(R.drawable.taxi_map_marker);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (handler2 != null) {
			handler2.removeCallbacks(myRunnable);
			handler2.removeCallbacks(myTextRunnable);
		}
	}

	/**
	 * Converts the Baidu centre back to GPS and asks for taxis within radius. isLoadAgain's result
	 * decides what follows: 1 draws the markers, 0 or -1 retry in 10 s, and an error-2 callback
	 * widens the radius, zooms out one level and retries at once.
	 */
	private void getDataFromNet() {
		GPSBaiduTrans.Baidu2GPS(map_center_lat, map_center_lng,
				new GPSBaiduTrans.Baidu2GPSListener() {

					@Override
					public void baiduGPSListener(double gpsLat, double gpsLng) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("custLongitude", gpsLng + "");
						params.put("custLatitude", gpsLat + "");
						params.put("radius", radius + "");
						params.put("userid", Variable.SETTING_USER_ID);
						params.put("usertokenkey", Variable.SETTING_USER_TOKEN);
						String url = TaxiUtil.getTaxiUrl("a=getNearTaxi",
								params);
						mDataRequestUtil
								.request(
										url,
										new DataRequestUtil.SuccessResponseListener() {

											@Override
											public void successResponse(
													String response) {
												int isValidata = TaxiUtil
														.isLoadAgain(
																response,
																mContext,
																new TaxiUtil.Error2Listener() {
																	@Override
																	public void error2Callback(
																			String info) {
																		// With the default 1000: the first widening gives
																		// 1500, the second 2000, and a third error-2 fails
																		// the check, so this callback starts no more
																		// requests.
																		if (radius <= 1500) {
																			radius += 500;
																			MapStatusUpdate status = MapStatusUpdateFactory
																					.zoomOut();// 改变地图的显示范围--缩放到原来的1/2
																			mBaiduMap
																					.setMapStatus(status);
																			getDataFromNet();
																		}
																	}
																});
												if (isValidata == 1) {
													setData2View(response);
												} else if (isValidata == 0
														|| isValidata == -1) {
													handler.sendEmptyMessageDelayed(
															GET_DATA, 10000);
												}
											}
										}, new DataRequestUtil.ErrorResponseListener() {

											@Override
											public void errorResponse(String error) {
												// Both network cases retry after 10 s, after a toast
												// that depends on whether a connection exists.
												if (Util.isConnected()) {
													showToast(R.string.error_connection);
												} else {
													showToast(R.string.no_connection);
												}
												handler.sendEmptyMessageDelayed(
														GET_DATA, 10000);
											}
										});
					}
				});

	}

	/**
	 * Returns early once the screen is paused or dispatch has ended, which also ends the chain,
	 * because only the last line reposts GET_DATA.
	 */
	private void setData2View(String response) {
		if (!isActive) {
			return;
		}
		if (!isDispatch) {
			return;
		}
		ArrayList<TaxiStationBean> list = TaxiMapFragment
				.parseData(response);
		// Clearing also removes the waiting info window, so it is shown again after the markers
		// are added.
		mBaiduMap.clear();
		int count = list.size();
		for (int i = 0; i < count; i++) {
			TaxiStationBean bean = list.get(i);
			LatLng latLng = new LatLng(bean.getCustLatitude(), bean
					.getCustLongitude());
			mOverlay = new MarkerOptions()
					.position(latLng)
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.taxi_map_marker_taxi_2x))
					.perspective(true);
			mBaiduMap.addOverlay(mOverlay);
		}
		if (myInfoWindow != null) {
			mBaiduMap.showInfoWindow(myInfoWindow);
		}
		// Schedules the next nearby-taxi poll, 10 s after each successful draw.
		handler.sendEmptyMessageDelayed(GET_DATA, 10000);
	}

	@Override
	public void left2Right() {
	}

}
