/*
 * Shows the signed-in user's appointment orders in a pull-to-refresh list and opens an order's
 * detail screen when a row is tapped. Each onResume checks the stored user token: with no token it
 * shows a login prompt, and with one it loads the first page. Refresh and load-more both call the
 * same order list endpoint with pages of 10, using the adapter's current item count as the offset.
 * The first page always builds a new MyAdapter, which resets paging, and each later page is
 * appended to that adapter's list.
 */
package com.zenbefen.android.wuxiwireless.hospital;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.HospitalOrderBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.HospitalJsonParse;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.user.LoginUtil;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.List;

public class HospitalMyOrderListActivity extends BaseDetailActivity {
	/**
	 * Pull-to-refresh list; its two header rows shift click positions by two.
	 */
	private XListView mListView;
	private View mLoginLayout;
	private Button mLoginBtn;
	/**
	 * Null until the first non-empty page arrives; getMoreOrderData and the item click listener do
	 * nothing while it is null.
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
		setTitle("我的预约单");
	}

	@Override
	protected void onResume() {
		// Because this check runs in onResume, coming back to the screen after a token has been
		// set shows the list and reloads it without recreating the activity.
		if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			mLoginLayout.setVisibility(View.VISIBLE);
			mRequestLayout.setVisibility(View.GONE);
		} else {
			mRequestLayout.setVisibility(View.VISIBLE);
			mLoginLayout.setVisibility(View.GONE);
			getOrderData();
		}
		super.onResume();
	}

	public void getViews() {
		mListView = (XListView) findViewById(R.id.list_view);
		mLoginLayout = findViewById(R.id.login_layout);
		mLoginBtn = (Button) mLoginLayout.findViewById(R.id.submit_login_btn);
		mNoDataImg.setImageResource(R.drawable.hospital_nodata_1_2x);
	}

	public void setListeners() {
		// The login button only hands off to LoginUtil; the list loads in onResume once the user
		// returns with a token.
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginUtil.getInstance().goLogin(mContext, null);
			}
		});
		// Tapping the failure layout brings back the request layout and retries the first page.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				getOrderData();
			}
		});
		// Pull-down refresh reloads page one and replaces the adapter, while pull-up load-more
		// appends the next page.
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				getOrderData();
			}

			@Override
			public void onLoadMore() {
				getMoreOrderData();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int clickedPosition, long id) {
				if (adapter != null) {
					// the list view places two header rows before the adapter's items
					int position = clickedPosition - 2;
					// Taps on the header rows give position 0 or 1 and are ignored; position 2
					// maps to item 0.
					if (position >= 0) {
						HospitalOrderBean appBean = (HospitalOrderBean) adapter.getItem(position);
						Intent intent = new Intent(HospitalMyOrderListActivity.this, HospitalOrderDetailActivity.class);
						intent.putExtra("id", appBean.getId());
						startActivity(intent);
					}
				}
			}
		});
	}

	private void getOrderData() {
		// Requests the first page of at most 10 orders, authenticated by the stored user token.
		String url = Util.getUrl("yuyue_order_list.php?count=10&access_token=" + Variable.SETTING_USER_TOKEN, null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				mListView.stopRefresh();
				mRequestLayout.setVisibility(View.GONE);
				// A valid response is passed to Util.save together with fdb and the url, and then
				// rendered with the current time in milliseconds as the refresh time.
				if (Util.isValidData(response)) {
					Util.save(fdb, DBListBean.class, response, url);
					setOrderData(response, System.currentTimeMillis() + "");
				} else {
					mNoDataLayout.setVisibility(View.VISIBLE);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				mListView.stopRefresh();
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.VISIBLE);
				// The connection error toast is shown only when the device reports it is
				// connected.
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
			}
		});
	}

	private void getMoreOrderData() {
		if (adapter != null) {
			// The offset equals the number of items already loaded, so after 20 rows the request
			// asks for offset=20.
			String url = Util.getUrl("yuyue_order_list.php?count=10&access_token=" + Variable.SETTING_USER_TOKEN + "&offset="
					+ adapter.getCount(), null);
			mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
				@Override
				public void successResponse(String response) {
					mListView.stopLoadMore();
					if (Util.isValidData(response)) {
						List<HospitalOrderBean> moreList = HospitalJsonParse.getOrderList(response);
						if (moreList != null && moreList.size() > 0) {
							adapter.appendItem(moreList);
							// Load-more stays enabled only when a full page of 10 came back, so a
							// page of 7 switches it off.
							mListView.setPullLoadEnable(moreList.size() > 9);
						} else {
							mListView.setPullLoadEnable(false);
						}
					}
				}
			}, new DataRequestUtil.ErrorResponseListener() {
				@Override
				public void errorResponse(String error) {
					mListView.stopLoadMore();
					// Any load-more error turns load-more off; only a later first-page load can
					// turn it on again.
					mListView.setPullLoadEnable(false);
					if (Util.isConnected()) {
						showToast(R.string.error_connection);
					}
				}
			});
		}
	}

	/**
	 * Renders the first page and sets load-more the same way as getMoreOrderData, so a first page
	 * of 10 enables it.
	 */
	private void setOrderData(String json, String time) {
		mListView.setRefreshTime(time);
		List<HospitalOrderBean> jsonList = HospitalJsonParse.getOrderList(json);
		if (jsonList != null && jsonList.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			mLoadingFailureLayout.setVisibility(View.GONE);
			mNoDataLayout.setVisibility(View.GONE);

			adapter = new MyAdapter(jsonList);
			mListView.setAdapter(adapter);
			mListView.setPullLoadEnable(jsonList.size() > 9);
		} else {
			// An empty or unparseable list shows the no-data layout.
			mNoDataLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Adapter over the list it was created with; appendItem adds rows to that same list object, so
	 * the list must accept addAll.
	 */
	private class MyAdapter extends BaseAdapter {
		private List<HospitalOrderBean> list;

		public MyAdapter(List<HospitalOrderBean> list) {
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
			return 0;
		}

		public void appendItem(List<HospitalOrderBean> moreList) {
			list.addAll(moreList);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated only when no recycled view is given, and the holder stored as the
			// view's tag lets recycled rows skip the lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.hospital_order_list_item, null);
				holder.status = (TextView) convertView.findViewById(R.id.item_status);
				holder.hospital = (TextView) convertView.findViewById(R.id.item_hospital);
				holder.department = (TextView) convertView.findViewById(R.id.item_department);
				holder.doctor = (TextView) convertView.findViewById(R.id.item_doctor);
				holder.time = (TextView) convertView.findViewById(R.id.item_time);
				holder.patient = (TextView) convertView.findViewById(R.id.item_patient);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HospitalOrderBean bean = list.get(position);

			holder.hospital.setText(bean.getHospital_name());
			holder.department.setText(bean.getDepartment_name());
			holder.doctor.setText(bean.getDoctor_name());
			holder.status.setText(bean.getStatus_text());
			holder.time.setText("就诊时间：" + bean.getReg_date() + "  " + bean.getWeek_day() + "  " + bean.getReg_time());
			holder.patient.setText("就诊人：" + bean.getPatient_name());

			// Only status values "0", "1" and "2" get a background color, and any other value
			// leaves the status view's background unchanged.
			if (bean.getStatus().equals("0")) {
				holder.status.setBackgroundColor(Color.parseColor("#dd5858"));
			} else if (bean.getStatus().equals("1")) {
				holder.status.setBackgroundColor(Color.parseColor("#3BC697"));
			} else if (bean.getStatus().equals("2")) {
				holder.status.setBackgroundColor(Color.parseColor("#BBBBBB"));
			}

			return convertView;
		}

	}

	/**
	 * Caches a row's six text views so getView looks them up once per inflated row.
	 */
	static class ViewHolder {
		TextView hospital;
		TextView department;
		TextView time;
		TextView patient;
		TextView doctor;
		TextView status;
	}

}
