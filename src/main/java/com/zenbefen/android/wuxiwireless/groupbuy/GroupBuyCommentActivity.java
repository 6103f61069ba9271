/*
 * Shows the comments for one group-buy item, chosen by the "id" intent extra, under four filter
 * tabs: all, positive, moderate and negative. A tab click sets clickSign, the "appraise" request
 * parameter, and calls loadDataListFromDB. That method first shows any cached page stored in fdb,
 * then always fetches the first page of up to 10 from the network. A successful fetch is cached
 * and rebuilds the adapter through setDataToView. Pull-to-refresh reloads the first page, and
 * load-more appends later pages using the adapter's count as the offset.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.GroupBuyCommentBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.groupbuy.util.GroupBuyApi;
import com.zenbefen.android.wuxiwireless.user.LoginUtil;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GroupBuyCommentActivity extends BaseDetailActivity implements
		XListView.IXListViewListener {
	@InjectByName
	private TextView groupbuy_comment_all, groupbuy_comment_positive,
			groupbuy_comment_moderate, groupbuy_comment_negative;
	@InjectByName
	private ImageView null_img_1;
	@InjectByName
	private XListView groupbuy_comment_listView;

	private String content_id;
	/**
	 * The server value sent as "appraise". The tab click handler maps tab 0 to 0, tab 1 to 3, tab
	 * 2 to 2 and tab 3 to 1.
	 */
	private int clickSign;// 点击的标记
	private int bntColor = android.graphics.Color.parseColor("#23AEE6");// 说明：选中按钮的背景色
	/**
	 * The order must match the tab indexes 0 to 3 used in TabClickListener, which restyles each
	 * tab through mCommentTv.get(i).
	 */
	private ArrayList<TextView> mCommentTv = new ArrayList<TextView>();
	private ArrayList<GroupBuyCommentBean> commentList = new ArrayList<GroupBuyCommentBean>();
	private GroupBuyCommentAdapter adapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupbuy_comment_layout);
		Injection.init(this);
		content_id = getIntent().getStringExtra("id");
		initView();
		initBaseViews();
		setListerner();
		// The initial load comes from this simulated click, so initView and setListerner must run
		// first. Otherwise mCommentTv would be empty or the tab would have no listener.
		groupbuy_comment_all.performClick();
		LoginUtil.getInstance().registerReceiver(mContext);
	}

	/** 说明: 定制ActionBar */
	@Override
	public void initActionBar() {
		super.initActionBar();
		actionBar.setBackgroundColor(getResources()
				.getColor(R.color.main_color));
		// 说明：设置标题的颜色
		actionBar.setTitleColor(android.graphics.Color.parseColor("#ffffff"));
		// 移除左侧菜单按钮
		actionBar.removeMenu(-2);
		// 左侧箭头
		actionBar.setActionView(R.drawable.navbar_icon_white_3x);
		actionBar.setTitle("全部评价");
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		mCommentTv.add(groupbuy_comment_all);
		mCommentTv.add(groupbuy_comment_positive);
		mCommentTv.add(groupbuy_comment_moderate);
		mCommentTv.add(groupbuy_comment_negative);

		groupbuy_comment_listView.setXListViewListener(this);
		groupbuy_comment_listView.setDividerHeight(0);
	}

	private void setListerner() {
		TabClickListener mTabClickListener = new TabClickListener();
		groupbuy_comment_all.setOnClickListener(mTabClickListener);
		groupbuy_comment_positive.setOnClickListener(mTabClickListener);
		groupbuy_comment_moderate.setOnClickListener(mTabClickListener);
		groupbuy_comment_negative.setOnClickListener(mTabClickListener);
	}

	/**
	 * Each call replaces commentList and builds a fresh adapter, so a refreshed first page
	 * replaces earlier pages instead of adding to them. Parsing errors are caught here and only
	 * printed.
	 */
	private void setDataToView(String result, String time) {
		try {
			commentList = JsonUtil.getJsonList(result,
					GroupBuyCommentBean.class);
			if (commentList != null && commentList.size() > 0) {
				Util.setVisibility(null_img_1, View.GONE);
				adapter = new GroupBuyCommentAdapter(mContext, fdb, commentList);
				groupbuy_comment_listView.setAdapter(adapter);
				groupbuy_comment_listView.setRefreshTime(time);
				groupbuy_comment_listView.stopRefresh();

				mRequestLayout.setVisibility(View.GONE);
				// A page shorter than the requested count of 10 is treated as the last page. For
				// example, 7 items turn pull-loading off, while 10 items leave it on.
				if (commentList.size() < 10)
					groupbuy_comment_listView.setPullLoadEnable(false);
				else
					groupbuy_comment_listView.setPullLoadEnable(true);
			} else {
				// An empty adapter is still stored in the field, so the network error handler sees
				// adapter as non-null and does not show the failure layout.
				adapter = new GroupBuyCommentAdapter(mContext, fdb, commentList);
				adapter.clearData();
				Util.setVisibility(null_img_1, View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ======数据请求==========
	public void loadDataListFromDB() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("bundle_id", "groupbuy");
		map.put("module_id", "groupbuy");
		map.put("appraise", clickSign + "");
		map.put("content_id", content_id);
		map.put("count", "10");
		String url = Util.getUrlForShake("http://api.example/index.php?__hgActionType=groupbuy/comment_comment_show.php",
				map);
		// The cache is looked up by the built request URL; the success handler in
		// loadDataListFromNet saves under the URL it builds itself.
		DBListBean listBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (listBean != null) {
			try {
				// The progress offset is 60 times Variable.DESITY, truncated to int. For example,
				// 2.0 gives 120.
				groupbuy_comment_listView
						.showRefreshProgress((int) (60 * Variable.DESITY));
				setDataToView(listBean.getData(), listBean.getSave_time());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The network request runs whether or not the cache hit, so cached comments appear first
		// and are then replaced by fresh ones.
		loadDataListFromNet();
	}

	// 从网络加载数据
	public void loadDataListFromNet() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("bundle_id", "groupbuy");
		map.put("module_id", "groupbuy");
		map.put("appraise", clickSign + "");
		map.put("count", "10");
		map.put("content_id", content_id);
		final String url = Util.getUrlForShake(
				"http://api.example/index.php?__hgActionType=groupbuy/comment_comment_show.php", map);
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {
					@Override
					public void successResponse(String response) {
						groupbuy_comment_listView.stopRefresh();
						groupbuy_comment_listView.stopLoadMore();

						mRequestLayout.setVisibility(View.GONE);
						// Only responses that pass validation are cached and displayed. Invalid
						// ones hide the list and show the empty image.
						if (!ValidateHelper.isHogeValidData(mContext,
								response, false)) {
							Util.setVisibility(null_img_1, View.VISIBLE);
							Util.setVisibility(groupbuy_comment_listView,
									View.GONE);
						} else {
							Util.setVisibility(null_img_1, View.GONE);
							Util.setVisibility(groupbuy_comment_listView,
									View.VISIBLE);
							Util.save(fdb, DBListBean.class, response, url);
							setDataToView(response,
									System.currentTimeMillis() + "");
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error){
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				} else {
					showToast(R.string.no_connection);
				}
				groupbuy_comment_listView.stopRefresh();
				groupbuy_comment_listView.stopLoadMore();
				// The failure layout appears only when nothing has been loaded yet. After a cached
				// or earlier load, the old list stays visible and only a toast is shown.
				if (adapter == null) {
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
				
			}
		});
	}

	private void loadDataMore() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("bundle_id", "groupbuy");
		map.put("module_id", "groupbuy");
		map.put("appraise", clickSign + "");
		map.put("content_id", content_id);
		// 偏移量为已加载的条数
		map.put("offset", adapter.getCount() + "");
		map.put("count", "10");
		String url = Util.getUrlForShake("http://api.example/index.php?__hgActionType=groupbuy/comment_comment_show.php",
				map);
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {
					@Override
					public void successResponse(String response) {
						groupbuy_comment_listView.stopRefresh();
						groupbuy_comment_listView.stopLoadMore();
						ArrayList<GroupBuyCommentBean> commentList = JsonUtil
								.getJsonList(response,
										GroupBuyCommentBean.class);
						// Only an empty page turns load-more off. A short non-empty page is
						// appended and leaves load-more on until a later request returns nothing.
						if (commentList.size() == 0) {
							groupbuy_comment_listView.setPullLoadEnable(false);
						} else {
							adapter.appendData(commentList);
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error){
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				} else {
					showToast(R.string.no_connection);
				}
				groupbuy_comment_listView.stopRefresh();
				groupbuy_comment_listView.stopLoadMore();
				
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the receiver registration in onCreate.
		LoginUtil.getInstance().unregisterReceiver(mContext);
	}

	@Override
	public void onRefresh() {
		// A refresh skips the cache and requests the first page for the currently selected tab.
		loadDataListFromNet();
	}

	@Override
	public void onLoadMore() {
		loadDataMore();
	}

	private class TabClickListener implements View.OnClickListener {
		/**
		 * Holds the selected tab. Starting at -1 means the first click, including the one from
		 * onCreate, always goes through.
		 */
		private int index = -1;

		@Override
		public void onClick(View v) {
			int tempIndex = -1;
			if (v == groupbuy_comment_all) {
				tempIndex = 0;
			} else if (v == groupbuy_comment_positive) {
				tempIndex = 1;
			} else if (v == groupbuy_comment_moderate) {
				tempIndex = 2;
			} else if (v == groupbuy_comment_negative) {
				tempIndex = 3;
			} else {
				return;
			}

			// Clicking the tab that is already selected neither restyles nor reloads.
			if (tempIndex == index) {
				return;
			}
			index = tempIndex;

			// All four tabs are restyled. The selected one gets a bntColor fill with white text;
			// the others get no fill and grey text and borders.
			for (int i = 0; i < 4; i++) {
				if (i == index) {
					GroupBuyApi.creatShapePress(5, true, mCommentTv.get(i),
							bntColor, 0, Color.parseColor("#ffffff"));
				} else {
					GroupBuyApi.creatShapePress(5, false, mCommentTv.get(i), 0,
							Color.parseColor("#999999"),
							Color.parseColor("#999999"));
				}
			}
			// Case 0 falls through into default, so both give 0. The other tabs map to the
			// reversed codes 3, 2 and 1.
			switch (index) {
			case 0:
				clickSign = 0;
			default:
				clickSign = 0;
				break;
			case 1:
				clickSign = 3;
				break;
			case 2:
				clickSign = 2;
				break;
			case 3:
				clickSign = 1;
				break;
			}

			// Reloads through the cache-then-network path with the new clickSign, so the list
			// shows the newly selected filter.
			loadDataListFromDB();

		}
	}
}
