/*
 * Shows a seller's location on a Baidu map and plans a driving, transit or walking route to it
 * from the device's current position. onCreate reads the name, coordinates and address from the
 * launching intent, builds the destination node, wires the views through initViews and starts a
 * location request. getLocationSuccess then stores the start node. Checking a mode button in the
 * action-bar header calls getRouteResult, which asks BaiduMapUtils for a route. The
 * RoutePlanListener callbacks pass the first route line's figures to showTotalPrice. point, sNode
 * and eNode are shared by these steps, and a route is requested only when point is set.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.utils.BaiduMapUtils;
import com.zenbefen.android.library.basewx.utils.ConvertUtils;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

/**
 * Receives map clicks and location fixes itself, so it is passed as the listener to both the map
 * and BaiduMapUtils.
 */
public class GroupBuySellerMapActivity extends BaseDetailActivity implements
		BaiduMap.OnMapClickListener, BaiduMapUtils.LocationListener {

	// View
	private RadioGroup mGroup;
	private RadioButton mDriveBtn, mTransitBtn, mWalkBtn;
	private TextView mName, mInfo, mFee;
	private ImageView mLocationBtn;
	private MapView mMapView;
	private BaiduMap mBaiduMap;

	// Util
	private BaiduMapUtils mBaiduMapUtils;

	// variable
	private String name = "";
	private String lat = "";
	private String lng = "";
	private String address = "";
	/**
	 * Seller coordinates parsed from the lat and lng extras. It stays null when either is empty,
	 * and then showInfoWindow does nothing and getRouteResult shows a toast instead of routing.
	 */
	private LatLng point;
	/**
	 * Checked by showInfoWindow, which builds the popup only while this is false.
	 */
	private boolean isShow;

	// 起终点marker
	private PlanNode sNode, eNode;

	// marker
	private BitmapDescriptor bmp;

	// zoombtn
	private Button mapZoomDown, mapZoomUp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupbuy_detail_shop_nav);
		// If an extra is absent, the field becomes null rather than keeping its empty default.
		name = getIntent().getStringExtra("name");
		lat = getIntent().getStringExtra("lat");
		lng = getIntent().getStringExtra("lng");
		address = getIntent().getStringExtra("address");
		bmp = BitmapDescriptorFactory
				.fromResource(R.drawable.groupbuy_seller_mark);
		// Double.parseDouble runs only when both strings are non-empty. For example, "31.57" and
		// "120.30" give point (31.57, 120.30), and that location also becomes the route's end
		// node.
		if (!Util.isEmpty(lat) && !Util.isEmpty(lng)) {
			point = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
			eNode = PlanNode.withLocation(point);
		}
		initViews();
		// The value false is passed here and true from the location button, and it is handed to
		// BaiduMapUtils.setisFirstLoc before the request.
		getMyLocation(false);
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		actionBar.setBackgroundColor(getResources().getColor(R.color.main_color));
		actionBar.setTitleColor(Color.parseColor("#ffffff"));
		actionBar.removeMenu(-2);
		actionBar.setActionView(R.drawable.navbar_icon_white_3x);
		View header = LayoutInflater.from(mContext).inflate(
				R.layout.groupbuy_detail_shop_nav_top, null);
		mGroup = (RadioGroup) header.findViewById(R.id.groupbuy_nav_group);
		mDriveBtn = (RadioButton) header.findViewById(R.id.groupbuy_nav_drive_btn);
		mTransitBtn = (RadioButton) header.findViewById(R.id.groupbuy_nav_transit_btn);
		mWalkBtn = (RadioButton) header.findViewById(R.id.groupbuy_nav_walk_btn);
		actionBar.setTitleView(header);
	}

	private void initViews() {
		mName = (TextView) findViewById(R.id.groupbuy_nav_name);
		mInfo = (TextView) findViewById(R.id.groupbuy_nav_info);
		mFee = (TextView) findViewById(R.id.groupbuy_nav_fee);
		mapZoomDown = (Button) findViewById(R.id.map_zoomdown);
		mapZoomUp = (Button) findViewById(R.id.map_zoomup);
		mLocationBtn = (ImageView) findViewById(R.id.groupbuy_nav_location);
		mMapView = (MapView) findViewById(R.id.map_view);

		// The header line shows a fixed prefix, an arrow and the seller name.
		mName.setText("我的位置   → " + name);

		setListeners();

		// BaiduMapUtils wraps mMapView, and the map, route planner, markers and lifecycle calls
		// below all go through it.
		mBaiduMapUtils = new BaiduMapUtils(mMapView);
		mBaiduMap = mBaiduMapUtils.getBaiduMap();
		mBaiduMap.setOnMapClickListener(this);
		// Each callback takes the first returned route line and hands its distance and duration to
		// showTotalPrice. Only the transit callback can pass a taxi fare, so walking and driving
		// results always clear the fee line.
		mBaiduMapUtils.initRoutePlan(new BaiduMapUtils.RoutePlanListener() {

			@Override
			public void getWalkingRouteResult(WalkingRouteResult result) {
				if (result.getRouteLines() != null) {
					WalkingRouteLine mWalkingRouteLine = result.getRouteLines()
							.get(0);
					if (mWalkingRouteLine != null) {
						int distance = mWalkingRouteLine.getDistance();
						int duration = mWalkingRouteLine.getDuration();
						showTotalPrice(distance, duration, 0);
					}
				}
			}

			@Override
			public void getTransitRouteResult(TransitRouteResult result) {
				if (result.getRouteLines() != null) {
					TransitRouteLine mTransitRouteLine = result
							.getRouteLines().get(0);
					if (mTransitRouteLine != null) {
						int distance = mTransitRouteLine.getDistance();
						int duration = mTransitRouteLine.getDuration();
						float f = 0;
						// A transit line may carry no taxi info, which leaves the fare at 0 and
						// the fee text empty.
						if (mTransitRouteLine.getTaxitInfo() != null) {
							f = mTransitRouteLine.getTaxitInfo().getTotalPrice();
						}
						showTotalPrice(distance, duration, f);
					}
				}
			}

			@Override
			public void getDrivingRouteResult(DrivingRouteResult result) {
				if (result.getRouteLines() != null) {
					DrivingRouteLine mDrivingRouteLine = result.getRouteLines()
							.get(0);
					if (mDrivingRouteLine != null) {
						int distance = mDrivingRouteLine.getDistance();
						int duration = mDrivingRouteLine.getDuration();
						showTotalPrice(distance, duration, 0);
					}
				}
			}
		});
		// showInfoWindow uses the map's screen projection, so the marker and the first popup are
		// set up from this load callback.
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			
			@Override
			public void onMapLoaded() {
				mBaiduMapUtils.addSingleMapMarker(lat, lng, bmp,
						new BaiduMap.OnMarkerClickListener() {

							@Override
							public boolean onMarkerClick(Marker marker) {
								// Returning true consumes the marker click, so tapping the marker
								// only reopens the popup.
								showInfoWindow();
								return true;
							}
						});
				// The first popup opens 500 ms after the map has loaded rather than at once.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						showInfoWindow();
					}
				}, 500);
			}
		});
	}

	/**
	 * Builds a popup with the seller name and address and anchors it beside the marker. The point
	 * is converted to screen pixels, moved 26 dp right and 24 dp up, then converted back. For
	 * example, a marker at screen (500, 800) gives an anchor at (500 + 26 dp, 800 − 24 dp), and
	 * the map then animates to that anchor. Tapping the popup checks the drive button, which fires
	 * the group listener and requests a driving route if drive was not already checked.
	 */
	private void showInfoWindow() {
		if (point != null && !isShow) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.groupbuy_detail_shop_nav_pop, null);
			TextView groupbuy_detail_shop_nav_title = (TextView) view
					.findViewById(R.id.groupbuy_detail_shop_nav_title);
			TextView groupbuy_detail_shop_nav_address = (TextView) view
					.findViewById(R.id.groupbuy_detail_shop_nav_address);
			groupbuy_detail_shop_nav_title.setText(name);
			groupbuy_detail_shop_nav_address.setText(address);
			Point p = mBaiduMap.getProjection().toScreenLocation(point);
			p.x += Util.dip2px(26);
			p.y -= Util.dip2px(24);
			LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
			mBaiduMapUtils.showInfoWindow(
					BitmapDescriptorFactory.fromView(view), llInfo,
					new InfoWindow.OnInfoWindowClickListener() {

						@Override
						public void onInfoWindowClick() {
							mDriveBtn.setChecked(true);
						}
					});
			mBaiduMapUtils.animateMapStatus(llInfo);
		}
	}

	private void setListeners() {
		// Any change of the checked mode starts a new route request. Re-checking the button that
		// is already checked does not fire the listener.
		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				getRouteResult();
			}
		});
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
				getMyLocation(true);
			}
		});
	}

	/**
	 * Stores the focus flag in BaiduMapUtils and requests a location with this activity as the
	 * listener, so the fix arrives in getLocationSuccess.
	 */
	private void getMyLocation(boolean autoFocus) {
		mBaiduMapUtils.setisFirstLoc(autoFocus);
		mBaiduMapUtils.getLocation(this);
	}

	@Override
	public void left2Right() {

	}

	/**
	 * Map lifecycle calls go to BaiduMapUtils before the base class handles the same event.
	 */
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
	protected void onDestroy() {
		mBaiduMapUtils.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		return false;
	}

	@Override
	public void onMapClick(LatLng latLng) {

	}

	/**
	 * Distance is treated as metres, and duration is multiplied by 1000 before
	 * ConvertUtils.formatDuring. For example, 2345 and 600 give formatDuring(600000), four spaces,
	 * round(2.345, 2) and "km". A zero value for either clears the line.
	 */
	private void showTotalPrice(float distance, float duration,
			float totalPrice) {
		if (distance > 0 && duration > 0) {
			mInfo.setText(ConvertUtils.formatDuring(duration * 1000) + "    "
					+ ConvertUtils.round(distance / (float) 1000, 2) + "km");
		} else {
			mInfo.setText("");
		}
		// The fare is written as HTML, with a grey label and unit around the amount in orange.
		// StringBuilder appends the float as Java prints it, so 23.5 appears as "23.5".
		if (totalPrice > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("<font color='#9b9b9b'>打车约</font>")
					.append("<font color='#ecaa46'>").append(totalPrice)
					.append("</font>").append("<font color='#9b9b9b'>元</font>");
			mFee.setText(Html.fromHtml(sb.toString()));
		} else {
			mFee.setText("");
		}
	}

	@Override
	public void getLocationSuccess(BDLocation location) {
		sNode = PlanNode.withLocation(new LatLng(location.getLatitude(), location.getLongitude()));
		if (Util.isEmpty(name)) {
			mDriveBtn.setChecked(true);
		}
	}

	/**
	 * Clears the old figures before each request so the previous mode's results don't linger. The
	 * mode codes are 2 for drive, 1 for transit, and 0 for walk or when neither drive nor transit
	 * is checked. sNode stays null until the first location fix arrives.
	 */
	private void getRouteResult() {
		if (point != null) {
	    	mFee.setText("");
	    	mInfo.setText("");
			if (mDriveBtn.isChecked()) {
				mBaiduMapUtils.getRoutePlan(sNode, eNode, 2);
			} else if (mTransitBtn.isChecked()) {
				mBaiduMapUtils.getRoutePlan(sNode, eNode, 1);
			} else {
				mBaiduMapUtils.getRoutePlan(sNode, eNode, 0);
			}
		} else {
			// Without seller coordinates no route is planned, and a toast reports that the
			// coordinate data is missing.
			showToast("坐标数据缺失");
		}
	}
}
