/*
 * Feeds a grid of group-buy home categories. Each cell shows a category's title and picture, and
 * one extra cell, drawn with a fixed icon and the label 全部分类, opens the all-categories page.
 * getCount caps the grid at eight cells. getView and its click listener repeat the same test to
 * find which position is that extra cell, so all three must change together. Tapping an ordinary
 * cell passes that category's title and id to the module list page.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.GroupBuyHomeBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CircleImageView;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.groupbuy.util.GroupBuyApi;

import java.util.ArrayList;

/**
 * 团购首页分类网格
 */
public class GroupBuyHomeGridAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<GroupBuyHomeBean.HomeCategoryBean> gridlist = null;

    /**
     * Icon side in pixels, 12.25% of the screen width: a width of 1080 gives 132 (132.3
     * truncated). The same value sizes both the image view and the requested image.
     */
    private int width = (int) ((Variable.WIDTH - 0 * Variable.DESITY) * 0.1225);

    public GroupBuyHomeGridAdapter(Context mContext, ArrayList<GroupBuyHomeBean.HomeCategoryBean> gridlist) {
        mInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.gridlist = gridlist;
    }

    @Override
    public int getCount() {
        // at most 7 categories plus the "all categories" entry
        int count = 0;
        // With up to six categories the count is size + 1, with the extra cell last. Seven or more
        // are cut to eight cells, so a list of 10 shows items 0 to 6 plus the extra cell at
        // position 7.
        if (null != gridlist && gridlist.size() <= 3) {
            count = gridlist.size() + 1;
        } else if (gridlist.size() >= 4 && gridlist.size() < 7) {
            count = gridlist.size() + 1;
        } else if (gridlist.size() >= 7 || gridlist.size() == 8) {
            count = 8;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return gridlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GridViewHolder holder = null;
        if (null == convertView) {
            holder = new GridViewHolder();
            convertView = mInflater.inflate(R.layout.groupbuy_home_grid_item, null);
            holder.gridContent = (LinearLayout) convertView.findViewById(R.id.grid_layout);
            holder.gridIcon = (CircleImageView) convertView.findViewById(R.id.grid_icon);
            holder.gridName = (TextView) convertView.findViewById(R.id.grid_name);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
        holder.gridIcon.setLayoutParams(layoutParams);

        GroupBuyHomeBean.HomeCategoryBean categoryBean = null;
        // categoryBean stays null only for a position past the end of the list, and that position
        // is always the extra cell, so the else branch below never gets null.
        if (position < gridlist.size()) {
            categoryBean = gridlist.get(position);
        }
        // With seven or more categories, position 7 shows the extra cell even when a real category
        // sits there. With fewer, the extra cell is the position equal to size.
        if ((gridlist.size() <= 3 && position == gridlist.size())
                || (gridlist.size() >= 4 && gridlist.size() < 7 && position == gridlist.size())
                || (gridlist.size() >= 7 && position == 7)) {

            holder.gridIcon.setImageResource(R.drawable.groupbuy_home_module_more_2x);
            holder.gridName.setText("全部分类");
        } else {
            holder.gridName.setText(categoryBean.getTitle());
            GroupBuyApi.loadImage(mContext, categoryBean.getIndexpic(), holder.gridIcon, width, width, 0);
        }

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the same test as getView, so a tap always matches what the cell shows.
                // position is final, so the listener keeps the position the cell was bound with.
                if ((gridlist.size() <= 3 && position == gridlist.size())
                        || (gridlist.size() >= 4 && gridlist.size() < 7 && position == gridlist.size())
                        || (gridlist.size() >= 7 && position == 7)) {
                    GroupBuyApi.goAllSortDetail(mContext);
                } else {
                    GroupBuyApi.goModuleListDetail(mContext, gridlist.get(position).getTitle(), gridlist.get(position).getId());
                }

            }
        });

        return convertView;
    }

    class GridViewHolder {
        LinearLayout gridContent;
        CircleImageView gridIcon;
        TextView gridName;
    }

}
