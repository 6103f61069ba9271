/*
 * Feeds a grid of module entries, each a cell with a title, an icon and an optional badge, sized
 * so that a fixed number of columns fills the width. The owner passes in the whole list through
 * appentItem and reports the server's comment count through setCommentNum. setCommentNum writes to
 * shared preferences whether there are unseen comments. setItemData reads that flag back on every
 * bind to decide the badge on the "pinglun" module. Filler entries padded in by the caller are
 * drawn as plain white cells.
 */
package com.zenbefen.android.wuxiwireless.mine;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.ModuleBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.file.SharedPreferenceService;
import com.zenbefen.android.library.basewx.utils.BaseUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

import java.util.ArrayList;

public class MineAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Cells in display order, filler entries included; appentItem replaces this reference as a
     * whole.
     */
    public ArrayList<ModuleBean> modulelList = new ArrayList<ModuleBean>();
    /**
     * Divisor for the cell width; the default 3 is always overwritten by the constructor.
     */
    private int colunm = 3;
    private int commentNum = 0;


    public MineAdapter(Context context, int column) {
        this.mContext = context;
        this.colunm = column;
    }

    /**
     * Swaps in the caller's list as the backing data and asks the grid to redraw, so the caller
     * should not change that list afterwards without notifying.
     */
    public void appentItem(ArrayList<ModuleBean> mlist) {
        modulelList.clear();
        modulelList = mlist;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return modulelList.size();
    }

    @Override
    public ModuleBean getItem(int position) {
        return modulelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        final View view = LayoutInflater.from(mContext).inflate(R.layout.mine_grid_item, null);
        viewHolder.mine_item_layout = ((RelativeLayout) view.findViewById(R.id.mine_item_layout));
        viewHolder.item_text = ((TextView) view.findViewById(R.id.mine_item_title));
        viewHolder.item_image = ((ImageView) view.findViewById(R.id.mine_item_image));
        viewHolder.item_lable = (ImageView) view.findViewById(R.id.mine_item_lable);

        setItemData(position, viewHolder);

        // Width is Variable.WIDTH split evenly across the columns, e.g. 1080 / 3 = 360 per cell;
        // height is a fixed Util.toDip(100).
        view.setLayoutParams(new AbsListView.LayoutParams(Variable.WIDTH / colunm, Util.toDip(100)));
        return view;
    }

    /**
     * Compares the new count with the count saved when the user last opened the comment module,
     * and clears NEW_COMMENT_CHECKED when there are more comments now, so the next bind shows the
     * badge.
     */
    public void setCommentNum(int num) {
        commentNum = num;
        int saveNum = SharedPreferenceService.getInstance(mContext).get(MineFragment.NEW_COMMENT_NUM, 0);
        // A count below the saved one resets the baseline. For example, saved 9 and current 7 sets
        // the saved count to 0, and the next check then flags the 7 as new.
        if (commentNum < saveNum) {
            saveNum = 0;
            SharedPreferenceService.getInstance(mContext).put(MineFragment.NEW_COMMENT_NUM, saveNum);
        }
        // Example: saved 5 and current 7 sets the flag to false. A current count of 0 never
        // changes the flag.
        if (commentNum != 0 && saveNum < commentNum) {
            SharedPreferenceService.getInstance(mContext).put(MineFragment.NEW_COMMENT_CHECKED, false);
        }
    }

    private void setItemData(int position, ViewHolder viewHolder) {
        ModuleBean bean = getItem(position);
        if (bean == null || (bean.getId() == "-1" && bean.getTitle() == "null")) {
            //占位用
            viewHolder.mine_item_layout.setBackgroundColor(Color.WHITE);
        } else {
            viewHolder.mine_item_layout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.card_list_item_selected_bg));
            String moduleName = bean.getTitle();
            viewHolder.item_text.setText(moduleName);
            // A non-empty token selects icon2 and an empty one selects icon1, so the same module
            // can show a different icon once the user logs in.
            if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                ImageLoaderUtil.loadingImgWithOutAnim(mContext, bean.getIcon2(), viewHolder.item_image);
            } else {
                ImageLoaderUtil.loadingImgWithOutAnim(mContext, bean.getIcon1(), viewHolder.item_image);
            }
            if (TextUtils.equals(bean.getModule_id(), "pinglun")) {
                // The default of true keeps the badge hidden until setCommentNum has written
                // false. The badge also needs a login token.
                boolean isChecked = SharedPreferenceService.getInstance(mContext).get(MineFragment.NEW_COMMENT_CHECKED, true);
                if (!isChecked && !TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                    BaseUtil.setVisibility(viewHolder.item_lable,View.VISIBLE);
                } else {
                    BaseUtil.setVisibility(viewHolder.item_lable,View.GONE);
                }
            } else {
                BaseUtil.setVisibility(viewHolder.item_lable,View.GONE);
            }
        }
    }

    class ViewHolder {
        RelativeLayout mine_item_layout;
        TextView item_text;
        ImageView item_image;
        ImageView item_lable;
    }

}
