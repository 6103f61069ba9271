/*
 * Shows one travel spot's detail: a picture, an HTML body, share and comment buttons, and a
 * comment count in the action bar. onCreate reads the spot id and title from the intent in
 * initView, wires the listeners, then requests travel_detail.php for that id. A successful reply
 * shows the content and stores the first item in bean, which the share button reads. An error
 * shows the failure layout, and tapping it starts the request again. Every onResume asks for the
 * comment count and updates the action bar badge.
 */
package com.zenbefen.android.wuxiwireless.travel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.TravelDetailBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.comment.CommentCountProcessor;
import com.zenbefen.android.wuxiwireless.comment.CommentUtil;
import com.zenbefen.android.wuxiwireless.share.ShareUtils;

import java.util.List;

/**
 * 景点详情页面
 * @describe  景点详情页面
 */
public class SpotDetailActivity extends BaseDetailActivity {
    private String id, title;
    private TextView mContent;
    private ImageView mImageView, mShareImageView, mCommentImageView;
    private LinearLayout.LayoutParams lp;
    /**
     * Image width, the screen width less 40 density-scaled pixels.
     */
    private int w;
    private ScrollView mContentLayout;
    /**
     * First detail item from the last successful reply, null until one arrives.
     */
    private TravelDetailBean bean;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.travel_spot_detail_layout);
        initBaseViews();
        // initView must run first: it reads the id used by the request URL and the comment bundle.
        initView();
        setListener();
        loadDataFromNet();
    }

    private void initView(){
        id = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");
        mContentLayout = (ScrollView) findViewById(R.id.content_layout);
        mImageView = (ImageView) findViewById(R.id.spot_img);
        mContent = (TextView) findViewById(R.id.content);
        mShareImageView = (ImageView) findViewById(R.id.share_img);
        mCommentImageView = (ImageView) findViewById(R.id.font_img);
        mCommentImageView.setImageResource(R.drawable.comment_selector);
        // The font_img slot is reused as the comment button, so the separate comment and favor
        // icons are hidden.
        findViewById(R.id.comment_img).setVisibility(View.GONE);
        findViewById(R.id.favor_img).setVisibility(View.GONE);
        // A 1080 px screen at density 3 gives 1080 - 120 = 960 px wide and 576 px high.
        w = Variable.WIDTH - (int)(40 * Variable.DESITY);
        lp = new LinearLayout.LayoutParams(w, (int)(w * 0.6));
        lp.gravity = Gravity.CENTER;
        mImageView.setLayoutParams(lp);
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        setTitle(title);
        // The action bar menu opens the comment list (isToCreate false), while the bottom icon
        // opens the create screen (true).
        actionBar.addCommentMenu(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goComment(false);
            }
        });
    }

    private void goComment(boolean isToCreate) {
        Bundle data = new Bundle();
        // Comments are looked up by this spot's id under the "cmid" key in the "travel" module.
        data.putString("cmid", id);
        CommentUtil.goToComment(mContext, "travel", isToCreate, data);
    }

    private void setListener(){
        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen goes back to its loading state before retrying.
                mRequestLayout.setVisibility(View.VISIBLE);
                mLoadingFailureLayout.setVisibility(View.GONE);
                mContentLayout.setVisibility(View.GONE);
                loadDataFromNet();
            }
        });
        mCommentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goComment(true);
            }
        });
        mShareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nothing to share until the detail has loaded
                if (bean == null) {
                    return;
                }
                String picUrl = bean.getImgUrl();
                // The share text joins the title, the content URL and the share_by_user string
                // with spaces.
                String content = bean.getTitle() + " " + bean.getContent_url() + "   " + getResources().getString(R.string.share_by_user);
                Bundle dataBundle = new Bundle();
                dataBundle.putString("content", content);
                dataBundle.putString("pic_url", picUrl);
                ShareUtils.GoToShareActivity(mContext, dataBundle);
            }
        });
    }

    private void loadDataFromNet(){
        final String url = Util.getUrl("travel_detail.php?id=" + id, null);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String json_str) {
                try {
                    // Visibility is switched before parsing, so a parse failure still shows the
                    // content layout with whatever it held.
                    mRequestLayout.setVisibility(View.GONE);
                    mLoadingFailureLayout.setVisibility(View.GONE);
                    mContentLayout.setVisibility(View.VISIBLE);
                    List<TravelDetailBean> data_list = JsonUtil.getTravelDetailList(json_str);
                    // Only the first item is used; an empty list throws into the catch, and bean
                    // keeps its earlier value.
                    bean = data_list.get(0);
                    setTitle(bean.getTitle());
                    ImageLoaderUtil.loadingImg(mContext, bean.getImgUrl(), mImageView, w, (int)(w * 0.6));
                    // Each paragraph gets eight non-breaking spaces as a first-line indent, so
                    // "<p>Lake" becomes "<p>" followed by eight "&nbsp;" and then "Lake".
                    String content = bean.getContent().replace("<p>", "<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
                    mContent.setText(Html.fromHtml(content));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // UI updates are skipped once the activity is finishing.
                if (!isFinishing()) {
                    // The toast tells a missing connection apart from any other request error.
                    if (!Util.isConnected()) {
                        showToast(getResources().getString(R.string.no_connection));
                    } else {
                        showToast(getResources().getString(R.string.error_connection));
                    }
                    mRequestLayout.setVisibility(View.GONE);
                    mLoadingFailureLayout.setVisibility(View.VISIBLE);
                    mContentLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the count is read again after returning from the comment
        // screens.
        new CommentCountProcessor().getCommentCount(mContext, id, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only code 2000 with a positive count updates the badge; a zero count or any
                // other code leaves it as it was.
                if (msg.what == 2000 && msg.arg1 > 0) {
                    actionBar.setCommentCount(String.valueOf(msg.arg1));
                }
            }
        });
    }
}
