/*
 * Adapter for a grid of other channels that keeps the last row full. It pads the list with
 * placeholder items flagged as null until the size is a multiple of column_num. Placeholders
 * render with no text or icon and are not clickable. Each cell is screen width divided by
 * column_num wide and 80 dip high. Either the cell at remove_position or, when isVisible is false,
 * the last real cell is drawn blank. addItem and remove edit the list, re-pad it and refresh the
 * grid.
 */
package com.zenbefen.android.wuxiwireless.views.draggrid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.ChannelItem;
import com.zenbefen.android.library.basewx.bean.ModuleBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.BaseUtil;
import com.zenbefen.android.library.basewx.utils.ConvertUtils;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.utils.ModuleLogoUtil;

import java.util.ArrayList;
import java.util.List;

public class OtherAdapter extends BaseAdapter {
    private Context context;
    public List<ChannelItem> channelList;
    private int column_num;
    private LinearLayout.LayoutParams img_par;

    /**
     * 是否可见
     */
    boolean isVisible = true;
    /**
     * 要删除的position
     */
    public int remove_position = -1;

    public OtherAdapter(Context context, List<ChannelItem> channelList, int column_num) {
        this.context = context;
        this.channelList = channelList;
        this.column_num = column_num;
        // The icon is a square 10% of screen width. A width of 1080 gives 108 px.
        int imgwidth = (int) (Variable.WIDTH * 0.1);
        img_par = new LinearLayout.LayoutParams(imgwidth, imgwidth);
    }

    public int getCount() {
        return (channelList == null) ? 0 : channelList.size();

    }

    public ChannelItem getItem(int position) {

        return (channelList == null || channelList.size() == 0) ? null : channelList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused.
        View view = LayoutInflater.from(context).inflate(R.layout.life_sort_other_item, null);
        LinearLayout item_layout = (LinearLayout) view.findViewById(R.id.life_sort_other_item);
        TextView item_text = (TextView) view.findViewById(R.id.life_sort_other_item_title);
        ImageView item_image = (ImageView) view.findViewById(R.id.life_sort_other_item_image);


        ChannelItem channel = getItem(position);
        // The null flag is a string converted to boolean, false by default. Padding items set it
        // to "1".
        if (ConvertUtils.toBoolean(channel.isNull(), false)) {
            item_text.setVisibility(View.GONE);
            item_image.setVisibility(View.GONE);
            item_layout.setClickable(false);
        } else {
            item_text.setText(channel.getName());
            ModuleBean bean = Variable.mAppMap.get(channel.getModule_id());
            if (bean != null) {
                ModuleLogoUtil.setModuleIcon(context, bean.getForce(), bean.getModule_id(), item_image, bean.getIcon2());
            }

            // The last real, non-placeholder cell is blanked but still takes its place, so the
            // grid layout does not shift.
            if (!isVisible && (position == lastRealPosition())) {
                item_text.setText("");
                BaseUtil.setVisibility(item_image, View.INVISIBLE);
            }
            // The cell chosen through setRemove is blanked the same way until remove() runs.
            if (remove_position == position) {
                item_text.setText("");
                BaseUtil.setVisibility(item_image, View.INVISIBLE);
            }
            item_image.setLayoutParams(img_par);
        }
        LinearLayout.LayoutParams itempar = (LinearLayout.LayoutParams) item_layout.getLayoutParams();
        // Integer division: 1080 px over 4 columns gives 270 px per cell.
        itempar.width = Variable.WIDTH / column_num;
        itempar.height = Util.toDip(80);
        item_layout.setLayoutParams(itempar);
        return view;
    }

    /**
     * Strips placeholders from the adapter's own list in place and returns that same list.
     */
    public List<ChannelItem> getChannnelLst() {
        List<ChannelItem> nulllist = new ArrayList<>();
        for (ChannelItem items : channelList) {
            if (ConvertUtils.toBoolean(items.isNull(), false)) {
                nulllist.add(items);
            }
        }
        channelList.removeAll(nulllist);
        return channelList;
    }

    public void addItem(ChannelItem channel) {
        channelList.add(channel);
        // The new item is appended after any placeholders, and resetList moves it up. With 4
        // columns, [A, B, C, null] plus D becomes [A, B, C, null, D], then [A, B, C, D] with no
        // padding.
        resetList();
        notifyDataSetChanged();
    }

    public void setRemove(int position) {
        remove_position = (position);
    }

    public void remove() {
        // setRemove must have been given a valid index first. The index is reset to -1 so no cell
        // stays blanked.
        channelList.remove(remove_position);
        remove_position = -1;
        resetList();
        notifyDataSetChanged();
    }

    public void setListDate(List<ChannelItem> list) {
        // Only swaps the list. It neither pads it nor refreshes the grid.
        channelList = list;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    private int lastRealPosition() {
        // Scans from the end past the padding. Returns -1 when the list holds only placeholders.
        for (int i = channelList.size() - 1; i >= 0; i--) {
            if (!ConvertUtils.toBoolean(channelList.get(i).isNull(), false)) {
                return i;
            }
        }
        return -1;
    }

    public void resetList() {
        // A null or empty list is left as is, with no padding rows.
        if (!(channelList == null || channelList.size() == 0)) {
            //剔除空view
            List<ChannelItem> nulllist = new ArrayList<>();
            for (ChannelItem items : channelList) {
                if (ConvertUtils.toBoolean(items.isNull(), false)) {
                    nulllist.add(items);
                }
            }
            // Placeholders are removed before padding so repeated calls never stack extra blank
            // rows.
            channelList.removeAll(nulllist);
            // 用空项补齐最后一行
            if (channelList.size() % column_num != 0) {
                // With 5 items and 4 columns, 5 % 4 = 1, so 3 placeholders are added and the list
                // holds 8.
                int nullnum = column_num - channelList.size() % column_num;
                for (int i = 0; i < nullnum; i++) {
                    ChannelItem nullbean = new ChannelItem();
                    nullbean.setNull("1");
                    channelList.add(nullbean);
                }
            }
        }
    }
}
