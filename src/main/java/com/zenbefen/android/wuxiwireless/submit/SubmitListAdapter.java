/*
 * Base adapter with empty defaults (no rows, null items and views, id 0) that lets both submission
 * adapters be used through one type.
 */
package com.zenbefen.android.wuxiwireless.submit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenbefen.android.library.basewx.bean.SubmitBean;

import java.util.ArrayList;

public class SubmitListAdapter extends BaseAdapter {

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Does nothing here. The subclasses override it to append beans and refresh.
     */
    public void addItems(ArrayList<SubmitBean> nodelist) {
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

}
