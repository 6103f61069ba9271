/*
 * Wraps one MapView and its BaiduMap: it places markers and info windows, moves and zooms the
 * camera, toggles gestures and the traffic layer, forwards lifecycle calls, locates the device and
 * plans routes. Location and routing share state. getLocation stores the latest fix in mLocation,
 * and the string-based getRoutePlan starts from that fix, so it plans nothing until a location has
 * arrived and initRoutePlan has created mRoutePlanSearch. Route results come to the listener
 * installed by initRoutePlan, which draws the first route and keeps it in mRouteOverlay so that
 * the next result can remove it.
 */
package com.zenbefen.android.library.basewx.utils;

import android.os.Bundle;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.zenbefen.android.library.basewx.common.Variable;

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
		// The built-in zoom buttons are hidden from the moment the wrapper is created; mapZoomIn,
		// mapZoomOut and setZoom change the zoom from code.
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
		// Parsing happens before clear, so a malformed coordinate throws without removing the
		// existing markers.
		LatLng point = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
		mBaiduMap.clear();
		mBaiduMap.addOverlay(new MarkerOptions().position(point).icon(icon));
		mBaiduMap.setOnMarkerClickListener(listener);
	}

	/** Replaces the markers with one per point; the bundles and icons go with the point at the same index. */
	public void addMultiMapMarker(List<LatLng> points, List<Bundle> bundles, List<BitmapDescriptor> icons, BaiduMap.OnMarkerClickListener listener) {
		mBaiduMap.clear();
		// All three lists are read at index i, so bundles and icons must be at least as long as
		// points. Otherwise get throws IndexOutOfBoundsException after some markers have already
		// been added.
		for (int i = 0; i < points.size(); i++) {
			mBaiduMap.addOverlay(new MarkerOptions().position(points.get(i)).icon(icons.get(i)).extraInfo(bundles.get(i)));
		}
		// Unlike the indexed overload, this passes a null listener straight on instead of keeping
		// the one set before.
		mBaiduMap.setOnMarkerClickListener(listener);
	}

	public void showInfoWindow(View view, LatLng position) {
		// The last argument is a y offset of 0, so the window's anchor sits exactly at position.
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
		// zoomTo sets an absolute level, while mapZoomIn and mapZoomOut step one level from the
		// current zoom.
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
		// The map holds one status-change listener, so this call replaces any set before. listener
		// must not be null, because each callback calls it directly.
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

	/**
	 * These must be called from the matching lifecycle methods of the screen that holds the
	 * MapView.
	 */
	public void onResume() {
		mMapView.onResume();
	}

	public void onPause() {
		mMapView.onPause();
	}

	public void onDestroy() {
		mMapView.onDestroy();
	}

	/** 定位成功的监听 */
	public interface LocationListener {
		void getLocationSuccess(BDLocation location);
	}

	/** 路线规划结果的监听 */
	public interface RoutePlanListener {
		void getWalkingRouteResult(WalkingRouteResult result);

		void getTransitRouteResult(TransitRouteResult result);

		void getDrivingRouteResult(DrivingRouteResult result);
	}

	private RoutePlanSearch mRoutePlanSearch;

	/**
	 * Replaces the markers with one per point; marker i gets zIndex i, so a click tells its
	 * position. The map centres on the point at index; a null listener keeps the one set before.
	 */
	public void addMultiMapMarker(int index, List<LatLng> points, List<Bundle> bundles, List<BitmapDescriptor> icons, BaiduMap.OnMarkerClickListener listener) {
		mBaiduMap.clear();
		for (int i = 0; i < points.size(); i++) {
			mBaiduMap.addOverlay(new MarkerOptions().position(points.get(i)).icon(icons.get(i)).extraInfo(bundles.get(i)).zIndex(i));
		}
		if (listener != null) {
			mBaiduMap.setOnMarkerClickListener(listener);
		}
		// An out-of-range index such as -1 leaves the map where it is; index 2 with three points
		// centres on the third point.
		if (index >= 0 && index < points.size()) {
			animateMapStatus(points.get(index));
		}
	}

	/** 定位，地图移到所在位置 */
	public void getLocation() {
		getLocation(null);
	}

	/** 定位，地图移到所在位置并告诉listener；没有定位结果时什么也不做 */
	public void getLocation(final LocationListener listener) {
		// Each call creates a new LocationClient and stops it at the first result, so each call
		// asks for one fix. Calling again while a request is pending starts a second client.
		final LocationClient client = new LocationClient(mMapView.getContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll is the map's own lat/lng system, so the fix can be shown and used as a route
		// start without conversion.
		option.setCoorType("bd09ll");
		client.setLocOption(option);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				client.stop();
				// The client is already stopped, so a result without a fix ends this request:
				// mLocation keeps the earlier location and the listener is not called.
				if (LocationUtil.hasNoFix(location)) {
					return;
				}
				// Stored before the map moves, so a later getRoutePlan(String, String, int) starts
				// from here.
				mLocation = new LatLng(location.getLatitude(), location.getLongitude());
				if (isFirstLoc) {
					animateMapStatus(location.getLatitude(), location.getLongitude());
				}
				if (listener != null) {
					listener.getLocationSuccess(location);
				}
			}
		});
		client.start();
	}

	/** 路线规划的结果：第一条路线显示在地图上（替换之前的路线），再交给listener（可为null） */
	public void initRoutePlan(final RoutePlanListener listener) {
		// Each call creates a new search object and replaces the previous one together with its
		// listener.
		mRoutePlanSearch = RoutePlanSearch.newInstance();
		mRoutePlanSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult result) {
				WalkingRouteOverlay overlay = new WalkingRouteOverlay(mBaiduMap);
				// On an error or an empty result the overlay gets no data, yet showRoute still
				// runs and takes the previous route off the map.
				if (hasRoute(result, result.getRouteLines())) {
					overlay.setData(result.getRouteLines().get(0));
				}
				showRoute(overlay);
				// The listener gets the result whether or not a route was found, so checking
				// result.error is left to it.
				if (listener != null) {
					listener.getWalkingRouteResult(result);
				}
			}

			@Override
			public void onGetTransitRouteResult(TransitRouteResult result) {
				TransitRouteOverlay overlay = new TransitRouteOverlay(mBaiduMap);
				if (hasRoute(result, result.getRouteLines())) {
					overlay.setData(result.getRouteLines().get(0));
				}
				showRoute(overlay);
				if (listener != null) {
					listener.getTransitRouteResult(result);
				}
			}

			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult result) {
				DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBaiduMap);
				if (hasRoute(result, result.getRouteLines())) {
					overlay.setData(result.getRouteLines().get(0));
				}
				showRoute(overlay);
				if (listener != null) {
					listener.getDrivingRouteResult(result);
				}
			}
		});
	}

	/** 地图上显示的路线 */
	private OverlayManager mRouteOverlay;

	private static boolean hasRoute(SearchResult result, List<?> lines) {
		// True only when the search succeeded and at least one route line came back; the callers
		// then draw only index 0.
		return result.error == SearchResult.ERRORNO.NO_ERROR && lines != null && !lines.isEmpty();
	}

	/** 去掉之前的路线，显示overlay（没有路线数据时不显示）；屏幕加的标注保留 */
	private void showRoute(OverlayManager overlay) {
		// The old overlay is removed before the new one is added, so at most one route is on the
		// map at a time.
		if (mRouteOverlay != null) {
			mRouteOverlay.removeFromMap();
		}
		mRouteOverlay = overlay;
		overlay.addToMap();
	}

	/** 从start到end的路线：mode 0步行，1公交，2驾车；先initRoutePlan */
	public void getRoutePlan(PlanNode start, PlanNode end, int mode) {
		// Any mode other than 1 or 2, including negative values, falls through to walking.
		if (mode == 2) {
			mRoutePlanSearch.drivingSearch(new DrivingRoutePlanOption().from(start).to(end));
		} else if (mode == 1) {
			mRoutePlanSearch.transitSearch(new TransitRoutePlanOption().from(start).to(end));
		} else {
			mRoutePlanSearch.walkingSearch(new WalkingRoutePlanOption().from(start).to(end));
		}
	}

	/** 最近一次定位到的位置 */
	private LatLng mLocation;

	public void setMapViewFocus(boolean focus) {
		mMapView.setFocusable(focus);
		mMapView.setFocusableInTouchMode(focus);
	}

	public void setScrollEnable(boolean enable) {
		mBaiduMap.getUiSettings().setScrollGesturesEnabled(enable);
	}

	public void setZoomEnable(boolean enable) {
		mBaiduMap.getUiSettings().setZoomGesturesEnabled(enable);
	}

	/** 从定位到的位置到(lat, lng)的路线：mode 0步行，1公交（本市），2驾车；还没有定位时不规划 */
	public void getRoutePlan(String lat, String lng, int mode) {
		if (mLocation == null || mRoutePlanSearch == null) {
			return;
		}
		PlanNode from = PlanNode.withLocation(mLocation);
		// Parsed only after the checks, so a malformed coordinate throws NumberFormatException
		// only when a route would actually be planned.
		PlanNode to = PlanNode.withLocation(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));
		if (mode == 1) {
			// Transit search here is given Variable.CITY_NAME, whereas the PlanNode overload sends
			// a transit search without a city.
			mRoutePlanSearch.transitSearch(new TransitRoutePlanOption().from(from).city(Variable.CITY_NAME).to(to));
		} else {
			getRoutePlan(from, to, mode);
		}
	}

	/** 打开或关闭实时路况图层 */
	public void openNowMap(boolean open) {
		mBaiduMap.setTrafficEnabled(open);
	}

	/** 清除地图上的标注和信息窗 */
	public void clear() {
		mBaiduMap.clear();
	}

	/**
	 * Starts as true, so by default every successful fix re-centres the map. Only setisFirstLoc
	 * changes it, so it stays as last set.
	 */
	private boolean isFirstLoc = true;

	/** isFirstLoc为false时定位不移动地图 */
	public void setisFirstLoc(boolean isFirstLoc) {
		this.isFirstLoc = isFirstLoc;
	}
}
