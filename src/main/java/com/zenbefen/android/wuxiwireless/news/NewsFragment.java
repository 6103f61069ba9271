/*
 * Shows the news screen as one swipeable page per column, with a fixed headline page first and
 * then the columns fetched from the server. Column tags are read from the local cache and then
 * refreshed from the network, and setTagToView builds one page per tag, storing its list view and
 * loading and failure layouts in maps keyed by tag id. Each page's list is filled from the cache
 * and then refreshed over the network, and url_idMap maps every request URL back to its tag id so
 * callbacks find the right page. Pull-to-refresh and load-more act on the tag in id and the list
 * in mListView, and onPageChangeListener keeps both in step with the visible page.
 */
package com.zenbefen.android.wuxiwireless.news;

import android.annotation.SuppressLint;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.HeadLinesBean;
import com.zenbefen.android.library.basewx.bean.NewsBean;
import com.zenbefen.android.library.basewx.bean.TagBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.slide.SlideImageView;
import com.zenbefen.android.library.basewx.slide.SlideImageViewItem;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.ReadedUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.widget.tab_viewpager.TagViewPagerLayout2;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.utils.ColumnTool;
import com.zenbefen.android.wuxiwireless.utils.WUtil;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class NewsFragment extends BaseFragment implements TagViewPagerLayout2.OnViewPagerScrollListener, XListView.IXListViewListener {
	// Tag strip plus pager; its page positions match the order of tag_list2 and mViews.
	private TagViewPagerLayout2 mTagViewPager;
	private List<View> mViews = new ArrayList<View>();
	private LayoutInflater mInflater;
	// Columns parsed from the cache or server response; tag_list2 below is the full page order,
	// with the headline tag prepended.
	private ArrayList<TagBean> tag_list = new ArrayList<TagBean>();
	private ArrayList<TagBean> tag_list2 = new ArrayList<TagBean>();

	// These three maps are keyed by tag id and filled in setTagToView, one entry per page.
	private Map<String, XListView> mXListViewMap = new HashMap<String, XListView>();
	private Map<String, LinearLayout> mRequestLayoutMap = new HashMap<String, LinearLayout>();
	private Map<String, LinearLayout> mFailureLayoutMap = new HashMap<String, LinearLayout>();
	// Maps each request URL to its tag id; load-more URLs carry an offset, so every new offset
	// adds another entry pointing at the same tag.
	private Map<String, String> url_idMap = new HashMap<String, String>();
	private Map<String, BaseAdapter> adapterMap = new HashMap<String, BaseAdapter>();
	// True once the page for this URL shows data from the cache or a successful request; the error
	// path reads it to decide whether to show the failure layout.
	private Map<String, Boolean> isFromDBByUrlMap = new HashMap<String, Boolean>();
	// Id of the synthetic headline tag; it selects news_index.php instead of news.php with a
	// column_id.
	private String index_id = "index_list";
	// Runs the delayed tag load, refresh and load-more; its pending work is cleared in onDestroy.
	private Handler handler = new Handler();

	private SlideImageView slideImageView;
	private TagBean tagBean;

	// Tag id of the visible page; onRefresh and onLoadMore request data for this id.
	private String id;
	// List of the visible page, set to the first page on setup and switched in
	// onPageChangeListener.
	private XListView mListView;

	private boolean hasTitle = true;

	// Receives a tag id in msg.obj from onPageChangeListener and fills that page from the cache.
	private Handler mLoadDataHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			String id = (String) msg.obj;
			loadDataListFromDB(id);
		}
	};

	public NewsFragment() {

	}

	public NewsFragment(String red_point) {
		super(red_point);
	}

	// With hasTitle false, the action bar is hidden and isBelowActionBar reports the content is
	// not placed under it.
	public NewsFragment(boolean hasTitle) {
		super();
		this.hasTitle = hasTitle;
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		if (!hasTitle) {
			actionBar.setVisibility(View.GONE);
		}
	}

	@Override
	protected boolean isBelowActionBar() {
		return hasTitle;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// Builds the views and wires the retry click, then returns at once; tags are loaded 300 ms
	// later through loadTagDelay.
	@Override
	protected View getContentView(LayoutInflater inflater) {
		mInflater = inflater;
		mContentView = inflater.inflate(R.layout.news_layout, null);

		initBaseViews();

		initView();

		setListener();

		loadTagDelay();

		return mContentView;
	}

	private void initView() {
		mTagViewPager = (TagViewPagerLayout2) mContentView.findViewById(R.id.tagViewPager);
		mTagViewPager.setOnViewPagerScrollListener(this);
		mTagViewPager.hideEmptyHeaderView();

		// Slider is full screen width and 0.56 of that tall, e.g. width 720 gives 720 * 0.56 =
		// 403.2, cast to 403 px.
		slideImageView = new SlideImageView(mContext, Variable.WIDTH, (int) (Variable.WIDTH * 0.56)).setShowTitle(true).setPageIndicator(0, "#ffffff", "#009AC9");

		// Synthetic headline tag that setTagToView always puts in front of the server columns.
		tagBean = new TagBean();
		tagBean.setId(index_id);
		tagBean.setName("头条");
	}

	private void setListener() {
		// Retry for a failed tag load: shows the spinner again and repeats the network request.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadTagFromNet();
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}
		});
	}

	// Seeds tag_list from the cached column JSON without building any pages, so a later network
	// failure can still fall back to it; a parse error leaves tag_list as it was.
	private void loadTagFromDB() {
		String url = Util.getUrl("news_column.php", null);
		DBListBean list = (DBListBean) Util.find(fdb, DBListBean.class, url);

		if (list != null) {
			try {
				tag_list = JsonUtil.getTagBeanList(list.getData());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The network request always follows, whether or not the cache had data.
		loadTagFromNet();
	}

	// Lists and maps are dropped on destroy; pending delayed work is removed and request callbacks
	// that arrive later return without touching them.
	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		mLoadDataHandler.removeCallbacksAndMessages(null);
		tag_list = null;
		tag_list2 = null;
		mXListViewMap = null;
		mRequestLayoutMap = null;
		mFailureLayoutMap = null;
		url_idMap = null;
		adapterMap = null;
		isFromDBByUrlMap = null;
		mViews = null;
	}

	// Success caches the raw response under the same URL loadTagFromDB reads, then builds the
	// pages from it.
	private void loadTagFromNet() {
		final String url = Util.getUrl("news_column.php", null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String result) {
				// mViews is null only after onDestroy, so a late response is dropped.
				if (mViews == null) {
					return;
				}
				try {
					Util.save(fdb, DBListBean.class, result, url);
					tag_list = JsonUtil.getTagBeanList(result);
					setTagToView(tag_list);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				// The toast tells a missing connection apart from a request error.
				if (getActivity() != null) {// 判断网络状况
					if (!Util.isConnected()) {
						showToast(getResources().getString(R.string.no_connection));
					} else {
						showToast(getResources().getString(R.string.error_connection));
					}
					NewsDetailUtil.setVisibility(mRequestLayout, View.GONE);
					// With cached tags, the pages are built from them; with none, only the failure
					// layout with its retry click is shown.
					if (tag_list != null && tag_list.size() != 0) {// 刷新失败后,显示旧数据
						setTagToView(tag_list);
					} else {
						NewsDetailUtil.setVisibility(mLoadingFailureLayout, View.VISIBLE);
					}
				}

			}
		});
	}

	// Shows the cached list at once and overlays a refresh spinner, then always starts the network
	// request; with no cache, the loading layout is shown until the request ends. The spinner uses
	// the field mListView, which onPageChangeListener sets to this tag's list before the message
	// runs.
	private void loadDataListFromDB(String id) {
		String url;
		if (id.equals(index_id)) {
			url = Util.getUrl("news_index.php", null);
		} else {
			url = Util.getUrl("news.php?column_id=" + id, null);
		}
		url_idMap.put(url, id);

		LinearLayout mFailureLayout = mFailureLayoutMap.get(url_idMap.get(url));
		LinearLayout mRequestLayout = mRequestLayoutMap.get(url_idMap.get(url));

		DBListBean list = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (list != null) {
			showListData(url, list.getData(), list.getSave_time(), true);
			isFromDBByUrlMap.put(url, true);

			// Spinner offset is 60 dp in pixels, e.g. density 2.0 gives 120.
			mListView.showRefreshProgress((int) (60 * Variable.DESITY));
			mFailureLayout.setVisibility(View.GONE);
			mRequestLayout.setVisibility(View.GONE);
		} else {
			mFailureLayout.setVisibility(View.GONE);
			mRequestLayout.setVisibility(View.VISIBLE);
			isFromDBByUrlMap.put(url, false);
		}
		loadDataListFromNet(id);
	}

	// Each request method keeps its own URL for its callbacks, so this field is not read by them.
	private String url;

	// Success caches the response and rebuilds the list, using the current time as the refresh
	// time; failure stops both list animations and, if the page shows nothing yet, swaps in the
	// failure layout.
	private void loadDataListFromNet(final String id) {
		final String url;
		if (id.equals(index_id)) {
			url = Util.getUrl("news_index.php", null);
		} else {
			url = Util.getUrl("news.php?column_id=" + id, null);
		}
		url_idMap.put(url, id);

		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String result) {
				// mXListViewMap is null only after onDestroy, so late responses are dropped.
				if (getActivity() != null && mXListViewMap != null) {
					Util.save(fdb, DBListBean.class, result, url);
					showListData(url, result, System.currentTimeMillis() + "", false);
					isFromDBByUrlMap.put(url, true);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				if (getActivity() != null) {
					if (!Util.isConnected()) {
						showToast(getResources().getString(R.string.no_connection));
					} else {
						showToast(getResources().getString(R.string.error_connection));
					}
					if (mXListViewMap == null) {
						return;
					}
					XListView mListView = mXListViewMap.get(url_idMap.get(url));
					mListView.stopRefresh();
					mListView.stopLoadMore();

					// Only a page with nothing shown gets the failure layout; a page with cached
					// or earlier data keeps it.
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
								// Retry looks the tag id up again from the URL and repeats the
								// same request.
								loadDataListFromNet(url_idMap.get(url));
							}
						});
					}
				}
			}
		});
	}

	// The offset is the row count of the page's current adapter, e.g. 20 rows gives offset=20, so
	// an adapter must already exist for this id.
	private void loadMoreListData(String id) {
		final String url;
		if (id.equals(index_id)) {
			url = Util.getUrl("news_index.php?offset=" + adapterMap.get(index_id).getCount(), null);
		} else {
			url = Util.getUrl("news.php?column_id=" + id + "&offset=" + adapterMap.get(id).getCount(), null);
		}
		url_idMap.put(url, id);

		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String result) {
				if (getActivity() != null && mXListViewMap != null) {
					addMoreListData(url, result);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				if (getActivity() != null) {
					if (!Util.isConnected()) {
						showToast(getResources().getString(R.string.no_connection));
					} else {
						showToast(getResources().getString(R.string.error_connection));
					}
					if (mXListViewMap == null) {
						return;
					}
					XListView mListView = mXListViewMap.get(url_idMap.get(url));
					mListView.stopLoadMore();
				}
			}
		});
	}

	// Publishes a non-empty tag list to ColumnTool.mColumnTagMap under "news", hides the screen's
	// loading and failure layouts, and inflates one page per tag. Only the first page's list gets
	// the slider header and this fragment as its listener at first; other pages get the listener
	// when selected.
	private void setTagToView(ArrayList<TagBean> tag_list) {
		if (tag_list != null && tag_list.size() > 0) {
			if (ColumnTool.mColumnTagMap == null) {
				ColumnTool.mColumnTagMap = new HashMap<>();
			}
			ColumnTool.mColumnTagMap.put("news", tag_list);
		}

		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);

		mViews.clear();

		// The headline tag always sits at position 0, so server columns start at position 1.
		tag_list2.add(tagBean);
		tag_list2.addAll(tag_list);

		NavigationAdapter tag_adapter = new NavigationAdapter(tag_list2);
		mTagViewPager.setTagAdapter(tag_adapter);

		int l = tag_list2.size();
		for (int i = 0; i < l; i++) {
			TagBean bean = tag_list2.get(i);
			String id = bean.getId();
			View view = mInflater.inflate(R.layout.news_tag_viewpager_layout, null);
			XListView mListView = (XListView) view.findViewById(R.id.tag_listView);

			LinearLayout mRequestLayout = (LinearLayout) view.findViewById(R.id.request_layout);
			LinearLayout mFailureLayout = (LinearLayout) view.findViewById(R.id.loading_failure_layout);

			if (i == 0) {
				this.mListView = mListView;
				this.mListView.setXListViewListener(this);
				this.mListView.addHeaderView(slideImageView);
			}
			mXListViewMap.put(id, mListView);
			mRequestLayoutMap.put(id, mRequestLayout);
			mFailureLayoutMap.put(id, mFailureLayout);

			mViews.add(view);
		}
		NewsViewPagerAdapter adapter = new NewsViewPagerAdapter();
		mTagViewPager.setViewPagerAdapter(adapter);
		// 第一次进来时
		mTagViewPager.mViewPager.setCurrentItem(mCIndex);

		// Loads the first tag's page, from the cache and then the network.
		TagBean bean = tag_list2.get(0);
		this.id = bean.getId();
		loadDataListFromDB(bean.getId());
	}

	/**=========================显示列表数据========================= **/
	private void showListData(String url, String result, String save_time, boolean isFromDB) {
		XListView mListView = mXListViewMap.get(url_idMap.get(url));
		LinearLayout mRequestLayout = mRequestLayoutMap.get(url_idMap.get(url));

		HeadLinesBean headLines = null;
		try {
			ArrayList<NewsBean> data_list;
			if (url.contains("news_index.php")) {
				headLines = JsonUtil.getHeadLines(fdb, result);
				createHeaderViews(headLines.getTopList());
				data_list = headLines.getList();
			} else {
				data_list = JsonUtil.getNewsBeanList(fdb, result);
			}

			NewsAdapter adapter = new NewsAdapter(data_list);
			mListView.setAdapter(adapter);
			adapterMap.put(url_idMap.get(url), adapter);

			mListView.setRefreshTime(save_time);
			mListView.stopRefresh();
			mRequestLayout.setVisibility(View.GONE);

			if (url.contains("news_index.php")) {
				// E.g. 0 slider items and 0 rows gives 0 < 1, so pull-up loading is turned off.
				if (headLines.getTopList().size() + data_list.size() < 1) {
					mListView.setPullLoadEnable(false);
				}
			} else {
				if (data_list.size() < 1) {
					mListView.setPullLoadEnable(false);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Appends a further page of rows to the tag's adapter; for headline URLs only the list part is
	// used, and the slider keeps its items.
	private void addMoreListData(String url, String result) {
		XListView mListView = mXListViewMap.get(url_idMap.get(url));
		try {
			ArrayList<NewsBean> more_data_list;
			if (url.contains("news_index.php")) {
				HeadLinesBean headLines = JsonUtil.getHeadLines(fdb, result);
				more_data_list = headLines.getList();
			} else {
				more_data_list = JsonUtil.getNewsBeanList(fdb, result);
			}

			// The adapter must exist; showListData creates it before load-more can be used.
			NewsAdapter adapter = (NewsAdapter) adapterMap.get(url_idMap.get(url));
			adapter.addMoreData(more_data_list);

			mListView.stopLoadMore();
			if (more_data_list.size() < 1) {
				mListView.setPullLoadEnable(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Moves id and mListView to the new page and rebinds the listener. A page without an adapter
	// is filled from the cache 200 ms later; pages already loaded are not loaded again.
	@Override
	public void onPageChangeListener(int position) {
		TagBean bean = tag_list2.get(position);
		id = bean.getId() + "";

		mListView = mXListViewMap.get(id);
		mListView.setXListViewListener(this);

		if (adapterMap.get(id) == null) {
			Message msg = new Message();
			msg.obj = id;
			mLoadDataHandler.sendMessageDelayed(msg, 200);
		}
	}

	// Refresh and load-more wait 300 ms, then read id at run time, so they act on whichever page
	// is visible then.
	@Override
	public void onRefresh() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadDataListFromNet(id);
			}
		}, 300);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadMoreListData(id);
			}
		}, 300);
	}

	// Defers the cache-then-network tag load 300 ms past view creation.
	private void loadTagDelay() {
		handler.postDelayed(new Runnable() {
			public void run() {
				loadTagFromDB();
			};
		}, 300);
	}

	// Rebuilds the slider from the headline top items: titles is cleared and refilled in order,
	// and each slide's image is loaded on demand by position through the callback.
	private void createHeaderViews(final ArrayList<NewsBean> data_list) {
		titles.clear();
		for (NewsBean bean : data_list) {
			titles.add(bean.getTitle());
		}

		slideImageView.setTitles(titles).setImages(data_list.size(), new SlideImageView.LoadImageCallback() {
			@Override
			public void loadImage(int pos, SlideImageViewItem slideItem) {
				NewsBean bean = data_list.get(pos);
				initImageView(bean, pos, slideItem);
			}
		}).show();
	}

	private void initImageView(final NewsBean bean, int pos, SlideImageViewItem slideItem) {
		ImageView imageView = slideItem.getImageView();
		// Image is requested at the slider's own size, full width by 0.56 of it.
		ImageLoaderUtil.loadingImg(mContext, bean.getImgUrl(), imageView, R.drawable.default_pic_580x330, Variable.WIDTH, (int) (Variable.WIDTH * 0.56));
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WUtil.goWhich(mContext, bean.getId(), bean.getTitle(), bean.getModule_id(), bean.getOutlink());
			}
		});
	}

	// Shared title buffer for the slider, cleared on every createHeaderViews call.
	ArrayList<String> titles = new ArrayList<String>();

	/**=========================主体Viewpager========================= **/
	private class NewsViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// In range, the view at that position is removed; past the end of mViews, the object
			// handed in is removed.
			if (position < mViews.size()) {
				((ViewPager) container).removeView(mViews.get(position));
			} else {
				((ViewPager) container).removeView((View) object);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = mViews.get(position);
			if (v.getParent() != null) {
				Log.e("debug", "v.getParent():" + v.getParent().getClass().getSimpleName());
			} else {
				((ViewPager) container).addView(v, 0);
			}
			return v;
		}
	}

	/**=========================头部的类别========================= **/
	class NavigationAdapter extends BaseAdapter {
		private ArrayList<TagBean> tag_list;

		public NavigationAdapter(ArrayList<TagBean> tag_list) {
			this.tag_list = tag_list;
		}

		@Override
		public int getCount() {
			return tag_list.size();
		}

		@Override
		public Object getItem(int position) {
			return tag_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.navigation_item2, null);
			}
			RadioButton radioButton = (RadioButton) convertView;
			radioButton.setText(tag_list.get(position).getName());
			return convertView;
		}
	}

	// Rows of one page, in two types chosen by module_id: "tuji" rows with up to three images, and
	// other rows with one preview image and a video mark for "vod".
	private class NewsAdapter extends BaseAdapter {
		private ArrayList<NewsBean> list = null;
		int news_width, news_height;
		int tuji_width, tuji_height;
		private LinearLayout.LayoutParams news_lp, tuji_lp;

		public NewsAdapter(ArrayList<NewsBean> list) {
			this.list = list;
			// Sizes scale a 750-wide design to the screen, e.g. width 1080 gives news 288 x 161
			// and tuji 331 x 184, from 1080*112/750 = 161.28 and 331*128/230 = 184.2, both
			// truncated.
			news_width = Variable.WIDTH * 200 / 750;
			news_height = Variable.WIDTH * 112 / 750;

			tuji_width = Variable.WIDTH * 230 / 750;
			tuji_height = tuji_width * 128 / 230;

			news_lp = new LinearLayout.LayoutParams(news_width, news_height);
			tuji_lp = new LinearLayout.LayoutParams(tuji_width, tuji_height);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * Appends to the adapter's own list and redraws the rows.
		 */
		public void addMoreData(ArrayList<NewsBean> list) {
			this.list.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Types are 0 for "tuji" and 1 otherwise and must stay below getViewTypeCount, so recycled
		 * views always match the row type.
		 */
		@Override
		public int getItemViewType(int position) {
			return "tuji".equals(list.get(position).getModule_id()) ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The holder fields filled depend on the row type; recycled views come from the same
			// type, so the holder fits.
			if (convertView == null) {
				holder = new ViewHolder();
				switch (getItemViewType(position)) {
				case 0:
					convertView = mInflater.inflate(R.layout.news_list_tuji_item, null);
					holder.title = (TextView) convertView.findViewById(R.id.news_item_title_tv);
					holder.img1 = (ImageView) convertView.findViewById(R.id.news_item_img1);
					holder.img2 = (ImageView) convertView.findViewById(R.id.news_item_img2);
					holder.img3 = (ImageView) convertView.findViewById(R.id.news_item_img3);
					break;
				case 1:
					convertView = mInflater.inflate(R.layout.news_list_news_item, null);
					holder.preview = (ImageView) convertView.findViewById(R.id.news_item_img);
					holder.isVideo = (ImageView) convertView.findViewById(R.id.news_item_video);
					holder.title = (TextView) convertView.findViewById(R.id.news_item_title_tv);
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final NewsBean bean = list.get(position);
			holder.title.setText(bean.getTitle());
			// A row counts as read if the bean says so or its id is in the global read set.
			if (bean.isRead() || Variable.READED_ITEM_IDS.contains(bean.getId())) {// 点击过会换颜色
				holder.title.setTextColor(mContext.getResources().getColor(R.color.list_item_after_click));
			} else {
				holder.title.setTextColor(Color.BLACK);
			}

			// preview is set only in normal rows, so this branch tells the two row types apart.
			if (holder.preview != null) {
				holder.preview.setLayoutParams(news_lp);
				ImageLoaderUtil.loadingImg(mContext, bean.getImgUrl(), holder.preview, R.drawable.default_pic_160x100, news_width, news_height);

				// Title height is set to the image height so both line up.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.title.getLayoutParams();
				if (lp != null) {
					lp.height = news_height;
					holder.title.setLayoutParams(lp);
				}

				if ("vod".equals(bean.getModule_id())) {
					holder.isVideo.setVisibility(View.VISIBLE);
				} else {
					holder.isVideo.setVisibility(View.GONE);
				}
			} else {
				List<String> childsData = bean.getChildDatas();
				// One child image shows only img1, two show img1 and img2, and three or more show
				// the first three.
				if (childsData != null && childsData.size() > 0) {
					displayTujiImg(childsData.get(0), holder.img1);
					if (childsData.size() == 2) {
						holder.img1.setVisibility(View.VISIBLE);
						holder.img2.setVisibility(View.VISIBLE);
						holder.img3.setVisibility(View.INVISIBLE);

						displayTujiImg(childsData.get(1), holder.img2);
					} else if (childsData.size() == 1) {
						holder.img1.setVisibility(View.VISIBLE);
						holder.img2.setVisibility(View.INVISIBLE);
						holder.img3.setVisibility(View.INVISIBLE);
					} else {
						holder.img1.setVisibility(View.VISIBLE);
						holder.img2.setVisibility(View.VISIBLE);
						holder.img3.setVisibility(View.VISIBLE);

						displayTujiImg(childsData.get(1), holder.img2);
						displayTujiImg(childsData.get(2), holder.img3);
					}
				}
			}
			final ViewHolder clickHolder = holder;
			// A click stores the id as read under "news", greys the title at once, then opens the
			// item by its module.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ReadedUtil.saveReaded(fdb, "news", bean.getId());
					clickHolder.title.setTextColor(mContext.getResources().getColor(R.color.list_item_after_click));
					WUtil.goWhich(mContext, bean.getId(), bean.getTitle(), bean.getModule_id(), bean.getOutlink());
				}
			});
			return convertView;
		}

		/**
		 * Gives a gallery image the shared tuji size and loads it at that size.
		 */
		private void displayTujiImg(String url, ImageView img) {
			img.setLayoutParams(tuji_lp);
			ImageLoaderUtil.loadingImg(mContext, url, img, R.drawable.default_pic_160x100, tuji_width, tuji_height);
		}

	}

	// The tab position comes from the tag pager; on any other tab the swipe is not passed on.
	@Override
	public void left2Right() { // 仅在第一页时交给父类处理左滑
		if (mTagViewPager.getCurrentPisition() == 0) {
			super.left2Right();
		}
	}

	// title is set for both row types, preview and isVideo only for normal rows, and img1 to img3
	// only for gallery rows.
	static class ViewHolder {
		ImageView preview;
		TextView title;
		ImageView isVideo;

		ImageView img1;
		ImageView img2;
		ImageView img3;
	}
}
