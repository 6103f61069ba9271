/*
 * Shows a metro station's service facilities as a list of coloured titles with HTML briefs, keyed
 * by the "id" intent extra. On creation any cached response for the station URL is rendered at
 * once, and then a network request runs. A usable response is saved to the same cache key and
 * re-rendered, replacing the list. A failed or empty load shows the failure layout, and tapping it
 * retries only the network request.
 */
package com.zenbefen.android.wuxiwireless.metro;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.DataBean;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务设施信息
 */
public class MetroStationDetailServiceActivity extends BaseDetailActivity{
	
	private LinearLayout mLayout;
	private ListView mListView;
	private MyAdapter adapter;
	
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.metro_station_detail_service, false);
		
		// Used to build both the cache key and the request URL, so those two always refer to the
		// same station.
		id = getIntent().getStringExtra("id");
		initBaseViews();
		getViews();
		setListeners();
		getDataFromDB();
	}

	public void getViews() {
		setTitle("服务设施信息");
		mListView = (ListView) findViewById(R.id.list_view);
		// Header and footer are added here, before setData ever calls setAdapter, which older
		// ListView versions require.
		View header = getLayoutInflater().inflate(R.layout.list_header_60dip, null);
		mListView.addHeaderView(header);
		View footer = getLayoutInflater().inflate(R.layout.list_footer_1dip, null);
		mListView.addFooterView(footer);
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
		// Built the same way as in getData, so the cache lookup matches the key that getData saves
		// under.
		String url = Util.getUrl("subwaySiteService.php?id="+id, null);
		DBListBean dbBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (dbBean != null) {
			setData(dbBean.getData());
		}
		getData();
	}
	
	private void getData() {
		final String url = Util.getUrl("subwaySiteService.php?id="+id, null);
		// Only a toast is shown; the request still runs and its error listener hides the loading
		// view.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}

		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				// A body of "" or the literal "null" counts as no data and is not cached.
				if (!TextUtils.isEmpty(response) && !TextUtils.equals("null", response)) {
					Util.save(fdb, DBListBean.class, response, url);
					setData(response);
				} else {
					mRequestLayout.setVisibility(View.GONE);
					// The failure view appears only when nothing has been shown yet, so a list
					// already drawn from the cache stays visible.
					if (adapter == null) {
						mLoadingFailureLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String info) {
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void setData(String data) {
		ArrayList<DataBean> dataList = parseData(data);
		mRequestLayout.setVisibility(View.GONE);
		// An empty result returns before the adapter is replaced, so a list set earlier remains on
		// screen beneath the failure view.
		if (dataList == null || dataList.size() <= 0) {
			mLoadingFailureLayout.setVisibility(View.VISIBLE);
			return;
		}
		mLoadingFailureLayout.setVisibility(View.GONE);
		adapter = new MyAdapter(dataList);
		mListView.setAdapter(adapter);
	}
	

	private ArrayList<DataBean> parseData(String data) {
		ArrayList<DataBean> dataList = new ArrayList<DataBean>();
		// Any exception ends the loop and keeps the items parsed so far. If element 3 is not an
		// object, items 0 to 2 are returned; a non-array body gives an empty list.
		try {
			JSONArray ja = new JSONArray(data);
			int len = ja.length();
			JSONObject dataObj;
			for(int i=0; i<len; i++) {
				dataObj = ja.getJSONObject(i);

				DataBean dbBean = new DataBean();
				dbBean.setTitle(JsonUtil.parseJsonBykey(dataObj, "title"));
				// The "color" value goes into theme and is later parsed by Color.parseColor in
				// getView.
				dbBean.setTheme(JsonUtil.parseJsonBykey(dataObj, "color"));
				dbBean.setBrief(JsonUtil.parseJsonBykey(dataObj, "brief"));
				dataList.add(dbBean);
			}
		} catch (Exception e) {
		}
		return dataList;
	}
	
	private class MyAdapter extends BaseAdapter {
		private ArrayList<DataBean> list;

		public MyAdapter(ArrayList<DataBean> list) {
			this.list = list;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.metro_station_detail_service_list_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.item_title);
				holder.content = (TextView) convertView.findViewById(R.id.item_content);
				holder.line = convertView.findViewById(R.id.item_line);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			DataBean bean = list.get(position);
			holder.title.setText(bean.getTitle());
			// A missing or unparsable colour is ignored. The view then keeps its current colour,
			// which can be one set for an earlier row when convertView is recycled.
			try {
				holder.title.setTextColor(Color.parseColor(bean.getTheme()));
			} catch (Exception e) {
			}
			try {
				holder.line.setBackgroundColor(Color.parseColor(bean.getTheme()));
			} catch (Exception e) {
			}
			// The brief is treated as HTML markup rather than plain text.
			holder.content.setText(Html.fromHtml(bean.getBrief()));
			return convertView;
		}
	}

	/**
	 * Holds the row's looked-up child views in the row's tag, so recycled rows skip repeated
	 * findViewById calls.
	 */
	static class ViewHolder {
		TextView title;
		TextView content;
		View line;
	}
}
