/*
 * Shows a pull-to-refresh, load-more list of phone entries for the category id passed in the
 * launching Intent. On creation it first shows any cached response found under the request URL,
 * then always fetches that same URL from the network; a valid response is cached and redraws the
 * list. Refresh reloads the first page, and load-more requests an offset equal to the rows already
 * shown and appends the result. Tapping a row opens a detail screen, and tapping its phone icon
 * asks for confirmation before opening the dialer.
 */
package com.zenbefen.android.wuxiwireless.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBDetailBean;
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

public class MobileListActivity extends BaseDetailActivity implements
		XListView.IXListViewListener {

	private XListView mListView;
	private String title;
	private String id;
	private String imgUrl;
	/**
	 * Stays null until setData2View first parses a list; the response handlers use that null to
	 * show the failure layout only when nothing is on screen, and loadMoreData reads its count, so
	 * it relies on a first page having been shown.
	 */
	private MobileListAadpter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_list, false);
		title = getIntent().getStringExtra("name");
		id = getIntent().getStringExtra("id");
		imgUrl = getIntent().getStringExtra("imgUrl");
		initBaseViews();
		initView();
		// The cached list is only shown as a placeholder, because loadDataFromDB always goes on to
		// request fresh data.
		loadDataFromDB();
	}

	private void initView() {
		mListView = (XListView) findViewById(R.id.listView);
		mListView.setXListViewListener(this);
		setTitle(title);
		// Retry hides the failure view and shows the request progress layout again before
		// refetching.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				loadDataFromNet();
			}
		});

	}

	private void loadDataFromDB() {
		// The key is built exactly as in loadDataFromNet, which passes that URL to Util.save, so
		// this lookup finds what a successful request stored; both data and save time must be
		// non-empty to be shown.
		DBDetailBean dBDetailBean = (DBDetailBean) Util.find(fdb, DBDetailBean.class,
				Util.getUrl("phone_know.php?sort_id=" + id, null));
		if (dBDetailBean != null && !TextUtils.isEmpty(dBDetailBean.getData())
				&& !TextUtils.isEmpty(dBDetailBean.getSave_time())) {
			setData2View(dBDetailBean.getData(), dBDetailBean.getSave_time());
		}
		loadDataFromNet();
	}

	private void loadDataFromNet() {
		// No offset parameter here, so this always fetches the first page and setData2View
		// replaces the whole list.
		final String url = Util.getUrl("phone_know.php?sort_id=" + id, null);
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String data) {
						mRequestLayout.setVisibility(View.GONE);
						mListView.stopRefresh();
						// On invalid data the failure layout appears only if no adapter exists, so
						// a list already drawn from cache stays visible.
						if (Util.isValidData(mContext, data, "暂无数据")) {
							Util.save(fdb, DBDetailBean.class, data, url);
							// The refresh time is the current epoch milliseconds written as a
							// string, the same form stored with cached data.
							setData2View(data, System.currentTimeMillis() + "");
						} else {
							if (adapter == null) {
								mLoadingFailureLayout.setVisibility(View.VISIBLE);
							}
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String url) {
						mListView.stopRefresh();
						// The toast is only shown when there is no connection; in every error case
						// the progress layout is hidden.
						if (!Util.isConnected()) {
							showToast(R.string.no_connection);
						}
						mRequestLayout.setVisibility(View.GONE);
						if (adapter == null) {
							mLoadingFailureLayout.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	private void loadMoreData() {
		// The offset is the current row count: after a first page of 10 rows it is 10, and after 7
		// more are appended it becomes 17.
		final String url = Util.getUrl("phone_know.php?sort_id=" + id
				+ "&offset=" + adapter.getCount(), null);
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String data) {
						mListView.stopLoadMore();
						if (Util.isValidData(mContext, data, "没有更多数据了")) {
							try {
								ArrayList<MobileBean> mobileLists = JsonUtil
										.getMobileList(data);
								if (mobileLists != null
										&& mobileLists.size() != 0) {
									adapter.addMore(mobileLists);
									// A page shorter than 10 rows is taken as the last one, so
									// with 7 rows load-more is switched off.
									if (mobileLists.size() < 10) {
										mListView.setPullLoadEnable(false);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// An invalid or empty response also ends paging.
							mListView.setPullLoadEnable(false);
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String url) {
						mListView.stopLoadMore();
						if (!Util.isConnected()) {
							showToast(R.string.no_connection);
						}
					}
				});
	}

	/**
	 * setList replaces the rows rather than appending, so a refresh returns the list to its first
	 * page; exactly 10 rows keeps load-more on, 9 turns it off. A null parse result leaves the
	 * view unchanged, and a JSON error is only logged.
	 */
	private void setData2View(String data, String saveTime) {
		mListView.setRefreshTime(saveTime);
		try {
			ArrayList<MobileBean> mobileLists = JsonUtil.getMobileList(data);
			if (mobileLists != null) {
				if (adapter == null) {
					adapter = new MobileListAadpter(mobileLists);
					mListView.setAdapter(adapter);
				} else {
					adapter.setList(mobileLists);
				}
				if (mobileLists.size() < 10) {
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

	class MobileListAadpter extends BaseAdapter {

		/**
		 * One LayoutParams object is shared by every row: 40 units scaled by DESITY, so with
		 * DESITY 2 the icon is 80 px square.
		 */
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (40 * Variable.DESITY),
				(int) (40 * Variable.DESITY));

		private ArrayList<MobileBean> list;

		public MobileListAadpter(ArrayList<MobileBean> list) {
			this.list = list;
		}

		public void setList(ArrayList<MobileBean> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		public void addMore(ArrayList<MobileBean> mobileLists) {
			list.addAll(mobileLists);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The bean id must be a numeric string, since Long.parseLong throws on anything else.
			return Long.parseLong(list.get(position).getId());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows are inflated once and their child views kept in a ViewHolder tag; recycled
			// rows reuse those lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.mobile_list_item, null);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.mobile_item_img);
				holder.mobile = (TextView) convertView
						.findViewById(R.id.mobile_item_mobile);
				holder.name = (TextView) convertView
						.findViewById(R.id.mobile_item_name);
				holder.tel_icon = (FrameLayout) convertView
						.findViewById(R.id.mibile_item_tel_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final MobileBean bean = list.get(position);

			holder.mobile.setText(bean.getMobile());
			holder.name.setText(bean.getTitle());

			params.addRule(RelativeLayout.CENTER_VERTICAL);
			holder.icon.setLayoutParams(params);
			// Rows without their own picture fall back to the category image from the Intent,
			// requested at 80 units scaled by DESITY.
			if (!TextUtils.isEmpty(bean.getIndexPic())) {
				ImageLoaderUtil.loadingImg(mContext, bean.getIndexPic(),
						holder.icon, (int) (80 * Variable.DESITY),
						(int) (80 * Variable.DESITY));
			} else {
				ImageLoaderUtil.loadingImg(mContext, imgUrl, holder.icon,
						(int) (80 * Variable.DESITY), (int) (80 * Variable.DESITY));
			}
			// Listeners are set again on every bind so a recycled row acts on the bean now shown,
			// not the one it held before.
			holder.tel_icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// An empty number makes the phone icon do nothing.
					if (!TextUtils.isEmpty(bean.getMobile())) {
						showDialog(bean.getTitle(), bean.getMobile());
					}
				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							MobileDetailActivity.class);
					intent.putExtra("id", bean.getId());
					intent.putExtra("name", title);
					// The detail screen gets the same image fallback as the row icon.
					intent.putExtra(
							"indexUrl",
							TextUtils.isEmpty(bean.getIndexPic()) ? imgUrl
									: bean.getIndexPic());
					startActivity(intent);
				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
			TextView mobile;
			FrameLayout tel_icon;
		}
	}
	
	/**
	 * Shows a confirm dialog; the positive button sends ACTION_DIAL with a tel: URI, which opens
	 * the dialer with the number filled in rather than placing the call.
	 */
	private void showDialog(String name,final String tel){
		new AlertDialog.Builder(mContext).setTitle("拨打电话").setMessage("确认拨打"+ name+"?")
		.setNegativeButton("取消", new AlertDialog.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("确定", new AlertDialog.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent phoneIntent = new Intent("android.intent.action.DIAL", 
				        Uri.parse("tel:" + tel));  
				startActivity(phoneIntent); 
				dialog.dismiss();
			}
		}).create().show();
	}
}
