/*
 * Shows the user's group-buy orders as a row of tabs over a pager, with one order list per tab.
 * Startup fetches the tab list, falling back to a cached copy, builds one page per tag, then picks
 * the opening tab from the "isFromWhere" intent extra. Each tab's orders come from a URL built
 * from the selected tag's name and value. Responses are cached under that URL, and url_ids maps
 * the URL back to a tab index so callbacks reach the right page's views. setinitData must set
 * currentid, tagSign and tagValue before any load, and it in turn needs the pages that setTag2View
 * builds.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.GroupBuyOrderResBean;
import com.zenbefen.android.library.basewx.bean.GroupBuyOrderTagBean;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.widget.tab_viewpager.TagViewPagerLayout2;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的订单（团购）
 */
public class GroupBuyMyOrderActivity extends BaseDetailActivity implements TagViewPagerLayout2.OnViewPagerScrollListener, XListView.IXListViewListener, XListView.OnXScrollListener {
    /**
     * Message code handled by flashHandler; messages with any other what are ignored.
     */
    public static final int FLASH_ORDER = 1;

    /**
     * Tags from the tab-list response, in display order; a tag's position here is the tab index
     * used as the key in every SparseArray below and as currentid.
     */
    private ArrayList<GroupBuyOrderTagBean> tagList = new ArrayList<GroupBuyOrderTagBean>();

    private TagViewPagerLayout2 tagViewPager;
    private XListView mListView;
    /**
     * Index of the selected tab; starts at 0 and is changed only by setinitData.
     */
    private int currentid;
    /**
     * Name and value of the selected tag, inserted into the order URL as the query pair
     * name=value, so they decide which orders the server returns.
     */
    private String tagSign, tagValue;
    /**
     * Adapter most recently built by setData2View, for whichever tab that was; per-tab adapters
     * live in adapterMap.
     */
    private GroupBuyMyOrderAdapter adapter;
    /**
     * Intent extra compared with tag names to choose the tab shown first.
     */
    private String isFromWhere;
    private int index = 0;
    /**
     * Cached tab-list JSON, read in loadTab and used only when the network request fails.
     */
    private String dbTabData;
    /**
     * Passed to every order adapter; a FLASH_ORDER message whose obj equals a tag name reloads the
     * current tab.
     */
    private Handler flashHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case FLASH_ORDER: {
                    // String concatenation turns a null obj into the text "null" instead of
                    // throwing.
                    String statue = "" + msg.obj;
                    // One reload is queued per matching tag, and it targets currentid as read when
                    // it runs, not the index of the matching tag.
                    for (int i = 0; i < tagList.size(); i++) {
                        if (statue.equals(tagList.get(i).getName())) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadDataFromDB(currentid);
                                }
                            }, 200);
                        }
                    }
                    break;
                }

                default:
                    break;
            }
        }

        ;
    };

    /**
     * One inflated page per tag, kept so the pager reuses the same view objects.
     */
    private ArrayList<View> views = new ArrayList<View>();
    /**
     * Per-tab views keyed by tab index and filled in setTag2View: loading layout here, then
     * failure layout, list and empty layout below.
     */
    private SparseArray<LinearLayout> requsetViews = new SparseArray<LinearLayout>();
    private SparseArray<LinearLayout> noDataView = new SparseArray<LinearLayout>();
    private SparseArray<XListView> xlistViews = new SparseArray<XListView>();
    private SparseArray<LinearLayout> emptyViews = new SparseArray<LinearLayout>();

    /**
     * Per-tab adapter, present only after that tab has shown data; a missing entry triggers a
     * first load in onPageChangeListener, and loadMoreFromNet needs one present.
     */
    private SparseArray<GroupBuyMyOrderAdapter> adapterMap = new SparseArray<GroupBuyMyOrderAdapter>();

    /**
     * Maps each request URL to the tab it was issued for; a later request with the same URL
     * overwrites the stored index.
     */
    private Map<String, Integer> url_ids = new HashMap<String, Integer>();
    /**
     * Per URL, whether a cached response existed when loadDataFromDB last ran for it.
     */
    private Map<String, Boolean> isFromDBByUrlMap = new HashMap<String, Boolean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupbuy_myorder_layout);
        // Read before loadTab so dynamicChangeTab can match it against tag names.
        isFromWhere = getIntent().getStringExtra("isFromWhere");
        tagViewPager = (TagViewPagerLayout2) findViewById(R.id.tagViewPager);
        tagViewPager.setOnViewPagerScrollListener(this);
        tagViewPager.hideEmptyHeaderView();
        initBaseViews();
        // The tab list is requested 200 ms after creation rather than directly here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadTab();
            }
        }, 200);
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        actionBar.setTitle("我的订单");
        actionBar.setBackgroundColor(getResources().getColor(R.color.main_color));
        actionBar.setTitleColor(Color.parseColor("#ffffff"));
        actionBar.removeMenu(-2);
        actionBar.setActionView(R.drawable.navbar_icon_white_3x);
    }

    @Override
    public void left2Right() {
        // The base gesture behaviour runs only while the pager is on its first tab.
        if (tagViewPager.getCurrentPisition() == 0) {
            super.left2Right();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list check means nothing happens until setTag2View has built the pages; after that,
        // each resume reloads the selected tab after 200 ms.
        if (currentid != -1) {
            if (xlistViews.get(currentid) != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadDataFromDB(currentid);
                    }
                }, 200);
            }
        }
    }

    private void loadTab() {
        // The same string serves as request URL and cache key.
        final String url = Util.getUrlForShake("http://api.example/index.php?__hgActionType=groupbuy/groupbuy_order_type.php", null);
        DBListBean dbBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
        if (dbBean != null) {
            dbTabData = dbBean.getData();
        }
        // Without a cached copy the failure layout offers a tap that retries loadTab; with one,
        // the cached tags are parsed and the pages built from them.
        final DataRequestUtil.ErrorResponseListener failed = new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                if (TextUtils.isEmpty(dbTabData)) {
                    mLoadingFailureLayout.setVisibility(View.VISIBLE);
                    mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            mRequestLayout.setVisibility(View.VISIBLE);
                            mLoadingFailureLayout.setVisibility(View.GONE);
                            loadTab();
                        }
                    });
                } else {
                    try {
                        // A parse error leaves tagList unchanged, and setTag2View still runs.
                        tagList.addAll(JsonUtil.getJsonList(dbTabData, GroupBuyOrderTagBean.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setTag2View();
                }

            }
        };
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String response) {
                // Only a response accepted by Util.isValidData is cached and parsed; anything else
                // goes to the failure listener, so a cached copy can still be used.
                if (Util.isValidData(response)) {
                    try {
                        Util.save(fdb, DBListBean.class, response, url);
                        tagList.addAll(JsonUtil.getJsonList(response, GroupBuyOrderTagBean.class));
                        setTag2View();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    failed.errorResponse(response);
                }
            }
        }, failed);


    }

    /**
     * Builds the tab strip and one page per tag, then picks the opening tab; setinitData reads
     * xlistViews and so depends on this having run.
     */
    private void setTag2View() {
        mRequestLayout.setVisibility(View.GONE);
        mLoadingFailureLayout.setVisibility(View.GONE);
        // The page list is rebuilt from scratch, while the SparseArrays are overwritten index by
        // index below.
        views.clear();
        NavigationAdapter tagAdapter = new NavigationAdapter(tagList);
        tagViewPager.setTagAdapter(tagAdapter);
        int l = tagList.size();
        for (int i = 0; i < l; i++) {
            // Each tag gets its own inflated copy of the list layout, so each tab keeps separate
            // loading, failure and empty states.
            View view = LayoutInflater.from(mContext).inflate(R.layout.groupbuy_myorder_listview, null);
            XListView listView = (XListView) view.findViewById(R.id.tag_listView);
            LinearLayout requestLayout = (LinearLayout) view.findViewById(R.id.request_layout);
            LinearLayout noDataLayout = (LinearLayout) view.findViewById(R.id.loading_failure_layout);
            LinearLayout mEmptyLayout = (LinearLayout) view.findViewById(R.id.submit_null);
            xlistViews.put(i, listView);
            requsetViews.put(i, requestLayout);
            noDataView.put(i, noDataLayout);
            emptyViews.put(i, mEmptyLayout);
            views.add(view);
        }
        SubmitViewPagerAdapter adapter = new SubmitViewPagerAdapter();
        tagViewPager.setViewPagerAdapter(adapter);
        dynamicChangeTab();
    }

    /**
     * The request URL is mapped to the tab index so later callbacks can find that tab's views.
     * Cached data is shown here only when offline; the network request always follows.
     * isFromDBByUrlMap records whether a cache entry existed, which the error path uses to show it.
     */
    private void loadDataFromDB(final int currentid) {
        // Uses the same URL as loadDataFromNet, so the lookup finds the last successful response
        // for this tag.
        String url = Util.getUrlForShake("http://order.example/index.php?m=Apiorder&c=order&a=show&" + tagSign + "=" + tagValue + "&count=5&moduleName=groupbuy&bundleName=groupbuy", null);
        url_ids.put(url, currentid);
        DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
        if (bean != null) {
            isFromDBByUrlMap.put(url, true);
            if (!Util.isConnected()) {
                setData2View(url, bean.getData(), bean.getSave_time());
            }
        } else {
            isFromDBByUrlMap.put(url, false);
        }
        // The network request always follows, whether or not cached rows were shown.
        loadDataFromNet(currentid);
    }

    private void loadDataFromNet(final int id) {
        final String url = Util.getUrlForShake("http://order.example/index.php?m=Apiorder&c=order&a=show&" + tagSign + "=" + tagValue + "&count=5&moduleName=groupbuy&bundleName=groupbuy", null);
        url_ids.put(url, id);
        // The tab's views are looked up once here and captured, so the callbacks update this tab
        // even if the user switches tabs meanwhile.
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
                // A valid response is cached and shown, stamped with the current time; otherwise
                // only the empty layout appears and the list keeps any rows it had.
                if (ValidateHelper.isHogeValidData(mContext, t, false)) {
                    noDataLayout.setVisibility(View.GONE);
                    Util.save(fdb, DBListBean.class, t, url);
                    setData2View(url, t, System.currentTimeMillis() + "");
                } else {
                    if (emptyLayout != null) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                // The toast text depends on whether the device is online when the failure arrives.
                if (Util.isConnected()) {
                    showToast(R.string.error_connection);
                } else {
                    showToast(R.string.no_connection);
                }
                listview.stopRefresh();
                listview.stopLoadMore();
                // If cached data was found for this URL, the failure layout stays hidden and the
                // cached rows are shown if the tab has none yet (online, loadDataFromDB does not
                // show them). Only a tab with no cache gets the tap-to-retry layout.
                if (!isFromDBByUrlMap.get(url)) {
                    requestLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    noDataLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestLayout.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                            // The retry reuses the tab index stored for this URL.
                            loadDataFromNet(url_ids.get(url));
                        }
                    });
                } else if (adapterMap.get(url_ids.get(url)) == null) {
                    DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
                    setData2View(url, bean.getData(), bean.getSave_time());
                }
            }
        });

    }

    /**
     * Pages are 5 orders long, and the offset is the row count of this tab's adapter. Example: 5
     * rows shown gives offset=5, so the server returns rows from 5 onward.
     */
    private void loadMoreFromNet(final int id) {
        final String url = Util.getUrlForShake("http://order.example/index.php?m=Apiorder&c=order&a=show&" + tagSign + "=" + tagValue + "&count=5&moduleName=groupbuy&bundleName=groupbuy&offset=" + adapterMap.get(id).getCount(), null);
        url_ids.put(url, id);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String t) {
                // Uses the mListView field, which is the list of the tab selected when the
                // response arrives.
                mListView.stopLoadMore();

                // An empty response is ignored, and parse failures are dropped silently, leaving
                // load-more enabled.
                if (!TextUtils.isEmpty(t)) {
                    try {
                        ArrayList<GroupBuyOrderResBean> orderList = JsonUtil.getJsonList(t, GroupBuyOrderResBean.class);
                        GroupBuyMyOrderAdapter adapter = adapterMap.get(url_ids.get(url));
                        adapter.appendData(orderList);
                        // A page shorter than 5 rows is treated as the last one; for example, 2
                        // appended rows turn load-more off, while a full page of 5 keeps it on.
                        if (null != orderList && orderList.size() < 5) {
                            mListView.setPullLoadEnable(false);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                if (Util.isConnected()) {
                    showToast(getResources().getString(R.string.error_connection));
                } else {
                    showToast(getResources().getString(R.string.no_connection));
                }
                mListView.stopRefresh();
                mListView.stopLoadMore();
            }
        });
    }

    /**
     * Picks the opening tab: the last tag whose name equals isFromWhere, or tab 0 if none match.
     */
    private void dynamicChangeTab() {
        for (int i = 0; i < tagList.size(); i++) {
            if (isFromWhere != null && isFromWhere.equals(tagList.get(i).getName())) {
                index = i;
            }
        }

        // Tab 0 is set up and loaded at once; for any other index this method starts no load and
        // only switches the pager after 100 ms.
        if (index == 0) {
            setinitData(currentid);
            loadDataFromDB(currentid);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Exceptions from setCurrentItem are swallowed, which leaves the first tab
                        // showing.
                        tagViewPager.setCurrentItem(index);
                    } catch (Exception e) {
                    }
                }
            }, 100);
        }
    }

    /**
     * A new adapter is built on every full load, so refresh discards any rows added by load-more.
     * The shared adapter field also changes to this one.
     */
    private void setData2View(String url, String data, String time) {
        LinearLayout mRequestLayout;
        XListView mListView;
        // These locals shadow the fields, so the update goes to the tab the URL was issued for,
        // not necessarily the selected one.
        mListView = xlistViews.get(url_ids.get(url));
        mRequestLayout = requsetViews.get(url_ids.get(url));

        ArrayList<GroupBuyOrderResBean> orderList = null;
        try {
            // If parsing throws, the tab keeps its old adapter, and its loading layout is not
            // hidden here.
            orderList = JsonUtil.getJsonList(data, GroupBuyOrderResBean.class);
            adapter = new GroupBuyMyOrderAdapter(mContext, tagSign, orderList, flashHandler);
            mListView.setAdapter(adapter);
            adapterMap.put(url_ids.get(url), adapter);
            mListView.setRefreshTime(time);
            mListView.stopRefresh();
            mRequestLayout.setVisibility(View.GONE);

            // For example, 3 rows turn load-more off; 5 rows, or a null list, turn it on.
            if (null != orderList && orderList.size() < 5) {
                mListView.setPullLoadEnable(false);
            } else {
                mListView.setPullLoadEnable(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onXScrolling(View view) {

    }

    /**
     * Refresh goes straight to the network, skipping the cache check, so isFromDBByUrlMap keeps
     * the value set by the last loadDataFromDB for this URL.
     */
    @Override
    public void onRefresh() {
        loadDataFromNet(currentid);
    }

    @Override
    public void onLoadMore() {
        // Load-more needs adapterMap to hold an adapter for currentid.
        loadMoreFromNet(currentid);
    }

    @Override
    public void onPageChangeListener(int position) {
        // Switches currentid, tagSign, tagValue and mListView to the new tab first, so currentid
        // equals position in the check below.
        setinitData(position);
        // Only a tab that has never shown data is loaded; a revisited tab keeps its rows until
        // refreshed.
        if (adapterMap.get(currentid) == null) {
            new Handler() {
                public void handleMessage(Message msg) {
                    loadDataFromDB(currentid);
                };
            }.sendEmptyMessageDelayed(0, 200);
        }
    }

    /**
     * If position is past the tag list, tagSign and tagValue keep the previous tab's values while
     * currentid still moves; the list lookup gives null if setTag2View has not run.
     */
    private void setinitData(int position) {
        currentid = position;
        GroupBuyOrderTagBean bean = null;
        if (tagList != null && position < tagList.size()) {
            bean = tagList.get(position);
        }

        if (tagList != null && bean != null) {
            tagSign = bean.getName();
            tagValue = bean.getValue();
        }
        mListView = xlistViews.get(currentid);
        // Listeners are attached to the newly selected list each time, so refresh and load-more
        // act on this tab.
        mListView.setXListViewListener(this);
        mListView.setOnScrollListener(this);
    }

    /**
     * 订单分类的标签adapter
     */
    class NavigationAdapter extends BaseAdapter {
        /**
         * The backing list is tagList itself, so rows show the titles of the tags loaded in
         * loadTab; item ids are positions.
         */
        private ArrayList<GroupBuyOrderTagBean> tag_list;

        public NavigationAdapter(ArrayList<GroupBuyOrderTagBean> list) {
            tag_list = list;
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
            // A row passed back for reuse is kept; the root is cast to RadioButton below, so
            // navigation_item2 must have one as its root.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.navigation_item2, null);
            }
            ((RadioButton) convertView).setText(tag_list.get(position).getTitle());
            return convertView;
        }
    }

    /**
     * Pager adapter over the prebuilt views list, where each page's key object is its own view,
     * matching the identity check in isViewFromObject.
     */
    private class SubmitViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Positions past the current list fall back to removing the object the pager holds.
            if (position < views.size()) {
                ((ViewPager) container).removeView(views.get(position));
            } else {
                ((ViewPager) container).removeView((View) object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            // A page is added only if not already attached, so a kept page is never added twice;
            // it is inserted at child index 0.
            if (view.getParent() == null) {
                ((ViewPager) container).addView(view, 0);
            }
            return view;
        }

    }


}
