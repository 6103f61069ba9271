/*
 * Shows bike stations in three tabbed lists (nearest, region filter, notices) and can flip the
 * list area to a Baidu map of all stations. onCreate asks for the device location; the callbacks
 * overwrite the static BIKE_LAT/BIKE_LNG, and once an accurate location arrives, the tab pages are
 * built 500 ms later and the full station set is fetched for the map. Each tab first shows cached
 * JSON from fdb and then refreshes from the network. url_ids maps every request URL back to its
 * tab index, so callbacks find that tab's list, loading view and failure view. Pull-down refreshes
 * the current tab, pull-up fetches the next page, and the switch button rotates the container and
 * swaps list and map at the animation's midpoint.
 */
package com.zenbefen.android.wuxiwireless.bike;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.BikeBean;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.RotateAnimation;
import com.zenbefen.android.library.basewx.listener.CurrentLocationListener;
import com.zenbefen.android.library.basewx.utils.BaiduMapUtils;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.LocationUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.widget.tab_viewpager.TagViewPagerLayout2;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.adapter.MyPagerAdapter;
import com.zenbefen.android.wuxiwireless.adapter.NavigationAdapter;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 无锡地图页面
 */
public class BikeFragment extends BaseFragment implements
		TagViewPagerLayout2.OnViewPagerScrollListener, XListView.IXListViewListener, XListView.OnXScrollListener {
	/**
	 * Static coordinates embedded in every request URL; they start as defaults, are overwritten by
	 * the location callbacks and are shared by every instance of this class.
	 */
	public static String BIKE_LAT = "31.490620682283";
	public static String BIKE_LNG = "120.310796499252";

	private TagViewPagerLayout2 mTagViewPager;
	private XListView mListView;

	private TextView mTurn2Map;
	private LinearLayout mBikeListMapLayout;
	private FrameLayout mBikeListLayout;
	private FrameLayout mBikeMapLayout;

	private MapView mBikeMapView;
	private BaiduMap mBaiduMap;
	private BaiduMapUtils mBaiduMapUtils;
	private Button mapZoomDown;
	private Button mapZoomUp;

	/**
	 * The order of these titles fixes the tab indices 0, 1 and 2 that every switch on id or
	 * requestId relies on.
	 */
	private ArrayList<String> tagList = new ArrayList<String>() {
		{
			add("离我最近");
			add("区域筛选");
			add("站点公告");
		}
	};

	private ArrayList<View> views = new ArrayList<View>();
	/**
	 * These per-tab maps are keyed by tab index and are filled in setTag2View; re-running it
	 * replaces entries index by index.
	 */
	private Map<Integer, LinearLayout> requsetViews = new HashMap<Integer, LinearLayout>();
	private Map<Integer, LinearLayout> noDataView = new HashMap<Integer, LinearLayout>();
	private Map<Integer, XListView> xlistViews = new HashMap<Integer, XListView>();
	/**
	 * Request URL to tab index; refresh and load-more URLs differ by their offset parameter, so
	 * each gets its own entry.
	 */
	private Map<String, Integer> url_ids = new HashMap<String, Integer>();
	private Map<Integer, BikeListAdapter> adapterMap = new HashMap<Integer, BikeListAdapter>();
	private BikeListAdapter baseAdapter;
	/**
	 * True when a tab URL's list came from the cache, so that a later network error keeps the
	 * cached list instead of showing the failure layout.
	 */
	private Map<String, Boolean> isFromDBByUrlMap = new HashMap<String, Boolean>();
	/**
	 * Index of the visible tab; onRefresh and onLoadMore act on it.
	 */
	private int requestId = 0;
	/**
	 * Cleared on the first successful showData2View so that the switch button fades in only once.
	 */
	private boolean isFirstIn = true;
	private Animation animation;
	/**
	 * 地图中全部的点，不区分标签
	 */
	private ArrayList<BikeBean> mBikeMapAllPoint = null;

	/**
	 * Shows the location-restriction toast for any message it receives.
	 */
	Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showToast(R.string.bike_location_only_wuxi);
		}
	};

	public BikeFragment() {
	}

	public BikeFragment(String sign) {
		super(sign);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Location is requested before the views exist, which is why the accurate-location
		// callback rebuilds the views when mTagViewPager is still null.
		getLocation();
	}

	private void getLocation() {
		LocationUtil.getLocation(getActivity(), true, new CurrentLocationListener() {
			@Override
			public void onReceiveLocationFail() {
				super.onReceiveLocationFail();
				showToast("onReceiveLocationFail");
				// This callback only sets fallback coordinates; only onGetAccurateLocation builds
				// the tabs and starts requests.
				BIKE_LAT = "31.496320646912";
				BIKE_LNG = "120.317770491124";
			}

			@Override
			public void onReceiveLocationSuccess(String latitude, String longitude) {
				super.onReceiveLocationSuccess(latitude, longitude);
				// Stores the coordinates only; they take effect in URLs built after this point.
				BIKE_LAT = latitude;
				BIKE_LNG = longitude;
			}

			@Override
			public void onGetAccurateLocation(List<String> addresses, String cityName) {
				super.onGetAccurateLocation(addresses, cityName);
				// The Handler binds to the calling thread's looper and runs the UI setup 500 ms
				// later.
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// 如果UI没有初始化，重新初始化一次
						if (mTagViewPager == null) {
							initView();
						}
						setTag2View();
						// The map points are fetched once per accurate location, independent of
						// which tab is shown.
						getMapDataFromNet(Util.getUrl("get_station_all.php?baidu_latitude=" + BIKE_LAT
								+ "&baidu_longitude=" + BIKE_LNG, null));
					}
				}.sendEmptyMessageDelayed(0, 500);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// mBaiduMapUtils is created in initView, so this relies on getContentView having run
		// first.
		mBaiduMapUtils.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mBaiduMapUtils.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Exceptions from map teardown are printed so that they do not propagate out of
			// onDestroy.
			mBaiduMapUtils.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		// The inflater is kept so that setTag2View can inflate one page per tab later.
		mInflater = inflater;
		mContentView = inflater.inflate(R.layout.bike, null);
		initBaseViews();
		initView();
		setListener();
		return mContentView;
	}

	private void initView() {
		mTagViewPager = (TagViewPagerLayout2) mContentView.findViewById(R.id.tagViewPager);
		mTagViewPager.setOnViewPagerScrollListener(this);

		mTurn2Map = (TextView) mContentView.findViewById(R.id.bike_turn_to_map);
		// The switch button stays hidden until a tab first shows data.
		mTurn2Map.setVisibility(View.GONE);
		mBikeListMapLayout = (LinearLayout) mContentView.findViewById(R.id.bike_list_map_layout);
		mBikeListLayout = (FrameLayout) mContentView.findViewById(R.id.bike_list_layout);
		mBikeMapLayout = (FrameLayout) mContentView.findViewById(R.id.bike_map_layout);

		mBikeMapView = (MapView) mContentView.findViewById(R.id.bmapView);
		mBaiduMapUtils = new BaiduMapUtils(mBikeMapView);
		mBaiduMap = mBaiduMapUtils.getBaiduMap();
		mBaiduMapUtils.setMapViewFocus(false);// 设置为不获取焦点

		mapZoomDown = (Button) mContentView.findViewById(R.id.map_zoomdown);
		mapZoomUp = (Button) mContentView.findViewById(R.id.map_zoomup);
	}

	private void setListener() {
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

		mTurn2Map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener below fires on every frame; this flag lets the swap happen on only
				// one frame per click.
				enableRefresh = true;
				// The rotation pivots about the centre of the list/map container.
				final float centerX = mBikeListMapLayout.getWidth() / 2.0f;
				final float centerY = mBikeListMapLayout.getHeight() / 2.0f;
				RotateAnimation animation = new RotateAnimation(centerX, centerY, true);
				animation.setInterpolatedTimeListener(new RotateAnimation.InterpolatedTimeListener() {
					@Override
					public void interpolatedTime(float interpolatedTime) {
						if (enableRefresh && interpolatedTime > 0.5f) {
							// isDefaultStyle has already been toggled below before the animation
							// runs. Starting from true, a click sets it to false, so at the
							// midpoint the map is shown; the next click sets it back to true and
							// the list returns.
							if (isDefaultStyle) {
								mBikeListLayout.setVisibility(View.VISIBLE);
								mBikeMapLayout.setVisibility(View.GONE);
							} else {
								mBikeListLayout.setVisibility(View.GONE);
								mBikeMapLayout.setVisibility(View.VISIBLE);
								try {
									// Draws the full station set rather than the current tab's
									// list; any exception, such as from a null list or an
									// unparsable coordinate, is swallowed and the map is left as
									// it was.
									setListData2Map(mBikeMapAllPoint);
								} catch (Exception e) {
								}
							}
							enableRefresh = false;
						}
					}
				});
				// Keeps the animation's final transformation applied after it ends.
				animation.setFillAfter(true);
				if (isDefaultStyle) {
					mTurn2Map.setBackgroundResource(R.drawable.switch_list_selector);
					isDefaultStyle = false;
				} else {
					mTurn2Map.setBackgroundResource(R.drawable.switch_map_selector);
					isDefaultStyle = true;
				}
				mBikeListMapLayout.startAnimation(animation);
			}
		});
	}

	@Override
	public void onPageChangeListener(final int position) {
		requestId = position;
		// The notices tab has no map view, so the switch button is hidden there.
		if (requestId != 2) {
			mTurn2Map.setVisibility(View.VISIBLE);
		} else {
			mTurn2Map.setVisibility(View.GONE);
		}
		// Repointing mListView makes stopRefresh, stopLoadMore and the paging offset act on the
		// visible tab.
		mListView = xlistViews.get(position);
		mListView.setXListViewListener(this);
		// Only tab 0 sets mCanL2R.
		if (position == 0) {
			mCanL2R = true;
		} else {
			mCanL2R = false;
		}

		// A tab is loaded lazily on its first visit. adapterMap is only filled after a successful
		// parse, so a tab that failed retries each time it is revisited.
		if (adapterMap.get(position) == null) {
			new Handler() {
				public void handleMessage(android.os.Message msg) {
					loadDataFromDB(position);
				}
			}.sendEmptyMessageDelayed(0, 200);
		}
	}

	private void setTag2View() {
		// Hides the base fragment's own loading and failure layouts, because each tab page has its
		// own.
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		views.clear();
		NavigationAdapter<String> tagAdapter = new NavigationAdapter<String>(mContext, tagList);
		mTagViewPager.setTagAdapter(tagAdapter);
		int l = tagList.size();
		for (int i = 0; i < l; i++) {
			View view = mInflater.inflate(R.layout.bike_listview_layout, null);
			XListView listView = (XListView) view.findViewById(R.id.tag_listView);
			LinearLayout requestLayout = (LinearLayout) view.findViewById(R.id.request_layout);
			LinearLayout noDataLayout = (LinearLayout) view.findViewById(R.id.loading_failure_layout);
			if (i == 0) {
				// Tab 0 is current at start, so its list becomes mListView and receives
				// refresh/load-more callbacks.
				mListView = listView;
				mListView.setXListViewListener(this);
			}
			xlistViews.put(i, listView);
			requsetViews.put(i, requestLayout);
			noDataView.put(i, noDataLayout);
			views.add(view);
		}
		mTagViewPager.setViewPagerAdapter(new MyPagerAdapter(views));
		requestId = 0;
		// Only tab 0 is loaded eagerly; the other tabs load on first selection.
		loadDataFromDB(0);
	}

	private void loadDataFromDB(final int id) {
		// Built exactly as in loadDataFromNet, so the cache key read here matches the key saved
		// after a fetch.
		String url = "";
		switch (id) {
		case 0:
			url = Util.getUrl("get_station.php?baidu_latitude=" + BIKE_LAT + "&baidu_longitude=" + BIKE_LNG, null);
			break;
		case 1:
			url = Util.getUrl("get_region.php?baidu_latitude=" + BIKE_LAT + "&baidu_longitude=" + BIKE_LNG, null);
			break;
		case 2:
			url = Util.getUrl("get_notice.php?baidu_latitude=" + BIKE_LAT + "&baidu_longitude=" + BIKE_LNG, null);
			break;
		default:
			break;
		}
		// Registered before any callback can run, because showData2View and the listeners resolve
		// the tab from the URL.
		url_ids.put(url, id);
		// Cache lookup keyed by URL; a hit holds the last saved response and its save time.
		final DBListBean bean = Util.find(fdb, DBListBean.class, url);
		final LinearLayout requestLayout = requsetViews.get(id);
		final LinearLayout noDataLayout = noDataView.get(id);

		if (bean == null) {
			// No cache and offline: the failure layout is shown, and tapping it retries the
			// cache/network path after 200 ms.
			if (!Util.isConnected()) {
				showToast(mContext.getResources().getString(R.string.no_connection));
				requestLayout.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
				mTurn2Map.setVisibility(View.GONE);
				noDataLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						requestLayout.setVisibility(View.VISIBLE);
						noDataLayout.setVisibility(View.GONE);
						mTurn2Map.setVisibility(View.GONE);
						new Handler() {
							public void handleMessage(android.os.Message msg) {
								loadDataFromDB(id);
							}
						}.sendEmptyMessageDelayed(0, 200);
					}
				});
			} else {
				// No cache but online: fetch, marking the URL as not from the cache so that a
				// later error shows the failure layout.
				loadDataFromNet(id);
				isFromDBByUrlMap.put(url, false);
			}
		} else {
			// Cache hit: show the cached list immediately with its save time, then fetch fresh
			// data while a refresh indicator is shown.
			isFromDBByUrlMap.put(url, true);
			showData2View(bean.getData(), url, bean.getSave_time());
			// The indicator height is 60 scaled by density; for example, a density of 2.0 gives
			// 120 pixels.
			mListView.showRefreshProgress((int) (60 * Variable.DESITY));
			requestLayout.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			loadDataFromNet(id);
		}
	}

	private void loadDataFromNet(int id) {
		switch (id) {
		case 0:
			// This writes the shared field url, not a local variable. The callbacks below read
			// a local copy taken after the switch, so each sees the URL of its own request.
			url = Util.getUrl("get_station.php?baidu_latitude=" + BIKE_LAT + "&baidu_longitude=" + BIKE_LNG, null);
			break;
		case 1:
			url = Util.getUrl("get_region.php?baidu_latitude=" + BIKE_LAT + "&baidu_longitude=" + BIKE_LNG, null);
			break;
		case 2:
			url = Util.getUrl("get_notice.php?baidu_latitude=" + BIKE_LAT + "&baidu_longitude=" + BIKE_LNG, null);
			break;
		default:
			break;
		}

		final String url = this.url;
		url_ids.put(url, id);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				// A response arriving after the fragment is detached is dropped.
				if (getActivity() == null) {
					return;
				}
				if (!TextUtils.isEmpty(response)) {
					// A non-empty response is saved under its URL for the next cache load and
					// shown with the current millis as the refresh time.
					Util.save(fdb, DBListBean.class, response, url);
					showData2View(response, url, System.currentTimeMillis() + "");
				} else {
					// Empty response: the tab shows its failure layout, and a tap reruns
					// loadDataFromDB, which checks the cache first.
					final LinearLayout requestLayout = requsetViews.get(url_ids.get(url));
					final LinearLayout noDataLayout = noDataView.get(url_ids.get(url));
					requestLayout.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
					mTurn2Map.setVisibility(View.GONE);
					noDataLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							requestLayout.setVisibility(View.VISIBLE);
							noDataLayout.setVisibility(View.GONE);
							mTurn2Map.setVisibility(View.GONE);
							loadDataFromDB(url_ids.get(url));
						}
					});
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				if (getActivity() == null) {
					return;
				}
				// The toast text depends on whether the device is connected at all.
				if (!Util.isConnected()) {
					showToast(getResources().getString(R.string.no_connection));
				} else {
					showToast(getResources().getString(R.string.error_connection));
				}
				// These stop the visible tab's list, which may differ from the tab that made this
				// request.
				mListView.stopRefresh();
				mListView.stopLoadMore();
				// Boolean.TRUE.equals treats a missing entry as not from the cache; cached content
				// stays visible after an error.
				if (!Boolean.TRUE.equals(isFromDBByUrlMap.get(url))) {
					final LinearLayout mFailureLayout = noDataView.get(url_ids.get(url));
					final LinearLayout mRequestLayout = requsetViews.get(url_ids.get(url));
					mRequestLayout.setVisibility(View.GONE);
					mFailureLayout.setVisibility(View.VISIBLE);
					mTurn2Map.setVisibility(View.GONE);
					mFailureLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mRequestLayout.setVisibility(View.VISIBLE);
							mFailureLayout.setVisibility(View.GONE);
							mTurn2Map.setVisibility(View.GONE);
							// This retry goes straight to the network, not through the cache.
							loadDataFromNet(url_ids.get(url));
						}
					});
				}
			}
		});
	}

	private void showData2View(String data, String url, String time) {
		// The URL must already be in url_ids; both load paths register it before calling here.
		LinearLayout requestLayout = requsetViews.get(url_ids.get(url));
		LinearLayout noDataLayout = noDataView.get(url_ids.get(url));
		requestLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);

		XListView listview = xlistViews.get(url_ids.get(url));
		try {
			// A parse failure is caught below; the loading views are already hidden and the list
			// keeps its previous adapter.
			ArrayList<BikeBean> list = JsonUtil.getBikeList(data);

			int id = url_ids.get(url);
			switch (id) {
			case 0:
				mTurn2Map.setVisibility(View.VISIBLE);
				// Each tab gets its own adapter type; tabs 0 and 1 also re-show the map switch.
				baseAdapter = new BikeStationListAdapter(mContext, list);
				break;
			case 1:
				mTurn2Map.setVisibility(View.VISIBLE);
				baseAdapter = new BikeRegionListAdapter(mContext, list);
				break;
			case 2:
				baseAdapter = new BikeNoticeListAdapter(mContext, list);
				break;
			default:
				break;
			}
			if (isFirstIn) {
				isFirstIn = false;
				// Fades the switch button in over 1000 ms after a 500 ms delay.
				animation = new AlphaAnimation(0.0f, 1.0f);
				animation.setDuration(1000);
				animation.setStartOffset(500);
				mTurn2Map.setVisibility(View.VISIBLE);
				mTurn2Map.startAnimation(animation);
			}

			// Storing the adapter marks the tab as loaded, so onPageChangeListener will not reload
			// it.
			adapterMap.put(id, baseAdapter);
			listview.setAdapter(baseAdapter);
			listview.setRefreshTime(time);
			listview.stopRefresh();
			// A first page shorter than 20 items means nothing more to fetch; for example, 12
			// items disables pull-up, while 20 leaves it enabled.
			if (list.size() < 20) {
				listview.setPullLoadEnable(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void left2Right() {
	}

	/**
	 * A general fade-in helper that makes the view visible, then animates alpha from 0 to 1 after
	 * the given delay.
	 */
	public void alphaIn(View view, long durationMillis, long delayMillis) {
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		// 动画持续时间
		animation.setDuration(durationMillis);
		// 动画开始延迟
		animation.setStartOffset(delayMillis);
		view.setVisibility(View.VISIBLE);
		view.startAnimation(animation);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onXScrolling(View view) {

	}

	@Override
	public void onRefresh() {
		// Refresh skips the cache and refetches the visible tab.
		loadDataFromNet(requestId);
	}

	@Override
	public void onLoadMore() {
		loadMoreDataFromNet(requestId);
	}

	private void loadMoreDataFromNet(int id) {
		switch (id) {
		case 0:
			// The offset is the number of rows already loaded; for example, with 20 rows shown,
			// offset=20 asks for the next page.
			url = Util.getUrl("get_station.php?baidu_latitude=" + BIKE_LAT + "&baidu_longitude=" + BIKE_LNG + "&offset="
					+ mListView.getAdapter().getCount(), null);
			break;
		case 1:
			url = Util.getUrl("get_region.php?baidu_latitude=" + BIKE_LAT + "&baidu_longitude=" + BIKE_LNG + "&offset="
					+ mListView.getAdapter().getCount(), null);
			break;
		case 2:
			url = Util.getUrl("get_notice.php?baidu_latitude=" + BIKE_LAT + "&baidu_longitude=" + BIKE_LNG + "&offset="
					+ mListView.getAdapter().getCount(), null);
			break;
		default:
			break;
		}
		final String url = this.url;
		url_ids.put(url, id);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String t) {
				// Loading state is stopped before parsing, so it ends even when the response is
				// empty or parsing fails.
				mListView.stopLoadMore();
				if (!TextUtils.isEmpty(t)) {
					try {
						ArrayList<BikeBean> list = JsonUtil.getBikeList(t);
						// The adapter of the tab that made this request receives the new items at
						// the end.
						BikeListAdapter adapter = adapterMap.get(url_ids.get(url));
						adapter.addItems(list);
						// A page shorter than 20 items turns pull-up paging off for the visible
						// list.
						if (list != null && list.size() < 20) {
							mListView.setPullLoadEnable(false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				if (getActivity() == null) {
					return;
				}
				if (!Util.isConnected()) {
					showToast(getResources().getString(R.string.no_connection));
				} else {
					showToast(getResources().getString(R.string.error_connection));
				}
				mListView.stopLoadMore();
			}
		});
	}

	/**
	 * 把获取到的全部数据标到地图上，其实不是标记，只是记录坐标，之后标记
	 */
	private void getMapDataFromNet(String url) {
		// No error listener is given; on failure mBikeMapAllPoint keeps its previous value.
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				// A response that mentions "ErrorText" is treated as a failure and ignored.
				if (!TextUtils.isEmpty(response) && !response.contains("ErrorText")) {
					try {
						mBikeMapAllPoint = JsonUtil.getBikeList(response);
					} catch (Exception e) {
						Util.e("BikeFragment setMapData() error : " + e);
					}
				}
			}
		}, null);
	}

	/**
	 * These lists run in parallel: index i in each refers to the same station.
	 */
	private ArrayList<LatLng> geolist;
	private ArrayList<Bundle> bundles;
	private ArrayList<BitmapDescriptor> markIcons;

	private boolean enableRefresh;

	private boolean isDefaultStyle = true;

	/**
	 * Scratch field written by loadDataFromNet and loadMoreDataFromNet before each request is
	 * sent.
	 */
	private String url = "";
	/**
	 * The list most recently drawn on the map; marker clicks only show a popup when it is
	 * non-empty.
	 */
	private List<BikeBean> mCurrentTagBikeBeanList = null;

	/**
	 * 往地图上放置坐标
	 */
	@SuppressWarnings("deprecation")
	private void setListData2Map(ArrayList<BikeBean> list) throws Exception {
		mCurrentTagBikeBeanList = list;
		// On later calls the lists are reused, and the old marker icons are recycled before
		// clearing; the first call creates them.
		if (geolist != null) {
			geolist.clear();
			bundles.clear();
			for (BitmapDescriptor bm : markIcons) {
				if (bm != null) {
					try {
						bm.recycle();
					} catch (Exception e) {
					}
				}
			}
			markIcons.clear();
		} else {
			geolist = new ArrayList<LatLng>();
			bundles = new ArrayList<Bundle>();
			markIcons = new ArrayList<BitmapDescriptor>();
		}
		int size = list.size();
		for (int i = 0; i < size; i++) {
			BikeBean bean = list.get(i);
			Bundle bundle = new Bundle();
			// The station is stored under "data" in the marker's extra bundle and read back in
			// setMarkerOnClick.
			bundle.putSerializable("data", bean);
			bundles.add(bundle);
			// A non-numeric coordinate throws here and aborts the whole method before any marker
			// is added.
			LatLng geo = new LatLng(Double.parseDouble(bean.getLatitude()), Double.parseDouble(bean.getLongitude()));
			geolist.add(geo);

			markIcons.add(getIcon(bean));
		}
		mBaiduMapUtils.addMultiMapMarker(geolist, bundles, markIcons, new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				setMarkerOnClick(marker);
				return true;
			}
		});
		// 100 ms after the markers are added, the map utility is asked for the location.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mBaiduMapUtils.getLocation();
			}
		}, 100);
	}

	private BitmapDescriptor getIcon(BikeBean bean) {
		BitmapDescriptor bitmap;
		// Company id "1" gets the first marker icon; any other value, including empty or null,
		// gets the second.
		if (!TextUtils.isEmpty(bean.getCompany_id()) && bean.getCompany_id().equals("1")) {
			bitmap = BitmapDescriptorFactory.fromResource(R.drawable.bike_map_marker_1);
		} else {
			bitmap = BitmapDescriptorFactory.fromResource(R.drawable.bike_map_marker_2);
		}
		return bitmap;
	}

	/***
	 * marker覆盖物点击事件
	 *
	 * @param marker
	 */
	@SuppressLint("InflateParams")
	private void setMarkerOnClick(Marker marker) {
		// No popup is shown unless the last drawn list has at least one station.
		if (mCurrentTagBikeBeanList != null && mCurrentTagBikeBeanList.size() > 0) {
			View tapview = LayoutInflater.from(mContext).inflate(R.layout.bike_map_custom_pop, null);
			ImageView img = (ImageView) tapview.findViewById(R.id.img);
			TextView name = (TextView) tapview.findViewById(R.id.name);
			TextView currentnum = (TextView) tapview.findViewById(R.id.currentnum);
			TextView park_num = (TextView) tapview.findViewById(R.id.park_num);
			Button go2there = (Button) tapview.findViewById(R.id.go2there);

			LatLng ll = marker.getPosition();
			Point p = mBaiduMap.getProjection().toScreenLocation(ll);
			p.x -= 20;
			p.y -= 94;
			mBaiduMap.getProjection().fromScreenLocation(p);

			// The station for this marker comes from the bundle attached in setListData2Map.
			final BikeBean bean = (BikeBean) marker.getExtraInfo().getSerializable("data");

			go2there.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Navigation starts only when both coordinates are present; the longitude is
					// passed under the key "log".
					if (!TextUtils.isEmpty(bean.getLatitude()) && !TextUtils.isEmpty(bean.getLongitude())) {
						Intent it = new Intent(mContext, Go2ThereActivity.class);
						it.putExtra("lat", bean.getLatitude());
						it.putExtra("log", bean.getLongitude());
						it.putExtra("name", bean.getStationName());
						mContext.startActivity(it);
					}
				}
			});
			tapview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the popup itself opens the station's detail screen.
					Intent it = new Intent(mContext, BikeStationDetailActivity.class);
					it.putExtra("station_id", bean.getDataId());
					it.putExtra("distance", bean.getDistance());
					it.putExtra("station_name", bean.getName());
					startActivity(it);
				}
			});
			ImageLoaderUtil.loadingImg(mContext, bean.getStation_icon(), img, 60, 75);
			name.setText(bean.getName());
			// A missing count is shown as "0".
			currentnum.setText("可借车数：" + (TextUtils.isEmpty(bean.getCurrentNum()) ? "0" : bean.getCurrentNum()));
			park_num.setText("可停车位：" + (TextUtils.isEmpty(bean.getParkNum()) ? "0" : bean.getParkNum()));
			// The popup is anchored at the marker position and shifted 47 pixels on the y axis.
			InfoWindow mInfoWindowDetail = new InfoWindow(tapview, ll, -47);
			mBaiduMap.showInfoWindow(mInfoWindowDetail);
		}
	}
}
