/*
 * Shows product categories from "sc_get_product_sort.php" as a grid of buttons, and a tap opens
 * GoodsListActivity with that category's id. loadGoodsTypeList first shows any response cached in
 * FinalDb under the request URL, then asks the network, caching and replacing the list when the
 * result is non-empty. On failure the retry layout appears only if no category is shown, and a
 * toast tells whether the device is offline or the load failed.
 */
package com.zenbefen.android.wuxiwireless.market;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.GoodsTypeBean;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.db.FinalDb;

// 商品的分类 
public class GoodsTypeListView{
	public static final String TAG = "GoodsTypeListView";
	
	private BaseDetailActivity mActivity;
	public DataRequestUtil mDataRequestUtil;
	private MyAdapter adapter;
	
	/**
	 * Categories backing the grid, replaced as a whole on each cache read or successful response.
	 */
	private List<GoodsTypeBean> mList = Collections.synchronizedList(new LinkedList<GoodsTypeBean>());
	private FinalDb db;
	private View view;
	private LinearLayout mRequestLayout,mLoadingFailureLayout;
	private GridView gridView;
	
	public GoodsTypeListView(BaseDetailActivity activity, DataRequestUtil dataRequestUtil,FinalDb db) {
		this.mActivity = activity;
		this.mDataRequestUtil = dataRequestUtil;
		this.db = db;
		view = View.inflate(mActivity, R.layout.goods_type_layout, null);
		mRequestLayout = (LinearLayout) view.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) view.findViewById(R.id.loading_failure_layout);
		gridView = (GridView) view.findViewById(R.id.goods_type);
	}
	
	public View getView() {
		
		view.setTag(this);

		return view;
	}
	
	/**
	 * Runs on first load and again from the retry click; the adapter is created once, and every
	 * call shows the cache and then requests again.
	 */
	public void loadGoodsTypeList() {
		
		// No parameters, so this one fixed URL is the only cache key.
		final String url =  Util.getUrl("sc_get_product_sort.php", null);
		if (adapter == null) {
			adapter = new MyAdapter();
			gridView.setAdapter(adapter);
		}
		
		DBListBean dbListBean = (DBListBean) Util.find(db, DBListBean.class, url);
		// The cache is used only when it holds a non-empty list; the request below runs
		// regardless.
		if (dbListBean != null && !TextUtils.isEmpty(dbListBean.getData())) {
			List<GoodsTypeBean> list = JsonUtil.getGoodsTypeList(dbListBean.getData());
			if (list.size() > 0) {
				mList.clear();
				mList.addAll(list);
				adapter.notifyDataSetChanged();
				gridView.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.GONE);
			}
		}
		
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String t) {
				// The layouts are switched even when the response holds no categories, leaving the
				// grid visible with whatever mList already has.
				gridView.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.GONE);
				List<GoodsTypeBean> list = JsonUtil.getGoodsTypeList(t);
				// An empty result is neither cached nor applied, so older cached categories stay
				// on screen.
				if (list.size()>0) {
					Util.save(db, DBListBean.class, t, url);
					mList.clear();
					mList.addAll(list);
					adapter.notifyDataSetChanged();
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String error) {
				
				if (mActivity != null) {
					// The failure layout replaces the grid only when nothing is shown; otherwise
					// the cached categories stay and only the toast appears.
					if (mList.isEmpty()) {
						gridView.setVisibility(View.GONE);
						mLoadingFailureLayout.setVisibility(View.VISIBLE);
						mRequestLayout.setVisibility(View.GONE);
						mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mLoadingFailureLayout.setVisibility(View.GONE);
								mRequestLayout.setVisibility(View.VISIBLE);
								loadGoodsTypeList();
							}
						});
					}
					// The toast text depends on connectivity: no_connection when offline,
					// load_failure when the request failed while connected.
					if (Util.isConnected()) {
						mActivity.showToast(mActivity.getResources().getString(R.string.load_failure));
					}else {
						mActivity.showToast(mActivity.getResources().getString(R.string.no_connection));
					}
				}
			}
		});
		
	}
	
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mActivity, R.layout.item_goods_type, null);
				holder.typeName = (Button) convertView.findViewById(R.id.goods_type_name);
				holder.line = (ImageView) convertView.findViewById(R.id.goods_type_linde);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			holder.typeName.setText(mList.get(position).getName());
			// The listener is set again on each bind because a recycled button may have shown
			// another category.
			holder.typeName.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent it = new Intent(mActivity,GoodsListActivity.class);
					// The id is read from mList at click time, using the position captured for
					// this bind.
					it.putExtra("id", mList.get(position).getId());
					mActivity.startActivity(it);
				}
			});
			return convertView;
		}
		
	}
	
	static class ViewHolder {
		Button typeName;
		ImageView line;
	}

	/**
	 * Empties the backing list; the grid is not notified here.
	 */
	public void destroy() {
		if (mList != null) {
			mList.clear();
		}
	}
	
}
