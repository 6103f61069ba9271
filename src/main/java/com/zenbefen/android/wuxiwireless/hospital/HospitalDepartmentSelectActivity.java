/*
 * Shows one hospital on two swipeable pages, a department picker and a profile, switched by a
 * two-button tab strip whose cursor slides under the checked tab. The hospital id from the
 * launching intent drives a delayed profile request. A successful profile parse stores hospital_id
 * and schedules the department request, so departments load after the profile, and the page-change
 * path reuses that same hospital_id. The profile comes from the network first with the local cache
 * as fallback, while departments show cached data first and then refresh from the network. Picking
 * a parent department fills the child list, and picking a child opens the doctor screen.
 */
package com.zenbefen.android.wuxiwireless.hospital;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.HospitalDepartmentChildBean;
import com.zenbefen.android.library.basewx.bean.HospitalDepartmentParentBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CustomAlert;
import com.zenbefen.android.library.basewx.component.VerticalScrollView;
import com.zenbefen.android.library.basewx.listener.CurrentLocationListener;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.HospitalJsonParse;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.LocationUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.lbs.LBSNavActivity;
import com.zenbefen.android.wuxiwireless.live.MyPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 医院-选择科室
 */
public class HospitalDepartmentSelectActivity extends BaseDetailActivity {
	private ImageView mCursorBtn;
	private FrameLayout mTagLayout;
	private RadioGroup mRadioGroup;
	private ViewPager mPager;
	/**
	 * Pages for mPager in tab order: the department page at index 0 and the profile page at index
	 * 1. getViews fills it before setTags hands it to the pager adapter.
	 */
	List<View> views = new ArrayList<View>();
	private String[] tags = { "选择科室", "医院简介" };
	/**
	 * Tab buttons indexed like the pages. setTags gives each button a view id equal to its index,
	 * which the checked-change listener passes straight to setCurrentItem.
	 */
	private ArrayList<RadioButton> childs;
	/**
	 * Index of the tab the cursor currently sits under. scrollLine animates from it and then
	 * overwrites it.
	 */
	private int oldIndex;
	
	private ListView mDepartmentParentList;//父科室，左侧列表
	private ListView mDepartmentChildList;//子科室，右侧列表
	private LinearLayout mDepartmentListLayout;
	private LinearLayout mDepartmentRequestLayout;//加载中
	private LinearLayout mDepartmentLoadingFailureLayout;//加载失败
	private ParentAdapter mParentAdapter;
	private ChildAdapter mChildAdapter;
	
	private VerticalScrollView mHospitalDetailLayout;
	private RelativeLayout mHospitalDetailPagerLayout;//轮播图
	private ViewPager mHospitalDetailPager;
	private TextView mHospitalDetailLevel;
	private LinearLayout mHospitalDetailAddressLayout;
	private TextView mHospitalDetailAddress;
	private TextView mHospitalDetailDistance;
	private RelativeLayout mHospitalDetailTelLayout;
	private TextView mHospitalDetailTel;
	private LinearLayout mHospitalDetailBusLayout;//公交
	private TextView  mHospitalDetailBus;
	private LinearLayout mHospitalDetailBriefLayout;//简介
	private TextView mHospitalDetailBrief;
	private LinearLayout mHospitalDetailRequestLayout;//加载中
	private LinearLayout mHospitalDetailLoadingFailureLayout;//加载失败
	
	/**
	 * Hospital id from the launching intent, used only by the profile request.
	 */
	private String id;
	private String name;
	private String level;
	private String address;
	private String traffic;
	private String distance;
	private String content;
	/**
	 * Phone numbers from the profile's telephone array. The first one is shown on the call row,
	 * and all of them are offered in the dial picker.
	 */
	private String[] tels;
	/**
	 * Full picture URLs for the banner, each built by joining host, dir, filepath and filename.
	 */
	private ArrayList<String> imgs;
	
	/**
	 * Taken from the profile response, not from the intent. Every department request and the
	 * department cache key use it.
	 */
	private String hospital_id;
	/**
	 * Raw profile JSON kept after a successful parse. While it is empty, selecting the profile
	 * page requests the profile again.
	 */
	private String detail_data;
	
	/**
	 * Coordinates from the profile, passed to the navigation screen when the address row is
	 * tapped.
	 */
	private String baidu_lng;
	private String baidu_lat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the location lookup before the views exist. Its callback stores the coordinates
		// that each department URL reads at request time.
		location();
		setContentView(R.layout.hospital_department, false);
		getViews();
		setListeners();
		
		// Read before setTags, because setTags schedules the profile request that uses it.
		id = getIntent().getStringExtra("id");
		setTags();
	}
	
	public void getViews(){
		mRadioGroup = (RadioGroup) findViewById(R.id.live_tag_group);
		mCursorBtn = (ImageView) findViewById(R.id.cursor_btn);
		mTagLayout = (FrameLayout) findViewById(R.id.tag_layout);
		mPager = (ViewPager) findViewById(R.id.pager);
		
		View mDepartmentView = getLayoutInflater().inflate(R.layout.hospital_department_select, null);
		mDepartmentParentList = (ListView) mDepartmentView.findViewById(R.id.parent_list);
		mDepartmentChildList = (ListView) mDepartmentView.findViewById(R.id.child_list);
		mDepartmentListLayout = (LinearLayout) mDepartmentView.findViewById(R.id.list_layout);
		mDepartmentRequestLayout = (LinearLayout) mDepartmentView.findViewById(R.id.request_layout);
		mDepartmentLoadingFailureLayout = (LinearLayout) mDepartmentView.findViewById(R.id.loading_failure_layout);
		views.add(mDepartmentView);
				
		View mHospitalDetailView = getLayoutInflater().inflate(R.layout.hospital_detail, null);
		mHospitalDetailLayout = (VerticalScrollView) mHospitalDetailView.findViewById(R.id.hospital_detail_layout);
		mHospitalDetailPagerLayout = (RelativeLayout) mHospitalDetailView.findViewById(R.id.hospital_detail_pager_layout);
		mHospitalDetailPager = (ViewPager) mHospitalDetailView.findViewById(R.id.hospital_detail_pager);
		mHospitalDetailLevel = (TextView) mHospitalDetailView.findViewById(R.id.hospital_detail_level);
		mHospitalDetailAddressLayout = (LinearLayout) mHospitalDetailView.findViewById(R.id.hospital_detail_address_layout);
		mHospitalDetailAddress = (TextView) mHospitalDetailView.findViewById(R.id.hospital_detail_address);
		mHospitalDetailDistance = (TextView) mHospitalDetailView.findViewById(R.id.hospital_detail_distance);
		mHospitalDetailTelLayout = (RelativeLayout) mHospitalDetailView.findViewById(R.id.hospital_detail_call_layout);
		mHospitalDetailTel = (TextView) mHospitalDetailView.findViewById(R.id.hospital_detail_call);
		mHospitalDetailBusLayout = (LinearLayout) mHospitalDetailView.findViewById(R.id.hospital_bus_layout);
		mHospitalDetailBus = (TextView) mHospitalDetailView.findViewById(R.id.hospital_bus);
		mHospitalDetailBriefLayout = (LinearLayout) mHospitalDetailView.findViewById(R.id.hospital_brief_layout);
		mHospitalDetailBrief = (TextView) mHospitalDetailView.findViewById(R.id.hospital_brief);
		mHospitalDetailRequestLayout = (LinearLayout) mHospitalDetailView.findViewById(R.id.request_layout);
		mHospitalDetailLoadingFailureLayout = (LinearLayout) mHospitalDetailView.findViewById(R.id.loading_failure_layout);
		// The banner height is a third of the screen width. With WIDTH 1080 the layout is 1080 by
		// 356, since 356.4 is truncated by the int cast.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Variable.WIDTH,(int)(Variable.WIDTH*0.33));
		mHospitalDetailPagerLayout.setLayoutParams(params);
		views.add(mHospitalDetailView);
	}
	
	public void setListeners() {
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// This works only because setTags sets each button's id to its page index.
				mPager.setCurrentItem(checkedId);
			}
		});
		mPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				scrollLine(position);
				// Keeps the tab strip in step when the page changes by swiping.
				childs.get(position).setChecked(true);
				switch (position) {
					case 0:{
						// Loads departments only if no list has been shown yet, posted through
						// mLoadDataHandler with the same 500 ms delay as the startup load.
						if(mParentAdapter == null){
							mLoadDataHandler.sendEmptyMessageDelayed(position, 500);
						}
					}
					break;
					case 1:{
						// Requests the profile again only if no parse has succeeded yet.
						if(Util.isEmpty(detail_data)){
							mLoadDataHandler.sendEmptyMessageDelayed(position, 500);
						}
					}
					break;
					default:
						break;
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		mDepartmentParentList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Changing the selection redraws the list, and the selected row's getView then
				// fills the child list.
				if(mParentAdapter != null){
					mParentAdapter.setSelectedItem(position);
				}
			}
		});
		mDepartmentChildList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(mChildAdapter != null){
					// ChildAdapter returns the bean itself, so its id becomes the doctor screen's
					// id extra.
					HospitalDepartmentChildBean bean = (HospitalDepartmentChildBean) mChildAdapter.getItem(position);
					Intent intent = new Intent(HospitalDepartmentSelectActivity.this, HospitalDoctorSelectActivity.class);
					intent.putExtra("id", bean.getId());
					startActivity(intent);
				}
			}
		});
		// The retry loads the departments by the detail's hospital_id, as the first load does.
		mDepartmentLoadingFailureLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDepartmentLoadingFailureLayout.setVisibility(View.GONE);
				mDepartmentRequestLayout.setVisibility(View.VISIBLE);
				getDepartmentDataFromDB(hospital_id);
			}
		});
		
		mHospitalDetailAddressLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HospitalDepartmentSelectActivity.this, LBSNavActivity.class);
				intent.putExtra("name", name);
				intent.putExtra("lng", baidu_lng);
				intent.putExtra("lat", baidu_lat);
				startActivity(intent);
			}
		});
		mHospitalDetailTelLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Offers every number parsed from the profile. A picked index inside the array
				// dials that number directly with ACTION_CALL, and any other index does nothing.
				CustomAlert.showAlert(mContext, "选择电话", tels, null, new CustomAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						if (whichButton < tels.length) {
							Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:"
									+ tels[whichButton]));
							startActivity(intent);
						}
					}
				});
			}
		});
		mHospitalDetailLoadingFailureLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mHospitalDetailLoadingFailureLayout.setVisibility(View.GONE);
				mHospitalDetailRequestLayout.setVisibility(View.VISIBLE);
				getHospitalDetailData();
			}
		});
	}
	
	/**
	 * On success the coordinates go into the shared Variable fields and into preferences under
	 * latitude and longitude. A failure leaves both unchanged.
	 */
	private void location() {
		LocationUtil.getLocation(this, true, new CurrentLocationListener() {

			@Override
			public void onReceiveLocationSuccess(String lat, String lng) {
				super.onReceiveLocationSuccess(lat, lng);
				Variable.LAT = lat;
				Variable.LNG = lng;
				mSharedPreferenceService.put("latitude", lat);
				mSharedPreferenceService.put("longitude", lng);
			}

			@Override
			public void onReceiveLocationFail() {
				super.onReceiveLocationFail();
			}

			@Override
			public void onGetAccurateLocation(List<String> addressList, String city) {}
		});
	}
	
	private void setTags(){
		mRadioGroup.removeAllViews();
		// Each of the two tabs and the cursor get half the screen width, for example 540 px each
		// on a 1080 px screen.
		int width = Variable.WIDTH / 2;
		childs = new ArrayList<RadioButton>();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
		mCursorBtn.setLayoutParams(lp);
		for (int i = 0; i < 2; i++) {
			RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.tag_item, null);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(width, RadioGroup.LayoutParams.MATCH_PARENT);
			rb.setLayoutParams(params);
			mRadioGroup.addView(rb);
			childs.add(rb);
			// The id equals the page index, and the checked-change listener depends on this.
			rb.setId(i);
			rb.setText(tags[i]);
		}
		// oldIndex is still 0 here, so the cursor starts under the first tab without moving.
		scrollLine(0);
		childs.get(0).setChecked(true);
		mTagLayout.setVisibility(View.VISIBLE);
		mPager.setAdapter(new MyPagerAdapter(views));
		// Startup loads only the profile. setHospitalDetailData schedules the departments once the
		// profile yields hospital_id.
		mLoadDataHandler.sendEmptyMessageDelayed(1, 500);
	}
	
	/**
	 * The message's what value is a page index: 0 loads departments and 1 loads the profile. Every
	 * load in this screen is posted here with a 500 ms delay.
	 */
	private Handler mLoadDataHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getDepartmentDataFromDB(hospital_id);
				break;
			case 1:
				getHospitalDetailData();
			default:
				break;
			}
		};
	};

	/**
	 * 先从缓存中获取科室列表
	 * @param id
	 */
	private void getDepartmentDataFromDB(String id){
		// The URL also serves as the cache key and includes the current coordinates. A cached list
		// is therefore found only when hospital_id and both coordinates match the values used when
		// it was saved.
		String url = Util.getUrl("depart_list.php?hospital_id=" + id + "&local_baidu_longitude=" + Variable.LNG + "&local_baidu_latitude="
				+ Variable.LAT, null);
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		// Cached data is shown at once. The network request below runs either way and redraws the
		// list when it succeeds.
		if (bean != null) {
			mDepartmentRequestLayout.setVisibility(View.GONE);
			setDepartmentData(bean.getData());
		}
		getDepartmentData(id);
	}
	
	/**
	 * 网络获取科室列表
	 * @param id
	 */
	private void getDepartmentData(String id){
		// Built exactly like the lookup URL in getDepartmentDataFromDB, so the save below lands
		// under the key that method reads.
		final String url = Util.getUrl("depart_list.php?hospital_id=" + id + "&local_baidu_longitude=" + Variable.LNG + "&local_baidu_latitude="
				+ Variable.LAT, null);
		Log.d("wuxi", "url = " + url);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String data) {
				mDepartmentRequestLayout.setVisibility(View.GONE);
				// Invalid data is neither saved nor shown. Because the loading view is already
				// hidden, the page keeps whatever it showed before.
				if(Util.isValidData(data)){
					Util.save(fdb, DBListBean.class, data, url);
					setDepartmentData(data);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String message) {
				mDepartmentRequestLayout.setVisibility(View.GONE);
				if(Util.isConnected()){
					showToast(R.string.error_connection);
				}
				// The failure view appears only when no list has been shown, so a cached list
				// stays visible after a network error.
				if(mParentAdapter == null){
					mDepartmentLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * Creates a new parent adapter on every call, which resets the selection to the first parent,
	 * whose children then fill the right list.
	 */
	private void setDepartmentData(String data){
		List<HospitalDepartmentParentBean> department_parent_list = HospitalJsonParse.getDepartmentList(data);
		if(department_parent_list != null && department_parent_list.size() > 0){
			mDepartmentListLayout.setVisibility(View.VISIBLE);
			mDepartmentLoadingFailureLayout.setVisibility(View.GONE);
			mParentAdapter = new ParentAdapter(department_parent_list);
			mDepartmentParentList.setAdapter(mParentAdapter);
			mParentAdapter.setSelectedItem(0);
		}else{
			// An empty or unparsable list shows the failure view, and tapping that view retries
			// the department load.
			mDepartmentLoadingFailureLayout.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * 获取医院简介
	 */
	private void getHospitalDetailData(){
		// Profile loads go to the network first and read the cache only on error, the reverse of
		// the department order.
		final String url = Util.getUrl("hospital_detail.php?id=" + id, null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String data) {
				mHospitalDetailRequestLayout.setVisibility(View.GONE);
				if(Util.isValidData(data)){
					// Stored under the same URL that the error path looks up.
					Util.save(fdb, DBListBean.class, data, url);
					setHospitalDetailData(data);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String message) {
				mHospitalDetailRequestLayout.setVisibility(View.GONE);
				if(Util.isConnected()){
					showToast(R.string.error_connection);
				}
				// The cached profile goes through the same parse and display path as a fresh one.
				DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
				if (bean!=null) {
					setHospitalDetailData(bean.getData());
				} else {
					mHospitalDetailLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	private boolean parseHospitalDetailData(String data){
		try {
			// Expects an array whose first object holds the hospital. A non-array or an empty
			// array throws, and the method then returns false.
			JSONArray arr = new JSONArray(data);
			JSONObject obj = arr.getJSONObject(0);
			this.name = JsonUtil.parseJsonBykey(obj, "name");
			this.level = JsonUtil.parseJsonBykey(obj, "level");
			this.address = JsonUtil.parseJsonBykey(obj, "address");
			this.traffic = JsonUtil.parseJsonBykey(obj, "traffic");
			this.distance = JsonUtil.parseJsonBykey(obj, "distance");
			this.content = JsonUtil.parseJsonBykey(obj, "content");
			this.hospital_id = JsonUtil.parseJsonBykey(obj, "hospital_id");
			this.baidu_lat = JsonUtil.parseJsonBykey(obj, "baidu_latitude");
			this.baidu_lng = JsonUtil.parseJsonBykey(obj, "baidu_longitude");
			// Telephone and pictures have their own try blocks, so a missing or malformed array
			// there does not fail the parse. The field then keeps its previous value, or holds
			// only the entries read before the error.
			try {
				JSONArray sub_arr = obj.getJSONArray("telephone");
				tels = new String[sub_arr.length()];
				JSONObject o;
				for (int i = 0, len = sub_arr.length(); i < len; i++) {
					o = sub_arr.getJSONObject(i);
					tels[i] = JsonUtil.parseJsonBykey(o, "tel");
				}
			} catch (Exception e) {}
			try {
				JSONArray photo_arr = obj.getJSONArray("pic_info");
				imgs = new ArrayList<String>();
				JSONObject o;
				for (int i = 0, len = photo_arr.length(); i < len; i++) {
					o = photo_arr.getJSONObject(i);
					StringBuilder sb = new StringBuilder();
					// Joins the four parts with no separators.
					sb.append(JsonUtil.parseJsonBykey(o, "host"))
					.append(JsonUtil.parseJsonBykey(o, "dir"))
					.append(JsonUtil.parseJsonBykey(o, "filepath"))
					.append(JsonUtil.parseJsonBykey(o, "filename"));
					imgs.add(sb.toString());
				}
			} catch (Exception e) {}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	private void setHospitalDetailData(String data){
		if(parseHospitalDetailData(data)){
			detail_data = data;
			// Each successful parse schedules a department load with the hospital_id just parsed.
			mLoadDataHandler.sendEmptyMessageDelayed(0, 500);
			mHospitalDetailLoadingFailureLayout.setVisibility(View.GONE);
			mHospitalDetailLayout.setVisibility(View.VISIBLE);
			// The call row needs a non-empty first number.
			if (tels!=null && tels.length>0 && !TextUtils.isEmpty(tels[0])) {
				mHospitalDetailTelLayout.setVisibility(View.VISIBLE);
				mHospitalDetailTel.setText("总机热线： " + tels[0]);
			}else{
				mHospitalDetailTelLayout.setVisibility(View.GONE);
			}

			if (Util.isEmpty(address)) {
				mHospitalDetailAddressLayout.setVisibility(View.GONE);
			} else {
				mHospitalDetailAddressLayout.setVisibility(View.VISIBLE);
				mHospitalDetailAddress.setText(address);
			}
			// Without a distance, the text view keeps whatever it already shows.
			if (!Util.isEmpty(distance)) {
				mHospitalDetailDistance.setText("距离我" + distance);
			}
			if (Util.isEmpty(traffic)) {
				mHospitalDetailBusLayout.setVisibility(View.GONE);
			} else {
				mHospitalDetailBusLayout.setVisibility(View.VISIBLE);
				// Traffic and content are rendered as HTML.
				mHospitalDetailBus.setText(Html.fromHtml(traffic));
			}
			if (Util.isEmpty(content)) {
				mHospitalDetailBriefLayout.setVisibility(View.GONE);
			} else {
				mHospitalDetailBriefLayout.setVisibility(View.VISIBLE);
				mHospitalDetailBrief.setText(Html.fromHtml(content));
			}
			
			if(!Util.isEmpty(level)){
				mHospitalDetailLevel.setText(level);
			}
			if (!Util.isEmpty(name))setTitle(name);
			if(null != imgs && imgs.size() > 0){
				// This local list shadows the views field and holds only the banner images for the
				// inner pager.
				ArrayList<View> views = new ArrayList<View>();
				for (int i = 0, size = imgs.size(); i < size; i++) {
		  			ImageView image = new ImageView(this);
		  			image.setScaleType(ScaleType.CENTER_CROP);
		  			ImageLoaderUtil.loadingImg(mContext, imgs.get(i), image, ImageLoaderUtil.def_600x200);
		  			views.add(image);
				}
				mHospitalDetailPager.setAdapter(new MyPagerAdapter(views));
			}
		}else{
			mHospitalDetailLoadingFailureLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Slides the cursor from the old tab's left edge to the new tab's, for example from 0 to 540
	 * px when moving to the second tab on a 1080 px screen. fillAfter keeps the cursor at the end
	 * position.
	 */
	private void scrollLine(int position) {
		final RadioButton view = childs.get(position);
		final RadioButton oldView = childs.get(oldIndex);
		Animation showAction = new TranslateAnimation(oldView.getLeft(), view.getLeft(), 0, 0);
		oldIndex = position;
		showAction.setFillAfter(true);
		showAction.setFillEnabled(true);
		showAction.setDuration(500);
		mCursorBtn.startAnimation(showAction);
	}
	
	private class ParentAdapter extends BaseAdapter{
		private List<HospitalDepartmentParentBean> list;
		/**
		 * -1 means no row is selected. setDepartmentData sets it to 0 right after creating the
		 * adapter.
		 */
		private int selectedItem = -1; // 当前选中的项
		
		public ParentAdapter(List<HospitalDepartmentParentBean> list){
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null, because clicks use the row position through setSelectedItem instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedItem(int position) {
			selectedItem = position;
			notifyDataSetChanged();
		}
		
		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.hospital_department_select_parent_list_item, null);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
				holder.mark = (ImageView) convertView.findViewById(R.id.item_mark);
				holder.name = (TextView) convertView.findViewById(R.id.item_name);
				holder.line1 = convertView.findViewById(R.id.item_line1);
				holder.line2 = convertView.findViewById(R.id.item_line2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final String name = list.get(position).getName();
			if (!Util.isEmpty(name)) {
				holder.name.setText(name);
			}
			// The selected row is drawn white with its mark and second divider. Drawing it also
			// swaps in that parent's children, looked up in its map under the parent's own name.
			if (position == selectedItem) {
				holder.line1.setVisibility(View.GONE);
				holder.line2.setVisibility(View.VISIBLE);
				holder.mark.setVisibility(View.VISIBLE);
				holder.name.setTextColor(Color.parseColor("#000000"));
				holder.layout.setBackgroundColor(Color.parseColor("#ffffff"));
				if(list.get(position).getMap() != null){
					if(mChildAdapter == null){
						mChildAdapter = new ChildAdapter(list.get(position).getMap().get(name));
						mDepartmentChildList.setAdapter(mChildAdapter);
					}else{
						mChildAdapter.update(list.get(position).getMap().get(name));
					}
				}else{
					// A parent without a map gets an empty child list.
					mChildAdapter = new ChildAdapter(new ArrayList<HospitalDepartmentChildBean>());
					mDepartmentChildList.setAdapter(mChildAdapter);
				}
			} else {
				holder.line1.setVisibility(View.VISIBLE);
				holder.line2.setVisibility(View.GONE);
				holder.mark.setVisibility(View.INVISIBLE);
				holder.name.setTextColor(Color.parseColor("#999999"));
				holder.layout.setBackgroundColor(android.R.color.transparent);
			}
			return convertView;
		}
	}
	
	private class ChildAdapter extends BaseAdapter{
		private List<HospitalDepartmentChildBean> list;
		
		public ChildAdapter(List<HospitalDepartmentChildBean> list){
			this.list = list;
		}
		
		@Override
		public int getCount() {
			// A null list, such as one from a map with no entry for the name, counts as empty.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Swaps the list in place so the child ListView keeps the same adapter.
		 */
		public void update(List<HospitalDepartmentChildBean> list){
			this.list = list;
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.hospital_department_select_child_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(list.get(position).getName());
			return convertView;
		}
	}
	
	/**
	 * Holder shared by both adapters. Child rows fill only name.
	 */
	static class ViewHolder {
		LinearLayout layout;
		ImageView mark;
		TextView name;
		View line1;
		View line2;
	}
	
	/**
	 * Left empty, so this inherited hook does nothing on this screen.
	 */
	@Override
	public void left2Right() {}
}
