/*
 * Shows the items passed in the "data" extra as numbered markers on a Baidu map and puts one
 * item's title and address in a bottom panel. getData copies the chosen item into the panel and
 * into id, name, lat and lng, which the detail and navigation buttons later send to other
 * activities. setOverlays rebuilds every marker on each call, highlighting the chosen one. A
 * marker tap selects its item through the marker's z-index, and item 0 is chosen on create.
 * Lifecycle calls are forwarded to the map helper.
 */
package com.zenbefen.android.wuxiwireless.lbs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.LBSSortBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.BaiduMapUtils;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * (周边地图)
 *
 */
@SuppressLint("InflateParams")
public class LBSMapActivity extends BaseDetailActivity
{

	/**
	 * Stays "" only until onCreate reads the extra; it becomes null if the "title" extra is
	 * absent.
	 */
	private String title = "";
	
	/**
	 * id, name, lat and lng hold the current item's values, written by getData and read by the
	 * button listeners; all stay "" until an item is shown.
	 */
	private String id = "";
	/**
	 * Overwritten only when the item has a non-empty title, so it can keep an earlier item's
	 * title.
	 */
	private String name = "";
	private String lat = "";
	private String lng = "";

	/**
	 * Comes from the "data" extra; when null or empty, getData and setOverlays do nothing.
	 */
	private ArrayList<LBSSortBean> items;

	private MapView mMapView;
	private BaiduMapUtils mBaiduMapUtils;
	private BaiduMap mBaiduMap;

	private TextView mName, mAddress;
	private LinearLayout mNavBtn, mDetailBtn;
	private ImageView mapZoomDown, mapZoomUp,mLocationBtn;

	/**
	 * Holds the overlay views of the current marker set and is cleared on each rebuild.
	 */
	private List<View> views = new ArrayList<>();
	private List<BitmapDescriptor> bds = new ArrayList<BitmapDescriptor>();
	private ViewGroup.LayoutParams overlaysparams;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// initActionBar (from super.onCreate) shows the title, so it is read first.
		title = getIntent().getStringExtra("title");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lbs_map);
		initBaseViews();
		getViews();
		setListeners();
		// Read after getViews because getData writes into mName and mAddress.
		items = getIntent().getParcelableArrayListExtra("data");
		getData(0);
	}

	/**
	 * Called from super.onCreate; adds an icon 88 × Variable.DESITY pixels wide as menu 103, which
	 * onMenuClick handles.
	 */
	public void initActionBar()
	{
		super.initActionBar();
		setTitle(title);
		ImageView menuView = new ImageView(mContext);
		menuView.setLayoutParams(new LinearLayout.LayoutParams((int) (88 * Variable.DESITY), LinearLayout.LayoutParams.MATCH_PARENT));
		menuView.setImageResource(R.drawable.lbs_nav_list_selector);
        actionBar.addMenu(103, menuView, true);
	}

	@Override
	public void onMenuClick(int mid, View v)
	{
		super.onMenuClick(mid, v);
		switch (mid)
		{
		// Menu 103 is the icon added in initActionBar; it leaves this screen.
		case 103:
			goBack();
			break;
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change, gained or lost, and redraws all markers with item 0
		// highlighted.
		setOverlays(0);
	}

	public void getViews()
	{
		mName = (TextView) findViewById(R.id.lbs_map_name);
		mAddress = (TextView) findViewById(R.id.lbs_map_address);
		mDetailBtn = (LinearLayout) findViewById(R.id.lbs_map_detail_btn);
		mNavBtn = (LinearLayout) findViewById(R.id.lbs_map_nav_btn);
		mapZoomDown = (ImageView) findViewById(R.id.map_zoomdown);
		mapZoomUp = (ImageView) findViewById(R.id.map_zoomup);
		mLocationBtn = (ImageView) findViewById(R.id.lbs_map_location_btn);

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMapUtils = new BaiduMapUtils(mMapView);
		// Zoom 12 is set on the helper before the map is taken for the marker listener.
		mBaiduMapUtils.setZoom(12);
		mBaiduMap = mBaiduMapUtils.getBaiduMap();

		// Each marker view is 35 by 46 dp, converted to pixels for the screen density.
		overlaysparams = new ViewGroup.LayoutParams(Util.dip2px(mContext, 35),
				Util.dip2px(mContext, 46));
	}

	public void setListeners()
	{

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

		mDetailBtn.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				Intent intent = new Intent(LBSMapActivity.this,
						LBSDetailActivity.class);
				// Sends the selected item's id, which is "" if no item was ever shown.
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});

		mNavBtn.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				Intent intent = new Intent(LBSMapActivity.this,
						LBSNavActivity.class);
				// Coordinates are sent as strings; LBSNavActivity parses them and sets no end
				// point if either is empty.
				intent.putExtra("lng", lng);
				intent.putExtra("lat", lat);
				intent.putExtra("name", name);
				startActivity(intent);
			}
		});
		
		mLocationBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				mBaiduMapUtils.getLocation();
			}
		});

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener()
		{

			@Override
			public boolean onMarkerClick(Marker marker)
			{
				// the marker's z-index holds the item position
				int currentIndex = marker.getZIndex();
				// Redraws the markers with the tapped one highlighted, then updates the panel and
				// fields; returning true consumes the tap.
				setOverlays(currentIndex);
				getData(currentIndex);
				return true;
			}
		});
	}

	/**
	 * Shows items[index] in the panel and stores its id and coordinates. An empty title or address
	 * hides that text view. index must be between 0 and size − 1, or get throws.
	 */
	private void getData(int index)
	{
		if (items != null && items.size() > 0)
		{
			LBSSortBean bean = items.get(index);
			if (!Util.isEmpty(bean.getTitle()))
			{
				mName.setVisibility(View.VISIBLE);
				mName.setText(bean.getTitle());
				name = bean.getTitle();
			} else
			{
				mName.setVisibility(View.GONE);
			}
			if (!Util.isEmpty(bean.getAddress()))
			{
				mAddress.setVisibility(View.VISIBLE);
				mAddress.setText(bean.getAddress());
			} else
			{
				mAddress.setVisibility(View.GONE);
			}

			id = bean.getId();
			lng = bean.getBaidu_longitude();
			lat = bean.getBaidu_latitude();

		}

	}

	/**
	 * Replaces all map overlays with one marker per item. Marker i is labelled i + 1 and uses the
	 * highlighted icon when i equals index; with three items and index 1 the labels are 1, 2 and
	 * 3, and marker 2 is highlighted.
	 */
	private void setOverlays(int index)
	{
		if (items != null && items.size() > 0)
		{
			// Clearing first means repeated calls do not stack duplicate markers.
			recycleBitmapDescriptor();
			bds.clear();
			views.clear();
			mBaiduMap.clear();

			ArrayList<LatLng> geolist = new ArrayList<LatLng>();
			ArrayList<Bundle> bundles = new ArrayList<Bundle>();
			ArrayList<BitmapDescriptor> markIcons = new ArrayList<BitmapDescriptor>();

			int size = items.size();
			for (int i = 0; i < size; i++)
			{
				LBSSortBean bean = items.get(i);

				Bundle bundle = new Bundle();
				bundle.putParcelable("data", bean);
				bundles.add(bundle);

				// Double.parseDouble throws NumberFormatException on an empty or non-numeric
				// coordinate.
				LatLng geo = new LatLng(
						Double.parseDouble(bean.getBaidu_latitude()),
						Double.parseDouble(bean.getBaidu_longitude()));
				geolist.add(geo);

				// With a null parent the layout params are not set, so they are applied by hand
				// before the view becomes a bitmap.
				View view = getLayoutInflater().inflate(
						R.layout.lbs_map_overlay, null);
				view.setLayoutParams(overlaysparams);
				TextView textview = (TextView) view
						.findViewById(R.id.overlay_index);
				ImageView img = (ImageView) view.findViewById(R.id.overlay_img);

				// Evaluated left to right as an int sum before the string, so i = 0 gives "1".
				textview.setText(i + 1 + "");
				if (i == index)
				{
					img.setImageResource(R.drawable.lbs_icon_poi_hl_2x);
				} else
				{
					img.setImageResource(R.drawable.lbs_icon_poi_2x);
				}

				views.add(view);
				
				// The descriptor is built only after the label and icon are set.
				BitmapDescriptor bd = BitmapDescriptorFactory.fromView(view);
				markIcons.add(bd);
			}

			// The three lists follow the order of items, so position k in each describes items[k].
			mBaiduMapUtils.addMultiMapMarker(index, geolist, bundles,markIcons, null);
		}
	}


	@Override
	public void onPause()
	{
		// The map helper is paused and resumed before the activity's own calls.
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
		// Descriptors are recycled after the helper is destroyed.
		recycleBitmapDescriptor();
		super.onDestroy();
	}

	public void left2Right()
	{
		// 空实现
	}

	/**
	 * Recycles each non-null descriptor in bds; any exception ends the loop silently and leaves
	 * later entries unrecycled.
	 */
	private void recycleBitmapDescriptor()
	{
		try
		{
			for (BitmapDescriptor bd : bds)
			{
				if (bd != null)
				{
					bd.recycle();
				}
			}
		} catch (Exception e)
		{
		}
	}
}
