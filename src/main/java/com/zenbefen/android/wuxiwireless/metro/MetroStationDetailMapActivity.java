/*
 * Shows one metro station as a marker on a Baidu map. onCreate reads the station name and
 * coordinates from the intent and posts GET_LOCATION, which asks LocationUtil for the device
 * location. The location callbacks choose the map center and post INIT_MAP; the center is the
 * device position, or the fixed fallback center when locating fails or the reported city differs.
 * initMap then recenters the map and adds the station marker, and tapping that marker opens a
 * bubble with the station name. The locate button asks for the location again in request mode,
 * which only draws a position marker and pans to it, while lifecycle calls are passed on to
 * BaiduMapUtils.
 */
package com.zenbefen.android.wuxiwireless.metro;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.listener.CurrentLocationListener;
import com.zenbefen.android.library.basewx.utils.BaiduMapUtils;
import com.zenbefen.android.library.basewx.utils.LocationUtil;
import com.zenbefen.android.wuxiwireless.R;

import java.util.List;

/**
 *	地铁地图
 */
public class MetroStationDetailMapActivity extends BaseDetailActivity{

	private BaiduMap mBaiduMap;
	private BaiduMapUtils mBaiduMapUtils;
	private MapView mMapView;
	private ImageView mLocationBtn;
	private Button mapZoomDown;
	private Button mapZoomUp;
	
	private String station_name, station_lat, station_lng;
	/**
	 * Empty until a location callback fills them. initMap skips recentering while either one is
	 * empty.
	 */
	private String map_center_lat = "", map_center_lng = "";
	private BitmapDescriptor maker;
	private  BitmapDescriptor loc_bd;
	
	/**
	 * Fallback map center, used on the first pass when locating fails or the city does not match.
	 */
	private static final String WUXI_CENTER_LATITUDE = "31.490620682283";
	private static final String WUXI_CENTER_LONGITUDE = "120.310796499252";

	private static final int GET_LOCATION = 0;
	private static final int INIT_MAP = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_station_detail_map);
		getViews();
		setListeners();
		
		Intent intent = getIntent();
		station_lat = intent.getStringExtra("lat");
		station_lng = intent.getStringExtra("lng");
		station_name = intent.getStringExtra("name");
		
		handler.sendEmptyMessage(GET_LOCATION);
	}
	
	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("地铁");
		actionBar.setActionView(R.drawable.navbar_icon_cancel_active_2x);
	}
	
	/**
	 * 初始化控件
	 */
	private void getViews() {
		mMapView = (MapView)findViewById(R.id.bmapView);
		mLocationBtn = (ImageView)findViewById(R.id.bus_station_map_location_btn);
		mapZoomDown = (Button) findViewById(R.id.map_zoomdown);
		mapZoomUp = (Button) findViewById(R.id.map_zoomup);
		mBaiduMapUtils = new BaiduMapUtils(mMapView);
		mBaiduMap = mBaiduMapUtils.getBaiduMap();
		// Created once and reused for every position marker the locate button adds.
		loc_bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);
	}


	private void setListeners() {
		// One listener class serves all three buttons and chooses the action by view id.
		mapZoomDown.setOnClickListener(new MyOnClickListener());
		mapZoomUp.setOnClickListener(new MyOnClickListener());
		mLocationBtn.setOnClickListener(new MyOnClickListener());
	}
	
	private class MyOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.map_zoomup:
				mBaiduMapUtils.mapZoomIn();
				break;
			case R.id.map_zoomdown:
				mBaiduMapUtils.mapZoomOut();
				break;
			case R.id.bus_station_map_location_btn:
				try {
					getLocation(true);
				} catch (Exception e) {
				}
				break;
			}
		}
	}
	
	
	/**
	 * 获取我的位置
	 */
	private void getLocation(final boolean isRequest) throws Exception{
		// isRequest separates the two uses. False is the first centering pass, started from the
		// handler; true is the locate button, which never calls initMap.
		LocationUtil.getLocation(MetroStationDetailMapActivity.this,true,new CurrentLocationListener() {
			@Override
			public void onReceiveLocationFail() {
				super.onReceiveLocationFail();
				// Only the first pass falls back on failure. A failed button press leaves the map
				// unchanged.
				if(!isRequest){
					map_center_lat = WUXI_CENTER_LATITUDE;
					map_center_lng = WUXI_CENTER_LONGITUDE;
					handler.sendEmptyMessage(INIT_MAP);
				}
			}
			
			@Override
			public void onReceiveLocationSuccess(String latitude,
					String longitude) {
				super.onReceiveLocationSuccess(latitude, longitude);
				if(isRequest){
					LatLng ll = new LatLng(Double.parseDouble(latitude),
							Double.parseDouble(longitude));
					OverlayOptions oo = new MarkerOptions().position(ll).icon(loc_bd);
					// Each press adds another position marker; earlier ones are not removed here.
					mBaiduMap.addOverlay(oo);
					mBaiduMapUtils.animateMapStatus(ll);
				}else{
					map_center_lat = latitude;
					map_center_lng = longitude;
					handler.sendEmptyMessage(INIT_MAP);
				}
			}
			
			@Override
			public void onGetAccurateLocation(List<String> addresses,
					String cityName) {
				super.onGetAccurateLocation(addresses, cityName);
				// On the first pass, an empty city name or one other than the fixed name also
				// falls back to the default center and posts INIT_MAP.
				if(!isRequest && (TextUtils.isEmpty(cityName) || !cityName.equals("无锡"))){
					map_center_lat = WUXI_CENTER_LATITUDE;
					map_center_lng = WUXI_CENTER_LONGITUDE;
					handler.sendEmptyMessage(INIT_MAP);
				}
			}
		});
	}
	
	/**
	 * Created with no looper argument while the activity is built, so messages are handled on the
	 * main thread where the map may be changed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_LOCATION:
				try {
					getLocation(false);
				} catch (Exception e) {
				}
				break;
			case INIT_MAP:
				try {
					initMap();
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 初始化地图
	 */
	private void initMap() throws Exception{
		if(!TextUtils.isEmpty(map_center_lat) && !TextUtils.isEmpty(map_center_lng)){
			LatLng centerPt = new LatLng(Double.parseDouble(map_center_lat), Double.parseDouble(map_center_lng));
			mBaiduMapUtils.animateMapStatus(centerPt);
		}
		maker = BitmapDescriptorFactory.fromResource(R.drawable.bus_map_mark_spot_2x);
		// If the lat or lng extra is missing or not numeric, parseDouble throws. The handler's
		// catch swallows the error and no station marker is added.
		mBaiduMapUtils.addSingleMapMarker(Double.parseDouble(station_lat)+"", Double.parseDouble(station_lng)+"", maker, new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				setMarkerOnClick(marker);
				return false;
			}
		});
	}

	/**
	 * 站点单击事件
	 * @param marker
	 */
	protected void setMarkerOnClick(Marker marker) {
		LatLng ll = marker.getPosition();
		// For example, a marker drawn at screen point (500, 800) gets its bubble anchored at (490,
		// 780). That point is converted back to a LatLng so the bubble stays with the map.
		Point p = mBaiduMap.getProjection().toScreenLocation(ll);
		//气泡位置相对标记点左移10px、上移20px
		p.x-=10;
		p.y-=20;
		LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
		
		//获得自定义的气泡
		View mPopView = getLayoutInflater().inflate(R.layout.bus_line_map_pop, null);
		TextView mPopViewText = (TextView) mPopView.findViewById(R.id.bus_line_map_pop_text);
		mPopViewText.setText(station_name);
		mBaiduMapUtils.showInfoWindow(mPopView,llInfo);
	}

	@Override
	protected void onDestroy() {
		// Map lifecycle events are passed to BaiduMapUtils before the base class handles them.
		mBaiduMapUtils.onDestroy();
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		mBaiduMapUtils.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mBaiduMapUtils.onResume();
		super.onResume();
	}

	@Override
	public void left2Right() {}
}
