/*
 * Lets the user set two saved taxi addresses, home and company, which are kept in shared
 * preferences under HOME_ADDRESS_PREF and COMPANY_ADDRESS_PREF. onCreate builds a fixed two-row
 * list with home at index 0 and company at index 1. setAdapter fills in the stored addresses, or
 * "未设置" when none is stored. Tapping a row opens the nearby-map picker in taxi mode with the row's
 * id as the request code. onActivityResult saves the returned address under the matching key and
 * refreshes that row.
 */
package com.zenbefen.android.wuxiwireless.taxi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.TaxiCommonAddrBean;
import com.zenbefen.android.library.basewx.file.SharedPreferenceService;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.bus.BusNearMapActivity;

import java.util.ArrayList;

/**
 * 打车常用地址
 */
public class TaxiCommomAddressActivity extends BaseDetailActivity {

	/**
	 * Also used as the request code for the picker, so onActivityResult can tell which row to
	 * update.
	 */
	private final int HOME_ID = 100;// 家庭地址的id
	private final int COMPANY_ID = 101;// 公司地址的id
	public static final String HOME_ADDRESS_PREF = "home_address";// 家庭地址在sp中对应的key
	public static final String COMPANY_ADDRESS_PREF = "company_address";// 公司地址在sp中对应的key
	private ListView mListView;// 列表
	/**
	 * Index 0 must stay the home row and index 1 the company row, because setAdapter and
	 * onActivityResult address rows by these positions.
	 */
	private ArrayList<TaxiCommonAddrBean> list = new ArrayList<TaxiCommonAddrBean>();// 列表数据
	private CommonAddressAdapter adapter;// 列表adapter

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TaxiMapFragment.TAXI_LIST.add(this);
		setContentView(R.layout.taxi_common_addr_list);
		mListView = (ListView) findViewById(R.id.taxi_commom_address_list);
		
		// Must be assigned before setAdapter, which reads both addresses through it.
		mSharedPreferenceService = SharedPreferenceService.getInstance(mContext);
		String mHomeAddr = mSharedPreferenceService.get(HOME_ADDRESS_PREF, "未设置");
		String mCompanyAddr = mSharedPreferenceService.get(COMPANY_ADDRESS_PREF, "未设置");
		
		TaxiCommonAddrBean homeBean = new TaxiCommonAddrBean();
		homeBean.set_id(HOME_ID);
		homeBean.setName("家庭地址");
		homeBean.setAddress(mHomeAddr);
		homeBean.setIcon(R.drawable.taxi_quick_icon_home_2x);
		list.add(homeBean);
		
		TaxiCommonAddrBean companyBean = new TaxiCommonAddrBean();
		companyBean.set_id(COMPANY_ID);
		companyBean.setName("公司地址");
		companyBean.setAddress(mCompanyAddr);
		companyBean.setIcon(R.drawable.taxi_quick_icon_company_2x);
		list.add(companyBean);
	
		// Must run after both rows are added, because it writes addresses into list.get(0) and
		// list.get(1).
		setAdapter();
		
		setListener();
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("常用地址");
	}
	
	private void setAdapter(){
		// 从sp中获取数据，如果没有的话就显示自定义内容
		String mHomeAddr = mSharedPreferenceService.get(HOME_ADDRESS_PREF, "未设置");
		String mCompanyAddr = mSharedPreferenceService.get(COMPANY_ADDRESS_PREF, "未设置");
		list.get(0).setAddress(mHomeAddr);
		list.get(1).setAddress(mCompanyAddr);
		if (adapter == null) {
			adapter = new CommonAddressAdapter(list);
			mListView.setAdapter(adapter);
		} else {
			adapter.setList(list);
		}
	}

	private void setListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(mContext, BusNearMapActivity.class);
				intent.putExtra("type", "taxi");
				// The row id, 100 or 101, becomes the request code that onActivityResult matches
				// on.
				startActivityForResult2(intent, list.get(position).get_id());
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A null result intent changes nothing. An empty address is also ignored, so the stored
		// value stays.
		if (intent != null) {
			String address = intent.getStringExtra("address");
			if (requestCode == HOME_ID) {
				if (!TextUtils.isEmpty(address)) {
					mSharedPreferenceService.put(HOME_ADDRESS_PREF, address);
					list.get(0).setAddress(address);
					// The adapter is normally already set by onCreate. Passing setList the same
					// list only triggers a redraw.
					if (adapter == null) {
						adapter = new CommonAddressAdapter(list);
						mListView.setAdapter(adapter);
					} else {
						adapter.setList(list);
					}
				}
			} else if (requestCode == COMPANY_ID) {
				if (!TextUtils.isEmpty(address)) {
					mSharedPreferenceService.put(COMPANY_ADDRESS_PREF, address);
					list.get(1).setAddress(address);
					if (adapter == null) {
						adapter = new CommonAddressAdapter(list);
						mListView.setAdapter(adapter);
					} else {
						adapter.setList(list);
					}
				}
			}
		}
	}

	class CommonAddressAdapter extends BaseAdapter {
		private ArrayList<TaxiCommonAddrBean> list;

		public CommonAddressAdapter(ArrayList<TaxiCommonAddrBean> list) {
			this.list = list;
		}

		public void setList(ArrayList<TaxiCommonAddrBean> list) {
			this.list = list;
			notifyDataSetChanged();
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
			// The row id is just the position. The click listener reads the address id from the
			// bean instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.taxi_common_add_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.taxi_common_name);
				holder.address = (TextView) convertView.findViewById(R.id.taxi_common_address);
				holder.icon = (ImageView) convertView.findViewById(R.id.taxi_common_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			TaxiCommonAddrBean bean = list.get(position);
			holder.name.setText(bean.getName());
			holder.address.setText(bean.getAddress());
			holder.icon.setImageDrawable(getResources().getDrawable(bean.getIcon()));

			return convertView;
		}

		class ViewHolder {
			TextView name;
			TextView address;
			ImageView icon;
		}

	}
}
