/*
 * Shows road-condition reports grouped by category tags, as a swipeable list with one page per tag
 * and as a map with one marker per report. After the content view is built, a delayed loadTag
 * fetches the tag list, falling back to the cached copy, and puts an "all" tag with id 0 at its
 * front. setTagToView then inflates a page per tag and loads the first tag's reports. Each report
 * load shows the cached copy first and then the network result. Parsed reports go to road_list_map
 * by page index, where the list/map flip reads them to draw markers. Network callbacks find their
 * page's views through url_idMap, which maps each request url back to its tag id.
 */
package com.zenbefen.android.wuxiwireless.road;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.RoadBean;
import com.zenbefen.android.library.basewx.bean.RoadTagBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.RotateAnimation;
import com.zenbefen.android.library.basewx.listener.OnClickEffectiveListener;
import com.zenbefen.android.library.basewx.utils.BaiduMapUtils;
import com.zenbefen.android.library.basewx.utils.BaseUtil;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.widget.tab_viewpager.TagViewPagerLayout2;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens for three kinds of events: page changes from the tag pager, pull-to-refresh and
 * load-more from the current page's XListView, and clicks on the map controls and the list/map
 * switch. Each callback hands off to the loaders below.
 */
public class RoadFragment extends BaseFragment implements TagViewPagerLayout2.OnViewPagerScrollListener, XListView.IXListViewListener, View.OnClickListener {

    public static final String TAG = "RoadFragment";

    private Activity mActivity;
    /**
     * One inflated page per tag, in tag_list order. setTagToView rebuilds it, and
     * NewsViewPagerAdapter hands the pages out by position.
     */
    private List<View> mViews = new ArrayList<View>();
    private TagViewPagerLayout2 mTagViewPager;
    private TextView mapModleView;//地图样式切换
    /**
     * Set to true when a flip starts and cleared once the list/map swap has happened. The swap
     * therefore runs once per flip, even though interpolatedTime is reported many times.
     */
    private boolean enableRefresh;// 动画过半时是否切换视图
    /**
     * Tag id of the page now showing. onRefresh, onLoadMore and the delayed runnable in
     * onPageChangeListener read it when they run, not when they are posted.
     */
    private String id ;
    /**
     * List view of the current page. setTagToView sets it to the first page and
     * onPageChangeListener replaces it. loadDataListFromDB and loadMoreListData act on it, not on
     * the page looked up by id.
     */
    private XListView mListView;
    private LayoutInflater mInflater;//布局填充器
    private ArrayList<RoadTagBean> tag_list = new ArrayList<RoadTagBean>();
    /**
     * The four view maps are keyed by tag id and filled in setTagToView, one entry per page.
     */
    private Map<String, XListView> mXListViewMap = new HashMap<String, XListView>();
    private Map<String, LinearLayout> mRequestLayoutMap = new HashMap<String, LinearLayout>();
    private Map<String, LinearLayout> mFailureLayoutMap = new HashMap<String, LinearLayout>();
    private Map<String, RelativeLayout> mEmptyLayoutMap = new HashMap<String, RelativeLayout>();
    /**
     * Request url to tag id. Every report request registers its url here before sending, so its
     * callbacks can reach the right page's views and adapter.
     */
    private Map<String, String> url_idMap = new HashMap<String, String>();
    /**
     * Adapter of each page that has shown data, keyed by tag id. onPageChangeListener loads a page
     * only when it has no entry here.
     */
    private Map<String, BaseAdapter> adapterMap = new HashMap<String, BaseAdapter>();
    /**
     * Per report url, whether the page already shows data. When it is false a network error shows
     * the failure layout; when it is true only a toast appears. showListData sets it to true for
     * both cached and network data.
     */
    private Map<String, Boolean> isFromDBByUrlMap = new HashMap<String, Boolean>();
    /**
     * Page index now selected. A constructor can preset it, and onResume then moves the pager
     * there.
     */
    private int currentTag = 0;
    /**
     * Makes the list/map switch button fade in only on the first successful showListData.
     */
    private boolean isFirstIn = true;
    private AlphaAnimation animation;

    private FrameLayout mRoadListLayout;
    private FrameLayout mRoadMapLayout;
    /**
     * Reports behind the markers now drawn. setMarkerOnClick opens an info window only while this
     * is non-empty.
     */
    private List<RoadBean> mCurrentTagRoadBeanList = null;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private BaiduMapUtils mBaiduMapUtils;
    /**
     * Page index to the parsed reports of that tag. It holds the same list objects the list
     * adapters hold, so rows added by load-more also show up here.
     */
    private SparseArray<ArrayList<RoadBean>> road_list_map = new SparseArray<ArrayList<RoadBean>>();
    private Handler mHandler = new Handler();
    /**
     * Position of the first report in the latest addMarker call. goToRoad centres the map on it.
     */
    private LatLng firstll;
    private LinearLayout mOpenOrDownNowMap;
    private TextView mOpenOrDownTv; //提示语
    private LinearLayout mNowRoadLayout;
    private ImageView mMyLocationBtn;
    private ImageView mGotoRoadBtn;
    /**
     * Page index whose markers the flip drew last. It starts at -1 so the first flip to the map
     * always draws.
     */
    private int oldTag = -1;
    private LinearLayout mRoadListMapLayout; //列表地图样式切换切换
    private Button mapZoomDown; //放大缩小
    private Button mapZoomUp; //放大缩小
    //头布局
    private LinearLayout title_container;

    public RoadFragment() {
    }

    public RoadFragment(String channel_id) {
        super(channel_id);
    }

    /**
     * currentTAG is only stored here. onResume passes it to delayInitTag, which moves the pager
     * only when it is 1 or more.
     */
    public RoadFragment(String channel_id, int currentTAG) {
        super(channel_id);
        this.currentTag = currentTAG;
    }

    /**
     * 这个方法将会在 Fragment 被添加到他的 Activity 的时候第一个回调使用
     */
    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        // Views are found and listeners wired before loadTagDelay, so the delayed loadTag finds
        // every view it touches already set up.
        mContentView = inflater.inflate(R.layout.road_layout, null);
        mInflater = inflater;
        initBaseViews();
        initView();
        setListener();
        loadTagDelay();
        return mContentView;
    }

    private void initView() {
        mTagViewPager = (TagViewPagerLayout2) mContentView.findViewById(R.id.tagViewPager);
        mTagViewPager.setOnViewPagerScrollListener(this);
        mapModleView = (TextView) mContentView.findViewById(R.id.road_turn_to_switch);
        mapModleView.setOnClickListener(this);
        // The list/map switch stays hidden until showListData first shows reports.
        mapModleView.setVisibility(View.GONE);
        mRoadListLayout = (FrameLayout) mContentView.findViewById(R.id.road_list_layout);
        mRoadMapLayout = (FrameLayout) mContentView.findViewById(R.id.road_map_layout);
        mRoadListMapLayout = (LinearLayout) mContentView.findViewById(R.id.road_list_map_layout);
        initRoadMapStyleViews();
    }
    private void initRoadMapStyleViews() {
    	title_container = (LinearLayout)mContentView.findViewById(R.id.six_layout);
        mMapView = (MapView) mContentView.findViewById(R.id.road_map_style_wbv);
        // All later map work goes through this BaiduMapUtils wrapper: markers, info windows, zoom,
        // the live traffic layer and lifecycle calls.
        mBaiduMapUtils = new BaiduMapUtils(mMapView);
        mBaiduMap = mBaiduMapUtils.getBaiduMap();
        mOpenOrDownNowMap = (LinearLayout) mContentView.findViewById(R.id.openordownlayout);
        mOpenOrDownNowMap.setOnClickListener(this);
        mOpenOrDownTv = (TextView) mContentView.findViewById(R.id.openordowntv);
        mNowRoadLayout = (LinearLayout) mContentView.findViewById(R.id.now_road_layout);
        mMyLocationBtn = (ImageView) mContentView.findViewById(R.id.road_my_location);
        mMyLocationBtn.setOnClickListener(this);
        mGotoRoadBtn = (ImageView) mContentView.findViewById(R.id.road_go_to_road);
        mGotoRoadBtn.setOnClickListener(this);
        mapZoomDown = (Button) mContentView.findViewById(R.id.map_zoomdown);
        mapZoomUp = (Button) mContentView.findViewById(R.id.map_zoomup);
        mapZoomDown.setOnClickListener(this);
        mapZoomUp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The label text itself holds the toggle state. When it shows the open prompt, a click
        // switches it to the close prompt, shows the legend layout and turns the traffic layer on;
        // any other text reverses all three.
        if (id == R.id.openordownlayout) {
            if (mOpenOrDownTv.getText().equals("打开实时路况")) {
                mOpenOrDownTv.setText("关闭实时路况");
                mNowRoadLayout.setVisibility(View.VISIBLE);
                mBaiduMapUtils.openNowMap(true);
            } else {
                mOpenOrDownTv.setText("打开实时路况");
                mNowRoadLayout.setVisibility(View.GONE);
                mBaiduMapUtils.openNowMap(false);
            }

        } else if (id == R.id.road_my_location) {
            if (!Util.isConnected()) {
                showToast(R.string.no_connection);
            } else {
                // Asks for the device location, then swaps the my-location button for the
                // go-to-road button so the user can jump back to the reports.
                mBaiduMapUtils.getLocation();
                hideMyLocationLogo(true);
            }

        } else if (id == R.id.road_go_to_road) {
            goToRoad();

        } else if (id == R.id.road_turn_to_switch) {
            roadTrunSwitch();

        } else if (id == R.id.map_zoomdown) {
                mBaiduMapUtils.mapZoomOut();
        } else if (id == R.id.map_zoomup) {
                mBaiduMapUtils.mapZoomIn();
        }
    }
    /**
     * true hides my-location and shows go-to-road, and false does the opposite, so exactly one of
     * the two is visible.
     */
    private void hideMyLocationLogo(boolean flag) {
        mMyLocationBtn.setVisibility(flag ? View.GONE : View.VISIBLE);
        mGotoRoadBtn.setVisibility(flag ? View.VISIBLE : View.GONE);
    }
    /**
     * Animates the map to the first marker of the latest addMarker. Before any markers are drawn
     * it only shows a toast.
     */
    private void goToRoad() {
        if (firstll != null) {
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(firstll);
            mBaiduMap.animateMapStatus(u);
            hideMyLocationLogo(false);
        } else {
            showToast("无相关数据");
        }
    }

    /**
     * true means the list is showing, or is the target of the flip now running. roadTrunSwitch
     * flips it before the animation starts, so the listener sees the side to show.
     */
    boolean isDefaultStyle = true;
    /**
     * Rotates the list/map container about its own centre and swaps the visible layout at the
     * halfway point, where the container is edge-on and the swap cannot be seen.
     */
    private void roadTrunSwitch() {
        float cx = mRoadListMapLayout.getWidth() / 2.0f;
        float cy = mRoadListMapLayout.getHeight() / 2.0f;
        RotateAnimation animation = new RotateAnimation(cx, cy, true);
        animation.setInterpolatedTimeListener(new RotateAnimation.InterpolatedTimeListener() {
            @Override
            public void interpolatedTime(float interpolatedTime) {
                // For example, 0.3 does nothing. The first value above 0.5 swaps the layouts and
                // clears enableRefresh, so later values in the same flip are ignored.
                if (enableRefresh && interpolatedTime > 0.5f) {
                    if (isDefaultStyle) {
                        mRoadListLayout.setVisibility(View.VISIBLE);
                        mRoadMapLayout.setVisibility(View.GONE);
                    } else {
                        mRoadListLayout.setVisibility(View.GONE);
                        mRoadMapLayout.setVisibility(View.VISIBLE);
                        // Markers are redrawn only when the page has changed since the last flip
                        // and its reports are loaded. For example, with oldTag -1 and page 0
                        // loaded, markers are drawn and oldTag becomes 0; flipping back and forth
                        // on page 0 then reuses them.
                        if(oldTag!=currentTag && road_list_map.get(currentTag) != null){
                            oldTag = currentTag;
                            mCurrentTagRoadBeanList = road_list_map.get(currentTag);
                            addMarker(mCurrentTagRoadBeanList);
                        }
                    }
                    enableRefresh = false;
                }

            }
        });
        animation.setFillAfter(true);
        enableRefresh = true;
        // The button background is set to the mode the user can switch to next, and the flag is
        // flipped before startAnimation so the listener reads the new target.
        if (isDefaultStyle) {
        	mapModleView.setBackgroundResource(R.drawable.switch_list_selector);
            isDefaultStyle = false;
        } else {
        	mapModleView.setBackgroundResource(R.drawable.switch_map_selector);
            isDefaultStyle = true;
        }
        mRoadListMapLayout.startAnimation(animation);
    }

    private void setListener() {
        // Retry on the whole-screen failure layout loads the tag list again and shows the spinner
        // in its place.
        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTag();
                mRequestLayout.setVisibility(View.VISIBLE);
                mLoadingFailureLayout.setVisibility(View.GONE);
            }
        });

    }

    // 加载标签
    private void loadTag() {
        // The tag url doubles as the cache key. The cached list only fills tag_list here; it is
        // shown only if the network request fails.
        String url = Util.getUrl("road_sort.php", null);
        final DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
        if (bean != null) {
            try {
                tag_list = JsonUtil.getRoadTagBeanList(bean.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String response) {
                mRequestLayout.setVisibility(View.GONE);
                mLoadingFailureLayout.setVisibility(View.GONE);
                try {
                    Util.d(TAG, "url = " + url + " \nresponse :" + response);
                    JSONArray obj = new JSONArray(response);
                    JSONArray array = new JSONArray();
                    // Puts a synthetic tag with id 0 in front of the server's tags, so page 0
                    // lists reports of every category. The merged array is what gets cached, so
                    // the cached and fresh lists have the same shape.
                    array.put(new JSONObject().put("id", 0).put("title", "全部").put("color", "#666666"));
                    int l = obj.length();
                    for (int i = 0; i < l; i++) {
                        array.put(obj.get(i));
                    }
                    String s = array.toString();
                    Util.save(fdb, DBListBean.class, s, url);
                    tag_list = JsonUtil.getRoadTagBeanList(s);
                    NavigationAdapter adapter = new NavigationAdapter(tag_list);
                    mTagViewPager.setTagAdapter(adapter);
                    setTagToView(tag_list);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // Does nothing once the fragment is detached, because getResources needs an
                // attached activity.
                if (getActivity() != null) {
                    if (!Util.isConnected()) {
                        showToast(getResources().getString(R.string.no_connection));
                    } else {
                        showToast(getResources().getString(R.string.error_connection));
                    }
                    // Falls back to the cached tags when there are any. Otherwise the whole-screen
                    // failure layout appears, and its click listener from setListener retries.
                    if (tag_list.size() > 0) {
                        NavigationAdapter adapter = new NavigationAdapter(tag_list);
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
     * Shows the cached reports for a tag at once when there are any, records whether the page now
     * has data, and then always asks the network for fresh reports. The page's views must already
     * be in the maps from setTagToView.
     */
    private void loadDataListFromDB(String id) {
        String tempUrl = "road.php?sort_id=" + id;
        String url = Util.getUrl(tempUrl, null);

        url_idMap.put(url, id);

        LinearLayout mFailureLayout = mFailureLayoutMap.get(url_idMap.get(url));
        LinearLayout mRequestLayout = mRequestLayoutMap.get(url_idMap.get(url));
        RelativeLayout mEmptyLayout = mEmptyLayoutMap.get(url_idMap.get(url));

        DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
        if (bean != null) {
            showListData(url, bean.getData(), bean.getSave_time(), true);
            isFromDBByUrlMap.put(url, true);
            // Shows the pull-refresh spinner on the current page's list, offset by 60
            // density-scaled pixels; at density 2 that is 120 px.
            mListView.showRefreshProgress((int) (60.0f * Variable.DESITY));

            BaseUtil.setVisibility(mFailureLayout, View.GONE);
            BaseUtil.setVisibility(mRequestLayout, View.GONE);
            BaseUtil.setVisibility(mEmptyLayout, View.GONE);
        } else {
            BaseUtil.setVisibility(mFailureLayout, View.GONE);
            BaseUtil.setVisibility(mRequestLayout, View.VISIBLE);
            BaseUtil.setVisibility(mEmptyLayout, View.GONE);
            isFromDBByUrlMap.put(url, false);
        }
        loadDataListFromNet(id);

    }

    private void loadDataListFromNet(String id) {
        String tempUrl = "road.php?sort_id=" + id;
        // The same url is the cache key, so a successful response here overwrites the copy that
        // loadDataListFromDB showed.
        final String url = Util.getUrl(tempUrl, null);

        url_idMap.put(url, id);

        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                Util.d(TAG, "url= " + url + " \n response = " + response);
                // A response counts as data only when it is non-empty and contains a brace. For
                // example, an empty body or "[]" shows the page's empty layout and stops the
                // refresh spinner instead.
                if (!TextUtils.isEmpty(response) && response.contains("{")) {
                    Util.save(fdb, DBListBean.class, response, url);
                    // The refresh time passed on is the current time in milliseconds, as a string.
                    showListData(url, response, System.currentTimeMillis() + "", false);

                } else {
                    LinearLayout mFailureLayout = mFailureLayoutMap.get(url_idMap.get(url));
                    LinearLayout mRequestLayout = mRequestLayoutMap.get(url_idMap.get(url));
                    RelativeLayout mEmptyLayout = mEmptyLayoutMap.get(url_idMap.get(url));

                    BaseUtil.setVisibility(mFailureLayout, View.GONE);
                    BaseUtil.setVisibility(mRequestLayout, View.GONE);
                    BaseUtil.setVisibility(mEmptyLayout, View.VISIBLE);
                    mXListViewMap.get(url_idMap.get(url)).stopRefresh();
                }

            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                if (getActivity() == null) {
                    return;
                }
                if (!Util.isConnected()) {
                    showToast(getResources().getString(R.string.no_connection));
                } else {
                    showToast(getResources().getString(R.string.error_connection));
                }

                XListView mListView = mXListViewMap.get(url_idMap.get(url));
                mListView.stopRefresh();
                mListView.stopLoadMore();

                final LinearLayout mFailureLayout = mFailureLayoutMap.get(url_idMap.get(url));
                final LinearLayout mRequestLayout = mRequestLayoutMap.get(url_idMap.get(url));
                final RelativeLayout mEmptyLayout = mEmptyLayoutMap.get(url_idMap.get(url));

                // The failure layout covers the page only when nothing is shown yet. Its click
                // hides it, shows the spinner and retries the same tag. When cached data is
                // already shown, the error leaves only the toast.
                if (!isFromDBByUrlMap.get(url)) {
                    BaseUtil.setVisibility(mFailureLayout, View.VISIBLE);
                    BaseUtil.setVisibility(mRequestLayout, View.GONE);
                    BaseUtil.setVisibility(mEmptyLayout, View.GONE);

                    mFailureLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            BaseUtil.setVisibility(mFailureLayout, View.GONE);
                            BaseUtil.setVisibility(mRequestLayout, View.VISIBLE);
                            BaseUtil.setVisibility(mEmptyLayout, View.GONE);
                            loadDataListFromNet(url_idMap.get(url));

                        }
                    });

                }
            }
        });
    }

    /**
     * The offset is the number of rows in the current list's adapter, so with 20 rows loaded the
     * request asks from offset 20. Results are appended by addMoreListData.
     */
    private void loadMoreListData(final String id) {
        String tempUrl = "news.php?column_id=" + id + "&offset=" + mListView.getAdapter().getCount();
        final String url = Util.getUrl(tempUrl, null);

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
                    } else {
                        showToast(getResources().getString(R.string.error_connection));
                    }
                    XListView mListView = mXListViewMap.get(url_idMap.get(url));
                    mListView.stopLoadMore();
                }
            }
        });
    }

    @SuppressLint("InflateParams")
    private void setTagToView(ArrayList<RoadTagBean> tag_list) {
        mRequestLayout.setVisibility(View.GONE);
        mLoadingFailureLayout.setVisibility(View.GONE);
        // Clearing the pages lets a retry rebuild them without duplicates; the view maps are
        // overwritten under the same ids.
        mViews.clear();
        int l = tag_list.size();
        for (int i = 0; i < l; i++) {
            RoadTagBean bean = tag_list.get(i);
            String id = bean.getId();

            View view = mInflater.inflate(R.layout.tag_viewpager_layout, null);

            XListView mListView = (XListView) view.findViewById(R.id.tag_listView);

            LinearLayout mRequestLayout = (LinearLayout) view.findViewById(R.id.request_layout);
            LinearLayout mFailureLayout = (LinearLayout) view.findViewById(R.id.loading_failure_layout);

            RelativeLayout mEmptyLayout = (RelativeLayout) view.findViewById(R.id.no_data_layout);
            ((ImageView)view.findViewById(R.id.no_data_img)).setImageResource(R.drawable.traffic_nodata_2x);

            if (i == 0) {
                this.mListView = mListView;
                this.mListView.setXListViewListener(this);
            }

            mXListViewMap.put(id, mListView);
            mRequestLayoutMap.put(id, mRequestLayout);
            mFailureLayoutMap.put(id, mFailureLayout);
            mEmptyLayoutMap.put(id, mEmptyLayout);

            mViews.add(view);

        }

        NewsViewPagerAdapter adapter = new NewsViewPagerAdapter();
        mTagViewPager.setViewPagerAdapter(adapter);

        // After the pager is set, the first tag becomes the current id and its reports are loaded,
        // then the map title bar is rebuilt from the same tags.
        RoadTagBean bean_ = tag_list.get(0);

        id = bean_.getId();

        loadDataListFromDB(bean_.getId());

        initRoadMapTitleContent();

    }
    
    @SuppressLint("InflateParams")
	private void initRoadMapTitleContent() {
    	title_container.removeAllViews();
    	if (tag_list != null && !tag_list.isEmpty()) {
			final int l = tag_list.size();
			for (int i = 0; i < l; i++) {
				// The loop index is copied to a final local so each click listener loads its own
				// tag, after 50 ms, through delayLoad.
				final int num = i;
				View titleLayout = LayoutInflater.from(mContext).inflate(R.layout.map_title_bar_item, null);
				TextView title_textView = (TextView) titleLayout.findViewById(R.id.map_title_bar_item_textview);
				title_textView.setText(tag_list.get(i).getTitle());
				if (tag_list.get(i).getColor() != null) {
					title_textView.setBackgroundColor(Color.parseColor(tag_list.get(i).getColor()));
				} else {
					title_textView.setBackgroundColor(Color.parseColor("#666666"));
				}
				title_container.addView(titleLayout, i);
				titleLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						delayLoad(tag_list.get(num), 50);
					}
				});
			}
		}
    }

    /**
     * Parses the reports, stores them for the map, and shows them on the page that owns the url.
     * The page's list and spinner are found through url_idMap.
     */
    private void showListData(String url, String data, String refresh_time, boolean isFromDB) {
        XListView mListView = mXListViewMap.get(url_idMap.get(url));
        LinearLayout mRequestLayout = mRequestLayoutMap.get(url_idMap.get(url));
        try {

            ArrayList<RoadBean> data_list = JsonUtil.getRoadBeanList(data);

            // Results are stored under the page index of the url's tag id. The map view reads
            // them back by that index.
            int index = currentTag;
            // For example, with tag ids 0, 5 and 7, the url for tag 7 stores its reports at index
            // 2. When no id matches, currentTag is kept.
            for (int k = 0; k < tag_list.size(); k++) {
                if (TextUtils.equals(tag_list.get(k).getId(), url_idMap.get(url))) {
                    index = k;
                    break;
                }
            }
            road_list_map.put(index, data_list);

            // Each load puts a new adapter on the list, so a refresh replaces the rows rather than
            // adding to them.
            NewsAdapter adapter = new NewsAdapter(data_list);

            mListView.setAdapter(adapter);

            adapterMap.put(url_idMap.get(url), adapter);
            // Marks the page as having data, so a later network error only shows a toast instead
            // of covering the rows.
            isFromDBByUrlMap.put(url, true);

            if (isFirstIn) {
                isFirstIn = false;
                // Fades the switch button in over 1000 ms after a 500 ms delay, the first time
                // only.
                animation = new AlphaAnimation(0, 1);
                animation.setDuration(1000);
                animation.setStartOffset(500);
                mapModleView.setVisibility(View.VISIBLE);
                mapModleView.startAnimation(animation);
            }

            mListView.setRefreshTime(refresh_time);

            mListView.stopRefresh();

            mRequestLayout.setVisibility(View.GONE);

            // Load-more stays off after every full load. addMoreListData also turns it off when a
            // page comes back empty.
            mListView.setPullLoadEnable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a page of reports to the adapter stored for the url's tag. An empty result turns
     * load-more off for that list.
     */
    private void addMoreListData(String url, String data) {
        XListView mListView = mXListViewMap.get(url_idMap.get(url));
        try {
            ArrayList<RoadBean> more_data_list = JsonUtil.getRoadBeanList(data);
            NewsAdapter adapter = (NewsAdapter) adapterMap.get(url_idMap.get(url));
            adapter.addMoreData(more_data_list);
            mListView.stopLoadMore();
            if (more_data_list != null && more_data_list.size() < 1) {
                mListView.setPullLoadEnable(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageChangeListener(int position) {

        RoadTagBean bean = tag_list.get(position);

        currentTag = position;

        id = bean.getId() + "";

        mListView = mXListViewMap.get(id);

        mListView.setXListViewListener(this);

        if (adapterMap.get(id) == null) {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    loadDataListFromDB(RoadFragment.this.id);
                }
            }, 300);

        }
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onRefresh() {
        // Waits 200 ms, then reloads the current tag from the network. id is read when the message
        // arrives, not when the refresh began.
        new Handler() {
            public void handleMessage(Message msg) {
                loadDataListFromNet(id);
            }
        }.sendEmptyMessageDelayed(0, 200);
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onLoadMore() {
        // Waits 200 ms, then asks for the next page of the current tag. id is read when the
        // message arrives.
        new Handler() {
            public void handleMessage(Message msg) {
                loadMoreListData(id);
            }

        }.sendEmptyMessageDelayed(0, 200);

    }

    private void loadTagDelay() {
        // Waits 300 ms after the content view is built before asking for the tag list.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadTag();
            }
        }, 300);
    }

    private void delayInitTag(final int tag, long time) {
        // Index 0 is skipped because the pager already starts on its first page.
        if (tag >= 1) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTagViewPager.setCurrentItem(tag);
                }
            }, time);
        }
    }

    @Override
    public void onPause() {
        // The map view needs the fragment's pause, resume and destroy calls passed on to it.
        mBaiduMapUtils.onPause();
        super.onPause();
    }
    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        delayInitTag(currentTag, 500);
        mBaiduMapUtils.onResume();

    }

    /**
     * Builds three lists with one entry per report in the same order: position, a Bundle holding
     * the report under "data", and a category icon. setMarkerOnClick reads the report back from
     * that "data" key. Latitude and longitude are parsed as doubles. An empty list leaves firstll
     * unchanged.
     */
    private void addMarker(List<RoadBean> list) {
        mCurrentTagRoadBeanList = list;
        ArrayList<LatLng> geolist = new ArrayList<LatLng>();
        ArrayList<Bundle> bundles = new ArrayList<Bundle>();
        ArrayList<BitmapDescriptor> markIcons = new ArrayList<BitmapDescriptor>();
        int size = list.size();
        LatLng geo = null;
        for (int i = 0; i < size; i++) {
            RoadBean bean = list.get(i);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", bean);
            bundles.add(bundle);
            geo = new LatLng(Double.parseDouble(bean.getLatitude()), Double.parseDouble(bean.getLongitude()));
            geolist.add(geo);
            markIcons.add(getIcon(bean.getSort_name()));
            if (i == 0) {
                firstll = geo;
            }
        }

        mBaiduMapUtils.addMultiMapMarker(geolist, bundles, markIcons, new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                setMarkerOnClick(marker);
                // Returning true consumes the click, so the map's own marker handling does not run
                // after the info window opens.
                return true;
            }
        });
    }

    @SuppressLint({ "SimpleDateFormat", "InflateParams" })
    private void setMarkerOnClick(Marker marker) {
        if (this.mCurrentTagRoadBeanList != null && this.mCurrentTagRoadBeanList.size() > 0) {

            View view = LayoutInflater.from(mContext).inflate(R.layout.road_map_custom_pop, null);
            final TextView roadTimeAndContent  = (TextView) view.findViewById(R.id.road_pop_content_time);
            ImageView roadPopImg = (ImageView) view.findViewById(R.id.road_pop_img);

            LatLng ll = marker.getPosition();
            // Moves the window 94 px up the screen from the marker: the position goes to screen
            // coordinates, y falls by 94 because screen y grows downward, and the point comes back
            // to map coordinates.
            Point p = mBaiduMap.getProjection().toScreenLocation(ll);
            p.y -= 94;
            final LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
            final RoadBean bean = (RoadBean) marker.getExtraInfo().getSerializable("data");
            SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
            String time = bean.getUpdateTime();
            // Update times are in seconds, so they are multiplied by 1000 before being formatted
            // as hours and minutes in the device's time zone; for example "3600" becomes 3,600,000
            // ms.
            time = sf.format(Long.valueOf(Long.parseLong(time) * 1000));
            roadTimeAndContent.setText(time + "  " + bean.getContent());
            // The picture shows only when the report has a non-empty image URI, at the same
            // half-width by 0.42-width size as the list rows.
            if (bean.getImgURI() != null && !bean.getImgURI().equals("")) {
                roadPopImg.setVisibility(View.VISIBLE);
                roadPopImg.setTag(bean.getImgURI());
                ImageLoaderUtil.loadingImg(mContext, bean.getImgURI(), roadPopImg, (int) (Variable.WIDTH * 0.5), (int) (Variable.WIDTH * 0.42));
            }else{
                roadPopImg.setVisibility(View.GONE);
            }

            view.setOnClickListener(new OnClickEffectiveListener() {
                @Override
                public void onClickEffective(View v) {
                    Intent it = new Intent(mContext, RoadDetailActivity.class);
                    it.putExtra("data", bean);
                    mContext.startActivity(it);
                    mBaiduMapUtils.hideInfoWindow();
                }
            });

            mBaiduMapUtils.showInfoWindow(view,llInfo);
        }
    }

    /**
     * Picks the marker icon from the report's category name. Each of the six known names has its
     * own drawable, and any other name gets the same icon as the accident category.
     */
    private BitmapDescriptor getIcon(String tag) {
        BitmapDescriptor bitmp = null;
        if ("我的".equals(tag)) {
            bitmp = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);
        } else if ("事故".equals(tag)) {
            bitmp = BitmapDescriptorFactory.fromResource(R.drawable.road_accident);
        } else if ("拥堵".equals(tag)) {
            bitmp = BitmapDescriptorFactory.fromResource(R.drawable.road_congestion);
        } else if ("施工".equals(tag)) {
            bitmp = BitmapDescriptorFactory.fromResource(R.drawable.road_build);
        } else if ("管制".equals(tag)) {
            bitmp = BitmapDescriptorFactory.fromResource(R.drawable.road_control);
        } else if ("其他".equals(tag)) {
            bitmp = BitmapDescriptorFactory.fromResource(R.drawable.road_other);
        } else {
            bitmp = BitmapDescriptorFactory.fromResource(R.drawable.road_accident);
        }
        return bitmp;
    }

    /**
     * After delayTime, draws a tag's markers from its cached reports when the cache has any and
     * skips the network. Otherwise it shows the whole-screen spinner and fetches, caching and
     * drawing a non-empty result. A failure clears the map and shows the failure layout, whose
     * click retries with the same tag and delay. A null tag is only logged.
     */
    private void delayLoad(final RoadTagBean bean,final long delayTime) {
        if (bean == null) {
            Util.e(TAG, "bean is null");
        } else {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        final String url = Util.getUrl("road.php?sort_id=" + bean.getId(), null);
                        ArrayList<RoadBean> data_list = null;
                        DBListBean db = (DBListBean) Util.find(fdb, DBListBean.class, url);
                        // An empty cached data string counts as no cache, so such a tag goes to
                        // the network.
                        if (db != null && db.getData() != null && !"".equals(db.getData())) {
                            data_list = JsonUtil.getRoadBeanList(db.getData());
                        }
                        if (data_list != null && !data_list.isEmpty()) {
                            addMarker(data_list);
                        } else {
                            mLoadingFailureLayout.setVisibility(View.GONE);
                            mRequestLayout.setVisibility(View.VISIBLE);
                            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
                                @Override
                                public void successResponse(String response) {
                                    mLoadingFailureLayout.setVisibility(View.GONE);
                                    mRequestLayout.setVisibility(View.GONE);
                                    try {
                                        if (!TextUtils.isEmpty(response)) {
                                            Util.save(fdb, DBListBean.class, response, url);
                                            ArrayList<RoadBean> data_list = JsonUtil.getRoadBeanList(response);
                                            if (data_list != null && !data_list.isEmpty()) {
                                                addMarker(data_list);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new DataRequestUtil.ErrorResponseListener() {
                                @Override
                                public void errorResponse(String error) {
                                    // The map is cleared so markers of the tag chosen before do
                                    // not stay under the one that failed.
                                    mBaiduMapUtils.clear();
                                    mLoadingFailureLayout.setVisibility(View.VISIBLE);
                                    mRequestLayout.setVisibility(View.GONE);
                                    mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            mLoadingFailureLayout.setVisibility(View.GONE);
                                            mRequestLayout.setVisibility(View.VISIBLE);
                                            delayLoad(bean,delayTime);
                                        }
                                    });
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, delayTime);
        }
    }

    /**
     * Supplies the tag strip, one RadioButton per tag. Recycled views get their title reset on
     * every call.
     */
    class NavigationAdapter extends BaseAdapter {
        private ArrayList<RoadTagBean> tag_list;

        public NavigationAdapter(ArrayList<RoadTagBean> tag_list) {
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

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.navigation_item2, null);
            }
            ((RadioButton) convertView).setText(tag_list.get(position).getTitle());
            return convertView;
        }

    }

    /**
     * Supplies the rows of one tag's page. addMoreData appends to the same list object that
     * road_list_map holds, so the map view sees the added rows too.
     */
    private class NewsAdapter extends BaseAdapter {
        private ArrayList<RoadBean> list = null;

        public NewsAdapter(ArrayList<RoadBean> list) {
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

        public void addMoreData(ArrayList<RoadBean> list) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled: each new view gets a holder stored as its tag, and a reused
            // view gives its holder back, so the lookups run once per view.
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.road_list_item, null);
                holder.content = (TextView) convertView.findViewById(R.id.road_list_item_content_tv);
                holder.address = (TextView) convertView.findViewById(R.id.road_list_item_address_tv);
                holder.sortName = (TextView) convertView.findViewById(R.id.road_list_item_sortname_tv);
                holder.time = (TextView) convertView.findViewById(R.id.road_list_item_createtime_tv);
                holder.pic = (ImageView) convertView.findViewById(R.id.road_list_item_pic_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final RoadBean bean = list.get(position);

            holder.sortName.setText(bean.getSort_name());
            // Each report carries its own category colour string, which becomes the category
            // label's background.
            holder.sortName.setBackgroundColor(Color.parseColor(bean.getColor()));
            // Update times are in seconds and are multiplied by 1000 for the time formatter.
            holder.time.setText(Util.convertTime(Long.parseLong(bean.getUpdateTime()) * 1000));
            holder.content.setText(bean.getContent());
            
            // When the address is empty the row's address text is cleared.
            if(!TextUtils.isEmpty(bean.getAddress())){
            	holder.address.setText(bean.getAddress());
            } else {
                holder.address.setText("");
            }
            String picUrl = bean.getImgURI();
            // A row without a picture hides it, and a row with a picture shows it again.
            if (TextUtils.isEmpty(picUrl)) {
                holder.pic.setVisibility(View.GONE);
            } else {
                holder.pic.setVisibility(View.VISIBLE);
                // The picture box is half the screen width wide and 0.42 of it high; on a 1080 px
                // wide screen that is 540 by 453 px.
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams((int) (Variable.WIDTH * 0.5), (int) (Variable.WIDTH * 0.42));
                holder.pic.setLayoutParams(ll);
                // The URL kept as the view's tag is what the picture's click handler reads to open
                // the image viewer.
                holder.pic.setTag(picUrl);
                ImageLoaderUtil.loadingImg(mContext, picUrl, holder.pic, (int) (Variable.WIDTH * 0.5), (int) (Variable.WIDTH * 0.42));

            }
            // The effect time is in minutes. A report whose age exceeds it is greyed out. For
            // example, an effect time of 30 gives 1,800,000 ms; a report updated 40 minutes ago is
            // 2,400,000 ms old, so its text turns grey.
            long i = Long.parseLong(bean.getEffectTime()) * 60 * 1000l;
            long n = System.currentTimeMillis();
            long j = (n - (Long.parseLong(bean.getUpdateTime()) * 1000));
            if (i < j) {
                holder.content.setTextColor(mContext.getResources().getColor(R.color.road_grey_color));
            } else {
                holder.content.setTextColor(mContext.getResources().getColor(R.color.color_black));
            }
            // Both click listeners are set on every bind because views are recycled; each captures
            // the report bound this time.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("data", bean);
                    intent.setClass(mActivity, RoadDetailActivity.class);
                    mContext.startActivity(intent);
                }
            });
            
            holder.pic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
	                	// The viewer is started by an action built from the package name, with the
	                	// URL from the view's tag. Any failure to start it is caught and printed.
	                	Intent intent = new Intent(mContext.getPackageName()+".viewimgs");
	                	String url = (String) v.getTag();
	                	intent.putExtra("url", url);
						RoadFragment.this.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

            return convertView;
        }

    }

    /**
     * Holds the row's child views so a recycled row does not search for them again.
     */
    static class ViewHolder {
        TextView sortName;
        TextView time;
        TextView content;
        TextView address;
        ImageView pic;

    }

    /**
     * Hands out the pre-inflated tag pages. Each page view is its own key object for the pager.
     */
    private class NewsViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Positions still inside mViews remove the stored page. Positions past the end, which
            // can occur after the pages are rebuilt with fewer tags, remove the object the pager
            // passes in.
            if (position < mViews.size()) {
                ((ViewPager) container).removeView(mViews.get(position));
            } else {
                ((ViewPager) container).removeView((View) object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = mViews.get(position);
            // A view that already has a parent is only logged and not added again, since adding a
            // view that has a parent throws IllegalStateException.
            if (v.getParent() != null) {
                Log.e("debug", "v.getParent():" + v.getParent().getClass().getSimpleName());
            } else {
                ((ViewPager) container).addView(v, 0);
            }
            return v;
        }
    }
}
