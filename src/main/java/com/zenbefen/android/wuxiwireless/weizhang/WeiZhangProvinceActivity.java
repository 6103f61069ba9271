/*
 * Lists provinces for the violation lookup and opens WeiZhangCityActivity with the chosen province
 * code. onCreate first shows the cached base data stored under WeiZhangAddActivity.BASEDATE, then
 * requests fresh data, so cached provinces can appear first and are then replaced by the response.
 * A response is saved back to the cache only if it parses and contains provinces. Otherwise, and
 * on a request error, the loading-failure layout appears, and tapping it sends the request again.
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
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.WeizhangBaseBean;
import com.zenbefen.android.library.basewx.bean.WeizhangBaseList;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JSONUtils;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

import java.util.ArrayList;
import java.util.List;

public class WeiZhangProvinceActivity extends BaseDetailActivity {
	private WeizhangBaseList<WeizhangBaseBean> mBaseBean;
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place.
	 */
	private ArrayList<WeizhangBaseBean.ProvinceBean> mProvinceList = new ArrayList<WeizhangBaseBean.ProvinceBean>();
	public static final String PROVINCE = "PROVINCE";
	private ListView mListView;
	private ListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weizhang_list_layout);
		WeiZhangAddActivity.menuList.add(this);
		initBaseViews();
		getViews();
		setListeners();
		// setDate must run before getDataFromDB, which calls notifyDataSetChanged on the adapter
		// it creates.
		setDate();
		getDataFromDB();
		getDataFromNet();
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("省份");
	}

	public void getViews() {
		mListView = (ListView) findViewById(R.id.weizhang_select_list);
	}

	public void setListeners() {
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDataFromNet();
			}
		});
	}

	private void setDate() {
		adapter = new ListAdapter(mProvinceList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The "CITY" extra carries the province code, not a city.
				String code = mProvinceList.get(position).getProvince_code();
				Intent it = new Intent(mContext, WeiZhangCityActivity.class);
				it.putExtra("CITY", code);
				startActivity(it);
			}
		});
	}

	/**
	 * 从数据库里面取数据
	 */
	private void getDataFromDB() {
		showProgressView(true, mListView);
		// Cached base data is looked up under the WeiZhangAddActivity.BASEDATE key shared with the
		// network save below.
		final DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, WeiZhangAddActivity.BASEDATE);
		if (bean != null) {
			try {
				mBaseBean = JSONUtils.fromJson(bean.getData(), new TypeToken<WeizhangBaseList<WeizhangBaseBean>>() {
				});
				if (mBaseBean != null) {
					// Content is shown only when the cache holds at least one province; otherwise
					// the progress view stays until the network answers.
					if (mBaseBean.getResult() != null && mBaseBean.getResult().getProvince().size() > 0) {
						showContentView(true, mListView);
						mProvinceList.clear();
						mProvinceList.addAll(mBaseBean.getResult().getProvince());
						adapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				// A cache that fails to parse is only logged, and the network request still runs.
				e.printStackTrace();
			}
		}

	}

	/**
	 * 请求网络数据
	 */
	private void getDataFromNet() {
		String url = Util.getUrl("weizhang_get_base.php", null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				try {
					mBaseBean = JSONUtils.fromJson(response, new TypeToken<WeizhangBaseList<WeizhangBaseBean>>() {
					});
					if (mBaseBean != null && mBaseBean.getResult() != null && mBaseBean.getResult().getProvince().size() > 0) {
						showContentView(true, mListView);
						// The raw response is cached only after it has been checked, so the cache
						// never holds a response without provinces.
						Util.save(fdb, DBListBean.class, response, WeiZhangAddActivity.BASEDATE);
						mProvinceList.clear();
						mProvinceList.addAll(mBaseBean.getResult().getProvince());
						adapter.notifyDataSetChanged();
					} else {
						showLoadingFailureContainer(true, mListView);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showLoadingFailureContainer(true, mListView);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				showLoadingFailureContainer(true, mListView);
			}
		});
	}

	/**
	 * 适配器
	 */
	class ListAdapter extends BaseAdapter {
		private List<WeizhangBaseBean.ProvinceBean> list;

		public ListAdapter(List<WeizhangBaseBean.ProvinceBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Unlike the history adapter, this one returns the province bean itself.
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.weizhang_selectlist_item, null);
				holder.Name = (TextView) convertView.findViewById(R.id.weizhang_selectlist_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// An empty name leaves the row's text unchanged.
			if (!TextUtils.isEmpty(list.get(position).getProvince_name())) {
				holder.Name.setText(list.get(position).getProvince_name());
			}
			return convertView;
		}

		class ViewHolder {
			TextView Name;
		}
	}
}
