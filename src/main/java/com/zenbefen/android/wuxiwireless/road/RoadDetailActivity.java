/*
 * Shows one road-condition report: its category tag, time, text, address and optional picture,
 * with a map marker at its coordinates. The report comes either as a serialized RoadBean in the
 * "data" extra or is fetched from road_detail.php using the "id" extra. Both paths set the bean
 * field and then run initMap and initData, which read it. Footer actions share the report or
 * toggle the live-traffic layer. Marker icons are collected in btList so onDestroy can recycle
 * them, and map lifecycle calls are forwarded through BaiduMapUtils.
 */
package com.zenbefen.android.wuxiwireless.road;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.RoadBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.BaiduMapUtils;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.comment.CommentCountProcessor;
import com.zenbefen.android.wuxiwireless.share.ShareUtils;

import java.util.ArrayList;
import java.util.List;

public class RoadDetailActivity extends BaseDetailActivity {
    public static final String TAG = "RoadDetailActivity";
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;

    private BaiduMapUtils mBaiduMapUtils;
    private LinearLayout mDetailFooter;
    private ImageView shareImageView;
    private TextView contextView, tagBtn, addressTextView;
    private TextView commentCountTextxView;
    private ImageView msgImg;
    private TextView timeText;
    private TextView openRoadTextView;
    private LinearLayout openRoadLayout;

    /**
     * Holds every descriptor that getIcon creates, so each one is recycled in onDestroy. The list
     * is set to null after recycling.
     */
    private List<BitmapDescriptor> btList = new ArrayList<BitmapDescriptor>();

    /**
     * Set only on the fetch path, and reused by the retry click to request the same report again.
     */
    private String id;

    /**
     * The report being shown. initData, the share button and getCommentCount all check it for null
     * before use.
     */
    private RoadBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.road_detail_layout, false);

        initBaseViews();
        getViews();
        setListeners();

        // Without a bean, the content is hidden until loadData succeeds; the map and text are
        // filled only once a bean exists.
        bean = (RoadBean) getIntent().getSerializableExtra("data");
        if (bean == null) {
            findViewById(R.id.foot_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.content_layout).setVisibility(View.INVISIBLE);
            id = getIntent().getStringExtra("id");
            loadData(id);
        } else {
            initMap();
            initData();
        }
    }

    public void getViews() {

        mMapView = (MapView) findViewById(R.id.road_bmapsView);
        mBaiduMapUtils = new BaiduMapUtils(mMapView);
        mBaiduMap = mBaiduMapUtils.getBaiduMap();
        // Pinning both the minimum and the maximum zoom to 15 keeps the map at one fixed zoom
        // level.
        mBaiduMap.setMaxAndMinZoomLevel(15, 15);
        mDetailFooter = (LinearLayout) findViewById(R.id.foot_layout);
        findViewById(R.id.favor_img).setVisibility(View.GONE);
        findViewById(R.id.comment_img).setVisibility(View.GONE);
        findViewById(R.id.font_img).setVisibility(View.GONE);
        findViewById(R.id.road_item_line).setVisibility(View.GONE);
        shareImageView = (ImageView) findViewById(R.id.share_img);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.road_list_item_layout);
        // Passing resource 0 removes the background of the reused list-item layout.
        layout.setBackgroundResource(0);
        contextView = (TextView) findViewById(R.id.road_list_item_content_tv);
        tagBtn = (TextView) findViewById(R.id.road_list_item_sortname_tv);
        msgImg = (ImageView) findViewById(R.id.road_list_item_pic_img);
        timeText = (TextView) findViewById(R.id.road_list_item_createtime_tv);
        commentCountTextxView = (TextView) findViewById(R.id.comment_count);
        addressTextView = (TextView) findViewById(R.id.road_list_item_address_tv);

        openRoadTextView = (TextView) findViewById(R.id.openordowntv);
        openRoadLayout = (LinearLayout) findViewById(R.id.now_road_layout);

    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        actionBar.setTitle("路况详情");
    }

    private void loadData(String id) {
        String url = Util.getUrl("road_detail.php?road_id=" + id, null);

        // When offline, no request is sent and the failure layout is shown; tapping it calls
        // loadData again.
        if (!Util.isConnected()) {
            mRequestLayout.setVisibility(View.GONE);
            mLoadingFailureLayout.setVisibility(View.VISIBLE);
        } else {
            mRequestLayout.setVisibility(View.VISIBLE);
            mLoadingFailureLayout.setVisibility(View.GONE);
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
                public void successResponse(String t) {
                    if (TextUtils.isEmpty(t)) {
                        mRequestLayout.setVisibility(View.GONE);
                        mLoadingFailureLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Only the first parsed bean is used. An empty list is treated like a
                        // failed request.
                        ArrayList<RoadBean> list = JsonUtil.getRoadBeanList(t);
                        if (list.size() > 0) {
                            mRequestLayout.setVisibility(View.GONE);
                            mLoadingFailureLayout.setVisibility(View.GONE);
                            findViewById(R.id.foot_layout).setVisibility(View.VISIBLE);
                            findViewById(R.id.content_layout).setVisibility(View.VISIBLE);
                            bean = list.get(0);
                            initMap();
                            initData();
                            // This runs after bean is set because getCommentCount returns early
                            // while bean is null.
                            getCommentCount();
                        } else {
                            mRequestLayout.setVisibility(View.GONE);
                            mLoadingFailureLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {
                public void errorResponse(String error) {
                    mRequestLayout.setVisibility(View.GONE);
                    mLoadingFailureLayout.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    private void initMap() {
        // A null bean centres on "0" parsed as 0.0. A non-numeric latitude or longitude throws
        // NumberFormatException here.
        double cLat = Double.parseDouble(bean != null ? bean.getLatitude() : "0");
        double cLon = Double.parseDouble(bean != null ? bean.getLongitude() : "0");

        // 设置地图中心点
        LatLng p;
        Intent intent = getIntent();
        // If the intent carries both "x" and "y", they override the bean's position: "y" is used
        // as latitude and "x" as longitude.
        if (intent.hasExtra("x") && intent.hasExtra("y")) {
            Bundle b = intent.getExtras();
            p = new LatLng(b.getInt("y"), b.getInt("x"));
        } else {
            p = new LatLng(cLat, cLon);
        }
        mBaiduMapUtils.animateMapStatus(p);

        // The marker is added only after the map reports that it has loaded, so it is placed on a
        // ready map and the camera moves to the report's position.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

            @Override
            public void onMapLoaded() {

                try {
                    // Parse failures are swallowed here, so the call after the catch still runs.
                    LatLng ll = new LatLng(Double.parseDouble(bean.getLatitude()), Double.parseDouble(bean.getLongitude()));
                    OverlayOptions oo = new MarkerOptions().position(ll).icon(getIcon(bean.getSort_name()));
                    mBaiduMap.addOverlay(oo);
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                    mBaiduMap.animateMapStatus(u);
                } catch (Exception e) {

                }

                mBaiduMapUtils.addSingleMapMarker(bean.getLatitude(), bean.getLongitude(), getIcon(bean.getSort_name()), null);

            }
        });

    }

    private void initData() {
        if (bean != null) {
            tagBtn.setText(bean.getSort_name());
            // Color.parseColor needs a value such as "#FF0000" and throws IllegalArgumentException
            // on anything it cannot parse.
            tagBtn.setBackgroundColor(Color.parseColor(bean.getColor()));
            // updateTime is multiplied by 1000 to convert seconds to milliseconds before
            // formatting; "1500000000" becomes 1500000000000.
            timeText.setText(Util.convertTime(Long.parseLong(bean.getUpdateTime()) * 1000));

            contextView.setText(bean.getContent());

            if (!TextUtils.isEmpty(bean.getAddress())) {
                addressTextView.setText(bean.getAddress());
            }

            if (bean.getImgURI() != null) {
                msgImg.setVisibility(View.VISIBLE);
                // The picture gets a fixed width of half the screen width and a height of 0.42 of
                // it. For WIDTH 1080 that gives 540 by 453, since 453.6 is truncated.
                android.widget.LinearLayout.LayoutParams ll = new android.widget.LinearLayout.LayoutParams((int) (Variable.WIDTH * 0.5), (int) (Variable.WIDTH * 0.42));
                msgImg.setLayoutParams(ll);
                msgImg.setTag(bean.getImgURI());
                ImageLoaderUtil.loadingImg(mContext, bean.getImgURI(), msgImg, (int) (Variable.WIDTH * 0.5), (int) (Variable.WIDTH * 0.42));
            } else {
                msgImg.setVisibility(View.INVISIBLE);
            }

        }

    }

    public void setListeners() {
        shareImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Sharing does nothing until a report is loaded. A report without an image sends
                // an empty pic_url instead of null.
                if (bean != null) {
                    String content = bean.getContent() + getString(R.string.share_by_user);
                    Bundle bundle = new Bundle();
                    bundle.putString("content", content);
                    bundle.putString("pic_url", bean.getImgURI() == null ? "" : bean.getImgURI());
                    ShareUtils.GoToShareActivity(mContext, bundle);
                }
            }
        });
        mDetailFooter.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false leaves the touch unconsumed, so the footer's children still
                // receive it.
                return false;
            }
        });
        openRoadTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Visibility of the live-traffic layout decides the direction of the toggle. The
                // button text and the map's live layer switch together with it.
                if (!openRoadLayout.isShown()) {
                    openRoadTextView.setText("关闭实时路况");
                    openRoadLayout.setVisibility(View.VISIBLE);
                    mBaiduMapUtils.openNowMap(true);
                } else {
                    openRoadTextView.setText("打开实时路况");
                    openRoadLayout.setVisibility(View.GONE);
                    mBaiduMapUtils.openNowMap(false);
                }
            }
        });

        mMapView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each map touch clears the inherited mCanL2R flag. Returning false still lets the
                // map handle the gesture.
                mCanL2R = false;
                return false;
            }
        });

        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The loading view is shown again before retrying with the same id.
                mRequestLayout.setVisibility(View.VISIBLE);
                mLoadingFailureLayout.setVisibility(View.GONE);
                loadData(id);
            }
        });
    }

    /**
     * 获取评论数
     */
    private void getCommentCount() {
        if (bean == null) {
            return;
        }
        CommentCountProcessor processor = new CommentCountProcessor();
        processor.getCommentCount(app, bean.getId(), "road", "road", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The count is shown only for message code 2000 with a positive arg1. A zero count
                // leaves the view hidden or unchanged.
                if (msg.what == 2000 && msg.arg1 > 0) {
                    commentCountTextxView.setVisibility(View.VISIBLE);
                    commentCountTextxView.setText(String.valueOf(msg.arg1));
                }
            }
        });
    }

    /**
     * Maps the report's category name to a marker drawable. An unknown or null category falls back
     * to the accident icon.
     */
    private BitmapDescriptor getIcon(String tag) {
        BitmapDescriptor bitmp = null;
        if ("事故".equals(tag)) {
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
            // 事故
            bitmp = BitmapDescriptorFactory.fromResource(R.drawable.road_accident);
        }
        // Each call creates a new descriptor and keeps it here, so the list grows by one per call
        // until onDestroy.
        btList.add(bitmp);
        return bitmp;
    }

    @Override
    protected void onDestroy() {

        // 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mBaiduMapUtils.onDestroy();

        // Recycling is wrapped in a catch-all so a failure here cannot stop super.onDestroy from
        // running.
        try {
            // 清楚bitmap
            if (btList != null && btList.size() > 0) {
                for (BitmapDescriptor bitmp : btList) {
                    if (bitmp != null) {
                        bitmp.recycle();
                    }
                }
                btList = null;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The map is paused before the activity's own onPause and resumed before its onResume,
        // keeping the map lifecycle in step with the activity.
        mBaiduMapUtils.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mBaiduMapUtils.onResume();
        super.onResume();

    }

}
