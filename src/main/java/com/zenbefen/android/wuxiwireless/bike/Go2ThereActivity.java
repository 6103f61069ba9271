/*
 * Shows a map route from the user's current position to a bike location whose coordinates, name
 * and distance arrive as string intent extras. onCreate reads the extras first, then builds views,
 * the map and listeners in that order, since each step uses what the one before set up. The map
 * gets a single marker at the target, and after a short delay it plans a walking route. Three
 * radio buttons re-plan the route to the same target with modes 0, 1 and 2. All map work goes
 * through one BaiduMapUtils instance, which also receives the pause, resume and destroy calls.
 */
package com.zenbefen.android.wuxiwireless.bike;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.listener.OnClickEffectiveListener;
import com.zenbefen.android.library.basewx.utils.BaiduMapUtils;
import com.zenbefen.android.wuxiwireless.R;

public class Go2ThereActivity extends BaseDetailActivity implements BaiduMap.OnMapClickListener {
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    /**
     * Target coordinates as strings from the intent; getStringExtra yields null when an extra is
     * absent, and that null is passed on unchanged to the map helper.
     */
    private String tlat = "", tlog = "";
    private TextView mDetailNameTv;
    private Button mapZoomDown, mapZoomUp;
    String mlat = BikeFragment.BIKE_LAT, mlog = BikeFragment.BIKE_LNG, distance = "";
    private RadioButton drive_btn, walk_btn, bus_btn;
    private BaiduMapUtils mBaiduMapUtils;
    private String name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.go_2_there);
        // These extras must be read before initViews, which uses name and distance.
        tlat = getIntent().getStringExtra("lat");
        tlog = getIntent().getStringExtra("log");
        name = getIntent().getStringExtra("name");
        distance = getIntent().getStringExtra("distance");
        initViews();
        initMapView();
        setListener();
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        setTitle(name);
    }

    private void initViews() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mDetailNameTv = (TextView) findViewById(R.id.name);
        TextView distanceTV = (TextView) findViewById(R.id.distance);
        mDetailNameTv.setText(name);
        mapZoomDown = (Button) findViewById(R.id.map_zoomdown);
        mapZoomUp = (Button) findViewById(R.id.map_zoomup);
        walk_btn = (RadioButton) findViewById(R.id.walk_btn);
        bus_btn = (RadioButton) findViewById(R.id.bus_btn);
        drive_btn = (RadioButton) findViewById(R.id.drive_btn);

        // 判断是否可见
        if (!TextUtils.isEmpty(distance) && !"null".equals(distance)) {
            distanceTV.setVisibility(View.VISIBLE);
            findViewById(R.id.location).setVisibility(View.VISIBLE);
            distanceTV.setText(distance);
        } else {
            distanceTV.setVisibility(View.GONE);
            findViewById(R.id.location).setVisibility(View.GONE);
        }
    }

    private void initMapView() {
        // Every other map call in this class goes through this helper, so it must exist before
        // setListener and the lifecycle methods run.
        mBaiduMapUtils = new BaiduMapUtils(mMapView);
        mBaiduMap = mBaiduMapUtils.getBaiduMap();
        // 初始化路线规划
        mBaiduMapUtils.initRoutePlan(null);

        // No marker click listener is passed, so tapping the target marker triggers nothing from
        // this class.
        mBaiduMapUtils.addSingleMapMarker(tlat, tlog, BitmapDescriptorFactory
                .fromResource(R.drawable.bike_map_marker_2), null);
        mBaiduMapUtils.getLocation();
        // 延迟100ms后规划步行路线
        Handler handler = new Handler();
        // The Handler is created in onCreate on the main thread, so the delayed route request runs
        // there 100 ms after getLocation has been started, not in the same step.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mBaiduMapUtils.getRoutePlan(tlat, tlog, 0);
            }
        }, 100);
    }

    private void setListener() {
        mapZoomDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBaiduMapUtils.mapZoomOut();
            }
        });
        mapZoomUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBaiduMapUtils.mapZoomIn();
            }
        });
        // Each mode button plans a new route to the same tlat/tlog; only the mode number differs:
        // 0 for walk, 1 for bus, 2 for drive.
        walk_btn.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {
                mBaiduMapUtils.getRoutePlan(tlat, tlog, 0);
            }
        });
        bus_btn.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {
                mBaiduMapUtils.getRoutePlan(tlat, tlog, 1);
            }
        });
        drive_btn.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {
                mBaiduMapUtils.getRoutePlan(tlat, tlog, 2);
            }
        });
    }

    /**
     * Closes any open info window when the map background is tapped.
     */
    @Override
    public void onMapClick(LatLng arg0) {
        mBaiduMap.hideInfoWindow();
    }

    @Override
    public boolean onMapPoiClick(MapPoi arg0) {
        // Returning false leaves POI taps unhandled by this activity.
        return false;
    }

    @Override
    public void onPause() {
        // The map helper is paused before the base class, and resumed and destroyed in the same
        // order below.
        mBaiduMapUtils.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mBaiduMapUtils.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mBaiduMapUtils.onDestroy();
        super.onDestroy();
    }
}
