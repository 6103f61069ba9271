/*
 * Lets the user pick a place on a Baidu map, then either returns it to the caller or opens
 * BusNearStationActivity with it. A place can be picked by dragging the map under a fixed centre
 * mark, whose position is reverse-geocoded to an address. It can also be picked from a marker
 * found by a keyword POI search in Variable.CITY_NAME, from a typed suggestion, or from the list
 * screen. Startup runs GET_CENTER → getCenter → INIT_MAP → initMap through the handler, which
 * centres the map on the device location or a fixed default. Centre picks live in selected_lat/lng
 * and marker picks in search_lat/lng/name, and the confirm and pop buttons each read their own
 * set.
 */
package com.zenbefen.android.wuxiwireless.bus;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.listener.CurrentLocationListener;
import com.zenbefen.android.library.basewx.utils.BaiduMapUtils;
import com.zenbefen.android.library.basewx.utils.LocationUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

import java.util.ArrayList;
import java.util.List;

public class BusNearMapActivity extends BaseDetailActivity {

	private BaiduMap mBaiduMap;
	private BaiduMapUtils mBaiduMapUtils;
	private MapView mMapView;

	/**
	 * mCenterBar and mCenterBtn are swapped in opposite directions: getPosition shows the bar and
	 * hides the button, and a successful reverse geocode reverses that.
	 */
	private ImageView mCenterMark, mLocationBtn, mToListBtn;
	private TextView mCenterText;
	private static ImageView mCenterBtn;
	private static ProgressBar mCenterBar;
	private Button mapZoomDown, mapZoomUp;
	private LinearLayout mCenterTextLayout;

	private View mPopView;
	private TextView mPopViewText;
	private ImageView mPopViewBtn;
	// search
	private EditText mEditText;
	private ImageView mClearBtn;
	private TextView mSearchBtn;
	private GeoCoder mSearch = null;
	private PoiSearch mPoiSearch = null;
	private SuggestionSearch mSuggestionSearch = null;
	private ListView mListView;
	private SuggestionAdapter adapter;
	/**
	 * SuggestionAdapter keeps this same list object rather than a copy, so clearing or refilling
	 * results changes what the current adapter reports.
	 */
	private ArrayList<String> results = new ArrayList<String>();

	// data
	private String map_center_lat = "";
	private String map_center_lng = "";
	/**
	 * Filled only by a successful reverse geocode and sent by the centre confirm button.
	 */
	private String selected_lat = "";
	private String selected_lng = "";
	/**
	 * Filled by setMarkerOnClick or onActivityResult and sent by the pop button or info window
	 * click.
	 */
	private String search_lat = "";
	private String search_lng = "";
	private String search_name = "";

	private String name = "";
	private String type = "";
	/**
	 * When type equals this or "line", a confirmed place is returned with setResult(100) and the
	 * screen closes; any other type opens BusNearStationActivity instead.
	 */
	private String TAXI = "taxi";// 打车标识

	// default wuxi center
	private static final String WUXI_CENTER_LATITUDE = "31.490620682283";
	private static final String WUXI_CENTER_LONGITUDE = "120.310796499252";

	/**
	 * Window coordinates of the centre mark, refreshed on every focus change.
	 */
	public static int x;
	public static int y;

	private static final int GET_CENTER = 0;
	private static final int INIT_MAP = 1;
	private static final int SHOW_POP = 2;

	/**
	 * Startup steps go through this handler, so a location callback only posts a message and the
	 * map work runs in handleMessage; exceptions from getCenter and initMap are logged, and those
	 * in SHOW_POP are dropped.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CENTER:
				try {
					getCenter(false);
				} catch (Exception e) {
					Log.e("wuxi", "getCenter e = " + e);
				}
				break;
			case INIT_MAP:
				try {
					initMap();
				} catch (Exception e) {
					Log.e("wuxi", "initMap e = " + e);
				}
				break;
			case SHOW_POP:
				try {
					// search_lat/lng/name are set by onActivityResult before SHOW_POP is posted;
					// the click listener stores search_name as the marker's "address" extra
					// because setMarkerOnClick reads it from there.
					mBaiduMapUtils.addSingleMapMarker(search_lat, search_lng, BitmapDescriptorFactory.fromResource(R.drawable.road_congestion), new BaiduMap.OnMarkerClickListener() {
						@Override
						public boolean onMarkerClick(Marker marker) {
							Bundle bundle = new Bundle();
							bundle.putString("address", search_name);
							marker.setExtraInfo(bundle);
							setMarkerOnClick(marker);
							return true;
						}
					});
					mPopViewText.setText(msg.obj + "");
				} catch (Exception e) {

				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_near_map);

		// The caller's "type" extra decides where a confirmed place goes.
		type = getIntent().getStringExtra("type");
		getViews();
		setListeners();
		// The map is not centred here; initMap runs only after the location lookup posts INIT_MAP.
		handler.sendEmptyMessage(GET_CENTER);

	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("地图选位置");
		actionBar.setActionView(R.drawable.navbar_icon_cancel_active_2x);
	}

	@Override
	public void left2Right() {

	}

	private void getViews() {
		mMapView = (MapView) findViewById(R.id.near_map);

		mEditText = (EditText) findViewById(R.id.near_map_input);
		mClearBtn = (ImageView) findViewById(R.id.near_map_input_clear_btn);
		mSearchBtn = (TextView) findViewById(R.id.near_map_input_search_btn);

		mLocationBtn = (ImageView) findViewById(R.id.near_map_location_btn);
		mCenterMark = (ImageView) findViewById(R.id.near_map_center_mark);
		mToListBtn = (ImageView) findViewById(R.id.near_map_to_list_btn);
		mCenterText = (TextView) findViewById(R.id.near_map_center_text);
		mCenterBtn = (ImageView) findViewById(R.id.near_map_center_confirm_btn);
		mCenterBar = (ProgressBar) findViewById(R.id.near_map_center_prgressbar);

		mListView = (ListView) findViewById(R.id.near_map_list);
		mapZoomDown = (Button) findViewById(R.id.map_zoomdown);
		mapZoomUp = (Button) findViewById(R.id.map_zoomup);

		mCenterTextLayout = (LinearLayout) findViewById(R.id.near_map_center_text_layout);

		// Most map operations go through BaiduMapUtils; mBaiduMap is used directly only for screen
		// projection in setMarkerOnClick.
		mBaiduMapUtils = new BaiduMapUtils(mMapView);
		mBaiduMap = mBaiduMapUtils.getBaiduMap();

		mSearch = GeoCoder.newInstance();
		// Only reverse geocoding is used, so the forward geocode callback is empty.
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetGeoCodeResult(GeoCodeResult arg0) {

			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// On an error result nothing changes, so the progress bar shown by getPosition
				// stays visible and the confirm button stays hidden.
				if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
					selected_lat = result.getLocation().latitude + "";
					selected_lng = result.getLocation().longitude + "";
					mCenterText.setText(result.getAddress());
					mCenterBar.setVisibility(View.GONE);
					mCenterBtn.setVisibility(View.VISIBLE);
				}
			}
		});

		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {

			@Override
			public void onGetPoiResult(PoiResult result) {
				// A successful search hides the centre address panel and mark, because the pick
				// now comes from the markers.
				if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
					mCenterTextLayout.setVisibility(View.GONE);
					mCenterMark.setVisibility(View.GONE);
					if (result.getAllPoi().size() > 0) {
						// The three lists are kept in POI order, giving each marker its location,
						// an "address" Bundle and an icon at the same index.
						ArrayList<LatLng> geolist = new ArrayList<LatLng>();
						ArrayList<Bundle> bundles = new ArrayList<Bundle>();
						ArrayList<BitmapDescriptor> markIcons = new ArrayList<BitmapDescriptor>();
						Bundle bundle;
						for (PoiInfo info : result.getAllPoi()) {
							bundle = new Bundle();
							bundle.putString("address", info.address);
							bundles.add(bundle);
							geolist.add(info.location);
							markIcons.add(BitmapDescriptorFactory.fromResource(R.drawable.road_congestion));
						}

						mBaiduMapUtils.addMultiMapMarker(geolist, bundles, markIcons, new BaiduMap.OnMarkerClickListener() {
							@Override
							public boolean onMarkerClick(Marker marker) {
								setMarkerOnClick(marker);
								return true;
							}
						});
					} else if (result.getSuggestCityList() != null && result.getSuggestCityList().size() > 0) {
						String strInfo = "在";
						for (int i = 0; i < result.getSuggestCityList().size(); i++) {
							strInfo += result.getSuggestCityList().get(i).city;
							strInfo += ",";
						}
						strInfo += "找到结果";
						showToast(strInfo);
					}
				} else {
					showToast("抱歉，未找到结果");
				}
			}

			@Override
			public void onGetPoiDetailResult(PoiDetailResult arg0) {

			}
		});

		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
			public void onGetSuggestionResult(SuggestionResult res) {
				// A null result or null suggestion list hides the list; otherwise results is
				// rebuilt, skipping suggestions with a null key.
				if (res == null || res.getAllSuggestions() == null) {
					mListView.setVisibility(View.GONE);
					return;
				}
				results.clear();
				for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
					if (info.key != null) {
						results.add(info.key);
					}
				}
				adapter = new SuggestionAdapter(results);
				mListView.setAdapter(adapter);
				mListView.setVisibility(View.VISIBLE);
			}
		});

		// One pop view is inflated once and reused for every info window; only its text changes
		// per marker.
		mPopView = getLayoutInflater().inflate(R.layout.bus_map_pop, null);
		mPopViewText = (TextView) mPopView.findViewById(R.id.pop_item_name);
		mPopViewBtn = (ImageView) mPopView.findViewById(R.id.pop_item_btn);

	}

	/**
	 * Raises the info window above the marker by converting its position to screen pixels, moving
	 * 94 px up and converting back. A marker at screen (300, 800) gets its window anchored at
	 * (300, 706). The marker must carry an extra Bundle with "address"; both marker paths in this
	 * class set one.
	 */
	private void setMarkerOnClick(Marker marker) {
		LatLng ll = marker.getPosition();
		Point p = mBaiduMap.getProjection().toScreenLocation(ll);
		p.y -= 94;
		LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
		String address = marker.getExtraInfo().getString("address");
		// The pop's button returns the clicked place.
		search_name = address;
		search_lat = ll.latitude + "";
		search_lng = ll.longitude + "";
		mPopViewText.setText(address);
		mBaiduMapUtils.showInfoWindow(mPopView, llInfo);
	}

	private void setListeners() {

		mapZoomDown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mBaiduMapUtils.mapZoomOut();
			}

		});

		mapZoomUp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mBaiduMapUtils.mapZoomIn();
			}
		});

		mClearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEditText.setText("");
			}
		});

		// Same steps as the Enter key: hide the keyboard, drop the suggestions, then search the
		// typed text in the configured city; name is kept for the list screen.
		mSearchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.hideSoftInput(v);
				results.clear();
				mListView.setVisibility(View.GONE);

				name = mEditText.getText().toString();
				mPoiSearch.searchInCity((new PoiCitySearchOption()).keyword(name).city(Variable.CITY_NAME));
			}
		});

		// Shows the centre panel again and locates with isRequest true, which only moves the map
		// on success and ignores failure.
		mLocationBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCenterTextLayout.setVisibility(View.VISIBLE);
				mCenterMark.setVisibility(View.VISIBLE);
				try {
					getCenter(true);
				} catch (Exception e) {

				}
			}
		});

		// The shown address can also come from onGetAccurateLocation, in which case
		// selected_lat/lng hold whatever the last successful reverse geocode stored, possibly
		// still empty.
		mCenterBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String address = mCenterText.getText().toString();
				if (TextUtils.isEmpty(address)) {
					return;
				}

				if (type.equals("line") || type.equals(TAXI)) {
					Intent intent = new Intent();
					intent.putExtra("address", address);
					intent.putExtra("lat", selected_lat);
					intent.putExtra("lng", selected_lng);
					setResult(100, intent);
					BusNearMapActivity.this.finish();
				} else {
					Intent intent = new Intent(BusNearMapActivity.this, BusNearStationActivity.class);
					intent.putExtra("address", address);
					intent.putExtra("lat", selected_lat);
					intent.putExtra("lng", selected_lng);
					startActivity(intent);
				}
			}
		});

		// Passes the last searched keyword; onActivityResult checks only the result code 100, not
		// the request code 111.
		mToListBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(BusNearMapActivity.this, BusNearListActivity.class);
				intent.putExtra("name", name);
				startActivityForResult(intent, 111);

			}
		});

		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Each non-empty change requests new suggestions for the configured city; emptying
				// the box, including setText(""), hides the list.
				if (s.length() <= 0) {
					mListView.setVisibility(View.GONE);
				} else {
					mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).keyword(s.toString()).city(Variable.CITY_NAME));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;

				// Returns true only for Enter, so every other key still reaches the EditText.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					Util.hideSoftInput(v);
					results.clear();
					mListView.setVisibility(View.GONE);

					name = mEditText.getText().toString();
					mPoiSearch.searchInCity((new PoiCitySearchOption()).keyword(name).city(Variable.CITY_NAME));

					handled = true;
				}

				return handled;
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Searches the chosen suggestion, then clears the box; that clear fires
				// onTextChanged with empty text, which keeps the list hidden.
				if (adapter != null) {
					Util.hideSoftInput(view);

					name = adapter.getItem(position).toString();
					mPoiSearch.searchInCity((new PoiCitySearchOption()).keyword(name).city(Variable.CITY_NAME));

					mListView.setVisibility(View.GONE);
					mEditText.setText("");
				}
			}
		});

		mPopViewBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the marker pick in search_*, not the centre pick in selected_*.
				if (type.equals("line") || type.equals(TAXI)) {
					Intent intent = new Intent();
					intent.putExtra("address", search_name);
					intent.putExtra("lat", search_lat);
					intent.putExtra("lng", search_lng);
					setResult(100, intent);
					BusNearMapActivity.this.finish();
				} else {
					Intent intent = new Intent(BusNearMapActivity.this, BusNearStationActivity.class);
					intent.putExtra("address", search_name);
					intent.putExtra("lat", search_lat);
					intent.putExtra("lng", search_lng);
					startActivity(intent);
				}
			}
		});

		mBaiduMapUtils.setMapTouchListener(new BaiduMapUtils.MapTouchListener() {

			@Override
			public void touchMaping(MapStatus mapStatus) {

			}

			@Override
			public void touchMapStart(MapStatus mapStatus) {

			}

			// Only the end of a touch is used: the new map centre is reverse-geocoded, which
			// refreshes the address and selected_lat/lng.
			@Override
			public void touchMapFinish(MapStatus mapStatus) {
				getPosition(mapStatus.target);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The list screen returns lat and lng as doubles, read with a default of 0 and stored as
		// strings so they match the other search_* values. The marker is drawn by posting SHOW_POP
		// rather than directly.
		if (100 == resultCode) {
			mCenterTextLayout.setVisibility(View.GONE);
			mCenterMark.setVisibility(View.GONE);
			String address = data.getStringExtra("address");
			double reslat = data.getDoubleExtra("lat", 0);
			double reslng = data.getDoubleExtra("lng", 0);
			search_name = address;
			search_lat = reslat + "";
			search_lng = reslng + "";

			Message msg = new Message();
			msg.obj = search_name;
			msg.what = SHOW_POP;
			handler.sendMessage(msg);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initMap() throws Exception {
		// Zoom 12 with rotation and overlook turned off; an empty centre leaves the map where it
		// is, and a non-numeric one throws to the handler, which logs it.
		mBaiduMapUtils.setZoom(12);
		mBaiduMapUtils.setRotateEnable(false);
		mBaiduMapUtils.setOverlookEnable(false);
		if (!TextUtils.isEmpty(map_center_lat) && !TextUtils.isEmpty(map_center_lng)) {
			LatLng center_pt = new LatLng(Double.parseDouble(map_center_lat), Double.parseDouble(map_center_lng));
			mBaiduMapUtils.animateMapStatus(center_pt);
			// Reverse-geocodes the starting centre so the address panel is filled without a drag.
			getPosition(center_pt);
		}
	}

	/**
	 * isRequest false is the startup path: success stores the device position, failure stores the
	 * default, and each then posts INIT_MAP. isRequest true is the location button: success only
	 * animates the map and failure does nothing.
	 */
	private void getCenter(final boolean isRequest) throws Exception {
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
					mBaiduMapUtils.animateMapStatus(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));
				} else {
					map_center_lat = latitude;
					map_center_lng = longitude;
					handler.sendEmptyMessage(INIT_MAP);
				}
			}

			@Override
			public void onGetAccurateLocation(List<String> accurateLocationList, String cityName) {
				super.onGetAccurateLocation(accurateLocationList, cityName);

				// The first address of the accurate location, when non-empty, is shown as the
				// centre text.
				if (accurateLocationList != null && accurateLocationList.size() > 0) {
					if (!TextUtils.isEmpty(accurateLocationList.get(0))) {
						mCenterText.setText(accurateLocationList.get(0));
					}
				}
				// At startup, a city name that is empty or lacks 无锡 resets the centre to the
				// default. INIT_MAP can then be posted twice, and each initMap uses whatever
				// map_center_* hold when it runs.
				if (!isRequest) {
					if (TextUtils.isEmpty(cityName) || !cityName.contains("无锡")) {
						map_center_lat = WUXI_CENTER_LATITUDE;
						map_center_lng = WUXI_CENTER_LONGITUDE;
						handler.sendEmptyMessage(INIT_MAP);
					}
				}
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		int[] location = new int[2];
		mCenterMark.getLocationInWindow(location);

		x = location[0];
		y = location[1];
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onPause() {
		// The MapView must follow the activity lifecycle, so each callback is forwarded to it.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		mMapView = null;
		// The three search objects are released together with the map.
		mSearch.destroy();
		mSuggestionSearch.destroy();
		mPoiSearch.destroy();
		super.onDestroy();
	}

	/**
	 * Backs the suggestion list with the shared results list; every item id is 0.
	 */
	private class SuggestionAdapter extends BaseAdapter {
		private ArrayList<String> list;

		public SuggestionAdapter(ArrayList<String> list) {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when no recycled view is given; a recycled row reuses its
			// ViewHolder from the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.bus_suggestion_list_item, null);
				viewHolder.name = (TextView) convertView.findViewById(R.id.bus_list_item_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.name.setText(list.get(position));

			return convertView;
		}

	}

	static class ViewHolder {
		TextView name;
	}

	// map
	public void getPosition(LatLng g) {
		// Starts an asynchronous reverse geocode of g and shows the progress bar until
		// onGetReverseGeoCodeResult succeeds; exceptions are dropped.
		try {
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(g));
			mCenterBar.setVisibility(View.VISIBLE);
			mCenterBtn.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}

	/**
	 * Shows bd as an info window at ll; a click sends the current search_* values the same way as
	 * the pop button.
	 */
	protected void clickPop(LatLng ll, BitmapDescriptor bd) {
		mBaiduMapUtils.showInfoWindow(bd, ll, new InfoWindow.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick() {
				if (type.equals("line") || type.equals(TAXI)) {
					Intent intent = new Intent();
					intent.putExtra("address", search_name);
					intent.putExtra("lat", search_lat);
					intent.putExtra("lng", search_lng);
					setResult(100, intent);
					BusNearMapActivity.this.finish();
				} else {
					Intent intent = new Intent(BusNearMapActivity.this, BusNearStationActivity.class);
					intent.putExtra("address", search_name);
					intent.putExtra("lat", search_lat);
					intent.putExtra("lng", search_lng);
					startActivity(intent);
				}
			}
		});
	}

}
