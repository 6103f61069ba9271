/*
 * Shows the signed-in user's comments in a two-tab pager, with the first tab for received comments
 * and the second for sent ones. loadTag builds one list page per tab and stores its list, adapter
 * and request, failure and empty overlays in maps keyed by tab index, then loads the first tab.
 * Pull-to-refresh, load-more, retry taps and page switches all go through loadDataListFromNet,
 * which builds the URL from current_pos and passes successful replies to showListData.
 * showListData parses the reply into MyCommentBean items, caches first pages, and appends the
 * items to that tab's adapter.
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
import com.zenbefen.android.wuxiwireless.adapter.MyCommentAdapter;
import com.zenbefen.android.wuxiwireless.adapter.NavigationAdapter;
import com.zenbefen.android.wuxiwireless.bean.MyCommentBean;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the pager's page-change listener and as the XListView refresh and load-more listener for
 * whichever tab is shown.
 */
public class MyCommentActivity extends BaseDetailActivity implements TagViewPagerLayout2.OnViewPagerScrollListener,XListView.IXListViewListener {

	private ArrayList<String> tag_list = new ArrayList<String>();
	private TagViewPagerLayout2 mTagViewPager;
	/**
	 * The maps here and the ones below are keyed by tab index 0 or 1, and loadTag fills them
	 * together, so every index present in one is present in all.
	 */
	private Map<Integer, XListView> mXListViewMap = new HashMap<Integer, XListView>();
	private Map<Integer, LinearLayout> mRequestLayoutMap = new HashMap<Integer, LinearLayout>();
	private Map<Integer, LinearLayout> mFailureLayoutMap = new HashMap<Integer, LinearLayout>();
	private Map<Integer, RelativeLayout> mEmptyLayoutMap = new HashMap<Integer, RelativeLayout>();
	private Map<Integer, MyCommentAdapter> adapterMap = new HashMap<Integer, MyCommentAdapter>();
	/**
	 * Page views in tab order; NewsViewPagerAdapter reuses these instances instead of inflating
	 * new ones.
	 */
	private ArrayList<View> mViews = new ArrayList<View>();
	/**
	 * Index of the visible tab. A request keeps the tab it was sent for, so its reply fills that tab.
	 */
	private int current_pos = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_tabpager_layout);
		initBaseViews();
		initView();
		// Runs after initView because it hands adapters to mTagViewPager.
		loadTag();
	}
	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("我的评论");
	}
	private void initView(){
		
		mTagViewPager = (TagViewPagerLayout2) findViewById(R.id.tagViewPager);
		mTagViewPager.setOnViewPagerScrollListener(this);
		mTagViewPager.hideEmptyHeaderView();
		
	}

	private void loadTag() {
		tag_list.add("收到的评论");
		tag_list.add("发出的评论");
		
		NavigationAdapter tag_adapter = new NavigationAdapter<String>(mContext, tag_list);
		
		mTagViewPager.setTagAdapter(tag_adapter);

		MyCommentAdapter adapter = null;
		int l = tag_list.size();
		// Builds one page per tag; the loop index i is the key each page's parts are stored under.
		for (int i = 0; i < l; i++) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.news_tag_viewpager_layout, null);
			XListView mListView = (XListView) view.findViewById(R.id.tag_listView);
			final LinearLayout mRequestLayout = (LinearLayout) view.findViewById(R.id.request_layout);
			final LinearLayout mFailureLayout = (LinearLayout) view.findViewById(R.id.loading_failure_layout);
			RelativeLayout no_data_layout = (RelativeLayout) view.findViewById(R.id.no_data_layout);
			TextView no_data_textview = (TextView) view.findViewById(R.id.no_data_textview);
			no_data_textview.setText("没有相关评论");
			// Tapping the failure view shows the request spinner again and refreshes the tab in
			// current_pos, which is the tab whose failure view was tapped.
			mFailureLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mRequestLayout.setVisibility(View.VISIBLE);
					mFailureLayout.setVisibility(View.GONE);
					loadDataListFromNet(true);
					
				}
			});
			// Only tab 0 gets the refresh listener here; other tabs get it in onPageChangeListener
			// when they are first shown.
			if (i == 0) {
				mListView.setXListViewListener(this);
			}
			// Tab 0 gets an adapter built with false and tab 1 one built with true.
			if (i == 0) {
				adapter = new MyCommentAdapter(mContext,false);
			} else {
				adapter = new MyCommentAdapter(mContext,true);
			}
			mListView.setAdapter(adapter);
			mXListViewMap.put(i, mListView);
			mRequestLayoutMap.put(i, mRequestLayout);
			mFailureLayoutMap.put(i, mFailureLayout);
			mEmptyLayoutMap.put(i, no_data_layout);
			adapterMap.put(i, adapter);
			mViews.add(view);

		}
		NewsViewPagerAdapter adapter1 = new NewsViewPagerAdapter();
		mTagViewPager.setViewPagerAdapter(adapter1);

		// current_pos is still 0 here, so this first request fills the received-comments tab.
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
	
	/**
	 * The last request URL; each request hands its own copy to showListData as the cache key.
	 */
	String url;
	/**
	 * A refresh asks for offset 0; load-more asks from the current item count. For example, with
	 * 20 items shown the URL carries offset=20. Only tab 0 adds reply_my=1.
	 */
	private void loadDataListFromNet(final boolean isRefresh){
		url = Util.getUrl("comment", null) + "&my_comment=1&access_token="+Variable.SETTING_USER_TOKEN
		+"&offset="+ (isRefresh?0:adapterMap.get(current_pos).getCount())+"&count="+Variable.DEFAULT_COUNT;
		if (current_pos == 0) {
			url += "&reply_my=1";
		}
		// The reply belongs to the tab that asked for it, even if another tab shows when it arrives.
		final int pos = current_pos;
		final String requestUrl = url;
		final XListView mListView = mXListViewMap.get(pos);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String t) {
				// Stops whichever pull indicator started this request.
				if (isRefresh) {
					mListView.stopRefresh();
		
				}else {
					mListView.stopLoadMore();
				}
				// An invalid reply turns off load-more. The empty view replaces the overlays only
				// when the tab has no items, so a list already shown stays visible.
				if (!ValidateHelper.isHogeValidData(mContext,t,false)) {
					mListView.setPullLoadEnable(false);
					if (adapterMap.get(pos).getCount() == 0) {
						mRequestLayoutMap.get(pos).setVisibility(View.GONE);
						mFailureLayoutMap.get(pos).setVisibility(View.GONE);
						mEmptyLayoutMap.get(pos).setVisibility(View.VISIBLE);
					}
				}else {
					mListView.setRefreshTime(System.currentTimeMillis()+"");
					showListData(requestUrl, t, isRefresh, pos);
					
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String error) {
				// The toast tells a missing connection apart from a failed request.
				if (!Util.isConnected()) {
					showToast(getResources().getString(R.string.no_connection));
				}else {
					showToast(getResources().getString(R.string.error_connection));
				}
				
				if (isRefresh) {
					mListView.stopRefresh();
				}else {
					mListView.stopLoadMore();
				}
				
				// The failure view is shown only when the tab has nothing to display; otherwise
				// the existing items stay.
				if (adapterMap.get(pos).getCount() == 0) {
					mRequestLayoutMap.get(pos).setVisibility(View.GONE);
					mFailureLayoutMap.get(pos).setVisibility(View.VISIBLE);
					mEmptyLayoutMap.get(pos).setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * A parse exception leaves list null and falls through to the empty branch. On refresh, the
	 * raw reply is saved under its URL and the old items are cleared before appending. Load-more
	 * stays enabled only when the page came back full; a page shorter than Variable.DEFAULT_COUNT
	 * ends paging.
	 */
	protected void showListData(String url, String t, boolean isRefresh, int pos) {
		ArrayList<MyCommentBean> list = null;
		try {
			list = JSON.parseObject(t, new TypeReference<ArrayList<MyCommentBean>>() {
			});
		} catch (Exception e) {
			
		}
		
		MyCommentAdapter adapter = adapterMap.get(pos);
		XListView mListView = mXListViewMap.get(pos);
		if (list != null && list.size() > 0) {
			if (isRefresh) {
				Util.save(fdb, DBListBean.class, t, url);
				adapter.clearData();
				mRequestLayoutMap.get(pos).setVisibility(View.GONE);
				mFailureLayoutMap.get(pos).setVisibility(View.GONE);
				mEmptyLayoutMap.get(pos).setVisibility(View.GONE);
			}
			adapter.appendData(list);
			mListView.setPullLoadEnable(list.size() >= Variable.DEFAULT_COUNT);
		}else {
			// An empty page changes nothing when the tab already has items.
			if (adapter.getCount() == 0) {
				mRequestLayoutMap.get(pos).setVisibility(View.GONE);
				mFailureLayoutMap.get(pos).setVisibility(View.GONE);
				mEmptyLayoutMap.get(pos).setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	@Override
	public void onPageChangeListener(int position) {
		current_pos = position;
		mXListViewMap.get(position).setXListViewListener(this);
		if (adapterMap.get(current_pos).getCount() == 0) {
			loadDataListFromNet(true);
		}
	}

	@Override
	public void left2Right() {
		// The base class's left-to-right handling runs only on the first tab; on the second tab
		// the activity does nothing here.
		if (current_pos == 0) {
			super.left2Right();
		}
	}

	private class NewsViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Positions inside mViews remove the stored view; any other position removes the
			// object the pager passed in.
			if (position < mViews.size()) {
				((ViewPager) container).removeView(mViews.get(position));
			} else {
				((ViewPager) container).removeView((View) object);
			}

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = mViews.get(position);
			// A page view is attached only if it has no parent, since adding a view that already
			// has one throws IllegalStateException.
			if (v.getParent() != null) {
				Log.e("debug", "v.getParent():" + v.getParent().getClass().getSimpleName());
			} else {
				((ViewPager) container).addView(v, 0);
			}
			// Creating page 0 also selects it in the pager.
			if (position == 0) {
				mTagViewPager.mViewPager.setCurrentItem(0, true);
			}
			return v;
		}
	}
}
