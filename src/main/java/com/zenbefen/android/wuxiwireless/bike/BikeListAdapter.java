/*
 * A base list adapter that reports zero rows and returns no views. BikeNoticeListAdapter overrides
 * these methods to supply real rows.
 */
package com.zenbefen.android.wuxiwireless.bike;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenbefen.android.library.basewx.bean.BikeBean;

import java.util.ArrayList;

public class BikeListAdapter extends BaseAdapter {

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		return null;
	}
	/**
	 * Has no effect here. BikeNoticeListAdapter overrides it to append rows and refresh the list.
	 */
	public void addItems(ArrayList<BikeBean> list1){
		
	}
}
