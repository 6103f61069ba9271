/*
 * Shows the entrances of one metro station as a list whose rows can be expanded. onCreate reads
 * the station id from the intent and first shows any cached response stored under the request URL
 * in fdb. It then requests the same URL from the network, whether or not a cached copy was found.
 * A usable reply is saved and shown again through setData. parseData turns the JSON array into
 * MetroGateBean objects, each with a nested list of station entries and a list of image URLs.
 * MyAdapter then builds one row per entry, with child rows, a strip of thumbnails and an expand
 * toggle, while the base class's loading and failure layouts are shown or hidden along the way.
 */
package com.zenbefen.android.wuxiwireless.metro;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.DataBean;
import com.zenbefen.android.library.basewx.bean.MetroGateBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地铁详情-出入口
 */
public class MetroStationDetailGateActivity extends BaseDetailActivity {

	private ListView mListView;
	/**
	 * Station id from the intent extra "id". It is appended to the request URL, which also serves
	 * as the cache key.
	 */
	private String id;
	/**
	 * Stays null until a non-empty list has been shown. The success callback checks it to decide
	 * whether an empty reply should show the failure layout.
	 */
	private MyAdapter adapter;
	private LinearLayout mLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.metro_station_detail_gate, false);
		initBaseViews();
		id = getIntent().getStringExtra("id");
		getViews();
		setListeners();
		// Must run after getViews, because setData sets the adapter on mListView.
		getDataFromDB();
	}
	
	public void getViews() {
		setTitle("出入口信息");
		mListView = (ListView) findViewById(R.id.list_view);
		View header = getLayoutInflater().inflate(R.layout.list_header_60dip, null);
		// The header is added before any adapter is set, as ListView requires on older platform
		// versions.
		mListView.addHeaderView(header);
	}
	
	public void setListeners() {
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoadingFailureLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.VISIBLE);
				getData();
			}
		});
	}
	
	private void getDataFromDB() {
		// Builds the URL exactly as getData does. The saved response is keyed by that string, so
		// both must match for the cached copy to be found.
		String url = Util.getUrl("subwaySiteGate.php?id=" + id, null);
		DBListBean b = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if(b != null) setData(b.getData());
		// Runs even after a cache hit, so the cached list shows at once and is replaced when fresh
		// data arrives.
		getData();
	}
	
	private void getData() {
		final String url = Util.getUrl("subwaySiteGate.php?id=" + id, null);
		// Being offline only shows a toast. The request is still sent, and its error callback
		// shows the failure layout.
		if(!Util.isConnected()) showToast(R.string.no_connection);
		
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String t) {
				// An empty body or the literal text "null" counts as no data. Nothing is saved, so
				// any earlier cached copy stays in place.
				if(!TextUtils.isEmpty(t) && !TextUtils.equals("null", t)) {
					Util.save(fdb, DBListBean.class, t, url);
					setData(t);
				} else {
					mRequestLayout.setVisibility(View.GONE);
					// The failure layout appears only if nothing has been shown yet, so a list
					// already loaded from the cache stays on screen.
					if(adapter == null) mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				if(Util.isConnected()) showToast(R.string.error_connection);
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Each call builds a new adapter. An empty result, including one from JSON that cannot be
	 * parsed, shows the failure layout.
	 */
	private void setData(String data) {
		ArrayList<MetroGateBean> list = parseData(data);
		
		mRequestLayout.setVisibility(View.GONE);
		if(list != null && list.size() > 0) {
			mLoadingFailureLayout.setVisibility(View.GONE);
			
			adapter = new MyAdapter(list);
			mListView.setAdapter(adapter);
		} else {
			mLoadingFailureLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private ArrayList<MetroGateBean> parseData(String data) {
		// Never returns null. An error at the top level stops the loop and keeps the entries
		// parsed so far; for example, if the third element is not an object, two entries are
		// returned.
		ArrayList<MetroGateBean> list = new ArrayList<MetroGateBean>();
		try {
			JSONArray array = new JSONArray(data);
			JSONObject obj = null;
			int len = array.length();
			for(int i = 0; i < len; i++) {
				obj = array.getJSONObject(i);
				MetroGateBean b = new MetroGateBean();
				b.setSign(JsonUtil.parseJsonBykey(obj, "sign"));
				b.setTitle(JsonUtil.parseJsonBykey(obj, "title"));
				b.setBrief(JsonUtil.parseJsonBykey(obj, "brief"));
				
				// "expand" and "indexpic" are parsed in separate try blocks. A missing or
				// malformed array leaves only that bean's list unset (null), while the rest of the
				// entry is still added.
				try {
					JSONArray array1 = obj.getJSONArray("expand");
					ArrayList<DataBean> list1 = new ArrayList<DataBean>();
					JSONObject obj1 = null;
					int length = array1.length();
					for(int j = 0; j < length; j++) {
						obj1 = array1.getJSONObject(j);
						DataBean b1 = new DataBean();
						b1.setName(JsonUtil.parseJsonBykey(obj1, "station_name"));
						b1.setDataId(JsonUtil.parseJsonBykey(obj1, "station_id"));
						b1.setBrief(JsonUtil.parseJsonBykey(obj1, "brief"));
						list1.add(b1);
					}
					b.setList(list1);
				} catch (Exception e) {}
				
				try {
					JSONArray array1 = obj.getJSONArray("indexpic");
					ArrayList<String> list1 = new ArrayList<String>();
					JSONObject obj1 = null;
					int length = array1.length();
					for(int k = 0; k < length; k++) {
						obj1 = array1.getJSONObject(k);
						StringBuffer sb = new StringBuffer();
						sb.append(JsonUtil.parseJsonBykey(obj1, "host"))
						  .append(JsonUtil.parseJsonBykey(obj1, "dir"))
						  .append(JsonUtil.parseJsonBykey(obj1, "filepath"))
						  .append(JsonUtil.parseJsonBykey(obj1, "filename"));
						list1.add(sb.toString());
					}
					b.setImgs(list1);
				} catch (Exception e) {}
				
				list.add(b);
			}
		} catch (Exception e) {
		}
		return list;
	}
	
	private class MyAdapter extends BaseAdapter {

		private ArrayList<MetroGateBean> list;
		private LinearLayout.LayoutParams params;
		/**
		 * One flag per list position, sized from the list given to the constructor.
		 */
		private boolean[] isExpand;
		
		public MyAdapter(final ArrayList<MetroGateBean> list) {
			this.list = list;
			isExpand = new boolean[list.size()];
			// Fits three thumbnails per row. The width is Variable.WIDTH minus 65dp, divided by 3,
			// and the height is three quarters of the width; for example, 1080 minus 195px (65dp
			// at 3x) gives (1080 - 195) / 3 = 295 wide and 221 high.
			int width = (Variable.WIDTH - Util.dip2px(mContext, 65)) / 3;
			params = new LinearLayout.LayoutParams(
					width, 
					(int) (width * 0.75));
			// This single params object is shared by every thumbnail ImageView.
			params.rightMargin = Util.dip2px(mContext, 7.5f);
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
			return 0;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			// Each call inflates a new row instead of using v. The holder is local, so the click
			// listeners below capture this row's own views.
			final ViewHolder holder = new ViewHolder();
			View convertView = getLayoutInflater().inflate(R.layout.metro_station_detail_gate_list_item, null);
			holder.name = (TextView)convertView.findViewById(R.id.item_name);
			holder.station = (TextView)convertView.findViewById(R.id.item_station);
			holder.station_content = (TextView)convertView.findViewById(R.id.item_station_content);
			holder.expand_btn = (ImageView)convertView.findViewById(R.id.item_expand_btn);
			holder.container = (LinearLayout)convertView.findViewById(R.id.item_container);
			holder.bus_layout1 = (LinearLayout)convertView.findViewById(R.id.item_bus_layout1);
			holder.bus_layout2 = (LinearLayout)convertView.findViewById(R.id.item_bus_layout2);
			holder.img_layout = (LinearLayout)convertView.findViewById(R.id.item_img_container);
			holder.line1 = convertView.findViewById(R.id.item_line1);
			holder.line2 = convertView.findViewById(R.id.item_line2);
			holder.space = convertView.findViewById(R.id.item_space);
			
			MetroGateBean b = list.get(position);
			holder.name.setText(b.getSign());
			holder.station.setText(b.getTitle());
			holder.station_content.setText(Html.fromHtml(b.getBrief()));
			
			//exp
			ArrayList<DataBean> blist = b.getList();
			// The container is cleared before the child rows are added, so entries are not
			// duplicated.
			holder.container.removeAllViews();
			if(blist != null && blist.size() > 0) {
				int size = blist.size();
				for(int i = 0; i < size; i++) {
					View view = getLayoutInflater().inflate(R.layout.metro_station_detail_gate_list_item_child, null);
					DataBean b1 = blist.get(i);
					TextView name = (TextView)view.findViewById(R.id.child_name);
					name.setText(b1.getName());
					TextView content = (TextView)view.findViewById(R.id.child_content);
					content.setText(b1.getBrief());
					holder.container.addView(view);
				}
				
				// The two layouts, the divider lines and the spacer are shown only when the entry
				// has child items.
				holder.bus_layout1.setVisibility(View.VISIBLE);
				holder.bus_layout2.setVisibility(View.VISIBLE);
				holder.line1.setVisibility(View.VISIBLE);
				holder.line2.setVisibility(View.VISIBLE);
				holder.space.setVisibility(View.VISIBLE);
			} else {
				holder.bus_layout1.setVisibility(View.GONE);
				holder.bus_layout2.setVisibility(View.GONE);
				holder.line1.setVisibility(View.GONE);
				holder.line2.setVisibility(View.GONE);
				holder.space.setVisibility(View.GONE);
			}
			
			//img
			final ArrayList<String> imgs = b.getImgs();
			if(imgs != null && imgs.size() > 0) {
				holder.img_layout.removeAllViews();
				int size = imgs.size();
				for(int i = 0; i < size; i++) {
					ImageView img = new ImageView(mContext);
					img.setLayoutParams(params);
					img.setScaleType(ImageView.ScaleType.CENTER_CROP);
					ImageLoaderUtil.loadingImg(mContext, imgs.get(i), img);
					holder.img_layout.addView(img);
					// The tag holds the image's index, so the shared list and the tapped position
					// can be sent to the viewer.
					img.setTag(i);
					img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Implicit intent whose action is the package name plus ".viewimgs".
							// It carries the full URL list and the index of the tapped image.
							Intent it = new Intent(mContext.getPackageName() + ".viewimgs");
							it.putStringArrayListExtra("urls", imgs);
							it.putExtra("position", Integer.parseInt("" + v.getTag()));
							startActivity(it);
						}
					});
				}
				
				holder.img_layout.setVisibility(View.VISIBLE);
			} else {
				holder.img_layout.setVisibility(View.GONE);
			}
			
			// Each bind resets the flag to expanded, so the first tap on a freshly bound row
			// collapses it.
			isExpand[position] = true;
			holder.expand_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Collapsing hides the container and both lines and changes the icon. The two
					// layouts and the spacer keep their state.
					if(isExpand[position]) {
						holder.expand_btn.setImageResource(R.drawable.metro_station_icon_add);
						holder.container.setVisibility(View.GONE);
						holder.line1.setVisibility(View.GONE);
						holder.line2.setVisibility(View.GONE);
						isExpand[position] = false;
					} else {
						holder.expand_btn.setImageResource(R.drawable.metro_station_icon_reduction);
						holder.container.setVisibility(View.VISIBLE);
						holder.line1.setVisibility(View.VISIBLE);
						holder.line2.setVisibility(View.VISIBLE);
						isExpand[position] = true;
					}
				}
			});
			
			return convertView;
		}
	}
	
	static class ViewHolder {
		TextView name;
		TextView station;
		TextView station_content;
		ImageView expand_btn;
		LinearLayout container;
		LinearLayout bus_layout1;
		LinearLayout bus_layout2;
		LinearLayout img_layout;
		View line1;
		View line2;
		View space;
	}
	
	@Override
	public void left2Right() {}
	
}
