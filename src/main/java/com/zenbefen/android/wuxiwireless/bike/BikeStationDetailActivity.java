/*
 * Shows one bike station's details on a two-page pager: an info page with address, bike and
 * parking counts, a locked map marker and a photo, and a notice page listing the station's
 * notices. onCreate builds both pages. It then calls getDataFromDB, which reads cached detail JSON
 * and calls getData. getData requests fresh detail and then starts the notice load, which works
 * the same way through getNoticeDataFromDB and getNoticeData. Each page's loading and failure
 * layouts are stored in requsetViews and noDataView under page index 0 or 1. When a request fails,
 * the cached strings in data and noticeData are shown instead. Values parsed from the detail feed
 * the share, route and photo-viewer actions.
 */
package com.zenbefen.android.wuxiwireless.bike;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.BikeBean;
import com.zenbefen.android.library.basewx.bean.DBDetailBean;
import com.zenbefen.android.library.basewx.component.MMProgress;
import com.zenbefen.android.library.basewx.utils.BaiduMapUtils;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.widget.tab_viewpager.TagViewPagerLayout2;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.adapter.NavigationAdapter;
import com.zenbefen.android.wuxiwireless.share.ShareUtils;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to pager scrolling only to know which page is visible, so that left2Right can be limited
 * to the first page.
 */
public class BikeStationDetailActivity extends BaseDetailActivity implements TagViewPagerLayout2.OnViewPagerScrollListener{

	private ProgressDialog mProgressDialog;

	private Context mContext;

	private LayoutInflater mInflater;
	private TagViewPagerLayout2 mTagViewPager;
	private ArrayList<View> views = new ArrayList<View>();
	/**
	 * Holds true only while page 0 is shown, as set by onPageChangeListener; left2Right passes the
	 * gesture to the base class only when this is true.
	 */
	private boolean isCanScrollToRight = true;
	private ImageView mShareImg;

	private LinearLayout mDetailFooter;
	//info
	private TextView address, brief, imgNum, companyName, hotLine;
	private TextView time, currentNum, parkNum, distanceTv;
	private ImageView indexPic;
	private LinearLayout mContentLayout;
	private Button infoGo2ThereBtn;
	private MapView mMapView;
	private BaiduMapUtils mBaiduMapUtils;
	private TextView company_brief;
	/**
	 * Coordinates are kept as strings from the detail JSON. Both must be non-empty before go2There
	 * or setMapData does anything.
	 */
	String lat = null;
	String log = null;
	private String stationName = "";
	private String sAddress = null;
	/**
	 * Sentence fragment with the bike and parking counts, built in showInfo2View and appended
	 * after sAddress in the share text.
	 */
	private String sBikeNum = null;
	private String distance = null;
	private String mIndexpicUrl = "";
	private String station_id = "";
	
	/**
	 * Cached detail JSON loaded by getDataFromDB. The error callback in getData falls back to it.
	 */
	private String data = "";
	private String noticeData = "";
	
	/**
	 * Tab labels in page order. Their order must match the order in which initViewPager adds views
	 * and the index keys 0 and 1 used in the layout maps.
	 */
	private ArrayList<String> tagList = new ArrayList<String>() {
		{
			add("概括");
			add("公告");
		}
	};
	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle(stationName);
	}
	@Override
	protected void onCreate(Bundle arg0) {
		// The extras are read before super.onCreate, so station_id and stationName are already set
		// if the base setup calls initActionBar for the title.
		station_id = getIntent().getStringExtra("station_id");
		stationName = getIntent().getStringExtra("station_name");
		super.onCreate(arg0);
		mContext = this;
		setContentView(R.layout.bike_station_detail_2, false);
		mInflater = LayoutInflater.from(this);
		// The order matters. initViewPager fills requsetViews and noDataView and sets the info
		// widgets that setListener attaches to. getDataFromDB must come last because the fetch
		// code reads those maps.
		initBaseViews();
		initView();
		initViewPager();
		setListener();
		getDataFromDB();
	}


	private void initView() {
		mDetailFooter = (LinearLayout) findViewById(R.id.detail_footer);
		// Of the shared detail footer, only the share icon stays visible.
		mDetailFooter.findViewById(R.id.comment_img).setVisibility(View.GONE);
		mDetailFooter.findViewById(R.id.favor_img).setVisibility(View.GONE);
		mDetailFooter.findViewById(R.id.font_img).setVisibility(View.GONE);
		mShareImg = (ImageView) mDetailFooter.findViewById(R.id.share_img);
		mTagViewPager = (TagViewPagerLayout2) findViewById(R.id.tagViewPager);
		mTagViewPager.setOnViewPagerScrollListener(this);
		
		// Activity-level retry: it shows the loading layout again and re-runs the detail request.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				getData();
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void initViewPager(){
		// Cleared so a repeated call does not add the pages a second time.
		views.clear();
		NavigationAdapter tagAdapter = new NavigationAdapter(mContext, tagList);
		mTagViewPager.setTagAdapter(tagAdapter);
		View infoView = mInflater.inflate(R.layout.bike_station_detail_info, null);
		initInfoViews(infoView);
		views.add(infoView);
		
		View noticeView = mInflater.inflate(R.layout.bike_station_detail_notice, null);
		initNoticeViews(noticeView);
		views.add(noticeView);
		mTagViewPager.setViewPagerAdapter(new BikeStationDetailPagerAdapter(views));
		
		// The activity-level loading and failure layouts are hidden because each page has its own
		// pair, registered by initInfoViews and initNoticeViews.
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Per-page loading and failure layouts, keyed 0 for the info page and 1 for the notice page.
	 * get returns null for a page that has not been initialised yet.
	 */
	private Map<Integer,LinearLayout> requsetViews = new HashMap<Integer,LinearLayout>();
	private Map<Integer,LinearLayout> noDataView = new HashMap<Integer, LinearLayout>();
	
	private void initInfoViews(View v){
		mContentLayout = (LinearLayout) v
				.findViewById(R.id.content_layout);
		address = (TextView) v.findViewById(R.id.address);
		imgNum = (TextView) v.findViewById(R.id.img_num);
		companyName = (TextView) v.findViewById(R.id.company_name);
		time = (TextView) v.findViewById(R.id.data_line);
		hotLine = (TextView) v.findViewById(R.id.hotline);
		currentNum = (TextView) v.findViewById(R.id.currentnum);
		parkNum = (TextView) v.findViewById(R.id.park_num);
		indexPic = (ImageView) v.findViewById(R.id.bike_station_detail_info_photo);
		infoGo2ThereBtn = (Button) v.findViewById(R.id.go_there_btn);
		distanceTv = (TextView) v.findViewById(R.id.distance_tv);
		brief = (TextView) v.findViewById(R.id.brief);
		company_brief = (TextView) v.findViewById(R.id.company_brief);
		mMapView = (MapView) v.findViewById(R.id.bmapView);
		// The map only shows a marker: scrolling, rotation and zoom are turned off.
		mBaiduMapUtils = new BaiduMapUtils(mMapView);
		mBaiduMapUtils.setScrollEnable(false);
		mBaiduMapUtils.setRotateEnable(false);
		mBaiduMapUtils.setZoomEnable(false);
		mMapView.setClickable(true);
		mMapView.setFocusable(true);
		mMapView.setDuplicateParentStateEnabled(false);
		
        // These locals belong to the info page layout and shadow the inherited fields of the same
        // names. They are reached later only through the two maps.
        LinearLayout	mRequestLayout =  (LinearLayout)  v
                .findViewById(R.id.request_layout);
        LinearLayout	mLoadingFailureLayout =  (LinearLayout)  v
                .findViewById(R.id.loading_failure_layout);
		// On SDK level 10 or lower the page's loading layout starts hidden; on newer levels it
		// stays visible until showInfo2View hides it.
		if (Build.VERSION.SDK_INT <= 10) {
			mRequestLayout.setVisibility(View.GONE);
		}else {
			mRequestLayout.setVisibility(View.VISIBLE);
		}
		requsetViews.put(0, mRequestLayout);
		noDataView.put(0, mLoadingFailureLayout);
	}
	
	private void setListener() {
		
		infoGo2ThereBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				go2There();
			}
		});
		indexPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only after showInfo2View has built an index picture URL. The progress
				// dialog stays up until getBikeData's success callback dismisses it.
				if (!TextUtils.isEmpty(mIndexpicUrl)) {
					mProgressDialog = MMProgress.showProgressDlg(mContext, "",
							"正在加载...", false, true, null);
					getBikeData(station_id);
				}
			}
		});

		mShareImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Util.isConnected()) {
					showToast(getResources().getString(R.string.no_connection));
					return;
				}
				Bundle bundle = new Bundle();
				// The share text joins a label, stationName, sAddress, sBikeNum and an app-name
				// suffix, so it depends on showInfo2View having parsed the detail first.
				bundle.putString(
						"content",
						"【公共自行车网点】 "
								+ stationName
								+ " "
								+ sAddress
								+ sBikeNum
								+ " 分享自"
								+ getString(R.string.share_app_name_client));
				bundle.putString("pic_url", TextUtils.isEmpty(mIndexpicUrl) ? ""
						: mIndexpicUrl);
				ShareUtils.GoToShareActivity(mContext, bundle);
			}
		});

	}

	/**
	 * Full-size image URLs from the latest getBikeData success. Each success replaces the list
	 * before it is passed to the viewer.
	 */
	ArrayList<String> list = new ArrayList<>();

	/**
	 * 获取大图集合
	 * 
	 * @param id
	 *            车辆网点id
	 */
	private void getBikeData(String id) {
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
			return;
		}
		String url = Util.getUrl("get_station_img.php?station_id=" + id, null);
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {
					public void successResponse(final String t) {
						try {
							list = new ArrayList<String>();
							// Each array element becomes one URL by plain concatenation. For
							// example, host "h/", dir "d/", filepath "p/" and filename "a.jpg"
							// give "h/d/p/a.jpg".
							JSONArray arr = new JSONArray(t);
							for (int i = 0; i < arr.length(); i++) {
								JSONObject json = arr.getJSONObject(i);
								String host = json.getString("host");
								String dir = json.getString("dir");
								String filePath = json.getString("filepath");
								String filename = json.getString("filename");
								String path = host + dir + filePath + filename;
								list.add(path);
							}
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
								mProgressDialog.cancel();
							}
							// An implicit intent whose action is the package name plus ".viewimgs"
							// carries the URL list under "urls".
							Intent intent = new Intent(mContext.getPackageName()
									+ ".viewimgs");
							intent.putStringArrayListExtra("urls", list);
							startActivity(intent);
						} catch (Exception e) {
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {

					// A toast is shown only while a connection exists; when offline, the failure
					// passes silently.
					public void errorResponse(String error) {
						if (!Util.isConnected()) {
							return;
						}
						showToast(R.string.error_connection);
					}
				});

	}

	/**
	 * Needs a connection and parsed coordinates. distance may still be null when the detail had no
	 * usable distance.
	 */
	private void go2There() {
		if (!Util.isConnected()) {
			showToast(getResources().getString(R.string.no_connection));
			return;
		}
		if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(log)) {
			return;
		}
		Intent it = new Intent(mContext, Go2ThereActivity.class);
		it.putExtra("lat", lat);
		it.putExtra("log", log);
		it.putExtra("name", stationName);
		it.putExtra("distance", distance);
		startActivity(it);
	}
	
	
	private void getDataFromDB(){
		
		// The cache key is the full request URL, including BikeFragment.BIKE_LAT and BIKE_LNG. It
		// must be built exactly as in getData, or the lookup misses the entry that getData saves.
		String gkUrl = Util.getUrl("get_station_detail.php?station_id=" + station_id+"&baidu_latitude="+BikeFragment.BIKE_LAT+"&baidu_longitude="+BikeFragment.BIKE_LNG,null);
		DBDetailBean bean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, gkUrl);
		if (bean != null) {
			data = bean.getData();
		}
		// The live request runs whether or not a cached copy was found.
		getData();
	}

	private void getData() {
		final LinearLayout	mRequestLayout =  requsetViews.get(0);
		final LinearLayout	mLoadingFailureLayout = noDataView.get(0);
		
		final String gkUrl = Util.getUrl("get_station_detail.php?station_id="
				+ station_id+"&baidu_latitude="+BikeFragment.BIKE_LAT+"&baidu_longitude="+BikeFragment.BIKE_LNG, null);
		mDataRequestUtil.request(gkUrl, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String t) {
				if (!TextUtils.isEmpty(t)) {
					// The body is stored under gkUrl before it is parsed, so getDataFromDB can
					// find it on a later visit.
					Util.save(fdb, DBDetailBean.class, t, gkUrl);
					try {
						mRequestLayout.setVisibility(View.GONE);
						showInfo2View(t);
					} catch (Exception e) {
						e.printStackTrace();
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
					mRequestLayout.setVisibility(View.GONE);
					mContentLayout.setVisibility(View.GONE);
					// A tap on the failure layout re-runs getData, which also starts the notice
					// load again.
					mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							mLoadingFailureLayout.setVisibility(View.GONE);
							mRequestLayout.setVisibility(View.VISIBLE);
							mContentLayout.setVisibility(View.GONE);
							getData();
						}
					});
					}
				}else {
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
					mRequestLayout.setVisibility(View.GONE);
					mContentLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							mLoadingFailureLayout.setVisibility(View.GONE);
							mRequestLayout.setVisibility(View.VISIBLE);
							mContentLayout.setVisibility(View.GONE);
							getData();
						}
					});
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				if (!Util.isConnected()) {
					showToast(getResources().getString(R.string.no_connection));
				}else{
					showToast(getResources().getString(R.string.error_connection));
				}
				// With a cached copy the info page still shows data after a network error; without
				// one the failure layout offers a retry.
				if (!TextUtils.isEmpty(data)) {
					showInfo2View(data);
				}else {
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
					mRequestLayout.setVisibility(View.GONE);
					mContentLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							mLoadingFailureLayout.setVisibility(View.GONE);
							mRequestLayout.setVisibility(View.VISIBLE);
							mContentLayout.setVisibility(View.GONE);
							getData();
						}
					});
				}
			}
		});
		
		// The notice load starts right after the detail request is issued, without waiting for its
		// callbacks.
		getNoticeDataFromDB();
	}

	/**
	 * Only the first element of the JSON array is used. Several fields are kept for other methods:
	 * stationName, sAddress, sBikeNum, distance, lat, log and mIndexpicUrl.
	 */
	private void showInfo2View(String data) {
		LinearLayout	mRequestLayout =  requsetViews.get(0);
		mRequestLayout.setVisibility(View.GONE);
		mContentLayout.setVisibility(View.VISIBLE);
		try {
			JSONArray array = new JSONArray(data);
			JSONObject obj = array.getJSONObject(0);
			stationName = JsonUtil.parseJsonBykey(obj, "name");
			setTitle(stationName);
			sAddress = "地址:" + JsonUtil.parseJsonBykey(obj, "address");
			address.setText(sAddress);
			String num = JsonUtil.parseJsonBykey(obj, "img_num");
			// The image count badge appears only for counts above one: an empty value, "0" or "1"
			// hides it, while "5" shows 5 with a suffix.
			if (!TextUtils.isEmpty(num) && !"0".equals(num) && !"1".equals(num)) {
				imgNum.setVisibility(View.VISIBLE);
				imgNum.setText(JsonUtil.parseJsonBykey(obj, "img_num") + "张");
			}else {
				imgNum.setVisibility(View.GONE);
			}
			brief.setText(JsonUtil.parseJsonBykey(obj, "brief"));
			// Both an empty value and the literal text "null" hide the distance row. In that case
			// the distance field is not updated.
			if (!TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj, "distance")) && !"null".equals(JsonUtil.parseJsonBykey(obj, "distance"))) {
				distance = JsonUtil.parseJsonBykey(obj, "distance");
				distanceTv.setText(distance);
				findViewById(R.id.distance_layout).setVisibility(View.VISIBLE);
			}else {
				findViewById(R.id.distance_layout).setVisibility(View.GONE);
			}
			companyName.setText("运营单位："
					+ JsonUtil.parseJsonBykey(obj, "company_name"));
			company_brief.setText(JsonUtil.parseJsonBykey(obj, "company_brief"));
			time.setText("数据更新于："
					+ JsonUtil.parseJsonBykey(obj, "dateline"));
			String cNumc = JsonUtil.parseJsonBykey(obj, "currentnum");
			String pNumc = JsonUtil.parseJsonBykey(obj, "park_num");
			// An empty count becomes "0". The number is wrapped in a font color tag that
			// Html.fromHtml renders.
			String cNum = "可借车数：<font color=#f5ad1a>" + (TextUtils.isEmpty(cNumc) ? "0" : cNumc) + "</font>";
			String pNum = "可停车位：<font color=#f5ad1a>" + (TextUtils.isEmpty(pNumc) ? "0" : pNumc) + "</font>";
			currentNum.setText(Html.fromHtml(cNum));
			parkNum.setText(Html.fromHtml(pNum));
			sBikeNum = "，现有可借车数" + (TextUtils.isEmpty(cNumc) ? "0" : cNumc)
					+ "辆，可停车位" + (TextUtils.isEmpty(pNumc) ? "0" : pNumc)
					+ "个。";
			hotLine.setText("服务热线："
					+ JsonUtil.parseJsonBykey(obj, "customer_hotline"));
			// lat and log must be assigned before setMapData, which reads them to place the
			// marker.
			lat = JsonUtil.parseJsonBykey(obj, "latitude");
			log = JsonUtil.parseJsonBykey(obj, "longitude");
			String company_id = JsonUtil.parseJsonBykey(obj, "company_id");
			setMapData(company_id);

			try {
				// If there is no indexpic object, getJSONObject throws. The inner catch keeps the
				// rest of the page filled, and mIndexpicUrl stays empty, so tapping the photo does
				// nothing.
				JSONObject imgObj = obj.getJSONObject("indexpic");
				if (imgObj != null) {
					mIndexpicUrl = JsonUtil.parseJsonBykey(imgObj, "host")
							+ JsonUtil.parseJsonBykey(imgObj, "dir")
							+ JsonUtil.parseJsonBykey(imgObj, "filepath")
							+ JsonUtil.parseJsonBykey(imgObj, "filename");
					ImageLoaderUtil.loadingImg(mContext, mIndexpicUrl, indexPic,
							R.drawable.default_pic_210x300, Util.toDip(100), Util.toDip(150));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Without both coordinates, no marker is added.
	 */
	private void setMapData(String id) {
		if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(log))
			return;

		mBaiduMapUtils.addSingleMapMarker(lat, log, getIcon(id), null);
	}

	/**
	 * company_id "1" selects marker 1. Any other value, including empty, selects marker 2.
	 */
	private BitmapDescriptor getIcon(String id) {
		if (TextUtils.isEmpty(id)) {
			return BitmapDescriptorFactory.fromResource(R.drawable.bike_map_marker_2);
		}
		return id.equals("1") ? BitmapDescriptorFactory.fromResource(R.drawable.bike_map_marker_1) : BitmapDescriptorFactory.fromResource(R.drawable.bike_map_marker_2);
		
	}

	
	private void getNoticeDataFromDB(){
		// The notice URL is both the cache key and the request URL, as in getDataFromDB.
		String noticsUrl = Util.getUrl("get_notice.php?station_id="
				+ station_id, null);
		
		DBDetailBean bean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, noticsUrl);
		if (bean != null) {
			noticeData = bean.getData();
		}
		getNoticeData();
	}
	
	private void getNoticeData() {
		
		// Uses the notice page's layouts, registered under key 1 by initNoticeViews.
		final LinearLayout	mRequestLayout =  requsetViews.get(1);
		final LinearLayout	mLoadingFailureLayout = noDataView.get(1);
		String noticsUrl = Util.getUrl("get_notice.php?station_id="
				+ station_id, null);
		mDataRequestUtil.request(noticsUrl, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String t) {
				// An empty body and the literal text "null" are both treated as no notices, which
				// shows the failure layout.
				if (!TextUtils.isEmpty(t) && !t.equals("null")) {
					try {
						mRequestLayout.setVisibility(View.GONE);
						setNoticeData(t);
					} catch (Exception e) {
						e.printStackTrace();
					
						
						mLoadingFailureLayout.setVisibility(View.VISIBLE);
						mRequestLayout.setVisibility(View.GONE);
						mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								mLoadingFailureLayout.setVisibility(View.GONE);
								mRequestLayout.setVisibility(View.VISIBLE);
								getNoticeData();
							}
						});
					}
				}else {
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							mLoadingFailureLayout.setVisibility(View.GONE);
							mRequestLayout.setVisibility(View.VISIBLE);
							getNoticeData();
						}
					});
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				// Ends the pull-to-refresh animation that onRefresh may have started.
				noticeListView.stopRefresh();
				if (!Util.isConnected()) {
					showToast(getResources().getString(R.string.no_connection));
				}else{
					showToast(getResources().getString(R.string.error_connection));
				}
				
				// Cached notices are put into the list, and the failure layout is still shown
				// afterwards so a retry stays available.
				if (!TextUtils.isEmpty(noticeData)) {
					try {
						setNoticeData(noticeData);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				mLoadingFailureLayout.setVisibility(View.VISIBLE);
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						mLoadingFailureLayout.setVisibility(View.GONE);
						mRequestLayout.setVisibility(View.VISIBLE);
						getNoticeData();
					}
				});
			}
		});

	}

	/**
	 * Parses the notice list, binds a new adapter on each call, and stops the refresh indicator
	 * one second later. The refresh time is the current epoch milliseconds as text. Pull-to-load
	 * is turned off when fewer than 20 notices arrive.
	 */
	private void setNoticeData(String data) throws Exception {
		LinearLayout	mRequestLayout =  requsetViews.get(1);
		mRequestLayout.setVisibility(View.GONE);
		ArrayList<BikeBean> list = JsonUtil.getBikeList(data);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				noticeListView.stopRefresh();
			}
		}, 1000);
		noticeListView.setRefreshTime(System.currentTimeMillis() + "");
		BaseAdapter adapter = new StationNoticeAdapter(list);
		noticeListView.setAdapter(adapter);
		if (list.size() < 20) {
			noticeListView.setPullLoadEnable(false);
		}
	}

	private XListView noticeListView;

	/**
	 * Registers the notice page's layouts under key 1. Pull-to-refresh re-requests the notices,
	 * and load-more does nothing.
	 */
	private void initNoticeViews(View v) {
		noticeListView = (XListView) v.findViewById(R.id.notice_listview);
		
		LinearLayout	mRequestLayout =  (LinearLayout)  v
                .findViewById(R.id.request_layout);
        LinearLayout mLoadingFailureLayout =  (LinearLayout)  v
                .findViewById(R.id.loading_failure_layout);
		
		requsetViews.put(1, mRequestLayout);
		noDataView.put(1, mLoadingFailureLayout);
        
        

		if (!Util.isConnected()) {

		}
		noticeListView.setDividerHeight(0);
		noticeListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				getNoticeData();
			}

			@Override
			public void onLoadMore() {

			}
		});
	}

	@Override
	public void onPageChangeListener(int position) {
		if(position == 0){
			isCanScrollToRight = true;
		}else{
			isCanScrollToRight = false;
		}
	}


	class StationNoticeAdapter extends BaseAdapter {

		private ArrayList<BikeBean> list;

		public StationNoticeAdapter(ArrayList<BikeBean> list) {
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
			// The item id is the notice's dataId parsed as a long. A non-numeric id throws
			// NumberFormatException.
			return Long.parseLong(list.get(position).getDataId());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.bike_station_detail_notice_list_item, null);
				holder = new ViewHolder();
				holder.mNoticeTextTv = (TextView) convertView
						.findViewById(R.id.notice_text);
				holder.mNoticeTimeTv = (TextView) convertView
						.findViewById(R.id.notice_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final BikeBean bean = list.get(position);
			holder.mNoticeTextTv.setText(bean.getTitle());
			// create_time is taken as epoch seconds; appending "000" turns it into milliseconds,
			// so "1500000000" becomes 1500000000000 before formatting as month and day.
			String time = new SimpleDateFormat("MM-dd").format(new Date(Long.parseLong(bean.getCreate_time()+"000")));
			if (!TextUtils.isEmpty(time)) {
				String month = time.split("-")[0];
				String s = time.split("-")[1];
				// The leading zero is removed from each part: a month part of 03 becomes 3 and 11
				// stays 11, and the day part is handled the same way.
				holder.mNoticeTimeTv.setText((Integer.parseInt(month) < 10 ? month.charAt(1) : month) + "月" + (Integer.parseInt(s) < 10 ? s.charAt(1) : s) + "日");
			}
			// Tapping a row opens BikeNoticeDetailActivity with that notice's dataId as
			// "notice_id".
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,
							BikeNoticeDetailActivity.class);
					intent.putExtra("notice_id", bean.getDataId());
					mContext.startActivity(intent);
				}
			});

			return convertView;
		}
		

		class ViewHolder {
			TextView mNoticeTextTv;
			TextView mNoticeTimeTv;
		}

	}

	/**
	 * The map view's lifecycle is forwarded through mBaiduMapUtils before the base class runs its
	 * own pause, resume and destroy steps.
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
	public void left2Right() {
		if(isCanScrollToRight){
			super.left2Right();
		}
	}
	
	/**
	 * Pages come from a fixed list of prebuilt views. instantiateItem adds the view at the
	 * position and tags it with that index, and isViewFromObject compares by identity.
	 * POSITION_NONE makes the pager recreate every page whenever the data set changes.
	 */
	private class BikeStationDetailPagerAdapter extends PagerAdapter {

		private List<View> views;

		public BikeStationDetailPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views == null ? 0 : views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Removes the page's view from the pager. The views stay in the list, so they can be added
		 * again later.
		 */
		@Override
		public void destroyItem(View collection, final int position,
				Object view) {
			((ViewPager) collection).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View collection, int position) {

			views.get(position).setTag(position);
			((ViewPager) collection).addView(views.get(position));

			return views.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}

	}
	

}
