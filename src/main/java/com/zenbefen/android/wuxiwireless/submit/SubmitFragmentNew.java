/*
 * Runs a contribution screen with two modes, a tag-paged list of all contributions and the
 * signed-in user's own list, switched by two bottom tabs. About 500 ms after the view is built it
 * loads the tag list, builds one pager page per tag, and keys each page's list, loading, no-data
 * and empty views by the tag's numeric id. Each tag's list comes from a URL that url_ids maps back
 * to that id; the response is cached in the local DB, shown by setData2View and extended through
 * the tag's adapter in adapterMap. The user's own list goes through loadMyData and setMyData2View
 * with its own URL, cache and offset paging. isFromDBByUrlMap records per URL whether a cached
 * copy existed, so network errors show a retry view only when nothing cached could be shown.
 */
package com.zenbefen.android.wuxiwireless.submit;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.SubmitBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.widget.tab_viewpager.TagViewPagerLayout2;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.user.LoginUtil;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SubmitFragmentNew extends BaseFragment implements TagViewPagerLayout2.OnViewPagerScrollListener, XListView.IXListViewListener, XListView.OnXScrollListener{
	/**
	 * Rebuilt by loadTag; index 0 is always the fixed "全部" entry with id "0", and indexes match
	 * pager page positions because setTag2View builds views in the same order.
	 */
	private ArrayList<SubmitBean> tagList = new ArrayList<SubmitBean>();
	private XListView mListView,mMyListView;
	private TagViewPagerLayout2 mTagViewPager;
	private ImageView mGuideImg;
	private ImageView mSendImg,mMyLayout,mNewLayout;
	private LinearLayout mMyViewLayout,mNullLayout,mLoginLayout,mMyRequestLayout,mMyNoDataLayout,mRequestLoadingLayout,mLoadFailureLayout;
	private Button mLoginBtn;
	
	/**
	 * One inflated page per tag, in tagList order, served by SubmitViewPagerAdapter.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	
	/**
	 * These four maps are keyed by the tag id from parseInt, so a non-numeric id becomes 0 and
	 * shares the key of the "全部" entry.
	 */
	private SparseArray<LinearLayout> requsetViews = new SparseArray<LinearLayout>();
	private SparseArray<LinearLayout> noDataView = new SparseArray<LinearLayout>();
	private SparseArray<XListView> xlistViews = new SparseArray<XListView>();
	private SparseArray<LinearLayout> emptyViews = new SparseArray<LinearLayout>();
	/**
	 * Filled by setData2View; a missing entry tells onPageChangeListener that the tag has not been
	 * loaded, and loadMoreFromNet reads its count as the paging offset.
	 */
	private SparseArray<SubmitListAdapter> adapterMap = new SparseArray<SubmitListAdapter>();
	/**
	 * Maps each request URL back to its tag id so callbacks and setData2View can find that tag's
	 * views; loadDataFromDB and loadDataFromNet build identical strings for the same id.
	 */
	private Map<String,Integer> url_ids = new HashMap<String, Integer>();
	
	/**
	 * True when a cached DBListBean existed for the URL when its request started; error handlers
	 * show the retry layout only when it is false.
	 */
	private Map<String, Boolean> isFromDBByUrlMap = new HashMap<String, Boolean>();
	
	/**
	 * Tag id of the page being shown; onRefresh and onLoadMore act on it.
	 */
	private int requestId;
	/**
	 * Cached tag JSON read before the network request, used by loadTag's error path.
	 */
	private String dbTabData;
	
	/**
	 * Set by setMyData2View so later switches to the "my" tab reuse the shown list instead of
	 * reloading.
	 */
	private boolean myDataIsInview = false;
	/**
	 * The callbacks in loadMyData read this field when the response arrives, so they save and
	 * render under the URL built most recently.
	 */
	private String myurl = "";
	private SubmitListAdapter myAdapter;
	
	public SubmitFragmentNew() {
		super();
	}

	public SubmitFragmentNew(String json) {
		super(json);
	}
	
	@Override
	protected View getContentView(LayoutInflater inflater) {
		mInflater = inflater;
		
		mContentView = inflater.inflate(R.layout.submit_list_new, null);
		initBaseViews();
		
		mRequestLoadingLayout = (LinearLayout) mContentView.findViewById(R.id.request_loading_layout);
		mLoadFailureLayout = (LinearLayout) mContentView.findViewById(R.id.load_failure_layout);
		// 隐藏基类的加载失败页面，使用自己的页面
		mLoadingFailureLayout.setVisibility(View.GONE);
		
		initView();
		// 注册登陆广播
		LoginUtil.getInstance().registerReceiver(mContext);
		// The Handler posts to the looper of the thread building the view, and loadTag runs 500 ms
		// later.
		new Handler(){
			public void handleMessage(android.os.Message msg) {
				// 加载tag
				loadTag();
			};
		}.sendEmptyMessageDelayed(0, 500);
		
		return mContentView;
	}
	
	// 初始化控件
	private void initView(){
		mTagViewPager = (TagViewPagerLayout2) mContentView.findViewById(R.id.tagViewPager);
		mTagViewPager.setOnViewPagerScrollListener(this);
		
		mSendImg = (ImageView) mContentView.findViewById(R.id.submit_list_middle_fixed);
		mGuideImg = (ImageView) mContentView.findViewById(R.id.submit_guide_img);
		mMyLayout = (ImageView) mContentView.findViewById(R.id.submit_my_layout);
		mNewLayout = (ImageView) mContentView.findViewById(R.id.submit_new_layout);
		mMyViewLayout = (LinearLayout) mContentView.findViewById(R.id.submit_my_view_layout);
		mNullLayout = (LinearLayout) mContentView.findViewById(R.id.submit_null);
		mLoginLayout = (LinearLayout) mContentView.findViewById(R.id.submit_login);
		mLoginBtn = (Button) mLoginLayout.findViewById(R.id.submit_login_btn);
		mMyListView = (XListView) mContentView.findViewById(R.id.tag_listView);
		mMyRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mMyNoDataLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
		
		// Each bottom tab gets half of the width left after 95 dp; with Variable.WIDTH 1080 and
		// dip2px giving 285 px, wid = (1080 - 285) / 2 = 397.
		int wid = (Variable.WIDTH - Util.dip2px(mContext, 95.0f))/2;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(wid, Util.dip2px(mContext, 47.0f));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mNewLayout.setLayoutParams(lp);
		RelativeLayout.LayoutParams mylp = new RelativeLayout.LayoutParams(wid, Util.dip2px(mContext, 47.0f));
		mylp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The "my" tab sits at the bottom right, while the "new" tab keeps the default left edge.
		mylp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mMyLayout.setLayoutParams(mylp);
		
		// The guide image stays until the preference holds "submitEnter"; touching it or tapping
		// the send button stores that flag and hides it.
		String isFirstEnter = mSharedPreferenceService.get("submit_is_first_enter", "");
		if(!TextUtils.isEmpty(isFirstEnter) && isFirstEnter.equals("submitEnter")){
			mGuideImg.setVisibility(View.GONE);
		} else{
			mGuideImg.setVisibility(View.VISIBLE);
			mGuideImg.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mSharedPreferenceService.put("submit_is_first_enter", "submitEnter");
					mGuideImg.setVisibility(View.GONE);
					// Nulled after dismissal; the send button checks for null before touching it.
					// Returning false leaves the touch unconsumed.
					mGuideImg = null;
					return false;
				}
			});
		}
		
		mSendImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mGuideImg != null && mGuideImg.getVisibility() == View.VISIBLE){
					mSharedPreferenceService.put("submit_is_first_enter", "submitEnter");
					mGuideImg.setVisibility(View.GONE);
					mGuideImg = null;
				}
				// With no token the user must log in first; the callback then opens the send
				// screen through the returned context, which the cast requires to be a
				// BaseDetailActivity.
				if(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
					LoginUtil.getInstance().goLogin(mContext, new LoginUtil.ILoginCallBackListener() {
						@Override
						public void loginCallBack(Context context) {
							if(context != null){
								((BaseDetailActivity) context).startActivityNoAnim(new Intent(mContext, SubmitSendActivity.class));
							}
						}
					});
				} else{
					Intent intent = new Intent(mContext, SubmitSendActivity.class);
					// Goes through the overridden startActivity below, so the slide transition
					// applies.
					startActivity(intent);
				}
			}
		});
		
		mNewLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Acts only while the "my" view is showing: it swaps the two views and the tab
				// icons back to "new" mode.
				if(mMyViewLayout.getVisibility() == View.VISIBLE){
					mMyViewLayout.setVisibility(View.GONE);
					mTagViewPager.setVisibility(View.VISIBLE);
					mNewLayout.setImageResource(R.drawable.baoliao_tabbar_icon_new_active_2x);
					mMyLayout.setImageResource(R.drawable.baoliao_tabbar_icon_my_2x);
				}
			}
		});
		
		mMyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mTagViewPager.getVisibility() == View.VISIBLE){
					mMyViewLayout.setVisibility(View.VISIBLE);
					mTagViewPager.setVisibility(View.GONE);
					mNewLayout.setImageResource(R.drawable.baoliao_tabbar_icon_new_2x);
					mMyLayout.setImageResource(R.drawable.baoliao_tabbar_icon_my_active_2x);
					// Only the first switch to "my" loads data; later switches show what is
					// already there.
					if(!myDataIsInview){
						loadMyData(true);
					}
				}
			}
		});
		
		// The "my" list has its own listener, while tag lists use the fragment's; refresh reloads
		// the first page and load-more requests the next offset.
		mMyListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				loadMyData(true);
			}
			@Override
			public void onLoadMore() {
				loadMyData(false);
			}
		});
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A pager that is GONE means "my" mode is showing, so its first page is refetched each
		// time the fragment resumes.
		if(mTagViewPager.getVisibility() == View.GONE){
			loadMyData(true);
		}
	}
	
	
	
	/**
	 * 
	 * 获取数据
	 */
	private void loadTag() {
		// Each call, including a retry from the failure layout, rebuilds the list from the fixed
		// "全部" entry; id 0 makes the list requests omit sort_id.
		tagList.clear();
		SubmitBean bean = new SubmitBean();
		bean.setDataId("0");
		bean.setName("全部");
		tagList.add(bean);
		final String url = Util.getUrl("contribute_sort.php", null);
		
		// 从数据库取数据
		DBListBean dbBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if(dbBean != null){
			dbTabData = dbBean.getData();
		}
		
		// 从网络拿数据
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String t) {
				if(Util.isValidData(t)){
					try {
						Util.save(fdb, DBListBean.class, t, url);
						tagList.addAll(JsonUtil.getSubmitList(t));
						setTag2View();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				// With no cached tags the failure layout appears and tapping it repeats the whole
				// tag request; otherwise pages are built from the cached tags.
				if(TextUtils.isEmpty(dbTabData)){
					mRequestLoadingLayout.setVisibility(View.GONE);
					mLoadFailureLayout.setVisibility(View.VISIBLE);
					mLoadFailureLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							mRequestLoadingLayout.setVisibility(View.VISIBLE);
							mLoadFailureLayout.setVisibility(View.GONE);
							loadTag();
						}
					});
				} else{
					try {
						tagList.addAll(JsonUtil.getSubmitList(dbTabData));
					} catch (Exception e) {
						e.printStackTrace();
					}
					setTag2View();
				}
			}
		});
		
		// With mCIndex 1 the screen opens in "my" mode by simulating a tap on that tab; this runs
		// as soon as the request is queued, not after the response.
		if(mCIndex == 1){
			mMyLayout.performClick();
		}
	}
	
	/**
	 * 设置tag
	 */
	private void setTag2View() {
		mRequestLoadingLayout.setVisibility(View.GONE);
		mLoadFailureLayout.setVisibility(View.GONE);
		// Only views is cleared; the SparseArrays keep their entries, and the same ids are put
		// again and replaced.
		views.clear();

		NavigationAdapter tagAdapter = new NavigationAdapter(tagList);
		mTagViewPager.setTagAdapter(tagAdapter);

		int l = tagList.size();
		for (int i = 0; i < l; i++) {
			View view = mInflater.inflate(R.layout.submit_viewpager_layout, null);
			XListView listView = (XListView) view.findViewById(R.id.tag_listView);
			LinearLayout requestLayout = (LinearLayout) view.findViewById(R.id.request_layout);
			LinearLayout noDataLayout = (LinearLayout) view.findViewById(R.id.loading_failure_layout);
			LinearLayout mEmptyLayout = (LinearLayout) view.findViewById(R.id.submit_null);
			// Only the first page's list is bound to the fragment here; onPageChangeListener binds
			// the others as they are shown.
			if (i == 0) {
				mListView = listView;
				mListView.setXListViewListener(this);
				mListView.setOnScrollListener(this);
			}
			xlistViews.put(parseInt(tagList.get(i).getDataId()), listView);
			requsetViews.put(parseInt(tagList.get(i).getDataId()), requestLayout);
			noDataView.put(parseInt(tagList.get(i).getDataId()), noDataLayout);
			emptyViews.put(parseInt(tagList.get(i).getDataId()), mEmptyLayout);
			views.add(view);
		}

		// The first tag, "全部" with id 0, loads now; other tags load when their page is first
		// shown.
		requestId = Integer.parseInt(tagList.get(0).getDataId());
		loadDataFromDB(requestId);
		SubmitViewPagerAdapter adapter = new SubmitViewPagerAdapter();
		mTagViewPager.setViewPagerAdapter(adapter);
	}
	
	/**
	 * 类型转换
	 * 
	 * @return int
	 */
	private int parseInt(String inte) {
		// Returns 0 instead of throwing for any string Integer.parseInt rejects, including null;
		// for example "abc" gives 0.
		int parseInt;
		try {
			parseInt = Integer.parseInt(inte);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			parseInt = 0;
		}
		return parseInt;
	}
	
	@Override
	public void startActivity(Intent it) {
		super.startActivity(it);
		// getActivity is null once detached; otherwise the slide animation replaces the default
		// transition.
		if(getActivity() != null){
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
	/**
	 * 
	 * 获取我的数据
	 */
	private void loadMyData(final boolean isFirstLoad) {
		// Without a token it shows the login prompt and requests nothing; the login callback here
		// is empty.
		if(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
			mMyRequestLayout.setVisibility(View.GONE);
			mMyNoDataLayout.setVisibility(View.GONE);
			mLoginLayout.setVisibility(View.VISIBLE);
			mLoginLayout.setClickable(true);
			mLoginBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LoginUtil.getInstance().goLogin(mContext, new LoginUtil.ILoginCallBackListener() {
						@Override
						public void loginCallBack(Context context) {}
					});
				}
			});
			
		} else {
			// For load-more the offset is the adapter's item count; with 20 items shown,
			// "&offset=20" is appended.
			myurl = Util.getUrl("contribute_show_self.php?access_token="+Variable.SETTING_USER_TOKEN+"&user_id="+Variable.SETTING_USER_ID, null);
			
			// 加载更多时
			if(!isFirstLoad){
				myurl += "&offset="+myAdapter.getCount();
			}
			// 从数据库取数据
			DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, myurl);
			if(bean != null){
				isFromDBByUrlMap.put(myurl, true);
				if(isFirstLoad) setMyData2View(myurl, bean.getData(), bean.getSave_time());
			} else{
				isFromDBByUrlMap.put(myurl, false);
			}
			
			// 从网络拿数据
			mDataRequestUtil.request(myurl,  new DataRequestUtil.SuccessResponseListener() {
				@Override
				public void successResponse(String t) {
					if (getActivity() != null) {
						// A response containing "[" is treated as a list; otherwise, while a token
						// is still set, the empty layout is shown.
						if(!TextUtils.isEmpty(t) && t.contains("[")){
							if(mLoginLayout != null) mLoginLayout.setVisibility(View.GONE);
							if(mNullLayout != null) mNullLayout.setVisibility(View.GONE);
							mMyRequestLayout.setVisibility(View.GONE);
							mMyNoDataLayout.setVisibility(View.GONE);
							Util.save(fdb, DBListBean.class, t, myurl);
							mMyListView.stopRefresh();
							mMyListView.stopLoadMore();
							setMyData2View(myurl, t, System.currentTimeMillis() + "");
						}else if(!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
							mMyRequestLayout.setVisibility(View.GONE);
							mMyNoDataLayout.setVisibility(View.GONE);
							if(mLoginLayout != null) mLoginLayout.setVisibility(View.GONE);
							if(mNullLayout != null){
								mNullLayout.setClickable(true);
								mNullLayout.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}, new DataRequestUtil.ErrorResponseListener() {
				@Override
				public void errorResponse(String error) {
					if(Util.isConnected()){
						showToast(R.string.error_connection);
					}else{
						showToast(R.string.no_connection);
					}
					mMyListView.stopRefresh();
					mMyListView.stopLoadMore();
					// The retry layout appears only when nothing was cached for this URL; tapping
					// it reloads the first page.
					if(!isFromDBByUrlMap.get(myurl)){
						mMyRequestLayout.setVisibility(View.GONE);
						mMyNoDataLayout.setVisibility(View.VISIBLE);
						mMyNoDataLayout.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								mMyRequestLayout.setVisibility(View.VISIBLE);
								mMyNoDataLayout.setVisibility(View.GONE);
								loadMyData(true);
							}
						});
					}
				}
			});
		}
	}
	
	// 从数据库读取数据
	private void loadDataFromDB(int id) {
		// Util.getUrl's result gets the tag filter; for id 3 the suffix is "&sort_id=3", and id 0
		// has no filter.
		String url = Util.getUrl("contribute_show.php?", null);
		if(id != 0){
			url += "&sort_id="+id;
		}
		url_ids.put(url, id);
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if(bean != null){
			isFromDBByUrlMap.put(url, true);
			// Cached data is shown only when offline; when online the screen waits for the network
			// response, which is requested in both cases.
			if(!Util.isConnected()){
				setData2View(url, bean.getData(), bean.getSave_time());
			}
		} else{
			isFromDBByUrlMap.put(url, false);
		}
		loadDataFromNet(id);
	}

	// 从服务器读数据
	String url = "";
	private void loadDataFromNet(int id) {
		url = Util.getUrl("contribute_show.php?", null);
		if(id != 0){
			url += "&sort_id="+id;
		}
		url_ids.put(url, id);
		final String reqUrl = url;
		// All four views are found through url_ids, which the put above has just filled for this
		// URL.
		final LinearLayout requestLayout = requsetViews.get(url_ids.get(url));
		final LinearLayout noDataLayout = noDataView.get(url_ids.get(url));
		final XListView listview = xlistViews.get(url_ids.get(url));
		final LinearLayout emptyLayout = emptyViews.get(url_ids.get(url));
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String t) {
				listview.stopRefresh();
				listview.stopLoadMore();
				requestLayout.setVisibility(View.GONE);
				// A non-empty response other than "[]" is cached and rendered; otherwise the
				// page's own empty layout is shown.
				if(!Util.isEmpty(t) && !"[]".equals(t)){
					noDataLayout.setVisibility(View.GONE);
					Util.save(fdb, DBListBean.class, t, reqUrl);
					setData2View(reqUrl, t, System.currentTimeMillis() + "");
				} else{
					if(emptyLayout != null) emptyLayout.setVisibility(View.VISIBLE);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				if(Util.isConnected()){
					showToast(R.string.error_connection);
				}else{
					showToast(R.string.no_connection);
				}
				listview.stopRefresh();
				listview.stopLoadMore();
				// With nothing cached, the no-data layout becomes a retry button that re-requests
				// the first page, using url_ids to recover the tag id.
				if(!isFromDBByUrlMap.get(reqUrl)){
					requestLayout.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
					noDataLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							requestLayout.setVisibility(View.VISIBLE);
							noDataLayout.setVisibility(View.GONE);
							loadDataFromNet(url_ids.get(reqUrl));
						}
					});
				}
			}
		});
	}
	
	// 将我的数据填充进去
	private void setMyData2View(String url, String data, String time){
		try {
			ArrayList<SubmitBean> data_list = JsonUtil.getSubmitList(data);
			// A first page replaces the adapter; a load-more page (with an offset) is appended.
			if(url.contains("&offset=") && myAdapter != null){
				myAdapter.addItems(data_list);
			} else{
				myAdapter = new SubmitMyAdapter(mContext, data_list);
				mMyListView.setAdapter(myAdapter);
			}
			// time is the cache's save time for DB data or the current millis as a string for
			// fresh data.
			mMyListView.setRefreshTime(time);
			mMyListView.stopRefresh();
			mMyRequestLayout.setVisibility(View.GONE);
			myDataIsInview = true;
			mMyListView.setVisibility(View.VISIBLE);
			// Fewer than 20 items is treated as the last page and turns off load-more; 12 items
			// disables it, and 0 also hides the list behind mNullLayout.
			if( data_list != null && data_list.size() < 20){
				if(data_list.size() == 0){
					mNullLayout.setVisibility(View.VISIBLE);
					mMyListView.setVisibility(View.INVISIBLE);
				}
				mMyListView.setPullLoadEnable(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setData2View(String url, String data, String time) {
		// These locals shadow the fields of the same names; each call replaces the tag's adapter,
		// so it is used for first pages only.
		final XListView mListView = xlistViews.get(url_ids.get(url));
		final LinearLayout mRequestLayout = requsetViews.get(url_ids.get(url));
		try {
			ArrayList<SubmitBean> data_list = JsonUtil.getSubmitList(data);
			SubmitListAdapter adapter = new SubmitAllAdapter(mContext, data_list);
			mListView.setAdapter(adapter);
			adapterMap.put(url_ids.get(url), adapter);
			mListView.setRefreshTime(time);
			mListView.stopRefresh();
			mRequestLayout.setVisibility(View.GONE);
			// Same 20-item last-page rule; the empty case shows mNullLayout from the fragment's
			// content view, not the page's entry in emptyViews.
			if( data_list != null && data_list.size() < 20){
				if(data_list.size() == 0){
					mNullLayout.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.INVISIBLE);
				}
				mListView.setPullLoadEnable(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 导航适配器
	 */
	class NavigationAdapter extends BaseAdapter {
		
		/**
		 * The same list object as tagList, so later changes to tagList show up here.
		 */
		private ArrayList<SubmitBean> tag_list;

		public NavigationAdapter(ArrayList<SubmitBean> tag_list) {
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
			// Reuses convertView when given; the cast below requires navigation_item2's root to be
			// a RadioButton.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.navigation_item2, null);
			}
			((RadioButton) convertView).setText(tag_list.get(position).getName());
			return convertView;
		}
	}

	/**
	 * viewpager的适配器
	 */
	private class SubmitViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// One page per tag view built by setTag2View.
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so keys are matched by
			// identity.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Positions beyond the current views list fall back to removing the object the pager
			// passed in.
			if(position < views.size()){
				((ViewPager) container).removeView(views.get(position));
			} else{
				((ViewPager) container).removeView((View)object);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view is added only when it has no parent, so a page the pager still holds is not
			// added twice.
			View view = views.get(position);
			if (view.getParent() == null){
				((ViewPager) container).addView(view,0);
			}
			return view;
		}
	}

	// 滚动监听
	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		
	}

	/**
	 * These scroll callbacks are empty and exist only because the class implements the scroll
	 * listener interfaces.
	 */
	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {
		
	}

	@Override
	public void onXScrolling(View view) {

	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// Refetches only the first page for the current tag; setData2View then replaces that tag's
		// adapter.
		loadDataFromNet(requestId);
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		loadMoreFromNet(requestId);
	}

	// 上拉加载更多
	private void loadMoreFromNet(final int id) {
		// The offset is the item count of the current tag's adapter. The tag filter is appended
		// after it.
		url = Util.getUrl("contribute_show.php?offset="+adapterMap.get(id).getCount(), null);
		if(id != 0){
			url += "&sort_id="+id;
		}
		// Registered so the mapping back to the tag id also holds for the offset URL.
		url_ids.put(url, id);
		final XListView listview = xlistViews.get(id);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String t) {
				// A detached fragment ignores the response.
				if(getActivity() != null){
					listview.stopLoadMore();
					// Parsed items are appended to the tag's adapter, and a page under 20 ends
					// paging; parse failures are dropped silently.
					if(!TextUtils.isEmpty(t)){
						try {
							ArrayList<SubmitBean> list = JsonUtil.getSubmitList(t);
							SubmitListAdapter adapter = adapterMap.get(id);
							adapter.addItems(list);
							if(list != null && list.size() < 20){
								listview.setPullLoadEnable(false);
							}
						} catch (Exception e) {}
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				if(getActivity() != null){
					if(Util.isConnected()){
						showToast(getResources().getString(R.string.error_connection));
					}else{
						showToast(getResources().getString(R.string.no_connection));
					}
					listview.stopRefresh();
					listview.stopLoadMore();
				}
			}
		});
	}

	// tag滚动监听
	@Override
	public void onPageChangeListener(int position) {
		// Rebinds the fragment as listener to the new page's list so refresh and load-more follow
		// the current tag.
		requestId = Integer.parseInt(tagList.get(position).getDataId());
		mListView = xlistViews.get(requestId);
		mListView.setXListViewListener(this);
		mListView.setOnScrollListener(this);
		// A tag's first visit loads after 200 ms; the Handler reads requestId when it fires, so
		// after a quick second swipe it loads the newer tag.
		if(adapterMap.get(requestId) == null){
			new Handler(){
				public void handleMessage(android.os.Message msg) {
					loadDataFromDB(requestId);
				};
			}.sendEmptyMessageDelayed(0, 200);
		}
	}
	
	@Override
	public void left2Right() {
		// Passes the gesture to the base class only while the pager is on its first page.
		if(mTagViewPager.getCurrentPisition() == 0){
			super.left2Right();
		}
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the registration made in getContentView.
		super.onDestroy();
		// 注销登录广播
		LoginUtil.getInstance().unregisterReceiver(mContext);
	}
}
