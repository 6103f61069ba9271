/*
 * Shows Weibo groups as tabs, each tab backed by a WeiboListView page in a pager. getContentView
 * inflates the layout, wires the views and listeners, and then, 200 ms later, loadTagFromDB reads
 * the cached group JSON into tag_list and hands off to loadTagFromNet. On success the response is
 * cached, parsed and passed to setTagToView, which builds one list page per tag; on error the
 * cached tags are used if there are any, otherwise the failure layout is shown. Page changes and
 * the style-switch flip animation both post delayed messages to mLoadDataHandler, which loads the
 * chosen page from the database. tag_list, weiboViews and mViews are kept index-aligned.
 */
package com.zenbefen.android.wuxiwireless.weibo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.TagBean;
import com.zenbefen.android.library.basewx.component.RotateAnimation;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.widget.tab_viewpager.MyViewPager;
import com.zenbefen.android.widget.tab_viewpager.TagViewPagerLayout2;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.adapter.NavigationAdapter;

import java.util.ArrayList;
import java.util.List;

public class WeiboFragment2 extends BaseFragment implements TagViewPagerLayout2.OnViewPagerScrollListener,
        RotateAnimation.InterpolatedTimeListener {

    private TagViewPagerLayout2 mTagViewPager;
    /**
     * Pager pages, in the same order as weiboViews, so index i in either list is the page for tag
     * i.
     */
    private List<View> mViews = new ArrayList<>();
    private MyViewPager myViewPager;
    private ArrayList<TagBean> tag_list = new ArrayList<>();
    private ImageView mWeiboSwitchImg;
    /**
     * Toggled by the switch button before each flip animation starts, so interpolatedTime passes
     * the new style to the list views.
     */
    private boolean isDefaultStyle = true;
    /**
     * Re-armed on each switch click and cleared once the style has been applied, so each animation
     * switches styles once.
     */
    private boolean enableRefresh = true;
    private List<WeiboListView> weiboViews = new ArrayList<>();
    /**
     * Index of the last selected page, reused to reload that page after a style switch.
     */
    private int position = 0;

    public WeiboFragment2() {
    }

    public WeiboFragment2(String title) {
        super(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        super.getContentView(inflater);

        mInflater = inflater;
        mContentView = inflater.inflate(R.layout.news_layout, null);
        initBaseViews();
        initView();
        setListener();
        // Runs last, after setListener, so the retry and switch listeners exist before any load
        // result can show the failure layout or the switch button.
        loadTagDelay();

        return mContentView;
    }

    private void initView() {
        mTagViewPager = (TagViewPagerLayout2) mContentView.findViewById(R.id.tagViewPager);
        mTagViewPager.setOnViewPagerScrollListener(this);
        myViewPager = mTagViewPager.mViewPager;

        mWeiboSwitchImg = (ImageView) mContentView.findViewById(R.id.weibo_switch_img);
        mWeiboSwitchImg.setVisibility(View.GONE);

    }

    /**
     * Rebuilds every page from the given tags; at least one tag is needed because the first page
     * is read with get(0).
     */
    private void setTagToView(List<TagBean> tag_list) {
        mWeiboSwitchImg.setVisibility(View.VISIBLE);
        mRequestLayout.setVisibility(View.GONE);
        mLoadingFailureLayout.setVisibility(View.GONE);
        // Both lists are cleared together so that their indices stay aligned with the new tag
        // list.
        mViews.clear();
        weiboViews.clear();

        int l = tag_list.size();
        for (int i = 0; i < l; i++) {
            TagBean bean = tag_list.get(i);
            String id = bean.getId();
            WeiboListView weiboListView = new WeiboListView(getActivity(), mDataRequestUtil, fdb, id);
            weiboViews.add(weiboListView);
            mViews.add(weiboListView.getView());
        }

        NewsViewPagerAdapter adapter = new NewsViewPagerAdapter();
        mTagViewPager.setViewPagerAdapter(adapter);
        WeiboListView weiboListView = weiboViews.get(0);
        // Only the first page loads data here; other pages load when selected through
        // onPageChangeListener.
        weiboListView.loadDataFromDB();
    }

    private void setListener() {
        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry asks the network again and swaps the failure layout for the request
                // spinner.
                loadTagFromNet();
                mRequestLayout.setVisibility(View.VISIBLE);
                mLoadingFailureLayout.setVisibility(View.GONE);
            }
        });

        mWeiboSwitchImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                enableRefresh = true;

                // The rotation pivot is the pager centre; a 720 by 1000 pager pivots at (360,
                // 500).
                final float cx = myViewPager.getWidth() / 2.0f;
                final float cy = myViewPager.getHeight() / 2.0f;
                RotateAnimation animation = new RotateAnimation(cx, cy, true);
                animation.setInterpolatedTimeListener(WeiboFragment2.this);
                animation.setFillAfter(true);
                // The flag flips before the animation starts, so the halfway callback sees the new
                // style.
                if (isDefaultStyle) {
                    mWeiboSwitchImg.setImageResource(R.drawable.weibo_switch_list_selector);
                    isDefaultStyle = false;
                } else {
                    mWeiboSwitchImg.setImageResource(R.drawable.weibo_switch_user_selector);
                    isDefaultStyle = true;
                }

                myViewPager.startAnimation(animation);
            }
        });
    }

    private class NewsViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * After setTagToView replaces mViews, position can be past the new list size, so the view
         * object passed in is removed instead.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (position < mViews.size())
                ((ViewPager) container).removeView(mViews.get(position));
            else
                ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = mViews.get(position);
            // A view that still has a parent is only logged and not added again, because
            // ViewGroup.addView throws for a child that already has a parent.
            if (v.getParent() != null) {
                Log.e("debug", "v.getParent():" + v.getParent().getClass().getSimpleName());
            } else
                ((ViewPager) container).addView(v, 0);
            return v;
        }
    }

    private void loadTagFromDB() {
        String url = Util.getUrl("weibo_group.php", null);
        // The cache key is the same URL under which loadTagFromNet saves the raw response.
        DBListBean dbListBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
        if (dbListBean != null) {
            try {
                // If parsing fails, tag_list keeps its previous value, which starts out as an
                // empty list.
                tag_list = JsonUtil.getTagBeanList(dbListBean.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The network request runs whether or not cached tags were found; the cached tags are only
        // used if that request fails.
        loadTagFromNet();
    }

    private void loadTagFromNet() {
        final String url = Util.getUrl("weibo_group.php", null);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                try {
                    Util.save(fdb, DBListBean.class, response, url);
                    tag_list = JsonUtil.getTagBeanList(response);
                    NavigationAdapter tadapter = new NavigationAdapter(mContext, tag_list);
                    mTagViewPager.setTagAdapter(tadapter);
                    setTagToView(tag_list);
                } catch (Exception e) {
                    e.printStackTrace();
                    mRequestLayout.setVisibility(View.GONE);
                    mLoadingFailureLayout.setVisibility(View.VISIBLE);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                // Skipped when the fragment has no activity, because getResources would throw on a
                // detached fragment.
                if (getActivity() != null) {
                    if (!Util.isConnected()) {
                        showToast(getResources().getString(R.string.no_connection));
                    } else {
                        showToast(getResources().getString(R.string.error_connection));
                    }

                    // fall back to the cached tags when there are any
                    if (tag_list.size() > 0) {
                        NavigationAdapter tadapter = new NavigationAdapter(mContext, tag_list);
                        mTagViewPager.setTagAdapter(tadapter);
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
     * Used only to delay the first tag load.
     */
    private Handler handler = new Handler();

    @Override
    public void onPageChangeListener(int position) {
        this.position = position;
        Message msg = new Message();
        msg.arg1 = position;
        // The 200 ms delay defers the database load for the newly selected page.
        mLoadDataHandler.sendMessageDelayed(msg, 200);
    }

    private Handler mLoadDataHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // msg.arg1 is a page index that matches the order setTagToView used to fill
            // weiboViews.
            WeiboListView weiboListView = weiboViews.get(msg.arg1);
            weiboListView.loadDataFromDB();
        }
    };

    private void loadTagDelay() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadTagFromDB();
            }
        }, 200);
    }

    @Override
    public void interpolatedTime(float interpolatedTime) {
        // switch the list style once the flip animation is past its halfway point
        if (enableRefresh && interpolatedTime > 0.5f) {
            for (WeiboListView weiboListView : weiboViews) {
                weiboListView.switchWeiboStyle(isDefaultStyle);
            }
            // Once the style is switched, the current page reloads from the database 300 ms later.
            Message msg = new Message();
            msg.arg1 = position;
            mLoadDataHandler.sendMessageDelayed(msg, 300);
            // Clearing the flag stops later frames above 0.5 from switching and reloading again.
            enableRefresh = false;
        }
    }
    @Override
    public void left2Right() {
        // The left-to-right gesture is handed to BaseFragment only while the first tab is current.
        if (mTagViewPager.getCurrentPisition() == 0) {
            super.left2Right();
        }
    }
}
