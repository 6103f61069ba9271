/*
 * Shows a row of category tabs and, under it, a pull-to-refresh list of articles for the selected
 * tab. getContentView inflates the layout and initview wires the views, then the tab list is read
 * from the local database cache and requested again from the network. A successful response is
 * cached and builds the tabs, and a failed one falls back to the cached list if there is one.
 * setMenuView makes one TextView per tab, highlights the first and loads its articles; tapping a
 * tab sets columnSign and reloads the list. loadListData pages with offset and count, and tapping
 * a row records it as read and opens NewsDetailActivity.
 */
package com.zenbefen.android.wuxiwireless.jiaoguan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.JiaoGuanInfoBean;
import com.zenbefen.android.library.basewx.bean.TagBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.ReadedUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.news.NewsDetailActivity;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.db.FinalDb;

public class JiaoGuanInfoFragment extends BaseFragment {

	private RelativeLayout mContentView;
	private Context mContext;
	private LinearLayout mRequestLayout, mLoadingFailureLayout;
	private LinearLayout scrollView;// 菜单
	private XListView listView;// 列表
	private List<TagBean> menuList;// 菜单数据
	private JiaoGuanInfosAdapter dataAdapter;
	private List<JiaoGuanInfoBean> dataList = new ArrayList<JiaoGuanInfoBean>();
	TextView mTitleTv;
	/**
	 * Keys are the tab index as a string ("0", "1", …) and values are the tab views; each view's
	 * id equals the same index, which lets a click be mapped back to columnSign.
	 */
	private Map<String, TextView> mapBt = new HashMap<String, TextView>();
	private String columnID;
	private int sizeOfText;
	/**
	 * Index into menuList of the selected tab; refresh, load-more and the retry layout all read
	 * it, so menuList must be filled before any of them fire.
	 */
	private int columnSign = 0;
	/**
	 * Page size: sent as the request count, and also the threshold for enabling pull-to-load-more.
	 */
	private final int DETAULT_COUNT = 20;
	private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());


	public JiaoGuanInfoFragment() {
	}

	/**
	 * sizeOfText is passed to TextView.setTextSize(float), so it is read in sp units.
	 */
	public JiaoGuanInfoFragment(Context context, FinalDb fdb, String columnID,int sizeOfText) {
		mContext = context;
		this.fdb = fdb;
		this.columnID = columnID;
		this.sizeOfText = sizeOfText;
	}
	@Override
	protected View getContentView(LayoutInflater inflater) {
		// With the no-argument constructor no context was stored, so the hosting activity is used.
		if (mContext == null) {
			mContext = getActivity();
		}
		mContentView = (RelativeLayout) inflater.inflate(R.layout.jiaoguan_info, null, false);
		
		actionBar.setVisibility(View.GONE);
		initview();
		
		return mContentView;
	}
	private void initview() {
		
		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry reloads the first page of the currently selected tab.
				loadListData(menuList.get(columnSign).getId(), false);
			}
		});
		scrollView = (LinearLayout) mContentView.findViewById(R.id.title_menu);
		
		dataAdapter = new JiaoGuanInfosAdapter(mContext);
		listView = (XListView) mContentView.findViewById(R.id.data_listview);
		listView.setDividerHeight(Util.dip2px(mContext, 6));
		listView.setAdapter(dataAdapter);
		// Load-more stays off until a response brings a full page.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				loadListData(menuList.get(columnSign).getId(), false);
			}

			@Override
			public void onLoadMore() {
				loadListData(menuList.get(columnSign).getId(), true);
			}
		});
		
		// Runs last, so the list view and adapter exist before any network callback touches them.
		getMenuDataFromDB();
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		// mTitleTv is the title of the last tapped row, set in the adapter's click handler; it is
		// recoloured as read on return from the detail screen, without waiting for the list to
		// rebind.
		if (mTitleTv != null) {
			mTitleTv.setTextColor(mContext.getResources().getColor(R.color.list_item_after_click));
		}
	}
	/**
	 * 取出栏目数据
	 */
	private void getMenuDataFromDB(){
		if(!Util.isConnected()){
			showToast(R.string.no_connection);
		}
		
		// The same URL is the cache key here and in getMenuDataFromNet, so the lookup finds what
		// the network callback saved.
		String url = Util.getUrl("trafficManage_column.php", null)+"&fid="+columnID;
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		// Only fills menuList; tabs are built later, by the network success callback or, on
		// failure, by the error callback.
		if(bean != null){
			menuList = JsonUtil.getTagBeanList(bean.getData());
		}
		// Always asks the network, even when a cached menu was found.
		getMenuDataFromNet();
	}
	
	/**
	 * 从网络请求栏目数据
	 */
	private void getMenuDataFromNet(){
		if(!Util.isConnected()){
			showToast(R.string.no_connection);
		}
		final String url = Util.getUrl("trafficManage_column.php", null) + "&fid="+columnID;
	
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String resultJson) {
				// A non-null body is cached under the request URL before it is parsed.
				if(resultJson != null){
					Util.save(fdb, DBListBean.class, resultJson, url);
					menuList = JsonUtil.getTagBeanList(resultJson);
					setMenuView();
				}
				
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String error_msg) {
				// Falls back to the list loaded from the cache; with no cache, no tabs are built.
				if(menuList != null){
					setMenuView();
				}
			}
		});
	}
	
	
	/**
	 * 设置菜单栏目
	 */
	private void setMenuView(){
		scrollView.removeAllViews();
		if(menuList != null && menuList.size() > 0){
			int menuCount = menuList.size();
			for(int i = 0; i < menuCount; i++){
				TextView bt = new TextView(mContext);
				LinearLayout.LayoutParams btparams;
				// Fewer than five tabs share the screen width, e.g. WIDTH 720 with 3 tabs gives
				// (720 - 2*6 - 10)/3 = 232 px each; five or more tabs each get (720 - 28)/4 = 173
				// px.
				if (menuCount < 5) {
					btparams = new LinearLayout.LayoutParams( (Variable.WIDTH-(menuCount - 1) *6 - 10)/menuCount, LinearLayout.LayoutParams.MATCH_PARENT);
				}else {
					btparams = new LinearLayout.LayoutParams((Variable.WIDTH - 28) / 4, LinearLayout.LayoutParams.MATCH_PARENT);
				}

				btparams.setMargins(0, 0, Util.dip2px(mContext, 5), 0);
				bt.setLayoutParams(btparams);
				if (i == 0) {
					bt.setTextColor(Color.parseColor("#ffffff"));
					bt.setBackgroundColor(getResources().getColor(R.color.main_color));
				}else {
					bt.setTextColor(Color.parseColor("#999999"));
					bt.setBackgroundColor(Color.parseColor("#cdcdcd"));
				}

				bt.setTextSize(sizeOfText);
				bt.setGravity(Gravity.CENTER);
				bt.setSingleLine(true);
				// The view id equals the tab index, and the click handler matches on it.
				bt.setId(i);
				bt.setText(menuList.get(i).getName());

				mapBt.put(i + "", bt);
				bt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Empties the visible list right away, before the new tab's data arrives.
						dataList.clear();
						dataAdapter.notifyDataSetChanged();
						// Finds the clicked tab's index by comparing view ids with the map
						// entries.
						for (String k : mapBt.keySet()) {
							if (v.getId() == mapBt.get(k).getId()) {
								columnSign = Integer.parseInt(k);
							}
						}

						// Resets every tab to the unselected colours first, so only the clicked
						// one ends up highlighted.
						for (TextView bbt : mapBt.values()) {
							bbt.setTextColor(Color.parseColor("#999999"));
							bbt.setBackgroundColor(Color.parseColor("#cdcdcd"));
						}
						TextView selectedBt = (TextView) v;
						selectedBt.setTextColor(Color.parseColor("#ffffff"));
						selectedBt.setBackgroundColor(getResources().getColor(R.color.main_color));
						loadListData(menuList.get(columnSign).getId(), false);
						listView.setPullLoadEnable(false);
					}
				});

				scrollView.addView(bt);
			}
			// Loads the first tab, the one highlighted above.
			loadListData(menuList.get(0).getId(), false);
		}
	}
	/**
	 * 获取车讯列表文章信息
	 */
	private void loadListData(String columnId,final boolean isLoadMore){
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		// The refresh spinner is shown only for a fresh load, not for paging.
		if(!isLoadMore){
			listView.showRefreshProgress((int)(60 * Variable.DESITY));
		}
		// A fresh load starts at 0; load-more starts after the rows already shown, e.g. 20 rows
		// gives offset=20&count=20 for the next page.
		int offset=0;
		if (isLoadMore) {
			offset = dataAdapter.getCount();

		}
		String url = Util.getUrl("trafficManage_news.php", null) +
				"&column_id=" + columnId +
				"&offset=" + offset +
				"&count=" + DETAULT_COUNT;
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String resultJson) {
				listView.stopRefresh();
				listView.stopLoadMore();
				// An empty body is treated like an error and shows the retry layout.
				if(!TextUtils.isEmpty(resultJson)){
					dataList = JsonUtil.getJiaoGuanInfoBeanList(fdb, resultJson);
					if(isLoadMore){
						// Load-more adds to the adapter's rows; a fresh load replaces them with
						// the parsed page.
						dataAdapter.appendList(dataList);
					}else {
						dataAdapter.setList(dataList);
					}
					// A full page of 20 implies there may be more; a short page, e.g. 12, turns
					// load-more off.
					listView.setPullLoadEnable(dataList.size() >= DETAULT_COUNT);
					listView.setRefreshTime(""+System.currentTimeMillis());

					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.GONE);
				}else {
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error_msg) {
				// Hides the loading layout and shows the tappable retry layout.
				listView.stopRefresh();
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.VISIBLE);
			}
		});

	}
	//适配器
	private class JiaoGuanInfosAdapter extends BaseAdapter {

		/**
		 * setList swaps in the given list object, and appendList adds to whichever list is
		 * current.
		 */
		private List<JiaoGuanInfoBean> jiaoGuanInfosList;
		private LayoutInflater mInflater;
		private Context mContext;

		public JiaoGuanInfosAdapter(Context context) {
			this.mContext = context;
			this.jiaoGuanInfosList = new ArrayList<JiaoGuanInfoBean>();

			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			return jiaoGuanInfosList.size();
		}

		public void appendList(List<JiaoGuanInfoBean> list){
			jiaoGuanInfosList.addAll(list);
			notifyDataSetChanged();
		}
		public void setList(List<JiaoGuanInfoBean> list){
			jiaoGuanInfosList = list;
			notifyDataSetChanged();
		}
		@Override
		public Object getItem(int position) {

			return jiaoGuanInfosList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.jiaoguan_info_list_item, null);

				holder.jiaoGuanInfo = (TextView) convertView.findViewById(R.id.jiaoguan_info_item_tv1);

				holder.preview = (ImageView) convertView.findViewById(R.id.item_img);
				holder.markView = (TextView) convertView.findViewById(R.id.item_marks);
				holder.isVideo = (ImageView) convertView.findViewById(R.id.item_is_video);
				holder.jiaoguan_info_item_layout = (LinearLayout) convertView.findViewById(R.id.jiaoguan_info_item_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final JiaoGuanInfoBean bean = jiaoGuanInfosList.get(position);


			if (!TextUtils.isEmpty(bean.getInfoTitle())) {
				holder.jiaoGuanInfo.setText(bean.getInfoTitle());
			}
			// A row counts as read if its bean says so or its id is in the global READED_ITEM_IDS
			// collection.
			if (bean.isRead()||Variable.READED_ITEM_IDS.contains(bean.getId())) {
				holder.jiaoGuanInfo.setTextColor(mContext.getResources().getColor(R.color.list_item_after_click));
			} else {
				holder.jiaoGuanInfo.setTextColor(0xff333333);
			}

			// Thumbnail is requested at 80×50 dp, converted to pixels with the screen density.
			ImageLoaderUtil.loadingImg(mContext, bean.getImg_url(), holder.preview, (int)(80 * Variable.DESITY), (int)(50 * Variable.DESITY));
			setModelImage(holder, bean.getModule_id(), bean.getOutlink());
			holder.jiaoguan_info_item_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stored so onResume can recolour this title after the detail screen closes.
					mTitleTv = (TextView) v.findViewById(R.id.jiaoguan_info_item_tv1);
					// The read-state save is posted to the current thread's queue, so it runs
					// after this click handler, including startActivity, has returned.
					new Handler().post(new Runnable() {

						@Override
						public void run() {

							ReadedUtil.saveReaded(fdb, "news", bean.getId());
						}
					});
					Intent in = new Intent(JiaoGuanInfosAdapter.this.mContext , NewsDetailActivity.class);
					in.putExtra("id",bean.getId());
					startActivity(in);
				}
			});

			return convertView;
		}
		/**
		 * 根据类型设置mark
		 *
		 * @param holder
		 */
		private void setModelImage(ViewHolder holder, String bundle_id, String outlink) {
			if (bundle_id != null) {
				if (bundle_id.startsWith("news")) {
					holder.isVideo.setVisibility(View.GONE);
					holder.markView.setVisibility(View.GONE);
				} else if (bundle_id.startsWith("vod")) {
					holder.markView.setVisibility(View.VISIBLE);
					holder.markView.setText("视频");
					holder.isVideo.setVisibility(View.VISIBLE);
				} else if (bundle_id.startsWith("tuji")) {
					holder.isVideo.setVisibility(View.GONE);
					holder.markView.setVisibility(View.VISIBLE);

					holder.markView.setText("图览");
				} else if (bundle_id.startsWith("special")) {
					holder.isVideo.setVisibility(View.GONE);
					holder.markView.setVisibility(View.VISIBLE);

					holder.markView.setText("专题");
				} else if (bundle_id.startsWith("live")) {
					holder.isVideo.setVisibility(View.GONE);
					holder.markView.setVisibility(View.VISIBLE);

					holder.markView.setText("直播");
				} else if (bundle_id.startsWith("read")) {
					holder.isVideo.setVisibility(View.GONE);
					holder.markView.setVisibility(View.VISIBLE);
					holder.markView.setText("阅读");
				} else {
					holder.isVideo.setVisibility(View.GONE);
					holder.markView.setVisibility(View.GONE);
				}

			}
		}

		class ViewHolder {
			TextView jiaoGuanInfo,JiaoGuanTime,markView;
			ImageView preview;
			ImageView isVideo;
			LinearLayout jiaoguan_info_item_layout;
		}
	}
}
