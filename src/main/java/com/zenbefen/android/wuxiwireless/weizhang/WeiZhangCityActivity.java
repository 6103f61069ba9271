/*
 * Lists the cities of one province fetched from the server. The province code comes from the
 * intent's CITY extra. Tapping a city broadcasts it under BRACTION to WeiZhangAddActivity, then
 * finishes every screen registered in its menuList, this one included. A failed, empty or
 * unparseable response shows the failure view, and tapping that view retries the request.
 */
package com.zenbefen.android.wuxiwireless.weizhang;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.WeiZhangCityBean;
import com.zenbefen.android.library.basewx.bean.WeizhangBaseList;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JSONUtils;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 城市选择
 * */
public class WeiZhangCityActivity extends BaseDetailActivity  {
	public static final String CITY = "CITY";
	/**
	 * The action that WeiZhangAddActivity.GetCityBR listens for; the chosen city travels in the
	 * CITY extra.
	 */
	public static final String BRACTION = "GET_CITYBEAN";
	private ListView mListView;
	private ListAdapter adapter;
	private WeizhangBaseList<ArrayList<WeiZhangCityBean>> mBaseBean;
	private ArrayList<WeiZhangCityBean> cityList = new ArrayList<WeiZhangCityBean>();
	private String provinceCode = "JS";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weizhang_list_layout);
		// Overwrites the default province code with the one passed by the caller.
		provinceCode = getIntent().getStringExtra(CITY);
		// Registered so that go2addActivity can finish this screen once a city has been picked.
		WeiZhangAddActivity.menuList.add(this);
		getViews();
		initBaseViews();
		setListener();
		getDataFromNet();
	}
	
	public void initActionBar() {
		super.initActionBar();
		setTitle("城市");
	}

	public void getViews() {
		mListView = (ListView) findViewById(R.id.weizhang_select_list);
		adapter = new ListAdapter(cityList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setAction(BRACTION);
				// Sends the chosen bean itself, cast to Serializable, so the receiver can read its
				// name and code.
				intent.putExtra(CITY, (Serializable) cityList.get(position));
				sendBroadcast(intent);
				// Called after the broadcast is sent, closing the picker screens on the way back
				// to the add screen.
				WeiZhangAddActivity.go2addActivity();
			}
		});
	}

	public void setListener() {
		// The failure view doubles as a retry button that repeats the same request.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDataFromNet();
			}
		});

	}

	private void getDataFromNet() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("province", provinceCode);
		String url = Util.getUrl("weizhang_get_city.php", params)
				+ "&access_token=" + Variable.SETTING_USER_TOKEN;
		showProgressView(true,mListView);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				try {
					mBaseBean = JSONUtils
							.fromJson(
									response,
									new TypeToken<WeizhangBaseList<ArrayList<WeiZhangCityBean>>>() {
									});
					// A null or empty result shows the failure view, which offers a retry. A parse
					// exception is logged and shows the failure view too.
					if (mBaseBean != null && mBaseBean.getResult() != null && mBaseBean.getResult().size() > 0) {
						showContentView(true,mListView);
						// Appends to cityList, the same list the adapter holds, so
						// notifyDataSetChanged is enough to show the new rows.
						cityList.addAll(mBaseBean.getResult());
						adapter.notifyDataSetChanged();
					}else {
						showLoadingFailureContainer(true,mListView);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showLoadingFailureContainer(true,mListView);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				showLoadingFailureContainer(true,mListView);
			}
		});
	}

	/**
	 * Reads the list it was given directly, so changes to cityList show up after
	 * notifyDataSetChanged.
	 */
	class ListAdapter extends BaseAdapter {
		private List<WeiZhangCityBean> list = null;

		public ListAdapter(List<WeiZhangCityBean> list) {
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
			// Rows have no stable ids, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when there is no recycled view; recycled rows reuse the TextView
			// stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.weizhang_selectlist_item, null);
				holder.Name = (TextView) convertView.findViewById(R.id.weizhang_selectlist_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A city's name is set only when it is non-empty.
			if (!TextUtils.isEmpty(list.get(position).getCity_name())) {
				holder.Name.setText(list.get(position).getCity_name());
			}
			return convertView;
		}

		class ViewHolder {
			TextView Name;
		}
	}
}
