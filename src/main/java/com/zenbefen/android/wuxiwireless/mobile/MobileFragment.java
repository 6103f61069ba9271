/*
 * Shows a grid of category entries, two to a row, loaded from a paged list endpoint with
 * pull-to-refresh and load-more. getContentView reads an optional "id" argument and builds the
 * views. loadDataFromDB then shows any cached list and always goes on to loadDataFromNet.
 * onRefresh reloads the first page, which replaces the adapter's list, while onLoadMore asks for
 * the page after the current item count and appends it. Tapping an entry opens MobileActivity when
 * its is_last is "0" and MobileListActivity otherwise.
 */
package com.zenbefen.android.wuxiwireless.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.MobileBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONException;

public class MobileFragment extends BaseFragment implements XListView.IXListViewListener {

	private XListView mListView;
	/**
	 * With an empty id the request leaves out the id parameter and asks for the top level.
	 */
	private String id;
	/**
	 * Stays null until the first list is parsed; errorResponse uses this to tell whether anything
	 * has been shown yet.
	 */
	private MobileAdapter adapter;

	public MobileFragment() {
	}

	public MobileFragment(String title) {
		super(title);
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {

		mContentView = inflater.inflate(R.layout.mobile, null);

		Bundle bundle = getArguments();

		if (bundle != null) {
			id = bundle.getString("id");
		}

		initBaseViews();
		initView();
		loadDataFromDB();

		return mContentView;
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		actionBar.setTitle(TextUtils.isEmpty(mTitle) ? "列表详情" : mTitle);
	}

	private void initView() {

		mListView = (XListView) mContentView.findViewById(R.id.listView);
		mListView.setXListViewListener(this);
		
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mLoadingFailureLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.VISIBLE);
				
				loadDataFromNet();
			}
		});
	}

	private void loadDataFromDB() {
		String url;
		// The same id rule is used in loadDataFromNet, so the cache key matches the URL that gets
		// saved.
		if (TextUtils.isEmpty(id)) {
			url = Util.getUrl("phone_know_sort.php", null);
		} else {
			url = Util.getUrl("phone_know_sort.php?id=" + id, null);
		}

		DBListBean dbListBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		// The cache is used only when both the data and its save time are present, and the save
		// time becomes the refresh label.
		if (dbListBean != null && !TextUtils.isEmpty(dbListBean.getData()) && !TextUtils.isEmpty(dbListBean.getSave_time())) {
			mRequestLayout.setVisibility(View.GONE);
			setData2View(dbListBean.getData(), dbListBean.getSave_time());
		}

		loadDataFromNet();
	}

	private void loadDataFromNet() {
		final String url;
		if (TextUtils.isEmpty(id)) {
			url = Util.getUrl("phone_know_sort.php", null);
		} else {
			url = Util.getUrl("phone_know_sort.php?id=" + id, null);
		}

		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String result) {
				mListView.stopRefresh();
				mRequestLayout.setVisibility(View.GONE);
				
				if (Util.isValidData(mContext, result)) {
					// The raw first page is saved under the request URL before it is shown,
					// replacing any earlier cached copy.
					Util.save(fdb, DBListBean.class, result, url);
					// A fresh answer labels the refresh with the current time in milliseconds.
					setData2View(result, System.currentTimeMillis() + "");
					
				}else {
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				mRequestLayout.setVisibility(View.GONE);
				mListView.stopRefresh();
				
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				}
				
				// The failure layout appears only when nothing has been shown yet; an existing
				// list stays on screen.
				if (adapter == null) {
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void loadMoreData() {

		// The offset is the number of entries already listed, so the next page follows them.
		String url;
		if (TextUtils.isEmpty(id)) {
			// adapter was created by the first setData2View, which also decides whether load-more
			// is enabled; with 20 entries listed and an id of 5, the query ends in id=5&offset=20.
			url = Util.getUrl("phone_know_sort.php?offset=" + adapter.list.size(), null);
		} else {
			url = Util.getUrl("phone_know_sort.php?id=" + id + "&offset=" + adapter.list.size(), null);
		}

		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String result) {
				mListView.stopLoadMore();
				
				if (Util.isValidData(mContext, result)) {
					try {
						ArrayList<MobileBean> list = JsonUtil.getMobileList(result);

						// An empty or null page changes nothing and leaves load-more enabled.
						if (list != null && list.size() > 0) {
							adapter.addMoreData(list);

							// A page of fewer than 10 entries ends paging; with 7 entries,
							// load-more is turned off.
							if (list.size() < 10) {
								mListView.setPullLoadEnable(false);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				mListView.stopLoadMore();
				
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				}
			}
		});

	}

	private void setData2View(String data, String refreshTime) {
		// The refresh label is set before parsing, so it changes even when the data fails to
		// parse.
		mListView.setRefreshTime(refreshTime);

		try {
			ArrayList<MobileBean> list = JsonUtil.getMobileList(data);

			if (list != null) {
				// The first list creates the adapter and attaches it to the list view, and later
				// lists only swap its contents.
				if (adapter == null) {
					adapter = new MobileAdapter(list);
					mListView.setAdapter(adapter);
				} else {
					adapter.setList(list);
				}

				// A first page of fewer than 20 entries turns load-more off, and 20 or more turns
				// it on; for example, 19 turns it off and 20 turns it on.
				if (list.size() < 20) {
					mListView.setPullLoadEnable(false);
				} else {
					mListView.setPullLoadEnable(true);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		loadDataFromNet();
	}

	@Override
	public void onLoadMore() {
		loadMoreData();
	}

	class MobileAdapter extends BaseAdapter {
		private ArrayList<MobileBean> list;
		/**
		 * Icon size of 28 units scaled by density, shared by every row's icons.
		 */
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (28 * Variable.DESITY), (int) (28 * Variable.DESITY));

		public MobileAdapter(ArrayList<MobileBean> list) {
			this.list = list;
		}

		public void setList(ArrayList<MobileBean> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		/**
		 * Appends the page to the current list, so the next offset counts these entries too.
		 */
		public void addMoreData(ArrayList<MobileBean> more_list) {
			list.addAll(more_list);
			notifyDataSetChanged();
		}

		// each row shows two items
		@Override
		public int getCount() {
			// Rounds up, so 5 entries need 3 rows and 4 entries need 2.
			return list.size() % 2 == 0 ? list.size() / 2 : list.size() / 2 + 1;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return Long.parseLong(list.get(position).getId());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// A recycled row reuses its holder; text, images and listeners are set again below on
			// every call, so no data from an older position remains.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.mobile_item, null);

				holder.icon1 = (ImageView) convertView.findViewById(R.id.mobile_item_icon_1);
				holder.name1 = (TextView) convertView.findViewById(R.id.mobile_item_name_1);
				holder.icon2 = (ImageView) convertView.findViewById(R.id.mobile_item_icon_2);
				holder.name2 = (TextView) convertView.findViewById(R.id.mobile_item_name_2);
				holder.layout1 = (LinearLayout) convertView.findViewById(R.id.mobile_item_layout_1);
				holder.layout2 = (LinearLayout) convertView.findViewById(R.id.mobile_item_layout_2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Row p shows entries 2p and 2p+1; row 2 shows entries 4 and 5.
			final MobileBean bean1 = list.get(position * 2);

			if (position * 2 + 1 < list.size()) {
				holder.layout2.setVisibility(View.VISIBLE);

				final MobileBean bean2 = list.get(position * 2 + 1);
				holder.name2.setText(bean2.getName());
				holder.icon2.setLayoutParams(params);
				ImageLoaderUtil.loadingImg(mContext, bean2.getIcon(), holder.icon2, (int) (28 * Variable.DESITY), (int) (28 * Variable.DESITY));

				holder.layout2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent;
						// is_last "0" opens MobileActivity; any other value, null included, opens
						// MobileListActivity.
						if ("0".equals(bean2.getIs_last())) {
							intent = new Intent(mContext, MobileActivity.class);
						} else {
							intent = new Intent(mContext, MobileListActivity.class);
						}
						intent.putExtra("id", bean2.getId());
						intent.putExtra("name", bean2.getName());
						intent.putExtra("imgUrl", bean2.getIcon());
						mContext.startActivity(intent);
					}
				});
			} else {
				// On the last row of an odd-sized list the second cell is hidden but keeps its
				// space in the row.
				holder.layout2.setVisibility(View.INVISIBLE);
			}

			holder.icon1.setLayoutParams(params);
			ImageLoaderUtil.loadingImg(mContext, bean1.getIcon(), holder.icon1, (int) (28 * Variable.DESITY), (int) (28 * Variable.DESITY));
			holder.name1.setText(bean1.getName());

			holder.layout1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent;
					if ("0".equals(bean1.getIs_last())) {
						intent = new Intent(mContext, MobileActivity.class);
					} else {
						intent = new Intent(mContext, MobileListActivity.class);
					}
					intent.putExtra("id", bean1.getId());
					intent.putExtra("name", bean1.getName());
					intent.putExtra("imgUrl", bean1.getIcon());
					mContext.startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Caches the six views found when a row is inflated, so getView does not look them up
		 * again for recycled rows.
		 */
		class ViewHolder {
			ImageView icon1, icon2;
			TextView name1, name2;
			LinearLayout layout1, layout2;
		}
	}
}
