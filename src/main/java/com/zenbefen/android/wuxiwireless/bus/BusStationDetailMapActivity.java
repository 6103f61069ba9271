/*
 * Shows one bus station as a marker on a map and lets the user pick it, which returns the station
 * id to the caller. onCreate reads the extras and then posts GET_LOCATION to the main-thread
 * handler. getLocation(false) sets the map centre from the device location, or from the fixed city
 * centre on failure or when the reported city differs, then posts INIT_MAP. initMap centres the
 * map, zooms it and adds the station marker. Tapping the marker shows a popup above it, and the
 * popup button finishes with result code 100. The location button calls getLocation(true), which
 * only animates the map to the new fix.
 */
package com.zenbefen.android.wuxiwireless.bus;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.listener.CurrentLocationListener;
import com.zenbefen.android.library.basewx.utils.BaiduMapUtils;
import com.zenbefen.android.library.basewx.utils.LocationUtil;
import com.zenbefen.android.library.basewx.utils.LogUtil;
import com.zenbefen.android.wuxiwireless.R;

import java.util.List;

/**
 * 公交线路查询-> 站点信息 -> 地图显示
 */
public class BusStationDetailMapActivity extends BaseDetailActivity {

	private MapView mMapView;
	private ImageView mLocationBtn;
	private Button mapZoomDown, mapZoomUp;
	private String station_lat, station_lng, station_name, routes, id;
	private BaiduMapUtils mBaiduMapUtils;
	private BaiduMap mBaiduMap;
	private View mPopView;
	private TextView mPopViewText;
	private ImageView mPopViewBtn;
	private static final int GET_LOCATION = 0;
	private static final int INIT_MAP = 1;
	/**
	 * Map centre chosen by getLocation(false); it stays "" until a location callback fills it, and
	 * initMap skips centring while it is empty.
	 */
	private String map_center_lat = "";
	private String map_center_lng = "";
	/** 无锡 **/
	private static final String WUXI_CENTER_LATITUDE = "31.490620682283";
	private static final String WUXI_CENTER_LONGITUDE = "120.310796499252";

	/**
	 * The handler is created during field initialization on the main thread, so location callbacks
	 * that post INIT_MAP have initMap run on that thread.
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
				// 确定中心点后，初始化地图
				try {
					// Any exception from initMap, such as a NumberFormatException from an
					// unparsable coordinate, is swallowed here and leaves the map as it was.
					initMap();
				} catch (Exception e) {
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are stored before super.onCreate, so the fields are already set when
		// base-class setup runs.
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		routes = intent.getStringExtra("route");
		station_lat = intent.getStringExtra("lat");
		station_lng = intent.getStringExtra("lng");
		station_name = intent.getStringExtra("name");
		LogUtil.d(station_lat + " " + station_lng);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_station_detail_map);
		getViews();
		setListeners();
		handler.sendEmptyMessage(GET_LOCATION);
	}

	/**
	 * Left with an empty body, so the base class's left2Right behaviour does not run in this
	 * activity.
	 */
	@Override
	public void left2Right() {
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("选择地点");
		actionBar.setActionView(R.drawable.navbar_icon_cancel_active_2x);
	}

	private void getViews() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mLocationBtn = (ImageView) findViewById(R.id.bus_station_map_location_btn);
		mapZoomDown = (Button) findViewById(R.id.map_zoomdown);
		mapZoomUp = (Button) findViewById(R.id.map_zoomup);
		mBaiduMapUtils = new BaiduMapUtils(mMapView);
		mBaiduMap = mBaiduMapUtils.getBaiduMap();
		mPopView = getLayoutInflater().inflate(R.layout.bus_station_detail_map_pop, null);
		mPopViewText = (TextView) mPopView.findViewById(R.id.pop_item_name);
		mPopViewBtn = (ImageView) mPopView.findViewById(R.id.pop_item_btn);
		StringBuilder sb = new StringBuilder();
		// String concatenation turns a missing name or route into the text "null"; the name is
		// shown white with two trailing spaces and the routes grey.
		sb.append("<font color='" + "#FFFFFF" + "'>" + station_name + "  " + "</font>")
				.append("<font color='" + "#999999" + "'>" + routes + "</font>");
		Bundle bundle = new Bundle();
		bundle.putString("title", sb.toString());
		mPopViewText.setText(Html.fromHtml(sb.toString()));
	}

	private void setListeners() {
		mapZoomDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mBaiduMapUtils.mapZoomOut();
			}
		});
		mapZoomUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mBaiduMapUtils.mapZoomIn();
			}
		});
		mLocationBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					getLocation(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mPopViewBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BusStationDetailMapActivity.this,
						BusStationDetailListActivity.class);
				intent.putExtra("id", id); // 站点id
				// The caller gets result code 100 with the station "id" extra; the class named in
				// the Intent does not affect setResult.
				setResult(100, intent);
				finish();
			}
		});
	}

	/**
	 * @param isRequest
	 *            是否是主动请求的定位
	 */
	private void getLocation(final boolean isRequest) throws Exception {
		LocationUtil.getLocation(this, true, new CurrentLocationListener() {

			@Override
			public void onReceiveLocationFail() {
				super.onReceiveLocationFail();
				// Only the automatic lookup falls back to the city centre; a failed lookup from
				// the location button leaves the map unchanged.
				if (!isRequest) {
					map_center_lat = WUXI_CENTER_LATITUDE;
					map_center_lng = WUXI_CENTER_LONGITUDE;
					handler.sendEmptyMessage(INIT_MAP);
				}
			}

			@Override
			public void onReceiveLocationSuccess(String latitude, String longitude) {
				super.onReceiveLocationSuccess(latitude, longitude);
				// A lookup from the location button just moves the camera and never reinitialises
				// the map or adds another marker.
				if (isRequest) {
					mBaiduMapUtils.animateMapStatus(Double.parseDouble(latitude),
							Double.parseDouble(longitude));
				} else {
					map_center_lat = latitude;
					map_center_lng = longitude;
					handler.sendEmptyMessage(INIT_MAP);
				}
			}

			@Override
			public void onGetAccurateLocation(List<String> addresses, String cityName) {
				super.onGetAccurateLocation(addresses, cityName);
				// This callback posts INIT_MAP on its own, separate from onReceiveLocationSuccess,
				// so initMap runs again for every callback that posts it.
				if (!isRequest) {
					// 不是无锡
					if (TextUtils.isEmpty(cityName) || !cityName.equals("无锡")) {
						map_center_lat = WUXI_CENTER_LATITUDE;
						map_center_lng = WUXI_CENTER_LONGITUDE;
						handler.sendEmptyMessage(INIT_MAP);
					}
				}
			}
		});

	}

	private void initMap() throws Exception {
		if (!TextUtils.isEmpty(map_center_lat) && !TextUtils.isEmpty(map_center_lng)) {
			LatLng centerPt = new LatLng(Double.parseDouble(map_center_lat),
					Double.parseDouble(map_center_lng));
			mBaiduMapUtils.animateMapStatus(centerPt);
		}
		// 设置地图缩放级别
		mBaiduMapUtils.setZoom(15);
		BitmapDescriptor mapIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.bus_map_marker_2x);
		// 在百度地图上打上标记
		mBaiduMapUtils.addSingleMapMarker(station_lat + "", station_lng + "", mapIcon,
				new BaiduMap.OnMarkerClickListener() {

					@Override
					public boolean onMarkerClick(Marker marker) {
						setMarkerOnClick(marker);
						return false;
					}
				});
	}

	protected void setMarkerOnClick(Marker marker) {
		LatLng ll = marker.getPosition();
		Point p = mBaiduMap.getProjection().toScreenLocation(ll);
		// The anchor is moved 40 pixels up on screen: a marker drawn at (300, 500) puts the popup
		// at the map point under (300, 460).
		p.y -= 40;
		LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
		mBaiduMapUtils.showInfoWindow(mPopView, llInfo);
	}

	@Override
	public void onPause() {
		// The map helper is paused, resumed and destroyed before the matching base-class call.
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
		mBaiduMapUtils.onDestroy();
		super.onDestroy();
	}
}
