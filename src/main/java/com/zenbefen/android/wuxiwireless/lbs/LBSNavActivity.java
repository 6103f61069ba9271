/*
 * Plans a route from the user's location to a destination given by the "lat" and "lng" extras, by
 * car, transit or on foot as chosen with radio buttons. The end node is built once in onCreate,
 * and the start node is replaced on each location fix through getLocationSuccess. Changing the
 * mode clears the texts and asks the helper for a route plan. The helper's listener then shows
 * duration, distance and, for transit, a taxi fare from the first route line.
 */
package com.zenbefen.android.wuxiwireless.lbs;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.zenbefen.android.library.basewx.BaseActivity;
import com.zenbefen.android.library.basewx.utils.BaiduMapUtils;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

/**
 * 
 * (路线规划)
 *
 */
public class LBSNavActivity extends BaseActivity implements
		BaiduMap.OnMapClickListener, BaiduMapUtils.LocationListener
{

	/**
	 * The destination title from the "name" extra, shown in the header.
	 */
	private String name = "";
	private ImageView mBackBtn;
	private TextView mName, mInfo, mFee;
	private Button mapZoomUp, mapZoomDown;
	private ImageView mLocationBtn;
	private RadioGroup mGroup;
	private RadioButton mDriveBtn, mTransitBtn, mWalkBtn;
	private MapView mMapView;
	private BaiduMapUtils mBaiduMapUtils;
	private BaiduMap mBaiduMap;

	/**
	 * sNode is replaced on each location fix; eNode is set only when both coordinates are
	 * non-empty. Either may still be null when a route is requested.
	 */
	private PlanNode sNode, eNode;

	/**
	 * When true, the next location fix clears the flag and requests a route.
	 */
	private boolean isRequest;
	
	/**
	 * Destination coordinates as strings, replaced with null if an extra is absent.
	 */
	private String lat = "";
	private String lng = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lbs_nav);
		getViews();
		setListeners();
		name = getIntent().getStringExtra("name");
		lat = getIntent().getStringExtra("lat");
		lng = getIntent().getStringExtra("lng");
		
		// A null name is printed as "null" by string concatenation.
		mName.setText("我的位置" + "   → " + name);
		
		if(!Util.isEmpty(lat) && !Util.isEmpty(lng))
		{
			LatLng ll = new LatLng(Double.parseDouble(lat),Double.parseDouble(lng));
			eNode = PlanNode.withLocation(ll);
		}
		
		// The fix arrives in getLocationSuccess, because this activity is passed to the helper as
		// its LocationListener.
		getMyLocation();
	}

	private void getViews()
	{
		mGroup = (RadioGroup) findViewById(R.id.lbs_nav_group);
		mDriveBtn = (RadioButton) findViewById(R.id.lbs_nav_drive_btn);
		mTransitBtn = (RadioButton) findViewById(R.id.lbs_nav_transit_btn);
		mWalkBtn = (RadioButton) findViewById(R.id.lbs_nav_walk_btn);
		mName = (TextView) findViewById(R.id.lbs_nav_name);
		mInfo = (TextView) findViewById(R.id.lbs_nav_info);
		mFee = (TextView) findViewById(R.id.lbs_nav_fee);
		mapZoomDown = (Button) findViewById(R.id.map_zoomdown);
		mapZoomUp = (Button) findViewById(R.id.map_zoomup);
		mLocationBtn = (ImageView) findViewById(R.id.lbs_nav_location);
		mBackBtn = (ImageView) findViewById(R.id.detail_header_left);
		mMapView = (MapView) findViewById(R.id.map_view);

		mBaiduMapUtils = new BaiduMapUtils(mMapView);
		mBaiduMap = mBaiduMapUtils.getBaiduMap();
		// These handlers receive the results of getRoutePlan; each one reads only the first route
		// line.
		mBaiduMapUtils.initRoutePlan(new BaiduMapUtils.RoutePlanListener()
		{

			@Override
			public void getWalkingRouteResult(WalkingRouteResult result)
			{
				// With a null route list nothing is shown, so the texts stay as the mode change
				// cleared them.
				if (result.getRouteLines() != null)
				{
					WalkingRouteLine mWalkingRouteLine = (WalkingRouteLine) result
							.getRouteLines().get(0);
					if (mWalkingRouteLine != null)
					{
						int distance = mWalkingRouteLine.getDistance();
						int duration = mWalkingRouteLine.getDuration();
						showTotalPrice(distance, duration, 0);
					}
				}
			}

			@Override
			public void getTransitRouteResult(TransitRouteResult result)
			{
				if (result.getRouteLines() != null)
				{
					TransitRouteLine mTransitRouteLine = (TransitRouteLine) result
							.getRouteLines().get(0);
					if (mTransitRouteLine != null)
					{
						int distance = mTransitRouteLine.getDistance();
						int duration = mTransitRouteLine.getDuration();
						float totalPrice = 0;
						// Without taxi info the fare stays 0, and showTotalPrice then clears the
						// fee text.
						if (mTransitRouteLine.getTaxitInfo() != null)
						{
							totalPrice = mTransitRouteLine.getTaxitInfo()
									.getTotalPrice();
						}

						showTotalPrice(distance, duration, totalPrice);
					}
				}
			}

			@Override
			public void getDrivingRouteResult(DrivingRouteResult result)
			{
				if (result.getRouteLines() != null)
				{
					DrivingRouteLine mDrivingRouteLine = (DrivingRouteLine) result
							.getRouteLines().get(0);
					if (mDrivingRouteLine != null)
					{
						int distance = mDrivingRouteLine.getDistance();
						int duration = mDrivingRouteLine.getDuration();
						showTotalPrice(distance, duration, 0);
					}
				}
			}
		});

	}

	private void setListeners()
	{

		mBackBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				goBack();
			}
		});

		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Old figures are cleared before the new request, so a search that returns no
				// lines leaves both texts empty.
				mFee.setText("");
				mInfo.setText("");
				getRouteResult();
			}
		});

		mapZoomDown.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				mBaiduMapUtils.mapZoomOut();
			}
		});

		mapZoomUp.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				mBaiduMapUtils.mapZoomIn();
			}
		});

		mLocationBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				getMyLocation();
			}
		});

	}

	@Override
	public void left2Right()
	{

	}

	private void getMyLocation()
	{
		mBaiduMapUtils.getLocation(this);
	}

	/**
	 * The int arguments widen to float, so the output keeps decimals: duration 150 gives "2.5分钟"
	 * and distance 1200 gives "1200.0米". Either value at zero or below clears the info text.
	 */
	private void showTotalPrice(float distance, float duration,
			float totalPrice)
	{
		if (distance > 0 && duration > 0)
		{
			mInfo.setText((duration / 60) + "分钟             " + distance
					+ "米");
		} else
		{
			mInfo.setText("");
		}

		// The fee appears only when it is positive, as HTML with a grey prefix, an orange amount
		// and a grey unit.
		if (totalPrice > 0)
		{
			StringBuilder sb = new StringBuilder();
			sb.append("<font color='#9b9b9b'>打车约</font>");
			sb.append("<font color='#ecaa46'>" + totalPrice + "</font>");
			sb.append("<font color='#9b9b9b'>元</font>");
			mFee.setText(Html.fromHtml(sb.toString()));
		} else
		{
			mFee.setText("");
		}
	}

	@Override
	public void onMapClick(LatLng latLng)
	{
		// A tap on the map closes any open info window.
		mBaiduMap.hideInfoWindow();
	}

	@Override
	public boolean onMapPoiClick(MapPoi mapPoi)
	{
		// Returning false leaves POI taps unhandled.
		return false;
	}

	@Override
	public void getLocationSuccess(BDLocation location)
	{
		// 获取成功
		LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
		sNode = PlanNode.withLocation(ll);

		if (isRequest)
		{
			isRequest = false;
			getRouteResult();
		}

	}

	/**
	 * Maps the checked button to the helper's mode code: drive 2, transit 1, otherwise walk 0.
	 */
	private void getRouteResult()
	{
		if (mDriveBtn.isChecked())
		{
			mBaiduMapUtils.getRoutePlan(sNode, eNode, 2);
		} else if (mTransitBtn.isChecked())
		{
			mBaiduMapUtils.getRoutePlan(sNode, eNode, 1);
		} else
		{
			mBaiduMapUtils.getRoutePlan(sNode, eNode, 0);
		}
	}

	@Override
	public void onPause()
	{
		// The helper is paused and resumed before the activity's own calls, and destroyed before
		// super.onDestroy.
		mBaiduMapUtils.onPause();
		super.onPause();
	}

	@Override
	public void onResume()
	{
		mBaiduMapUtils.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		mBaiduMapUtils.onDestroy();
		super.onDestroy();
	}

}
