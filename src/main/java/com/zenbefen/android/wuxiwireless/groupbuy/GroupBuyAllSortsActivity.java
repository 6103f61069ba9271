/*
 * Shows the group-buy category list, first from a local cache and then from the network. Shortly
 * after each onStart, loadDataListFromDB reads the cached response stored under the category URL
 * and renders it through setDataToView. It then always calls loadDataListFromNet, and a valid
 * network response overwrites that cache entry and re-renders the list. Pull-to-refresh repeats
 * the network load, while load-more requests the next page with the adapter's current count as the
 * offset and appends the result. The failure layout appears only when a request fails before any
 * data has been shown, and tapping it retries.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.GroupBuyCategoryBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;

/**
 * 团购全部分类
 */
public class GroupBuyAllSortsActivity extends BaseDetailActivity implements XListView.IXListViewListener {

	/**
	 * Filled by Injection.init(this) in onCreate; it must not be used before that call.
	 */
	@InjectByName
	private XListView mlistView ;
	/**
	 * Replaced by each setDataToView call that has data, and null until the first successful
	 * render. errorResponse checks it to decide whether to show the failure layout, and
	 * loadDataMore reads its count as the paging offset.
	 */
	private GroupBuyAllSortsAdapter adapter;
	private ArrayList<GroupBuyCategoryBean> allList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupbuy_main_layout);
		actionBar.setTitle("全部分类");
		
		//注解初始化
		Injection.init(this);
		initBaseViews();
		
		// mlistView is only usable here because Injection.init has already run.
		mlistView.setXListViewListener(this);
		mlistView.setDividerHeight(0);
		// The failure view doubles as a retry button that repeats the network load.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDataListFromNet();
			}
		});
	}
	
	@Override
	public void initActionBar() {
		super.initActionBar();
		actionBar.setBackgroundColor(getResources().getColor(R.color.main_color));
		actionBar.setTitleColor(Color.parseColor("#ffffff"));
		actionBar.removeMenu(-2);
		actionBar.setActionView(R.drawable.navbar_icon_white_3x);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The handler is created on the main thread, so the cache load runs there 200 ms later.
		// onStart fires every time the screen becomes visible, so the list is reloaded each time.
		new Handler(){
			@Override
			public void handleMessage(Message msg) {
				loadDataListFromDB();
			}
		}.sendEmptyMessageDelayed(0, 200L);
	}
	
	/**
	 * 加载数据库
	 */
	public void loadDataListFromDB(){
		String url = Util.getUrlForShake("http://groupbuy.example/index.php?m=Apigroupbuy&c=category&a=category_all",null);
		// The cache entry is keyed by the same URL that loadDataListFromNet saves under, so both
		// must build it identically.
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if(bean != null){
			try {
				// Shows the pull-down progress header, sized as 60 scaled by Variable.DESITY,
				// while the network request that follows is in flight.
				mlistView.showRefreshProgress((int)(60 * Variable.DESITY));
				setDataToView(bean.getData(), bean.getSave_time());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Runs whether or not a cache hit was shown, so cached data is always followed by a fresh
		// fetch.
		loadDataListFromNet();
	}
	
	/**
	 * 把得到的数据加载到视图上
	 */
	private void setDataToView(String res, String time){
		try {
			// A parse failure is caught below and leaves the current list and loading layout as
			// they were.
			allList = JsonUtil.getJsonList(res, GroupBuyCategoryBean.class);
			
			mRequestLayout.setVisibility(View.GONE);
			// A null or empty result keeps the previous adapter and refresh state unchanged.
			if(allList != null && allList.size() > 0){
				adapter = new GroupBuyAllSortsAdapter(mContext, allList);
				mlistView.setAdapter(adapter);
				mlistView.setRefreshTime(time);
				mlistView.stopRefresh();
				// A first page shorter than Variable.DEFAULT_COUNT is treated as the whole list.
				// For example, if the count were 20, then 12 categories would disable load-more
				// and 20 would enable it.
				if (allList.size() < Variable.DEFAULT_COUNT) {
					mlistView.setPullLoadEnable(false);
				}else{
					mlistView.setPullLoadEnable(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载网络
	 */
	public void loadDataListFromNet(){
		
		String url = Util.getUrlForShake("http://groupbuy.example/index.php?m=Apigroupbuy&c=category&a=category_all",null);
		
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener(){
			@Override
			public void successResponse(String res) {
				mlistView.stopRefresh();
				mlistView.stopLoadMore();
				
				// Only responses that pass ValidateHelper are cached and shown, and the current
				// time in milliseconds becomes the refresh label.
				if(ValidateHelper.isHogeValidData(mContext, res, false)){
					Util.save(fdb, DBListBean.class, res, url);
					setDataToView(res,System.currentTimeMillis()+"");
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				if(Util.isConnected()){
					showToast(R.string.error_connection); 
				}else{
					showToast(R.string.no_connection);
				}
				 
				mlistView.stopRefresh();
				mlistView.stopLoadMore();
				
				// When cached or earlier data is already on screen it stays; only an empty screen
				// switches to the failure view.
				if (adapter == null) {
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * 加载更多
	 */
	private void loadDataMore(){
		// The offset is the number of rows already held, so each page starts after the last
		// appended item.
		String url = Util.getUrlForShake("http://groupbuy.example/index.php?m=Apigroupbuy&c=category&a=category_all&offset=" + adapter.getCount(),null);
		
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener(){
			@Override
			public void successResponse(String res) {
				mlistView.stopRefresh();
				mlistView.stopLoadMore();
				ArrayList<GroupBuyCategoryBean> list = JsonUtil.getJsonList(res, GroupBuyCategoryBean.class);
				// An empty page ends paging by disabling pull-to-load.
				if(list.size() == 0){
					mlistView.setPullLoadEnable(false);
				}else{
					adapter.appendData(list);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				if(Util.isConnected()){
					showToast(R.string.error_connection); 
				}else{
					showToast(R.string.no_connection);
				}
				 
				mlistView.stopRefresh();
				mlistView.stopLoadMore();
			}
		});
	}
	
	@Override
	public void onRefresh() {
		loadDataListFromNet();
	}

	@Override
	public void onLoadMore() {
		loadDataMore();
	}

}
