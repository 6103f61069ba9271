/*
 * Shows a feed of posts split into categories. It fetches the category list from the local cache
 * and then the network, builds one swipeable page per category, and loads each page's post list
 * the first time that page is shown. Maps keyed by category id hold each page's list view, loading
 * layout, failure layout and adapter. url_idMap maps every request URL back to its category id, so
 * each network callback finds the right page. A switch button spins the pager with a rotation
 * animation and flips isDefaultStyle; past the halfway point every list's adapter is set again, so
 * its rows are rebuilt in the other item layout.
 */
package com.zenbefen.android.wuxiwireless.weibo;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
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
import com.zenbefen.android.library.basewx.bean.TagBean;
import com.zenbefen.android.library.basewx.bean.WeiboBean;
import com.zenbefen.android.library.basewx.bean.WeiboUserBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.RotateAnimation;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.widget.tab_viewpager.MyViewPager;
import com.zenbefen.android.widget.tab_viewpager.TagViewPagerLayout2;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.adapter.NavigationAdapter;
import com.zenbefen.android.wuxiwireless.pub_module.ImageViewerActivity;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class WeiboFragment extends BaseFragment implements TagViewPagerLayout2.OnViewPagerScrollListener,
        XListView.IXListViewListener, RotateAnimation.InterpolatedTimeListener {

    private LayoutInflater mInflater;
    private ImageView mWeiboSwitchImg;


    private MyViewPager myViewPager;
    private TagViewPagerLayout2 mTagViewPager;
    /**
     * One inflated page per category, in the same order as tag_list; NewsViewPagerAdapter serves
     * pages straight from this list.
     */
    private List<View> mViews = new ArrayList<View>();
    private ArrayList<TagBean> tag_list = new ArrayList<TagBean>();

    /**
     * Keyed by category id and filled in setTagToView; the same key is used for the request,
     * failure and adapter maps below.
     */
    private Map<String,XListView> mXListViewMap = new HashMap<String, XListView>();
    private Map<String,LinearLayout> mRequestLayoutMap = new HashMap<String, LinearLayout>();
    private Map<String,LinearLayout> mFailureLayoutMap = new HashMap<String, LinearLayout>();
    /**
     * Maps each request URL to its category id. Load-more URLs with different offsets add further
     * entries for the same id, so interpolatedTime can see one id more than once.
     */
    private Map<String,String> url_idMap = new HashMap<String, String>();
    private Map<String,BaseAdapter> adapterMap = new HashMap<String,BaseAdapter>();
    /**
     * Keyed by request URL, not by id; the flag is set before any network error for that URL can
     * be handled.
     */
    private Map<String, Boolean> isFromDBByUrlMap = new HashMap<String,Boolean>();
    /**
     * True selects weibo_list_item_layout1, the full post row; false selects
     * weibo_list_item_layout2, which shows only name, avatar and brief.
     */
    private boolean isDefaultStyle = true;
    /**
     * Category id of the page now shown; onRefresh and onLoadMore read it when their delayed
     * handler runs.
     */
    private String id;
    /**
     * List of the page now shown. It is the only list registered as the XListView listener at a
     * given time, and it gets the refresh progress in loadDataListFromDB.
     */
    private XListView mListView;


    /**
     * Set on a switch click and cleared after the first rebind past the halfway point, so each
     * animation rebinds the lists only once.
     */
    private boolean enableRefresh;//是否允许更新UI

    private List<String> displayedImages = Collections
            .synchronizedList(new LinkedList<String>());

    /**
     * Fragments need a public no-argument constructor so the framework can create them again.
     */
    public WeiboFragment() {
    }

    public WeiboFragment(String uniqueId) {
        super(uniqueId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        // initBaseViews must run before setListener, which attaches a click handler to
        // mLoadingFailureLayout. loadTagDelay posts the first load 200 ms later, so it runs after
        // the content view has been returned.
        super.getContentView(inflater);
        mInflater = inflater;
        mContentView = inflater.inflate(R.layout.news_layout, null);

        initBaseViews();
        initView();
        setListener();
        loadTagDelay();
        return mContentView;
    }

    private void initView(){
        mTagViewPager = (TagViewPagerLayout2) mContentView.findViewById(R.id.tagViewPager);
        mTagViewPager.setOnViewPagerScrollListener(this);
        myViewPager = mTagViewPager.mViewPager;
        mWeiboSwitchImg = (ImageView) mContentView.findViewById(R.id.weibo_switch_img);
        mWeiboSwitchImg.setVisibility(View.VISIBLE);
        // The switch stays visible but inactive until showListData first puts rows on screen.
        mWeiboSwitchImg.setClickable(false);
    }

    private void setListener(){
        // A tap on the fragment-wide failure layout retries only the category request and puts the
        // spinner back.
        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTagFromNet();
                mRequestLayout.setVisibility(View.VISIBLE);
                mLoadingFailureLayout.setVisibility(View.GONE);
            }
        });

        mWeiboSwitchImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arms interpolatedTime so the lists are rebound during this animation.
                enableRefresh = true;
                // The rotation pivots on the centre of the pager; for example, a 720 by 1000 pager
                // gives a pivot at 360, 500.
                float cx = myViewPager.getWidth()/2.0f;
                float cy = myViewPager.getHeight()/2.0f;
                RotateAnimation rotateAnimation = new RotateAnimation(cx,cy,true);
                rotateAnimation.setInterpolatedTimeListener(WeiboFragment.this);
                // Keeps the animation's final transform on the pager after the animation ends.
                rotateAnimation.setFillAfter(true);
                // The style flag flips before the animation starts, so rows built during the
                // rebind use the new layout.
                if(isDefaultStyle){
                    mWeiboSwitchImg.setImageResource(R.drawable.weibo_switch_list_selector);
                    isDefaultStyle = false;
                }else{
                    mWeiboSwitchImg.setImageResource(R.drawable.weibo_switch_user_selector);
                    isDefaultStyle = true;
                }
                myViewPager.startAnimation(rotateAnimation);
            }
        });
    }


    /**
     * 从本地数据库读取分类数据
     */
    private void loadTagFromDB(){

        // Same URL as loadTagFromNet, so the cached entry and the network save share one key.
        String url = Util.getUrl("weibo_group.php", null);
        DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
        if (bean != null) {
            try {
                // Cached categories only go into tag_list here and are not drawn. They are shown
                // only if the network request then fails. A parse error leaves tag_list as it was.
                tag_list = JsonUtil.getTagBeanList(bean.getData());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The network is always asked, whether or not the cache had data.
        loadTagFromNet();
    }


    /**
     * 从网络读取分类
     *
     */
    private void loadTagFromNet() {
        final String url = Util.getUrl("weibo_group.php", null);
        mDataRequestUtil.request(url,new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String result) {
                try {
                    // The raw response is cached before it is parsed.
                    Util.save(fdb, DBListBean.class, result, url);
                    tag_list = JsonUtil.getTagBeanList(result);
                    NavigationAdapter mTagViewPagerAdapter = new NavigationAdapter(mContext, tag_list);
                    mTagViewPager.setTagAdapter(mTagViewPagerAdapter);
                    // setTagToView reads element 0, so an empty category list also throws and ends
                    // in the failure layout below.
                    setTagToView(tag_list);

                } catch (Exception e) {
                    // Any failure while parsing or building the pages replaces the spinner with
                    // the fragment-wide failure layout.
                    e.printStackTrace();
                    mRequestLayout.setVisibility(View.GONE);
                    mLoadingFailureLayout.setVisibility(View.VISIBLE);

                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // A null activity means the fragment is detached; all UI work is then skipped.
                if (getActivity() != null) {
                    if (!Util.isConnected()) {
                        showToast(getResources().getString(
                                R.string.no_connection));
                    } else {
                        showToast(getResources().getString(
                                R.string.error_connection));
                    }
                    // Falls back to the categories that loadTagFromDB read from the cache, if any.
                    if (tag_list.size() > 0) {
                        NavigationAdapter mTagViewPagerAdapter = new NavigationAdapter(mContext, tag_list);
                        mTagViewPager.setTagAdapter(mTagViewPagerAdapter);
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
     * 加载指定分类的微博数据列表，先从本地加载缓存后从网络加载
     */
    private void loadDataListFromDB(String id) {

        // Each category's list URL is also its cache key; for example, id 7 gives the URL built
        // from "weibo.php?circleid=7".
        String url = Util.getUrl("weibo.php?circleid=" + id, null);

        // The URL must be registered before the callbacks run, because every later lookup goes url
        // to id to view.
        url_idMap.put(url,id);
        LinearLayout mFailureLayout = mFailureLayoutMap.get(url_idMap.get(url));
        LinearLayout mRequestLayout = mRequestLayoutMap.get(url_idMap.get(url));
        DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
        if (bean != null) {
            showListData(url, bean.getData(), bean.getSave_time(), true);
            // The flag records whether rows are already on screen. On a network error, the
            // full failure layout is shown only when it is false.
            isFromDBByUrlMap.put(url, true);
            // The progress is shown on this.mListView, which setTagToView or onPageChangeListener
            // has already pointed at the page being loaded. Its height is 60 scaled by
            // Variable.DESITY.
            mListView.showRefreshProgress((int)(60 * Variable.DESITY));
            mFailureLayout.setVisibility(View.GONE);
            mRequestLayout.setVisibility(View.GONE);
        } else {
            mFailureLayout.setVisibility(View.GONE);
            mRequestLayout.setVisibility(View.VISIBLE);
            isFromDBByUrlMap.put(url, false);
        }
        // Cached rows only bridge the wait; a fresh network load always follows.
        loadDataListFromNet(id);
    }


    /**
     * 从网络读取指定分类微博列表数据
     */
    private void loadDataListFromNet(String id) {
        final String url = Util.getUrl("weibo.php?circleid=" + id, null);
        url_idMap.put(url,id);
        mDataRequestUtil.request(url,new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String result) {
                if (getActivity() != null) {
                    Util.save(fdb, DBListBean.class, result, url);
                    // The refresh time is the current time in milliseconds as a string, matching
                    // the save time passed from the cache path.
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
                    // This local variable hides the field. It takes the list for this URL's
                    // category, which may no longer be the page on screen.
                    XListView mListView = mXListViewMap.get(url_idMap.get(url));
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                    // When rows are on screen, the error only stops the spinners and keeps
                    // the old rows visible.
                    if (!isFromDBByUrlMap.get(url)) {
                        final LinearLayout mFailureLayout = mFailureLayoutMap.get(url_idMap.get(url));
                        final LinearLayout mRequestLayout = mRequestLayoutMap.get(url_idMap.get(url));
                        mRequestLayout.setVisibility(View.GONE);
                        mFailureLayout.setVisibility(View.VISIBLE);
                        // The retry is bound to this request's category id, not to the page shown
                        // when the user taps.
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
     * 加载更多
     */
    private void loadMoreListData(String id) {
        // The offset is the number of rows the page's adapter holds; for example, 20 rows shown
        // gives "&offset=20". The page must already have an adapter from showListData.
        final String url = Util.getUrl("weibo.php?circleid=" + id+"&offset="+adapterMap.get(id).getCount(), null);
        url_idMap.put(url,id);
        mDataRequestUtil.request(url,new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String result) {
                if (getActivity() != null) {
                    // New rows are appended to the existing adapter rather than replacing it.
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
                    XListView mListView = mXListViewMap.get(url_idMap.get(url));
                    // Only the load-more footer stops; rows already shown stay as they are.
                    mListView.stopLoadMore();

                }
            }
        });
    }

    /**
     * 设置各个栏目到ViewPager中
     */
    private void setTagToView(ArrayList<TagBean> tag_list) {
        // These are the fragment-wide layouts; the locals with the same names inside the loop are
        // each page's own layouts.
        mRequestLayout.setVisibility(View.GONE);
        mLoadingFailureLayout.setVisibility(View.GONE);
        // Only the page list is cleared; the id-keyed maps keep old entries, and entries for the
        // same id are overwritten.
        mViews.clear();
        int l = tag_list.size();
        for (int i = 0; i < l; i++) {
            TagBean bean = tag_list.get(i);
            String id = bean.getId();
            View view = mInflater.inflate(R.layout.tag_viewpager_layout, null);
            XListView mListView = (XListView) view.findViewById(R.id.tag_listView);
            LinearLayout mRequestLayout = (LinearLayout) view.findViewById(R.id.request_layout);
            LinearLayout mFailureLayout = (LinearLayout) view.findViewById(R.id.loading_failure_layout);
            // Only the first page's list is hooked up here; other pages get the listener in
            // onPageChangeListener when they are selected.
            if(i == 0){
                this.mListView = mListView;
                this.mListView.setXListViewListener(this);
            }

            mXListViewMap.put(id,mListView);
            mRequestLayoutMap.put(id,mRequestLayout);
            mFailureLayoutMap.put(id,mFailureLayout);
            mViews.add(view);
        }
        NewsViewPagerAdapter mAdapter = new NewsViewPagerAdapter();
        mTagViewPager.setViewPagerAdapter(mAdapter);

        // The first category is selected on start and its list is loaded at once, without the 200
        // ms page-change delay.
        TagBean bean = tag_list.get(0);
        this.id = bean.getId();
        //初始化第一个list数据
        loadDataListFromDB(bean.getId());
    }

    /**
     * 从本地或者网络读取的数据加载到界面展示的方法
     */
    private void showListData(String url, String data, String refresh_time, boolean isFromDB) {
        // The style switch becomes usable once any list has data to show.
        mWeiboSwitchImg.setClickable(true);
        XListView mListView = mXListViewMap.get(url_idMap.get(url));
        LinearLayout mRequestLayout = mRequestLayoutMap.get(url_idMap.get(url));
        WeiboAdapter adapter = null;

        try {
            // A new adapter replaces the old one, so a refresh discards rows that load-more had
            // appended.
            List<WeiboBean> data_list = JsonUtil.getFirstWeiboList(data);
            adapter = new WeiboAdapter(data_list);
            mListView.setAdapter(adapter);
            adapterMap.put(url_idMap.get(url), adapter);
            // The time is the cache save time on the cache path and the current time on the
            // network path.
            mListView.setRefreshTime(refresh_time);
            mListView.stopRefresh();
            mRequestLayout.setVisibility(View.GONE);
            // An empty first page turns off pull-to-load-more; any other page turns it back on.
            if (data_list != null && data_list.size() < 1) {
                mListView.setPullLoadEnable(false);
            } else {
                mListView.setPullLoadEnable(true);
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

    }


    /**
     * 加载更多数据并显示
     */
    private void addMoreListData(String url, String data) {
        XListView mListView = mXListViewMap.get(url_idMap.get(url));
        try {
            List<WeiboBean> more_data_list = JsonUtil.getFirstWeiboList(data);
            // The adapter is the one showListData created for this category; addMoreData appends
            // to its list in place.
            WeiboAdapter adapter = (WeiboAdapter) adapterMap.get(url_idMap.get(url));
            adapter.addMoreData(more_data_list);
            mListView.stopLoadMore();
            // An empty extra page turns off further load-more; a non-empty one leaves the setting
            // as it was.
            if (more_data_list != null && more_data_list.size() < 1) {
                mListView.setPullLoadEnable(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * @see com.zenbefen.android.widget.tab_viewpager.TagViewPagerLayout2.OnViewPagerScrollListener#
     * onPageChangeListener(int)
     */

    @Override
    public void onPageChangeListener(int position) {
        // position indexes tag_list, whose order matches mViews, so the tab and page line up.
        TagBean bean = tag_list.get(position);
        id = bean.getId();
        // Redirects the current list and the listener so that refresh and load-more act on the
        // newly shown page.
        mListView = mXListViewMap.get(id);
        mListView.setXListViewListener(this);
        // Only the first visit to a page loads data; later visits keep the rows already shown.
        if (adapterMap.get(id) == null) {
            Message msg = new Message();
            // The id travels in the message because the id field may change again if the user
            // swipes on before the 200 ms delay ends.
            msg.obj = id;
            mLoadDataHandler.sendMessageDelayed(msg, 200);
        }

    }

    /**
     * Runs the delayed first load for a page selected in onPageChangeListener.
     */
    private Handler mLoadDataHandler = new Handler() {
        public void handleMessage(Message msg) {
            loadDataListFromDB((String) msg.obj);
        }
    };



    /**
     * 可左右滑动的栏目ViewPager适配器
     *
     */
    private class NewsViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view at that position while it is still in mViews; after mViews has been
            // rebuilt with fewer pages, it falls back to the object the pager passes in.
            if (position < mViews.size()) {
                ((ViewPager) container).removeView(mViews.get(position));
            } else {
                ((ViewPager) container).removeView((View) object);
            }

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are reused, so a view that still has a parent is only logged and not added a
            // second time.
            View v = mViews.get(position);
            if (v.getParent() != null) {
                Log.e("debug", "v.getParent():" + v.getParent().getClass().getSimpleName());
            } else {
                ((ViewPager) container).addView(v, 0);
            }
            return v;
        }

    }

    /**
     * Shows one category's posts in either item layout, chosen by isDefaultStyle when a row view
     * is inflated.
     */
    private class WeiboAdapter extends BaseAdapter{


        private List<WeiboBean> list = null;

        public WeiboAdapter(List<WeiboBean> list){
            this.list = list;
        }

        @Override
        public int getCount() {
            // Its value is also the offset that loadMoreListData sends.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }


        public void addMoreData(List<WeiboBean> list){
            this.list.addAll(list);
            this.notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, since the rows carry no stable key here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            // The layout is chosen only when a new row is inflated. The holder then fills only the
            // fields that layout has and leaves the rest null.
            if(convertView==null){
                mViewHolder = new ViewHolder();
                if(isDefaultStyle){
                    convertView = mInflater.inflate(R.layout.weibo_list_item_layout1, null);
                    mViewHolder.mForwardContentLayout = (RelativeLayout) convertView.findViewById(R.id.forward_content_layout);
                    mViewHolder.mForwardLayout = (RelativeLayout) convertView.findViewById(R.id.forward_layout);
                    mViewHolder.mCommentLayout = (RelativeLayout) convertView.findViewById(R.id.comment_layout);
                    mViewHolder.mPraiseLayout = (RelativeLayout) convertView.findViewById(R.id.praise_layout);
                    mViewHolder.mUserImg = (ImageView) convertView.findViewById(R.id.user_img);
                    mViewHolder.mUserName = (TextView) convertView.findViewById(R.id.user_name);
                    mViewHolder.mUpdateTime = (TextView) convertView.findViewById(R.id.update_time);
                    mViewHolder.mFromPlat = (TextView) convertView.findViewById(R.id.from_plat);
                    mViewHolder.mContent = (TextView) convertView.findViewById(R.id.weibo_content);
                    mViewHolder.mContentImg = (ImageView) convertView.findViewById(R.id.content_img);
                    mViewHolder.mForwardContent = (TextView) convertView.findViewById(R.id.forward_content);
                    mViewHolder.mForwardImg = (ImageView) convertView.findViewById(R.id.forward_img);
                }else{
                    convertView = mInflater.inflate(R.layout.weibo_list_item_layout2,null);
                    mViewHolder.mUserImg = (ImageView) convertView.findViewById(R.id.user_img);
                    mViewHolder.mUserName = (TextView) convertView.findViewById(R.id.user_name);
                    mViewHolder.mBrief = (TextView) convertView.findViewById(R.id.brief);
                }
                convertView.setTag(mViewHolder);
            }else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            final WeiboBean bean = list.get(position);
            // In the brief style a tap anywhere on the row opens the author's page.
            if(!isDefaultStyle){
                mViewHolder.mUserName.setText(bean.getUser_name());
                mViewHolder.mBrief.setText(bean.getBrief());
                // Avatars are requested at 160 by 160 in the brief style and at 80 by 80 in the
                // full style.
                ImageLoaderUtil.loadingImg(mContext,bean.getUser_img(),mViewHolder.mUserImg,160,160);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent userWeiboIntent = new Intent(getActivity(),WeiboUserActivity.class);
                        userWeiboIntent.putExtra("bean",getUserBean(bean));
                        getActivity().startActivity(userWeiboIntent);
                    }
                });
            }else{
                mViewHolder.mUserName.setText(bean.getUser_name());
                mViewHolder.mContent.setText(bean.getWeiboContentSpannableString());
                // Linkify makes web URLs in the post body clickable on top of the spannable text.
                Linkify.addLinks(mViewHolder.mContent, Linkify.WEB_URLS);
                mViewHolder.mUpdateTime.setText(Util.converTime(bean.getUpdate_time(),"yyyy-MM-dd HH:mm"));
                // The platform text is parsed as HTML and then joined to a String, so its markup
                // is dropped and only its text is kept.
                mViewHolder.mFromPlat.setText("来自:"+Html.fromHtml(bean.getFrom_plat()));
                ImageLoaderUtil.loadingImg(mContext, bean.getUser_img(), mViewHolder.mUserImg, 80, 80);
                // Every visibility is set on both branches because recycled rows keep the
                // visibility from their last post.
                if(!TextUtils.isEmpty(bean.getContent_img())){
                    mViewHolder.mContentImg.setVisibility(View.VISIBLE);
                    ImageLoaderUtil.loadingImg(mContext, bean.getContent_img(), mViewHolder.mContentImg);
                }else{
                    mViewHolder.mContentImg.setVisibility(View.GONE);
                }
                // The forward block is hidden only when both the forwarded text and the forwarded
                // image are empty; otherwise each part is shown or hidden on its own.
                if(TextUtils.isEmpty(bean.getForward_content()) && TextUtils.isEmpty(bean.getForward_img())){
                    mViewHolder.mForwardContentLayout.setVisibility(View.GONE);
                }else {
                    mViewHolder.mForwardContentLayout.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(bean.getForward_content())) {
                        mViewHolder.mForwardContent.setVisibility(View.VISIBLE);
                        mViewHolder.mForwardContent.setText(bean.getWeiboForwardContentSpannableString());
                        Linkify.addLinks(mViewHolder.mForwardContent, Linkify.WEB_URLS);
                    } else {
                        mViewHolder.mForwardContent.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(bean.getForward_img())) {
                        mViewHolder.mForwardImg.setVisibility(View.VISIBLE);
                        ImageLoaderUtil.loadingImg(mContext, bean.getForward_img(), mViewHolder.mForwardImg);
                    } else {
                        mViewHolder.mForwardImg.setVisibility(View.GONE);
                    }
                }




                mViewHolder.mContentImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // On SDK levels above 10 the large image opens through an implicit action
                        // named after the package plus ".viewimgs". Failures, such as no activity
                        // handling it, are caught and printed. Older levels start
                        // ImageViewerActivity directly.
                        if(Build.VERSION.SDK_INT>10){
                            try {
                                Intent openImages;
                                openImages = new Intent(mContext.getPackageName()+".viewimgs");
                                openImages.putExtra("url",bean.getContent_large_img());
                                startActivity(openImages);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else {
                            Intent imgAlbumIntent  = new Intent(mContext, ImageViewerActivity.class);
                            imgAlbumIntent .putExtra("url", bean.getContent_large_img());
                            startActivity(imgAlbumIntent);
                        }

                    }
                });
                mViewHolder.mForwardImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Same viewer choice as for the content image, but with the forwarded
                        // post's large image URL.
                        if(Build.VERSION.SDK_INT>10){
                            try {
                                Intent openImages;
                                openImages = new Intent(mContext.getPackageName()+".viewimgs");
                                openImages.putExtra("url",bean.getForward_large_img());
                                startActivity(openImages);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else {
                            Intent imgAlbumIntent  = new Intent(mContext, ImageViewerActivity.class);
                            imgAlbumIntent .putExtra("url", bean.getForward_large_img());
                            startActivity(imgAlbumIntent);
                        }

                    }
                });

                // A tap on the row itself opens the post detail with the whole bean in the extras.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent detailIntent = new Intent(getActivity(), WeiboDetailActivity.class);
                        detailIntent.putExtra("bean", bean);
                        getActivity().startActivity(detailIntent);
                    }
                });
                mViewHolder.mForwardLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                mViewHolder.mCommentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                mViewHolder.mPraiseLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                // The avatar opens the author's page with the same profile fields as the
                // brief-style row tap.
                mViewHolder.mUserImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent userWeiboIntent = new Intent(getActivity(),WeiboUserActivity.class);
                        userWeiboIntent.putExtra("bean",getUserBean(bean));
                        getActivity().startActivity(userWeiboIntent);
                    }
                });
            }

            return convertView;
        }
    }





    /**
     * Holds the row's child views so recycled rows skip findViewById. Only the fields of the
     * layout that built the row are set.
     */
    static class ViewHolder{
        ImageView mUserImg;
        TextView mUserName;
        TextView mUpdateTime;
        TextView mFromPlat;
        TextView mBrief;
        TextView mContent;
        ImageView mContentImg;
        TextView mForwardContent;
        ImageView mForwardImg;
        RelativeLayout mForwardLayout;
        RelativeLayout mForwardContentLayout;
        RelativeLayout mCommentLayout;
        RelativeLayout mPraiseLayout;
    }

    @Override
    public void onRefresh() {
        // After 200 ms, reloads the current page from the network; id is read when the message
        // runs, not when the pull happened.
        new Handler() {
            public void handleMessage(Message msg) {
                loadDataListFromNet(id);
            }
        }.sendEmptyMessageDelayed(0, 200);

    }

    @Override
    public void onLoadMore() {
        // After 200 ms, requests the next batch for the page shown at that time.
        new Handler() {
            public void handleMessage(Message msg) {
                loadMoreListData(id);
            }
        }.sendEmptyMessageDelayed(0, 200);

    }

    private void loadTagDelay(){
        // Gives the content view time to attach before the cached category lookup runs.
        new Handler() {
            public void handleMessage(Message msg) {
                loadTagFromDB();
            }
        }.sendEmptyMessageDelayed(0, 200);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void interpolatedTime(float interpolatedTime) {
        // Frames from animations the switch button did not start are ignored.
        if(!enableRefresh)return;
        // 翻转过半时重新绑定各列表，使条目按新样式显示
        if(interpolatedTime>0.5f){
            // Walks every requested URL, so each category with a request in progress or finished
            // is rebound, some more than once.
            Iterator<Entry<String,String>> mIterator = url_idMap.entrySet().iterator();
            while(mIterator.hasNext()){
                Entry<String,String> mEntry = mIterator.next();
                final String id = mEntry.getValue();
                XListView mListView = mXListViewMap.get(id);
                BaseAdapter adapter = adapterMap.get(id);
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }
                // Setting the adapter again, even a null one, is what makes each list build its
                // rows afresh with the new style.
                mListView.setAdapter(adapter);
            }
            // Cleared so the remaining frames of this animation do not rebind again.
            enableRefresh = false;
        }
    }


    @Override
    public void left2Right() {
        // The swipe is passed on to BaseFragment only while the first category tab is shown; on
        // other tabs it stays with the pager.
        if(mTagViewPager.getCurrentPisition() == 0){
            super.left2Right();
        }
    }


    /**
     * 微博博主，供个人主页使用
     */
    private WeiboUserBean getUserBean(WeiboBean bean){
        // Copies the author fields from a post: fans become followers, attention becomes friends,
        // and the post count becomes the status count.
        WeiboUserBean userBean = new WeiboUserBean();
        userBean.setName(bean.getUser_name());
        userBean.setImgUrl(bean.getUser_img());
        userBean.setDescription(bean.getBrief());
        userBean.setFollowers_count(bean.getFans_count());
        userBean.setFriends_count(bean.getAttention_count());
        userBean.setStatus_count(bean.getWeibo_count());
        return userBean;
    }
}
