/*
 * Shows a list of polls, first from a locally cached copy of the vote_list.php response and then
 * from the network. onCreate waits 200 ms before the cache read, which always chains into a
 * network request. A successful response is cached, parsed and bound to a new VoteAdapter. A
 * network error falls back to the cached list and its save time, or shows the failure layout.
 * Pull-to-refresh repeats the full load, load-more appends an offset page to the adapter, and
 * tapping a row opens VoteDetailActivity.
 */
package com.zenbefen.android.wuxiwireless.vote;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBDetailBean;
import com.zenbefen.android.library.basewx.bean.VoteBean;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;

public class VoteListActivity extends BaseDetailActivity implements XListView.IXListViewListener {

	private XListView mListView;
	/**
	 * Save time of the cached copy, shown as the refresh time when the network fails; stays empty
	 * until a cache entry is read.
	 */
	private String dbSaveTime="";
	private VoteAdapter adapter;
	/**
	 * Latest parsed poll list from the cache or the network; the network error handler falls back
	 * to it.
	 */
	private ArrayList<VoteBean> list=new ArrayList<VoteBean>();
	private boolean mCanScroll2Left = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote);
		initBaseViews();
		initView();
		// The Handler is created on the main thread, so the cache read and the network load run
		// there 200 ms after onCreate returns, not inside it.
		new Handler(){
			@Override
			public void handleMessage(Message msg) {
				loadDataFromDB();
			}
		}.sendEmptyMessageDelayed(0,200);
	}
	
	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("投票调查");
	}
	
	private void initView() {
		mListView = (XListView) findViewById(R.id.listView);
		mListView.setXListViewListener(this);
		// Retry tap: swaps the failure layout for the loading layout before issuing a new network
		// request.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				loadDataFromNet();
			}
		});
	}
	
	
	/**
	 * 从数据库加载数据
	 */
	private void loadDataFromDB(){
		// This URL is also the cache key, so it must match the one built in loadDataFromNet for
		// the cache to be found.
		String url=Util.getUrl("vote_list.php", null);
		DBDetailBean dbBean=(DBDetailBean) Util.find(fdb, DBDetailBean.class, url);
		if(dbBean != null){
			try{
				dbSaveTime = dbBean.getSave_time();
				// If parsing fails, the list keeps its previous value (empty at start), although
				// dbSaveTime may already hold the cached time.
				list = JsonUtil.getVoteList(dbBean.getData());
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// The network request runs whether or not a cache entry was found.
		loadDataFromNet();
	}
	
	private void loadDataFromNet(){
		final String url=Util.getUrl("vote_list.php", null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
					@Override
					public void successResponse(String response) {
						// Both status layouts are hidden and any refresh or load-more animation is
						// ended before the body is checked.
						mRequestLayout.setVisibility(View.GONE);
						mLoadingFailureLayout.setVisibility(View.GONE);
						mListView.stopRefresh();
						mListView.stopLoadMore();
						if (!TextUtils.isEmpty(response)) {
							// The raw body is cached before parsing, so a response that later
							// fails to parse still replaces the cached copy.
							Util.save(fdb, DBDetailBean.class, response,url);
							try {
								list = JsonUtil.getVoteList(response);
								// A fresh adapter resets the list to the first page and drops any
								// pages appended by load-more.
								adapter = new VoteAdapter(list);
								mListView.setAdapter(adapter);
								mListView.setRefreshTime(System
										.currentTimeMillis() + "");
								// Load-more is enabled only when the first page held at least one
								// poll.
								if(list.size()<1){
									mListView.setPullLoadEnable(false);
								}else{
									mListView.setPullLoadEnable(true);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							mRequestLayout.setVisibility(View.GONE);
							mLoadingFailureLayout.setVisibility(View.VISIBLE);
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {
					@Override
					public void errorResponse(String error) {
						if(!Util.isConnected()){
							showToast(getResources().getString(R.string.no_connection));
						}else{
							showToast(getResources().getString(R.string.error_connection));
						}
						mListView.stopRefresh();
						mListView.stopLoadMore();
						if(list !=null && list.size()>0){
							mRequestLayout.setVisibility(View.GONE);
							mLoadingFailureLayout.setVisibility(View.GONE);
							adapter = new VoteAdapter(list);
							mListView.setAdapter(adapter);
							// The refresh label shows when the cached copy was saved, not the
							// current time.
							mListView.setRefreshTime(dbSaveTime);
						}else{
							mRequestLayout.setVisibility(View.GONE);
							mLoadingFailureLayout.setVisibility(View.VISIBLE);
						}
					}
				});
	}
	
	
	@Override
	public void left2Right() {
		if (mCanScroll2Left) {
			super.left2Right();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	private void loadMoreData(){
		// The offset is the number of polls already loaded. With 20 polls shown the next request
		// asks for offset=20. This needs an adapter to be set, which only happens after a load has
		// succeeded.
		String url=Util.getUrl("vote_list.php?offset="+adapter.getCount(), null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
					@Override
					public void successResponse(String response) {
						mListView.stopLoadMore();
						// Load-more is switched off first and re-enabled only when the page held
						// items, so an empty or unparsable page ends paging.
						mListView.setPullLoadEnable(false);
						if (!TextUtils.isEmpty(response)) {
							try {
								ArrayList<VoteBean> moreList=JsonUtil.getVoteList(response);
								// The adapter holds the same ArrayList object as the activity's
								// list field, so appended polls are also seen by the network error
								// fallback.
								adapter.addAllList(moreList);
								if(moreList != null && moreList.size()>0){
									if(moreList.size()<1){
										mListView.setPullLoadEnable(false);
									}else{
										mListView.setPullLoadEnable(true);
									}
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				},new DataRequestUtil.ErrorResponseListener() {
					
					@Override
					public void errorResponse(String error) {
						if(!Util.isConnected()){
							showToast(getResources().getString(R.string.no_connection));
						}else{
							showToast(getResources().getString(R.string.error_connection));
						}
						mListView.stopLoadMore();
					}
				});
	}
	
	
	@Override
	public void onRefresh() {
		// A refresh reruns the full first-page load after 200 ms, which replaces the adapter and
		// any appended pages.
		new Handler(){
			@Override
			public void handleMessage(Message msg) {
				loadDataFromNet();
			}
		}.sendEmptyMessageDelayed(0, 200);
	}

	@Override
	public void onLoadMore() {
		new Handler(){
			@Override
			public void handleMessage(Message msg) {
				loadMoreData();
			}
		}.sendEmptyMessageDelayed(0, 200);
	}
	
	
	/**
	 * Binds poll rows to the list it was given, kept by reference, with a null list counted as
	 * zero rows.
	 */
	class VoteAdapter extends BaseAdapter{
		private ArrayList<VoteBean> list;
		
		public VoteAdapter(ArrayList<VoteBean> list) {
			this.list=list;
		}
		
		public void addAllList(ArrayList<VoteBean> moreList) {
			list.addAll(moreList);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list == null ? 0: list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the poll's data ID parsed as a long; a non-numeric ID throws
			// NumberFormatException here.
			return Long.parseLong(list.get(position).getDataID());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// Each view is looked up once per inflated row and reused through the tag on
				// recycled rows.
				convertView = getLayoutInflater().inflate(R.layout.news_list_item,null);
				holder.title = (TextView) convertView.findViewById(R.id.item_title);
				holder.marks = (TextView) convertView.findViewById(R.id.item_marks);
				holder.preview = (ImageView) convertView.findViewById(R.id.item_img);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			final VoteBean model=list.get(position);
			holder.title.setText(model.getTitle());
			String status = model.getStatus_flag();
			// Status "ing" shows a blue "进行中" badge and "over" a gray "已结束" badge; any other value
			// hides the badge with INVISIBLE, which keeps its space in the layout.
			if(!TextUtils.isEmpty(status) && "ing".equals(status)){
				holder.marks.setVisibility(View.VISIBLE);
				holder.marks.setText("进行中");
				holder.marks.setBackgroundResource(R.drawable.text_blue_bg_no_radiu);
			}else if(!TextUtils.isEmpty(status) && "over".equals(status)){
				holder.marks.setVisibility(View.VISIBLE);
				holder.marks.setText("已结束");
				holder.marks.setBackgroundResource(R.drawable.text_gray_bg_no_radiu);
			}else{
				holder.marks.setVisibility(View.INVISIBLE);
			}
			
			if(TextUtils.isEmpty(model.getPicUrl())){
				holder.preview.setImageResource(R.drawable.default_pic);
			}else{
				ImageLoaderUtil.loadingImg(mContext, model.getPicUrl(), holder.preview, 160, 100);
			}
			
			
			// The listener is replaced on every bind so it captures the model of the row now
			// shown, not of an earlier recycled row.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!Util.isConnected()) {
						showToast(getResources().getString(R.string.no_connection));
					}else{
						Intent intent=new Intent(VoteListActivity.this, VoteDetailActivity.class);
						// isActive is false only for status "over"; "ing", empty or unknown
						// statuses all open the detail page as active.
						if (!TextUtils.isEmpty(model.getStatus_flag()) && "over".equals(model.getStatus_flag())) {
							intent.putExtra("isActive", false);
						}else{
							intent.putExtra("isActive", true);
						}
						
						intent.putExtra("id", model.getDataID());
						startActivity(intent);
					}
					
				}
			});
			return convertView;
		}
		
		
		class ViewHolder {
			TextView title;
			TextView marks;
			ImageView preview;
		}
	}
	
}
