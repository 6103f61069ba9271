/*
 * Shows the government-affairs section as a row of tags over swipeable pages, each page a
 * pull-to-refresh news list for one column, except the last page, which holds a radio-button strip
 * over a second pager of sub-column lists. Startup runs getContentView, then loadTagFromDB after a
 * 200 ms delay, then loadTagFromNet, then setTagToView, which builds the pages and loads the first
 * column. Each list load reads the cache first (loadDataListFromDB) and then the network
 * (loadDataListFromNet). Each reply is routed back to its column through url_idMap, because the
 * callbacks only know their URL. The maps of lists, overlays and adapters are shared by top-level
 * and sub-column pages, and the fields id and mListView name the column that refresh and load-more
 * act on.
 */
package com.zenbefen.android.wuxiwireless.gov;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.NewsBean;
import com.zenbefen.android.library.basewx.bean.TagBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.ReadedUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.widget.tab_viewpager.TagViewPagerLayout2;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.adapter.NavigationAdapter;
import com.zenbefen.android.wuxiwireless.live.MyPagerAdapter;
import com.zenbefen.android.wuxiwireless.utils.ColumnTool;
import com.zenbefen.android.wuxiwireless.utils.WUtil;
import com.zenbefen.android.wuxiwireless.views.BusViewPager;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Registers itself with the tag pager in initView, so page switches arrive in
 * onPageChangeListener.
 */
public class GovernmentFragment extends BaseFragment implements
		TagViewPagerLayout2.OnViewPagerScrollListener {

	private TagViewPagerLayout2 mTagViewPager;
	/**
	 * Page views in tag_list order; NewsViewPagerAdapter reads its count and pages straight from
	 * this list, so it is cleared and refilled whenever the tags are rebuilt.
	 */
	private List<View> mViews = new ArrayList<View>();
	/**
	 * Top-level columns from the last parsed column reply; cached tags are parsed into it first so
	 * they can serve as a fallback when the network request fails.
	 */
	private ArrayList<TagBean> tag_list = new ArrayList<TagBean>(); 

	/**
	 * These three maps are keyed by column id and hold each top-level or sub-column page's list
	 * and its loading and failure overlays.
	 */
	private Map<String, XListView> mXListViewMap = new HashMap<String, XListView>();
	private Map<String, LinearLayout> mRequestLayoutMap = new HashMap<String, LinearLayout>();
	private Map<String, LinearLayout> mFailureLayoutMap = new HashMap<String, LinearLayout>();
	
	
	// 政务

	private ArrayList<TagBean> column_list = new ArrayList<TagBean>(); //二级
	/**
	 * Maps a request URL to its column id, so asynchronous callbacks, which capture only the URL,
	 * can find their column's views; a column's list URL and load-more URLs all map to the same
	 * id.
	 */
	private Map<String, String> url_idMap = new HashMap<String, String>();
	/**
	 * Column id to the current list adapter; a missing entry means the column has shown no data
	 * yet, which triggers a load on page switch, and the adapter's row count is the load-more
	 * offset.
	 */
	private Map<String, BaseAdapter> adapterMap = new HashMap<String, BaseAdapter>();
	/**
	 * Keyed by list URL; true once that column shows data from cache or network, so a later
	 * network failure keeps the data instead of showing the failure overlay.
	 */
	private Map<String, Boolean> isFromDBByUrlMap = new HashMap<String, Boolean>();

	/**
	 * Sub-column buttons; each button's id is its index, so a checked id is also an index into
	 * column_list, btns and the inner pager.
	 */
	private ArrayList<RadioButton> btns;
	/**
	 * Index of the previously checked sub-column button, used for the scroll offset in
	 * scrollHorizontalScrollView.
	 */
	private int oldPosition = 0;
	
	
	/**
	 * Column id of the page currently shown; MyListener reads it only when its delayed message
	 * fires, so refresh and load-more act on whichever column is current at that moment.
	 */
	private String id;
	private List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());
	/**
	 * List of the current column, reassigned on page and sub-column switches; loadDataListFromDB
	 * shows its refresh spinner on this list.
	 */
	private XListView mListView;
	private LayoutInflater mInflater;
	
	

	/**
	 * Views of the last top-level page, found in setTagToView and used only by the sub-column
	 * code.
	 */
	private RadioGroup mGroup;
	private BusViewPager mPager;
	private HorizontalScrollView mGroupLayout;
	private LinearLayout mRequsetLayout, mLoadingLayout;
	
	
	public GovernmentFragment() {
		super();
	}

	public GovernmentFragment(String name) {
		super(name);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		// Kept so pages and rows can be inflated later, outside this call.
		mInflater = inflater;
		mContentView = inflater.inflate(R.layout.gov_layout, null);
		initBaseViews();
		initView();
		setListener();
		// Tag loading is delayed by 200 ms through a Handler, so it runs after this method has
		// returned the content view.
		loadTagDelay();
		return mContentView;
	}
	

	@Override
	public void left2Right() {
		// Hands the gesture to the base class only when the tag pager is absent or on its first
		// page; on later pages it is dropped here.
		if (mTagViewPager == null || mTagViewPager.getCurrentPisition() == 0) {
			super.left2Right();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Keeps the application context rather than the activity; this is the context the
		// adapters, resources and image loader receive.
		mContext = activity.getApplicationContext();
	}

	private void initView() {
		mTagViewPager =(TagViewPagerLayout2)mContentView.findViewById(R.id.tagViewPager);
		mTagViewPager.setOnViewPagerScrollListener(this);
	}
	
	private void setListener() {
		// Retries a failed column-list load: it shows the loading overlay again and repeats the
		// network request.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadTagFromNet();
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 从数据库读取栏目信息
	 */
	private void loadTagFromDB() {
		// The same URL serves as the cache key here and as the request URL in loadTagFromNet.
		String url = Util.getUrl("zw_column.php", null);
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		try {
			if (bean != null) {
				// Cached tags are only parsed here, not shown; loadTagFromNet uses them if its
				// request fails. A parse error is logged and leaves tag_list as it was.
				tag_list = JsonUtil.getTagBeanList(bean.getData());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The network request runs whether or not the cache held data.
		loadTagFromNet();
	}

	private void loadTagFromNet() {
		String url = Util.getUrl("zw_column.php", null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {

				try {
					// The raw reply is cached before it is parsed, so a reply that fails to parse
					// is still stored and read back by the next loadTagFromDB.
					Util.save(fdb, DBListBean.class, response, url);
					tag_list = JsonUtil.getTagBeanList(response);
					NavigationAdapter adapter = new NavigationAdapter(mContext, tag_list);
					mTagViewPager.setTagAdapter(adapter);
					setTagToView(tag_list);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				if (getActivity() != null) {
				
					// The toast text depends on whether there is any connection at all.
					if (!Util.isConnected()) {
						showToast(getResources().getString(R.string.no_connection));
					}else {
						showToast(getResources().getString(R.string.error_connection));
					}
					
					// Falls back to the tags read from cache; with none, the overlay switches from
					// loading to failure, and clicking the failure overlay retries.
					if (tag_list.size()>0) {

						NavigationAdapter adapter = new NavigationAdapter(mContext, tag_list);
						mTagViewPager.setTagAdapter(adapter);
						setTagToView(tag_list);
					}else {
						
						mRequestLayout.setVisibility(View.GONE);
						mLoadingFailureLayout.setVisibility(View.VISIBLE);
					}
					
				}
			}
		});

	}

	/**
	 * 从数据库加载栏目某条数据
	 */
	private void loadDataListFromDB(String id) {
		
		// Same URL as in loadDataListFromNet, so the cached entry is the last network reply for
		// this column.
		String url = Util.getUrl("zw_list.php?column_id=" + id, null);
		url_idMap.put(url, id);
		
		// url_idMap was just filled, so these look-ups resolve to the given id.
		LinearLayout mFailureLayout = mFailureLayoutMap.get(url_idMap.get(url));
		LinearLayout mRequestLayout = mRequestLayoutMap.get(url_idMap.get(url));
		
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (bean != null) {
			// Cached rows are shown at once, with the stored save time as the refresh label; the
			// network request below then replaces them.
			showListData(url, bean.getData(), bean.getSave_time(), true);
			isFromDBByUrlMap.put(url, true);
			
			// The spinner goes on whichever list the field mListView currently references, not on
			// the list looked up for this URL.
			mListView
					.showRefreshProgress((int) (60 * Variable.DESITY));
			mFailureLayout.setVisibility(View.GONE);
			mRequestLayout.setVisibility(View.GONE);
			
		} else {
			
			// Without a cache entry, the loading overlay stays visible until the network answers.
			mFailureLayout.setVisibility(View.GONE);
			mRequestLayout.setVisibility(View.VISIBLE);
			isFromDBByUrlMap.put(url, false);
		}
		loadDataListFromNet(id);
	}

	/**
	 * 加载栏目某条数据
	 */
	private void loadDataListFromNet(String id) {
		
		String url = Util.getUrl("zw_list.php?column_id=" + id, null);
		url_idMap.put(url, id);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				if (getActivity() != null) {
					// The reply becomes the new cache entry, and the current time becomes the
					// list's refresh label.
					Util.save(fdb, DBListBean.class, response, url);
					showListData(url, response, System.currentTimeMillis()+"", false);
					isFromDBByUrlMap.put(url, true);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				if (getActivity() != null) {
				
					if (!Util.isConnected()) {
						showToast(getResources().getString(R.string.no_connection));
					}else {
						showToast(getResources().getString(R.string.error_connection));
					}
					
					// Ends both the refresh and the load-more animations, because this request
					// serves both the first load and pull-to-refresh.
					XListView mListView = mXListViewMap.get(url_idMap.get(url));
					mListView.stopRefresh();
					mListView.stopLoadMore();
					
					// Only when nothing is shown yet does the failure overlay replace the loading
					// one; clicking it retries with the same column id.
					if (!isFromDBByUrlMap.get(url)) {
						
						final LinearLayout mFailureLayout = mFailureLayoutMap.get(url_idMap.get(url));
						final LinearLayout mRequestLayout = mRequestLayoutMap.get(url_idMap.get(url));
						
						mRequestLayout.setVisibility(View.GONE);
						mFailureLayout.setVisibility(View.VISIBLE);
						
						mFailureLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								mRequestLayout.setVisibility(View.VISIBLE);
								mFailureLayout.setVisibility(View.GONE);
								loadDataListFromNet(url_idMap.get(url));
							}
						});
					}
					
				}
			}
		});
	}
	
	/**
	 * 加载栏目更多数据
	 */
	private void loadMoreListData(String id) {
		
		// The offset is the number of rows already in the column's adapter; for example, 20 loaded
		// rows request offset=20. An adapter must already be in adapterMap, which showListData
		// puts there.
		String url = Util.getUrl("news.php?column_id=" + id + "&offset=" + adapterMap.get(id).getCount(), null);
		// The load-more URL maps to the same column id, so addMoreListData finds that column's
		// list and adapter.
		url_idMap.put(url, id);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				if (getActivity() != null) {
					addMoreListData(url, response);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				if (getActivity() != null) {
				
					if (!Util.isConnected()) {
						showToast(getResources().getString(R.string.no_connection));
					}else {
						showToast(getResources().getString(R.string.error_connection));
					}
					
					// Stops only the load-more footer; the rows already shown remain.
					XListView mListView = mXListViewMap.get(url_idMap.get(url));
					mListView.stopLoadMore();
					
					
				}
			}
		});
	}
	
	
	
	@SuppressLint("CutPasteId")
	private void setTagToView(ArrayList<TagBean> tag_list) {
		
		// Publishes a non-empty tag list under the key "zhengwu" in ColumnTool's static map,
		// creating the map on first use.
		if (null != tag_list && tag_list.size() > 0) {
			if (ColumnTool.mColumnTagMap == null) {
				ColumnTool.mColumnTagMap = new HashMap<>();
			}
			ColumnTool.mColumnTagMap.put("zhengwu", tag_list);
		}
		
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		// Pages are rebuilt from scratch each time, so mViews is cleared before the adapter reads
		// it.
		mViews.clear();
		View v;
		int tagCount = tag_list.size();
		for (int i = 0; i < tagCount; i++) {
			TagBean bean = tag_list.get(i);
			String id = bean.getId();
			v = mInflater.inflate(R.layout.tag_viewpager_layout, null);
			XListView mListView = (XListView) v.findViewById(R.id.tag_listView);
			LinearLayout mRequestLayout = (LinearLayout)v.findViewById(R.id.request_layout);
			LinearLayout mFailureLayout = (LinearLayout)v.findViewById(R.id.loading_failure_layout);
			
			// Only the first page gets MyListener here; other pages get one when
			// onPageChangeListener selects them.
			if (i == 0) {
				this.mListView = mListView;
				this.mListView.setXListViewListener(new MyListener());
			}
			
			// The last page's view is replaced by the sub-column layout, while the map entries
			// below for this id still take the list and overlays found in the tag_viewpager_layout
			// inflated above.
			if (i == (tagCount-1)) {
				v = mInflater.inflate(R.layout.metro_information, null);
				mGroupLayout = (HorizontalScrollView) v.findViewById(R.id.metro_information_group_layout);
				mGroup = (RadioGroup)v.findViewById(R.id.metro_information_group);
				mPager = (BusViewPager)v.findViewById(R.id.metro_information_pager);
				mRequsetLayout = (LinearLayout) v.findViewById(R.id.request_layout);
				mLoadingLayout = (LinearLayout)v.findViewById(R.id.loading_failure_layout);
			}
			
			mXListViewMap.put(id, mListView);
			mRequestLayoutMap.put(id, mRequestLayout);
			mFailureLayoutMap.put(id, mFailureLayout);
			mViews.add(v);
		}
		
		NewsViewPagerAdapter adapter = new NewsViewPagerAdapter();
		mTagViewPager.setViewPagerAdapter(adapter);
		mTagViewPager.mViewPager.setCurrentItem(mCIndex);
		
		// The first column's list loads right away, without a page-change event, and id marks that
		// column as current.
		TagBean bean = tag_list.get(0);
		id = bean.getId();
		loadDataListFromDB(bean.getId());
	}

	/**
	 * Delays each refresh or load-more by 200 ms, then acts on the field id as it stands when the
	 * message is handled.
	 */
	private class MyListener implements XListView.IXListViewListener{

		@Override
		public void onRefresh() {
			new Handler() {
				public void handleMessage(android.os.Message msg) {
					loadDataListFromNet(id);
				};
			}.sendEmptyMessageDelayed(0, 200);
		}

		@Override
		public void onLoadMore() {
			new Handler() {
				public void handleMessage(android.os.Message msg) {
					loadMoreListData(id);
				};
			}.sendEmptyMessageDelayed(0, 200);
		}
		
	}
	
	/**
	 * 显示新闻列表数据
	 * @param isFromDB 是否为从数据库取出的数据
	 */
	private void showListData(String url, String data, String refresh_time, boolean isFromDB) {
		// Both look-ups go through url_idMap, so the loader that fetched the data must already
		// have registered this URL.
		XListView mListView = mXListViewMap.get(url_idMap.get(url));
		LinearLayout mRequestLayout = mRequestLayoutMap.get(url_idMap.get(url));
		try {
			ArrayList<NewsBean> data_list = JsonUtil.getNewsBeanList(
					fdb, data);
			// Every full load replaces the adapter with a new one, so a refresh discards rows
			// added by load-more; the new adapter is recorded under the column id.
			NewsAdapter adapter = new NewsAdapter(data_list);
			mListView.setAdapter(adapter);
			adapterMap.put(url_idMap.get(url), adapter);
			mListView.setRefreshTime(refresh_time);
			mListView.stopRefresh();
			mRequestLayout.setVisibility(View.GONE);

			// An empty result turns off pull-to-load-more.
			if (null != data_list && data_list.size() < 1) {
				mListView.setPullLoadEnable(false);
			} 

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 添加更多数据 list
	 */
	private void addMoreListData(String url, String data) {
		XListView mListView = mXListViewMap.get(url_idMap.get(url));
		try {
			ArrayList<NewsBean> more_data_list = JsonUtil.getNewsBeanList(
					fdb, data);
			// Appends to the adapter stored by showListData; the cast holds because showListData
			// is the only method that puts into adapterMap.
			NewsAdapter adapter = (NewsAdapter) adapterMap.get(url_idMap.get(url));
			adapter.addMoreData(more_data_list);
			mListView.stopLoadMore();

			// An empty page marks the end of the column and disables further load-more.
			if (null != more_data_list && more_data_list.size() < 1) {
				mListView.setPullLoadEnable(false);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Serves the prebuilt views in mViews rather than creating pages, so the pager only attaches
	 * and detaches them and never recreates them.
	 */
	private class NewsViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			return v == o;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// After mViews is rebuilt with fewer pages, a stale position falls back to removing
			// the object the pager passed in.
			if (position < mViews.size()) {
				((ViewPager) container).removeView(mViews.get(position));
			} else {
				((ViewPager) container).removeView((View) object);
			}

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = mViews.get(position);
			// A view already attached to a parent is only logged, not added, but it is still
			// returned as the page key.
			if (v.getParent() != null) {
				Log.e("debug", "v.getParent():" + v.getParent().getClass().getSimpleName());
			} else {
				((ViewPager) container).addView(v, 0);
			}
			return v;
		}
	}

	

	/**
	 * Builds list rows from NewsBean items; the list passed in is held as is, and addMoreData
	 * appends to that same list.
	 */
	private class NewsAdapter extends BaseAdapter {

		private ArrayList<NewsBean> list = null;

		public NewsAdapter(ArrayList<NewsBean> list) {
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

		public void addMoreData(ArrayList<NewsBean> list) {
			this.list.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			
			// Recycled rows keep their holder in the view tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.news_list_item, null);

				holder.preview = (ImageView) convertView.findViewById(R.id.item_img);
				holder.markView = (TextView) convertView.findViewById(R.id.item_marks);
				holder.isVideo = (ImageView) convertView.findViewById(R.id.item_is_video);
				holder.title = (TextView) convertView.findViewById(R.id.item_title);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final NewsBean bean = list.get(position);
			holder.title.setText(bean.getTitle());

			setModelImage(holder, bean.getModule_id(), bean.getOutlink());

			// A row counts as read if the bean says so or if its id is in the shared set
			// Variable.READED_ITEM_IDS.
			if (bean.isRead()
					|| Variable.READED_ITEM_IDS.contains(bean.getId())) {
				/**
				 * 已阅读新闻颜色
				 */
				holder.title.setTextColor(mContext.getResources().getColor(R.color.list_item_after_click));
			} else {
				// Unread titles get a fixed opaque ARGB color, set explicitly because a recycled
				// row may still carry the read color.
				holder.title.setTextColor(0xff333333);
			}

			ImageLoaderUtil.loadingImg(mContext, bean.getImgUrl(),
					holder.preview, Util.toDip(80), Util.toDip(50));

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Remembers the clicked title so onResume can recolor it as read after the
					// user returns.
					mTitleTv = (TextView)v.findViewById(R.id.item_title);
					// The read mark is posted to the main looper, so it is saved after this click
					// handler, including the goWhich navigation call, has finished.
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							ReadedUtil.saveReaded(fdb, "news", bean.getId());
						}
					});
					WUtil.goWhich(mContext, bean.getId(), bean.getTitle(),bean.getModule_id(), bean.getOutlink());
				}
			});

			return convertView;
		}

		/**
		 * 判断是视频还是普通新闻
		 */
		private void setModelImage(ViewHolder holder, String bundle_id,
				String outlink) {

			// The badge depends on the prefix of the module id, and only "vod" shows the video
			// icon; a null id changes nothing, so a recycled row keeps its previous badge state.
			if (null != bundle_id) {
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
	}

	/**
	 * Holder stored in each row's tag by NewsAdapter.getView.
	 */
	static class ViewHolder {
		ImageView preview, isVideo;
		TextView markView, title;
	}

	
	/**
	 * Fetches the sub-columns each time the last page is selected; both outcomes hide the loading
	 * overlay, and a failure shows the last page's failure layout.
	 */
	private void getSubColumn(){
		String url = Util.getUrl("zw_column_quxian.php", null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String response) {
				mRequsetLayout.setVisibility(View.GONE);
				setSubColumn(response);
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String error) {
				mRequsetLayout.setVisibility(View.GONE);
				mLoadingLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void setSubColumn(String data){
		
		// An empty or null parse result leaves the strip and the inner pager untouched.
		column_list = JsonUtil.getTagBeanList(data);
		if (null != column_list && column_list.size() > 0) {
			mGroup.removeAllViews();
			// Sizes each button so three and a half fit across the screen width minus 28 dp; for
			// example, 1080 px at density 3 gives (1080 - 84) / 3.5 = 284 px.
			int width = (int) ((Variable.WIDTH-Util.dip2px(mContext, 28))/3.5);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(width, Util.dip2px(mContext, 30));
			params.setMargins(0, 0, Util.dip2px(mContext, 6), 0);
			btns = new ArrayList<RadioButton>();
			List<View> views = new ArrayList<View>();
			
			View view;
			RadioButton rb;
			TagBean bean;
			XListView mXListView;
			LinearLayout mRequestLayout, mFailureLayout;
			
			int size = column_list.size();
			for (int i = 0; i < size; i++) {
				rb = (RadioButton) mInflater.inflate(R.layout.tag_item_2, null);
				rb.setLayoutParams(params);
				// The id equals the index, so checkedId maps back to the position in column_list,
				// btns and the inner pager.
				rb.setId(i);
				mGroup.addView(rb);
				btns.add(rb);
				bean = column_list.get(i);
				rb.setText(bean.getName());
				
				//ListView
				view = mInflater.inflate(R.layout.metro_information_pager_item, null);
				mXListView = (XListView)view.findViewById(R.id.list_view);
				mRequestLayout = (LinearLayout)view.findViewById(R.id.request_layout);
				mFailureLayout = (LinearLayout)view.findViewById(R.id.loading_failure_layout);
				
				mXListViewMap.put(bean.getId(), mXListView);
				// Dropping any old adapter means the rebuilt list for this id loads again when its
				// button is checked.
				adapterMap.remove(bean.getId());
				mRequestLayoutMap.put(bean.getId(), mRequestLayout);
				mFailureLayoutMap.put(bean.getId(), mFailureLayout);
				views.add(view);
			}
			
			mPager.setAdapter(new MyPagerAdapter(views));
			
			// Checking the first button after 200 ms goes through the listener registered below,
			// because that listener is set before the delay runs out.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					if (!btns.get(0).isChecked()) {
						btns.get(0).setChecked(true);
					}
					
				}
			}, 200);
			
			
			mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(final RadioGroup group, int checkedId) {
					
					scrollHorizontalScrollView(checkedId);
					mPager.setCurrentItem(checkedId);
					
					// checkedId is the index assigned by setId above.
					TagBean bean = column_list.get(checkedId);
					id = bean.getId()+"";
					mListView = mXListViewMap.get(id);
					mListView.setXListViewListener(new MyListener());
					
					// A column that already has an adapter is not reloaded on reselect; any other
					// column loads after 200 ms through mLoadDataHandler.
					if (adapterMap.get(id) == null) {
						
						Message msg = new Message();
						msg.obj = id;
						mLoadDataHandler.sendMessageDelayed(msg, 200);
						
					}
				}
			});
			
			// The first sub-column starts loading here; the delayed check above posts another load
			// only if no adapter has been stored for it by then.
			TagBean bean2 = column_list.get(0);
			id = bean2.getId();
			loadDataListFromDB(bean2.getId());
		}
	}
	
	
	/**
	 * 切换二级栏目后 底部指示导航
	 */
	private void scrollHorizontalScrollView(int position) {

		// Scrolls the strip so the checked button's centre lands at screen centre: its on-screen x
		// plus half a button width (all buttons share one width), minus half the screen. For
		// example, x = 600, width 284, screen 1080: 600 + 142 - 540 = 202 px to the right.
		int[] location = new int[2];
		btns.get(position).getLocationOnScreen(location);
		int locPosition = location[0];
		locPosition += btns.get(oldPosition).getWidth() / 2;
		mGroupLayout.smoothScrollBy(locPosition - Variable.WIDTH / 2, 0);
		oldPosition = position;
	}
	
	
	@Override
	public void onPageChangeListener(int position) {
		// The last tag is the sub-column page, which fetches its own sub-columns instead of a
		// list.
		if(position == tag_list.size() -1){
			getSubColumn();
		}else{
			
			TagBean bean = tag_list.get(position);
			id = bean.getId()+"";
			mListView = mXListViewMap.get(id);
			// id is set first, so the fresh MyListener attached here acts on this column.
			mListView.setXListViewListener(new MyListener());
			
			// Same rule as for sub-columns: only a column without an adapter is loaded, after a
			// 200 ms delay.
			if (adapterMap.get(id) == null) {
				
				Message msg = new Message();
				msg.obj = id;
				mLoadDataHandler.sendMessageDelayed(msg, 200);
				
			}
			
		}
	}

	//加载数据延时
	private void loadTagDelay() {

		new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {
				loadTagFromDB();
			}

		}.sendEmptyMessageDelayed(0, 200);
	}

	/**
	 * Runs the cache-then-network load for the column id carried in msg.obj; page and sub-column
	 * switches use it for their delayed loads.
	 */
	private Handler mLoadDataHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			String  id = (String) msg.obj;
			loadDataListFromDB(id); 
		}	
		
	};
	
	
	
	/**
	 * Title view of the last clicked row, set in NewsAdapter's click handler.
	 */
	TextView mTitleTv;
	@Override
	public void onResume() {
		super.onResume();
		//刷新listview中已读的item
		if (mTitleTv != null) {
			
			// Only this one remembered title is recolored with the read color.
			mTitleTv.setTextColor(mContext.getResources().getColor(R.color.list_item_after_click));
		}
		
	}
}
