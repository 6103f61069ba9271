/*
 * Message center list that shows a cached first page at once and then replaces it with a fresh
 * page from the network. loadDataFromDB looks up a cached response keyed by the first-page URL,
 * then calls loadDataFromNet in every case. A pull to refresh repeats that call, and a pull to
 * load more fetches the next page by offset. Every valid response goes through setAdapter, which
 * either replaces or appends to mMsgList, the list shared with the adapter. A READALL preference
 * records whether read-all is still available and sets its color.
 */
package com.zenbefen.android.wuxiwireless.setting;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBDetailBean;
import com.zenbefen.android.library.basewx.bean.UserMessageBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.file.SharedPreferenceService;
import com.zenbefen.android.library.basewx.utils.BaseUtil;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil.ErrorResponseListener;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.ReadedUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.adapter.MessageAdapter;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;
import com.zenbefen.android.wuxiwireless.xlistview.XListView.IXListViewListener;

import java.util.ArrayList;

/**
 * 消息中心
 * 
 */
public class MessageActivity extends BaseDetailActivity implements IXListViewListener {

	/**
	 * Page size for every request. A page shorter than this turns load-more off.
	 */
	public static final int DETAULT_COUNT = 10;
	private ArrayList<UserMessageBean> mMsgList = new ArrayList<UserMessageBean>();
	private XListView mListView;
	private MessageAdapter adapter;
	/**
	 * Stays true until a cached page is shown. While it is true, a network error shows the retry
	 * screen instead of leaving the list as it is.
	 */
	private boolean isDBNull = true;
	private TextView readAll;
	public  SharedPreferenceService mSharedPreferenceService = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_list,false);
		initBaseViews();
		initView();
		loadDataFromDB();
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("消息中心");
		readAll = new TextView(mContext);
		// Sizes scale with screen density. For example, at density 2 the text size is 12 and the
		// right padding is 20 px.
		readAll.setTextSize(6 * Variable.DESITY);
		readAll.setText("全部已读");
		readAll.setGravity(Gravity.CENTER);
		readAll.setPadding(0, 0, (int)(10 * Variable.DESITY), 0);
		// Stays hidden until the network returns valid data.
		readAll.setVisibility(View.GONE);
		SharedPreferenceService mSpService=SharedPreferenceService.getInstance(mContext);
		// The preference defaults to true, so before the first read-all the item shows the main
		// color.
		if (mSpService.get("READALL", true)) {
			readAll.setTextColor(getResources().getColor(
					R.color.main_color));
		} else {
			readAll.setTextColor(getResources().getColor(
					R.color.list_item_after_click));
		}
		
		// Menu id 103 is the value onMenuClick matches for this item.
		actionBar.addMenu(103, readAll, true);
		}

	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		switch (mid) {
		case 103:
			SharedPreferenceService mSpService=SharedPreferenceService.getInstance(mContext);
			// Once READALL is false, later taps do nothing.
			if (mSpService.get("READALL", true)) {
				Handler mHandler=new Handler();
				// The posted work runs on the main thread after this click returns, so it can
				// update the adapter and the text view.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if (mMsgList != null && mMsgList.size() > 0) {
							for (UserMessageBean bean : mMsgList) {
								// Each message id in the current list is recorded as read under
								// usermessage. Messages not yet loaded are not marked.
								ReadedUtil.saveReaded(fdb,
										"usermessage", bean.getId());
								adapter.notifyDataSetChanged();
							}
						}
						readAll.setTextColor(getResources().getColor(
								R.color.list_item_after_click));
						SharedPreferenceService mSpService=SharedPreferenceService.getInstance(mContext);
						mSpService.put("READALL", false);
						
					}
				});

			}
			break;
		}
	}

	private void initView() {
		mNoDataText.setText("您暂时没有新的消息");
		mListView = (XListView) findViewById(R.id.listView);
		mListView.setXListViewListener(this);
		adapter = new MessageAdapter(mContext, fdb, mMsgList);
		mListView.setAdapter(adapter);
		mListView.setPullLoadEnable(false);
		mListView.showRefreshProgress((int) (60 * Variable.DESITY));
	}

	/**
	 * 从数据库中读取消息中心数据
	 */
	private void loadDataFromDB() {
		// This is the same URL that loadDataFromNet builds, so the cache key matches the entry
		// that request saves.
		String url = Util.getUrl(
				"system_message.php?access_token=" + Variable.SETTING_USER_TOKEN + "&offset=0"
						+ "&count=" + DETAULT_COUNT, null);
		DBDetailBean dbDetailBean = (DBDetailBean) BaseUtil.find(fdb, DBDetailBean.class, url);
		if (dbDetailBean != null) {
			isDBNull = false;
			showContentView(false, mListView);
			// The cached page uses its save time as the refresh label and from 0, so it replaces
			// the list.
			setAdapter(dbDetailBean.getData(), dbDetailBean.getSave_time(), 0);
		}
		// Runs whether or not a cached page was found.
		loadDataFromNet();
	}

	private void loadDataFromNet() {
		final String url = Util.getUrl(
				"system_message.php?access_token=" + Variable.SETTING_USER_TOKEN + "&offset=0"
						+ "&count=" + DETAULT_COUNT, null);
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {
					@Override
					public void successResponse(String response) {
						showContentView(false, mListView);
						if (BaseUtil.isValidData(mContext, response, false)) {
							readAll.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.VISIBLE);
							mNoDataLayout.setVisibility(View.GONE);
							BaseUtil.save(fdb, DBDetailBean.class, response, url);
							// The current millisecond time becomes the refresh label, and from 0
							// makes this first page replace the list.
							setAdapter(response, System.currentTimeMillis() + "",
									0);
						}else {
							// With no valid data the list and the read-all item are hidden
							// and the empty view is shown.
							readAll.setVisibility(View.GONE);
							mListView.setVisibility(View.GONE);
							mNoDataLayout.setVisibility(View.VISIBLE);
							mListView.stopRefresh();
							mListView.stopLoadMore();
						}
					}
				}, new ErrorResponseListener() {

					@Override
					public void errorResponse(String error) {
						if (!Util.isConnected()) {
							showToast(getResources().getString(
									R.string.no_connection));
						} else {
							showToast(getResources().getString(
									R.string.error_connection));
						}
						mListView.stopRefresh();
						// If a cached page is on screen, an error only shows a toast. Otherwise
						// the failure view becomes a tap-to-retry button that reloads the first
						// page.
						if (isDBNull) {
							showLoadingFailureContainer(false, mListView);
							mLoadingFailureLayout
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											showProgressView(false, mListView);
											loadDataFromNet();
										}
									});
						}
					}
				});

	}

	private void loadMoreDataFromNet() {
		final String url = Util.getUrl(
				"system_message.php?access_token=" + Variable.SETTING_USER_TOKEN + "&offset="
						+ mListView.getAdapter().getCount() + "&count=" + DETAULT_COUNT, null);
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {
					@Override
					public void successResponse(String response) {
						showContentView(false, mListView);
						if (BaseUtil.isValidData(mContext, response,
								"还没有消息提醒哦")) {
							// Each page is cached under its own offset URL. Only the offset=0
							// entry is ever read back by loadDataFromDB.
							BaseUtil.save(fdb, DBDetailBean.class, response, url);
							// An empty time keeps the current refresh label, and a non-zero from
							// appends instead of replacing.
							setAdapter(response, "", adapter.getCount());
						} else {
							mListView.stopLoadMore();
							// An invalid or empty page ends paging until a later setAdapter call
							// turns it back on.
							mListView.setPullLoadEnable(false);
						}

					}
				}, new ErrorResponseListener() {

					@Override
					public void errorResponse(String error) {
						if (!Util.isConnected()) {
							showToast(getResources().getString(
									R.string.no_connection));
						} else {
							showToast(getResources().getString(
									R.string.error_connection));
						}
						mListView.stopLoadMore();
					}
				});

	}

	/**
	 * 设置Adapter
	 */
	private void setAdapter(String t, String time, int from) {
		if (!TextUtils.isEmpty(time)) {
			mListView.setRefreshTime(time);
		}
		ArrayList<UserMessageBean> mList = JsonUtil.getMessageList(fdb, t);
		// A from of 0 marks a first page, so the old items are cleared. Any other value means a
		// page to append.
		if (from == 0) {
			mMsgList.clear();
			mListView.stopRefresh();
		} else {
			mListView.stopLoadMore();
		}
		mMsgList.addAll(mList);
		adapter.notifyDataSetChanged();
		// For example, a page of 10 items keeps load-more on, while a page of 7 turns it off.
		mListView.setPullLoadEnable(mList.size() >= DETAULT_COUNT);
	}

	@Override
	public void onRefresh() {
		loadDataFromNet();
	}

	@Override
	public void onLoadMore() {
		loadMoreDataFromNet();
	}
}
