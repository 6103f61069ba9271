/*
 * Displays a pageable list of comments from a group-buy comment request, fetched ten at a time, in
 * a pull-to-refresh list. onCreate schedules loadDataListFromDB. That method draws any response
 * cached under the request URL, then always calls loadDataListFromNet. A good network reply is
 * saved back to that cache and redrawn through setDataToView. Pull-to-refresh repeats the network
 * load, and pull-to-load-more asks for the next page with an offset equal to the adapter's row
 * count, then appends that page. The adapter keeps the same list object the activity parsed, so
 * appended pages also land in commentList.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.GroupBuyCommentBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;

/**
 * 我的点评
 */

public class GroupBuyMyCommentActivity extends BaseDetailActivity implements XListView.IXListViewListener {
    /**
     * Filled with the view of matching name by Injection.init, which onCreate calls after
     * setContentView.
     */
    @InjectByName
    private XListView listView;
    @InjectByName
    private ImageView null_img_1;

    private GroupBuyMyCommentAdapter adapter;
    /**
     * Replaced as a whole on each setDataToView call; the adapter keeps this same reference, so
     * appendData grows it in place.
     */
    private ArrayList<GroupBuyCommentBean> commentList = new ArrayList<GroupBuyCommentBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupbuy_mycomment_layout);
        Injection.init(this);
        initBaseViews();
        initListView();

        // The cache-then-network load runs 200 ms later on this thread's looper, after onCreate
        // and the initial view setup have returned.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                loadDataListFromDB();
            }
        }, 200);
    }

    private void initListView() {
        listView.setXListViewListener(this);
        listView.setDividerHeight(0);
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        actionBar.setTitle("我的点评");
        actionBar.setBackgroundColor(getResources().getColor(R.color.main_color));
        actionBar.setTitleColor(Color.parseColor("#ffffff"));
        actionBar.removeMenu(-2);
        actionBar.setActionView(R.drawable.navbar_icon_white_3x);
    }

    /**
     * Parses the JSON array, rebuilds the adapter from it and ends the refresh animation, showing
     * time as the last refresh time. Any parse or view exception is printed and swallowed, so the
     * list already on screen stays.
     */
    private void setDataToView(String data,String time) {
        try {
            commentList = JsonUtil.getJsonList(data, GroupBuyCommentBean.class);
            mRequestLayout.setVisibility(View.GONE);
            if(commentList!=null && commentList.size()>0){
                Util.setVisibility(null_img_1, View.GONE);
                adapter = new GroupBuyMyCommentAdapter(mContext, commentList);
                listView.setAdapter(adapter);
                listView.setRefreshTime(time);
                listView.stopRefresh();
                // The request asks for count=10, so a first page of fewer than ten rows, say 7,
                // means there is nothing more to page through, and load-more is turned off.
                if (commentList.size() < 10) {
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(true);
                }
            }else{
                // A null or empty result shows the placeholder image instead of the list.
                Util.setVisibility(null_img_1, View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /************************************** 请求数据 ********************************************/

    public void loadDataListFromDB() {
        String url = Util.getUrlForShake("http://shop.example/index.php?__hgActionType=groupbuy/comment_comment_show.php&bundle_id=groupbuy&module_id=groupbuy&count=10&show_my=1", null);
        // The cached response is keyed by the exact request URL, so any change to that URL misses
        // the existing cache.
        DBListBean db = (DBListBean) Util.find(fdb, DBListBean.class, url);
        if (db != null) {
            try {
                listView.showRefreshProgress((int) (60 * Variable.DESITY));
                setDataToView(db.getData(),db.getSave_time());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs whether or not a cached copy was found, so cached data is only a first draw until
        // the network reply replaces it.
        loadDataListFromNet();
    }

    public void loadDataListFromNet() {
        String url = Util.getUrlForShake("http://shop.example/index.php?__hgActionType=groupbuy/comment_comment_show.php&bundle_id=groupbuy&module_id=groupbuy&count=10&show_my=1", null);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String result) {
                listView.stopRefresh();
                listView.stopLoadMore();
                mRequestLayout.setVisibility(View.GONE);
                // An invalid reply shows the placeholder image and is neither cached nor drawn.
                if (!ValidateHelper.isHogeValidData(mContext, result, false)) {
                    null_img_1.setVisibility(View.VISIBLE);
                } else {
                    Util.setVisibility(null_img_1, View.GONE);
                    // Saved under the same URL key that loadDataListFromDB reads, then drawn with
                    // the current time in milliseconds as its refresh time.
                    Util.save(fdb, DBListBean.class, result, url);
                    setDataToView(result, System.currentTimeMillis() + "");
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String msg) {
                if (Util.isConnected()) {
                    showToast(R.string.error_connection);
                } else {
                    showToast(R.string.no_connection);
                }
                listView.stopRefresh();
                listView.stopLoadMore();
                // The failure layout appears only when nothing has been drawn yet. If cached or
                // earlier data built an adapter, that list stays visible and only a toast is
                // shown.
                if (adapter == null) {
                    mRequestLayout.setVisibility(View.GONE);
                    mLoadingFailureLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void loadDataMore() {
        // The offset is the number of rows already loaded, so after a first page of 10 and one
        // appended page of 10, the next request uses offset=20.
        String url = Util.getUrlForShake("http://shop.example/index.php?__hgActionType=groupbuy/comment_comment_show.php&bundle_id=groupbuy&module_id=groupbuy&count=10&show_my=1&offset="
                + adapter.getCount(), null);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String result) {
                listView.stopRefresh();
                listView.stopLoadMore();
                ArrayList<GroupBuyCommentBean> array = JsonUtil.getJsonList(result,
                        GroupBuyCommentBean.class);
                // An empty page turns off load-more; a later refresh through setDataToView can
                // turn it back on when ten or more rows arrive.
                if (array.size() == 0) {
                    listView.setPullLoadEnable(false);
                } else {
                    adapter.appendData(array);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String msg) {
                if (Util.isConnected()) {
                    showToast(R.string.error_connection);
                } else {
                    showToast(R.string.no_connection);
                }
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh skips the cache and goes straight to the network.
        loadDataListFromNet();
    }

    @Override
    public void onLoadMore() {
        loadDataMore();
    }

}
