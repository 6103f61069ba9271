/*
 * Lists hospitals ten at a time in a pull-to-refresh list and opens the department screen for the
 * tapped hospital. On start, a cached reply stored under the request URL is shown at once if
 * present, and then the network is always asked; each valid reply is cached again and rebuilds the
 * adapter. Loading more asks for the next page, using the adapter's current item count as the
 * offset, and appends to the same list. The adapter field is the shared state: whether it exists
 * decides if a failure shows the full failure page and if taps and load-more do anything.
 */
package com.zenbefen.android.wuxiwireless.hospital;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.HospitalBean;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.HospitalJsonParse;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.List;

/**
 * 医院列表
 */
public class HospitalSelectActivity extends BaseDetailActivity{
	
	private XListView mListView;
	private MyAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_list_layout,false);
		initBaseViews();
		getViews();
		setListeners();
		getHospitalDataFromDB();
	}
	
	@Override
	public void initActionBar() {
		super.initActionBar();
		// 设置标题
		setTitle("选择医院");
	}
	
	/**
	 * 找到界面布局文件中对应的ui组件
	 */
	public void getViews() {
		mListView = (XListView) findViewById(R.id.list_view);
	}

	/**
	 *为相关ui组件添加相应的事件监听
	 */
	public void setListeners() {
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				getHospitalData();
			}

			@Override
			public void onLoadMore() {
				getMoreHospitalData();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(adapter != null){
					// List positions sit two ahead of the adapter's items, so position 2 maps to
					// item 0 and taps on lower positions are ignored.
					int pos = position-2;
					if(pos >= 0){
						HospitalBean hospital = (HospitalBean) adapter.getItem(pos);
						Intent intent = new Intent(HospitalSelectActivity.this, HospitalDepartmentSelectActivity.class);
						intent.putExtra("id", hospital.getId());
						startActivity(intent);
					}
				}
			}
		});
		
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoadingFailureLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.VISIBLE);
				getHospitalData();
			}
		});
		
	}
	
	/**
	 * 获取医院列表
	 */
	private void getHospitalDataFromDB() {
		String url = Util.getUrl("hospital_list.php?count=" + 10, null);
		// The cache key is the same URL string that getHospitalData builds and saves under, so the
		// two must stay identical for the cache to hit.
		DBListBean saveModel = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (saveModel != null) {
			mRequestLayout.setVisibility(View.GONE);
			setHospitalData(saveModel.getData(), saveModel.getSave_time());
		} 
		// The network request runs even after a cache hit, so the cached content is replaced by a
		// fresh list when the reply arrives.
		getHospitalData();
	}
	
	private void getHospitalData(){
		final String url = Util.getUrl("hospital_list.php?count=" + 10, null);
		Log.d("wuxi", "url = " + url);
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {
					@Override
					public void successResponse(String response) {
						mListView.stopRefresh();
						mRequestLayout.setVisibility(View.GONE);
						if(Util.isValidData(response)){
							Util.save(fdb, DBListBean.class, response, url);
							// The refresh time passed on here is the current time in milliseconds
							// as text, whereas the cached path passes the stored save time.
							setHospitalData(response, System.currentTimeMillis()+"");
						}
					}
				},
				new DataRequestUtil.ErrorResponseListener() {
					@Override
					public void errorResponse(String error) {
						mListView.stopRefresh();
						// The loading layout is hidden on failure too; when no list has been
						// loaded yet, the failure page is shown so the user can retry.
						mRequestLayout.setVisibility(View.GONE);
						if (adapter == null)
							mLoadingFailureLayout.setVisibility(View.VISIBLE);
						if (Util.isConnected())
							showToast(R.string.error_connection);
					}
				});
	}
	
	private void getMoreHospitalData() {
		if(adapter!=null){
			String url = Util.getUrl(
					"hospital_list.php?count=" + 10 + "&offset=" + adapter.getCount(), null);
			mDataRequestUtil.request(url,
					new DataRequestUtil.SuccessResponseListener() {
						@Override
						public void successResponse(String response) {
							// stopLoadMore ends the footer's loading state once the load-more response arrives.
							mListView.stopLoadMore();
							if (Util.isValidData(response)) {
								List<HospitalBean> list = HospitalJsonParse.getHospitalList(response);
								if (list != null && list.size() > 0) {
									adapter.appendItem(list);
									// A full page of 10 items means more may exist, so load-more
									// stays enabled; a short page, say 7 items, switches it off.
									mListView.setPullLoadEnable(list.size()>9);
								} else {
									mListView.setPullLoadEnable(false);
								}
							}
						}
					},
					new DataRequestUtil.ErrorResponseListener() {
						@Override
						public void errorResponse(String error) {
							mListView.stopLoadMore();
							// A failed load-more turns the footer off; a later refresh that
							// rebuilds the adapter can turn it back on.
							mListView.setPullLoadEnable(false);
							if (Util.isConnected())
								showToast(R.string.error_connection);
						}
					});
		}
	}
	
	/**
	 * 重新加载数据或显示加载失败页面
	 * 
	 * @param strResult  数据请求后获取的字符串数据
	 */
	private void setHospitalData(String strResult,String saveTime) {
		mListView.setRefreshTime(saveTime);
		List<HospitalBean> list = HospitalJsonParse.getHospitalList(strResult);
		if (list != null && list.size() > 0) {
			mLoadingFailureLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			// Each successful refresh or cache load builds a new adapter, which drops any appended
			// pages and resets the next load-more offset to this list's size.
			adapter = new MyAdapter(list);
			mListView.setAdapter(adapter);
			mListView.setPullLoadEnable(list.size()>9);
		}else {
			// A null or empty parse result shows the failure page, whose click handler hides it
			// again and retries the request.
			mLoadingFailureLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private class MyAdapter extends BaseAdapter{

		private List<HospitalBean> list;
		
		public MyAdapter(List<HospitalBean> list){
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}
		
		public void appendItem(List<HospitalBean> list){
			// The incoming page is added to the list given to the constructor, which raises
			// getCount and therefore the next load-more offset.
			this.list.addAll(list);
			this.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; onItemClick finds the tapped hospital by its position
			// instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflated rows keep their child views in a ViewHolder tag, so recycled rows skip the
			// findViewById lookups.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.hospital_select_list_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.item_img);
				holder.title = (TextView) convertView.findViewById(R.id.item_title);
				holder.brief = (TextView) convertView.findViewById(R.id.item_brief);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			HospitalBean hospital = list.get(position);
			ImageLoaderUtil.loadingImg(mContext, hospital.getIndex_pic(), holder.img, Util.toDip(80), Util.toDip(60));

			if(!Util.isEmpty(hospital.getName())){
				holder.title.setText(hospital.getName());
			}
			
			// The brief joins level and address with " | " when both are set, so level A and
			// address B give "A | B". When only one is present, that one is shown alone. When
			// neither is set, the text is cleared so a recycled row keeps no old value.
			if(!Util.isEmpty(hospital.getLevel()) && !Util.isEmpty(hospital.getAddress())){
				holder.brief.setText(hospital.getLevel()+" | "+hospital.getAddress());			
			}else if(Util.isEmpty(hospital.getLevel()) && !Util.isEmpty(hospital.getAddress())){
				holder.brief.setText(hospital.getAddress());			
			}else if(!Util.isEmpty(hospital.getLevel()) && Util.isEmpty(hospital.getAddress())){
				holder.brief.setText(hospital.getLevel());			
			}else{
				holder.brief.setText("");			
			}
			return convertView;
		}
	}
	
	static class ViewHolder{
		ImageView img;
		TextView title;
		TextView brief;
	}
}
