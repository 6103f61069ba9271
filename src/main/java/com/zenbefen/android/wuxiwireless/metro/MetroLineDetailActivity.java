/*
 * Shows one metro line's stations on two swipeable pages, one for each direction of travel, with a
 * strip of two radio-button tabs and a sliding cursor above them. onCreate reads the ids from the
 * intent, builds the tabs and pages, wires the listeners and fetches the line info. setData parses
 * the reply into mDataMap and posts to mHandler, which moves the cursor, checks the tab and binds
 * that page's list through setLine. Views, adapters and station lists are kept in maps keyed by
 * page index 0 or 1, and oldIndex holds the selected page.
 */
package com.zenbefen.android.wuxiwireless.metro;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.MetroStationBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CircleView;
import com.zenbefen.android.library.basewx.constant.Constants;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.SignatureUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.live.MyPagerAdapter;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The per-page maps below use Integer keys in HashMaps, which lint would otherwise flag in favour
 * of SparseArray.
 */
@SuppressLint("UseSparseArrays")
public class MetroLineDetailActivity extends BaseDetailActivity {
	
	private ViewPager mPager;
	
	private RadioGroup mGroup;
	
	private ImageView mCursorBtn;
	
	private TextView mLineName;
	
	private ArrayList<RadioButton> childs;
	
	private FrameLayout mTagLayout;
	
	/**
	 * Index of the selected page. scrollLine reads it as the cursor's start tab before overwriting
	 * it, and getData uses it to choose which list view the request callbacks stop refreshing.
	 */
	private int oldIndex = 0;
	
	/**
	 * Sent as the subwayInfo id parameter, while line_id is both the signed id and the
	 * customerRealId parameter.
	 */
	private String id;
	
	private String line_id;
	
	private List<View> views = null;
	
	/**
	 * The five maps below are filled for keys 0 and 1 only: list, loading and failure views in
	 * getViews, station lists in setData, adapters on the first setLine for each page.
	 */
	private Map<Integer, XListView> mListMap = new HashMap<Integer, XListView>();
	
	private Map<Integer, LinearLayout> mRequestLayoutMap = new HashMap<Integer, LinearLayout>();
	
	private Map<Integer, LinearLayout> mLoadingLayoutMap = new HashMap<Integer, LinearLayout>();
	
	private Map<Integer, MyAdapter> mAdapterMap = new HashMap<Integer, MyAdapter>();
	
	private Map<Integer, List<MetroStationBean>> mDataMap = new HashMap<Integer, List<MetroStationBean>>();
	
	/**
	 * Sets mCanL2R back to true; the message's contents are ignored, so each delayed post from
	 * onPageSelected just re-enables it after 3 seconds.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			mCanL2R = true;
			super.handleMessage(msg);
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.metro_station_line_detail,false);
		mCanL2R = true;
		initBaseViews();
		// The ids must be read before getData builds its URL. getViews must run before
		// setListeners and getData, because both use mGroup, mPager and mListMap.
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		line_id = intent.getStringExtra("line_id");
		getViews();
		setListeners();
		getData();
	}
	
	public void getViews(){
		mPager = (ViewPager)findViewById(R.id.pager);
		mGroup = (RadioGroup)findViewById(R.id.live_tag_group);
		mCursorBtn = (ImageView)findViewById(R.id.cursor_btn);
		mLineName = (TextView)findViewById(R.id.metro_station_line_detail_name);
		mTagLayout = (FrameLayout)findViewById(R.id.tag_layout);
		setTitle("地铁");
		mGroup.removeAllViews();
		// Each tab and the cursor take half the screen width because there are exactly two tabs;
		// for example, a width of 1080 gives 540 pixels each.
		int width = Variable.WIDTH/2;
		
		childs = new ArrayList<RadioButton>();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.FILL_PARENT);
		mCursorBtn.setLayoutParams(lp);
		views = new ArrayList<View>();
		for (int i = 0; i < 2; i++) {
			RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.tag_item, null);
			android.widget.RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(width, RadioGroup.LayoutParams.FILL_PARENT);
			rb.setLayoutParams(params);
			mGroup.addView(rb);
			childs.add(rb);
			// The radio button id equals the page index, so onCheckedChanged can pass checkedId
			// straight to setCurrentItem.
			rb.setId(i);
			View view = getLayoutInflater().inflate(R.layout.metro_station_line_detail_pager, null);
			XListView mListView = (XListView)view.findViewById(R.id.list_view);
			LinearLayout mRequestLayout = (LinearLayout)view.findViewById(R.id.request_layout);
			LinearLayout mLoadingLayout = (LinearLayout)view.findViewById(R.id.loading_failure_layout);
			mListMap.put(i, mListView);
			mRequestLayoutMap.put(i, mRequestLayout);
			mLoadingLayoutMap.put(i, mLoadingLayout);
			views.add(view);
		}
		mPager.setAdapter(new MyPagerAdapter(views));
	}
	
	public void setListeners(){
		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mPager.setCurrentItem(checkedId);
			}
		});
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The page index is posted as the message code. After 50 ms mHandler animates the
				// cursor, checks the matching tab and binds that page's list.
				mHandler.sendEmptyMessageDelayed(position, 50);
				// Leaving the first page clears mCanL2R. The delayed message below restores it
				// 3000 ms after any selection.
				if(position != 0){
					mCanL2R = false;
				}
				handler.sendEmptyMessageDelayed(0, 3000);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		// Tapping the failure view hides it, shows the request view again and repeats the whole
		// fetch.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mLoadingFailureLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.VISIBLE);
				getData();
			}
		});
	}
	
	private void getData(){
		// The same nonce goes into both the signed string and the request URL, along with the
		// client id, action and v=3.
		String nonce = SignatureUtil.generateSeqId();
		// The signature is computed over the metro API url and sent along with the line info request
		String url = "http://app.transit.example/metro/api.php?_member_id=" + Variable.SETTING_USER_ID + "&a=line_info" + "&client_id="
				+ Variable.DEVICE_TOKEN + "&id=" + line_id + "&key=" + Constants.METRO_API_KEY + "&nonce=" + nonce + "&secret="
				+ Constants.METRO_API_SECRET + "&v=3";
		// The key and secret appear only in the string being signed; the request URL below carries
		// just the resulting signature.
		String signature = SignatureUtil.encryptUrl2(url);
		url = Util.getUrl("subwayInfo.php?need_site=1&id=" + id + "&customerRealId=" + line_id + "&nonce=" + nonce + "&v=3"
				+ "&a=line_info" + "&client_id=" + Variable.DEVICE_TOKEN + "&signature=" + signature, null);
		// When offline this only shows a toast; the request is still sent.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		// The list view is captured when the request starts, so a later page switch does not
		// change which list's refresh is stopped.
		final XListView listView = mListMap.get(oldIndex);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String result) {
				listView.stopRefresh();
				listView.setRefreshTime(System.currentTimeMillis() + "");
				mRequestLayout.setVisibility(View.GONE);
				// An empty body or the literal text "null" shows the failure layout if no line data
				// is shown yet.
				if (!TextUtils.isEmpty(result) && !TextUtils.equals("null", result)) {
					setData(result);
				} else if (mDataMap.get(0) == null) {
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String error) {
				listView.stopRefresh();
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.VISIBLE);
				// The offline case already toasted before the request, so the error toast appears
				// only when a connection exists.
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
			}
		});
	}
	
	private void setData(String result){
		try {
			// Only the first object of the top-level JSON array is read; it must hold title,
			// start, end, color and a site_info object.
			JSONObject obj = new JSONArray(result).getJSONObject(0);
			mLineName.setText(JsonUtil.parseJsonBykey(obj, "title") + " " + JsonUtil.parseJsonBykey(obj, "start") + " - " + JsonUtil.parseJsonBykey(obj, "end"));
			// Color.parseColor throws on a malformed color string, which sends control to the
			// catch block and shows the failure view.
			mLineName.setBackgroundColor(Color.parseColor(JsonUtil.parseJsonBykey(obj, "color")));
			ArrayList<String> names = new ArrayList<String>();
			// Tab 0 is labelled toward start and page 0 gets site_info.start, so label order and
			// data order share the same index.
			names.add("开往 " + JsonUtil.parseJsonBykey(obj, "start"));
			names.add("开往 " + JsonUtil.parseJsonBykey(obj, "end"));
			for (int i = 0; i < 2; i++) {
				childs.get(i).setText(names.get(i));
			}
		
			List<MetroStationBean> start_data = JsonUtil.getMetroStation(obj.getJSONObject("site_info").getString("start"));
			mDataMap.put(0, start_data);
			
			List<MetroStationBean> end_data = JsonUtil.getMetroStation(obj.getJSONObject("site_info").getString("end"));
			mDataMap.put(1, end_data);
			
			// Only the page at oldIndex is bound here. The other page gets bound when
			// onPageSelected posts its index.
			mHandler.sendEmptyMessageDelayed(oldIndex, 300);
			
			mLoadingFailureLayout.setVisibility(View.GONE);
			mTagLayout.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			mLoadingFailureLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void setLine(final int index){
		XListView mListView = mListMap.get(index);
		LinearLayout mRequestLayout = mRequestLayoutMap.get(index);
		LinearLayout mLoadingLayout = mLoadingLayoutMap.get(index);
		// This list can be null before data arrives; getCount then reports zero rows.
		List<MetroStationBean> items = mDataMap.get(index);
		MyAdapter adapter = null;
		// An adapter is made once per page and reused afterwards. It is given the page's current
		// stored list on each bind.
		if(mAdapterMap.get(index) == null){
			adapter = new MyAdapter(items);
			mAdapterMap.put(index, adapter);
		}else{
			adapter = mAdapterMap.get(index);
			adapter.list = items;
		}
		mListView.setAdapter(adapter);
		mRequestLayout.setVisibility(View.GONE);
		mLoadingLayout.setVisibility(View.GONE);
		// Loading more is disabled; pulling down instead calls getData and refetches the whole
		// line.
		mListView.setPullLoadEnable(false);
		mListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long itemId) {
				// The click position is lowered by 2 before it indexes the adapter, while itemId
				// is forwarded unchanged as the station id.
				position -= 2;
				Log.d("wuxi", "arg2 = " + position);
				Intent intent = new Intent(MetroLineDetailActivity.this,MetroStationDetailActivity.class);
				intent.putExtra("id", itemId + "");
				// The adapter is looked up at click time, so the name comes from whatever list was
				// last bound for this page.
				intent.putExtra("name", mAdapterMap.get(index).getItem(position).toString());
				startActivity(intent);
			}
		});
		
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				getData();
			}
			
			@Override
			public void onLoadMore() {
				
			}
		});
	}
	
	private void scrollLine(int index){
		RadioButton view = childs.get(index);
		RadioButton oldView = childs.get(oldIndex);
		// Moves from the old tab's left edge to the new one's; with 540-pixel tabs, going to page
		// 1 slides from 0 to 540. Both ends are absolute because the cursor's layout position
		// never changes, and fill-after keeps it at the end point.
		Animation showAction = new TranslateAnimation(oldView.getLeft(), view.getLeft(), 0.0f, 0.0f);
		oldIndex = index;
		showAction.setFillAfter(true);
		showAction.setFillEnabled(true);
		showAction.setDuration(500);
		mCursorBtn.startAnimation(showAction);
	}
	
	/**
	 * msg.what is the page index, 0 or 1, posted by onPageSelected or setData.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			scrollLine(msg.what);
			childs.get(msg.what).setChecked(true);
			setLine(msg.what);
		};
	};
	
	
	/**
	 * Its list field is replaced directly by setLine when a page is bound again.
	 */
	private class MyAdapter extends BaseAdapter{
		
		private List<MetroStationBean> list;
		
		public MyAdapter(List<MetroStationBean> list){
			this.list = list;
		}
		
		
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the station title, which the click listener sends as the name extra.
			return list.get(position).getTitle();
		}

		@Override
		public long getItemId(int position) {
			// The sid must be a decimal string, or Long.parseLong throws NumberFormatException.
			return Long.parseLong(list.get(position).getSid());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row inflates its layout and caches its child views in a ViewHolder tag; a
			// recycled row reuses that tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.metro_station_line_detail_list_item, null);
				holder.circle1 = (FrameLayout)convertView.findViewById(R.id.item_circle1);
				holder.circle2 = (FrameLayout)convertView.findViewById(R.id.item_circle2);
				holder.name_cn = (TextView)convertView.findViewById(R.id.item_name_cn);
				holder.name_en = (TextView)convertView.findViewById(R.id.item_name_en);
				holder.time = (TextView)convertView.findViewById(R.id.item_time);
				holder.wc_flag = (ImageView)convertView.findViewById(R.id.item_wc_flag);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			MetroStationBean bean = list.get(position);
			
			holder.name_cn.setText(bean.getTitle());
			
			holder.name_en.setText(bean.getEgname());
			
			// An empty arrival time clears the row's time text.
			if(!Util.isEmpty(bean.getIn_time())){
				holder.time.setText(bean.getIn_time());
			}else{
				holder.time.setText("");
			}
			
			// Only the exact string "0" hides the toilet icon; any other value, null included,
			// shows it.
			if(TextUtils.equals(bean.getHas_toilet(), "0")){
				holder.wc_flag.setVisibility(View.INVISIBLE);
			}else{
				holder.wc_flag.setVisibility(View.VISIBLE);
			}
			
			// One color fills the first circle and hides the second, and two colors fill both. Any
			// other count leaves the circles empty.
			String[] color = bean.getSub_color();
			// Recycled rows still hold the circles of the station they showed before, so both
			// containers are emptied first.
			holder.circle1.removeAllViews();
			holder.circle2.removeAllViews();
			if(color != null){
				if(color.length == 1){
					CircleView circle = (CircleView)getLayoutInflater().inflate(R.layout.metro_circle, null);
					circle.setColor(color[0]);
					holder.circle1.addView(circle);
					holder.circle2.setVisibility(View.GONE);
				}else if(color.length == 2){
					CircleView circle = (CircleView)getLayoutInflater().inflate(R.layout.metro_circle, null);
					circle.setColor(color[0]);
					holder.circle1.addView(circle);
					CircleView circle2 = (CircleView)getLayoutInflater().inflate(R.layout.metro_circle, null);
					circle2.setColor(color[1]);
					holder.circle2.addView(circle2);
					holder.circle2.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}
		
	}
	
	/**
	 * Child views of one station row, cached so getView skips findViewById on recycled rows.
	 */
	static class ViewHolder{
		FrameLayout circle1;
		FrameLayout circle2;
		TextView name_cn;
		TextView name_en;
		TextView time;
		ImageView wc_flag;
	}

	/**
	 * Left as an empty override, so the base class's left-to-right action does nothing on this
	 * screen.
	 */
	@Override
	public void left2Right() {
		
	}
	
	
	
	
}
