package com.zenbefen.android.library.basewx.utils;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * 百度地图工具：markers, info windows, zoom and centre of one MapView.
 */
public class BaiduMapUtils {
	private MapView mMapView;
	private BaiduMap mBaiduMap;

	public BaiduMapUtils(MapView mapView) {
		mMapView = mapView;
		mBaiduMap = mapView.getMap();
		mMapView.showZoomControls(false);
	}

	/** 地图拖动的监听 */
	public interface MapTouchListener {
		void touchMapStart(MapStatus mapStatus);

		void touchMaping(MapStatus mapStatus);

		void touchMapFinish(MapStatus mapStatus);
	}

	public BaiduMap getBaiduMap() {
		return mBaiduMap;
	}

	/** Replaces the markers with one at (lat, lng); throws NumberFormatException for non-numbers. */
	public void addSingleMapMarker(String lat, String lng, BitmapDescriptor icon, BaiduMap.OnMarkerClickListener listener) {
		LatLng point = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
		mBaiduMap.clear();
		mBaiduMap.addOverlay(new MarkerOptions().position(point).icon(icon));
		mBaiduMap.setOnMarkerClickListener(listener);
	}

	/** Replaces the markers with one per point; the bundles and icons go with the point at the same index. */
	public void addMultiMapMarker(List<LatLng> points, List<Bundle> bundles, List<BitmapDescriptor> icons, BaiduMap.OnMarkerClickListener listener) {
		mBaiduMap.clear();
		for (int i = 0; i < points.size(); i++) {
			mBaiduMap.addOverlay(new MarkerOptions().position(points.get(i)).icon(icons.get(i)).extraInfo(bundles.get(i)));
		}
		mBaiduMap.setOnMarkerClickListener(listener);
	}

	public void showInfoWindow(View view, LatLng position) {
		mBaiduMap.showInfoWindow(new InfoWindow(view, position, 0));
	}

	public void showInfoWindow(BitmapDescriptor icon, LatLng position, InfoWindow.OnInfoWindowClickListener listener) {
		mBaiduMap.showInfoWindow(new InfoWindow(icon, position, 0, listener));
	}

	public void hideInfoWindow() {
		mBaiduMap.hideInfoWindow();
	}

	public void mapZoomIn() {
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
	}

	public void mapZoomOut() {
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
	}

	public void setZoom(float zoom) {
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(zoom));
	}

	public void setRotateEnable(boolean enable) {
		mBaiduMap.getUiSettings().setRotateGesturesEnabled(enable);
	}

	public void setOverlookEnable(boolean enable) {
		mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(enable);
	}

	public void animateMapStatus(LatLng center) {
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(center));
	}

	public void animateMapStatus(double lat, double lng) {
		animateMapStatus(new LatLng(lat, lng));
	}

	public void setMapTouchListener(final MapTouchListener listener) {
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus status) {
				listener.touchMapStart(status);
			}

			@Override
			public void onMapStatusChange(MapStatus status) {
				listener.touchMaping(status);
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				listener.touchMapFinish(status);
			}
		});
	}

	public void onResume() {
		mMapView.onResume();
	}

	public void onPause() {
		mMapView.onPause();
	}

	public void onDestroy() {
		mMapView.onDestroy();
	}
}
