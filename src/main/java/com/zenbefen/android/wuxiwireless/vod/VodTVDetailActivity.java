/*
 * Shows one video-on-demand column as a grid of three items per row in an XListView, with
 * pull-to-refresh, paging and a retry panel. On create it reads the column id from the intent,
 * requests the column title, shows any cached list from the local store, and then always fetches a
 * fresh list, which is saved and replaces what is shown. Load-more sends the current item count as
 * the offset and appends the result. An empty page turns paging off until the next refresh. The
 * url and items fields are shared by all these request paths, and the adapter maps each row to
 * three consecutive entries of items. Tapping a cell stops BroadcastService, fires a request for
 * that item and opens VideoPlayerActivity with the item's details.
 */
package com.zenbefen.android.wuxiwireless.vod;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.DataBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.live.BroadcastService;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VodTVDetailActivity extends BaseDetailActivity {
	
	/**
	 * Column id taken from the launching intent. It is built into the title, list, paging and
	 * cache addresses.
	 */
	private String id;
	/**
	 * Address of the latest request. getTitle, getDataFromDB, getData and getMoreData each
	 * overwrite it before requesting, and getData's success callback reads it again as the cache
	 * key when the response arrives.
	 */
	private String url;
	private String name;

	private XListView mListView;
	private MyAdapter adapter;
	/**
	 * Full loaded list. setData replaces it only with a non-empty parse, so it stays null until
	 * then; getMoreData appends to it.
	 */
	private ArrayList<Serializable> items;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id = getIntent().getStringExtra("id");
		setContentView(R.layout.vod_tv_detail, false);
		initBaseViews();
		getViews();
		// getTitle writes url first, and getDataFromDB then resets it to the list address, so the
		// cache lookup and first list request use the list address.
		getTitle(id);
		setListeners();
		getDataFromDB();
	}

	public void getViews() {
		mListView = (XListView) findViewById(R.id.list_view);
	}

	public void setListeners() {
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// getMoreData turns paging off after an empty page, so a refresh turns it back on
				// before reloading from the first page.
				mListView.setPullLoadEnable(true);
				getData();
			}

			@Override
			public void onLoadMore() {
				getMoreData();
			}
		});
		// Retry panel: tapping it shows the loading view again and repeats the first-page request.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				getData();
			}
		});
	}
	
	private void getDataFromDB(){
		url = Util.getUrl("vod.php?column_id=" + id, null);
		// The cache is keyed by the full list address, the same key getData saves under.
		DBListBean db = (DBListBean) Util.find(fdb, DBListBean.class, url);
		// With a cached entry the loading view is hidden and the cached list is shown at once; the
		// fresh request below still runs either way.
		if (null != db) {
			mRequestLayout.setVisibility(View.GONE);
			setData(db.getData(), db.getSave_time());
		}
		getData();
	}
	
	private void getTitle(String id) {
		url = Util.getUrl("column.php?id=" + id, null);
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String result) {
						try {
							// The title comes from the first array element; bad JSON or an empty
							// array throws into the empty catch and leaves the title as it was.
							JSONArray array = new JSONArray(result);
							JSONObject object = array.getJSONObject(0);
							name = JsonUtil.parseJsonBykey(object, "name");
							// Skips an empty name and the literal text "null", so neither is shown
							// as a title.
							if (!TextUtils.isEmpty(name) && !TextUtils.equals(name, "null")) {
								setTitle(name);
							}
						} catch (Exception e) {
						}
					}
				}, null);
	}

	private void getData() {
		url = Util.getUrl("vod.php?column_id=" + id, null);
		// Offline only raises a toast; the request is still sent and its error callback clears the
		// loading state.
		if (Util.isConnected() == false) {
			showToast(R.string.no_connection);
		}
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String result) {
						mRequestLayout.setVisibility(View.GONE);
						mListView.stopRefresh();
						// The raw response is stored before parsing, so the next launch can show
						// it through getDataFromDB.
						Util.save(fdb, DBListBean.class, result, url);
						setData(result, System.currentTimeMillis() + "");
					}
				}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String error) {
						mRequestLayout.setVisibility(View.GONE);
						mListView.stopRefresh();
						if (Util.isConnected() == true) {
							showToast(R.string.error_connection);
						}
						// The failure panel appears only when nothing is loaded, so a failed
						// refresh keeps cached or earlier items on screen.
						if (null == items || items.size() <= 0) {
							mLoadingFailureLayout.setVisibility(View.VISIBLE);
						}
					}
				});
	}
	
	private void getMoreData() {
		// Offline, load-more ends at once and sends no request.
		if(Util.isConnected() == false){
			mListView.stopLoadMore();
			showToast(R.string.no_connection);
			return;
		}
		// Offset is the number of items already held, e.g. with 12 loaded the next page is asked
		// for from offset 12.
		url = Util.getUrl("vod.php?column_id=" + id + "&offset=" + items.size(), null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String result) {
				mListView.stopLoadMore();
				ArrayList<Serializable> newItem = null;
				try {
					newItem = parseJsonData(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An empty page, or one that fails to parse, is read as the end of the list and
				// turns pull-load off.
				if(null != newItem && newItem.size() > 0){
					items.addAll(newItem);
					adapter.notifyDataSetChanged();
				}else{
					mListView.setPullLoadEnable(false);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				mListView.stopLoadMore();
				if(Util.isConnected() == true){
					showToast(R.string.error_connection);
				}
			}
		});
	}

	/**
	 * Replaces the whole list and rebuilds the adapter. A null result, a parse failure or an empty
	 * list leaves the current view, list and adapter as they are.
	 */
	private void setData(String result, String time) {
		if (null != result) {
			ArrayList<Serializable> newItems = null;
			try {
				newItems = parseJsonData(result);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (null != newItems && newItems.size() > 0) {
				items = newItems;
				// Data is present now, so the failure panel from an earlier failed request is
				// hidden.
				mLoadingFailureLayout.setVisibility(View.GONE);
				adapter = new MyAdapter(items);
				mListView.setAdapter(adapter);
			}
		}
	}

	/**
	 * Builds one DataBean per array element in order. A missing key or a publish_time shorter than
	 * ten characters can throw out of the whole method, and callers then treat the page as empty.
	 */
	private ArrayList<Serializable> parseJsonData(String json) throws Exception {
		ArrayList<Serializable> list = new ArrayList<Serializable>();
		JSONArray array = new JSONArray(json);
		for (int i = 0, l = array.length(); i < l; i++) {
			JSONObject object = array.getJSONObject(i);
			DataBean item = new DataBean();
			item.setDataId(JsonUtil.parseJsonBykey(object, "id"));
			item.setTitle(JsonUtil.parseJsonBykey(object, "title"));
			// Keeps only the first ten characters of publish_time; update_time is filled from the
			// same field.
			item.setPublish_time(JsonUtil.parseJsonBykey(object, "publish_time").substring(0, 10));
			item.setUpdate_time(JsonUtil.parseJsonBykey(object, "publish_time").substring(0, 10));
			item.setContent_url(JsonUtil.parseJsonBykey(object, "content_url"));
			item.setColumn_id(JsonUtil.parseJsonBykey(object, "column_id"));
			item.setContent_fromid(JsonUtil.parseJsonBykey(object, "content_fromid"));
			// The video object is optional; if it is absent, video and duration stay unset and the
			// item is still added.
			try{
				JSONObject videoObj = object.getJSONObject("video");
				// Play address is host + dir + "/" + filepath + filename.
				item.setVideo(JsonUtil.parseJsonBykey(videoObj, "host")
						+ JsonUtil.parseJsonBykey(videoObj, "dir") + "/"
						+ JsonUtil.parseJsonBykey(videoObj, "filepath")
						+ JsonUtil.parseJsonBykey(videoObj, "filename"));
				item.setDuration(JsonUtil.parseJsonBykey(videoObj, "duration"));
			}catch(Exception e){
			}
			// The index picture is optional too; its address joins host, dir, filepath and
			// filename with no added slash.
			try{
				JSONObject imgObj = object.getJSONObject("indexpic");
				item.setIndexpic(JsonUtil.parseJsonBykey(imgObj, "host")
						+ JsonUtil.parseJsonBykey(imgObj, "dir")
						+ JsonUtil.parseJsonBykey(imgObj, "filepath")
						+ JsonUtil.parseJsonBykey(imgObj, "filename"));
			}catch(Exception e){
			}
			list.add(item);
		}
		return list;
	}
	
	private class MyAdapter extends BaseAdapter{
		
		private ArrayList<Serializable> list;
		private int width;
		
		public MyAdapter(ArrayList<Serializable> list){
			this.list = list;
			// Cell width is the screen width less 74 dp, split in three; ">> 0" leaves the value
			// unchanged. E.g. 1080 px wide at density 3: (1080 - 222) / 3 = 286 px.
			this.width = (Variable.WIDTH - Util.dip2px(74)) / 3 >> 0;
		}

		// Three items per row
		@Override
		public int getCount() {
			// Rounds up to whole rows: 7 items give 6 / 3 + 1 = 3 rows, 6 items give 5 / 3 + 1 =
			// 2. setData installs only non-empty lists, so the size is at least 1.
			return (list.size() - 1) / 3 + 1;
		}

		@Override
		public Object getItem(int position) {
			// Rows hold three items, so no single item stands for a position; clicks are handled
			// per cell below.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row keeps its ViewHolder in its tag, so the child lookups run once per
			// inflated row.
			if(null == convertView){
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.vod_tv_detail_list_item, null);
				holder.mLayout01 = (LinearLayout) convertView.findViewById(R.id.item_layout01);
				holder.mLayout02 = (LinearLayout) convertView.findViewById(R.id.item_layout02);
				holder.mLayout03 = (LinearLayout) convertView.findViewById(R.id.item_layout03);
				holder.mImage01 = (ImageView) convertView.findViewById(R.id.item_img01);
				holder.mImage02 = (ImageView) convertView.findViewById(R.id.item_img02);
				holder.mImage03 = (ImageView) convertView.findViewById(R.id.item_img03);
				holder.mName01 = (TextView) convertView.findViewById(R.id.item_name01);
				holder.mName02 = (TextView) convertView.findViewById(R.id.item_name02);
				holder.mName03 = (TextView) convertView.findViewById(R.id.item_name03);
				holder.mTime01 = (TextView) convertView.findViewById(R.id.item_time01);
				holder.mTime02 = (TextView) convertView.findViewById(R.id.item_time02);
				holder.mTime03 = (TextView) convertView.findViewById(R.id.item_time03);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			DataBean bean01;
			DataBean bean02;
			DataBean bean03;
			final int index01 = position * 3;
			final int index02 = position * 3 + 1;
			final int index03 = position * 3 + 2;
			// Images are three quarters as tall as they are wide, e.g. 286 x 214 px.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, (int) (width * 0.75));
			holder.mImage01.setLayoutParams(lp);
			holder.mImage02.setLayoutParams(lp);
			holder.mImage03.setLayoutParams(lp);
			// Recycled rows may have had cells hidden for a short last row, so all three are shown
			// again first.
			holder.mLayout01.setVisibility(View.VISIBLE);
			holder.mLayout02.setVisibility(View.VISIBLE);
			holder.mLayout03.setVisibility(View.VISIBLE);
			// Marks the last, partly filled row. E.g. with 7 items, position 2 equals 7 / 3, and
			// the remainder 1 leaves only index 6 to show.
			if(position == list.size() / 3){
				if(list.size() % 3 == 0){
					bean01 = (DataBean) list.get(index01);
					bean02 = (DataBean) list.get(index02);
					bean03 = (DataBean) list.get(index03);
					
					holder.mName01.setText(bean01.getTitle());
					holder.mName02.setText(bean02.getTitle());
					holder.mName03.setText(bean03.getTitle());
					holder.mTime01.setText(bean01.getPublish_time());
					holder.mTime02.setText(bean02.getPublish_time());
					holder.mTime03.setText(bean03.getPublish_time());
					
					ImageLoaderUtil.loadingImg(mContext, bean01.getIndexpic(), holder.mImage01, R.drawable.placeholder_image_335x251, 215, 160);
					ImageLoaderUtil.loadingImg(mContext, bean02.getIndexpic(), holder.mImage02, R.drawable.placeholder_image_335x251, 215, 160); 
					ImageLoaderUtil.loadingImg(mContext, bean03.getIndexpic(), holder.mImage03, R.drawable.placeholder_image_335x251, 215, 160);
				}else if(list.size() % 3 == 2){
					// INVISIBLE rather than GONE keeps the space, so the cells still present keep
					// their width and column.
					holder.mLayout03.setVisibility(View.INVISIBLE);
					bean01 = (DataBean) list.get(index01);
					bean02 = (DataBean) list.get(index02);
					
					holder.mName01.setText(bean01.getTitle());
					holder.mName02.setText(bean02.getTitle());
					holder.mTime01.setText(bean01.getPublish_time());
					holder.mTime02.setText(bean02.getPublish_time());
					
					ImageLoaderUtil.loadingImg(mContext, bean01.getIndexpic(), holder.mImage01, R.drawable.placeholder_image_335x251, 215, 160);
					ImageLoaderUtil.loadingImg(mContext, bean02.getIndexpic(), holder.mImage02, R.drawable.placeholder_image_335x251, 215, 160); 
				}else{
					holder.mLayout02.setVisibility(View.INVISIBLE);
					holder.mLayout03.setVisibility(View.INVISIBLE);
					bean01 = (DataBean) list.get(index01);
					
					holder.mName01.setText(bean01.getTitle());
					holder.mTime01.setText(bean01.getPublish_time());
					
					ImageLoaderUtil.loadingImg(mContext, bean01.getIndexpic(), holder.mImage01, R.drawable.placeholder_image_335x251, 215, 160);
				}
			}else{
				// Full row: indexes position * 3 to position * 3 + 2 are all within the list.
				bean01 = (DataBean) list.get(index01);
				bean02 = (DataBean) list.get(index02);
				bean03 = (DataBean) list.get(index03);
				
				holder.mName01.setText(bean01.getTitle());
				holder.mName02.setText(bean02.getTitle());
				holder.mName03.setText(bean03.getTitle());
				holder.mTime01.setText(bean01.getPublish_time());
				holder.mTime02.setText(bean02.getPublish_time());
				holder.mTime03.setText(bean03.getPublish_time());
				
				ImageLoaderUtil.loadingImg(mContext, bean01.getIndexpic(), holder.mImage01, R.drawable.placeholder_image_335x251, 215, 160);
				ImageLoaderUtil.loadingImg(mContext, bean02.getIndexpic(), holder.mImage02, R.drawable.placeholder_image_335x251, 215, 160); 
				ImageLoaderUtil.loadingImg(mContext, bean03.getIndexpic(), holder.mImage03, R.drawable.placeholder_image_335x251, 215, 160);
			}
			// Every row has a first cell within range, so this listener needs no bounds check.
			holder.mLayout01.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The broadcast service is stopped before the player opens.
					stopService(new Intent(VodTVDetailActivity.this, BroadcastService.class));
					DataBean bean01 = (DataBean) list.get(index01);
					// Sends the item request; its response is not used.
					loadUrl(bean01.getDataId(), bean01.getColumn_id());
					// Passes id, title, play address, picture, content address and content_fromid
					// to the player.
					Intent intent = new Intent(VodTVDetailActivity.this, VideoPlayerActivity.class);
					intent.putExtra("id", bean01.getDataId());
					intent.putExtra("title", bean01.getTitle());
					intent.putExtra("url", bean01.getVideo());
					intent.putExtra("pic_url", bean01.getIndexpic());
					intent.putExtra("content_url", bean01.getContent_url());
					intent.putExtra("content_fromid", bean01.getContent_fromid());
					startActivity(intent);
				}
			});
			holder.mLayout02.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The last row may hold fewer than three items
					if (index02 >= list.size()) {
						return;
					}
					stopService(new Intent(VodTVDetailActivity.this, BroadcastService.class));
					DataBean bean02 = (DataBean) list.get(index02);
					loadUrl(bean02.getDataId(), bean02.getColumn_id());
					Intent intent = new Intent(VodTVDetailActivity.this, VideoPlayerActivity.class);
					intent.putExtra("id", bean02.getDataId());
					intent.putExtra("title", bean02.getTitle());
					intent.putExtra("url", bean02.getVideo());
					intent.putExtra("pic_url", bean02.getIndexpic());
					intent.putExtra("content_url", bean02.getContent_url());
					intent.putExtra("content_fromid", bean02.getContent_fromid());
					startActivity(intent);
				}
			});
			holder.mLayout03.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A hidden third cell still has this listener, and the check keeps its click
					// from reading past the end.
					if (index03 >= list.size()) {
						return;
					}
					stopService(new Intent(VodTVDetailActivity.this, BroadcastService.class));
					DataBean bean03 = (DataBean) list.get(index03);
					loadUrl(bean03.getDataId(), bean03.getColumn_id());
					Intent intent = new Intent(VodTVDetailActivity.this, VideoPlayerActivity.class);
					intent.putExtra("id", bean03.getDataId());
					intent.putExtra("title", bean03.getTitle());
					intent.putExtra("url", bean03.getVideo());
					intent.putExtra("pic_url", bean03.getIndexpic());
					intent.putExtra("content_url", bean03.getContent_url());
					intent.putExtra("content_fromid", bean03.getContent_fromid());
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Requests the item address with both listeners null, so nothing is done with the reply.
	 */
	private void loadUrl(String id, String column_id) {
		String url = Util.getUrl("item.php?column_id="
				+ column_id + "&id=" + id, null);
		mDataRequestUtil.request(url, null, null);
	}
	
	/**
	 * Holds the layout, image, title and time views of each of a row's three cells, kept in the
	 * row's tag.
	 */
	static class ViewHolder{
		LinearLayout mLayout01, mLayout02, mLayout03;
		ImageView mImage01, mImage02, mImage03;
		TextView mName01, mName02, mName03;
		TextView mTime01, mTime02, mTime03;
	}
}
