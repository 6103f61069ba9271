/*
 * Stand-in for the Baidu map SDK's BaiduMap: keeps the added overlays in a list and the shown info
 * window in a field, both readable by tests (getOverlays(), getShownInfoWindow()). A status update
 * changes the held MapStatus and reports start/change/finish to the status listener, as a moved map
 * would. performMarkerClick(Marker) lets a test click a marker; the map click listener is kept
 * (getOnMapClickListener()). The traffic layer is a flag (isTrafficEnabled()); a map-loaded callback
 * runs once the map view is laid out.
 */
package com.baidu.mapapi.map;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** The map controller of a MapView. */
public class BaiduMap {
	private final MapView mMapView;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final UiSettings mUiSettings = new UiSettings();
	private MapStatus mMapStatus = new MapStatus.Builder().build();
	private InfoWindow mInfoWindow;
	private OnMarkerClickListener mMarkerClickListener;
	private OnMapStatusChangeListener mStatusChangeListener;
	private OnMapClickListener mMapClickListener;

	BaiduMap(MapView mapView) {
		mMapView = mapView;
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);

		boolean onMapPoiClick(MapPoi mapPoi);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay;
		if (options instanceof MarkerOptions) {
			overlay = new Marker((MarkerOptions) options);
		} else {
			overlay = new Overlay();
		}
		overlay.mMap = this;
		mOverlays.add(overlay);
		return overlay;
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		mOverlays.clear();
		hideInfoWindow();
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		hideInfoWindow();
		mInfoWindow = infoWindow;
		View view = infoWindow.getView();
		if (view != null) {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			// Unlike the SDK, which places the window at its LatLng raised by the y offset, the
			// view is added here with no position, so it sits at the frame's top-left corner. An
			// InfoWindow made from a BitmapDescriptor has no view and shows nothing.
			mMapView.addView(view);
		}
	}

	public void hideInfoWindow() {
		if (mInfoWindow != null && mInfoWindow.getView() != null && mInfoWindow.getView().getParent() == mMapView) {
			mMapView.removeView(mInfoWindow.getView());
		}
		mInfoWindow = null;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mMapStatus = update.apply(mMapStatus);
		if (mStatusChangeListener != null) {
			mStatusChangeListener.onMapStatusChangeStart(mMapStatus);
			mStatusChangeListener.onMapStatusChange(mMapStatus);
			mStatusChangeListener.onMapStatusChangeFinish(mMapStatus);
		}
	}

	public void animateMapStatus(MapStatusUpdate update) {
		// Unlike the SDK, which animates to the new status over time, the change is applied at
		// once, so the listener hears start, change and finish before this returns.
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return mMapStatus;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public Projection getProjection() {
		return new Projection(mMapStatus, mMapView.getWidth(), mMapView.getHeight());
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mStatusChangeListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}

	/** Test hook: the map click listener set, or null. */
	public OnMapClickListener getOnMapClickListener() {
		return mMapClickListener;
	}

	/** Test hook: the overlays added since the last clear(), in order. */
	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	/** Test hook: the info window shown now, or null. */
	public InfoWindow getShownInfoWindow() {
		return mInfoWindow;
	}

	/** Test hook: clicks a marker as a user would; returns the listener's answer (false without one). */
	public boolean performMarkerClick(Marker marker) {
		return mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	private boolean mTrafficEnabled;

	/** The stand-in map is never zoomed by the user, so the range has nothing to limit. */
	public void setMaxAndMinZoomLevel(float max, float min) {
	}

	public void setTrafficEnabled(boolean enabled) {
		mTrafficEnabled = enabled;
	}

	public boolean isTrafficEnabled() {
		return mTrafficEnabled;
	}

	/** The callback is told once the map view is laid out. */
	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		mMapView.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onMapLoaded();
				}
			}
		});
	}
}
