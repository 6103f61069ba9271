/*
 * Shows a list of vehicle types and returns the one the user taps to the calling screen as a
 * result extra. When created, the list is filled first from a database cache saved under
 * WeiZhangAddActivity.BASEDATE, and then from a network request. Both loaders accept data only if
 * it has a result with at least one province. They then copy its hpzl entries into the list that
 * the adapter shares and refresh it. A valid network response also overwrites the cache. A failed
 * or invalid response shows the failure layout, and tapping that layout requests again.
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
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JSONUtils;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WeiZhangTypeActivity extends BaseDetailActivity {
	/**
	 * Extra key under which the tapped HpzlBean is returned to the caller in onItemClick.
	 */
	public static final String CARTYPE = "CARTYPE";
	private WeizhangBaseList<WeizhangBaseBean> mBaseBean;
	/**
	 * The adapter holds this same list object, so the loaders clear and refill it in place and
	 * then notify the adapter, rather than replacing it.
	 */
	private ArrayList<WeizhangBaseBean.HpzlBean> mHpzlList = new ArrayList<WeizhangBaseBean.HpzlBean>();
	private ListAdapter adapter;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weizhang_list_layout);
		WeiZhangAddActivity.menuList.add(this);
		initBaseViews();
		initViews();
		setListeners();
		// setDate must run before getDataFromDB, because both loaders call
		// adapter.notifyDataSetChanged and setDate is where the adapter is created.
		setDate();

		getDataFromDB();
		// The network request runs even when the cache has already filled the list, and a valid
		// response replaces the cached entries.
		getDataFromNet();

	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("车辆类型");
	}

	private void initViews() {
		mListView = (ListView) findViewById(R.id.weizhang_select_list);
	}

	public void setListeners() {
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getDataFromNet();
			}
		});
	}

	private void setDate() {
		adapter = new ListAdapter(mHpzlList);
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent();
				// The cast selects the Serializable overload of putExtra, so the bean is stored as
				// a serialized extra under CARTYPE.
				it.putExtra(CARTYPE, (Serializable) mHpzlList.get(position));
				setResult(RESULT_OK, it);
				goBack();
			}
		});
	}

	private void getDataFromDB() {
		// If the cache is missing or fails the check below, nothing here switches away from the
		// progress view; the network callbacks decide what is shown next.
		showProgressView(true, mListView);

		DBListBean listBean = (DBListBean) Util.find(fdb, DBListBean.class, WeiZhangAddActivity.BASEDATE);
		if (listBean != null) {
			try {
				mBaseBean = JSONUtils.fromJson(listBean.getData(), new TypeToken<WeizhangBaseList<WeizhangBaseBean>>() {
				});
				// The check requires a non-empty province list, but what is copied is the hpzl
				// list.
				if (mBaseBean != null && mBaseBean.getResult() != null && mBaseBean.getResult().getProvince().size() > 0) {
					showContentView(true, mListView);
					mHpzlList.clear();
					mHpzlList.addAll(mBaseBean.getResult().getHpzl());
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				// Parse errors are only logged, so a corrupt cache row falls through to the
				// network result.
				e.printStackTrace();
			}
		}
	}

	private void getDataFromNet() {
		String url = Util.getUrl("weizhang_get_base.php", null) + "&access_token=" + Variable.SETTING_USER_TOKEN;

		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String json) {
				try {
					mBaseBean = JSONUtils.fromJson(json, new TypeToken<WeizhangBaseList<WeizhangBaseBean>>() {
					});
					if (mBaseBean != null && mBaseBean.getResult() != null && mBaseBean.getResult().getProvince().size() > 0) {
						showContentView(true, mListView);
						// Only JSON that passed the same check getDataFromDB applies is written
						// back, so later cache reads see a response that was accepted before.
						Util.save(fdb, DBListBean.class, json, WeiZhangAddActivity.BASEDATE);
						mHpzlList.clear();
						mHpzlList.addAll(mBaseBean.getResult().getHpzl());
						adapter.notifyDataSetChanged();
					} else {
						// Parsed JSON without a result or provinces is treated the same as a
						// request error.
						showLoadingFailureContainer(true, mListView);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showLoadingFailureContainer(true, mListView);
				}

			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String arg0) {
				showLoadingFailureContainer(true, mListView);
			}
		});
	}

	class ListAdapter extends BaseAdapter {
		private List<WeizhangBaseBean.HpzlBean> list;

		public ListAdapter(List<WeizhangBaseBean.HpzlBean> list) {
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
			// Row ids are just positions, since the beans carry no id of their own here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup group) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.weizhang_selectlist_item, null);
				holder.Name = (TextView) convertView.findViewById(R.id.weizhang_selectlist_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Text is set only when getCar is non-empty; otherwise the row keeps whatever text the
			// inflated or recycled view already holds.
			if (!TextUtils.isEmpty(list.get(position).getCar())) {
				holder.Name.setText(list.get(position).getCar());
			}
			return convertView;
		}

		class ViewHolder {
			TextView Name;
		}
	}

}
