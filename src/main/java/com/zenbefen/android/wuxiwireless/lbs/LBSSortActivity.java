/*
 * Shows a paged list of nearby places that the user narrows with two drop-down panels, one for
 * distance or area and one for category. Startup requests the location, builds the views, then
 * fetches both filter trees with tag 3; that callback sets the default labels and distance_id,
 * shows any cached page for the resulting URL and then loads it from the network. Picking an entry
 * in the panel lists rewrites the shared query fields id, distance_id and area_id and calls
 * getData. Every list URL is built from the same fields, and load-more pages by offset equal to
 * the rows already shown. The result list also feeds the map screen opened from the action bar.
 */
package com.zenbefen.android.wuxiwireless.lbs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.LBSCategoryBean;
import com.zenbefen.android.library.basewx.bean.LBSSortBean;
import com.zenbefen.android.library.basewx.bean.TagBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CircleImageView;
import com.zenbefen.android.library.basewx.component.CustomAlert;
import com.zenbefen.android.library.basewx.listener.CurrentLocationListener;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.LBSJsonParse;
import com.zenbefen.android.library.basewx.utils.LocationUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.bean.LBSIndexpicBean;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows in every adapter below are inflated with a null parent, which is the lint check this
 * annotation silences.
 */
@SuppressLint("InflateParams")
public class LBSSortActivity extends BaseDetailActivity {

	private TextView mDistanceText,mCategoryText;
	
	private LinearLayout mDistanceBtn,mCategoryBtn;
	
	private ImageView mDistanceIcon,mCategoryIcon;
	
	/**
	 * Overlay that holds the drop-down panel; tapping its empty area closes it, and show/hide read
	 * its visibility to decide whether to play the slide animation.
	 */
	private LinearLayout mSortListLayout;
	
	/**
	 * Container of the three panel lists; its height is fixed in getViews from the screen width.
	 */
	private LinearLayout mSortList;
	
	/**
	 * mSortList1 holds top-level areas or categories, mSortList2 the subset tags of the
	 * highlighted top-level entry, and mSortList3 a flat category list used when no category has a
	 * subset.
	 */
	private ListView mSortList1,mSortList2,mSortList3;
	
	/**
	 * Each panel adapter is created on first data and then reused through setItems; mListAdapter1
	 * serves both tabs, so its items are swapped to areas or categories whenever a tab opens.
	 */
	private ListAdapter1 mListAdapter1;
	private ListAdapter2 mListAdapter2;
	private ListAdapter3 mListAdapter3;
	
	private LinearLayout mFailedLayout,mRequestLayout;
	
	private FrameLayout mNoDataLayout;
	
	private Animation anim_top_in,anim_top_out;
	
	private XListView mListView;
	/**
	 * Adapter of the last non-empty result page; getMoreData does nothing while it is null and
	 * uses its row count as the paging offset.
	 */
	private MyAdapter adapter;
	
	/**
	 * Query fields shared by every list URL: id goes out as sort_ids, and distance_id and area_id
	 * exclude each other, because choosing one in the panels clears the other.
	 */
	private String fid,id,title,distance_id = "1",area_id = "";
	
	private int tab_state = 0;  //装填：0为距离，１为分类
	/**
	 * -1 means no category was picked yet, so setCategoryData falls back to the entry whose
	 * selected flag is "1"; the area tab starts on its first entry.
	 */
	private int category_cur_position = -1,area_cur_position = 0;
	/**
	 * Remembers, per subset list, the last position picked in mSortList2. HashMap matches keys by
	 * List equality, so an equal subset restores that position, for example 3, while a subset
	 * never picked starts at 0.
	 */
	private Map<List<TagBean>,Integer> map = new HashMap<List<TagBean>, Integer>();
	
	/**
	 * isShowTab1 and isShowTab2 record which panel is open; isHasSub is only ever set to true in
	 * this class.
	 */
	private boolean isShowTab1 = false,isShowTab2 = false,isHasSub = false;
	/**
	 * Both are parsed from the same filter response and stay null until one succeeds, which is why
	 * the tab buttons fetch on first open.
	 */
	private List<LBSCategoryBean> categorys,areas;
	/**
	 * Subset currently shown in mSortList2, used as the key into map when a tag is picked.
	 */
	private List<TagBean> cur_sub;
	
	/**
	 * Last full result list; the map screen receives it, and the error handler shows the failure
	 * layout only while it is empty.
	 */
	private ArrayList<LBSSortBean> items;
	
	
	/**
	 * Action-bar map button; it is hidden whenever a load returns no rows.
	 */
	ImageView menuView;
	
	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		// The location is requested before the views exist. Its callback writes Variable.LAT and
		// LNG, which every list URL reads, so requests sent before it arrives use the values those
		// already hold.
		super.onCreate(savedInstanceState);
		location();
		setContentView(R.layout.lbs_sort,false);
		initBaseViews();
		getViews();
		setListeners();
		// Tag 3 loads both filter trees and then starts the first list load through getDataFromDB.
		getCategoryData(3);
	}
	
	@Override
	public void initActionBar() {
		super.initActionBar();
		//-----------------初始化数-----------------
		id = getIntent().getStringExtra("id");
		fid = getIntent().getStringExtra("fid");
		title = getIntent().getStringExtra("title");
		if (TextUtils.isEmpty(title)) {
			title = "身边";
		}
		setTitle(title);
		//-----------------初始化地图按钮-----------------
		menuView = new ImageView(mContext);
		// The button is 88 dp wide, scaled by Variable.DESITY; menu id 103 is the one onMenuClick
		// handles.
		menuView.setLayoutParams(new LinearLayout.LayoutParams((int)(88* Variable.DESITY), LinearLayout.LayoutParams.MATCH_PARENT));
		menuView.setImageResource(R.drawable.lbs_nav_map_selector);
		actionBar.addMenu(103, menuView, true);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		switch (mid) {
		case 103:
			// The map screen opens only when the current page has rows.
			if (items != null && items.size() > 0) {
				Intent intent = new Intent(this,LBSMapActivity.class);
				intent.putParcelableArrayListExtra("data", items);
				intent.putExtra("title", title);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	public void getViews() {
		anim_top_in = AnimationUtils.loadAnimation(this, R.anim.anim_top_in);
		anim_top_out = AnimationUtils.loadAnimation(this, R.anim.anim_top_out);
		
		mListView = (XListView) findViewById(R.id.list_view);
		mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
		mFailedLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);
		mNoDataLayout = (FrameLayout) findViewById(R.id.lbs_sort_nodata_layout);
		mDistanceBtn = (LinearLayout) findViewById(R.id.lbs_sort_distance_btn);
		mCategoryBtn = (LinearLayout) findViewById(R.id.lbs_sort_category_btn);
		mDistanceText = (TextView) findViewById(R.id.lbs_sort_distance_text);
		mCategoryText = (TextView) findViewById(R.id.lbs_sort_category_text);
		mDistanceIcon = (ImageView) findViewById(R.id.lbs_sort_distance_icon);
		mCategoryIcon = (ImageView) findViewById(R.id.lbs_sort_category_icon);
		mSortListLayout = (LinearLayout) findViewById(R.id.lbs_sort_list_layout);
		mSortList = (LinearLayout) findViewById(R.id.lbs_sort_list);
		mSortList1 = (ListView) findViewById(R.id.list_view1);
		mSortList2 = (ListView) findViewById(R.id.list_view2);
		mSortList3 = (ListView) findViewById(R.id.list_view3);
		
		// Panel height is half the screen width times 1.8125, with the halving done in integer
		// math: a width of 720 gives 360 * 1.8125 = 652.5, stored as 652.
		mSortList.setLayoutParams(new LinearLayout.LayoutParams(Variable.WIDTH, (int)((Variable.WIDTH / 2) * 1.8125)));
	}
	
	public void setListeners() {
		
		mSortListLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hide(mCategoryText,mDistanceText,mCategoryIcon,mDistanceIcon);
				isShowTab1 = false;
				isShowTab2 = false;
			}
		});
		
		// Highlights the entry and shows its subset in mSortList2, then writes the name and id
		// into the area or category fields according to tab_state. Choosing an area clears
		// distance_id. The list reloads and the panel closes only when the entry has no subset;
		// otherwise the user still has to pick a tag in mSortList2.
		mSortList1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				if (mListAdapter1 != null) {
					mListAdapter1.setSelected(position);
					LBSCategoryBean bean = (LBSCategoryBean) mListAdapter1.getItem(position);
					List<TagBean> sub = bean.getSubset();
					Log.d("wuxi", "sub = " + sub);
					setSubData(sub);
					if (tab_state == 0) {  //地点
						mDistanceText.setText(bean.getName());
						area_id = bean.getId();
						distance_id = "";
						// Stored positions restore the highlight the next time setAreaData or
						// setCategoryData runs.
						area_cur_position = mListAdapter1.selected;
					}else {  //分类
						mCategoryText.setText(bean.getName());
						id = bean.getId();
						category_cur_position = mListAdapter1.selected;
					}
					
					if (sub == null || sub.size() <= 0) {
						getData();
						hide(mCategoryText,mDistanceText,mCategoryIcon,mDistanceIcon);
						isShowTab1 = false;
						isShowTab2 = false;
					}
				}
			}
		});
		
		// On the area tab the tag id becomes distance_id and area_id is cleared, so the query
		// filters by distance; on the category tab it replaces id. The panel then closes, and the
		// picked position is saved under the subset now shown.
		mSortList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				if (mListAdapter2 != null) {
					TagBean bean = (TagBean) mListAdapter2.getItem(position);
					if (tab_state == 0) { //地点
						mDistanceText.setText(bean.getName());
						distance_id = bean.getId();
						area_id = "";
						getData();
					}else {
						mCategoryText.setText(bean.getName());
						id = bean.getId();
						getData();
					}
					
					hide(mCategoryText,mDistanceText,mCategoryIcon,mDistanceIcon);
					isShowTab1 = false;
					isShowTab2 = false;
					if (cur_sub != null && cur_sub.size() > 0) {
						map.put(cur_sub, position);
					}
				}
			}
		});
		
		// Flat category list: it updates the fields like mSortList1, but it always reloads and
		// closes because its entries have no second level.
		mSortList3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				if (mListAdapter3 != null) {
					mListAdapter3.setSelected(position);
					LBSCategoryBean bean = (LBSCategoryBean) mListAdapter3.getItem(position);
					if (tab_state == 0) {  //地点
						mDistanceText.setText(bean.getName());
						area_id = bean.getId();
						distance_id = "";
						area_cur_position = mListAdapter3.selected;
					}else {  //分类
						mCategoryText.setText(bean.getName());
						id = bean.getId();
						category_cur_position = mListAdapter3.selected;
					}
					getData();
					hide(mCategoryText,mDistanceText,mCategoryIcon,mDistanceIcon);
					isShowTab1 = false;
					isShowTab2 = false;
				}
			}
		});
		
		// Pull-down refresh reloads the first page, and pull-up appends the next page.
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				getData();
			}
			
			@Override
			public void onLoadMore() {
				getMoreData();
			}
		});
		
		// Positions 0 and 1 never open details. The id sent is the row id from
		// MyAdapter.getItemId, and this parameter hides the id field inside the listener.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position - 2 >= 0) {
					Intent intent = new Intent(LBSSortActivity.this,LBSDetailActivity.class);
					intent.putExtra("id", id + "");
					startActivity(intent);
				}
			}
		});
		
		// Tapping the open distance tab closes the panel. Otherwise it fills the panel from areas,
		// or fetches them with tag 1 when none are loaded, and opens it at once, so the lists fill
		// only when that fetch returns.
		mDistanceBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tab_state = 0;
				if (isShowTab1) {
					hide(mDistanceText,mCategoryText,mDistanceIcon,mCategoryIcon);
					isShowTab1 = false;
					isShowTab2 = false;
				}else {
					if (areas == null) {
						getCategoryData(1);
					}else {
						setAreaData();
					}
					show(mDistanceText,mCategoryText,mDistanceIcon,mCategoryIcon);
					isShowTab1 = true;
					isShowTab2 = false;
				}
			}
		});
		
		// Same toggle for the category tab, fetching with tag 2 when no categories are loaded.
		mCategoryBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tab_state = 1;
				if (isShowTab2) {
					hide(mDistanceText,mCategoryText,mDistanceIcon,mCategoryIcon);
					isShowTab1 = false;
					isShowTab2 = false;
				}else {
					
					if (categorys == null) {
						getCategoryData(2);
					}else {
						setCategoryData();
					}
					
					show(mCategoryText,mDistanceText,mCategoryIcon,mDistanceIcon);
					isShowTab2 = true;
					isShowTab1 = false;
				}
			}
		});
		
		// Retry: shows the loading view, hides the other states and reloads the first page.
		mFailedLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFailedLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				mNoDataLayout.setVisibility(View.GONE);
				getData();
			}
		});
	}
	
	private void location() {
		// A fix is stored both in Variable, for URLs built later, and in shared preferences; a
		// failure leaves the earlier values in place.
		LocationUtil.getLocation(this, true, new CurrentLocationListener() {
			@Override
			public void onReceiveLocationSuccess(String latitude , String longitude) {
				super.onReceiveLocationSuccess(latitude, longitude);
				Variable.LAT = latitude;
				Variable.LNG = longitude;
				mSharedPreferenceService.put("latitude", latitude);
				mSharedPreferenceService.put("longitude", longitude);
			}
			
			@Override
			public void onGetAccurateLocation(List<String> addressList, String address) {
			}
			
			@Override
			public void onReceiveLocationFail() {
				super.onReceiveLocationFail();
			}
		});
	}
	
	/**
	 * The cache lookup uses the exact URL that getData builds, because Util.save files the
	 * response under that URL; any cached page is shown with its save time, and the network load
	 * always follows.
	 */
	private void getDataFromDB(){
		String url = Util.getUrl("lbs.php?count=10&sort_ids="+id+"&distance_id="+distance_id+"&area_id="+area_id+"&local_baidu_longitude="+Variable.LNG+"&local_baidu_latitude="+Variable.LAT,null);
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (bean!=null) {
			setData(bean.getData(),bean.getSave_time());
		}
		getData();
	}
	
	private void getData(){
		// The refresh indicator appears before the connectivity check; without a connection only a
		// toast is shown and the request is still sent, and its error handler stops the indicator.
		mListView.showRefreshProgress(Util.dip2px(80));
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		final String url = Util.getUrl("lbs.php?count=10&sort_ids="+id+"&distance_id="+distance_id+"&area_id="+area_id+"&local_baidu_longitude="+Variable.LNG+"&local_baidu_latitude="+Variable.LAT,null);
		Log.d("wuxi", "url = " + url);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String responseInfo) {
				Log.d("wuxi", "response" + responseInfo);
				mListView.stopRefresh();
				mRequestLayout.setVisibility(View.GONE);
				mNoDataLayout.setVisibility(View.GONE);
				// A valid response is cached under its URL for getDataFromDB; an invalid one shows
				// the empty state, turns off paging and hides the map button.
				if (Util.isValidData(responseInfo)) {
					Util.save(fdb, DBListBean.class, responseInfo, url);
					setData(responseInfo,System.currentTimeMillis() + "");
				}else {
					mListView.setAdapter(new MyAdapter(null));
					mListView.setPullLoadEnable(false);
					menuView.setVisibility(View.GONE);
					mNoDataLayout.setVisibility(View.VISIBLE);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String error) {
				// The failure layout appears only when nothing is listed, so results already shown
				// stay visible after a failed refresh.
				mRequestLayout.setVisibility(View.GONE);
				mNoDataLayout.setVisibility(View.GONE);
				mListView.stopRefresh();
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
				if (items == null || items.size() <= 0) {
					mFailedLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * The offset is the number of rows already shown: after two full pages of 10 it is 20. A page
	 * of fewer than 10 turns off load-more, and an invalid response leaves that setting as it was.
	 */
	private void getMoreData(){
		if(adapter == null)return;
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		String url = Util.getUrl("lbs.php?count=10&sort_ids="+id+"&distance_id="+distance_id+"&area_id="+area_id+"&local_baidu_longitude="+Variable.LNG+"&local_baidu_latitude="+Variable.LAT+"&offset=" + adapter.getCount(),null);
		Log.d("wuxi", "url = " + url);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String responseInfo) {
				mListView.stopLoadMore();
				if (Util.isValidData(responseInfo)) {
					List<LBSSortBean> more = LBSJsonParse.getLBSSortData(responseInfo);
					if (more != null && more.size() > 0) {
						adapter.appendItem(more);
						mListView.setPullLoadEnable(more.size() >= 10 ? true : false);
					}else {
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
	
	/**
	 * Replaces items and the result adapter with the parsed page. Paging stays on only for a full
	 * page: 10 rows enable load-more, 7 do not.
	 */
	private void setData(String data,String time){
		mRequestLayout.setVisibility(View.GONE);
		items = (ArrayList<LBSSortBean>) LBSJsonParse.getLBSSortData(data);
		mListView.setRefreshTime(time);
		mListView.setVisibility(View.VISIBLE);
		if (items != null && items.size() > 0) {
			adapter = new MyAdapter(items);
			mListView.setAdapter(adapter);
			mListView.setPullLoadEnable(items.size() >= 10 ? true : false);
			menuView.setVisibility(View.VISIBLE);
		}else {
			mListView.setAdapter(new MyAdapter(null));
			mListView.setPullLoadEnable(false);
			menuView.setVisibility(View.GONE);
			mNoDataLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 获取分类及距离数据
	 * @param tag 标记:1:距离;2:分类3:全部数据（距离和地点）
	 */
	private void getCategoryData(int tag){
		// With no fid, id is sent as fid and id is empty: fid null and id "5" give fid=5&id=.
		// Otherwise both are sent.
		if (TextUtils.isEmpty(fid)) {
			getCategoryData(id,"",tag);
		}else {
			getCategoryData(fid, id,tag);
		}
	}
	
	private void getCategoryData(String fid,String id,final int tag){
		String url = "";
		try {
			// The city name is sent URL-encoded as UTF-8, which every Java platform supports, so
			// the catch branch, which would leave url empty, is not reached in practice.
			url = Util.getUrl("lbs_sort_all.php?a=get_all_sort&fid="+fid+"&id="+id+"&city="+Util.enCodeUtf8("无锡"),null);
		} catch (UnsupportedEncodingException e) {
		}
		Log.d("wuxi", "url = " + url);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String response) {
				// A valid response refreshes both trees whatever the tag: tag 1 fills the area
				// panel, tag 2 the category panel, and tag 3 sets the start-up labels and filter
				// and then loads the list.
				if (Util.isValidData(response)) {
					categorys = LBSJsonParse.getCategoryData(response);
					areas = LBSJsonParse.getAreaData(response);
					if (tag == 1) {
						setAreaData();
					}else if (tag == 2) {
						setCategoryData();
					}
					
					else {
						if (categorys != null && categorys.size() > 0) {
							for (LBSCategoryBean bean : categorys) {
								// If several categories carry the flag "1", the last one's name is
								// the label that stays.
								if (bean.getSelected().equals("1")) {
									mCategoryText.setText(bean.getName());
								}
							}
						}
						
						// The first area becomes the label, and the first tag of its subset
						// becomes the starting distance_id, replacing the default "1".
						if (areas != null && areas.size() > 0) {
							mDistanceText.setText(areas.get(0).getName());
							if (areas.get(0).getSubset() != null && areas.get(0).getSubset().size() > 0) {
								distance_id = areas.get(0).getSubset().get(0).getId();
							}
						}
					
						getDataFromDB();
					}
				}else if (tag == 3) {
					// Only the start-up load shows the failure layout; for tags 1 and 2 a failed
					// fetch leaves the opened panel empty.
					mRequestLayout.setVisibility(View.GONE);
					mFailedLayout.setVisibility(View.VISIBLE);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String error) {
				if (tag == 3) {
					mRequestLayout.setVisibility(View.GONE);
					mFailedLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * If any category has a subset, the two-level lists are shown; otherwise the flat mSortList3
	 * is. The highlight comes from category_cur_position when set, or from the entry flagged "1",
	 * and when several are flagged the last one wins.
	 */
	private void setCategoryData(){
		if (categorys != null) {
			for (LBSCategoryBean bean : categorys) {
				if (bean.getSubset() != null && bean.getSubset().size() > 0) {
					isHasSub = true;
					break;
				}
			}
			
			if (isHasSub) {
				mSortList1.setVisibility(View.VISIBLE);
				mSortList2.setVisibility(View.VISIBLE);
				mSortList3.setVisibility(View.GONE);
				if (mListAdapter1 == null) {
					mListAdapter1 = new ListAdapter1(categorys);
					mSortList1.setAdapter(mListAdapter1);
				}else {
					mListAdapter1.setItems(categorys);
				}
				
				if (categorys.size() > 0) {
					if (category_cur_position >= 0) {
						LBSCategoryBean bean = categorys.get(category_cur_position);
						mListAdapter1.setSelected(category_cur_position);
						setSubData(bean.getSubset());
						
					}else {
						int size = categorys.size();
						for (int i = 0; i < size; i++) {
							LBSCategoryBean bean = categorys.get(i);
							if (bean.getSelected().equals("1")) {
								mListAdapter1.setSelected(i);
								setSubData(bean.getSubset());
							}
						}
					}
				}
			}else {
				mSortList1.setVisibility(View.GONE);
				mSortList2.setVisibility(View.GONE);
				mSortList3.setVisibility(View.VISIBLE);
				if (mListAdapter3 == null) {
					mListAdapter3 = new ListAdapter3(categorys);
					mSortList3.setAdapter(mListAdapter3);
				}else {
					mListAdapter3.setItems(categorys);
				}
				
				if (categorys.size() > 0) {
					
					if (category_cur_position >= 0) {
						mListAdapter3.setSelected(category_cur_position);
					}else {
						int size = categorys.size();
						for (int i = 0; i < size; i++) {
							LBSCategoryBean bean = categorys.get(i);
							if (bean.getSelected().equals("1")) {
								mListAdapter3.setSelected(i);
							}
						}
					}
				}
				
			}
		}
	}
	
	/**
	 * Areas always use the two-level lists; the stored area position is highlighted and its subset
	 * shown.
	 */
	private void setAreaData(){
		mSortList1.setVisibility(View.VISIBLE);
		mSortList2.setVisibility(View.VISIBLE);
		mSortList3.setVisibility(View.GONE);
		if (areas != null) {
			if (mListAdapter1 == null) {
				mListAdapter1 = new ListAdapter1(areas);
				mSortList1.setAdapter(mListAdapter1);
			}else {
				mListAdapter1.setItems(areas);
			}
			
			if (areas.size() > 0) {
				mListAdapter1.setSelected(area_cur_position);
				setSubData(areas.get(area_cur_position).getSubset());
			}
		}
	}
	
	/**
	 * A null or empty subset leaves mSortList2 with no rows and no restored selection.
	 */
	private void setSubData(List<TagBean> sub){
		cur_sub = sub;
		if (mListAdapter2 == null) {
			mListAdapter2 = new ListAdapter2(sub);
			mSortList2.setAdapter(mListAdapter2);
		}else {
			mListAdapter2.setItems(sub);
		}
		
		if (sub != null && sub.size() > 0) {
			Log.d("wuxi", "map = " + map);
			if (map.get(sub) == null) {
				mListAdapter2.setSelected(0);
			}else {
				int p = map.get(sub);
				Log.d("wuxi", "p = " + p);
				mListAdapter2.setSelected(p);
			}
		}
	}
	
	/**
	 * The first text and icon are highlighted and the second reset; the slide-in plays only when
	 * the panel was hidden, so switching tabs while it is open does not replay it.
	 */
	private void show(TextView text1 , TextView text2,ImageView icon1,ImageView icon2){
		text1.setTextColor(getResources().getColor(R.color.main_color));
		text2.setTextColor(Color.parseColor("#6a6a6a"));
		icon1.setImageResource(R.drawable.lbs_list_selection_open_2x);
		icon2.setImageResource(R.drawable.lbs_list_selection_default_2x);
		if (mSortListLayout.getVisibility() == View.GONE) {
			mSortListLayout.setVisibility(View.VISIBLE);
			mSortListLayout.startAnimation(anim_top_in);
		}
	}
	
	/**
	 * Both tabs are reset, and the slide-out plays only when the panel was visible.
	 */
	private void hide(TextView text1 , TextView text2,ImageView icon1,ImageView icon2){
		text1.setTextColor(Color.parseColor("#6a6a6a"));
		text2.setTextColor(Color.parseColor("#6a6a6a"));
		icon1.setImageResource(R.drawable.lbs_list_selection_default_2x);
		icon2.setImageResource(R.drawable.lbs_list_selection_default_2x);
		if (mSortListLayout.getVisibility() == View.VISIBLE) {
			mSortListLayout.setVisibility(View.GONE);
			mSortListLayout.startAnimation(anim_top_out);
		}
	}
	
	/**
	 * Child views of one result row, cached in the row's tag so recycled rows skip the lookups.
	 */
	static class ViewHolder{
		TextView name,distance,address;
		CircleImageView img;
		LinearLayout map_btn,tel_btn;
		ImageView distance_icon,tel_icon;
		TextView tel_text;
	}
	
	
	/**
	 * Result adapter: a null list shows no rows. setData hands it the items list itself, so
	 * appendItem grows items too, and later pages reach the map screen.
	 */
	private class MyAdapter extends BaseAdapter{
		
		private List<LBSSortBean> list;
		
		public MyAdapter(List<LBSSortBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the place id parsed as a long, so a non-numeric id throws
			// NumberFormatException.
			return Long.parseLong(list.get(position).getId());
		}
		
		public void appendItem(List<LBSSortBean> more){
			list.addAll(more);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.lbs_sort_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.item_name);
				holder.distance = (TextView) convertView.findViewById(R.id.item_distance);
				holder.address = (TextView) convertView.findViewById(R.id.item_address);
				holder.distance_icon = (ImageView) convertView.findViewById(R.id.item_distance_icon);
				holder.img = (CircleImageView) convertView.findViewById(R.id.item_img);
				holder.map_btn = (LinearLayout) convertView.findViewById(R.id.item_map_btn);
				holder.tel_btn = (LinearLayout) convertView.findViewById(R.id.item_tel_btn);
				holder.tel_icon = (ImageView) convertView.findViewById(R.id.item_tel_icon);
				holder.tel_text = (TextView) convertView.findViewById(R.id.item_tel_text);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final LBSSortBean bean = list.get(position);
			// quotes in the id are doubled so they stay inside the SQL literal
			List<LBSIndexpicBean> list = fdb.findAllByWhere(LBSIndexpicBean.class, "sort_id='"+String.valueOf(bean.getSort_id()).replace("'", "''")+"'");
			Log.d("wuxi", "list = " + list);
			// Images come from the local table matched by sort_id. With no match, the recycled
			// view's image is cleared.
			if (list.size() > 0) {
				ImageLoaderUtil.loadingImg(mContext, list.get(0).getImg_url(), holder.img, 180, 180);
			}else {
				holder.img.setImageDrawable(null);
			}
			
			// Empty titles and addresses clear the recycled view's earlier text.
			if (!TextUtils.isEmpty(bean.getTitle())) {
				holder.name.setText(bean.getTitle());
			}else {
				holder.name.setText("");
			}
			if (!TextUtils.isEmpty(bean.getAddress())) {
				holder.address.setText(bean.getAddress());
			}else {
				holder.address.setText("");
			}
			if (!TextUtils.isEmpty(bean.getDistance())) {
				holder.distance.setText(bean.getDistance());
				holder.distance.setVisibility(View.VISIBLE);
				holder.distance_icon.setVisibility(View.VISIBLE);
			}else {
				holder.distance.setVisibility(View.GONE);
				holder.distance_icon.setVisibility(View.GONE);
			}
			// The phone button is enabled and drawn in its active colours only when the place has
			// at least one number.
			if (bean.getTel() != null && bean.getTel().size() > 0) {
				holder.tel_btn.setEnabled(true);
				holder.tel_icon.setImageResource(R.drawable.icon_call_2x);
				holder.tel_text.setTextColor(Color.parseColor("#000000"));
			}else {
				holder.tel_btn.setEnabled(false);
				holder.tel_icon.setImageResource(R.drawable.icon_call_1_2x);
				holder.tel_text.setTextColor(Color.parseColor("#B3B3B3"));
			}
			
			// Listeners are set again on each bind so that a recycled row acts on its current
			// place.
			holder.map_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Navigation opens only when both coordinates are present.
					if (!TextUtils.isEmpty(bean.getBaidu_longitude()) && !TextUtils.isEmpty(bean.getBaidu_latitude())) {
						Intent intent = new Intent(LBSSortActivity.this,LBSNavActivity.class);
						intent.putExtra("lng", bean.getBaidu_longitude());
						intent.putExtra("lat", bean.getBaidu_latitude());
						intent.putExtra("name", bean.getTitle());
						startActivity(intent);
					}
				}
			});
			
			holder.tel_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (bean.getTel() != null && bean.getTel().size() > 0) {
						final String[] tels = bean.getTel().toArray(new String[bean.getTel().size()]);
						CustomAlert.showAlert(mContext, "选择电话", tels, null, new CustomAlert.OnAlertSelectId() {
							
							@Override
							public void onClick(int whichButton) {
								// Only indexes inside the number array dial; any other button
								// index does nothing. ACTION_CALL dials at once and needs the call
								// permission.
								if (whichButton < tels.length) {
									Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+tels[whichButton]));
									startActivity(intent);
								}
							}
						});
					}
				}
			});
			
			return convertView;
		}
		
	}
	
	/**
	 * Top-level panel adapter: each row is inflated fresh with its divider hidden, and the
	 * selected row gets a white background and blue text. Calling setSelected or setItems redraws
	 * the list.
	 */
	private class ListAdapter1 extends BaseAdapter{

		private int selected = 0;
		
		private List<LBSCategoryBean> list;
		
		public ListAdapter1(List<LBSCategoryBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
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
		
		public void setSelected(int selected) {
			this.selected = selected;
			notifyDataSetInvalidated();
		}
		
		public void setItems(List<LBSCategoryBean> list) {
			this.list = list;
			notifyDataSetInvalidated();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = getLayoutInflater().inflate(R.layout.lbs_category_list_item, null);
			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
			TextView text = (TextView) convertView.findViewById(R.id.item_name);
			text.setGravity(Gravity.CENTER_VERTICAL);
			text.setPadding(Util.dip2px(14),0,0,0);
			convertView.findViewById(R.id.item_line).setVisibility(View.GONE);
			LBSCategoryBean bean = list.get(position);
			text.setText(bean.getName());
			if (position == selected) {
				layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
				text.setTextColor(Color.parseColor("#58a9ce"));
			}else {
				layout.setBackgroundColor(Color.parseColor("#F0F0F0"));
				text.setTextColor(Color.parseColor("#565656"));
			}
			return convertView;
		}
		
	}
	
	/**
	 * Subset panel adapter: each row is inflated fresh, and the selected tag shows a blue
	 * underline and text. Calling setItems with null empties the list.
	 */
	private class ListAdapter2 extends BaseAdapter{

		private int selected = 0;
		
		private List<TagBean> list;
		
		public ListAdapter2(List<TagBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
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
		
		public void setSelected(int selected) {
			this.selected = selected;
			notifyDataSetInvalidated();
		}

		public void setItems(List<TagBean> items) {
			this.list = items;
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = getLayoutInflater().inflate(R.layout.lbs_category_list_item, null);
			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
			layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
			TextView text = (TextView) convertView.findViewById(R.id.item_name);
			text.setGravity(Gravity.CENTER);
			View line = convertView.findViewById(R.id.item_line);
			TagBean bean = list.get(position);
			text.setText(bean.getName());
			if (position == selected) {
				line.setBackgroundColor(Color.parseColor("#58a9ce"));
				text.setTextColor(Color.parseColor("#58a9ce"));
			}else {
				line.setBackgroundColor(Color.parseColor("#cbcbcb"));
				text.setTextColor(Color.parseColor("#9d9d9d"));
			}
			return convertView;
		}
		
	}
	
	/**
	 * Flat category adapter: the text is centered, the row padding removed and the divider drawn
	 * grey, with the same selected colours as mSortList1.
	 */
	private class ListAdapter3 extends BaseAdapter{

		private int selected = 0;
		
		private List<LBSCategoryBean> list;
		
		public ListAdapter3(List<LBSCategoryBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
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
		
		public void setSelected(int selected) {
			this.selected = selected;
			notifyDataSetInvalidated();
		}

		public void setItems(List<LBSCategoryBean> list) {
			this.list = list;
			notifyDataSetInvalidated();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = getLayoutInflater().inflate(R.layout.lbs_category_list_item, null);
			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
			TextView text = (TextView) convertView.findViewById(R.id.item_name);
			layout.setPadding(0, 0, 0, 0);
			text.setGravity(Gravity.CENTER);
			View line = convertView.findViewById(R.id.item_line);
			line.setBackgroundColor(Color.parseColor("#dddddd"));
			LBSCategoryBean bean = list.get(position);
			text.setText(bean.getName());
			if (position == selected) {
				layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
				text.setTextColor(Color.parseColor("#58a9ce"));
			}else {
				layout.setBackgroundColor(Color.parseColor("#F0F0F0"));
				text.setTextColor(Color.parseColor("#565656"));
			}
			return convertView;
		}
		
	}
}
