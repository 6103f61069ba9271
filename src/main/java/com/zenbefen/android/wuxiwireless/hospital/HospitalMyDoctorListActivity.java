/*
 * Lists the doctors the logged-in user follows, ten per request, with pull-to-refresh and
 * load-more. Each onResume checks the user token. With no token it shows a login panel. With a
 * token it reloads the first page, so the list appears after returning from login. The first page
 * replaces the adapter, and further pages are appended, using the adapter's current count as the
 * offset. Tapping a row opens that doctor's detail screen.
 */
package com.zenbefen.android.wuxiwireless.hospital;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.HospitalDoctorBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.HospitalJsonParse;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.user.LoginUtil;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class HospitalMyDoctorListActivity extends BaseDetailActivity {
	private View mLoginLayout;
	private Button mLoginBtn;
	private XListView mListView;
	/**
	 * Holds the adapter from the last non-empty first page; load-more appends to it and uses its
	 * count as the offset.
	 */
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_list_layout, false);
		initBaseViews();
		getViews();
		setListeners();
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("我关注的医生");
	}

	@Override
	protected void onResume() {
		// The login check runs on every resume, so a token gained or lost on another screen takes
		// effect here.
		if(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
			mLoginLayout.setVisibility(View.VISIBLE);
			mRequestLayout.setVisibility(View.GONE);
		} else {
			mRequestLayout.setVisibility(View.VISIBLE);
			mLoginLayout.setVisibility(View.GONE);
			getDoctorData();
		}
		super.onResume();
	}
	
	public void getViews(){
		mListView = (XListView) findViewById(R.id.list_view);
		mLoginLayout = findViewById(R.id.login_layout);
		mLoginBtn = (Button) mLoginLayout.findViewById(R.id.submit_login_btn);
		// mNoDataImg is a base-class view; this sets the image shown when the list is empty.
		mNoDataImg.setImageResource(R.drawable.hospital_nodata_2_2x);
	}

	public void setListeners(){
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginUtil.getInstance().goLogin(mContext, null);
			}
		});
		
		// Tapping the failure panel shows the loading view again and retries the first page.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				getDoctorData();
			}
		});

		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				getDoctorData();
			}
			@Override
			public void onLoadMore() {
				getMoreDoctorData();
			}
		});
	
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List position 2 maps to adapter row 0, so clicks on positions 0 and 1 do
				// nothing.
				if(adapter != null && position - 2 >= 0){
					HospitalDoctorBean bean = (HospitalDoctorBean) adapter.getItem(position - 2);
					Intent intent = new Intent(HospitalMyDoctorListActivity.this, HospitalDoctorDetailActivity.class);
					intent.putExtra("id", bean.getId());
					startActivity(intent);
				}
			}
		});
	}
	
	private void getDoctorData(){
		// The first page is always requested with count=10 and no offset.
		String url = Util.getUrl("attention_list.php?count=10&access_token=" + Variable.SETTING_USER_TOKEN, null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				mListView.stopRefresh();
				mRequestLayout.setVisibility(View.GONE);
				if(Util.isValidData(response)){
					// A valid response is cached in fdb under the request url before it is shown.
					// The refresh time is the current time in milliseconds as a string.
					Util.save(fdb, DBListBean.class, response, url);
					setDoctorData(response, System.currentTimeMillis() + "");
				} else {
					mListView.setAdapter(new MyAdapter(new ArrayList<HospitalDoctorBean>()));
					mListView.setPullLoadEnable(false);
					mNoDataLayout.setVisibility(View.VISIBLE);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				mListView.stopRefresh();
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.VISIBLE);
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
			}
		});
	}
	
	private void getMoreDoctorData(){
		if(adapter != null){
			// The offset equals the number of rows already loaded: after one full page of 10 the
			// request asks from offset 10.
			String url = Util.getUrl("attention_list.php?count=10&access_token=" + Variable.SETTING_USER_TOKEN + "&offset=" + adapter.getCount(), null);
			mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
				@Override
				public void successResponse(String response) {
					mListView.stopLoadMore();
					if (Util.isValidData(response)) {
						List<HospitalDoctorBean> list = HospitalJsonParse.getDoctorList(response);
						if(list != null && list.size() > 0){
							adapter.appendItem(list);
							// A page with more than 9 items counts as a full page of 10 and keeps
							// load-more on; a shorter page means the end has been reached.
							mListView.setPullLoadEnable(list.size() > 9 ? true : false);
						} else {
							mListView.setPullLoadEnable(false);
						}
					}
				}
			}, new DataRequestUtil.ErrorResponseListener() {
				@Override
				public void errorResponse(String error) {
					mListView.stopLoadMore();
					mListView.setPullLoadEnable(false);
					if (Util.isConnected()) {
						showToast(R.string.error_connection);
					}
				}
			});
		}
	}
	
	private void setDoctorData(String data, String date){
		mListView.setRefreshTime(date);
		List<HospitalDoctorBean> list = HospitalJsonParse.getDoctorList(data);
		if (list != null && list.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			mLoadingFailureLayout.setVisibility(View.GONE);
			mNoDataLayout.setVisibility(View.GONE);
			// A new adapter replaces the old one, so a refresh drops any pages appended by
			// load-more.
			adapter = new MyAdapter(list);
			mListView.setAdapter(adapter);
			mListView.setPullLoadEnable(list.size() > 9 ? true : false);
		} else {
			mListView.setAdapter(new MyAdapter(new ArrayList<HospitalDoctorBean>()));
			mListView.setPullLoadEnable(false);
			mNoDataLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Wraps the given list without copying it; appendItem adds to that same list and redraws the
	 * rows.
	 */
	private class MyAdapter extends BaseAdapter{
		private List<HospitalDoctorBean> list;
		
		public MyAdapter(List<HospitalDoctorBean> list) {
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
			// Every row reports id 0.
			return 0;
		}
		
		public void appendItem(List<HospitalDoctorBean> data){
			list.addAll(data);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Recycled rows reuse the ViewHolder stored in their tag, so the inflate and
			// findViewById calls run only for new rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.hospital_doctor_select_list_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.item_img);
				holder.name = (TextView) convertView.findViewById(R.id.item_name);
				holder.level = (TextView) convertView.findViewById(R.id.item_level);
				holder.brief = (TextView) convertView.findViewById(R.id.item_brief);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HospitalDoctorBean bean = list.get(position);
			Log.d("wuxi", "img_url = " + bean.getIndex_pic());
			// Loads the doctor's picture into the row, with the default avatar drawable passed as
			// the fallback image.
			ImageLoaderUtil.loadingImg(mContext, bean.getIndex_pic(), holder.img, R.drawable.hospital_doctor_avatar_2x);
			holder.name.setText(bean.getName());
			holder.level.setText(bean.getTitle());
			// The third line joins the hospital name and department name with two spaces.
			holder.brief.setText(bean.getHospital_name() + "  " + bean.getDepartment_name());
			
			return convertView;
		}
	}

	/**
	 * Caches a row's child views so they are looked up once per inflated row.
	 */
	static class ViewHolder {
		ImageView img;
		TextView name;
		TextView level;
		TextView brief;
	}
}
