/*
 * Shows one bike region as two swipeable tabbed pages, a station list at index 0 and a notice list
 * at index 1, each with its own pull-to-refresh XListView. For a page, loadDataFromDB first shows
 * any response cached in the database under the request URL, then loadDataFromNet fetches fresh
 * data, saves it and rebuilds the page through showData2View. Page state is kept in maps keyed by
 * page index, and url_ids maps each request URL back to its page index so the callbacks can find
 * the right views. requestId and mListView follow the selected page, and refresh and load-more act
 * on them.
 */
package com.zenbefen.android.wuxiwireless.bike;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.BikeBean;
import com.zenbefen.android.library.basewx.bean.DBDetailBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.widget.tab_viewpager.TagViewPagerLayout2;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.adapter.NavigationAdapter;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BikeRegionDetailActivity extends BaseDetailActivity implements TagViewPagerLayout2.OnViewPagerScrollListener, XListView.IXListViewListener, XListView.OnXScrollListener{
	private TagViewPagerLayout2 mTagViewPager;
	private XListView mListView;
	private BikeListAdapter baseAdapter;
	/**
	 * Tab labels, whose order fixes the page indexes: index 0 is the station page and index 1 the
	 * notice page, matching the switches in the load methods.
	 */
	private ArrayList<String> tagList = new ArrayList<String>(){
		{
			add("离我最近");
			add("站点公告");
		}
	};
	private ArrayList<View> views = new ArrayList<>();
	/**
	 * Per-page loading and failure layouts, keyed by page index and filled in setTag2View; the
	 * load methods look them up by index, so they must be filled before any load runs.
	 */
	private Map<Integer,LinearLayout> requsetViews = new HashMap<>();
	private Map<Integer,LinearLayout> noDataView = new HashMap<>();
	private Map<Integer,XListView> xlistViews = new HashMap<>();
	/**
	 * Maps each request URL to the page index it was built for, so showData2View and the callbacks
	 * can go from a URL back to that page's views.
	 */
	private Map<String,Integer> url_ids = new HashMap<>();
	/**
	 * Adapter per page index, set once data has been shown; onPageChangeListener loads a page only
	 * when it has no entry yet.
	 */
	private Map<Integer,BikeListAdapter> adapterMap = new HashMap<>();
	/**
	 * Whether a URL's page was filled from the cache; on a network error, a page with cached data
	 * keeps its list instead of showing the failure layout.
	 */
	private Map<String,Boolean> isFromDBByUrlMap = new HashMap<>();
	/**
	 * Index of the selected page; onRefresh and onLoadMore reload that page.
	 */
	private int requestId = 0;
	private String region_id="",region_name="";
	// URL of the most recent network request; the response callbacks use their own copy
	private String url = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate, so region_id and region_name are already set
		// for base-class setup and for initActionBar, which titles the screen with region_name.
		region_id = getIntent().getStringExtra("region_id");
		region_name = getIntent().getStringExtra("region_name");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bike_station_detail_2,false);
		initBaseViews();
		initView();
		// Building the pages is posted 200 ms later on a Handler instead of being run inline.
		new Handler(){
			public void handleMessage(Message msg) {
				setTag2View();
			}
		}.sendEmptyMessageDelayed(0, 200);
	}
	
	private void initView() {
		mTagViewPager = (TagViewPagerLayout2) findViewById(R.id.tagViewPager);
		mTagViewPager.setOnViewPagerScrollListener(this);
	}
	@Override
	public void initActionBar() {
		super.initActionBar();
		
		setTitle(region_name);
	}
	
	/**
	 * True only while page 0 is selected; left2Right uses it to pass the call to the base class
	 * only from the first page.
	 */
	private boolean isCanScrollToRight = true;
	@Override
	public void onPageChangeListener(final int position) {
		if(position == 0){
			isCanScrollToRight = true;
		}else{
			isCanScrollToRight = false;
		}
		// Rebinding the listeners to the selected page's list sends its pull-to-refresh and
		// load-more callbacks here, with requestId naming this page.
		requestId = position;
		mListView = xlistViews.get(position);
		mListView.setXListViewListener(this);
		mListView.setOnScrollListener(this);
		// A page that already has an adapter has shown data and is not reloaded on return;
		// otherwise it loads after a 200 ms delay.
		if(adapterMap.get(position) == null){
			new Handler(){
				public void handleMessage(Message msg) {
					loadDataFromDB(position);
				}
			}.sendEmptyMessageDelayed(0, 200);
		}
	}
	
	/**
	 * Inflates one view per tab and records each page's list, loading layout and failure layout by
	 * index. The pager adapter is set only after that, so instantiateItem finds every view in
	 * views. The activity-level loading and failure layouts are hidden because each page has its
	 * own.
	 */
	private void setTag2View() {
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		
		views.clear();
		NavigationAdapter tagAdapter = new NavigationAdapter(mContext, tagList);
		mTagViewPager.setTagAdapter(tagAdapter);
		int count = tagList.size();
		for(int i = 0; i < count; i++){
			View view = LayoutInflater.from(mContext).inflate(R.layout.bike_listview_layout, null);
			XListView listView = (XListView) view.findViewById(R.id.tag_listView);
			LinearLayout requestLayout = (LinearLayout) view.findViewById(R.id.request_layout);
			LinearLayout noDataLayout = (LinearLayout) view.findViewById(R.id.loading_failure_layout);
			
			// Page 0 is shown first, so its list becomes mListView and receives the refresh and
			// load-more callbacks.
			if(i == 0){
				mListView = listView;
				mListView.setXListViewListener(this);
				mListView.setOnScrollListener(this);
			}
			xlistViews.put(i, listView);
			requsetViews.put(i, requestLayout);
			noDataView.put(i, noDataLayout);
			views.add(view);
			
			requestId = 0;
			loadDataFromDB(0);
		}
		BikeViewPagerAdapter adapter = new BikeViewPagerAdapter();
		mTagViewPager.setViewPagerAdapter(adapter);
	}

	/**
	 * Cache-first load for a page. With no cached bean it either shows the failure layout when
	 * offline or goes to the network. With a cached bean it shows that data at once and still
	 * refreshes from the network.
	 */
	private void loadDataFromDB(final int id) {
		String url = "";
		switch(id){
		case 0:
			url = Util.getUrl("get_station.php?baidu_latitude=" + BikeFragment.BIKE_LAT + "&baidu_longitude=" + BikeFragment.BIKE_LNG+"&region_id="+region_id, null);
			break;
		case 1:
			url = Util.getUrl("get_notice.php?baidu_latitude=" + BikeFragment.BIKE_LAT + "&baidu_longitude=" + BikeFragment.BIKE_LNG+"&region_id="+region_id, null);
			break;
		}
		// Registered before the lookup so showData2View and the response callbacks can turn this
		// URL back into the page id.
		url_ids.put(url, id);
		DBDetailBean bean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, url);
		final LinearLayout requestLayout = requsetViews.get(id);
		final LinearLayout noDataLayout = noDataView.get(id);
		// No cached response and offline: the page shows its failure layout, and a tap shows the
		// loading layout again and reruns this method after 200 ms, rechecking both the cache and
		// the connection.
		if(bean == null){
			isFromDBByUrlMap.put(url, false);
			if(!Util.isConnected()){
				showToast(getResources().getString(R.string.no_connection));
				requestLayout.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
				noDataLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						requestLayout.setVisibility(View.VISIBLE);
						noDataLayout.setVisibility(View.GONE);
						new Handler(){
							public void handleMessage(Message msg) {
								loadDataFromDB(id);
							}
						}.sendEmptyMessageDelayed(0, 200);
					}
				});
			}else{
				loadDataFromNet(id);
			}
		}else{
			isFromDBByUrlMap.put(url, true);
			// The cached copy is shown with its saved time as the refresh time, and the refresh
			// indicator stays up while the network call runs.
			showData2View(bean.getData(),url,bean.getSave_time());
			mListView.showRefreshProgress((int)(60*Variable.DESITY));
			requestLayout.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			loadDataFromNet(id);
		}
	}
	
	/**
	 * Writes the shared url field, but the callbacks read requestUrl, so each response uses the URL
	 * of its own request.
	 */
	private void loadDataFromNet(final int id) {
		switch(id){
		case 0:
			url = Util.getUrl("get_station.php?baidu_latitude=" + BikeFragment.BIKE_LAT + "&baidu_longitude=" + BikeFragment.BIKE_LNG+"&region_id="+region_id, null);
			break;
		case 1:
			url = Util.getUrl("get_notice.php?baidu_latitude=" + BikeFragment.BIKE_LAT + "&baidu_longitude=" + BikeFragment.BIKE_LNG+"&region_id="+region_id, null);
			break;
		}
		url_ids.put(url, id);
		final String requestUrl = url;
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String data) {
				// An empty body is neither saved nor shown, so the page keeps what it had.
				if (!TextUtils.isEmpty(data)) {
					// Saved under the request URL, so the next loadDataFromDB for this page finds
					// it; the refresh time passed on is the current time in milliseconds as a
					// string.
					Util.save(fdb, DBDetailBean.class, data, requestUrl);
					showData2View(data, requestUrl, System.currentTimeMillis()+"");
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				// The toast tells being offline apart from a failed request made while connected.
				if (!Util.isConnected()) {
					showToast(getResources().getString(R.string.no_connection));
				} else {
					showToast(getResources().getString(R.string.error_connection));
				}
				mListView.stopRefresh();
				
				// Only a page without cached data shows the failure layout, and a null entry
				// counts as not cached. Its retry tap goes straight to the network, using the page
				// index looked up from the request URL.
				if(!Boolean.TRUE.equals(isFromDBByUrlMap.get(requestUrl))){
					final LinearLayout mFailureLayout = noDataView.get(url_ids.get(requestUrl));
					final LinearLayout mRequestLayout = requsetViews.get(url_ids.get(requestUrl));
					mRequestLayout.setVisibility(View.GONE);
					mFailureLayout.setVisibility(View.VISIBLE);
					mFailureLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mRequestLayout.setVisibility(View.VISIBLE);
							mFailureLayout.setVisibility(View.GONE);
							loadDataFromNet(url_ids.get(requestUrl));
						}

					});
				}
			}
		});
	}
	/**
	 * Looks up the page's views through url_ids, hides its loading and failure layouts, and
	 * replaces its adapter with a new one built from the parsed data, so each call shows the whole
	 * response instead of appending. Example: a URL registered for page 1 yields a
	 * BikeNoticeListAdapter set on xlistViews.get(1).
	 */
	private void showData2View(final String data, String url,String time) {
		LinearLayout requestLayout = requsetViews.get(url_ids.get(url));
		LinearLayout noDataLayout = noDataView.get(url_ids.get(url));
		XListView mListView = xlistViews.get(url_ids.get(url));
		requestLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		
		try {
			ArrayList<BikeBean> list = JsonUtil.getBikeList(data);
			int id = url_ids.get(url);
			switch(id){
			case 0:
				baseAdapter = new BikeStationListAdapter(mContext, list);
				break;
			case 1:
				baseAdapter = new BikeNoticeListAdapter(mContext, list);
				break;
			}
			adapterMap.put(id, baseAdapter);
			mListView.setAdapter(baseAdapter);
			mListView.setRefreshTime(time);
			mListView.stopRefresh();
			// A short response means no more items. With 12 stations, 12 < 20 turns
			// pull-to-load-more off; with exactly 20 it stays on.
			if(list.size() < 20){
				mListView.setPullLoadEnable(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Empty scroll callbacks required by the listener interfaces.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	@Override
	public void onXScrolling(View view) {
		
	}
	
	@Override
	public void onRefresh() {
		// Pull-to-refresh on the selected page skips the cache and goes straight to the network.
		loadDataFromNet(requestId);
	}
	@Override
	public void onLoadMore() {
		loadMoreDataFromNet(requestId);
	}
	
	/**
	 * Asks for the next batch, with the offset set to the number of rows already shown on the
	 * selected list: with 20 stations shown, the request carries offset=20.
	 */
	private void loadMoreDataFromNet(final int id) {
		switch(id){
		case 0:
			url = Util.getUrl("get_station.php?baidu_latitude=" + BikeFragment.BIKE_LAT + "&baidu_longitude=" + BikeFragment.BIKE_LNG+"&region_id="+region_id+"&offset="+mListView.getAdapter().getCount(), null);
			break;
		case 1:
			url = Util.getUrl("get_notice.php?baidu_latitude=" + BikeFragment.BIKE_LAT + "&baidu_longitude=" + BikeFragment.BIKE_LNG+"&region_id="+region_id+"&offset="+mListView.getAdapter().getCount(), null);
			break;
		}
		url_ids.put(url, id);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String data) {
				// The footer is stopped before parsing, so it also ends when the body is empty or
				// fails to parse.
				mListView.stopLoadMore();
				if(!TextUtils.isEmpty(data)) {
					try {
						ArrayList<BikeBean> list = JsonUtil.getBikeList(data);
						// Appends to the adapter of the page that asked for more.
						BikeListAdapter adapter = adapterMap.get(id);
						adapter.addItems(list);
						if(list != null){
							// Fewer than 20 new items means the end was reached, so further
							// load-more is turned off.
							if(list.size() < 20){
								mListView.setPullLoadEnable(false);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} ,new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String error) {
				if(!Util.isConnected()){
					showToast(getResources().getString(R.string.no_connection));
				}else{
					showToast(getResources().getString(R.string.error_connection));
				}
				// Ends the footer's loading state; the rows already shown are kept.
				mListView.stopLoadMore();
			}
		});
	}
	
	@Override
	public void left2Right() {
		// Delegates to the base class only while page 0 is selected; on page 1 the call does
		// nothing.
		if(isCanScrollToRight){
			super.left2Right();
		}
	}
	
	/**
	 * Serves the views built in setTag2View as pages. Each view is its own page key, which
	 * isViewFromObject compares by identity.
	 */
	private class BikeViewPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// A position inside views removes the stored view; any other position falls back to
			// the object that instantiateItem returned.
			if(position < views.size()){
				((ViewPager) container).removeView(views.get(position));
			}else{
				((ViewPager) container).removeView((View)object);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			// The same inflated views are reused across create and destroy cycles, so a view is
			// added only if it has no parent, because adding a child that already has a parent
			// throws.
			if(view.getParent() == null){
				((ViewPager) container).addView(view, 0);
			}
			return view;
		}
		
	}
}
