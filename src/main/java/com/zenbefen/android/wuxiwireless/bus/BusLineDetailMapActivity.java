/*
 * Shows one bus line's stations on a Baidu map, one direction per tab, and marks where buses are
 * relative to a chosen station using a live query. onCreate reads the line data from the intent
 * and posts GET_LOCATION. The location result sets a map centre and posts INIT_MAP, which posts
 * SET_TAGS. setTags builds the direction tabs and posts SET_LINE_DATA, which draws the station
 * markers and requests real-time data. The response comes back as SET_REAL_TIME_DATA and re-icons
 * the markers. The station list, the index-aligned markers, the 1-based nowPosition and curIndex
 * are shared across these steps.
 */
package com.zenbefen.android.wuxiwireless.bus;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.LayoutParams;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.BusFavorRouteBean;
import com.zenbefen.android.library.basewx.bean.BusHistoryRouteBean;
import com.zenbefen.android.library.basewx.bean.BusLineDetailBean;
import com.zenbefen.android.library.basewx.bean.BusRealTimeBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.listener.CurrentLocationListener;
import com.zenbefen.android.library.basewx.utils.BaiduMapUtils;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.LocationUtil;
import com.zenbefen.android.library.basewx.utils.SignatureUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusLineDetailMapActivity extends BaseDetailActivity {
	private Button mapZoomDown, mapZoomUp;
	private ImageView mCursorBtn, mLocationBtn, mRefreshBtn, mReverseBtn, mMapToListBtn;
	private MapView mMapView;
	private BaiduMapUtils mBaiduMapUtils;
	private BaiduMap mBaiduMap;
	/**
	 * Message codes for handler only; tab-index messages go to mHanlder instead, so their values
	 * cannot collide with these.
	 */
	private final int SET_TAGS = 0, GET_LOCATION = 1, INIT_MAP = 2, SET_LINE_DATA = 3,
			SET_REAL_TIME_DATA = 4;
	private RadioGroup mRadioGroup;
	private ArrayList<RadioButton> childs;
	private ArrayList<String> tags;
	/**
	 * data holds a JSON array with one station list per direction; starttime becomes the saved
	 * favourite's brief.
	 */
	private String name, segmentid, routeId, starttime = "", data, realMessage;
	/**
	 * nowPosition is the 1-based position of the focused station and nowIndex is the tab checked
	 * first. checkId is the checked tab, oldIndex is where the cursor last moved to, and curIndex
	 * is the station the refresh button re-queries.
	 */
	private int nowIndex, nowPosition, checkId, oldIndex, curIndex;
	/**
	 * items has one station list per direction; list is the direction on screen, and markers
	 * follows its order.
	 */
	private List<ArrayList<BusLineDetailBean>> items;
	private ArrayList<BusLineDetailBean> list;
	private ArrayList<BusRealTimeBean> realDatas;
	private BitmapDescriptor spot_bd, my_bd, bus_bd, loc_bd;
	private TextView titleView;
	private ImageView menuView;
	private boolean favored;
	private FrameLayout mTagLayout;
	/**
	 * Fallback map centre, used on the first load when location fails or the reported city name is
	 * empty or differs from the expected one.
	 */
	private static final String WUXI_CENTER_LATITUDE = "31.490620682283";
	private static final String WUXI_CENTER_LONGITUDE = "120.310796499252";
	/**
	 * Stay empty until a location callback fills them; initMap skips centring while either is
	 * empty.
	 */
	private String map_center_lat = "", map_center_lng = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate because initActionBar reads name and routeId; this
		// assumes the intent carries extras.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		name = bundle.getString("stationname");
		segmentid = bundle.getString("segmentid");
		routeId = bundle.getString("routeid");
		nowPosition = bundle.getInt("nowposition", 0);
		nowIndex = bundle.getInt("nowindex", 0);
		tags = bundle.getStringArrayList("tags");
		data = bundle.getString("linedata");
		starttime = bundle.getString("starttime");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_line_detail_map);
		// The message is only posted here, so it is handled after getViews and setListeners have
		// run and the views exist.
		handler.sendEmptyMessage(GET_LOCATION);
		// getViews must precede setListeners, which dereferences every view it finds. menuView
		// comes from initActionBar and must already exist as well.
		getViews();
		setListeners();
	}

	/**
	 * Each case swallows its exception, so a failing step just ends the chain without posting the
	 * next message.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SET_TAGS: {
					try {
						setTags();
					} catch (Exception e) {
					}
				}
				break;
				case GET_LOCATION: {
					try {
						getLocation(false);// 获取坐标点
					} catch (Exception e) {
					}
				}
				break;
				case INIT_MAP: {
					try {
						initMap();
					} catch (Exception e) {
					}
				}
				break;
				case SET_LINE_DATA: {
					try {
						setTransitRoute(msg.arg1);
					} catch (Exception e) {
					}
				}
				break;
				case SET_REAL_TIME_DATA: {
					try {
						// Appending "" turns the response object into a String; a null obj would
						// become the text "null".
						setRealData(msg.arg1, msg.obj + "");
					} catch (Exception e) {
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * msg.what here is a tab index, and each message slides the cursor under that tab.
	 */
	Handler mHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			scrollLine(msg.what);
			super.handleMessage(msg);
		}
	};

	@Override
	public void initActionBar() {
		super.initActionBar();
		if (!TextUtils.isEmpty(name)) {
			titleView = actionBar.setTitle(name);
		}
		menuView = new ImageView(mContext);

		actionBar.addMenu(103, menuView);
		// 判断站点是否已经收藏
		if(!TextUtils.isEmpty(routeId)) {
			List<BusFavorRouteBean> list = fdb.findAllByWhere(BusFavorRouteBean.class,
					"routeid='" + routeId.replace("'", "''") + "'");
			if (list.size() > 0) {
				menuView.setImageResource(R.drawable.bus_navbar_favored_btn_select_bg);
				favored = true;
			} else {
				menuView.setImageResource(R.drawable.bus_navbar_favor_btn_select_bg);
				favored = false;
			}
			// A history row is saved only the first time a line name is seen. String.valueOf turns
			// a null name into "null" rather than throwing.
			List<BusHistoryRouteBean> history = fdb.findAllByWhere(BusHistoryRouteBean.class,
					"line='" + String.valueOf(name).replace("'", "''") + "'");
			if (history.size() == 0) {
				BusHistoryRouteBean bean = new BusHistoryRouteBean();
				bean.setLine(name);
				bean.setRouteid(routeId);
				fdb.save(bean);
			}
		}
	}

	/**
	 * Rebuilt in setTransitRoute; index i matches list index i and the marker's zIndex.
	 */
	private List<Marker> markers;

	public void getViews() {
		// Created here, before any posted message can reach setTransitRoute and use it.
		markers = new ArrayList<Marker>();
		mRadioGroup = (RadioGroup) findViewById(R.id.live_tag_group);
		mCursorBtn = (ImageView) findViewById(R.id.cursor_btn);
		mTagLayout = (FrameLayout) findViewById(R.id.tag_layout);
		mMapToListBtn = (ImageView) findViewById(R.id.bus_line_map_footer_right);
		mLocationBtn = (ImageView) findViewById(R.id.bus_line_map_location_btn);
		mRefreshBtn = (ImageView) findViewById(R.id.bus_line_map_footer_left);
		mReverseBtn = (ImageView) findViewById(R.id.bus_line_map_footer_center);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMapUtils = new BaiduMapUtils(mMapView);
		mBaiduMap = mBaiduMapUtils.getBaiduMap();
		mapZoomDown = (Button) findViewById(R.id.map_zoomdown);
		mapZoomUp = (Button) findViewById(R.id.map_zoomup);

		// Icons for a plain station, the selected station, a station with a bus, and the user's
		// location.
		spot_bd = BitmapDescriptorFactory
				.fromResource(R.drawable.bus_map_mark_spot_2x);
		my_bd = BitmapDescriptorFactory
				.fromResource(R.drawable.bus_map_mark_myloc_2x);
		bus_bd = BitmapDescriptorFactory
				.fromResource(R.drawable.bus_map_mark_bus_2x);
		loc_bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);
	}

	public void setListeners() {

		mapZoomDown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mBaiduMapUtils.mapZoomOut();
			}
		});

		mapZoomUp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mBaiduMapUtils.mapZoomIn();
			}
		});

		menuView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the favourite, keeping favored and the icon in step; either flag changes
				// only after the database call succeeds.
				if (favored) {
					try {
						fdb.deleteByWhere(BusFavorRouteBean.class,
								"routeid='" + String.valueOf(routeId).replace("'", "''") + "'");
						menuView.setImageResource(R.drawable.bus_navbar_favor_btn_select_bg);
						favored = false;
						showToast(R.string.remove_favor_success);
					} catch (Exception e) {
						showToast(R.string.remove_favor_fail);
					}
				} else {
					try {
						BusFavorRouteBean b = new BusFavorRouteBean();
						b.setSegmentid(segmentid);
						b.setRouteid(routeId);
						// The segment name is taken from the title set in initActionBar.
						b.setSegmentname(titleView.getText().toString());
						b.setBrief(starttime);
						fdb.save(b);
						menuView.setImageResource(R.drawable.bus_navbar_favored_btn_select_bg);
						favored = true;
						showToast(R.string.add_favor_success);
					} catch (Exception e) {
						showToast(R.string.add_favor_fail);
					}
				}
			}
		});
		mMapToListBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends a synthetic back key so the list view behaves as if back was pressed.
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		});
		mLocationBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// With true, a location fix adds a marker and centres on it; a failure does
					// nothing.
					getLocation(true);
				} catch (Exception e) {

				}
			}
		});
		mRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is also the tab index because setTags gives each button its position
				// as id. That one value moves the cursor and redraws that direction.
				checkId = checkedId;
				mHanlder.sendEmptyMessage(checkedId);
				Message msg = new Message();
				msg.what = SET_LINE_DATA;
				msg.arg1 = checkedId;
				handler.sendMessage(msg);
				// Only the two-tab case is re-coloured: the checked tab is highlighted from its
				// third character on and the other goes fully grey.
				if (childs.size() == 2) {
					if (checkedId == 0) {
						childs.get(0).setText(
								transColor(childs.get(0).getText().toString()));
						childs.get(1).setText(
								transColor2(childs.get(1).getText().toString()));
					} else {
						if (checkedId == 1) {
							childs.get(1).setText(
									transColor(childs.get(1).getText()
											.toString()));
							childs.get(0)
									.setText(
											transColor2(childs.get(0).getText()
													.toString()));
						}
					}
				}
			}
		});
		mRefreshBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Re-queries the station selected most recently, whether by route draw or marker
				// tap.
				getRealData(curIndex);
			}
		});
		mReverseBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checking the other tab fires the group listener, which redraws that direction.
				// The button is only visible when there are at least two tabs.
				if (checkId == 0) {
					childs.get(1).setChecked(true);
					mHanlder.sendEmptyMessage(1);
				} else {
					childs.get(0).setChecked(true);
					mHanlder.sendEmptyMessage(0);
				}
			}
		});
		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				mBaiduMapUtils.hideInfoWindow();
				// zIndex was set to the station's index, so it maps the tapped marker back to
				// list. Returning false leaves the map's default tap handling in place.
				getRealData(marker.getZIndex());
				return false;
			}
		});
	}

	private void initMap() throws Exception {
		// Centring is skipped until a centre is known; tabs are built only when there are tags.
		if (!TextUtils.isEmpty(map_center_lat) && !TextUtils.isEmpty(map_center_lng)) {
			LatLng centerPt = new LatLng(Double.parseDouble(map_center_lat), Double.parseDouble(map_center_lng));
			mBaiduMapUtils.animateMapStatus(centerPt);
		}
		if (tags != null && tags.size() > 0) {
			handler.sendEmptyMessage(SET_TAGS);
		}
	}

	/**
	 * With false (first load), every outcome sets a centre and posts INIT_MAP. With true (button
	 * press), only a success acts, by marking and centring on the fix.
	 */
	private void getLocation(final boolean isRequest) throws Exception {
		LocationUtil.getLocation(this, true, new CurrentLocationListener() {

			@Override
			public void onReceiveLocationFail() {
				super.onReceiveLocationFail();
				if (!isRequest) {
					map_center_lat = WUXI_CENTER_LATITUDE;
					map_center_lng = WUXI_CENTER_LONGITUDE;
					handler.sendEmptyMessage(INIT_MAP);
				}
			}

			@Override
			public void onReceiveLocationSuccess(String latitude, String longitude) {
				super.onReceiveLocationSuccess(latitude, longitude);
				if (isRequest) {
					LatLng ll = new LatLng(Double.parseDouble(latitude),
							Double.parseDouble(longitude));
					OverlayOptions oo = new MarkerOptions().position(ll)
							.icon(loc_bd);
					mBaiduMap.addOverlay(oo);
					mBaiduMapUtils.animateMapStatus(ll);
				} else {
					map_center_lat = latitude;
					map_center_lng = longitude;
					handler.sendEmptyMessage(INIT_MAP);
				}
			}

			@Override
			public void onGetAccurateLocation(List<String> addresses, String cityName) {
				super.onGetAccurateLocation(addresses, cityName);
				// A first-load fix outside the expected city is replaced by the fallback centre.
				if(!isRequest && (TextUtils.isEmpty(cityName)|| !cityName.equals("无锡"))){
					map_center_lat = WUXI_CENTER_LATITUDE;
					map_center_lng = WUXI_CENTER_LONGITUDE;
					handler.sendEmptyMessage(INIT_MAP);
				}
			}
		});
	}

	private void setTags() throws Exception {
		// size is never zero here, because initMap only posts SET_TAGS when tags is non-empty.
		int size = tags.size();
		mRadioGroup.removeAllViews();
		// Tabs share the screen width equally, e.g. 1080 px over 2 tags gives 540 px each, and the
		// cursor gets the same width.
		int width = Variable.WIDTH / size;
		childs = new ArrayList<RadioButton>();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width,LayoutParams.MATCH_PARENT);
		mCursorBtn.setLayoutParams(lp);
		if (size > 1) {
			mReverseBtn.setVisibility(View.VISIBLE);
		} else {
			mReverseBtn.setVisibility(View.INVISIBLE);
		}
		for (int i = 0; i < size; i++) {
			RadioButton rb = (RadioButton) getLayoutInflater().inflate(
					R.layout.tag_item, null);
			LayoutParams params = new RadioGroup.LayoutParams(width,
					LayoutParams.MATCH_PARENT);
			rb.setLayoutParams(params);
			mRadioGroup.addView(rb);
			childs.add(rb);
			// Ids equal positions; onCheckedChanged, mReverseBtn and scrollLine all rely on this.
			rb.setId(i);
			rb.setTextColor(0xff999999);
			rb.setText(tags.get(i));
		}

		// nowIndex must be below the tag count or this throws and the handler drops the rest of
		// this step.
		childs.get(nowIndex).setChecked(true);
		mHanlder.sendEmptyMessage(nowIndex);
		Message msg = new Message();
		msg.what = SET_LINE_DATA;
		msg.arg1 = nowIndex;
		handler.sendMessage(msg);
		// A single tab is highlighted here because the listener re-colours only the two-tab case.
		if (childs.size() == 1) {
			childs.get(0)
					.setText(transColor(childs.get(0).getText().toString()));
		}
		mTagLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Expects an array of objects, each with a "list" of stations. gps is read as "lng,lat" but
	 * bgps as "lat,lng", e.g. gps "120.3,31.5" gives longitude 120.3. A value without a comma
	 * throws out of this method.
	 */
	private List<ArrayList<BusLineDetailBean>> parseLineData(String data)
			throws Exception {
		List<ArrayList<BusLineDetailBean>> list = new ArrayList<ArrayList<BusLineDetailBean>>();
		JSONArray array = new JSONArray(data);
		int len = array.length();
		for (int i = 0; i < len; i++) {
			JSONObject object = array.getJSONObject(i);
			JSONArray arr = object.getJSONArray("list");
			int l = arr.length();
			ArrayList<BusLineDetailBean> beans = new ArrayList<BusLineDetailBean>();
			for (int j = 0; j < l; j++) {
				JSONObject obj = arr.getJSONObject(j);
				BusLineDetailBean bean = new BusLineDetailBean();
				bean.setRouteid(JsonUtil.parseJsonBykey(obj, "routeid"));
				bean.setSegmentid(JsonUtil.parseJsonBykey(obj, "segmentid"));
				bean.setStationid(JsonUtil.parseJsonBykey(obj, "stationid"));
				bean.setStationseq(JsonUtil.parseJsonBykey(obj, "stationseq"));
				bean.setStationname(JsonUtil.parseJsonBykey(obj, "stationname"));
				String gps = JsonUtil.parseJsonBykey(obj, "gps");
				String[] ss = gps.split(",");
				bean.setLongitude(ss[0]);
				bean.setLatitude(ss[1]);
				String bgps = JsonUtil.parseJsonBykey(obj, "bgps");
				String[] ss2 = bgps.split(",");
				bean.setBlatitude(ss2[0]);
				bean.setBlongitude(ss2[1]);
				beans.add(bean);
			}
			list.add(beans);
		}
		return list;
	}

	private void setTransitRoute(int position) throws Exception {
		try {
			// data is reparsed on every tab switch. On failure items keeps its earlier value,
			// which is null on the first call.
			items = parseLineData(data);
		} catch (Exception e) {
			Log.d("wuxi","BusLineDetailMapActivity setTransitRoute e = "+e);
		}
		if (items != null && items.size() > 0) {
			// position is a tab index and must be below items.size().
			list = items.get(position);
			mBaiduMap.clear();
			markers.clear();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				BusLineDetailBean bean = list.get(i);
				LatLng ll = new LatLng(Double.parseDouble(bean.getBlatitude()),
						Double.parseDouble(bean.getBlongitude()));
				OverlayOptions oo = new MarkerOptions().position(ll)
						.icon(spot_bd).title(bean.getStationname()).zIndex(i);
				markers.add((Marker) mBaiduMap.addOverlay(oo));
			}
			// nowPosition is 1-based, so an out-of-range position is clamped to the last station.
			// For example, with 20 stations and nowPosition 25, index 19 is focused.
			if ((nowPosition - 1) >= list.size()) {
				LatLng ll = new LatLng(Double.parseDouble(list
						.get(list.size() - 1).getBlatitude()), Double
						.parseDouble(list.get(list.size() - 1).getBlongitude()));
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
				getRealData(list.size() - 1);
				return;
			}
			LatLng ll = new LatLng(Double.parseDouble(list
					.get(nowPosition - 1).getBlatitude()), Double
					.parseDouble(list.get(nowPosition - 1).getBlongitude()));
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
			getRealData(nowPosition - 1);
		}
	}

	/**
	 * Builds the query URL from the parameters and signs it. index rides in arg1 so the reply is
	 * applied to the station that asked.
	 */
	private void getRealTimeData(final int index, String routeid,
								 String segmentid, String stationseq) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "station_info_common");
		params.put("routeid", routeid);
		params.put("segmentid", segmentid);
		params.put("stationseq", stationseq);
		String url = Util.getBusUrl(params);
		url = SignatureUtil.encryptUrl(url);
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String response) {
						if (ValidateHelper.isHogeValidData(mContext, response,
								true)) {
							Message msg = new Message();
							msg.what = SET_REAL_TIME_DATA;
							msg.arg1 = index;
							msg.obj = response;
							handler.sendMessage(msg);
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String error) {
						// Error toasts appear only while connected.
						if (Util.isConnected()) {
							showToast(R.string.error_connection);
						}
					}
				});
	}

	private void parseRealTimeData(String data) throws Exception {
		JSONObject object = new JSONObject(data);
		// Both fields are reset each call: either message is set and realDatas stays empty, or
		// result fills realDatas.
		realMessage = "";
		realDatas = new ArrayList<BusRealTimeBean>();
		if (TextUtils.isEmpty(JsonUtil.parseJsonBykey(object, "message"))) {
			JSONArray array = object.getJSONArray("result");
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject obj = array.getJSONObject(i);
				BusRealTimeBean bean = new BusRealTimeBean();
				bean.setStationname(JsonUtil.parseJsonBykey(obj, "stationname"));
				bean.setStationnum(JsonUtil.parseJsonBykey(obj, "stationnum"));
				bean.setActdatetime(JsonUtil
						.parseJsonBykey(obj, "actdatetime"));
				bean.setFlag_title(JsonUtil.parseJsonBykey(obj, "flag_title"));
				realDatas.add(bean);
			}
		} else {
			realMessage = JsonUtil.parseJsonBykey(object, "message");
		}
	}

	private void getRealData(int index) {
		// Nothing happens before the first route draw sets list. curIndex is kept so refresh can
		// repeat the query.
		if (list != null) {
			curIndex = index;
			BusLineDetailBean bean = list.get(index);
			getRealTimeData(index, bean.getRouteid(), bean.getSegmentid(),
					bean.getStationseq());
		}
	}

	/**
	 * 构造infowindow
	 */
	@SuppressLint("InflateParams")
	private void setRealData(int index, String datas) throws Exception {
		// Zoom is set first so the screen projection below uses the final scale.
		mBaiduMapUtils.setZoom(15);
		try {
			parseRealTimeData(datas);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A service message means there is no bus data, so only the selected station is marked.
		if (!TextUtils.isEmpty(realMessage)) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				Marker marker = markers.get(i);
				if (i == index) {
					marker.setIcon(my_bd);
				} else {
					marker.setIcon(spot_bd);
				}
			}
		}
		if (realDatas != null && realDatas.size() > 0) {
			int len = realDatas.size();
			int[] positions = new int[len];
			// stationnum is read as stops between a bus and this station. For example, with index
			// 9, position is 10; stationnum 3 gives 7, which sets flags[6]. Results of 0 or less
			// never match a station.
			int position = index + 1;
			for (int i = 0; i < len; i++) {
				BusRealTimeBean bean = realDatas.get(i);
				positions[i] = position - Integer.parseInt(bean.getStationnum());
			}
			int size = list.size();
			boolean[] flags = new boolean[size];
			for (int i = 0; i < size; i++) {
				for (int j = 0; j < len; j++) {
					if (positions[j] == i + 1) {
						flags[i] = true;
					}
				}
			}
			// The selected-station icon outranks the bus icon on the same marker.
			for (int i = 0; i < size; i++) {
				Marker marker = markers.get(i);
				if (i == index) {
					marker.setIcon(my_bd);
				} else if (flags[i]) {
					marker.setIcon(bus_bd);
				} else {
					marker.setIcon(spot_bd);
				}
			}
		}

		// Stored so the next tab redraw focuses this station.
		nowPosition = index + 1;
		Point p = mBaiduMap.getProjection().toScreenLocation(
				markers.get(index).getPosition());
		// Moves the anchor 10 px left and 20 px up on screen, then converts it back to map
		// coordinates for the pop-up.
		p.x -= 10;
		p.y -= 20;
		LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);

		View mPopView = getLayoutInflater().inflate(R.layout.bus_line_map_pop,
				null);
		TextView mPopViewText = (TextView) mPopView
				.findViewById(R.id.bus_line_map_pop_text);
		mPopViewText.setText(markers.get(index).getTitle());
		mBaiduMapUtils.showInfoWindow(mPopView, llInfo);
		mBaiduMapUtils.animateMapStatus(llInfo);
	}

	/**
	 * 将RadioBttoon文字颜色改变
	 */
	private SpannableString transColor(String s) {
		// Colours from the third character to the end, so the text needs at least two characters
		// or setSpan throws.
		SpannableString ss = new SpannableString(s);
		ss.setSpan(new ForegroundColorSpan(0xff3b9ac6), 2, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 * Greys the whole text, undoing any earlier highlight.
	 */
	private SpannableString transColor2(String s) {
		SpannableString ss = new SpannableString(s);
		ss.setSpan(new ForegroundColorSpan(0xff999999), 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 * 滚动线条
	 */
	private void scrollLine(int index) {
		// Slides from the old tab's left edge to the new one's. oldIndex starts at 0 and is
		// updated at once, so the next move starts from here.
		RadioButton view = childs.get(index);
		RadioButton oldView = childs.get(oldIndex);
		Animation showAction = new TranslateAnimation(oldView.getLeft(),
				view.getLeft(), 0, 0);
		oldIndex = index; // 记住当前索引
		// Fill-after keeps the cursor drawn at the target; its layout position does not change.
		showAction.setFillAfter(true);
		showAction.setFillEnabled(true);// 设置动画完成后停在当前位置
		showAction.setDuration(500);
		mCursorBtn.startAnimation(showAction);
	}

	/**
	 * 以下方法用来管理百度地图的生命周期
	 */
	@Override
	public void onPause() {
		// Forwards each lifecycle step to the map view.
		mBaiduMapUtils.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mBaiduMapUtils.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Drops a pending INIT_MAP so the map is not re-initialised after it is destroyed.
		handler.removeMessages(INIT_MAP);
		mBaiduMapUtils.onDestroy();
		super.onDestroy();
	}

	@Override
	public void left2Right() {
	}
}
