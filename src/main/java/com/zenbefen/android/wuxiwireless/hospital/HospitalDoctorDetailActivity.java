/*
 * Shows one doctor's page in two swipeable tabs: a paged list of schedule slots, and a profile
 * with hospital, department, speciality and brief, under a header with photo and an attention
 * toggle. onCreate wires the views and listeners, reads the doctor id from the launching intent,
 * builds the tabs and posts a delayed message that requests the detail. Only a parsed detail
 * supplies hospital_id, department_id and doctor_id, so the schedule request starts from
 * setDoctorDetailData, and that order must hold. Attention and cancel calls re-request the detail
 * afterwards to refresh attention_tag and attention_id. Tapping an open slot starts
 * HospitalReservationsActivity with that slot's ids.
 */
package com.zenbefen.android.wuxiwireless.hospital;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.HospitalDoctorReserveBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.HospitalJsonParse;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.live.MyPagerAdapter;
import com.zenbefen.android.wuxiwireless.user.LoginUtil;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HospitalDoctorDetailActivity extends BaseDetailActivity {
	private ImageView mCursorBtn;
	private FrameLayout mTagLayout;
	private RadioGroup mRadioGroup;
	private ViewPager mPager;

	private ImageView mHeader;
	private TextView mDoctorName,mDoctorLevel,mHospitalName,mDepartmentName;
	private ImageView mFavorBtn;

	private XListView mDoctorReserveList;
	private LinearLayout mDoctorReserveRequestLayout, mDoctorReserveLoadingFailureLayout;

	private ScrollView mDoctorDetailLayout;
	private RelativeLayout mDoctorDetailHospitalLayout;
	private TextView mDoctorDetailHospitalName;
	private LinearLayout mDoctorDetailDepartmentLayout;
	private TextView mDoctorDetailDepartmentName;
	private LinearLayout mDoctorDetailSpecialityLayout;
	private TextView mDoctorDetailSpeciality;
	private LinearLayout mDoctorDetailBriefLayout;
	private TextView mDoctorDetailBrief;
	private LinearLayout mDoctorDetailRequestLayout,mDoctorDetailLoadingFailureLayout;

	/**
	 * One radio button per tab, in the same order as views and tags; scrollLine and onPageSelected
	 * look buttons up by page position.
	 */
	private ArrayList<RadioButton> childs;
	/**
	 * Index of the tab the cursor last moved to. It starts at 0, and scrollLine animates from this
	 * button's left edge before updating it.
	 */
	private int oldIndex;

	/**
	 * Pager pages in fixed order: index 0 is the schedule list and index 1 is the detail scroll
	 * view. The same numbers are used as mLoadDataHandler's message codes.
	 */
	List<View> views = new ArrayList<View>();

	private String[] tags = { "医生号源", "医生简介" };

	private String attention_tag, attention_id;
	private String title, name,indexpic;
	private String doctor_id, department_id, department_name, hospital_id, hospital_name;

	private String speciality, brief;
	
	/**
	 * Stays null until the first non-empty schedule list arrives. onPageSelected reads null as
	 * "schedules not loaded yet", and getMoreDoctorReserveData does nothing while it is null.
	 */
	private MyAdapter adapter;
	/**
	 * Doctor id from the launching intent; only the detail request uses it.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_doctor,false);
		initBaseViews();
		getViews();
		setListeners();
		// setTags posts the delayed detail request that reads this id, so the id is read before
		// that message can fire.
		id = getIntent().getStringExtra("id");
		setTags();
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("预约挂号");
		// The action-bar button opens HospitalRulesActivity and passes no extras.
		actionBar.addSubmitMenu(getResources().getDrawable(R.drawable.navbar_icon_jifen_2x), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HospitalDoctorDetailActivity.this, HospitalRulesActivity.class);
				startActivity(intent);
			}
		});
	}
	
	public void getViews() {
		mRadioGroup = (RadioGroup) findViewById(R.id.live_tag_group);
		mCursorBtn = (ImageView) findViewById(R.id.cursor_btn);
		mTagLayout = (FrameLayout) findViewById(R.id.tag_layout);
		mPager = (ViewPager) findViewById(R.id.pager);

		mHeader = (ImageView) findViewById(R.id.doctor_detail_header);
		mDoctorName = (TextView) findViewById(R.id.doctor_detail_doctor_name);
		mDoctorLevel = (TextView) findViewById(R.id.doctor_detail_doctor_level);
		mHospitalName = (TextView) findViewById(R.id.doctor_detail_hospital_name);
		mDepartmentName = (TextView) findViewById(R.id.doctor_detail_department_name);
		mFavorBtn = (ImageView) findViewById(R.id.doctor_detail_favor_btn);

		// Both pages are inflated with no parent and kept in views. Each page has its own
		// request_layout and loading_failure_layout, so the ids are looked up inside that page's
		// view, not through the activity.
		View mDoctorReserveView = getLayoutInflater().inflate(R.layout.hospital_tag_list_layout, null);
		mDoctorReserveList = (XListView) mDoctorReserveView.findViewById(R.id.list_view);
		mDoctorReserveRequestLayout = (LinearLayout) mDoctorReserveView.findViewById(R.id.request_layout);
		mDoctorReserveLoadingFailureLayout = (LinearLayout) mDoctorReserveView.findViewById(R.id.loading_failure_layout);

		views.add(mDoctorReserveView);

		View mDoctorDetailView = getLayoutInflater().inflate(R.layout.hospital_doctor_detail, null);
		
		mDoctorDetailLayout =  (ScrollView) mDoctorDetailView.findViewById(R.id.doctor_detail_layout);
		
		mDoctorDetailHospitalLayout = (RelativeLayout) mDoctorDetailView.findViewById(R.id.doctor_detail_hospital_layout);
		mDoctorDetailHospitalName = (TextView) mDoctorDetailView.findViewById(R.id.doctor_detail_hospital_name);
		
		mDoctorDetailDepartmentLayout = (LinearLayout) mDoctorDetailView.findViewById(R.id.doctor_detail_department_layout);
		mDoctorDetailDepartmentName = (TextView) mDoctorDetailView.findViewById(R.id.doctor_detail_department_name);
		
		mDoctorDetailSpecialityLayout = (LinearLayout) mDoctorDetailView.findViewById(R.id.doctor_detail_speciality_layout);
		mDoctorDetailSpeciality = (TextView) mDoctorDetailView.findViewById(R.id.doctor_detail_speciality);
		
		mDoctorDetailBriefLayout = (LinearLayout) mDoctorDetailView.findViewById(R.id.doctor_detail_brief_layout);
		mDoctorDetailBrief = (TextView) mDoctorDetailView.findViewById(R.id.doctor_detail_brief);
		
		mDoctorDetailRequestLayout = (LinearLayout) mDoctorDetailView.findViewById(R.id.request_layout);
		mDoctorDetailLoadingFailureLayout = (LinearLayout) mDoctorDetailView.findViewById(R.id.loading_failure_layout);

		views.add(mDoctorDetailView);
	}

	public void setListeners() {

		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// setTags gives the buttons ids 0 and 1, so checkedId can be used directly as the
				// page index.
				mPager.setCurrentItem(checkedId);
			}
		});

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the cursor and the checked button in step when the page changes by swiping
				// rather than by tapping a tab.
				scrollLine(position);
				childs.get(position).setChecked(true);
				
				switch (position) {
				case 0:
					// Lazy load: the first visit to the schedule page posts message 0 only if no
					// list has arrived yet.
					if (adapter == null) {
						mLoadDataHandler.sendEmptyMessageDelayed(position, 500);
					}
					break;
				case 1:
					// detail_data is set only after a successful parse, so an empty value means
					// the detail page still needs its first load.
					if (Util.isEmpty(detail_data)) {
						mLoadDataHandler.sendEmptyMessageDelayed(position, 500);
					}
					break;

				default:
					break;
				}
			}
		});

		mFavorBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
					showToast("请登录");
					LoginUtil.getInstance().goLogin(mContext, null);
				} else {
					// attention_tag is only set by a successful detail parse. Until then it is
					// null, and the tap does nothing.
					if ("1".equals(attention_tag)) {
						attentionCancel();
					} else if (attention_tag != null) {
						attention();
					}
				}

			}
		});

		mDoctorReserveList.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads the first page, and setDoctorReserveData then replaces
				// the adapter.
				getDoctorReserveData();
			}

			@Override
			public void onLoadMore() {
				getMoreDoctorReserveData();
			}
		});

		mDoctorReserveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (adapter != null) {
					// XListView places two rows above the data, so the adapter index is
					// position - 2. Only slots with order_status "1" open the reservation screen.
					HospitalDoctorReserveBean bean = (HospitalDoctorReserveBean) adapter.getItem(position - 2);
					if (bean.getOrder_status().equals("1")) {
						Intent intent = new Intent(HospitalDoctorDetailActivity.this,HospitalReservationsActivity.class);
						intent.putExtra("id", bean.getId());
						intent.putExtra("schedule_id", bean.getSchedule_id());
						intent.putExtra("hospital_id", bean.getHospital_id());
						intent.putExtra("department_id", bean.getDepartment_id());
						intent.putExtra("doctor_id", bean.getDoctor_id());
						startActivity(intent);
					}
				}
			}
		});

		// Retry on tap: the spinner comes back and the first page is requested again. The detail
		// page's failure layout below works the same way for the detail.
		mDoctorReserveLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDoctorReserveLoadingFailureLayout.setVisibility(View.GONE);
				mDoctorReserveRequestLayout.setVisibility(View.VISIBLE);
				getDoctorReserveData();
			}
		});
		
		mDoctorDetailLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDoctorDetailLoadingFailureLayout.setVisibility(View.GONE);
				mDoctorDetailRequestLayout.setVisibility(View.VISIBLE);
				getDoctorDetailData();
			}
		});
	}

	private void setTags() {
		mRadioGroup.removeAllViews();
		
		// Each of the two tabs, and the cursor under them, gets half the screen width. With
		// Variable.WIDTH of 1080 that is 540 pixels each.
		int width = Variable.WIDTH / 2;

		childs = new ArrayList<RadioButton>();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width,FrameLayout.LayoutParams.MATCH_PARENT);
		mCursorBtn.setLayoutParams(lp);

		for (int i = 0; i < 2; i++) {
			RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.tag_item, null);
			RadioGroup.LayoutParams buttonParams = new RadioGroup.LayoutParams(width, RadioGroup.LayoutParams.MATCH_PARENT);
			rb.setLayoutParams(buttonParams);
			mRadioGroup.addView(rb);
			childs.add(rb);
			// The ids match the loop index, which the checked-change listener relies on.
			rb.setId(i);
			rb.setText(tags[i]);
		}

		// Before the first layout pass getLeft() is 0 for both buttons, so this animates from 0 to
		// 0 and leaves the cursor under the first tab.
		scrollLine(0);

		childs.get(0).setChecked(true);

		mTagLayout.setVisibility(View.VISIBLE);

		mPager.setAdapter(new MyPagerAdapter(views));
		
		// Message 1 loads the detail first. The schedule list then follows from
		// setDoctorDetailData, because its query needs the ids the detail supplies.
		mLoadDataHandler.sendEmptyMessageDelayed(1, 500);
	}
	
	
	//请求医生详情数据
	private void getDoctorDetailData() {
		// The same url string, token included, is the key for the cache lookup in the error path.
		String url = Util.getUrl("doctor_detail.php?id=" + id+"&access_token="+Variable.SETTING_USER_TOKEN, null);
		Log.d("wuxi", "doctor id = " + id);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				// A response that fails isValidData only hides the spinner; nothing else changes.
				mDoctorDetailRequestLayout.setVisibility(View.GONE);
				if (Util.isValidData(response)) {
					setDoctorDetailData(response);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				mDoctorDetailRequestLayout.setVisibility(View.GONE);

				// The toast appears only while connected. When offline, the code goes straight to
				// the cache.
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}

				// Fallback: a stored copy for this url goes through the same parse. Without one,
				// the failure layout is shown, and tapping it retries.
				DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
				if (bean != null) {
					setDoctorDetailData(bean.getData());
				} else {
					mDoctorDetailLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * Reads a JSON array and uses only its first object, copying each key into the activity's
	 * fields. It returns false on any exception, such as text that is not an array or an empty
	 * array. Fields assigned before the exception keep their new values.
	 */
	private boolean parseDoctorDetailData(String data) {
		try {
			JSONArray array = new JSONArray(data);
			JSONObject obj = array.getJSONObject(0);
			name = JsonUtil.parseJsonBykey(obj, "name");
			title = JsonUtil.parseJsonBykey(obj, "title");
			doctor_id = JsonUtil.parseJsonBykey(obj, "doctor_id");
			department_id = JsonUtil.parseJsonBykey(obj, "department_id");
			hospital_id = JsonUtil.parseJsonBykey(obj, "hospital_id");
			speciality = JsonUtil.parseJsonBykey(obj, "speciality");
			brief = JsonUtil.parseJsonBykey(obj, "brief");
			hospital_name = JsonUtil.parseJsonBykey(obj, "hospital_name");
			department_name = JsonUtil.parseJsonBykey(obj, "department_name");
			attention_tag = JsonUtil.parseJsonBykey(obj, "attention_tag");
			attention_id = JsonUtil.parseJsonBykey(obj, "attention_id");

			try {
				// Nested try: if indexpic is missing or not an object, indexpic keeps its previous
				// value (null on first load) and the parse still succeeds. The URL is host, dir,
				// filepath and filename joined with nothing in between.
				JSONObject imgobj = obj.getJSONObject("indexpic");
				indexpic = JsonUtil.parseJsonBykey(imgobj, "host") + 
						JsonUtil.parseJsonBykey(imgobj, "dir") + 
						JsonUtil.parseJsonBykey(imgobj, "filepath") + 
						JsonUtil.parseJsonBykey(imgobj, "filename");
			} catch (Exception e) {
			}

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private String detail_data;
	
	private void setDoctorDetailData(String data) {
		// Runs for the first load and again after every attention change. Each successful parse
		// therefore also restarts the schedule list from its first page.
		if (parseDoctorDetailData(data)) {
			// Kept as the raw response. onPageSelected only checks whether it is empty.
			detail_data = data;
			//请求第一页数据
			getDoctorReserveData();
			
			mDoctorDetailLayout.setVisibility(View.VISIBLE);
			mDoctorDetailLoadingFailureLayout.setVisibility(View.GONE);
			
			// Same rule as the favour-button click: "1" shows the marked icon, and any other value
			// shows the unmarked one.
			if (attention_tag.equals("1")) {
				mFavorBtn.setImageResource(R.drawable.hospital_icon_yuyue_yishoucang_2x);
			} else {
				mFavorBtn.setImageResource(R.drawable.hospital_icon_yuyue_shoucang_2x);
			}
			
			//头像
			ImageLoaderUtil.loadingImg(mContext, indexpic, mHeader,R.drawable.hospital_doctor_avatar_2x);
			
			//医生名字
			Util.setText(name, mDoctorName);
			
			//头衔
			Util.setText(title,  mDoctorLevel);
			
			//医院名
			Util.setText(hospital_name, mHospitalName);
			
			//科室名
			Util.setText(department_name, mDepartmentName);
			
			
			// The three-argument setText also receives the row container that holds each profile
			// field.
			Util.setText(hospital_name, mDoctorDetailHospitalName,mDoctorDetailHospitalLayout);
			Util.setText(department_name, mDoctorDetailDepartmentName,mDoctorDetailDepartmentLayout);
			Util.setText(speciality, mDoctorDetailSpeciality,mDoctorDetailSpecialityLayout);
			Util.setText(brief, mDoctorDetailBrief,mDoctorDetailBriefLayout);
		} else {
			mDoctorDetailLoadingFailureLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void getDoctorReserveData() {
		// count=10 with no offset asks for the first page. The three ids come from
		// parseDoctorDetailData.
		String url = "doctor_schedules.php?count=10&hospital_id=" + hospital_id + "&department_id=" + department_id + "&doctor_id=" + doctor_id;
		
		url = Util.getUrl(url, null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				
				mDoctorReserveList.stopRefresh();
				mDoctorReserveRequestLayout.setVisibility(View.GONE);

				if (Util.isValidData(response)) {
					// The current time in milliseconds, as a string, is passed on as the list's
					// refresh time.
					setDoctorReserveData(response, System.currentTimeMillis() + "");
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				mDoctorReserveList.stopRefresh();
				mDoctorReserveRequestLayout.setVisibility(View.GONE);

				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
				// On error the failure layout is shown. Unlike the detail request, there is no
				// cache fallback here.
				mDoctorReserveLoadingFailureLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void getMoreDoctorReserveData() {
		// Without an adapter no first page exists yet, so a load-more gesture is ignored.
		if (adapter != null) {
			// The offset is the number of rows already shown. After a first page of 10 rows, the
			// next request uses offset=10.
			String url = "doctor_schedules.php?count=10&hospital_id=" + hospital_id + "&department_id=" + department_id + "&doctor_id=" + doctor_id + "&offset=" + adapter.getCount();

			url = Util.getUrl(url, null);
			mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

				@Override
				public void successResponse(String response) {
					mDoctorReserveList.stopLoadMore();
					if (Util.isValidData(response)) {
						List<HospitalDoctorReserveBean> more = HospitalJsonParse.getDoctorResrveList(response);
						if (more != null && more.size() > 0) {
							adapter.appendItem(more);
							// Load-more stays enabled only after a full page of 10 (size > 9). For
							// example, 10 new rows keep it on, while 4 new rows turn it off.
							mDoctorReserveList.setPullLoadEnable(more.size() > 9);
						} else {
							// An empty or unparseable page ends paging.
							mDoctorReserveList.setPullLoadEnable(false);
						}
					}
				}
			}, new DataRequestUtil.ErrorResponseListener() {

				@Override
				public void errorResponse(String error) {
					mDoctorReserveList.stopLoadMore();
					// An error disables load-more. It is enabled again only when a refresh
					// delivers a list through setDoctorReserveData.
					mDoctorReserveList.setPullLoadEnable(false);

					if (Util.isConnected()) {
						showToast(R.string.error_connection);
					}
				}
			});
		}
	}


	/**
	 * Builds a new adapter each time, so after a refresh paging starts again from offset 0.
	 */
	private void setDoctorReserveData(String data, String refreshTime) {
		mDoctorReserveList.setRefreshTime(refreshTime);
		
		List<HospitalDoctorReserveBean> list = HospitalJsonParse.getDoctorResrveList(data);

		if (list != null && list.size() > 0) {
			mDoctorReserveLoadingFailureLayout.setVisibility(View.GONE);
			mDoctorReserveList.setVisibility(View.VISIBLE);
			adapter = new MyAdapter(list);
			mDoctorReserveList.setAdapter(adapter);
			mDoctorReserveList.setPullLoadEnable(list.size() > 9);
		} else {
			// An empty or unparseable list shows the failure layout, whose click retries the first
			// page.
			mDoctorReserveLoadingFailureLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Caches the five TextViews of a recycled row, so getView skips findViewById on reuse.
	 */
	static class ViewHolder {
		TextView date;
		TextView week;
		TextView time;
		TextView price;
		TextView state;
	}

	// 关注接口
	private void attention() {
		// The favour-button click only reaches this with a login token. On success the icon
		// changes at once and the detail is re-requested, which supplies the attention_id a later
		// cancel needs.
		String url = Util.getUrl("attention_doctor.php?hospital_id=" + hospital_id + "&department_id=" + department_id + "&doctor_id=" + doctor_id+"&access_token="+Variable.SETTING_USER_TOKEN, null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				if (Util.isValidData(response)) {
					showToast("关注成功");
					mFavorBtn.setImageResource(R.drawable.hospital_icon_yuyue_yishoucang_2x);
					getDoctorDetailData();
				} else {
					showToast("关注失败");
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				showToast("关注失败");
				// The failure toast always shows; a connection toast follows only while connected.
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
			}
		});
	}

	// 取消关注
	private void attentionCancel() {
		// Uses attention_id from the latest detail parse; attention_tag "1" is what routes a tap
		// here.
		String url = Util.getUrl("attention_cancel.php?id=" + attention_id+"&access_token="+Variable.SETTING_USER_TOKEN, null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				if (Util.isValidData(response)) {
					showToast("取消关注成功");
					mFavorBtn.setImageResource(R.drawable.hospital_icon_yuyue_shoucang_2x);
					getDoctorDetailData();
				} else {
					showToast("取消关注失败");
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				showToast("取消关注失败");
				// The failure toast always shows; a connection toast follows only while connected.
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
			}
		});
	}

	
	/**
	 * Adapter over the list passed to it, which is stored by reference. appendItem grows that same
	 * list.
	 */
	private class MyAdapter extends BaseAdapter {
		private List<HospitalDoctorReserveBean> list;

		public MyAdapter(List<HospitalDoctorReserveBean> list) {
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

		public void appendItem(List<HospitalDoctorReserveBean> more) {
			list.addAll(more);
			// Tells the list to redraw, so appended rows appear below the existing ones.
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.hospital_doctor_reserve_list_item, null);
				holder.date = (TextView) convertView.findViewById(R.id.item_date);
				holder.week = (TextView) convertView.findViewById(R.id.item_week);
				holder.time = (TextView) convertView.findViewById(R.id.item_time);
				holder.price = (TextView) convertView.findViewById(R.id.item_price);
				holder.state = (TextView) convertView.findViewById(R.id.item_state);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HospitalDoctorReserveBean bean = list.get(position);

			holder.date.setText(bean.getReg_date());
			holder.week.setText(bean.getWeek_day());
			holder.time.setText(bean.getReg_time());
			holder.price.setText("挂号费：" + bean.getPrice());
			holder.state.setText(bean.getOrder_text());

			// order_status "1" marks a slot that can be booked. It gets the coloured style and is
			// the only case the item click acts on. Every other status gets the grey style.
			if (bean.getOrder_status().equals("1")) {
				holder.state.setBackgroundColor(Color.parseColor("#3BC697"));
				holder.state.setTextColor(Color.parseColor("#ffffff"));
			} else {
				holder.state.setBackgroundColor(Color.parseColor("#f0f0f0"));
				holder.state.setTextColor(Color.parseColor("#cccccc"));
			}

			return convertView;
		}

	}

	/**
	 * Runs delayed loads on the thread that created the activity. Message 0 loads the first
	 * schedule page, message 1 loads the detail, and other codes are ignored.
	 */
	private Handler mLoadDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getDoctorReserveData();
				break;
			case 1:
				getDoctorDetailData();
				break;
			default:
				break;
			}
		}
	};
	

	/**
	 * Slides the cursor image horizontally from the last selected button's left edge to the chosen
	 * button's left edge over 500 ms. For example, with 540-pixel tabs, moving from tab 0 to tab 1
	 * animates from 0 to 540.
	 */
	private void scrollLine(int index) {
		RadioButton view = childs.get(index);
		RadioButton oldView = childs.get(oldIndex);
		Animation showAction = new TranslateAnimation(oldView.getLeft(), view.getLeft(), 0, 0);
		oldIndex = index;
		// fillAfter keeps the cursor drawn at the end position. The next animation then starts
		// from oldView.getLeft(), which matches where the cursor was left.
		showAction.setFillAfter(true);
		showAction.setFillEnabled(true);
		showAction.setDuration(500);
		mCursorBtn.startAnimation(showAction);
	}
	

	/**
	 * Left empty, so this screen takes no action for this base-class callback.
	 */
	@Override
	public void left2Right() {
	}
}
