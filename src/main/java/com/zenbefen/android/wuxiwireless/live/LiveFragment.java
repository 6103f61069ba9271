/*
 * Shows a two-page live-channel screen: page 0 lists TV channels and page 1 lists broadcast
 * channels, each filled from a list endpoint. getContentView builds the views, wires listeners,
 * makes the two tab buttons and loads the TV page; the broadcast page loads the first time it is
 * selected, 500 ms after selection, through mLoadDataHandler. Each load shows the cached response
 * from the database first, then always sends a network request whose success saves the response
 * and rebuilds the adapter. The radio tabs and the ViewPager keep each other in step, because tab
 * button IDs equal page positions.
 */
package com.zenbefen.android.wuxiwireless.live;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.DataBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LiveFragment extends BaseFragment {
	private RadioGroup mRadioGroup;
	private ImageView mCursorBtn;
	private FrameLayout mTagLayout;
	private ViewPager mPager;
	/**
	 * Page views in pager order, TV page at index 0 and broadcast page at index 1, so each index
	 * is also a tab ID and a handler message code.
	 */
	List<View> views = new ArrayList<View>();
	
	
	private XListView mTVList;
	private LinearLayout mTVRequsetLayout;
	private LinearLayout mTVFailedLayout;
	
	private XListView mBCList;
	private LinearLayout mBCRequsetLayout;
	private LinearLayout mBCFailedLayout;
	
	private String url;
	
	private BCAdapter mBCAdapter;
	private TVAdapter mTVAdapter;
	
	private ArrayList<Serializable> tv_items;
	private ArrayList<Serializable> bc_items;
	
	
	/**
	 * Position of the currently selected page, starting at 0 because the TV tab is checked first;
	 * onPageSelected uses it to shrink the previous tab's text.
	 */
	private int oldIndex;
	private String[] tags = {"电视", "广播"};
	/**
	 * Tab buttons indexed by page position, filled by setTags; onPageSelected reads it, so setTags
	 * must run before any page change.
	 */
	private ArrayList<RadioButton> childs;
	
	public LiveFragment() {
		super();
	}

	public LiveFragment(String title) {
		super(title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		mInflater = inflater;
		mContentView = inflater.inflate(R.layout.live, null);

		// Order matters: getViews creates the pager and lists that setListeners attaches to, and
		// setTags needs both before it sets the pager adapter and starts the first TV load.
		initBaseViews();
		getViews();
		setListeners();
		setTags();
		return mContentView;
	}
	
	@Override
	public void left2Right() {
		// Passes the gesture to the base class only when the pager is missing or the TV page is
		// showing, so a swipe on the broadcast page turns the page instead.
		if (mPager == null || mPager.getCurrentItem() == 0) {
			super.left2Right();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs after LiveBCDetailActivity returns; if the stored play state is "playing" or
		// "play", it moves the headphone marker to the stored live_play_id and redraws the rows.
		if ("playing".equals(mSharedPreferenceService.get("broadcast_play", ""))
				|| "play".equals(mSharedPreferenceService.get("broadcast_play", ""))) {
			if (mBCAdapter != null) {
				mBCAdapter.setSelectedId(mSharedPreferenceService.get("live_play_id", ""));
				mBCAdapter.notifyDataSetInvalidated();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getViews() {
		mRadioGroup = (RadioGroup) mContentView.findViewById(R.id.live_tag_group);
		mCursorBtn = (ImageView) mContentView.findViewById(R.id.cursor_btn);
		mTagLayout = (FrameLayout) mContentView.findViewById(R.id.tag_layout);

		mPager = (ViewPager) mContentView.findViewById(R.id.pager);
		
		// Both pages inflate the same live_list layout, so each page has its own list, loading
		// view and failure view, found from its own root.
		View mTVView = mInflater.inflate(R.layout.live_list, null);
		mTVList = (XListView) mTVView.findViewById(R.id.list_view);
		mTVRequsetLayout = (LinearLayout) mTVView.findViewById(R.id.request_layout);
		mTVFailedLayout = (LinearLayout) mTVView.findViewById(R.id.loading_failure_layout);

		views.add(mTVView);
		
		View mBCView = mInflater.inflate(R.layout.live_list, null);
		mBCList = (XListView) mBCView.findViewById(R.id.list_view);
		mBCRequsetLayout = (LinearLayout) mBCView.findViewById(R.id.request_layout);
		mBCFailedLayout = (LinearLayout) mBCView.findViewById(R.id.loading_failure_layout);

		views.add(mBCView);
	}

	private void setListeners() {
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is a page index because setTags gives the buttons IDs 0 and 1.
				mPager.setCurrentItem(checkedId);
			}
		});
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The guard skips reselecting the current page. When a tab tap moved the pager,
				// setChecked here hits an already-checked button, so the two listeners do not
				// loop.
				if (oldIndex != position) {
					childs.get(position).setChecked(true);
					childs.get(position).setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
					childs.get(oldIndex).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
					oldIndex = position;
					switch (position) {
						case 0:
							// Loading is scheduled only while the page has no adapter, and
							// setTVData/setBCData create one only for a non-empty list; an empty
							// or failed load leaves it null, so the next visit tries again.
							if (mTVAdapter == null) {
								// The message code is the position, which mLoadDataHandler maps to
								// the matching cached-then-network loader.
								mLoadDataHandler.sendEmptyMessageDelayed(position, 500L);
							}
							break;
						case 1:
							if (mBCAdapter == null) {
								mLoadDataHandler.sendEmptyMessageDelayed(position, 500L);
							}
							break;
						default:
							break;
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		mTVList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				loadTVData();
			}

			@Override
			public void onLoadMore() {
				
			}
		});
		
		mBCList.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				loadBCData();
			}
			
			@Override
			public void onLoadMore() {
				
			}
		});
		
		//TV item 点击事件
		mTVList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
				Intent intent = new Intent(getActivity(), LiveTVDetailActivity2.class);
				// The extra is the item ID as a decimal string, taken from the adapter's
				// getItemId, which parses the bean's data ID.
				intent.putExtra("id", id+"");
				getActivity().startActivity(intent);
			}
		});
		
		//BC item 点击事件
		mBCList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), LiveBCDetailActivity.class);
				intent.putExtra("id", (id + ""));
				// Started for a result, unlike the TV detail, so onActivityResult can update the
				// playing marker when the user comes back.
				startActivityForResult(intent, 0);
			}
		});
		
		mTVFailedLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping the failure view retries: it brings the loading view back, hides the
				// failure view and sends the request again.
				mTVRequsetLayout.setVisibility(View.VISIBLE);
				mTVFailedLayout.setVisibility(View.GONE);
				loadTVData();
			}
		});
		
		mBCFailedLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mBCRequsetLayout.setVisibility(View.VISIBLE);
				mBCFailedLayout.setVisibility(View.GONE);
				loadBCData();
			}
		});		
	}

	private void setTags() {
		mRadioGroup.removeAllViews();
		// Each of the two tabs and the sliding cursor is half the screen width, e.g. 540 px each
		// when Variable.WIDTH is 1080.
		int width = Variable.WIDTH / 2;
		childs = new ArrayList<RadioButton>();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
		mCursorBtn.setLayoutParams(lp);

		// The loop bound matches the two entries in tags and the two pages in views.
		for (int i = 0; i < 2; i++) {
			RadioButton rb = (RadioButton) mInflater.inflate(R.layout.tag_item, null);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
			rb.setLayoutParams(params);
			mRadioGroup.addView(rb);
			childs.add(rb);
			// The ID is set to the loop index so that onCheckedChanged can pass it straight to
			// setCurrentItem.
			rb.setId(i);
			rb.setText(tags[i]);
		}

		childs.get(0).setChecked(true);
		// Selected tab text is 17 sp and the others are 15 sp; onPageSelected keeps the same two
		// sizes.
		childs.get(0).setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
		
		mTagLayout.setVisibility(View.VISIBLE);
		mPager.setAdapter(new MyPagerAdapter(views));
		
		loadTVDataFromDB();
	}
	
	private void loadTVDataFromDB(){
		// url is a shared field that both the TV and broadcast loaders write. The success
		// callbacks save under the URL they asked for.
		url = Util.getUrl("channel.php?node_id=1", null);
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		
		// A cached bean hides the loading view and shows its saved time and data at once; the
		// network request below still runs and replaces the list on success.
		if(bean != null){
			mTVList.setRefreshTime(bean.getSave_time());
			mTVRequsetLayout.setVisibility(View.GONE);
			try {
				// If parsing throws, tv_items keeps its earlier value, and setTVData shows it
				// again or does nothing if it is null.
				tv_items = JsonUtil.getDataJsonArrayList(bean.getData());
			} catch (Exception e) {
				e.printStackTrace();
			}
			setTVData();
		}
		loadTVData();
	}
	
	private void loadTVData(){
		url = Util.getUrl("channel.php?node_id=1", null);
		final String tvUrl = url;
		// With no connection only a toast is shown; the request is still sent, and its error
		// callback does the cleanup.
		if(!Util.isConnected()){
			showToast(R.string.no_connection);
		}
		
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String response) {
				mTVRequsetLayout.setVisibility(View.GONE);
				mTVList.stopRefresh();
				mTVList.setRefreshTime(System.currentTimeMillis() + "");
				Util.save(fdb, DBListBean.class, response, tvUrl);
				
				try {
					tv_items = JsonUtil.getDataJsonArrayList(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				setTVData();
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String error) {
				mTVRequsetLayout.setVisibility(View.GONE);
				mTVList.stopRefresh();
				// The error toast is shown only while connected, since the no-connection toast
				// already told the user when offline.
				if(Util.isConnected()){
					showToast(R.string.error_connection);
				}
				// The failure view appears only when nothing is showing, so a failed refresh over
				// cached data keeps the old list visible.
				if(tv_items == null || tv_items.size() <= 0){
					mTVFailedLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	private void setTVData(){
		// A null or empty list changes nothing. Otherwise a new adapter replaces the old one on
		// each successful load, and pull-to-load-more stays off because the list comes in one
		// response.
		if (tv_items != null && tv_items.size() > 0) {
			mTVFailedLayout.setVisibility(View.GONE);
			mTVAdapter = new TVAdapter(tv_items);
			mTVList.setAdapter(mTVAdapter);
			mTVList.setPullLoadEnable(false);
		}
	}
	
	private void loadBCDataFromDB(){
		url = Util.getUrl("channel.php?node_id=2", null);
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		
		if(bean != null){
			mBCList.setRefreshTime(bean.getSave_time());
			mBCRequsetLayout.setVisibility(View.GONE);
			try {
				bc_items = JsonUtil.getDataJsonArrayList(bean.getData());
			} catch (Exception e) {
				e.printStackTrace();
			}
			setBCData();
		}
		loadBCData();
	}
	
	private void loadBCData(){
		url = Util.getUrl("channel.php?node_id=2", null);
		final String bcUrl = url;
		if(!Util.isConnected()){
			showToast(R.string.no_connection);
		}
		
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String response) {
				// Saves under bcUrl, the URL captured for this request, as the TV loader does with
				// tvUrl.
				Util.save(fdb, DBListBean.class, response, bcUrl);
				mBCRequsetLayout.setVisibility(View.GONE);
				mBCList.stopRefresh();
				mBCList.setRefreshTime(System.currentTimeMillis() + "");
				try {
					bc_items = JsonUtil.getDataJsonArrayList(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				setBCData();
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String error) {
				mBCRequsetLayout.setVisibility(View.GONE);
				mBCList.stopRefresh();
				if(Util.isConnected()){
					showToast(R.string.error_connection);
				}
				if(bc_items == null || bc_items.size() <= 0){
					mBCFailedLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	private void setBCData(){
		if (bc_items != null && bc_items.size() > 0) {
			mBCFailedLayout.setVisibility(View.GONE);
			mBCAdapter = new BCAdapter(bc_items);
			mBCList.setAdapter(mBCAdapter);
			mBCList.setPullLoadEnable(false);
			// A new adapter starts with no selection, so the playing marker is restored from the
			// stored live_play_id whenever the play state is "playing" or "play".
			if ("playing".equals(mSharedPreferenceService.get("broadcast_play", ""))
					|| "play".equals(mSharedPreferenceService.get("broadcast_play", ""))) {
				if (mBCAdapter != null)
					mBCAdapter.setSelectedId(mSharedPreferenceService.get("live_play_id", ""));
			}
		}
	}
	
	//电视Adapter
	private class TVAdapter extends BaseAdapter {
		private ArrayList<Serializable> list;

		public TVAdapter(ArrayList<Serializable> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			DataBean bean = (DataBean) list.get(position);
			// Throws NumberFormatException if the data ID is not a decimal long; the click
			// listeners turn this value back into a string extra.
			return Long.parseLong(bean.getDataId());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are reused: a new row finds its child views once and keeps them in a ViewHolder
			// tag, and a reused row reads them back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.live_list_item, null);
				holder.mLogo = (ImageView) convertView.findViewById(R.id.item_logo);
				holder.mName = (TextView) convertView.findViewById(R.id.item_name);
				holder.mProgram = (TextView) convertView.findViewById(R.id.item_program);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DataBean bean = (DataBean) list.get(position);
			holder.mName.setText(bean.getName());

			StringBuilder sb = new StringBuilder();
			// Builds HTML with the start time in grey, two spaces, then the program title in blue;
			// for start time 20:00 and program News the text is <font color='#999999'>20:00
			// </font><font color='#23AEE6'>News</font>.
			sb.append("<font color='#999999'>")
					.append(bean.getCur_program_start_time() + "  ")
					.append("</font>").append("<font color='#23AEE6'>")
					.append(bean.getCur_program_program()).append("</font>");

			holder.mProgram.setText(Html.fromHtml(sb.toString()));

			ImageLoaderUtil.loadingImg(mContext, bean.getLogo(), holder.mLogo, R.drawable.default_pic_330x210);

			return convertView;
		}

	}
	
	// 广播Adapter
	private class BCAdapter extends BaseAdapter {
		private ArrayList<Serializable> list;
		/**
		 * Data ID of the channel that gets the playing headphone icon; set from the stored
		 * live_play_id by setBCData and onActivityResult.
		 */
		private String selectedId = "";

		public BCAdapter(ArrayList<Serializable> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			DataBean bean = (DataBean) list.get(position);
			return Long.parseLong(bean.getDataId());
		}

		private void setSelectedId(String id) {
			this.selectedId = id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.live_list_item, null);
				holder.mLogo = (ImageView) convertView.findViewById(R.id.item_logo);
				holder.mName = (TextView) convertView.findViewById(R.id.item_name);
				holder.mProgram = (TextView) convertView.findViewById(R.id.item_program);
				// Only broadcast rows look up the marker image; TV rows leave mMark null.
				holder.mMark = (ImageView) convertView.findViewById(R.id.video_item_mark);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DataBean bean = (DataBean) list.get(position);
			holder.mName.setText(bean.getName());
			
			StringBuilder sb = new StringBuilder();
			sb.append("<font color='#999999'>")
					.append(bean.getCur_program_start_time() + "  ")
					.append("</font>").append("<font color='#23AEE6'>")
					.append(bean.getCur_program_program()).append("</font>");

			holder.mProgram.setText(Html.fromHtml(sb.toString()));

			ImageLoaderUtil.loadingImg(mContext, bean.getLogo(), holder.mLogo, R.drawable.default_pic_330x210);

			// Each row sets its icon in both cases, so a reused row never keeps the playing icon
			// from an earlier channel.
			if (selectedId.equals(bean.getDataId())) {
				holder.mMark.setImageResource(R.drawable.live_icon_headphone_l_playing_2x);
			} else {
				holder.mMark.setImageResource(R.drawable.live_icon_headphone_l_2x);
			}

			return convertView;
		}
	}

	/**
	 * Caches a row's child views, stored as the row's tag, so reused rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView mLogo;
		TextView mName;
		TextView mProgram;
		ImageView mMark;
	}
	
	
	/**
	 * The no-argument Handler runs messages on the Looper of the thread that creates the fragment;
	 * message codes 0 and 1 are the page positions sent by onPageSelected.
	 */
	private Handler mLoadDataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// Code 0 reloads the TV page, cache first and then the network.
					loadTVDataFromDB();
					break;
				case 1:
					// Code 1 loads the broadcast page, which setTags never loads, so this is its
					// first load.
					loadBCDataFromDB();
					break;
				default:
					break;
			}		
		}
	};

}
