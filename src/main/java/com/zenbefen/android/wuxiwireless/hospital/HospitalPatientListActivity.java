/*
 * Shows the signed-in user's saved patients for one hospital in a pull-to-refresh paged list, then
 * either opens a patient for editing or hands the chosen patient back to the caller. The from
 * extra picks the mode: "selected" gets the picking title, "edit" makes taps open the detail
 * screen, and any other value goes through the card check that returns a result. onResume chooses
 * between the login prompt and a getData load. getData rebuilds the adapter from the first page,
 * and getMoreData appends later pages using the current item count as the offset. The request,
 * no-data and failure layouts are toggled as each request finishes.
 */
package com.zenbefen.android.wuxiwireless.hospital;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.HospitalPatientBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.HospitalJsonParse;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.user.LoginUtil;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class HospitalPatientListActivity extends BaseDetailActivity {
	/**
	 * Mode set by the caller; initActionBar and item taps call equals on it, so it must be
	 * non-null.
	 */
	private String from;
	/**
	 * Sent with every list request, and forwarded to the detail screen when a tapped patient has
	 * no card.
	 */
	private String hospital_id;
	private XListView mListView;
	/**
	 * Set only by setData when the first page has items; getMoreData reads its count as the next
	 * offset.
	 */
	private MyAdapter adapter;
	private Button mLoginBtn;
	private View mLoginLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		from = getIntent().getStringExtra("from");
		hospital_id = getIntent().getStringExtra("hospital_id");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_list_layout, false);
		initBaseViews();
		getViews();
		setListeners();
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		if (from.equals("selected")) {
			setTitle("选择就诊人");
		} else {
			setTitle("常用就诊人");
		}
		ImageView addMenu = new ImageView(mContext);
		addMenu.setImageResource(R.drawable.navbar_icon_add_2x);
		// Menu id 103 is matched in onMenuClick, which opens the detail screen with no id so a new
		// patient can be added.
		actionBar.addMenu(103, addMenu, true);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		switch (mid) {
		case 103:
			// Adding needs a token; without one only a toast is shown.
			if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
				showToast("前先登录");
			} else {
				Intent intent = new Intent(this,
						HospitalPatientDetailActivity.class);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so the list reloads after a patient is added or
		// edited and after a login.
		if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			mLoginLayout.setVisibility(View.VISIBLE);
			mRequestLayout.setVisibility(View.GONE);
		} else {
			mRequestLayout.setVisibility(View.VISIBLE);
			mLoginLayout.setVisibility(View.GONE);
			getData();
		}
	}

	public void getViews() {
		mListView = (XListView) findViewById(R.id.list_view);
		mLoginLayout = findViewById(R.id.login_layout);
		mLoginBtn = (Button) mLoginLayout.findViewById(R.id.submit_login_btn);
		// The empty-state image spans the screen width and is 0.266 of it tall, sitting 45 dp from
		// the top. For example, 720 px wide gives (int) 191.52 = 191 px tall.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				Variable.WIDTH, (int) (Variable.WIDTH * 0.266));
		params.topMargin = Util.dip2px(this, 45);
		mNoDataImg.setLayoutParams(params);
		mNoDataImg.setImageResource(R.drawable.hospital_nodata_3_2x);
	}

	public void setListeners() {
		mLoginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginUtil.getInstance().goLogin(mContext, null);
			}
		});
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Pull-down reloads the first page and replaces the adapter.
				getData();
			}

			@Override
			public void onLoadMore() {
				getMoreData();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (adapter != null) {
					// offset for the list's header rows
					int newPos = position - 2;
					// Taps on the header rows give a negative index and are ignored.
					if (newPos >= 0) {
						HospitalPatientBean bean = (HospitalPatientBean) adapter
								.getItem(newPos);
						if (from.equals("edit")) {
							Intent intent = new Intent(
									HospitalPatientListActivity.this,
									HospitalPatientDetailActivity.class);
							intent.putExtra("id", bean.getId());
							startActivity(intent);
						} else {
							// Only a patient whose card_tag is "1" can be picked. Result code 222
							// carries the id, name and id card back to the caller, and this screen
							// then closes.
							if (bean.getCard_tag().equals("1")) {
								Intent intent = new Intent();
								intent.putExtra("patient_id", bean.getId());
								intent.putExtra("name", bean.getName());
								intent.putExtra("id_card", bean.getId_card());
								setResult(222, intent);
								finish();
							} else {
								showToast("请添加就诊卡");
								// A patient without a card is opened for editing instead, with the
								// hospital id attached.
								Intent intent = new Intent(
										HospitalPatientListActivity.this,
										HospitalPatientDetailActivity.class);
								intent.putExtra("id", bean.getId());
								intent.putExtra("hospital_id", hospital_id);
								startActivity(intent);
							}
						}
					}
				}
			}
		});
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry hides the failure layout, shows the spinner and starts again from the
				// first page.
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				getData();
			}
		});
	}

	private void getData() {
		// First page: count=10 with no offset, so a full page holds 10 rows.
		String url = Util.getUrl("patient_list.php?count=10&access_token="
				+ Variable.SETTING_USER_TOKEN + "&hospital_id=" + hospital_id,
				null);
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String response) {
						mListView.stopRefresh();
						mRequestLayout.setVisibility(View.GONE);
						if (Util.isValidData(response)) {
							// A valid response is saved with its url as the key before it is
							// shown, and the current time becomes the refresh label.
							Util.save(fdb, DBListBean.class, response, url);
							setData(response, System.currentTimeMillis() + "");
						} else {
							// An invalid response shows an empty list with paging off and the
							// no-data layout.
							mListView.setAdapter(new MyAdapter(
									new ArrayList<HospitalPatientBean>()));
							mListView.setPullLoadEnable(false);
							mNoDataLayout.setVisibility(View.VISIBLE);
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String error) {
						mListView.stopRefresh();
						mRequestLayout.setVisibility(View.GONE);
						// The toast appears only while connected; otherwise the spinner just
						// hides.
						if (Util.isConnected()) {
							showToast(R.string.error_connection);
						}
					}
				});
	}

	private void getMoreData() {
		// With no adapter loaded there is no offset to page from, so no request is made.
		if (adapter != null) {
			String url = Util.getUrl(
					"patient_list.php?count=10&access_token="
							+ Variable.SETTING_USER_TOKEN + "&hospital_id="
							+ hospital_id + "&offset="
							+ adapter.getCount(), null);
			mDataRequestUtil.request(url,
					new DataRequestUtil.SuccessResponseListener() {

						@Override
						public void successResponse(String response) {
							mListView.stopLoadMore();
							if (Util.isValidData(response)) {
								List<HospitalPatientBean> array = HospitalJsonParse
										.getPatientList(response);
								if (array != null && array.size() > 0) {
									adapter.appendItem(array);
									// A full page (size > 9) keeps load-more on. For example, 10
									// rows leaves it enabled and 4 rows turns it off.
									mListView.setPullLoadEnable(array.size() > 9);
								} else {
									mListView.setPullLoadEnable(false);
								}
							}
						}
					}, new DataRequestUtil.ErrorResponseListener() {

						@Override
						public void errorResponse(String error) {
							mListView.stopLoadMore();
							// A failed page stops further paging and shows the failure layout,
							// whose click restarts from the first page.
							mListView.setPullLoadEnable(false);
							mLoadingFailureLayout.setVisibility(View.VISIBLE);
							if (Util.isConnected()) {
								showToast(R.string.error_connection);
							}
						}
					});
		}
	}

	private void setData(String rspStr, String refreshTime) {
		mListView.setRefreshTime(refreshTime);
		List<HospitalPatientBean> list = HospitalJsonParse
				.getPatientList(rspStr);
		if (list != null && list.size() > 0) {
			mLoadingFailureLayout.setVisibility(View.GONE);
			mNoDataLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			// A new adapter replaces any appended pages, so a refresh always starts over from the
			// first page.
			adapter = new MyAdapter(list);
			mListView.setAdapter(adapter);
			mListView.setPullLoadEnable(list.size() > 9);
		} else {
			mListView.setAdapter(new MyAdapter(
					new ArrayList<HospitalPatientBean>()));
			mListView.setPullLoadEnable(false);
			mNoDataLayout.setVisibility(View.VISIBLE);
		}
	}

	private class MyAdapter extends BaseAdapter {
		private List<HospitalPatientBean> list;

		public MyAdapter(List<HospitalPatientBean> list) {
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
			// Every row reports id 0, so the click handler works from the position only.
			return 0;
		}

		public void appendItem(List<HospitalPatientBean> items) {
			// Adds to the same list object given to the constructor, then redraws the rows.
			list.addAll(items);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are reused through the holder stored in the tag, so each lookup runs only
			// once per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.hospital_patient_list_item, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.brief = (TextView) convertView
						.findViewById(R.id.item_brief);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HospitalPatientBean bean = list.get(position);
			holder.title.setText(bean.getName());
			// The second line shows sex and id card separated by two spaces.
			holder.brief.setText(bean.getSex() + "  " + bean.getId_card());
			return convertView;
		}
	}

	static class ViewHolder {
		TextView title;
		TextView brief;
	}
}
