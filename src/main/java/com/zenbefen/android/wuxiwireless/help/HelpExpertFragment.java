/*
 * A paged list of help experts. Building the content view shows the cached first page, if one
 * exists, then always requests a fresh one. getData fetches the first 10 accounts, caches them
 * under the URL and replaces the adapter through setData. getMoreData requests the next page at an
 * offset equal to the adapter's count and appends it. Pull-to-load is turned off when a page has
 * fewer than 10 items. Tapping a row opens HelpExpertDetailActivity with that account's id.
 */
package com.zenbefen.android.wuxiwireless.help;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.HelpAccountBean;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.HelpJsonParse;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.List;

public class HelpExpertFragment extends BaseFragment {

	private View footer;
	private LinearLayout mRequestLayout;
	private LinearLayout mLoadingFailureLayout;
	private XListView mListView;

	/**
	 * MyAdapter keeps this same list instance, so pages it appends also grow this list, and
	 * errorResponse sees them when it checks for an empty list.
	 */
	private List<HelpAccountBean> list;
	private MyAdapter adapter;

	public HelpExpertFragment() {
		super();
	}

	public HelpExpertFragment(String columnbean) {
		super(columnbean);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		// The inflater is kept because the adapter's getView inflates rows with it.
		mInflater = inflater;
		mContentView = mInflater.inflate(R.layout.help_expert, null);
		getViews();
		setListeners();
		getDataFromDB();
		return mContentView;
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		actionBar.setVisibility(View.GONE);
	}

	private void getViews() {
		mListView = (XListView) mContentView.findViewById(R.id.list_view);
		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
		// The footer is added here, before setData sets any adapter, since older platform versions
		// only accept footers added before setAdapter.
		footer = mInflater.inflate(R.layout.list_footer_35dip, null);
		mListView.addFooterView(footer);
	}

	private void setListeners() {
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				getData();
			}

			@Override
			public void onLoadMore() {
				getMoreData();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, HelpExpertDetailActivity.class);
				// The id comes from MyAdapter.getItemId, the account id parsed as a long, and is
				// turned back into a string for the "id" extra.
				intent.putExtra("id", new StringBuilder(String.valueOf(id)).toString());
				mContext.startActivity(intent);
			}
		});
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				getData();
			}
		});

	}

	private void getDataFromDB() {
		// This URL must match the one in getData exactly, because the cache is looked up by the
		// URL the reply was saved under.
		String url = Util.getUrl("seekhelp_account.php?count=10", null);
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (bean != null) {
			// A cached page shows its saved time as the last refresh time.
			setData(bean.getData(), bean.getSave_time());
		}
		getData();
	}

	private void getData() {
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		final String url = Util.getUrl("seekhelp_account.php?count=10", null);
		Log.d("wuxi", "url = " + url);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String t) {
				mRequestLayout.setVisibility(View.GONE);
				mListView.stopRefresh();
				// An invalid reply only stops the refresh spinner, and the list keeps whatever it
				// already showed.
				if (Util.isValidData(t)) {
					Util.save(fdb, DBListBean.class, t, url);
					setData(t, new StringBuilder(String.valueOf(System.currentTimeMillis())).toString());
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				mRequestLayout.setVisibility(View.GONE);
				mListView.stopRefresh();
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
				// The failure layout appears only when nothing is on screen, so a cached or
				// earlier list stays visible after a failed refresh.
				if (list == null || list.size() < 1) {
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void getMoreData() {
		// Loading more does nothing until a first page has created the adapter.
		if (adapter != null) {
			if (!Util.isConnected()) {
				showToast(R.string.no_connection);
			}
			// The offset is the number of rows already loaded, so after two full pages it is 20.
			String url = Util.getUrl("seekhelp_account.php?count=10&offset=" + adapter.getCount(), null);
			mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
				@Override
				public void successResponse(String t) {
					mListView.stopLoadMore();
					if (Util.isValidData(t)) {
						List<HelpAccountBean> more = HelpJsonParse.getAccountListData(t);
						if (more != null && more.size() > 0) {
							adapter.addAll(more);
							// A short page marks the end of the list. A page of 7, for example,
							// turns off further loading, while a page of 10 leaves it on.
							if (more.size() < 10) {
								mListView.setPullLoadEnable(false);
							} else {
								mListView.setPullLoadEnable(true);
							}
						} else {
							mListView.setPullLoadEnable(false);
						}
					}
				}
			}, new DataRequestUtil.ErrorResponseListener() {
				@Override
				public void errorResponse(String error) {
					mListView.stopLoadMore();
					if (Util.isConnected()) {
						showToast(R.string.error_connection);
					}
				}
			});
		}
	}

	private void setData(String data, String time) {
		// The refresh time is set before parsing, so it updates even when the data yields no rows.
		mListView.setRefreshTime(time);
		list = HelpJsonParse.getAccountListData(data);
		// A null or empty parse result leaves the previous adapter and list on screen.
		if (list != null && list.size() > 0) {
			// a new adapter so refreshed data replaces the cached list
			adapter = new MyAdapter(list);
			mListView.setAdapter(adapter);
			if (list.size() < 10) {
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
		}
	}

	@Override
	public void left2Right() {

	}

	private class MyAdapter extends BaseAdapter {

		private List<HelpAccountBean> list;

		public MyAdapter(List<HelpAccountBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// This returns null for every row, so the click handler reads the row through
			// getItemId instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The account id must be numeric, or Long.parseLong throws a NumberFormatException.
			return Long.parseLong(list.get(position).getId());
		}

		/**
		 * This appends to the list shared with the fragment and redraws the rows.
		 */
		public void addAll(List<HelpAccountBean> items) {
			list.addAll(items);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows are inflated and given a ViewHolder, and recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.help_expert_list_item, null);
				holder.header = (ImageView) convertView.findViewById(R.id.item_header);
				holder.name = (TextView) convertView.findViewById(R.id.item_name);
				holder.brief = (TextView) convertView.findViewById(R.id.item_brief);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HelpAccountBean bean = list.get(position);
			holder.name.setText(bean.getName());
			// A brief that is empty or the literal text "null" is cleared, so a recycled row never
			// shows an older row's brief.
			if (!TextUtils.isEmpty(bean.getBrief()) && !TextUtils.equals(bean.getBrief(), "null")) {
				holder.brief.setText(bean.getBrief());
			} else {
				holder.brief.setText("");
			}
			ImageLoaderUtil.loadingImg(mContext, bean.getAvatar(), holder.header, R.drawable.info_user_avatar);
			return convertView;
		}
	}

	/**
	 * Holds one row's child views, so recycled rows skip repeated findViewById lookups.
	 */
	static class ViewHolder {
		TextView name;
		ImageView header;
		TextView brief;
	}

}
