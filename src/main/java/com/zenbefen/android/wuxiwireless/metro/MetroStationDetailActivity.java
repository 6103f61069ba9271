/*
 * Shows one metro station's details. The station id and name come from the launching intent, and a
 * signed request fetches the station's data. The JSON reply fills a photo pager, line colour dots,
 * real-time departures, first and last train times, a peak period block and an ad banner. Map,
 * exit and service buttons open other screens. The listeners read fields that setData fills: imgs,
 * lat, lng and adLink, plus currentPosition from the pager. So views must be looked up before
 * listeners are set, and both must happen before the data request.
 */
package com.zenbefen.android.wuxiwireless.metro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CircleView;
import com.zenbefen.android.library.basewx.constant.Constants;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.SignatureUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.live.MyPagerAdapter;
import com.zenbefen.android.wuxiwireless.utils.WUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Several fields used below are not declared in this class, so they are inherited from
 * BaseDetailActivity: mLoadingFailureLayout, mRequestLayout, mDataRequestUtil and mContext.
 */
public class MetroStationDetailActivity extends BaseDetailActivity {

    /** 1 成员变量 */
    private String id;
    /**
     * Used only to build the request; the text shown on screen and sent to the map comes from the
     * reply's "title".
     */
    private String name;                                                                                // 站点名称
    private ArrayList<String> imgs;                                                                     // 站点图片
    private String adLink;                                                                              // 广告图链接
    /**
     * Latitude and longitude stay null until setData reads them, and the map button checks them
     * before opening the map.
     */
    private String lat;
    private String lng;
    /**
     * Updated by the pager listener so that tapping a photo opens the viewer on the page now
     * shown.
     */
    private int currentPosition=0;

    /** 2 UI控件 */
    private RelativeLayout mPagerLayout;                                                                // 照片布局
    private ViewPager mPager;                                                                           // 展示的图片
    private TextView mPagerIndex;                                                                       // 图标下方的点

    private ImageView mMapBtn;
    private TextView mGateBtn;                                                                          // 出口
    private TextView mServiceBtn;                                                                       // 服务

    private TextView mStationName;                                                                      // 站点名称
    private FrameLayout mIcon1;
    private FrameLayout mIcon2;

    private RelativeLayout mPeakLayout;                                                                 // 高峰期布局
    private TextView mPeakWeek;                                                                         // 高峰期时间
    private TextView mPeakTime;                                                                         // 高峰期时间
    private TextView mPeakBrief;                                                                        // 文字说明

    private LinearLayout mTimeLayout;                                                                   // 总体最早 最晚布局
    private LinearLayout mTimeContainer;                                                                // 此布局包含的所有内容

    private LinearLayout mMainLayout;                                                                   // 主布局

    private LinearLayout mRealTimeLayout;                                                               // 实时班次布局
    private LinearLayout mRealTimeContainer;                                                            // 此布局包含的所有内容

    private ImageView pop_detail_img;                                                                   // 广告

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Both extras are read before anything else and may be null if the caller did not supply
        // them.
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.metro_station_detail, false);
        initBaseViews();
        getViews();
        setListeners();
        // Runs last because its callbacks write into the views found by getViews.
        getData();
    }

    /** 获取页面控件对象 */
    public void getViews() {
        mPagerLayout = (RelativeLayout) findViewById(R.id.metor_station_detail_photo_pager_layout);         // 照片布局
        mPager = (ViewPager) findViewById(R.id.metor_station_detail_photo_pager);                           // 照片
        mPagerIndex = (TextView) findViewById(R.id.metor_station_detail_photo_pager_index);                 // 照片下方小点

        mMapBtn = (ImageView) findViewById(R.id.metor_station_detail_to_map_btn);
        mGateBtn = (TextView) findViewById(R.id.metor_station_detail_gate_btn);                             // 出口
        mServiceBtn = (TextView) findViewById(R.id.metor_station_detail_service_btn);                       // 服务

        mStationName = (TextView) findViewById(R.id.metor_station_detail_name);                             // 站点名称
        mIcon1 = (FrameLayout) findViewById(R.id.metor_station_detail_icon1);
        mIcon2 = (FrameLayout) findViewById(R.id.metor_station_detail_icon2);

        mPeakLayout = (RelativeLayout) findViewById(R.id.metro_station_detail_peak_layout);                 // 高峰期布局
        mPeakWeek = (TextView) findViewById(R.id.metro_station_detail_peak_week);                           // 高峰期时间
        mPeakTime = (TextView) findViewById(R.id.metro_station_detail_peak_time);                           // 高峰期时间
        mPeakBrief = (TextView) findViewById(R.id.metro_station_detail_peak_brief);                         // 文字说明

        mTimeLayout = (LinearLayout) findViewById(R.id.metro_station_detail_time_layout);                    // 总体最早 最晚布局
        mTimeContainer = (LinearLayout) findViewById(R.id.metro_station_detail_time_container);              // 此布局包含的所有内容

        mMainLayout = (LinearLayout) findViewById(R.id.main_layout);                                        // 主布局

        mRealTimeLayout = (LinearLayout) findViewById(R.id.metro_station_detail_real_time_layout);          // 实时班次布局
        mRealTimeContainer = (LinearLayout) findViewById(R.id.metro_station_detail_real_time_container);     // 此布局包含的所有内容

        pop_detail_img = (ImageView) findViewById(R.id.pop_detail_img);                                     // 广告
        // Shared width for the photo pager and the ad banner: Variable.WIDTH minus 30dp converted
        // to pixels. For example, with 1080 and a density of 3, AD = 1080 - 90 = 990.
        int AD = Variable.WIDTH - Util.dip2px(this, 30);
        // The pager height is 0.655 of the width, cast down. For AD 990 that is (int)648.45 = 648.
        // A new LayoutParams replaces any margins the layout had set.
        mPagerLayout.setLayoutParams(new LinearLayout.LayoutParams(AD, (int) (AD * 0.655)));
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pop_detail_img.getLayoutParams();
        // If the banner has no layout params yet, it keeps its default size. setData still loads
        // the image at the computed size.
        if (lp != null) {
            lp.width = AD;
            // Integer math gives a 580:180 banner. For AD 990, 990*180 = 178200, and 178200/580 =
            // 307.
            lp.height = ((AD) * 180 / 580);
            pop_detail_img.setLayoutParams(lp);
        }
    }


    public void setListeners() {
        /** 点击广告图 */
        pop_detail_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // adLink is reset to "" on each successful parse, so a tap before the data
                // arrives, or when the reply had no usable ad, does nothing.
                if (!TextUtils.isEmpty(adLink)) {
                    WUtil.goWhich(mContext, "", "", "", adLink);
                }
            }
        });
        /** 加载失败 */
        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry: hides the content and the failure view, shows the request layout and
                // sends the same request again.
                mMainLayout.setVisibility(View.GONE);                                                       // 隐藏内容部分
                mLoadingFailureLayout.setVisibility(View.GONE);
                mRequestLayout.setVisibility(View.VISIBLE);
                getData();
            }
        });
        /** 图片左右滑动 */
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            /**
             * 此方法是页面跳转完后调用
             */
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onPageSelected(int arg0) {
                currentPosition=arg0;
                StringBuilder point = new StringBuilder();
                // Rebuilds every dot on each page change. With three photos and page 1 selected,
                // the dots read grey, blue, grey.
                int size = imgs.size();
                for (int i = 0; i < size; i++) {
                    point.append("<font color='" + (arg0 == i ? "#23AEE6" : "#cccccc") + "'+>● </font>");
                }
                mPagerIndex.setText(Html.fromHtml(point.toString()));
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        /** 地图 */
        mMapBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The map opens only after a reply that contained both coordinates. The
                // coordinates are passed as the strings taken from the JSON.
                if(!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)){
                    Intent intent = new Intent(MetroStationDetailActivity.this, MetroStationDetailMapActivity.class);
                    // Sends the title shown on screen, which comes from the reply, rather than the
                    // name from the intent.
                    intent.putExtra("name", mStationName.getText().toString());
                    intent.putExtra("lat", lat);
                    intent.putExtra("lng", lng);
                    startActivity(intent);
                }

            }
        });

        /** 出口 */
        mGateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MetroStationDetailActivity.this, MetroStationDetailGateActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });

        /** 服务 */
        mServiceBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MetroStationDetailActivity.this, MetroStationDetailServiceActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });
    }

    /** 获取站点详情 */
    private void getData() {
        // One nonce is generated per request and placed in both the signed string and the real
        // URL, so the two always carry the same value.
        String nonce = SignatureUtil.generateSeqId();
        String signature = "";
        String request_url = "";
        try {
            // 先按签名用的地址算出签名，再拼接实际请求地址
            request_url = "http://app.transit-portal.example/metro/api.php?_member_id=" + Variable.SETTING_USER_ID + "&a=station_info&client_id=" + Variable.DEVICE_TOKEN + "&key="
                    + Constants.METRO_API_KEY + "&nonce=" + nonce + "&secret=" + Constants.METRO_API_SECRET + "&station_name=" + Util.enCodeUtf8(name)
                    + "&v=3";
            // The signature is computed over a string that holds the key, secret and member id,
            // with the parameters in ascending name order. Only the signature is sent; the key and
            // secret are not added to the real URL.
            signature = SignatureUtil.encryptUrl2(request_url);
            // The real URL adds the station id and repeats station_name, nonce, v, a and
            // client_id. Util.getUrl builds the full address from this path.
            request_url = Util.getUrl("subwaySiteInfo.php?id=" + id + "&station_name=" + Util.enCodeUtf8(name)
                    + "&nonce=" + nonce + "&v=3" + "&a=station_info&client_id=" + Variable.DEVICE_TOKEN + "&signature=" + signature, null);
            
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // Being offline only shows a toast; the request below is still sent.
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);
        }
        mDataRequestUtil.request(request_url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String responseInfo) {
                // A body of the literal text "null" or an empty body shows the failure layout, as
                // the error path does.
                if (!TextUtils.isEmpty(responseInfo) && !TextUtils.equals("null", responseInfo)) {
                    setData(responseInfo);
                } else {
                    mMainLayout.setVisibility(View.GONE);
                    mRequestLayout.setVisibility(View.GONE);
                    mLoadingFailureLayout.setVisibility(View.VISIBLE);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {

            @Override
            public void errorResponse(String errorMsg) {
                // The error toast appears only when a connection exists, because the offline case
                // already showed its own toast before the request.
                if (Util.isConnected()) {
                    showToast(R.string.error_connection);
                }
                // Same view switch as an empty reply: content and loading hidden, the tappable
                // failure view shown.
                mMainLayout.setVisibility(View.GONE);
                mRequestLayout.setVisibility(View.GONE);
                mLoadingFailureLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /** 数据处理 */
    private void setData(String result) {
        try {
            // The reply must be a JSON array; only its first object is read. A parse error here,
            // or an empty array, lands in the outer catch and shows the failure layout.
            JSONArray arr = new JSONArray(result);
            JSONObject obj = arr.getJSONObject(0);
            mStationName.setText(JsonUtil.parseJsonBykey(obj, "title"));
            // The same "title" value becomes both the station name label and the activity title.
            setTitle(JsonUtil.parseJsonBykey(obj, "title"));
            lat = JsonUtil.parseJsonBykey(obj, "latitude");
            lng = JsonUtil.parseJsonBykey(obj, "longitude");

            // sub_color
            try {
                JSONArray icon = obj.getJSONArray("sub_color");
                // One colour fills the first icon and hides the second. Two colours fill both.
                // Zero or three or more colours add nothing and leave both frames visible but
                // empty. A missing or non-array "sub_color" hides both.
                if (icon.length() == 1) {
                    CircleView line1 = (CircleView) getLayoutInflater().inflate(R.layout.metro_circle, null);
                    line1.setColor(icon.getString(0));
                    mIcon1.addView(line1);
                    mIcon2.setVisibility(View.GONE);
                } else if (icon.length() == 2) {
                    CircleView line1 = (CircleView) getLayoutInflater().inflate(R.layout.metro_circle, null);
                    line1.setColor(icon.getString(0));
                    mIcon1.addView(line1);

                    CircleView line2 = (CircleView) getLayoutInflater().inflate(R.layout.metro_circle, null);
                    line2.setColor(icon.getString(1));
                    mIcon2.addView(line2);
                }
            } catch (Exception e) {
                mIcon1.setVisibility(View.GONE);
                mIcon2.setVisibility(View.GONE);
            }

            try {
                JSONArray arri = obj.getJSONArray("indexpic");
                imgs = new ArrayList<String>();
                int len = arri.length();
                for (int i = 0; i < len; i++) {
                    JSONObject objj = arri.getJSONObject(i);
                    StringBuilder image = new StringBuilder();
                    image.append(JsonUtil.parseJsonBykey(objj, "host"));
                    image.append(JsonUtil.parseJsonBykey(objj, "dir"));
                    image.append(JsonUtil.parseJsonBykey(objj, "filepath"));
                    image.append(JsonUtil.parseJsonBykey(objj, "filename"));
                    imgs.add(image.toString());
                }
            } catch (Exception e) {
                // If "indexpic" is missing, the pager is hidden here. setPhoto still runs and
                // hides the pager itself when imgs is null or empty.
                mPagerLayout.setVisibility(View.GONE);
            }
            setPhoto();

            // 实时班次
            try {
                // Clears earlier rows so a second successful load does not duplicate them.
                mRealTimeContainer.removeAllViews();
                JSONArray arr1 = obj.getJSONArray("realData");
                // An empty "realData" array hides the whole real-time section.
                if (arr1 != null && arr1.length() != 0) {
                    int len1 = arr1.length();
                    for (int i = 0; i < len1; i++) {
                        JSONObject obj1 = arr1.getJSONObject(i);
                        String color = JsonUtil.parseJsonBykey(obj1, "color");

                        View inTime = getLayoutInflater().inflate(R.layout.metro_station_detail_in_time_layout, null);
                        FrameLayout icon = (FrameLayout) inTime.findViewById(R.id.metro_station_detail_icon);// 线路图标
                        // This local name shadows the station name field, so the field keeps the
                        // intent value.
                        TextView name = (TextView) inTime.findViewById(R.id.metro_station_detail_name);// 线路名称
                        TextView time1 = (TextView) inTime.findViewById(R.id.metro_station_detail_time1);// 时间1
                        TextView time2 = (TextView) inTime.findViewById(R.id.metro_station_detail_time2);// 时间2
                        TextView time3 = (TextView) inTime.findViewById(R.id.metro_station_detail_time3);// 时间3

                        ArrayList<TextView> arrTime = new ArrayList<TextView>();
                        arrTime.add(time1);
                        arrTime.add(time2);
                        arrTime.add(time3);

                        CircleView line1 = (CircleView) getLayoutInflater().inflate(R.layout.metro_circle, null);
                        line1.setColor(color);
                        icon.addView(line1);

                        // The heading is the prefix text plus the reply's "line_flag_name" for
                        // that direction.
                        name.setText("开往   " + JsonUtil.parseJsonBykey(obj1, "line_flag_name"));
                        try {
                            JSONArray arr3 = obj1.getJSONArray("time_list");
                            String arrString = "";
                            // Each row has only three time views. The j-th time goes to the j-th
                            // view, so a fourth entry throws on arrTime.get, and the empty catch
                            // stops filling that row after three times. Missing or short lists
                            // leave the remaining views as laid out.
                            int len11 = arr3.length();
                            for (int j = 0; j < len11; j++) {
                                arrString = arr3.getString(j);
                                arrTime.get(j).setText(arrString);
                            }
                        } catch (Exception e) {
                        }

                        // The row is still added even when its time list failed to parse.
                        mRealTimeContainer.addView(inTime);
                    }
                } else {
                    mRealTimeLayout.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                mRealTimeLayout.setVisibility(View.GONE);
            }

            try {
                // "train" is read before the container is cleared, so a missing key keeps any old
                // rows, but the catch hides the section anyway.
                JSONArray arr2 = obj.getJSONArray("train");
                mTimeContainer.removeAllViews();
                int len2 = arr2.length();
                for (int i = 0; i < len2; i++) {
                    JSONObject obj2 = arr2.getJSONObject(i);
                    String color = JsonUtil.parseJsonBykey(obj2, "color");

                    // Each train entry needs both "start" and "end" objects. If either is missing,
                    // the catch hides the whole time section, including rows already added.
                    JSONObject start = obj2.getJSONObject("start");
                    JSONObject end = obj2.getJSONObject("end");

                    View timeItem = getLayoutInflater().inflate(R.layout.metro_station_detail_time, null);
                    FrameLayout icon1 = (FrameLayout) timeItem.findViewById(R.id.metro_station_detail_icon1);
                    FrameLayout icon2 = (FrameLayout) timeItem.findViewById(R.id.metro_station_detail_icon2);
                    TextView name1 = (TextView) timeItem.findViewById(R.id.metro_station_detail_name1);
                    TextView name2 = (TextView) timeItem.findViewById(R.id.metro_station_detail_name2);
                    TextView time1 = (TextView) timeItem.findViewById(R.id.metro_station_detail_time1);
                    TextView time2 = (TextView) timeItem.findViewById(R.id.metro_station_detail_time2);

                    // Both direction icons of a row use the same line colour, so each needs its
                    // own CircleView: a view can have only one parent.
                    CircleView line1 = (CircleView) getLayoutInflater().inflate(R.layout.metro_circle, null);
                    line1.setColor(color);
                    icon1.addView(line1);

                    CircleView line2 = (CircleView) getLayoutInflater().inflate(R.layout.metro_circle, null);
                    line2.setColor(color);
                    icon2.addView(line2);

                    name1.setText("开往   " + JsonUtil.parseJsonBykey(start, "station"));
                    // Time text is start_time and end_time joined by a slash. For example, "06:00"
                    // and "22:30" give "06:00/22:30".
                    time1.setText(JsonUtil.parseJsonBykey(start, "start_time") + "/" + JsonUtil.parseJsonBykey(start, "end_time"));
                    name2.setText("开往   " + JsonUtil.parseJsonBykey(end, "station"));
                    time2.setText(JsonUtil.parseJsonBykey(end, "start_time") + "/" + JsonUtil.parseJsonBykey(end, "end_time"));

                    mTimeContainer.addView(timeItem);

                }
            } catch (Exception e) {
                mTimeLayout.setVisibility(View.GONE);
            }

            try {
                String peaktime = JsonUtil.parseJsonBykey(obj, "peaktime");
                String peakstart = JsonUtil.parseJsonBykey(obj, "peakstart");
                String peakend = JsonUtil.parseJsonBykey(obj, "peakend");
                String peakbrief = JsonUtil.parseJsonBykey(obj, "peakbrief");
                // The peak block is hidden if any of peaktime, the start/end pair or peakbrief is
                // empty. The non-empty fields still get their text, but stay hidden.
                if (!TextUtils.isEmpty(peaktime)) {
                    mPeakWeek.setText(peaktime);
                } else {
                    mPeakLayout.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(peakstart) && !TextUtils.isEmpty(peakend)) {
                    mPeakTime.setText(peakstart + " - " + peakend);
                } else {
                    mPeakLayout.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(peakbrief)) {
                    mPeakBrief.setText(peakbrief);
                } else {
                    mPeakLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                mPeakLayout.setVisibility(View.GONE);
            }

            // The content is shown once all sections are processed, even if some hid themselves.
            // The ad below loads after the content is visible.
            mRequestLayout.setVisibility(View.GONE);
            mLoadingFailureLayout.setVisibility(View.GONE);
            mMainLayout.setVisibility(View.VISIBLE);

            /** 广告 */
            adLink = "";
            String adPicUrl = "";
            // "adimg" is first read as a string only to check that it is present and non-empty; it
            // is then read again as an array.
            String adimg = JsonUtil.parseJsonBykey(obj, "adimg");

            if (!TextUtils.isEmpty(adimg)) {
                try {
                    JSONArray arr2 = obj.getJSONArray("adimg");
                    // The array needs at least two entries. The second entry gives the click link,
                    // and the first image of its "advertise" array gives the picture URL, built
                    // from the same four parts as the photos.
                    if (arr2 != null && arr2.length() > 1) {
                        JSONObject adObj = arr2.getJSONObject(1);
                        adLink = JsonUtil.parseJsonBykey(adObj, "outlink");
                        JSONObject adImg = adObj.getJSONArray("advertise").getJSONObject(0);
                        adPicUrl = JsonUtil.parseJsonBykey(adImg, "host") + JsonUtil.parseJsonBykey(adImg, "dir") + JsonUtil.parseJsonBykey(adImg, "filepath") + JsonUtil.parseJsonBykey(adImg, "filename");
                    }
                } catch (Exception e) {
                    // A malformed ad leaves adPicUrl empty, so no image is loaded. adLink may
                    // already hold the link read before the failure.
                    e.printStackTrace();
                }
            }

            if (!TextUtils.isEmpty(adPicUrl)) {
                // Recomputes the same 580:180 size used in getViews, so the loaded image matches
                // the banner's layout size.
                int AD = Variable.WIDTH - Util.dip2px(this, 30);
                int width = AD;
                int height = (AD) * 180 / 580;
                ImageLoaderUtil.loadingImg(mContext, adPicUrl, pop_detail_img, R.drawable.metro_detail_ad_placeholde, width, height);
            }
        } catch (Exception e) {
            // Any error not caught by the inner blocks, such as a bad array or a missing first
            // object, switches to the failure view.
            mMainLayout.setVisibility(View.GONE);
            mRequestLayout.setVisibility(View.GONE);
            mLoadingFailureLayout.setVisibility(View.VISIBLE);
        }
    }

    /** 设置图片数据 */
    private void setPhoto() {
        // Null or empty imgs hides the whole photo area instead of building an empty pager.
        if (null != imgs && imgs.size() > 0) {
            ArrayList<View> listViews = new ArrayList<View>();
            ImageView mView;
            StringBuilder point = new StringBuilder();
            int size = imgs.size();
            for (int i = 0; i < size; i++) {
                mView = new ImageView(this);
                mView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoaderUtil.loadingImg(mContext, imgs.get(i), mView, R.drawable.placeholder_image_640x426_2x);
                // 默认点 #cccccc
                // 选中点 #23AEE6
                listViews.add(mView);
                // The first dot is blue because a new adapter starts on page 0.
                point.append("<font color='" + (i == 0 ? "#23AEE6" : "#cccccc") + "'+>● </font>");

                // Every image gets the same listener. It reads currentPosition at tap time, not
                // the loop index.
                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(null != imgs && imgs.size() > 0){
                            // Starts the image viewer through an implicit action made of the
                            // package name plus ".viewimgs". It passes the full URL list and the
                            // current page.
                            Intent intent = new Intent(mContext.getPackageName() + ".viewimgs");
                            intent.putStringArrayListExtra("urls", imgs);
                            intent.putExtra("position", currentPosition);
                            startActivity(intent);
                        }
                    }
                });
            }
            mPagerIndex.setText(Html.fromHtml(point.toString()));
            mPager.setAdapter(new MyPagerAdapter(listViews));
            // A single photo needs no page dots, so the index is shown only for two or more.
            if (imgs.size() > 1) {
                mPagerIndex.setVisibility(View.VISIBLE);
            } else {
                mPagerIndex.setVisibility(View.GONE);
            }

        } else {
            mPagerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Overridden with an empty body, so this screen does nothing when the base class calls it.
     */
    @Override
    public void left2Right() {
    }
}
