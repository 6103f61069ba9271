/*
 * Shows a pull-to-refresh, load-more list of photo galleries. When the content view is built it
 * looks up a cached DBListBean keyed by the list URL, shows it at once if present, and then always
 * requests fresh data. A successful refresh saves the raw JSON under the same key and rebuilds the
 * adapter, while load-more appends pages, using the current item count as the offset. The adapter
 * holds the same list object as items, so adding to items and calling notifyDataSetChanged updates
 * the rows. Tapping a row opens PhotoDetailActivity with that gallery's id.
 */
package com.zenbefen.android.wuxiwireless.photo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseActivity;
import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class PhotoFragment extends BaseFragment {
	private XListView mListView;
	private PhotoAdapter adapter;
	private LinearLayout mRequestLayout, mFailedLayout;

	private ArrayList<PhotoBean> items;
	private String url;
	
	//是否含有头部标题显示
	private boolean hasTitle = true;
	
	public PhotoFragment() {
		super();
	}
	
	/**
	 * Passing false hides the action bar in initActionBar and makes isBelowActionBar return false.
	 */
	public PhotoFragment(boolean hasTitle) {
		super();
		this.hasTitle = hasTitle;
	}
	
	
	/** 图集栏目 标题栏目可能会隐藏 */
	public PhotoFragment(String bundle_path) {
		// bundle_path goes to BaseFragment; hasTitle keeps its default of true.
		super(bundle_path);
	}
	
	// 初始化标题栏
	@Override
	public void initActionBar() {
		super.initActionBar();
		if(!hasTitle){
			actionBar.setVisibility(View.GONE);
		}
	}

	protected boolean isBelowActionBar(){
		return hasTitle;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The order matters: the views must be looked up before the listeners are set, and
	 * getDataFromDB uses mRequestLayout and mListView.
	 */
	protected View getContentView(LayoutInflater mInflater) {
		this.mInflater = mInflater;
		mContentView = mInflater.inflate(R.layout.photo, null);
		initBaseViews();
		getViews();
		setListeners();
		getDataFromDB();
		return mContentView;
	}

	private void getViews() {
		mListView = (XListView) mContentView.findViewById(R.id.list_view);
		mRequestLayout = (LinearLayout) mContentView
				.findViewById(R.id.request_layout);
		mFailedLayout = (LinearLayout) mContentView
				.findViewById(R.id.loading_failure_layout);
	}

	private void setListeners() {
		// Pull-down reloads the first page and replaces the list; pull-up appends the next page.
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
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						PhotoDetailActivity.class);
				PhotoBean photoBean = items.get(position - 2);
				// The id argument comes from PhotoAdapter.getItemId, which is the gallery's parsed
				// numeric id, so it is passed on as a string.
				intent.putExtra("id", id + "");
				((BaseActivity) mContext).startActivity(intent);
			}
		});

		// Tapping the failure view shows the loading view again and re-requests the first page.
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
		// This URL is also the cache key; getData builds the same string so that Util.save
		// overwrites this entry.
		url = Util.getUrl("tuji_list.php?count=10", null);
		DBListBean dbListBean = Util.find(fdb, DBListBean.class, url);
		// With a cache hit the list appears at once, with the saved time as its refresh time, and
		// getData below still fetches fresh data.
		if (dbListBean != null) {
			mRequestLayout.setVisibility(View.GONE);
			setData(dbListBean.getData(), dbListBean.getSave_time());
		}
		getData();
	}

	private void getData() {
		// There is no return here, so the request is still sent after the offline toast.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		url = Util.getUrl("tuji_list.php?count=10", null);
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String result) {
						mRequestLayout.setVisibility(View.GONE);
						mListView.stopRefresh();
						// The raw JSON is cached before parsing, and the refresh time shown
						// becomes the current time in milliseconds.
						Util.save(fdb, DBListBean.class, result, url);
						setData(result, System.currentTimeMillis() + "");
					}
				}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String error) {
						mRequestLayout.setVisibility(View.GONE);
						mListView.stopRefresh();
						if (Util.isConnected()) {
							showToast(R.string.error_connection);
						}
						// The failure view appears only when nothing is listed, so cached or
						// earlier data stays visible after an error.
						if (items == null || items.size() <= 0) {
							mFailedLayout.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	private void getMoreData() {
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		// The offset is the number of items already held; for example, with 10 loaded the request
		// asks for offset=10 and gets the next 10.
		url = Util.getUrl("tuji_list.php?count=10&offset=" + items.size(), null);
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String result) {
						mListView.stopLoadMore();
						ArrayList<PhotoBean> data = PhotoJsonUtil
								.getPhotoList(result);
						// An empty or unparseable page turns off further load-more.
						if (data != null && data.size() > 0) {
							items.addAll(data);
							adapter.notifyDataSetChanged();
						} else {
							mListView.setPullLoadEnable(false);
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

	private void setData(String result, String save_time) {
		// A null, unparseable or empty result leaves the current list and adapter untouched;
		// otherwise items is replaced and a new adapter is set.
		if (result != null) {
			ArrayList<PhotoBean> data = PhotoJsonUtil.getPhotoList(result);
			if (data != null && data.size() > 0) {
				items = data;
				mFailedLayout.setVisibility(View.GONE);
				mListView.setRefreshTime(save_time);
				adapter = new PhotoAdapter(items);
				mListView.setAdapter(adapter);
			}
		}
	}

	private class PhotoAdapter extends BaseAdapter {
		private ArrayList<PhotoBean> list;
		// 图片显示大小
		private int width, height;

		public PhotoAdapter(ArrayList<PhotoBean> list) {
			this.list = list;
			// The image width is the screen width minus 20dp and the height is 16:9; for example,
			// WIDTH 1080 at density 3 gives 1080-60=1020 and 1020*9/16=573.
			width = (Variable.WIDTH - dip2px(20)) >> 0;
			height = width * 9 / 16;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The gallery id must be numeric; Long.parseLong throws NumberFormatException
			// otherwise.
			return Long.parseLong(list.get(position).getId());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows inflate the layout and store a ViewHolder in the tag; recycled rows reuse
			// it.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.photo_list_item, null);
				holder.mPreview = (ImageView) convertView
						.findViewById(R.id.item_img);
				holder.mTitle = (TextView) convertView
						.findViewById(R.id.item_description);
				holder.mNum = (TextView) convertView.findViewById(R.id.item_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Size and scale are set on every bind, so recycled rows also get the computed size.
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(width, height);
			holder.mPreview.setLayoutParams(lParams);
			holder.mPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);

			PhotoBean item = list.get(position);
			holder.mNum.setText(item.getChild_num());
			// An image-loading exception is only logged, and the title is still set.
			try {
				ImageLoaderUtil.loadingImg(mContext, item.getIndexpic(),
						holder.mPreview, ImageLoaderUtil.def_580x330, width,
						height);
			} catch (Exception e) {
				Util.e("PhotoFragment&PhotoAdapter&getView L255 error : " + e);
			}
			holder.mTitle.setText(item.getTitle());
			return convertView;
		}

	}

	static class ViewHolder {
		ImageView mPreview;
		TextView mTitle, mNum;
	}

	private int dip2px(float dpValue) {
		// Returns 0 when the fragment is detached, making the width the full Variable.WIDTH;
		// otherwise it rounds, e.g. 20dp at density 2.75 gives 55.5, cast to 55.
		if (getActivity() == null) {
			return 0;
		} else {
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			return (int) (metrics.density * dpValue + 0.5f);
		}
	}
}
