/*
 * Lists bus stations within a fixed radius of a coordinate passed in the intent, and opens a
 * station's detail list when a row is tapped. onCreate wires views and listeners, reads address,
 * lat and lng, then calls getData, which sends a signed request through the shared
 * mDataRequestUtil. A valid response is parsed by setData into station beans. Each bean's route
 * summary joins its segment names after parseName and parseName3 rewrite them. The screen switches
 * between a request (loading) layout, a failure layout and the list. Tapping the failure layout
 * hides it and runs getData again.
 */
package com.zenbefen.android.wuxiwireless.bus;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.BusStationDetailBean;
import com.zenbefen.android.library.basewx.bean.BusStationsBean;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.LogUtil;
import com.zenbefen.android.library.basewx.utils.SignatureUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公交  附近站点
 */
public class BusNearStationActivity extends BaseDetailActivity {

	private String address = "", lat = "", lng = "";
	private TextView mAddress;
	private XListView mListView;
	private ArrayList<BusStationDetailBean> items;
	private LinearLayout mRequestLayout, mFailedLayout;
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_near_station);
		// Views and listeners are set up before getData so its callbacks can safely touch
		// mListView and both layouts.
		getViews();
		setListeners();
		Intent intent = getIntent();
		address = intent.getStringExtra("address");
		lat = intent.getStringExtra("lat");
		lng = intent.getStringExtra("lng");
		if (!TextUtils.isEmpty(address)) {
			mAddress.setText(address);
		}
		getData();
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("附近站点");
		actionBar.setActionView(R.drawable.navbar_icon_cancel_active_2x);
	}

	private void getViews() {
		mAddress = (TextView) findViewById(R.id.bus_near_station_address);
		mListView = (XListView) findViewById(R.id.bus_near_station_list);
		mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
		mFailedLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);
	}

	private void setListeners() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The list position is shifted down by 2 before it indexes the adapter, so
				// positions 0 and 1 give negatives and are ignored; position 2 opens item 0.
				arg2 = arg2 - 2;
				LogUtil.d("arg2 = " + arg2);
				if (arg2 >= 0 && adapter != null) {
					BusStationDetailBean bean = (BusStationDetailBean) adapter.getItem(arg2);
					// A second bean copying four fields is sent as the "station" extra, next to
					// the plain id and name extras.
					BusStationsBean b = new BusStationsBean();
					b.setBlatitude(bean.getBlatitude());
					b.setBlongitude(bean.getBlongitude());
					b.setStationid(bean.getStationid());
					b.setStationname(bean.getStationname());
					Intent intent = new Intent(BusNearStationActivity.this,
							BusStationDetailListActivity.class);
					intent.putExtra("stationid", bean.getStationid());
					intent.putExtra("stationname", bean.getStationname());
					intent.putExtra("station", b);
					startActivity(intent);
				}
			}
		});
		mFailedLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mFailedLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.VISIBLE);
				getData();
			}
		});
	}

	private void getData() {
		// When offline only a toast is shown; the request below is still sent.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "get_station");
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("rad", "500.000000");
		params.put("type", "1");
		String url = Util.getBusUrl(params);
		// The URL is signed only after all params are in it, so the signature covers the full
		// query.
		url = SignatureUtil.encryptUrl(url);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String t) {
				// Refresh is stopped on both branches; invalid data shows the failure layout.
				if (!ValidateHelper.isHogeValidData(mContext, t, true)) {
					mListView.stopRefresh();
					mRequestLayout.setVisibility(View.GONE);
					mFailedLayout.setVisibility(View.VISIBLE);
				} else {
					mListView.stopRefresh();
					// The refresh time is the current epoch milliseconds as a string.
					mListView.setRefreshTime(System.currentTimeMillis() + "");
					try {
						setData(t);
					} catch (Exception e) {
						showToast(R.string.load_failure);
						mRequestLayout.setVisibility(View.GONE);
						mFailedLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				// The error toast is skipped when offline because getData already showed
				// no_connection in that case.
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
				mListView.stopRefresh();
				mRequestLayout.setVisibility(View.GONE);
				mFailedLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	private void setData(String t) throws Exception {
		// Each successful load builds a fresh list and a new adapter rather than updating the old
		// one.
		items = new ArrayList<BusStationDetailBean>();
		JSONArray array = new JSONArray(t);
		int len = array.length();
		for (int i = 0; i < len; i++) {
			JSONObject obj = array.getJSONObject(i);
			BusStationDetailBean bean = new BusStationDetailBean();
			bean.setStationname(JsonUtil.parseJsonBykey(obj, "stationname"));
			bean.setStationid(JsonUtil.parseJsonBykey(obj, "stationid"));
			bean.setBlatitude(JsonUtil.parseJsonBykey(obj, "blatitude"));
			bean.setBlongitude(JsonUtil.parseJsonBykey(obj, "blongitude"));
			JSONArray arr = obj.getJSONArray("segment");
			String s = "";
			int l = arr.length();
			for (int j = 0; j < l; j++) {
				JSONObject object = arr.getJSONObject(j);
				// Each segment name goes through parseName, then parseName3 strips every "@":
				// "A12路B" becomes "A12@B" and then "A12B", and "A12B、" is appended.
				s += parseName3(parseName(JsonUtil.parseJsonBykey(object, "segmentname2"))) + "、";
			}
			// Drops the trailing "、". A station with an empty "segment" array keeps an empty
			// string.
			bean.setSegmentname(s.length() > 0 ? s.substring(0, s.lastIndexOf("、")) : s);
			items.add(bean);
		}

		// "[]" is rejected before this and shows the failure layout; another empty array leaves the loading layout.
		if (items != null && items.size() > 0) {
			adapter = new MyAdapter(items);
			mListView.setAdapter(adapter);
			// Pull-to-load and pull-to-refresh are turned off, so the failure layout's click is
			// the only retry path.
			mListView.setPullLoadEnable(false);
			mListView.setPullRefreshEnable(false);
			mRequestLayout.setVisibility(View.GONE);
			mFailedLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 线路名不含@时，去掉“路”字，并在最后一组数字后插入@
	 */
	private String parseName(String name) {
		// Example: "A12路B" becomes "A12B" after removing "路", the last digit run is "12" and the
		// split gives ["A", "B"], so the result is "A12@B". With no digits b stays empty and
		// only "@" is written; with three or more pieces name is returned without "路" removed.
		if (!name.contains("@")) {
			String regex = "\\d+";
			String temp = name.replace("路", "");
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(temp);
			// 获取字符串里的数字
			String b = "";
			// Every match overwrites b, so only the last digit run is kept: "3A12" keeps "12".
			while (m.find()) {
				b = m.group();
			}
			// 分割字符
			String array[] = temp.split(regex);
			if (array.length == 0) {
				name = b + "@ ";
			} else if (array.length == 1) {
				name = array[0] + b + "@ ";
			} else if (array.length == 2) {
				name = array[0] + b + "@" + array[1];
			}
		}
		return name;
	}

	private String parseName3(String name) {
		// Removes every "@", including the one parseName inserts.
		if (name.contains("@")) {
			return name.replace("@", "");
		}
		return name;
	}

	private class MyAdapter extends BaseAdapter {

		private ArrayList<BusStationDetailBean> list;

		/**
		 * Holds the list it is given directly; setData creates a new list and a new adapter on
		 * each load.
		 */
		public MyAdapter(ArrayList<BusStationDetailBean> list) {
			this.list = list;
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
			// Every row reports id 0; the click listener uses the position, not the id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and its two TextViews are cached in the tag; a recycled row
			// reuses its cached holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.bus_near_search_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.list_item_name);
				holder.address = (TextView) convertView.findViewById(R.id.list_item_address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			BusStationDetailBean bean = list.get(position);
			holder.name.setText(bean.getStationname());
			holder.address.setText(bean.getSegmentname());
			return convertView;
		}

	}

	/**
	 * Holds a row's station-name and route-summary views so getView skips findViewById on recycled
	 * rows.
	 */
	static class ViewHolder {
		TextView name, address;
	}
}
