/*
 * Reads the serialized base data passed in the launching intent and copies its province list into
 * mProvinceList. It then shows one row per entry. Tapping a row returns that entry's province name
 * to the caller and closes through goBack. The list is filled once in onCreate, before the adapter
 * is set, and never changes afterwards, so positions from the list view index it directly.
 */
package com.zenbefen.android.wuxiwireless.weizhang;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.WeizhangBaseBean;
import com.zenbefen.android.library.basewx.bean.WeizhangBaseList;
import com.zenbefen.android.wuxiwireless.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 车牌省份简称：列出基础数据（"ABBR"）里的省份简称，选中的简称以"AbbrName"返回。
 */
public class WeiZhangAbbrActivity extends BaseDetailActivity {
	/**
	 * Stays empty when the extra or any level inside it is missing, which shows an empty list
	 * rather than failing.
	 */
	private List<WeizhangBaseBean.ProvinceBean> mProvinceList = new ArrayList<WeizhangBaseBean.ProvinceBean>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weizhang_list_layout);
		initBaseViews();
		// The caller must put a WeizhangBaseList under "ABBR"; any other Serializable fails this
		// cast.
		WeizhangBaseList<WeizhangBaseBean> baseBean = (WeizhangBaseList<WeizhangBaseBean>) getIntent().getSerializableExtra("ABBR");
		// Each level is checked in turn, because getResult or getProvince may return null in the
		// data.
		if (baseBean != null && baseBean.getResult() != null && baseBean.getResult().getProvince() != null) {
			mProvinceList.addAll(baseBean.getResult().getProvince());
		}
		ListView listView = (ListView) findViewById(R.id.weizhang_select_list);
		listView.setAdapter(new ListAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent();
				it.putExtra("AbbrName", mProvinceList.get(position).getProvince_name());
				// The result is set before goBack closes the screen, so the caller sees RESULT_OK
				// with AbbrName.
				setResult(RESULT_OK, it);
				goBack();
			}
		});
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("车牌简称");
	}

	class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mProvinceList.size();
		}

		@Override
		public Object getItem(int position) {
			return mProvinceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated with a null parent, so the row layout's own root layout params are
				// ignored.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.weizhang_selectlist_item, null);
			}
			((TextView) convertView.findViewById(R.id.weizhang_selectlist_tv)).setText(mProvinceList.get(position).getProvince_name());
			return convertView;
		}
	}
}
