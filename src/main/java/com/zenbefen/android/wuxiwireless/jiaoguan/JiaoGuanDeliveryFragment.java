/*
 * Shows a paged list of traffic-management feedback items from trafficManage_feedback.php, with
 * pull-to-refresh and load-more through XListView. loadListData builds the page URL from the
 * adapter's current row count. It caches each non-empty response under that URL, then either
 * replaces or extends the adapter's list. The first load runs half a second after onStart; later
 * loads come from the list's refresh and load-more callbacks or from tapping the failure view.
 * Tapping an item opens JiaoGuanDeliveryActivity, going through login first when no user token is
 * set. getContentView registers the login receiver and onDestroy unregisters it, so the two calls
 * must stay paired.
 */
package com.zenbefen.android.wuxiwireless.jiaoguan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.JiaoGuanInfoBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.user.LoginUtil;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class JiaoGuanDeliveryFragment extends BaseFragment {

	private RelativeLayout mContentView;

	private LinearLayout mRequestLayout;
	private LinearLayout mLoadingFailureLayout;
	private Context mContext;

	private XListView listView;
	private JiaoGuanDeliveryAdapter adapter;
	private List<JiaoGuanInfoBean> datalist = new ArrayList<JiaoGuanInfoBean>();
	/**
	 * Page size sent as count; a response with at least this many items re-enables load-more.
	 */
	private final int DETAULT_COUNT = 20;

	public JiaoGuanDeliveryFragment() {
	}

	/**
	 * The passed context is kept; getContentView falls back to the host activity only when it is
	 * null, as with the no-argument constructor.
	 */
	public JiaoGuanDeliveryFragment(Context cxt) {
		this.mContext = cxt;
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		if (mContext == null) {
			mContext = getActivity();
		}
		mContentView = (RelativeLayout) inflater.inflate(R.layout.jiaoguan_delivery, null, false);
		actionBar.setVisibility(View.GONE);
		LoginUtil.getInstance().registerReceiver(mContext);
		initview();
		return mContentView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The first page is loaded 500 ms after every onStart, so each return to the fragment
		// reloads from offset 0.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				loadListData(false);
			}
		}, 500);
	}
	

	private void loadListData(final boolean isLoadMore) {

		// Without a connection only a toast is shown; the request below still runs and reports
		// through its listeners.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		if (isLoadMore == false) {
			listView.showRefreshProgress((int) (Variable.DESITY * 60));
		}
		// Load-more asks the server to skip the rows already shown: with 40 items in the adapter
		// the URL ends in offset=40&count=20, while a refresh always starts at offset 0.
		final int offset = isLoadMore ? adapter.getCount() : 0;

		final String url = Util.getUrl("trafficManage_feedback.php", null) + "&offset=" + offset + "&count="
				+ DETAULT_COUNT;
		DBListBean detailBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (detailBean != null) {
			datalist = JsonUtil.getJiaoGuanDeliveryList(detailBean.getData());
		}
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				listView.stopRefresh();
				listView.stopLoadMore();
				if (!TextUtils.isEmpty(response)) {
					// Only non-empty responses are cached, keyed by the same URL that was
					// requested.
					Util.save(fdb, DBListBean.class, response, url);
					datalist = JsonUtil.getJiaoGuanDeliveryList(response);
					if (isLoadMore) {
						adapter.appendList(datalist);
					} else {
						adapter.setList(datalist);
					}
					// A short page means the end was reached: 20 returned items keep load-more on,
					// 13 turn it off.
					listView.setPullLoadEnable(datalist.size() >= DETAULT_COUNT);
					listView.setRefreshTime(System.currentTimeMillis() + "");
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.GONE);
				} else {
					// An empty body is handled like a failed request and shows the retry view.
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}

		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				listView.stopRefresh();
				mLoadingFailureLayout.setVisibility(View.VISIBLE);
				mRequestLayout.setVisibility(View.GONE);
			}
		});
	}

	private void initview() {
		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
		// Tapping the failure view brings back the request view and reloads from offset 0.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				loadListData(false);
			}
		});
		listView = (XListView) mContentView.findViewById(R.id.delivery_listview);
		listView.setDividerHeight(Util.dip2px(mContext, 6));
		adapter = new JiaoGuanDeliveryAdapter(mContext);
		listView.setAdapter(adapter);
		// Load-more stays off until a full first page arrives.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				loadListData(false);
			}

			@Override
			public void onLoadMore() {
				loadListData(true);
			}
		});
	}

	/**
	 * Holds the rows shown by the list; setList keeps the passed list object itself, and
	 * appendList adds to whichever list it currently holds.
	 */
	public class JiaoGuanDeliveryAdapter extends BaseAdapter {

		private Context mContext;
		protected LayoutInflater mInflater;
		private List<JiaoGuanInfoBean> jiaoGuanDeliveryList = new ArrayList<JiaoGuanInfoBean>();

		public JiaoGuanDeliveryAdapter(Context mcontext) {
			mContext = mcontext;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return jiaoGuanDeliveryList.size();
		}

		public void refreshData() {
			notifyDataSetChanged();
		}

		public void appendList(List<JiaoGuanInfoBean> liveList) {
			jiaoGuanDeliveryList.addAll(liveList);
			notifyDataSetChanged();
		}

		public void setList(List<JiaoGuanInfoBean> liveList) {
			jiaoGuanDeliveryList = liveList;
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return jiaoGuanDeliveryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a row is inflated and its TextView cached in a ViewHolder tag
			// only when no view is passed in for reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.delivery_list_item, null);
				holder.delivery_list_item_content = (TextView) convertView
						.findViewById(R.id.delivery_list_item_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final JiaoGuanInfoBean bean = jiaoGuanDeliveryList.get(position);

			holder.delivery_list_item_content.setText(bean.getInfoTitle());
			// The click listener is set again on every bind, so a recycled row opens the bean at
			// its current position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Users without a token must log in before the detail page opens
					if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
						LoginUtil.getInstance().goLogin(mContext, new LoginUtil.ILoginCallBackListener() {

							@Override
							public void loginCallBack(Context mContext) {
								// Runs after login succeeds; it uses the context the callback
								// supplies, which hides the adapter's field, and adds a slide
								// transition that the direct path does not.
								Intent intent = new Intent(getActivity(), JiaoGuanDeliveryActivity.class);
								intent.putExtra("fid", bean.getId());
								intent.putExtra("url", bean.getOutlink());
								intent.putExtra("title", bean.getInfoTitle());
								intent.putExtra("page_title", bean.getPageTitle());
								intent.putExtra("remark", bean.getRemark());
								((Activity) mContext).startActivity(intent);
								((Activity) mContext).overridePendingTransition(R.anim.slide_in_left,
										R.anim.slide_out_right);
							}
						});
					} else {
						Intent intent = new Intent(getActivity(), JiaoGuanDeliveryActivity.class);
						intent.putExtra("fid", bean.getId());
						intent.putExtra("url", bean.getOutlink());
						intent.putExtra("title", bean.getInfoTitle());
						intent.putExtra("page_title", bean.getPageTitle());
						intent.putExtra("remark", bean.getRemark());
						((Activity) mContext).startActivity(intent);
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView delivery_list_item_content;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registerReceiver call made in getContentView.
		LoginUtil.getInstance().unregisterReceiver(mContext);
	}

}
