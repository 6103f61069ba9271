/*
 * Shows a travel area as a row of tabs, one per column, each holding its own pull-to-refresh list.
 * The tag list and each tab's rows are first read from the local cache and then requested from the
 * network, using the same URL as the cache key. Each tab's list view, loading layout, failure
 * layout and adapter are kept in maps keyed by the tag id. Network callbacks find their tab
 * through url_idMap, because each callback only knows its URL. column_id tracks the tab on screen
 * and drives refresh, load-more, comments and the comment count.
 */
package com.zenbefen.android.wuxiwireless.travel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.TagBean;
import com.zenbefen.android.library.basewx.bean.TravelDetailBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil.ErrorResponseListener;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil.SuccessResponseListener;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.widget.tab_viewpager.TagViewPagerLayout2;
import com.zenbefen.android.widget.tab_viewpager.TagViewPagerLayout2.OnViewPagerScrollListener;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.adapter.NavigationAdapter;
import com.zenbefen.android.wuxiwireless.comment.CommentCountProcessor;
import com.zenbefen.android.wuxiwireless.comment.CommentUtil;
import com.zenbefen.android.wuxiwireless.share.ShareUtils;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;
import com.zenbefen.android.wuxiwireless.xlistview.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TravelDetailActivity extends BaseDetailActivity implements OnViewPagerScrollListener,
		IXListViewListener {
	private LayoutInflater mInflater;
	private TagViewPagerLayout2 mTagViewPager;
	/**
	 * One inflated page per tag, rebuilt by setTagToView in tag_list order, so a pager position
	 * indexes both lists.
	 */
	private ArrayList<View> mViews = new ArrayList<>();
	/**
	 * Filled from the cache first and replaced by the network result when that parses.
	 */
	private ArrayList<TagBean> tag_list = new ArrayList<>();
	/**
	 * List of the tab on screen; it is the one given this activity as its refresh and load-more
	 * listener.
	 */
	private XListView mListView;
	private Map<String, XListView> mXListViewMap = new HashMap<>();
	private Map<String, LinearLayout> mRequestLayoutMap = new HashMap<>();
	private Map<String, LinearLayout> mFailureLayoutMap = new HashMap<>();
	/**
	 * Maps each request URL, including every load-more URL with its offset, to the tag id whose
	 * views it updates.
	 */
	private Map<String, String> url_idMap = new HashMap<>();
	/**
	 * Set only once a tab has shown rows, so a missing entry tells onPageChangeListener the tab
	 * still needs loading; loadMoreListData reads the row count from it.
	 */
	private Map<String, BaseAdapter> adapterMap = new HashMap<>();
	/**
	 * Keyed by the plain list URL; true once the tab shows rows from the cache or the network, so
	 * a later failure keeps those rows instead of showing the failure layout.
	 */
	private Map<String, Boolean> isFromDBByUrlMap = new HashMap<>();
	private String id, title;
	private ImageView mShareImageView, mCommentImageView;
	/**
	 * True only while the first tab is selected; it gates left2Right.
	 */
	private boolean isCanScrollToRight = true;
	private Handler handler = new Handler();
	/**
	 * First row of the summary column, used for sharing; while it is null the share button does
	 * nothing.
	 */
	private TravelDetailBean bean;
	/**
	 * Id of the selected tab, and the target of comments and the comment count.
	 */
	private String column_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_detail_layout);
		mInflater = getLayoutInflater();
		initBaseViews();
		// initView must find the share and comment images before setListener attaches their
		// listeners; tag loading starts last, after a 200 ms delay.
		initView();
		setListener();
		loadTagDelay();
	}

	private void initView() {
		// The area id from the intent builds the tag request URL.
		id = getIntent().getStringExtra("id");
		title = getIntent().getStringExtra("title");
		setTitle(title);
		mTagViewPager = (TagViewPagerLayout2) findViewById(R.id.tagViewPager);
		mTagViewPager.setOnViewPagerScrollListener(this);
		mTagViewPager.hideEmptyHeaderView();
		findViewById(R.id.favor_img).setVisibility(View.GONE);
		findViewById(R.id.comment_img).setVisibility(View.GONE);
		mShareImageView = (ImageView) findViewById(R.id.share_img);
		mCommentImageView = (ImageView) findViewById(R.id.font_img);
		mCommentImageView.setImageResource(R.drawable.comment_selector);
	}
	
	@Override
	public void initActionBar() {
		super.initActionBar();
		// The action-bar menu passes false, while the comment image set up in setListener passes
		// true.
		actionBar.addCommentMenu(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goComment(false);
			}
		});
	}

	/**
	 * Loads a tab whose id arrives in msg.obj; onPageChangeListener posts to it with a 200 ms
	 * delay.
	 */
	private Handler mLoadDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadDataListFromDB((String) msg.obj);
		}
	};

	/**
	 * Only fills tag_list from the cache and does not show it; tabs appear once the network
	 * answers, either from the new data or, on error, from this cached list.
	 */
	private void loadTagFromDB() {
		String url = "travel_area_column.php?fid=" + id;
		url = Util.getUrl(url, null);
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (bean != null) {
			try {
				tag_list = JsonUtil.getTagBeanList(bean.getData());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		loadTagFromNet();
	}

	private void loadTagFromNet() {
		// Built exactly as in loadTagFromDB, so Util.save stores under the key Util.find reads.
		final String url = Util.getUrl("travel_area_column.php?fid=" + id, null);
		mDataRequestUtil.request(url,
				new SuccessResponseListener() {
					@Override
					public void successResponse(String t) {
						try {
							// Cached before parsing, so a response that then fails to parse is
							// still stored.
							Util.save(fdb, DBListBean.class, t, url);
							tag_list = JsonUtil.getTagBeanList(t);
							NavigationAdapter adapter = new NavigationAdapter(mContext, tag_list);
							mTagViewPager.setTagAdapter(adapter);
							setTagToView(tag_list);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new ErrorResponseListener() {
					@Override
					public void errorResponse(String error) {
						if (!isFinishing()) {
							if (!Util.isConnected()) {
								showToast(getResources().getString(R.string.no_connection));
							} else {
								showToast(getResources().getString(R.string.error_connection));
							}
							// Falls back to cached tags if there are any; otherwise the failure
							// layout is shown, and tapping it retries through setListener.
							if (tag_list.size() > 0) {
								NavigationAdapter adapter = new NavigationAdapter(mContext, tag_list);
								mTagViewPager.setTagAdapter(adapter);
								setTagToView(tag_list);
							} else {
								mRequestLayout.setVisibility(View.GONE);
								mLoadingFailureLayout.setVisibility(View.VISIBLE);
							}
						}
					}
				});
	}

	/**
	 * Inflates one page per tag and registers its views under the tag id, then installs the pager
	 * adapter and loads the first tab. The maps must be filled here before any load for a tab,
	 * because every later lookup goes through them.
	 */
	private void setTagToView(ArrayList<TagBean> tag_list) {
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		mViews.clear();
		int l = tag_list.size();
		for (int i = 0; i < l; i++) {
			TagBean bean = tag_list.get(i);
			String id = bean.getId();
			View v = mInflater.inflate(R.layout.travel_tag_viewpager_layout, null);
			XListView mListView = (XListView) v.findViewById(R.id.tag_listView);
			LinearLayout mRequestLayout = (LinearLayout) v.findViewById(R.id.request_layout);
			LinearLayout mFailureLayout = (LinearLayout) v.findViewById(R.id.loading_failure_layout);
			// Only the first list gets the listener here; other lists get it when their page is
			// selected.
			if (i == 0) {
				this.mListView = mListView;
				this.mListView.setXListViewListener(this);
			}
			mListView.setFooterHeight(55);
			mListView.setIsShowBottom(true);

			// A repeated tag id overwrites the earlier entry, so the maps then point to the later
			// page's views.
			mXListViewMap.put(id, mListView);
			mRequestLayoutMap.put(id, mRequestLayout);
			mFailureLayoutMap.put(id, mFailureLayout);

			mViews.add(v);
		}
		TravelViewPagerAdapter adapter = new TravelViewPagerAdapter();
		mTagViewPager.setViewPagerAdapter(adapter);
		TagBean bean = tag_list.get(0);
		column_id = bean.getId();
		// The first tab becomes current, and its comment count is fetched.
		loadDataListFromDB(bean.getId());
		getCommentCount();
	}

	/**
	 * Shows cached rows at once and hides both layouts; with no cache it shows the loading layout
	 * instead. Either way a network request follows, and it replaces the rows when it succeeds.
	 */
	private void loadDataListFromDB(String id) {
		String url = "travel_spot.php?column_id=" + id;
		url = Util.getUrl(url, null);
		// Registered before the lookups because showListData finds the tab's views through the
		// URL.
		url_idMap.put(url, id);
		LinearLayout mFailureLayout = mFailureLayoutMap.get(url_idMap.get(url));
		LinearLayout mRequestLayout = mRequestLayoutMap.get(url_idMap.get(url));
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (bean != null) {
			// The cache's save time becomes the list's refresh time.
			showListData(url, bean.getData(), bean.getSave_time(), true);
			isFromDBByUrlMap.put(url, true);
			mFailureLayout.setVisibility(View.GONE);
			mRequestLayout.setVisibility(View.GONE);
		} else {
			mFailureLayout.setVisibility(View.GONE);
			mRequestLayout.setVisibility(View.VISIBLE);
			isFromDBByUrlMap.put(url, false);
		}
		loadDataListFromNet(id);
	}

	private void loadDataListFromNet(String id) {
		// Same URL as the cache key in loadDataListFromDB, so a successful response overwrites the
		// cached copy.
		final String url = Util.getUrl("travel_spot.php?column_id=" + id, null);
		url_idMap.put(url, id);
		mDataRequestUtil.request(url,
				new SuccessResponseListener() {
					@Override
					public void successResponse(String t) {
						if (!isFinishing()) {
							Util.save(fdb, DBListBean.class,  t, url);
							// The refresh time is the current time in milliseconds, as a string.
							showListData(url, t, System.currentTimeMillis() + "", false);
							isFromDBByUrlMap.put(url, true);
						}
					}
				}, new ErrorResponseListener() {
					@Override
					public void errorResponse(String error) {
						if (!isFinishing()) {
							if (!Util.isConnected()) {
								showToast(getResources().getString(R.string.no_connection));
							} else {
								showToast(getResources().getString(R.string.load_failure));
							}
							XListView mListView = mXListViewMap.get(url_idMap.get(url));
							mListView.stopRefresh();
							mListView.stopLoadMore();
							// The failure layout replaces the list only when the tab has nothing
							// to show; its click listener retries the same tag id.
							if (!isFromDBByUrlMap.get(url)) {
								final LinearLayout mFailureLayout = mFailureLayoutMap.get(url_idMap.get(url));
								final LinearLayout mRequestLayout = mRequestLayoutMap.get(url_idMap.get(url));
								mRequestLayout.setVisibility(View.GONE);
								mFailureLayout.setVisibility(View.VISIBLE);
								mFailureLayout.setOnClickListener(new OnClickListener() {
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
	 * Asks for the next page using the number of rows already shown as the offset; with 20 rows
	 * the URL ends in offset=20. The tab must already have an adapter in adapterMap, and these
	 * pages are not cached.
	 */
	private void loadMoreListData(String id) {
		final String url = Util.getUrl("travel_spot.php?column_id=" + id + "&offset=" + adapterMap.get(id).getCount(), null);
		url_idMap.put(url, id);
		mDataRequestUtil.request(url,
				new SuccessResponseListener() {
					@Override
					public void successResponse(String t) {
						if (!isFinishing()) {
							addMoreListData(url, t);
						}
					}
				}, new ErrorResponseListener() {
					@Override
					public void errorResponse(String error) {
						if (!isFinishing()) {
							if (!Util.isConnected()) {
								showToast(getResources().getString(R.string.no_connection));
							} else {
								showToast(getResources().getString(R.string.load_failure));
							}
							XListView mListView = mXListViewMap.get(url_idMap.get(url));
							mListView.stopLoadMore();
						}
					}
				});
	}

	/**
	 * Parses the rows and builds a new adapter each time, so the network result replaces the
	 * cached one. The adapter type comes from the first row's column name.
	 */
	private void showListData(String url, String data, String refresh_time, boolean isFromDB) {
		XListView mListView = mXListViewMap.get(url_idMap.get(url));
		LinearLayout mRequestLayout = mRequestLayoutMap.get(url_idMap.get(url));
		try {
			List<TravelDetailBean> data_list = JsonUtil.getTravelDetailList(data);
			// The first row's column name picks the adapter for the whole tab, so an empty list
			// only stops the spinner, hides the loading layout and switches load-more off.
			if (data_list.size() < 1) {
				mListView.setRefreshTime(refresh_time);
				mListView.stopRefresh();
				mRequestLayout.setVisibility(View.GONE);
				mListView.setPullLoadEnable(false);
				return;
			}
			TravelDetailBean bean = data_list.get(0);
			BaseAdapter adapter;
			if (bean.getColumn_name().equals("概况")) {
				// Kept so the share button can use this column's brief, link and image.
				this.bean = bean;
				adapter = new TravelSummaryAdapter(data_list);
				mListView.setAdapter(adapter);
			} else if (bean.getColumn_name().equals("导览")) {
				adapter = new TravelGuideAdapter(data_list);
				mListView.setAdapter(adapter);
				// A guide tab turns off both pull-to-refresh and load-more.
				mListView.setPullRefreshEnable(false);
				mListView.setPullLoadEnable(false);
			} else {
				adapter = new TravelSpotAdapter(data_list);
				mListView.setAdapter(adapter);
			}
			// Registering the adapter marks the tab as loaded for onPageChangeListener and sets
			// the count used as the load-more offset.
			adapterMap.put(url_idMap.get(url), adapter);
			mListView.setRefreshTime(refresh_time);
			mListView.stopRefresh();
			mRequestLayout.setVisibility(View.GONE);
			if (data_list.size() < 1) {
				mListView.setPullLoadEnable(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addMoreListData(String url, String data) {
		XListView mListView = mXListViewMap.get(url_idMap.get(url));
		try {
			List<TravelDetailBean> more_data_list = JsonUtil.getTravelDetailList(data);
			// An empty page means there is nothing more to load, so load-more is switched off.
			// Every column but the summary holds spots, as in showListData.
			if (more_data_list.size() == 0) {
				mListView.setPullLoadEnable(false);
			} else {
				TravelDetailBean bean = more_data_list.get(0);
				if (bean.getColumn_name().equals("概况")) {
					// The cast assumes the tab's first load created the same kind of adapter;
					// guide pages add nothing because load-more is off for them.
					TravelSummaryAdapter adapter = (TravelSummaryAdapter) adapterMap.get(url_idMap.get(url));
					adapter.addMoreData(more_data_list);
				} else if (!bean.getColumn_name().equals("导览")) {
					TravelSpotAdapter adapter = (TravelSpotAdapter) adapterMap.get(url_idMap.get(url));
					adapter.addMoreData(more_data_list);
				}
			}
			// Runs for empty and non-empty pages alike, so the footer spinner always stops.
			mListView.stopLoadMore();
			if (more_data_list.size() < 1) {
				mListView.setPullLoadEnable(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Comments target the selected tab's id rather than the area id, with both type names set to
	 * column.
	 */
	private void goComment(boolean isToCreate){
		Bundle bundle = new Bundle();
		bundle.putString("id", column_id);
		bundle.putString("content_title", title);
		bundle.putString("app_uniqueid", "column");
		bundle.putString("mod_uniqueid", "column");
		CommentUtil.goToComment(mContext, "column", isToCreate, bundle);
	}

	private void setListener() {
		mCommentImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goComment(true);
			}
		});

		mShareImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bean != null) {
					// Keeps the shared text within 140 characters; the 5 reserved covers the
					// three-dot ellipsis and the two spaces. With a 40-character link and a
					// 10-character suffix, len is 140 - 40 - 10 - 5 = 85, so at most 85 characters
					// of the brief are kept.
					int len = 140 - bean.getContent_url().length() - getString(R.string.share_by_user).length() - 5;
					String briefLen = "";
					if (bean.getBrief() != null) {
						// Math.max stops a negative len, from a very long link, from making
						// substring throw; the brief then shrinks to just the ellipsis.
						briefLen = bean.getBrief().substring(0, Math.max(0, Math.min(len, bean.getBrief().length()))) + "...";
					}
					String content = briefLen + "  " + bean.getContent_url() + getString(R.string.share_by_user);
					Bundle bundle = new Bundle();
					bundle.putString("content", content);
					bundle.putString("pic_url", bean.getImgUrl());
					ShareUtils.GoToShareActivity(mContext, bundle);
				}
			}
		});

		// Retries the tag request when the page-level failure layout is tapped.
		mLoadingFailureLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadTagFromNet();
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Makes the selected page current: it updates column_id, moves the list listener to that
	 * page's list and refreshes the comment count. A tab with no adapter yet is loaded through
	 * mLoadDataHandler after 200 ms.
	 */
	@Override
	public void onPageChangeListener(int position) {
		if (position == 0) {
			isCanScrollToRight = true;
		} else {
			isCanScrollToRight = false;
		}
		TagBean bean = tag_list.get(position);
		column_id = bean.getId();
		mListView = mXListViewMap.get(column_id);
		mListView.setXListViewListener(this);
		if (adapterMap.get(column_id) == null) {
			Message msg = new Message();
			msg.obj = column_id;
			mLoadDataHandler.sendMessageDelayed(msg, 200);
		}
		getCommentCount();
	}

	@Override
	public void onRefresh() {
		// column_id is read when the runnable runs, so a tab change during the 200 ms delay
		// refreshes the new tab.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadDataListFromNet(column_id);
			}
		}, 200);
	}

	@Override
	public void onLoadMore() {
		// Uses the same 200 ms delay, and it also reads column_id only at run time.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadMoreListData(column_id);
			}
		}, 200);
	}
	
	private void loadTagDelay(){
		// The Handler is created on the main thread in onCreate, so the cache read runs there 200
		// ms later.
		new Handler(){
			public void handleMessage(Message msg) {
				loadTagFromDB();
			};
		}.sendEmptyMessageDelayed(0, 200);
	}
	
	/**
	 * On any tab but the first, the base behavior is skipped.
	 */
	@Override
	public void left2Right() {
		if (isCanScrollToRight) {
			super.left2Right();
		}
	}

	/**
	 * Serves the prebuilt pages in mViews instead of inflating new ones, so every list and its
	 * state survive paging.
	 */
	private class TravelViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// After a rebuild with fewer tags, a position past the end removes the object the
			// pager passed in.
			if (position < mViews.size()) {
				((ViewPager) container).removeView(mViews.get(position));
			} else {
				((ViewPager) container).removeView((View) object);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = mViews.get(position);
			// A page that is already attached is not added again; it is only logged.
			if (v.getParent() != null) {
				Log.e("debug", "v.getParent():" + v.getParent().getClass().getSimpleName());
			} else {
				((ViewPager) container).addView(v, 0);
			}
			return v;
		}
	}

	/**
	 * Shows each row's brief; tapping a row toggles between unlimited lines and 3 lines. The
	 * toggle is decided by the label's current text: if it equals the first literal, the brief
	 * expands and the label switches to the second.
	 */
	private class TravelSummaryAdapter extends BaseAdapter {
		private List<TravelDetailBean> data_list;

		public TravelSummaryAdapter(List<TravelDetailBean> data_list) {
			this.data_list = data_list;
		}

		public void addMoreData(List<TravelDetailBean> more_data_list) {
			data_list.addAll(more_data_list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data_list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.travel_summary_layout, null);
				holder.mBrief = (TextView) convertView.findViewById(R.id.brief);
				holder.mOpenCloseDetail = (TextView) convertView.findViewById(R.id.open_close_detail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			TravelDetailBean bean = data_list.get(position);
			holder.mBrief.setText(bean.getBrief());
			// A final copy so the click listener can reach this row's views.
			final ViewHolder holder2 = holder;
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (holder2.mOpenCloseDetail.getText().toString().equals("详情")) {
						holder2.mBrief.setMaxLines(Integer.MAX_VALUE);
						holder2.mOpenCloseDetail.setText("收回");
					} else {
						holder2.mBrief.setMaxLines(3);
						holder2.mOpenCloseDetail.setText("详情");
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView mBrief, mOpenCloseDetail;
		}
	}

	/**
	 * Shows title, brief and image for each spot; tapping a row opens SpotDetailActivity with the
	 * spot's id and title.
	 */
	private class TravelSpotAdapter extends BaseAdapter {
		private List<TravelDetailBean> data_list;
		private LinearLayout.LayoutParams params;

		public TravelSpotAdapter(List<TravelDetailBean> data_list) {
			this.data_list = data_list;
			// The image box is 70 by 50 scaled by Variable.DESITY, with a 5-unit margin above and
			// below; at a density of 2 that gives 140 by 100 pixels with 10-pixel margins.
			params = new LinearLayout.LayoutParams((int) (70 * Variable.DESITY), (int) (50 * Variable.DESITY));
			params.topMargin = (int) (5 * Variable.DESITY);
			params.bottomMargin = (int) (5 * Variable.DESITY);
			params.gravity = Gravity.CENTER_VERTICAL;
		}

		public void addMoreData(List<TravelDetailBean> more_data_list) {
			data_list.addAll(more_data_list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data_list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.travel_spot_layout, null);
				holder.mTitle = (TextView) convertView.findViewById(R.id.title);
				holder.mBrief = (TextView) convertView.findViewById(R.id.brief);
				holder.mImageView = (ImageView) convertView.findViewById(R.id.spot_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final TravelDetailBean bean = data_list.get(position);
			holder.mTitle.setText(bean.getTitle());
			holder.mBrief.setText(bean.getBrief());
			holder.mImageView.setLayoutParams(params);
			ImageLoaderUtil.loadingImg(mContext, bean.getImgUrl(), holder.mImageView, ImageLoaderUtil.def_580x330, 140, 100);

			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TravelDetailActivity.this, SpotDetailActivity.class);
					intent.putExtra("id", bean.getId());
					intent.putExtra("title", bean.getTitle());
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView mTitle, mBrief;
			ImageView mImageView;
		}
	}

	/**
	 * Shows one full-width image per row; tapping it opens an activity chosen by the action name
	 * built from the package name plus .viewimgs.
	 */
	private class TravelGuideAdapter extends BaseAdapter {
		private List<TravelDetailBean> data_list;
		private LinearLayout.LayoutParams par;

		public TravelGuideAdapter(List<TravelDetailBean> data_list) {
			this.data_list = data_list;
			// Image width is the screen width in Variable.WIDTH, with a top margin from
			// Util.toDip(30).
			par = new LinearLayout.LayoutParams(Variable.WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT);
			par.setMargins(0, Util.toDip(30), 0, 0);
		}

		@Override
		public int getCount() {
			return data_list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.travel_guide_layout, null);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.travel_guide_img);
			imageView.setLayoutParams(par);
			final TravelDetailBean bean = data_list.get(position);
			ImageLoaderUtil.loadingImg(mContext, bean.getImgUrl(), imageView, ImageLoaderUtil.def_580x330, Variable.WIDTH, 0);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(mContext.getPackageName() + ".viewimgs");
						// Asks for a version of the image at twice the screen width; any exception
						// from building or starting the intent is printed and ignored.
						intent.putExtra("url", Util.getImageUrlByWidthHeight(bean.getImgUrl(), Variable.WIDTH * 2));
						startActivityNoAnim(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return convertView;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// column_id stays empty until the tags load, so no count is requested before then.
		if (!TextUtils.isEmpty(column_id)) {
			getCommentCount();
		}
	}
	
	/**
	 * Asks for the comment count of the selected tab. The action bar shows the number only for a
	 * reply with what equal to 2000 and a positive arg1; any other reply hides the count.
	 */
	private void getCommentCount() {
		CommentCountProcessor processor = new CommentCountProcessor();
		processor.getCommentCount(mContext, column_id, "column", "column", new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 2000 && msg.arg1 > 0) {
					actionBar.setCommentCount(String.valueOf(msg.arg1));
				} else {
					actionBar.hideCommentCount();
				}
			};
		});
	}
}
