/*
 * Shows a list of magazines as a grid of cover images, three per row, and marks each magazine with
 * a "new" label while it has an unread issue. A Handler message runs getDataFromDB, which first
 * draws any cached response for the magazine URL and then calls getData to fetch a fresh one. A
 * successful fetch is cached and drawn the same way. setData turns the JSON array into ReadBean
 * items and keeps one database row per magazine id, holding its issue number and new flag. The
 * adapter reads that row to show the label and clears the flag when a cover is tapped and opens
 * ReadMagazineActivity.
 */
package com.zenbefen.android.wuxiwireless.read;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.ReadBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be shown through BaseFragment, which calls getContentView to build the view. The inherited
 * fields used here (fdb, mInflater, mRequestLayout, mLoadingFailureLayout, mDataRequestUtil,
 * mContext) come from that base class.
 */
public class ReadFragment extends BaseFragment {

	private XListView mListView;
	private ReadAdapter adapter;
	/**
	 * Replaced by a new list on each successful parse. getData's error path checks it to decide
	 * whether the failure layout must be shown.
	 */
	private ArrayList<ReadBean> items;
	/**
	 * Serves both as the request address and as the key under which the raw response is cached, so
	 * getDataFromDB and getData must build it the same way.
	 */
	private String url; 
	
	public ReadFragment() {}
	
	public ReadFragment(String cname) {
		super(cname);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		mInflater = inflater;
		mContentView = inflater.inflate(R.layout.read, null);
		initBaseViews();
		getViews();
		setListeners();
		// The first load is posted with a 500 ms delay instead of running inline. Any message the
		// handler gets runs the same cache-then-network load.
		handler.sendEmptyMessageDelayed(0, 500);
		return mContentView;
	}

	private void getViews() {
		mListView = (XListView) mContentView.findViewById(R.id.list_view);
	}
	
	
	private void setListeners() {
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// A pull-to-refresh reloads the cached copy and requests again. Load-more is
				// unused because setData turns paging off.
				handler.sendEmptyMessage(0);
			}
			
			@Override
			public void onLoadMore() {
			}
		});
		
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Swaps the failure view back to the progress view before retrying, so the user
				// sees that a load is under way.
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				handler.sendEmptyMessage(0);
			}
		});
		
	}
	
	/**
	 * Each message, whatever its what value, calls getDataFromDB. Sending a message is the single
	 * entry point for loading.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			getDataFromDB();
			super.handleMessage(msg);
		};
	};
	
	private void getData(){
		if (!Util.isConnected()) {
			mListView.stopLoadMore();
		}
		url = Util.getUrl("magazine.php",null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String data) {
				// The progress view is hidden and the pull header is closed on success and on
				// error alike, so neither stays open after a request.
				mRequestLayout.setVisibility(View.GONE);
				mListView.stopRefresh();
				// Stores the raw response text under url, so the next getDataFromDB can draw it
				// before the network answers.
				Util.save(fdb, DBListBean.class, data, url);
				// Fresh data is stamped with the current time in milliseconds as a string. The
				// cached path passes the saved time instead.
				setData(data, "" + System.currentTimeMillis());
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				mRequestLayout.setVisibility(View.GONE);
				mListView.stopRefresh();
				// A toast appears only while connected. The failure layout appears only if no list
				// has been drawn yet, so cached covers stay on screen after a failed refresh.
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
				if (items==null||items.size()<=0) {
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	
	private void getDataFromDB() {
		url = Util.getUrl("magazine.php",null);
		// A null bean means nothing is cached yet. The progress view then stays up until getData
		// answers.
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (bean != null) {
			mRequestLayout.setVisibility(View.GONE);
			setData(bean.getData(), bean.getSave_time());
		}
		// The network request always follows, even when the cache was drawn. A cache hit can
		// therefore draw the list twice.
		getData();
	}

	/**
	 * Doubles single quotes so a value can sit inside a quoted SQL literal.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	private void setData(String data, String save_time){
		// The refresh time is set before the null check, so it changes even when there is no data
		// to parse.
		mListView.setRefreshTime(save_time);
		if (data != null) {
			try {
				// A JSONException at any element stops the loop. items then keeps the elements
				// parsed so far, but the adapter is not updated.
				JSONArray array = new JSONArray(data);
				int len = array.length();
				items = new ArrayList<ReadBean>();
				for (int i = 0; i < len; i++) {
					JSONObject obj = array.getJSONObject(i);

					ReadBean bean = new ReadBean();
					bean.setDataId(JsonUtil.parseJsonBykey(obj, "id"));
					bean.setCurrentNper(JsonUtil.parseJsonBykey(obj, "current_nper"));
					// The cover URL is the four index_pic parts joined as host, then dir, then
					// file_path, then file_name, with no separators added.
					JSONObject imgObj = obj.getJSONObject("index_pic");
					bean.setIndexPic(JsonUtil.parseJsonBykey(imgObj, "host") 
							+ JsonUtil.parseJsonBykey(imgObj, "dir")
							+ JsonUtil.parseJsonBykey(imgObj, "file_path")
							+ JsonUtil.parseJsonBykey(imgObj, "file_name"));
					// The in-memory bean is always marked new. The label on screen comes from the
					// database row, read by isNewIssue, not from this field.
					bean.setIsNew("1");
					bean.setName(JsonUtil.parseJsonBykey(obj, "name"));
					items.add(bean);
					
					// Looks up the stored row for this magazine id. The id is escaped so a quote
					// in it cannot break the where clause.
					List<ReadBean> list=fdb.findAllByWhere(ReadBean.class, "dataId='"+escapeSql(JsonUtil.parseJsonBykey(obj, "id"))+"'");
					Log.d("wuxi", "list is exsit "+list.size());
					// A magazine seen for the first time is inserted with isNew "1", so its label
					// shows until it is opened.
					if(list.size()==0){
						fdb.save(bean);
					}
					
					//已存在，判断是否有最新更新期刊
					if(list.size()>0){
						// Both issue numbers are parsed as base-10 integers. For example, a server
						// value of "12" against a stored "11" counts as newer.
						String curren_nper=list.get(0).getCurrentNper();
						//如果服务器返回的期刊号大于本地记录
						if(Integer.valueOf(JsonUtil.parseJsonBykey(obj, "current_nper")).intValue()>Integer.valueOf(curren_nper).intValue()){
							ReadBean rb=new ReadBean();
							
							// The row takes the new issue number and shows the "new" label again.
							rb.setCurrentNper(JsonUtil.parseJsonBykey(obj, "current_nper"));
							rb.setIsNew("1");
							// Only currentNper and isNew are set on rb, and the update targets the
							// row with this magazine's id.
							fdb.update(rb, "dataId='"+escapeSql(JsonUtil.parseJsonBykey(obj, "id"))+"'");
							
							
						}
					}
			
					
				}

				if (items != null && items.size() > 0) {
					
					mLoadingFailureLayout.setVisibility(View.GONE);
					// The adapter is created once. Later loads swap its list and notify it, so the
					// ListView keeps the same adapter.
					if (adapter == null) {
						adapter = new ReadAdapter(items);
						mListView.setAdapter(adapter);
						// Turns off the load-more footer, which leaves onLoadMore with nothing to
						// do.
						mListView.setPullLoadEnable(false);
					} else {
						adapter.list = items;
						adapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * list adapter
	 */
	private class ReadAdapter extends BaseAdapter {

		private ArrayList<ReadBean> list;
		/**
		 * Cover width in pixels. Each cover's height is width * 4 / 3, matching the 3:4
		 * placeholder image.
		 */
		private int width;
		private FrameLayout.LayoutParams params;

		public ReadAdapter(ArrayList<ReadBean> list) {
			this.list = list;
			if (getActivity() == null) {
				width = (Variable.WIDTH - 3 * 6) >> 0;
			} else {
				// Takes 56 dp out of the screen width and splits the rest into three columns. For
				// example, with WIDTH 720 and 56 dp at 112 px, each cover is 202 px wide and 269
				// px tall.
				width = (Variable.WIDTH - Util.dip2px(getActivity(), 56)) / 3 >> 0;
			}
			params = new FrameLayout.LayoutParams(width, width * 4 / 3);
		}

		@Override
		public int getCount() {
			// Rows are the item count divided by three, rounded up. For example, 7 items give (7 -
			// 1) / 3 + 1 = 3 rows, and 6 items give 2.
			return (list.size() - 1) / 3 + 1;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Row position p shows items 3p, 3p+1 and 3p+2. For example, row 2 shows items 6, 7
			// and 8.
			final int index01 = position * 3;
			final int index02 = position * 3 + 1;
			final int index03 = position * 3 + 2;
			// A recycled row keeps its holder as the view tag, so the nine lookups happen only
			// once per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.read_list_item, null);
				holder.mLayout01 = (FrameLayout) convertView
						.findViewById(R.id.item_layout01);
				holder.mLayout02 = (FrameLayout) convertView
						.findViewById(R.id.item_layout02);
				holder.mLayout03 = (FrameLayout) convertView
						.findViewById(R.id.item_layout03);

				holder.mImage01 = (ImageView) convertView
						.findViewById(R.id.item_img01);
				holder.mImage02 = (ImageView) convertView
						.findViewById(R.id.item_img02);
				holder.mImage03 = (ImageView) convertView
						.findViewById(R.id.item_img03);
				holder.mLabel01 = (ImageView) convertView
						.findViewById(R.id.item_label01);
				holder.mLabel02 = (ImageView) convertView
						.findViewById(R.id.item_label02);
				holder.mLabel03 = (ImageView) convertView
						.findViewById(R.id.item_label03);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The same params object is shared by every image, giving each cover the size computed
			// in the constructor.
			holder.mImage01.setLayoutParams(params);
			holder.mImage02.setLayoutParams(params);
			holder.mImage03.setLayoutParams(params);
			
			// This is the partly filled last row. For example, with 7 items, row 2 equals 7 / 3
			// and 7 % 3 is 1, so only the first cell is filled.
			if (position == list.size() / 3) {// 当前行最后一行
				if (list.size() % 3 == 0) {// 占满三个
					
					ReadBean bean01 = list.get(index01);
					ReadBean bean02 = list.get(index02);
					ReadBean bean03 = list.get(index03);
					ImageLoaderUtil.loadingImg(mContext, bean01.getIndexPic(),
							holder.mImage01, R.drawable.placeholder_image_221x295, width, width * 4 / 3);
					ImageLoaderUtil.loadingImg(mContext, bean02.getIndexPic(),
							holder.mImage02, R.drawable.placeholder_image_221x295, width, width * 4 / 3);
					ImageLoaderUtil.loadingImg(mContext, bean03.getIndexPic(),
							holder.mImage03, R.drawable.placeholder_image_221x295, width, width * 4 / 3);
					
					if (isNewIssue(bean01.getDataId())) {
						holder.mLabel01.setVisibility(View.VISIBLE);
					} else {
						holder.mLabel01.setVisibility(View.GONE);
					}
					
					if (isNewIssue(bean02.getDataId())) {
						holder.mLabel02.setVisibility(View.VISIBLE);
					} else {
						holder.mLabel02.setVisibility(View.GONE);
					}
					
					if (isNewIssue(bean03.getDataId())) {
						holder.mLabel03.setVisibility(View.VISIBLE);
					} else {
						holder.mLabel03.setVisibility(View.GONE);
					}
					
					holder.mLayout02.setVisibility(View.VISIBLE);
					holder.mLayout03.setVisibility(View.VISIBLE);
				} else if (list.size() % 3 == 2) {// 占满两个
					
					ReadBean bean01 = list.get(index01);
					ReadBean bean02 = list.get(index02);
					ImageLoaderUtil.loadingImg(mContext, bean01.getIndexPic(),
							holder.mImage01, R.drawable.placeholder_image_221x295, width, width * 4 / 3);
					ImageLoaderUtil.loadingImg(mContext, bean02.getIndexPic(),
							holder.mImage02, R.drawable.placeholder_image_221x295, width, width * 4 / 3);
					
					if (isNewIssue(bean01.getDataId())) {
						holder.mLabel01.setVisibility(View.VISIBLE);
					} else {
						holder.mLabel01.setVisibility(View.GONE);
					}
					
					if (isNewIssue(bean02.getDataId())) {
						holder.mLabel02.setVisibility(View.VISIBLE);
					} else {
						holder.mLabel02.setVisibility(View.GONE);
					}
					
					
					holder.mLayout02.setVisibility(View.VISIBLE);
					if (position == list.size() / 3) {
						holder.mLayout03.setVisibility(View.INVISIBLE);
					} else {
						holder.mLayout03.setVisibility(View.VISIBLE);
					}
					
				} else {// 占满一个
					ReadBean bean01 = list.get(index01);
					ImageLoaderUtil.loadingImg(mContext, bean01.getIndexPic(),
							holder.mImage01, R.drawable.placeholder_image_221x295, width, width * 4 / 3);
					if (isNewIssue(bean01.getDataId())) {
						holder.mLabel01.setVisibility(View.VISIBLE);
					} else {
						holder.mLabel01.setVisibility(View.GONE);
					}
					
					// Unused cells are made INVISIBLE rather than GONE, so the single cover keeps
					// its column width and does not stretch.
					if (position == list.size() / 3) {
						holder.mLayout02.setVisibility(View.INVISIBLE);
						holder.mLayout03.setVisibility(View.INVISIBLE);
					} else {
						holder.mLayout02.setVisibility(View.VISIBLE);
						holder.mLayout03.setVisibility(View.VISIBLE);
					}
						
				}

			} else {
				ReadBean bean01 = list.get(index01);
				ReadBean bean02 = list.get(index02);
				ReadBean bean03 = list.get(index03);
				ImageLoaderUtil.loadingImg(mContext, bean01.getIndexPic(),
						holder.mImage01, R.drawable.placeholder_image_221x295, width, width * 4 / 3);
				ImageLoaderUtil.loadingImg(mContext, bean02.getIndexPic(),
						holder.mImage02, R.drawable.placeholder_image_221x295, width, width * 4 / 3);
				ImageLoaderUtil.loadingImg(mContext, bean03.getIndexPic(),
						holder.mImage03, R.drawable.placeholder_image_221x295, width, width * 4 / 3);
				
				if (isNewIssue(bean01.getDataId())) {
					holder.mLabel01.setVisibility(View.VISIBLE);
				} else {
					holder.mLabel01.setVisibility(View.GONE);
				}
				
				if (isNewIssue(bean02.getDataId())) {
					holder.mLabel02.setVisibility(View.VISIBLE);
				} else {
					holder.mLabel02.setVisibility(View.GONE);
				}
				
				if (isNewIssue(bean03.getDataId())) {
					holder.mLabel03.setVisibility(View.VISIBLE);
				} else {
					holder.mLabel03.setVisibility(View.GONE);
				}
				holder.mLayout02.setVisibility(View.VISIBLE);
				holder.mLayout03.setVisibility(View.VISIBLE);
			}

			// Listeners are set again on every bind because a recycled row now stands for other
			// indexes. Each one reads the adapter's current list when it is clicked.
			holder.mLayout01.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String id = list.get(index01).getDataId();
					String name=list.get(index01).getName();
					Intent intent = new Intent(getActivity(), ReadMagazineActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("name", name);
					getActivity().startActivity(intent);
					// The flag is cleared after the activity starts. The visible label stays until
					// the row is bound again, because nothing calls notifyDataSetChanged here.
					updateLabel(id);
				}
			});

			holder.mLayout02.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String id = list.get(index02).getDataId();
					String name=list.get(index02).getName();
					Intent intent = new Intent(getActivity(), ReadMagazineActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("name", name);
					getActivity().startActivity(intent);
					updateLabel(id);
				}
			});

			holder.mLayout03.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String id = list.get(index03).getDataId();
					String name=list.get(index03).getName();
					Intent intent = new Intent(getActivity(), ReadMagazineActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("name", name);
					getActivity().startActivity(intent);
					updateLabel(id);
				}
			});

			return convertView;
		}
		
		/**
		 * Reads the flag from the stored row, not from the list. Any exception, such as when no
		 * row exists and get(0) fails, yields false.
		 */
		private boolean isNewIssue(String id) {
			boolean isNew = false;
			try {
				ReadBean readBean = fdb.findAllByWhere(ReadBean.class, "dataId='" + escapeSql(id) + "'").get(0);
				String is_new = readBean.getIsNew();
				isNew = "1".equals(is_new) ? true : false;
			} catch (Exception e) {
			} 
			return isNew;
		}
		
		private void updateLabel(String id) {
			ReadBean readBean = new ReadBean();
			readBean.setIsNew("0");
			// Only isNew is set, so the update changes the new flag for the row with this id.
			fdb.update(readBean, "dataId='" + escapeSql(id) + "'");
		}
	}
	
	
	/**
	 * Caches the three cell layouts, labels and images of one row so a recycled row can be bound
	 * without any view lookups.
	 */
	static class ViewHolder {
		FrameLayout mLayout01;
		FrameLayout mLayout02;
		FrameLayout mLayout03;
		ImageView mLabel01;
		ImageView mLabel02;
		ImageView mLabel03;

		ImageView mImage01;
		ImageView mImage02;
		ImageView mImage03;
	}
	
	
	
}
