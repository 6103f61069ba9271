/*
 * Shows the detail page of one video-on-demand news item, whose id arrives as the "id" intent
 * extra. onCreate builds the views and the font popup, then getData either requests the item from
 * the network or reads the cached response from the local database. Both paths pass the raw JSON
 * to adapterData, which fills the title, source, time, text and preview image and sets the bean
 * and title fields. The click handlers, onResume, right2Left and the comment menu all check those
 * fields, so share, comment, font and add-to-favorites do nothing or show a failure toast until
 * data has loaded. Tapping the preview or the play icon stops BroadcastService and opens
 * VideoPlayerActivity with the item's video URL.
 */
package com.zenbefen.android.wuxiwireless.vod;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBDetailBean;
import com.zenbefen.android.library.basewx.bean.FavorBean;
import com.zenbefen.android.library.basewx.bean.NewsDetailBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.comment.CommentCountProcessor;
import com.zenbefen.android.wuxiwireless.comment.CommentUtil;
import com.zenbefen.android.wuxiwireless.favor.FavoriteUtil;
import com.zenbefen.android.wuxiwireless.live.BroadcastService;
import com.zenbefen.android.wuxiwireless.share.ShareUtils;
import com.zenbefen.android.wuxiwireless.utils.ColumnTool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Handles clicks for its own views through one onClick that switches on the view id.
 */
public class NewsVodDetailActivity extends BaseDetailActivity implements View.OnClickListener {

    private TextView mTitleTv;
    private TextView mSourceTv;
    private TextView mTimeTv;
    private ImageView mPreviewImg; // 预览图
    private ImageView mPlayImg; // 播放
    private ImageView mFontImg;
    private ImageView mFavorImg;
    private TextView mContentTv;
    private ScrollView scrollView;

    private PopupWindow fontPopupWindow;
    private View popView;
    private RadioGroup fontRadioGroup;

    /**
     * Mirrors whether this item is stored as a "vod" favorite; onResume reloads it from the
     * database and the favorite button flips it.
     */
    private boolean isFavor = false;
    /**
     * Prefixed to the body HTML so Html.fromHtml renders an indent of eight non-breaking spaces
     * before the first line.
     */
    private static final String EMS = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";// 8个空格
    /**
     * Null until adapterData parses a response; every action that needs item data checks it first.
     */
    private NewsDetailBean bean;

    private String LOCAL_PATH = "file:///android_asset/";

    /**
     * The item id from the intent; it also forms the request URL, the cache key, the favorite key
     * and the comment id.
     */
    String id = "";
    /**
     * Stays empty until an item loads, so the comment menu and add-to-favorites treat an empty
     * title as "not loaded yet".
     */
    String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no intent or an empty id there is nothing to load, so the activity closes before
        // inflating any layout.
        if (getIntent() == null) {
            finish();
        } else {
            id = getIntent().getStringExtra("id");
            if (TextUtils.isEmpty(id)) {
                finish();
            } else {
                // The layout is inflated before the view lookups in initBaseViews and initViews,
                // and the popup is built before getData so the font button can show it.
                setContentView(R.layout.news_vod_detail_layout);
                initBaseViews();
                initViews();
                initPop();
                getData();
            }
        }

    }

    /**
     * Builds the font-size popup once. Its size is scaled by Variable.DESITY, so with DESITY 3 it
     * is 630 by 141 pixels. The transparent background and the outside-touchable setting let a tap
     * outside close it.
     */
    private void initPop() {
        popView = getLayoutInflater().inflate(R.layout.font_select_layout, null);
        fontRadioGroup = (RadioGroup) popView.findViewById(R.id.font_radiogroup);
        fontPopupWindow = new PopupWindow(popView, (int) (210 * Variable.DESITY), (int) (47 * Variable.DESITY));
        fontPopupWindow.setContentView(popView);
        fontPopupWindow.setOutsideTouchable(true);
        fontPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        fontPopupWindow.setFocusable(true);
        fontRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Small, normal and big map to 16, 18 and 22 sp on the body text only. The popup
                // closes after any choice.
                switch (checkedId) {
                    case R.id.font_small_rb:
                        mContentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        break;
                    case R.id.font_normal_rb:
                        mContentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        break;
                    case R.id.font_big_rb:
                        mContentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                        break;
                    default:
                        break;
                }
                if (fontPopupWindow != null) {
                    fontPopupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Reads the favorite state from the database on each call and updates the icon and the isFavor
     * flag together, so the two never disagree.
     */
    private void isFavor() {
        if (FavoriteUtil.isFavor(fdb, id, "vod")) {
            mFavorImg.setImageResource(R.drawable.favor_selector_selected);
            isFavor = true;
        } else {
            mFavorImg.setImageResource(R.drawable.favor_selector);
            isFavor = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFavor(); // 是否收藏
        // The count is fetched again on each resume so it reflects comments posted on another
        // screen. The Handler is created on the main thread, so setCommentCount runs there.
        new CommentCountProcessor().getCommentCount(mContext, id, new Handler() { // 获取评论数
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Only a message with what 2000 and a positive count replaces the label.
                        // Zero or a failure keeps the count that adapterData set from comm_num.
                        if (msg.what == 2000 && msg.arg1 > 0) {
                            actionBar.setCommentCount(String.valueOf(msg.arg1));
                        }
                    }

                }
        );
    }

    /**
     * When offline the page goes straight to the cached copy. The cache key is built from the same
     * URL string that getDataFromNet saves under, so the two must stay identical.
     */
    private void getData() {
        if (Util.isConnected()) {
            getDataFromNet();
        } else {
            getDataFromDB();
        }
    }

    /**
     * publish_time is in seconds and Date expects milliseconds, hence the multiply by 1000. A
     * value that is not a number throws NumberFormatException, which the caller catches and leaves
     * the time text empty.
     */
    public String getTime(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return formatter.format(new Date(Long.parseLong(time) * 1000L));
    }

    private void adapterData(String data) {


        try {
            // Only the first element of the parsed list is shown. An empty or null list, or a null
            // first element, shows the failure layout instead.
            List<NewsDetailBean> beans = JsonUtil.getNewsDetailContent(data);

            if (beans != null && beans.size() > 0 && beans.get(0) != null) {
                // The preview fills the screen width minus 20 dp with a 4:3 box. For example,
                // WIDTH 1080 and DESITY 3 give w = 1020 and a view height of 765.
                int w = Variable.WIDTH - (int) (20 * Variable.DESITY);
                FrameLayout.LayoutParams framelp = new FrameLayout.LayoutParams(w, (int) (w * 0.75));

                bean = beans.get(0);
                title = bean.getTitle();
                // Tapping the action-bar title opens the item's column. The click listener reads
                // bean when tapped, so it uses the latest loaded item.
                actionBar.setTitle(bean.getColumn_name()).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (bean != null) {
                            ColumnTool.onNewsColumnAction(mContext, bean.getColumn_id());
                        }
                    }
                });

                mTitleTv.setText(bean.getTitle()); // 标题
                if (!TextUtils.isEmpty(bean.getComm_num())) {
                    actionBar.setCommentCount(bean.getComm_num());
                }

                try { // 时间
                    mTimeTv.setText(getTime(bean.getPublish_time()));
                } catch (Exception e) {
                }
                // The source label is blank when the value is empty, the literal text "null", or
                // "-1".
                if (!TextUtils.isEmpty(bean.getSource()) && !TextUtils.equals("null", bean.getSource()) && !TextUtils.equals("-1", bean.getSource())) { // 来源
                    mSourceTv.setText(bean.getSource());
                } else {
                    mSourceTv.setText("");
                }

                // Falls back to the brief when content is empty. Either way the text is parsed as
                // HTML, so tags in the server text are rendered, not shown.
                mContentTv.setText(Html.fromHtml(TextUtils.isEmpty(bean.getContent()) ? EMS + bean.getBrief() : EMS + bean.getContent())); // 内容

                // 预览图
                mPreviewImg.setLayoutParams(framelp);
                // The requested width equals w, but the height is 0.75 of the full screen width.
                // With the example above that asks for 1020 by 810 for a 1020 by 765 view.
                ImageLoaderUtil.loadingImg(mContext, bean.getIndexpic(), mPreviewImg, ImageLoaderUtil.def_600x200, Variable.WIDTH - (int) (20 * Variable.DESITY), (int) (Variable.WIDTH * 0.75));

            } else {
                mRequestLayout.setVisibility(View.GONE);
                mLoadingFailureLayout.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                mLoadingFailureLayout.setOnClickListener(this);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the loading layout and hides the content until the request returns.
     */
    private void getDataFromNet() {
        mRequestLayout.setVisibility(View.VISIBLE);
        mLoadingFailureLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        final String url = Util.getUrl("item.php?module_id=vod&id=" + id, null);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String result) {

                // An empty body or one containing "ErrorCode" counts as failure and falls back to
                // the cache without overwriting it.
                if (TextUtils.isEmpty(result) || result.contains("ErrorCode")) {
                    getDataFromDB();
                } else {
                    mRequestLayout.setVisibility(View.GONE);
                    mLoadingFailureLayout.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    // The raw response is saved under the request URL before parsing, so the cache
                    // holds what the server returned even if adapterData cannot use it.
                    Util.save(fdb, DBDetailBean.class, result, url);
                    adapterData(result);
                }

            }
        }, new DataRequestUtil.ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                getDataFromDB();
            }
        });

    }

    /**
     * Serves the last saved response for this id. It shows the no-connection toast on every call,
     * including after a network error or a rejected response.
     */
    private void getDataFromDB() {
        showToast(R.string.no_connection);
        mRequestLayout.setVisibility(View.VISIBLE);
        mLoadingFailureLayout.setVisibility(View.GONE);
        DBDetailBean bean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, Util.getUrl("item.php?module_id=vod&id=" + id, null));
        // A missing row or an empty data string leaves the failure layout showing, with a tap on
        // it set to retry.
        if (bean != null && !TextUtils.isEmpty(bean.getData())) {
            mRequestLayout.setVisibility(View.GONE);
            mLoadingFailureLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            adapterData(bean.getData());
        } else {
            mRequestLayout.setVisibility(View.GONE);
            mLoadingFailureLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            mLoadingFailureLayout.setOnClickListener(this);
        }

    }

    private void initViews() {
        // mLoadingFailureLayout is not declared here but is already in use before the views below
        // are looked up.
        mLoadingFailureLayout.setOnClickListener(this);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        mTitleTv = (TextView) findViewById(R.id.content_title_tv);
        mSourceTv = (TextView) findViewById(R.id.content_source_tv);
        mTimeTv = (TextView) findViewById(R.id.content_time_tv);
        mPreviewImg = (ImageView) findViewById(R.id.content_vod_preview);
        mPlayImg = (ImageView) findViewById(R.id.content_vod_play);
        mPlayImg.setOnClickListener(this);
        mPreviewImg.setOnClickListener(this);

        mFontImg = (ImageView) findViewById(R.id.font_img);
        mFavorImg = (ImageView) findViewById(R.id.favor_img);
        findViewById(R.id.share_img).setOnClickListener(this);
        findViewById(R.id.comment_img).setOnClickListener(this);
        mFontImg.setOnClickListener(this);
        mFavorImg.setOnClickListener(this);
        mContentTv = (TextView) findViewById(R.id.content_tv);
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        // The comment menu opens the comment list, but only after a title has loaded.
        actionBar.addCommentMenu(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(title))
                    goComment(false);
            }
        });
    }

    /**
     * 跳转到评论
     */
    private void goComment(boolean isToCreate) {
        Bundle bundle = new Bundle();
        bundle.putString("cmid", id);
        CommentUtil.goToComment(mContext, "vod", isToCreate, bundle);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // A retry always goes to the network, even when offline. A failed request then falls back
        // to the cache.
        if (vid == R.id.loading_failure_layout) {
            mRequestLayout.setVisibility(View.VISIBLE);
            mLoadingFailureLayout.setVisibility(View.GONE);
            getDataFromNet();
        } else if (vid == R.id.share_img) { // 分享
            if (bean != null && !TextUtils.isEmpty(bean.getTitle())) {
                String[] imgUrls = bean.getMaterial();
                String content = bean.getTitle() + " " + getResources().getString(R.string.share_by_user);
                Bundle bunble = new Bundle();
                bunble.putString("content", content);
                bunble.putString("content_url", bean.getContent_url());
                // Uses the first material image as the share picture, or null when the item has
                // none.
                bunble.putString("pic_url", imgUrls != null && imgUrls.length > 0 ? imgUrls[0] : null);
                ShareUtils.GoToShareActivity(mContext, bunble);
            }
        } else if (vid == R.id.comment_img) { // 评论
            if (bean != null && !TextUtils.isEmpty(bean.getTitle())) {
                goComment(true);
            }
        } else if (vid == R.id.font_img) { // 字体设置
            if (bean != null && !TextUtils.isEmpty(bean.getTitle())) {
                // The same button toggles the popup. Because the popup is focusable, a tap outside
                // it also closes it.
                if (fontPopupWindow.isShowing()) {
                    fontPopupWindow.dismiss();
                } else {
                    fontPopupWindow.showAsDropDown(mFontImg, -10, 5);
                }
            }
        } else if (vid == R.id.favor_img) { // 收藏
            // Removing a favorite needs only the id, so it works even before data loads. Adding
            // one needs a loaded title and a non-empty index picture, because the record stores
            // both.
            if (isFavor) {
                FavoriteUtil.removeFavor(fdb, id, "vod");
                mFavorImg.setImageResource(R.drawable.favor_selector);
                isFavor = false;
                showToast(R.string.remove_favor_success);
            } else {
                if (TextUtils.isEmpty(title)) {
                    showToast(R.string.add_favor_fail);
                    return;
                }
                if (bean != null) {
                    if (TextUtils.isEmpty(bean.getIndexpic())) {
                        showToast(R.string.add_favor_fail);
                        return;
                    }
                    FavorBean favorBean = new FavorBean();
                    // The save time is the current time in milliseconds, stored as a string.
                    favorBean.setSave_time(System.currentTimeMillis() + "");
                    favorBean.setTitle(title);
                    if (bean != null)
                        favorBean.setPic1(bean.getIndexpic());
                    favorBean.setModule_id("vod");
                    favorBean.setData_id(id);
                    FavoriteUtil.addFavor(fdb, favorBean);
                    mFavorImg.setImageResource(R.drawable.favor_selector_selected);
                    isFavor = true;
                    showToast(R.string.add_favor_success);
                } else {
                    showToast(R.string.add_favor_fail);
                }
            }
        } else if (vid == R.id.content_vod_play) { // 视频播放
            if (bean == null) {
                return;
            }
            // The broadcast service is stopped before video playback starts. The preview branch
            // below builds the same intent, so tapping the picture or the play icon behaves the
            // same.
            stopService(new Intent(mContext, BroadcastService.class));
            Intent it_play = new Intent(mContext, VideoPlayerActivity.class);
            it_play.putExtra("url", bean.getVideo_url());
            it_play.putExtra("id", id);
            it_play.putExtra("content_url", bean.getContent_url());
            it_play.putExtra("title", bean.getTitle());
            startActivity(it_play);
        } else if (vid == R.id.content_vod_preview) { //  预览图
            if (bean == null) {
                return;
            }
            stopService(new Intent(mContext, BroadcastService.class));
            Intent it_preview = new Intent(mContext, VideoPlayerActivity.class);
            it_preview.putExtra("url", bean.getVideo_url());
            it_preview.putExtra("id", id);
            it_preview.putExtra("content_url", bean.getContent_url());
            it_preview.putExtra("title", bean.getTitle());
            startActivity(it_preview);
        }
    }

    /**
     * getBody returns the body HTML without the EMS indent. It reads bean directly, so it must
     * only be called after an item has loaded.
     */
    public class MyJavaScriptInterface {
        /**
         * @return 返回内容源数据（html 类型）
         */
        public String getBody() {
            return TextUtils.isEmpty(bean.getContent()) ? bean.getBrief() : bean.getContent();
        }

    }

    @Override
    public void right2Left() {
        super.right2Left();
        // After the base handling, this opens the comment list only for a loaded item that has
        // both a title and an index picture.
        if (bean != null && !TextUtils.isEmpty(bean.getTitle()) && !TextUtils.isEmpty(bean.getIndexpic())) {
            goComment(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back in landscape only switches to portrait and keeps the page open; back in portrait
        // closes it. The back key is consumed in either case, while every other key goes to the
        // base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.finish();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
