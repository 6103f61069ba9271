/*
 * Shows two tabs of member tasks, labelled as pending and completed, each one a pull-to-refresh
 * list on its own pager page. loadTag builds one page per tab and stores that page's list, adapter
 * and request, failure and empty layouts in maps keyed by tab index, then fetches the first tab.
 * loadDataListFromNet pages through the member_task_list endpoint for the tab held in current_pos,
 * sending that index as is_complate. Its callbacks, or showListData, fill the adapter and pick
 * which of the three status layouts is visible. onPageChangeListener updates current_pos, so it
 * must run before any refresh or load-more for a newly shown tab is requested.
 */
package com.zenbefen.android.wuxiwireless.setting;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.widget.tab_viewpager.TagViewPagerLayout2;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.adapter.MyMissionAdapter;
import com.zenbefen.android.wuxiwireless.adapter.NavigationAdapter;
import com.zenbefen.android.wuxiwireless.bean.MyMisssionBean;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyMissionActivity extends BaseDetailActivity implements TagViewPagerLayout2.OnViewPagerScrollListener, XListView.IXListViewListener {
	private TagViewPagerLayout2 mTagViewPager;

	String url;
	/**
	 * Tab labels; a label's index is also the map key and the is_complate value sent to the
	 * server.
	 */
	private ArrayList<String> tag_list = new ArrayList<String>();
	/**
	 * This map, the four below it and mViews share the tab index as key and are filled once in
	 * loadTag, so every get(pos) expects pos to be 0 or 1.
	 */
	private Map<Integer, XListView> mXListViewMap = new HashMap<Integer, XListView>();
	private Map<Integer, LinearLayout> mRequestLayoutMap = new HashMap<Integer, LinearLayout>();
	private Map<Integer, LinearLayout> mFailureLayoutMap = new HashMap<Integer, LinearLayout>();
	private Map<Integer, RelativeLayout> mEmptyLayoutMap = new HashMap<Integer, RelativeLayout>();
	private Map<Integer, MyMissionAdapter> adapterMap = new HashMap<Integer, MyMissionAdapter>();
	private ArrayList<View> mViews = new ArrayList<View>();

	/**
	 * Index of the visible tab, which picks both the server filter and the adapter whose size
	 * gives the paging offset.
	 */
	private int current_pos = 0;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_tabpager_layout);
		// The layout must be set before views are looked up, and loadTag needs mTagViewPager from
		// initView, so these calls keep this order.
		initBaseViews();


		initView();
		loadTag();

	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("任务箱");
	}


	private void initView(){

		mTagViewPager = (TagViewPagerLayout2)findViewById(R.id.tagViewPager);
		mTagViewPager.setOnViewPagerScrollListener(this);
		mTagViewPager.hideEmptyHeaderView();
		
	};

	private void loadTag(){

		tag_list.add("待完成的任务");
		tag_list.add("已完成的任务");


		NavigationAdapter tag_adapter = new NavigationAdapter(mContext, tag_list);
		mTagViewPager.setTagAdapter(tag_adapter);


		int tagCount = tag_list.size();
		for(int i=0;i<tagCount;i++){

			// Inflated with no parent because NewsViewPagerAdapter attaches the page to the pager
			// later, in instantiateItem.
			View view = LayoutInflater.from(mContext).inflate(R.layout.news_tag_viewpager_layout, null);
			XListView mListView = (XListView)view.findViewById(R.id.tag_listView);
			final LinearLayout mRequestLayout = (LinearLayout)view.findViewById(R.id.request_layout);
			final LinearLayout mFailureLayout = (LinearLayout)view.findViewById(R.id.loading_failure_layout);
			final RelativeLayout mNoDataLayout = (RelativeLayout)view.findViewById(R.id.no_data_layout);
			TextView textView = (TextView) view.findViewById(R.id.no_data_textview);
			textView.setText("没有相关任务");
			// Tapping the failure view swaps it for the request view and starts a fresh first-page
			// load.
			mFailureLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mRequestLayout.setVisibility(View.VISIBLE);
					mFailureLayout.setVisibility(View.GONE);
					mNoDataLayout.setVisibility(View.GONE);

					loadDataListFromNet(true);
				}
			});

			// Only the first list gets the refresh listener here; onPageChangeListener attaches it
			// to the other list when that tab is shown.
			if(i == 0){
				mListView.setXListViewListener(this);
			}	
			// The adapter flag is false only for tab 0.
			MyMissionAdapter adapter = new MyMissionAdapter(mContext, i != 0);	
			mListView.setAdapter(adapter);

			mXListViewMap.put(i, mListView);
			mRequestLayoutMap.put(i, mRequestLayout);
			mFailureLayoutMap.put(i, mFailureLayout);
			mEmptyLayoutMap.put(i, mNoDataLayout);

			adapterMap.put(i, adapter);


			mViews.add(view);

		}

		NewsViewPagerAdapter adapter = new NewsViewPagerAdapter();
		mTagViewPager.setViewPagerAdapter(adapter);

		// current_pos starts at 0, so this first load fills the first tab.
		loadDataListFromNet(true);

	}

	@Override
	public void onRefresh() {
		loadDataListFromNet(true);
	}

	@Override
	public void onLoadMore() {
		loadDataListFromNet(false);														  
	}

	private void loadDataListFromNet(final boolean isRefresh){
		// A refresh asks for offset 0, and a load-more continues after the rows already shown:
		// with 20 rows loaded the request carries offset=20 and count=DEFAULT_COUNT.
		url = Util.getUrl("member_task_list", null) + "&access_token=" + Variable.SETTING_USER_TOKEN + "&is_complate=" + current_pos + "&offset="+ (isRefresh ? 0 : adapterMap.get(current_pos).getCount()) + "&count=" + Variable.DEFAULT_COUNT;
		// The reply belongs to the tab that asked for it, even if another tab shows when it arrives.
		final int pos = current_pos;
		// The url field is overwritten by every later request, so this copy keeps the key that
		// showListData caches the reply under.
		final String requestUrl = url;
		final XListView mListView = mXListViewMap.get(pos);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				if(isRefresh){
					mListView.stopRefresh();
				}else {
					mListView.stopLoadMore();
				}
				// An invalid reply turns off load-more, and the empty view appears only when the
				// tab has no rows, so a load-more that fails keeps the rows already shown.
				if(!ValidateHelper.isHogeValidData(mContext, response, false)){
					mListView.setPullLoadEnable(false);
					// An empty list on a refresh clears the tasks shown before.
					if (isRefresh && "[]".equals(response)) {
						adapterMap.get(pos).clearData();
					}
					if(adapterMap.get(pos).getCount() == 0){
						mRequestLayoutMap.get(pos).setVisibility(View.GONE);
						mFailureLayoutMap.get(pos).setVisibility(View.GONE);
						mEmptyLayoutMap.get(pos).setVisibility(View.VISIBLE);
					}
				}else{
					// The refresh time is passed as a string of epoch milliseconds.
					mListView.setRefreshTime(System.currentTimeMillis() + "");
					showListData(requestUrl, response, isRefresh, pos);
				}
			}
			
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				// The toast text depends on whether the device is offline or the request itself
				// failed.
				if(!Util.isConnected()){
					showToast(getResources().getString(R.string.no_connection));
				}else{
					showToast(getResources().getString(R.string.error_connection));
				}
				if(isRefresh){
					mListView.stopRefresh();
				}else {
					mListView.stopLoadMore();
				}
				// The failure view replaces the list only when the tab is empty; rows that are
				// already loaded stay visible.
				if(adapterMap.get(pos).getCount() == 0){
					mRequestLayoutMap.get(pos).setVisibility(View.GONE);
					mEmptyLayoutMap.get(pos).setVisibility(View.GONE);
					mFailureLayoutMap.get(pos).setVisibility(View.VISIBLE);
				}
			}
		});
	}

	protected void showListData(String url,String values,boolean isRefresh,int pos){

		// A parse error leaves list null, which sends control to the empty branch below.
		ArrayList<MyMisssionBean> list = null;
		try {
			list = JSON.parseObject(values, new TypeReference<ArrayList<MyMisssionBean>>() {});
		} catch (Exception e) {}
		
		final MyMissionAdapter adapter = adapterMap.get(pos);
		XListView mListView = mXListViewMap.get(pos);
		if(list != null && list.size() > 0){
			if (isRefresh) {
				// Only first pages are cached, keyed by the request URL, and the old rows are
				// cleared before the new ones are appended.
				Util.save(fdb, DBListBean.class, values, url);
				adapter.clearData();
				mRequestLayoutMap.get(pos).setVisibility(View.GONE);
				mFailureLayoutMap.get(pos).setVisibility(View.GONE);
				mEmptyLayoutMap.get(pos).setVisibility(View.GONE);
			}
			adapter.appendData(list);
			// Load-more stays on only after a full page: if 20 rows were requested and 20 came
			// back it stays on, but 7 turn it off.
			mListView.setPullLoadEnable(list.size() >= Variable.DEFAULT_COUNT);
		}else{
			if (isRefresh) {
				adapter.clearData();
			}
			if(adapter.getCount() == 0){
				mRequestLayoutMap.get(pos).setVisibility(View.GONE);
				mFailureLayoutMap.get(pos).setVisibility(View.GONE);
				mEmptyLayoutMap.get(pos).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onPageChangeListener(int position) {

		// Set before loading so the request and its callbacks target the new tab.
		current_pos = position;

		mXListViewMap.get(position).setXListViewListener(this);

		// A tab fetches on first view, or again whenever it is still empty.
		if(adapterMap.get(current_pos).getCount() == 0){
			loadDataListFromNet(true);	
		}

	}
	
	@Override
	public void left2Right() {
		// The gesture reaches the base class only while the first tab is shown.
		if(current_pos == 0){
			super.left2Right();
		}
	}

	/**
	 * Serves the prebuilt pages in mViews and never creates new ones.
	 */
	private class NewsViewPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// Within range, the cached page for that position is the view removed.
			if(position < mViews.size()){
				((ViewPager)container).removeView(mViews.get(position));
			}else{
				((ViewPager)container).removeView((View)object);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = mViews.get(position);



			// A page that already has a parent is only logged and is not added again.
			if(v.getParent() != null){
				Log.e("debug", "v.getParent():"+v.getParent().getClass().getSimpleName());
			}else{
				((ViewPager)container).addView(v, 0);
			}
			// Instantiating page 0 also moves the pager to item 0.
			if(position == 0){
				mTagViewPager.mViewPager.setCurrentItem(0, true);
			}
			return v;
		}
	}

}
