/*
 * Shows location categories as a two-column list. When the view is built it first renders the last
 * saved response from the local database, keyed by the request URL, then always requests fresh
 * data. A valid reply is saved and rendered with the current time as its refresh time. setData
 * parses the categories, queues a task that inserts or updates each category's or sub-category's
 * image in the LBSIndexpicBean table, and binds the adapter. Tapping a cell opens LBSSortActivity.
 * The failure layout appears only when no items are shown, and tapping it retries.
 */
package com.zenbefen.android.wuxiwireless.lbs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.LBSListBean;
import com.zenbefen.android.library.basewx.bean.TagBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CircleImageView;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.LBSJsonParse;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.bean.LBSIndexpicBean;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.List;

public class LBSFragment extends BaseFragment {

	private XListView mListView;
	private LinearLayout mRequestLayout;
	private LinearLayout mFailedLayout;

	private MyAdapter adapter;
	/**
	 * The last parsed list; the callbacks check it to decide whether the failure layout is needed.
	 */
	private List<LBSListBean> items;
	/**
	 * Inflated once; setData removes it before adding it, so repeated renders do not stack
	 * footers.
	 */
	private View footer;

	public LBSFragment() {
	}

	public LBSFragment(String title) {
		super(title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		mInflater = inflater;
		mContentView = mInflater.inflate(R.layout.lbs, null);
		// The order matters: views must be looked up before listeners are attached and before
		// cached data is rendered into them.
		initBaseViews();
		getViews();
		setListeners();
		getDataFromDB();
		return mContentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected boolean isBelowActionBar() {
		return false;
	}

	private void getViews() {
		mListView = (XListView) mContentView.findViewById(R.id.list_view);
		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mFailedLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
		footer = mInflater.inflate(R.layout.lbs_list_footer, null);
	}

	private void setListeners() {
		// Pull-to-refresh repeats the request; load-more does nothing because setData disables it.
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				getData();
			}

			@Override
			public void onLoadMore() {
			}
		});

		mFailedLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mRequestLayout.setVisibility(View.VISIBLE);
				mFailedLayout.setVisibility(View.GONE);
				getData();
			}
		});
	}

	private void getDataFromDB() {
		String url = Util.getUrl("lbs_sort_new.php", null);
		// The same URL is used as the key in getData's save, so the cached row is the last valid
		// reply.
		DBListBean dbModel = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (dbModel != null) {
			mRequestLayout.setVisibility(View.GONE);
			// The cached data is shown with its stored save time; getData below still runs so that
			// the list is refreshed.
			setData(dbModel.getData(), dbModel.getSave_time());
		}
		getData();
	}

	private void getData() {
		final String url = Util.getUrl("lbs_sort_new.php", null);
		Log.d("wuxi", "url = "+url);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String str) {
				mListView.stopRefresh();
				mRequestLayout.setVisibility(View.GONE);
				// An invalid reply keeps whatever is already shown; the failure layout appears
				// only when nothing was loaded.
				if (Util.isValidData(str)) {
					Util.save(fdb, DBListBean.class, str, url);
					// The refresh time is the current epoch milliseconds as a string.
					setData(str, System.currentTimeMillis() + "");
				} else if (items == null || items.size() <= 0) {
					mFailedLayout.setVisibility(View.VISIBLE);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String str) {
				mRequestLayout.setVisibility(View.GONE);
				mListView.stopRefresh();
				// When offline no toast appears; only the failure layout shows if the list is
				// empty.
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
				
				if(items == null || items.size() <= 0) {
					mFailedLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void setData(String str, String savetime) {
		mListView.setRefreshTime(savetime);
		mListView.setVisibility(View.VISIBLE);

		// If parsing gives null or an empty list, the list view keeps its previous adapter.
		items = LBSJsonParse.getLBSListData(str);
		if (items != null && items.size() > 0) {
			// Cache each category's image in the local database
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					// A sub-category is stored with its own image, or with its parent's image when
					// it has none. A category with no sub-categories is stored with its own image.
					for (LBSListBean listBean : items) {
						if (listBean.getSubset() != null && listBean.getSubset().size() > 0) {
							for (TagBean bean : listBean.getSubset()) {
								List<LBSIndexpicBean> list = fdb.findAllByWhere(LBSIndexpicBean.class, sortIdWhere(bean.getId()));
								// Insert-or-update by sort_id: a new row is saved when none
								// matches, otherwise the matching rows are updated.
								if (list.size() == 0) {
									LBSIndexpicBean model = new LBSIndexpicBean();
									model.setSort_id(bean.getId());
									if (TextUtils.isEmpty(bean.getImg_url())) {
										model.setImg_url(listBean.getImage());
									} else {
										model.setImg_url(bean.getImg_url());
									}
									fdb.save(model);
								} else {
									LBSIndexpicBean model = new LBSIndexpicBean();
									model.setSort_id(bean.getId());
									if (TextUtils.isEmpty(bean.getImg_url())) {
										model.setImg_url(listBean.getImage());
									} else {
										model.setImg_url(bean.getImg_url());
									}
									fdb.update(model, sortIdWhere(bean.getId()));
								}
							}
						} else {
							List<LBSIndexpicBean> list = fdb.findAllByWhere(LBSIndexpicBean.class, sortIdWhere(listBean.getId()));
							if (list.size() == 0) {
								LBSIndexpicBean model = new LBSIndexpicBean();
								model.setSort_id(listBean.getId());
								model.setImg_url(listBean.getImage());
								fdb.save(model);
							} else {
								LBSIndexpicBean model = new LBSIndexpicBean();
								model.setSort_id(listBean.getId());
								model.setImg_url(listBean.getImage());
								fdb.update(model, sortIdWhere(listBean.getId()));
							}
						}
					}
				}
			});
			adapter = new MyAdapter(items);
			mListView.setAdapter(adapter);
			// Footer height zero and pull-load off make the list a single non-paging page.
			mListView.setFooterHeight(0);
			mListView.setPullLoadEnable(false);
			mListView.removeFooterView(footer);
			mListView.addFooterView(footer);
		}
	}

	/**
	 * Builds a where clause, doubling single quotes so the id stays inside the literal; for
	 * example a'b becomes sort_id='a''b'.
	 */
	private static String sortIdWhere(Object sortId) {
		return "sort_id='" + String.valueOf(sortId).replace("'", "''") + "'";
	}

	static class ViewHolder {
		LinearLayout mLayout01;
		LinearLayout mLayout02;
		CircleImageView mLogo01;
		CircleImageView mLogo02;
		TextView mName01;
		TextView mName02;
	}

	private class MyAdapter extends BaseAdapter {
		private List<LBSListBean> list;
		private int width;
		private LinearLayout.LayoutParams params;

		public MyAdapter(List<LBSListBean> list) {
			this.list = list;
			// Square cell side is the screen width minus 50 density-scaled pixels, halved. For
			// example, a width of 720 at density 2 gives (720-100)/2 = 310.
			width = (int) ((Variable.WIDTH - 50 * Variable.DESITY) / 2);
			params = new LinearLayout.LayoutParams(width, width);
		}

		// Two items per row
		@Override
		public int getCount() {
			// One row per pair, rounding up: 5 items give 4/2+1 = 3 rows and 4 items give 3/2+1 =
			// 2 rows.
			return (list.size() - 1) / 2 + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Size params are applied only when a row is first inflated; recycled rows keep them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.lbs_list_item_2, null);
				holder.mLayout01 = (LinearLayout) convertView.findViewById(R.id.item_layout1);
				holder.mLayout02 = (LinearLayout) convertView.findViewById(R.id.item_layout2);
				holder.mLogo01 = (CircleImageView) convertView.findViewById(R.id.item_logo1);
				holder.mLogo02 = (CircleImageView) convertView.findViewById(R.id.item_logo2);
				holder.mName01 = (TextView) convertView.findViewById(R.id.item_name1);
				holder.mName02 = (TextView) convertView.findViewById(R.id.item_name2);

				holder.mLayout01.setLayoutParams(params);
				holder.mLayout02.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Row p shows items 2p and 2p+1.
			int index01 = position * 2;
			int index02 = position * 2 + 1;

			// With an odd count the last row is position n/2. For example, 5 items make row 2 show
			// only item 4, with the right cell INVISIBLE so the left keeps its width.
			if (position == list.size() / 2) {
				if (list.size() % 2 == 0) {
					LBSListBean bean01 = list.get(index01);
					LBSListBean bean02 = list.get(index02);

					// Each cell carries its bean as its tag, and the click listeners read it back
					// so recycled rows open the item currently bound.
					holder.mLayout01.setTag(bean01);
					holder.mLayout02.setTag(bean02);

					ImageLoaderUtil.loadingImg(mContext, bean01.getImage(), holder.mLogo01, 272, 272);
					ImageLoaderUtil.loadingImg(mContext, bean02.getImage(), holder.mLogo02, 272, 272);
					holder.mName01.setText(bean01.getName());
					holder.mName02.setText(bean02.getName());
					holder.mLayout02.setVisibility(View.VISIBLE);
				} else {
					LBSListBean bean01 = list.get(index01);
					holder.mLayout01.setTag(bean01);
					ImageLoaderUtil.loadingImg(mContext, bean01.getImage(), holder.mLogo01, 272, 272);
					holder.mName01.setText(bean01.getName());
					if (position == list.size() / 2) {
						holder.mLayout02.setVisibility(View.INVISIBLE);
					} else {
						holder.mLayout02.setVisibility(View.VISIBLE);
					}
				}
			} else {
				LBSListBean bean01 = list.get(index01);
				LBSListBean bean02 = list.get(index02);

				holder.mLayout01.setTag(bean01);
				holder.mLayout02.setTag(bean02);

				ImageLoaderUtil.loadingImg(mContext, bean01.getImage(), holder.mLogo01, 272, 272);
				ImageLoaderUtil.loadingImg(mContext, bean02.getImage(), holder.mLogo02, 272, 272);
				holder.mName01.setText(bean01.getName());
				holder.mName02.setText(bean02.getName());
				holder.mLayout02.setVisibility(View.VISIBLE);
			}

			// Both listeners are reset on every bind and take id and name from the tapped cell's
			// tag.
			holder.mLayout01.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LBSListBean bean01 = (LBSListBean) v.getTag();
					Intent intent = new Intent(mContext, LBSSortActivity.class);
					intent.putExtra("id", bean01.getId());
					intent.putExtra("title", bean01.getName());
					mContext.startActivity(intent);
				}
			});
			
			holder.mLayout02.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LBSListBean bean02 = (LBSListBean) v.getTag();
					Intent intent = new Intent(mContext, LBSSortActivity.class);
					intent.putExtra("id", bean02.getId());
					intent.putExtra("title", bean02.getName());
					mContext.startActivity(intent);
				}
			});

			return convertView;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			getDataFromDB();
			super.handleMessage(msg);
		}
	};
}
