/* Stand-in for the Baidu map SDK's InfoWindow: a plain holder of a view (or image), a position and a y offset. */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

/** A pop-up shown over the map. */
public class InfoWindow {
	private View mView;
	private BitmapDescriptor mBitmapDescriptor;
	private LatLng mPosition;
	private int mYOffset;
	private OnInfoWindowClickListener mListener;

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	public InfoWindow(View view, LatLng position, int yOffset) {
		mView = view;
		mPosition = position;
		mYOffset = yOffset;
	}

	public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		mBitmapDescriptor = bitmapDescriptor;
		mPosition = position;
		mYOffset = yOffset;
		mListener = listener;
	}

	public View getView() {
		return mView;
	}

	public BitmapDescriptor getBitmapDescriptor() {
		return mBitmapDescriptor;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public int getYOffset() {
		return mYOffset;
	}

	public OnInfoWindowClickListener getOnInfoWindowClickListener() {
		return mListener;
	}
}
