/*
 * Supplies the labels of a navigation strip, rendering each item as a RadioButton whose text comes
 * from the list element. Elements may be plain strings or TagBean objects; getView takes a
 * TagBean's name and gives any other type an empty label.
 */
package com.zenbefen.android.wuxiwireless.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.zenbefen.android.library.basewx.bean.TagBean;
import com.zenbefen.android.wuxiwireless.R;

import java.util.ArrayList;

public class NavigationAdapter<T> extends BaseAdapter {

    private ArrayList<T> tag_list;
    private Context mContext;

    public NavigationAdapter(Context context, ArrayList<T> tag_list) {
        mContext = context;
        this.tag_list = tag_list;
    }

    @Override
    public int getCount() {
        return tag_list.size();
    }

    @Override
    public Object getItem(int position) {
        return tag_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // With no context and no view to recycle, nothing can be inflated, so null is
            // returned.
            if (null == mContext)
                return convertView;
            // The root of navigation_item2 is cast to RadioButton when the text is set, so that
            // layout's root must be a RadioButton.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.navigation_item2, null);
        }
        String tagName = "";
        if (tag_list.get(position) instanceof String) {
            tagName = (String) tag_list.get(position);
        } else if (tag_list.get(position) instanceof TagBean) {
            tagName = ((TagBean) tag_list.get(position)).getName();
        }
        ((RadioButton) convertView).setText(tagName);
        return convertView;
    }

}
