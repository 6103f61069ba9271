/*
 * An adapter base that routes the standard getView call to the abstract getCoverFlowItem and
 * passes the recycled view on as reusableView. Subclasses still supply the count and the items, as
 * for any BaseAdapter.
 */
package com.zenbefen.android.library.basewx.component.flow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * FancyCoverFlow的适配器，子类在getCoverFlowItem中给出每一项
 */
public abstract class FancyCoverFlowAdapter extends BaseAdapter {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCoverFlowItem(position, convertView, parent);
	}

	public abstract View getCoverFlowItem(int position, View reusableView, ViewGroup parent);
}
