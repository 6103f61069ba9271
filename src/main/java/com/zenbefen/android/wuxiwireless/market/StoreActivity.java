/*
 * Shows stores as markers on a map. About 500 ms after creation, a request fetches the store list
 * for a fixed market id. On success, each store becomes a marker that carries its StoreBean in a
 * Bundle. Tapping a marker opens an info window with the store's name and address just above it.
 * The loading view, the failure view and the map are toggled so that one shows at a time, and
 * tapping the failure view retries the load. The map's pause, resume and destroy calls are
 * forwarded to BaiduMapUtils.
 */
package com.zenbefen.android.wuxiwireless.market;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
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
import com.zenbefen.android.library.basewx.bean.StoreBean;
import com.zenbefen.android.library.basewx.utils.BaiduMapUtils;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreActivity extends BaseDetailActivity {
	public static final String TAG = "StoreActivity";

	private Button mapZoomUp;
	private Button mapZoomDown;
	private MapView mMapView;
	private BaiduMapUtils mBaiduMapUtils;
	private BaiduMap mBaiduMap;

	/**
	 * Replaced by each successful response and read by addMapMarker and setMarkerOnClick.
	 */
	private List<StoreBean> items = new ArrayList<StoreBean>();
	/**
	 * geolist, bundles and markIcons are parallel lists built index by index in addMapMarker:
	 * position, store bundle and icon for the same store.
	 */
	private ArrayList<LatLng> geolist;
	private ArrayList<Bundle> bundles;
	private ArrayList<BitmapDescriptor> markIcons;

	private LatLng firstPoint = null;
	/**
	 * One shared icon descriptor; every marker is given this same instance.
	 */
	private BitmapDescriptor mRoadMarker = null;

	private Handler mHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_store_layout);
		initBaseViews();
		initView();
		registerListener();

		// The first load runs 500 ms after onCreate on the main thread, and any exception from it
		// is printed rather than thrown.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				try {
					loadStoreLocation();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 500);
	}

	private void initView() {
		mMapView = (MapView) findViewById(R.id.store_map);
		mBaiduMapUtils = new BaiduMapUtils(mMapView);

		mBaiduMap = mBaiduMapUtils.getBaiduMap();
		// The map starts at zoom level 13; the two buttons step the zoom out and in from there.
		mBaiduMapUtils.setZoom(13);
		setTitle("门店分布");
		mapZoomDown = (Button) findViewById(R.id.map_zoomdown);
		mapZoomUp = (Button) findViewById(R.id.map_zoomup);

		mRoadMarker = BitmapDescriptorFactory.fromResource(R.drawable.mall_icon_map_marker);
	}

	private void registerListener() {

		mapZoomDown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mBaiduMapUtils.mapZoomOut();
			}
		});

		mapZoomUp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mBaiduMapUtils.mapZoomIn();
			}
		});

		// Tapping the failure view repeats the whole request.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadStoreLocation();
			}
		});
	}

	private void loadStoreLocation() {
		Map<String, String> map = new HashMap<String, String>();
		// The store query always sends the same market_id parameter.
		map.put("market_id", "4");
		String url = Util.getUrl("sc_get_store.php", map);
		// If the map view was not found, the activity closes instead of loading.
		if (mMapView == null) {
			finish();
		} else {
			// While the request runs, only the loading view is visible.
			mRequestLayout.setVisibility(View.VISIBLE);
			mLoadingFailureLayout.setVisibility(View.GONE);
			mMapView.setVisibility(View.GONE);

			mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
				@Override
				public void successResponse(String t) {
					if (mMapView == null) {
						finish();
					} else {
						// Each response first hides all three views, then shows exactly one: the
						// map when stores came back, otherwise the failure view with a toast.
						mRequestLayout.setVisibility(View.GONE);
						mLoadingFailureLayout.setVisibility(View.GONE);
						mMapView.setVisibility(View.GONE);
						items.clear();
						items = JsonUtil.getStoreList(t);
						// An empty store list is treated like a failed request.
						if (items.size() > 0) {
							mMapView.setVisibility(View.VISIBLE);
							addMapMarker();
						} else {
							showToast("加载数据失败");
							mLoadingFailureLayout.setVisibility(View.VISIBLE);
						}
					}
				}
			}, new DataRequestUtil.ErrorResponseListener() {
				@Override
				public void errorResponse(String error) {
					if (mMapView == null) {
						finish();
					} else {
						mRequestLayout.setVisibility(View.GONE);
						mLoadingFailureLayout.setVisibility(View.GONE);
						mMapView.setVisibility(View.GONE);
						showToast(StoreActivity.this.getResources().getString(R.string.error_connection));
						mLoadingFailureLayout.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	private void addMapMarker() {
		// The lists are created on the first call and emptied on later ones, so a retry rebuilds
		// markers from the current items only.
		if (geolist == null) {
			geolist = new ArrayList<LatLng>();
			bundles = new ArrayList<Bundle>();
			markIcons = new ArrayList<BitmapDescriptor>();
		} else {
			geolist.clear();
			bundles.clear();
			markIcons.clear();
			for (BitmapDescriptor bm : markIcons) {
				if (bm != null) {
					try {
						bm.recycle();
					} catch (Exception e) {
					}
				}
			}
		}
		int size = items.size();
		for (int i = 0; i < size; i++) {
			StoreBean bean = items.get(i);
			Bundle bundle = new Bundle();
			bundle.putParcelable("data", bean);
			bundles.add(bundle);
			// Coordinates arrive as strings; LatLng takes latitude first, then longitude.
			LatLng geo = new LatLng(Double.parseDouble(bean.getLatitude()), Double.parseDouble(bean.getLongitude()));
			geolist.add(geo);
			markIcons.add(mRoadMarker);
		}
		mBaiduMapUtils.addMultiMapMarker(geolist, bundles, markIcons, new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Every marker click is routed to setMarkerOnClick, which reads the store attached
				// to that marker.
				setMarkerOnClick(marker);
				return true;
			}
		});
	}

	@SuppressLint("InflateParams")
	private void setMarkerOnClick(com.baidu.mapapi.map.Marker marker) {
		if (items == null || !(items.size() > 0))
			return;
		// The store is read back from the Bundle that addMapMarker attached to this marker under
		// "data".
		StoreBean mBean = marker.getExtraInfo().getParcelable("data");
		View popView = LayoutInflater.from(mContext).inflate(R.layout.road_map_custom_pop, null);
		TextView roadTimeAndContent = (TextView) popView.findViewById(R.id.road_pop_content_time);
		ImageView imageView = (ImageView) popView.findViewById(R.id.road_pop_img);
		imageView.setVisibility(View.GONE);
		String content = "<h2><font color='#23AEE6'>" + mBean.getName() + "</font></h2>" + mBean.getAddress();
		roadTimeAndContent.setText(Html.fromHtml(content));
		LatLng ll = marker.getPosition();
		// The anchor is shifted in screen pixels and then converted back to a map position. A
		// marker drawn at (300, 500) places its window at (280, 406), the same offset at any zoom.
		Point p = mBaiduMap.getProjection().toScreenLocation(ll);
		p.y -= 94;
		p.x -= 20;
		LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
		mBaiduMapUtils.showInfoWindow(popView, llInfo);
	}

	@Override
	public void onPause() {
		// The map's pause, resume and destroy calls are made before the matching base-class calls.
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

	/**
	 * Overridden with an empty body, so the base class's handling does not run on this screen.
	 */
	@Override
	public void left2Right() {

	}
}
