/*
 * Shows a two-column product list from the "sc_get_product.php" endpoint in an XListView, with
 * pull-to-refresh and load-more paging. loadDataFromNet builds the query from whichever filters
 * are set, may first fill the list from the first-page response cached in the FinalDb under the
 * request URL, then requests the network and either replaces mList (offset 0) or appends to it.
 * Whenever the adapter is notified, it rebuilds carListId from the GoodsBean rows in the same
 * database, so each checkbox shows whether that product is saved. onRefresh and onLoadMore reuse
 * the filters stored by the last request, so loadData must run before either gesture does anything
 * useful.
 */
package com.zenbefen.android.wuxiwireless.market;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.GoodsBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.db.FinalDb;

/*商品的展示列表
 * 主要拿商品的借口：sc_get_product.php 
 * 只要一格"item_goods.xml"
 * 其他布局有"goods_show_listl_layout.xml"  "goods_show_list2_layout.xml"
 * */
public class GoodsShowListView implements XListView.IXListViewListener{
	public static final String TAG = "GoodsShowListView";
	
	private BaseDetailActivity mActivity;
	public DataRequestUtil mDataRequestUtil;
	private MyAdapter adapter;
	
	/**
	 * Items backing the adapter; row n of the list draws items 2n and 2n+1.
	 */
	private List<GoodsBean> mList = Collections.synchronizedList(new LinkedList<GoodsBean>());
	private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	private FinalDb db;
	private View view;
	private LinearLayout mRequestLayout, mLoadingFailureLayout, mNoDataLayout;
	private XListView listView;
	/*存储本地购物车中商品的id*/
	private List<String> carListId = new ArrayList<String>();
	private LinearLayout.LayoutParams lp;
	
	
	/**
	 * isSecondStyle only picks which container layout is inflated; both must hold the request,
	 * failure, no-data and goods_xlistview ids looked up below, and lp is later applied to every
	 * product image.
	 */
	public GoodsShowListView(BaseDetailActivity activity,LinearLayout.LayoutParams lp, DataRequestUtil dataRequestUtil,FinalDb db,boolean isSecondStyle
			) {
		this.mActivity = activity;
		this.lp = lp;
		this.mDataRequestUtil = dataRequestUtil;
		this.db = db;
		if (isSecondStyle) {
			view = View.inflate(activity, R.layout.goods_show_list2_layout, null);
		}else {
			view = View.inflate(activity, R.layout.goods_show_listl_layout, null);
		}
		mRequestLayout = (LinearLayout) view.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) view.findViewById(R.id.loading_failure_layout);
		mNoDataLayout = (LinearLayout) view.findViewById(R.id.loading_nodata_layout);
		listView = (XListView) view.findViewById(R.id.goods_xlistview);
		// Pull gestures on the list are routed to onRefresh and onLoadMore of this object.
		listView.setXListViewListener(this);
	}
	
	public View getView() {
		
		// Tags the root view with this controller so code holding only the view can reach it.
		view.setTag(this);

		return view;
	}
	
	/*最近一次的请求参数，刷新和加载更多时复用*/
	private String marketID;
	private String sortId;
	private String is_recommend;
	private int offset;
	private String order_by;
	/**
	 * Only the first call starts a request: once loadDataFromNet has created the adapter, later
	 * calls return at once and their filters are ignored.
	 */
	public void loadData(String marketID, String sortID,String is_recommend,int offset,String order_by) {
		if (adapter == null) {
			loadDataFromNet(marketID, sortID, is_recommend, offset, order_by, true);
		}
	}
	
	/**
	 * Each argument is stored in a field before use so refresh and load-more repeat the same
	 * filters; empty strings and offset 0 are left out of the query, e.g. marketID "5", offset 20
	 * and the rest empty give {market_id=5, offset=20}.
	 */
	private void loadDataFromNet(final String marketID,final String sortId,final String is_recommend,final int offset,final String order_by,boolean isFromDB){
		
		Map<String, String> map = new HashMap<String, String>();
		this.marketID = marketID;
		if (!TextUtils.isEmpty(marketID)) {
			map.put("market_id", marketID);
		}
		this.sortId = sortId;
		if (!TextUtils.isEmpty(sortId)) {
			map.put("product_sort_id", sortId);
		}
		this.is_recommend = is_recommend;
		if (!TextUtils.isEmpty(is_recommend)) {
			map.put("is_recommend", is_recommend);
		}
		this.offset = offset;
		// Leaving out offset 0 means the first-page URL carries no offset, so it is the same key
		// used for the cache read below and the save on success.
		if (offset != 0) {
			map.put("offset", String.valueOf(offset));
		}
		this.order_by = order_by;
		if (!TextUtils.isEmpty(order_by)) {
			map.put("order_by", order_by);
		}
		
		// The full URL is both the request and the cache key, so each filter combination has its
		// own cached first page.
		final String url = Util.getUrl("sc_get_product.php", map);
		if (adapter == null) {
			adapter = new MyAdapter();
			listView.setAdapter(adapter);
			// Load-more stays disabled until a response returns a full page.
			listView.setPullLoadEnable(false);
		}
		// Cached items appear only when the cache holds a non-empty list; the request below runs
		// either way, and an offset-0 success then replaces them.
		if (isFromDB) {
			DBListBean dbListBean = (DBListBean) Util.find(db, DBListBean.class, url);
			if (dbListBean != null && !TextUtils.isEmpty(dbListBean.getData())) {
				List<GoodsBean> list = JsonUtil.getGoodsList(dbListBean.getData());
				if (list.size() > 0) {
					mList.clear();
					mList.addAll(list);
					// The cached save time is shown as the last refresh time until the network
					// answers.
					listView.setRefreshTime(dbListBean.getSave_time());
					adapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.GONE);
				}
			}
		}
		
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String t) {
				// Both indicators are stopped because either gesture may have started this
				// request.
				listView.stopLoadMore();
				listView.stopRefresh();
				listView.setRefreshTime(System.currentTimeMillis()+"");
				List<GoodsBean> list = JsonUtil.getGoodsList(t);
				if (list.size()>0) {
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					// Only the first page is cached, under the offset-free URL that the next cache
					// read will look up.
					if (offset == 0) {
						Util.save(db, DBListBean.class, t, url);
					}
					// A page with fewer items than Variable.DEFAULT_COUNT is taken as the last
					// one, so load-more is turned off; a full page turns it back on.
					if (list.size() < Variable.DEFAULT_COUNT) {
						listView.setPullLoadEnable(false);
					}else {
						listView.setPullLoadEnable(true);
					}
					// Offset 0 replaces the list; any other offset appends, matching the offset
					// that onLoadMore takes from mList.size().
					if (offset == 0) {
						mList.clear();
					}
					mList.addAll(list);
					adapter.notifyDataSetChanged();
				}else {
					// An empty page keeps any rows already shown; the no-data layout appears only
					// when getCount is 0, that is when mList is empty.
					if (adapter.isEmpty()) {
						listView.setVisibility(View.GONE);
						mRequestLayout.setVisibility(View.GONE);
						mLoadingFailureLayout.setVisibility(View.GONE);
						mNoDataLayout.setVisibility(View.VISIBLE);
					}
				}
				
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String error) {
				listView.stopLoadMore();
				listView.stopRefresh();
				// The failure layout replaces the list only when there is nothing to show;
				// otherwise the old items stay and only the toast appears.
				if (mList.isEmpty()) {
					listView.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mRequestLayout.setVisibility(View.VISIBLE);
							mLoadingFailureLayout.setVisibility(View.GONE);
							listView.setVisibility(View.GONE);
							// The retry repeats the failed request with its captured arguments,
							// including its offset, and skips the cache.
							loadDataFromNet(marketID, sortId, is_recommend, offset, order_by, false);
						}
					});
				}
				mActivity.showToast(mActivity.getResources().getString(R.string.error_connection));
			}
		});
		
	}
	
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// 每行显示两个商品
			int size = mList.size();
         	// Row count is size/2 rounded up: 4 items give 2 rows, 5 items give 3 rows, 0 items
         	// give 0.
         	if (size%2 == 0) {
         		size = size/2;
			}else {
				size = size/2+1;
			}
			return size;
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
		public void notifyDataSetChanged() {
			// Rebuilt before every redraw so checkbox states follow the saved GoodsBean rows, not
			// the state left in recycled holders.
			carListId.clear();
			List<GoodsBean> list = db.findAllByWhere(GoodsBean.class, "");
			if (list != null) {
				for (GoodsBean goodsBean : list) {
					carListId.add(goodsBean.getDataid());
				}
			}
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses its holder, so every view and flag below is rewritten because
			// the holder may have shown a different pair.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mActivity, R.layout.item_goods, null);
				holder.layout1 = (LinearLayout) convertView.findViewById(R.id.goods_layout_1);
				holder.goodsIcon_1 = (ImageView) convertView.findViewById(R.id.goods_icon_1);
				holder.goodsTitle_1 = (TextView) convertView.findViewById(R.id.goods_title_1);
				holder.goods_select_1 = (ImageView) convertView.findViewById(R.id.goods_select_1);
				holder.member_price_1 = (TextView) convertView.findViewById(R.id.member_price);
				holder.original_price_1 = (TextView) convertView.findViewById(R.id.original_price);
				holder.member_price_laber_1 = (TextView) convertView.findViewById(R.id.member_price_laber);
				holder.original_price_laber_1 = (TextView) convertView.findViewById(R.id.original_price_laber);
				
				holder.layout2 = (LinearLayout) convertView.findViewById(R.id.goods_layout_2);
				holder.goodsIcon_2 = (ImageView) convertView.findViewById(R.id.goods_icon_2);
				holder.goodsTitle_2 = (TextView) convertView.findViewById(R.id.goods_title_2);
				holder.goods_select_2 = (ImageView) convertView.findViewById(R.id.goods_select_2);
				holder.member_price_2 = (TextView) convertView.findViewById(R.id.member_price_2);
				holder.original_price_2 = (TextView) convertView.findViewById(R.id.original_price_2);
				holder.member_price_laber_2 = (TextView) convertView.findViewById(R.id.member_price_laber_2);
				holder.original_price_laber_2 = (TextView) convertView.findViewById(R.id.original_price_laber_2);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.goodsIcon_1.setLayoutParams(lp);
			holder.goodsIcon_2.setLayoutParams(lp);
				
			// Row position n maps to items 2n and 2n+1; position 2 shows items 4 and 5.
			final GoodsBean bean1 = mList.get(position*2);
			holder.goodsTitle_1.setText(bean1.getName());
			holder.original_price_1.setText(bean1.getOldPrice());
			holder.member_price_1.setText(bean1.getNewPrice());
			// Each image is requested at half of Variable.WIDTH less 100, one column's share.
			ImageLoaderUtil.loadingImg(mActivity, bean1.getImgURL(), holder.goodsIcon_1,(Variable.WIDTH-100)/2,(Variable.WIDTH-100)/2);
			
			// isSelect1 is seeded from carListId so the first tap toggles from the stored state.
			if (carListId.contains(bean1.getDataid())) {
				holder.isSelect1 = true;
				holder.goods_select_1.setImageResource(R.drawable.mall_icon_checkbox_selected2);
			}else {
				holder.isSelect1 = false;
				holder.goods_select_1.setImageResource(R.drawable.mall_icon_checkbox2);
			}
			// Final copy of the holder for the anonymous listeners; both columns' checkbox
			// listeners use it.
			final ViewHolder holder1 = holder;
			holder.goods_select_1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Checking saves the whole bean and unchecking deletes by dataId; carListId
					// itself changes only on the next notifyDataSetChanged.
					if (!holder1.isSelect1) {
						holder1.isSelect1 = true;
						holder1.goods_select_1.setImageResource(R.drawable.mall_icon_checkbox_selected2);
						db.save(bean1);
						mActivity.showToast("已加入购物清单");
					}else {
						holder1.isSelect1 = false;
						holder1.goods_select_1.setImageResource(R.drawable.mall_icon_checkbox2);
						// Single quotes inside the id are doubled so the id stays within the SQL
						// string literal of the where clause.
						db.deleteByWhere(GoodsBean.class, "dataId='"+String.valueOf(bean1.getDataid()).replace("'", "''")+"'");
					}
					
				}
			});
			holder.goodsIcon_1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent it = new Intent(mActivity,GoodsInfoActivity.class);
					it.putExtra("id", bean1.getDataid());
					mActivity.startActivity(it);
				}
			});
			// With an odd item count the last row has only a left item.
			if (position*2+1<mList.size()) {
				holder.layout2.setVisibility(View.VISIBLE);
				final GoodsBean bean2 = mList.get(position*2+1);
				holder.goodsTitle_2.setText(bean2.getName());
				holder.original_price_2.setText(bean2.getOldPrice());
				holder.member_price_2.setText(bean2.getNewPrice());
				ImageLoaderUtil.loadingImg(mActivity, bean2.getImgURL(), holder.goodsIcon_2,(Variable.WIDTH-100)/2,(Variable.WIDTH-100)/2);
				
				if (carListId.contains(bean2.getDataid())) {
					holder.isSelect2 = true;
					holder.goods_select_2.setImageResource(R.drawable.mall_icon_checkbox_selected2);
				}else {
					holder.isSelect2 = false;
					holder.goods_select_2.setImageResource(R.drawable.mall_icon_checkbox2);
				}
				holder.goods_select_2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (!holder1.isSelect2) {
							holder1.isSelect2 = true;
							holder1.goods_select_2.setImageResource(R.drawable.mall_icon_checkbox_selected2);
							db.save(bean2);
							mActivity.showToast("已加入购物车");
						}else {
							holder1.isSelect2 = false;
							holder1.goods_select_2.setImageResource(R.drawable.mall_icon_checkbox2);
							db.deleteByWhere(GoodsBean.class, "dataId='"+String.valueOf(bean2.getDataid()).replace("'", "''")+"'");
						}
						
					}
				});
				holder.goodsIcon_2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent it = new Intent(mActivity,GoodsInfoActivity.class);
						it.putExtra("id", bean2.getDataid());
						mActivity.startActivity(it);
					}
				});
			}else {
				// INVISIBLE rather than GONE keeps the empty right column's space, so the lone
				// left item keeps its width and position.
				holder.layout2.setVisibility(View.INVISIBLE);
			}
				
			return convertView;
		}
		
	}

	@Override
	public void onRefresh() {
		// The Handler is bound to the calling thread's looper and runs the request 200 ms after
		// the gesture.
		Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Refresh loads the first page again, which replaces the list.
				loadDataFromNet(marketID, sortId, is_recommend, 0, order_by, false);
			};
		};
		mHandler.sendEmptyMessageDelayed(0, 200);
		
	}

	@Override
	public void onLoadMore() {
		Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// The offset is the number of items already loaded, so with 20 items shown the
				// next request asks for offset=20 and appends after them.
				loadDataFromNet(marketID, sortId, is_recommend, mList.size(), order_by, false);
			};
		};
		mHandler.sendEmptyMessageDelayed(0, 200);
		
	}
	
	/**
	 * Views for both columns of one row; isSelect1 and isSelect2 hold the checkbox state of the
	 * items currently bound.
	 */
	static class ViewHolder {
		LinearLayout layout1,layout2;
		ImageView goodsIcon_1,goodsIcon_2;
		TextView goodsTitle_1,goodsTitle_2;
		ImageView goods_select_1,goods_select_2;
		TextView member_price_1,member_price_2;
		TextView original_price_1,original_price_2;
		TextView member_price_laber_1,member_price_laber_2;
		TextView original_price_laber_1,original_price_laber_2;
		boolean isSelect1 = false,isSelect2 = false;
	}
	
	public void destroy() {
		if (mList != null) {
			mList.clear();
		}
	}
	
	/**
	 * Rereads the saved ids through the adapter's override and redraws; does nothing before the
	 * first load has created the adapter.
	 */
	public void notifyDataChange() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
}
