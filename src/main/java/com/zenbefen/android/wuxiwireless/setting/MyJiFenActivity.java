/*
 * Shows the user's points balance and a paged log of points records grouped by date. On create,
 * records cached under JIFEN_CARD are shown first, then the first page is fetched from the
 * network. A refresh replaces the list and caches the reply; load-more requests from currentoffset
 * and joins the new page to the end of the list. mMyJiFenBean is the list the adapter was built
 * with, so it is changed in place and followed by notifyDataSetChanged. The action-bar menu opens
 * a Q&A screen and the shop button opens a web page.
 */
package com.zenbefen.android.wuxiwireless.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.adapter.MyJiFenAdapter;
import com.zenbefen.android.wuxiwireless.bean.MyJiFenBean;
import com.zenbefen.android.wuxiwireless.mine.MineFragment;
import com.zenbefen.android.wuxiwireless.utils.MyJiFenUtil;
import com.zenbefen.android.wuxiwireless.webview.WebActivity;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;

/**
 * 我的积分
 */

public class MyJiFenActivity extends BaseDetailActivity implements XListView.IXListViewListener {
	private TextView mJiFenNo;
	private Button mJiFenShopBut;
	private XListView mJiFenList;
	private RelativeLayout mListLayout;
	private LinearLayout  mListLayout_BG;
	private TextView mJiFenNoRecord;
	
	private MyJiFenAdapter adapter;
	/**
	 * Backing list of date groups shared with the adapter; it must be edited in place, never
	 * replaced.
	 */
	private ArrayList<MyJiFenBean> mMyJiFenBean = new ArrayList<MyJiFenBean>();

	/**
	 * Counts single records, the sum of each group's getLists sizes, not groups. It is reset by
	 * getDataFromNet and advanced by setOffsetNum.
	 */
	private int currentoffset = 0;
	/**
	 * Page size requested from the server, counted in records.
	 */
	public static final int DETAULT_COUNT = 10;
	private Handler handler = new Handler();
	/**
	 * Read from MineFragment.userJiFen when the activity is constructed and shown in initView.
	 */
	private String jifen = MineFragment.userJiFen;
	/**
	 * Stays true unless cached records were displayed. The net error handler shows the failure view
	 * only when there was nothing cached to display.
	 */
	private boolean isDBNull = true;
	/**
	 * Database key the first page of records is cached under.
	 */
	public static final String JIFEN_CARD = "JIFEN_CARD";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myjifen_layout);
		initBaseViews();
		initView();
		// Creates the adapter, so it has to run before getDataFromDB fills the list.
		setDate();
		setListener();
		getDataFromDB();
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle(getString(R.string.my_integration));
		ImageView qaBut = new ImageView(mContext);
		qaBut.setImageResource(R.drawable.myjifen_qa_selector);
		// Menu id 103 matches the case handled in onMenuClick.
		actionBar.addMenu(103, qaBut);
	}
	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		switch (mid) {
		case 103:
			Intent it = new Intent(mContext,AboutActivity.class);
			it.putExtra("JIFEN_QA", 1);
			startActivityB2T(it);
			break;
		default:
			break;
		}
	}
	private void initView() {
		mJiFenNo = (TextView) findViewById(R.id.jifeng_tv);
		mJiFenShopBut = (Button) findViewById(R.id.jifeng_shop_btn);
		mListLayout_BG = (LinearLayout) findViewById(R.id.jifeng_checkout_list_bg);
		mListLayout = (RelativeLayout) findViewById(R.id.listview_layout);
		mJiFenList = (XListView) findViewById(R.id.jifeng_checkout_list);
		mJiFenNoRecord = (TextView) findViewById(R.id.jifen_checkout_norecord);
		mJiFenList.setXListViewListener(this);
		mJiFenNo.setText(jifen);
	
	}

	private void setDate() {
		adapter = new MyJiFenAdapter(mContext, mMyJiFenBean);
		mJiFenList.setAdapter(adapter);
		mJiFenList.showRefreshProgress((int) (60*Variable.DESITY));
	}

	private void setListener() {
		mJiFenShopBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, WebActivity.class);
				intent.putExtra("url", "http://points-mall.example/jf_mall/index.html");
				intent.putExtra("title", "积分商城");
				startActivity(intent);

			}
		});
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showProgressView(true, mJiFenList);
				getDataFromNet();
			}
		});
	}

	/**
	 * Parse errors on cached data are swallowed, and the network request runs whether or not the
	 * cache had anything.
	 */
	private void getDataFromDB(){
		showProgressView(true, mJiFenList);
		DBListBean bean = null;
		bean = Util.find(fdb,DBListBean.class,JIFEN_CARD);
		if (bean != null) {
			isDBNull = true;
			ArrayList<MyJiFenBean> mBean = null;
			mMyJiFenBean.clear();
			try {
				mBean = MyJiFenUtil.parseMyjiFen(bean.getData());
				if (mBean != null && mBean.size() > 0) {
					isDBNull = false;
					showContentView(true, mJiFenList);
					mMyJiFenBean.addAll(mBean);
					adapter.notifyDataSetChanged();
					mJiFenList.setRefreshTime(bean.getSave_time());
					mListLayout_BG.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
			}
		}
		getDataFromNet();

	}
	private void getDataFromNet() {
		// The first page always starts at offset 0, and currentoffset restarts with it.
		String url = Util.getUrl("m_credit_log.php?access_token="+Variable.SETTING_USER_TOKEN+"&offset=0&count="+DETAULT_COUNT, null);
		
		currentoffset = 0;
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String t) {
				ArrayList<MyJiFenBean> mBean = null;
				mJiFenList.stopRefresh();
				showContentView(true, mJiFenList);
				mListLayout_BG.setVisibility(View.VISIBLE);
				
				// Only a non-empty reply without "ErrorText" overwrites the cache.
				if (!TextUtils.isEmpty(t) && !t.contains("ErrorText")) {
					Util.save(fdb, DBListBean.class, t, JIFEN_CARD);
				}
				
				try {
					mBean = MyJiFenUtil.parseMyjiFen(t);
				} catch (Exception e) {
				}
				// A non-empty page replaces the whole list. For example, groups of 4, 4 and 2
				// records give beanscount 10, which meets DETAULT_COUNT, so load-more is enabled.
				if (mBean != null && mBean.size() > 0) {
					mMyJiFenBean.clear();
					int beanscount = setOffsetNum(mBean);
					mMyJiFenBean.addAll(mBean);
					mJiFenNoRecord.setVisibility(View.GONE);
					mJiFenList.setRefreshTime(System.currentTimeMillis()+"");
					mJiFenList.setPullLoadEnable(beanscount >= DETAULT_COUNT ?true:false);
					adapter.notifyDataSetChanged();
				}else{
					mJiFenList.setPullLoadEnable(false);
					mJiFenNoRecord.setVisibility(View.VISIBLE);
				}
					
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String error) {
				if (!Util.isConnected()) {
					showToast(getResources().getString(R.string.no_connection));
				}else {
					showToast(getResources().getString(R.string.error_connection));
				}
				mJiFenList.stopRefresh();
				// With cached records displayed, a network error keeps them visible instead of
				// switching to the failure view.
				if (isDBNull) {
					mListLayout_BG.setVisibility(View.INVISIBLE);
					showLoadingFailureContainer(true, mJiFenList);
				}
			
			}
		});

	}
	

	
	/**
	 * Sums records across the groups, adds the sum to currentoffset as a side effect, and returns
	 * it.
	 */
	private int setOffsetNum(ArrayList<MyJiFenBean> bean){
		
		int beanscount = 0;
		for (MyJiFenBean myJiFenBean : bean) {
			beanscount += myJiFenBean.getLists().size();
		}
		currentoffset  += beanscount;
		return beanscount;
		
	}
	private void getMoreDataFromNet() {
		String url = Util.getUrl("m_credit_log.php?access_token="+Variable.SETTING_USER_TOKEN+"&offset="+currentoffset+"&count="+DETAULT_COUNT, null);
	
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener(){
			
			@Override
			public void successResponse(String t) {
				ArrayList<MyJiFenBean> bean = null;
				try {
					bean = MyJiFenUtil.parseMyjiFen(t);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bean != null && bean.size() > 0) {
					int beanscount = setOffsetNum(bean);
					mJiFenList.setPullLoadEnable(beanscount >= DETAULT_COUNT ?true:false);
					// If the last shown group and the first new group share a dateline, they
					// become one group so a date is not split. For example, 3 records on date X
					// followed by 2 new ones on X give one group of 5. setOffsetNum has already
					// counted the records before this join, so the offset stays right.
					MyJiFenBean endBean = mMyJiFenBean.get(mMyJiFenBean.size()-1);
					MyJiFenBean startBean = bean.get(0);
					if(endBean.getDateline().equals(startBean.getDateline())){
						mMyJiFenBean.remove(endBean);
						bean.remove(startBean);
						endBean.getLists().addAll(startBean.getLists());
						bean.add(0, endBean);
					}
					mMyJiFenBean.addAll(bean);
				}else{
					showToast("没有更多数据");
					mJiFenList.setPullLoadEnable(false);
				}
				mJiFenList.stopLoadMore();
				adapter.notifyDataSetChanged();
					
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String error) {
				if (!Util.isConnected()) {
					showToast(getResources().getString(R.string.no_connection));
				}else {
					showToast(getResources().getString(R.string.error_connection));
				}
				mJiFenList.stopLoadMore();
			}
		});

	}


	@Override
	public void onRefresh() {
		// The request is posted 300 ms later on the main-thread handler rather than started at
		// once.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getDataFromNet();
			}
		}, 300);
	}

	@Override
	public void onLoadMore() {
		getMoreDataFromNet();
	}
}
