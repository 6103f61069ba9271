/*
 * Feeds a list of sellers. Each row shows an image, a name, a rating, category, area and street,
 * distance, and any attached goods or coupon entries. Edit mode, switched through isEditting,
 * shows a checkmark on each row and turns taps into selection toggles kept in checkedMap by
 * position. Outside edit mode a tap opens the seller's detail page. appendData adds rows and
 * clearData removes them, also emptying the selections so positions and keys stay in step.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.GroupBuyCouponsBean;
import com.zenbefen.android.library.basewx.bean.SellerBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.groupbuy.util.GroupBuyApi;
import com.zenbefen.android.wuxiwireless.groupbuy.util.RatingBarLayout;

import java.util.ArrayList;

public class GroupBuyModuleListAdapter extends BaseAdapter {

    /**
     * The one-argument constructor starts with this empty list. The two-argument one stores the
     * caller's list itself, so appendData and clearData change that list too.
     */
    private ArrayList<SellerBean> items = new ArrayList<SellerBean>();
    private Context mContext;
    private String sign;
    /**
     * Maps a position to its checked flag. checkIsEdited creates the entries when rows are bound,
     * and callers read them through getCheckedMap.
     */
    private SparseArray<Boolean> checkedMap;
    private boolean isEditting;

    public GroupBuyModuleListAdapter(Context mContext) {
        this.mContext = mContext;
        checkedMap = new SparseArray<Boolean>();
    }

    public GroupBuyModuleListAdapter(Context mContext, ArrayList<SellerBean> items) {
        this.mContext = mContext;
        this.items = items;
        checkedMap = new SparseArray<Boolean>();
    }

    /**
     * Triggers a redraw, so each row's checkmark appears or hides on its next bind.
     */
    public void isEditting(boolean is) {
        this.isEditting = is;
        notifyDataSetChanged();
    }

    /**
     * Returns the live map, not a copy, so a caller sees later toggles.
     */
    public SparseArray<Boolean> getCheckedMap() {
        return checkedMap;
    }

    public void appendData(ArrayList<SellerBean> mList) {
        items.addAll(mList);
        notifyDataSetChanged();
    }

    public void clearData() {
        items.clear();
        checkedMap.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.groupbuy_module_list_item, null);

            holder.item_layout = (LinearLayout) convertView.findViewById(R.id.flash_item_layout);
            holder.item_image = (ImageView) convertView.findViewById(R.id.flash_item_image);
            holder.item_checkmark = (ImageView) convertView.findViewById(R.id.flash_item_checkmark);
            holder.item_tile = (TextView) convertView.findViewById(R.id.flash_item_title);
            holder.item_mid_layout = (RelativeLayout) convertView.findViewById(R.id.flash_item_mid_layout);
            holder.rat = (RatingBarLayout) convertView.findViewById(R.id.flash_item_rat);
            holder.ratnum = (TextView) convertView.findViewById(R.id.flash_item_ratnum);
            holder.item_type = (TextView) convertView.findViewById(R.id.flash_item_type);
            holder.item_place = (TextView) convertView.findViewById(R.id.flash_item_place);
            holder.item_add_layout = (LinearLayout) convertView.findViewById(R.id.item_add_layout);
            holder.item_right_layout = (RelativeLayout) convertView.findViewById(R.id.item_right_layout);

            holder.item_distance = (TextView) convertView.findViewById(R.id.flash_item_distance);

            // The image is 25% of the screen width wide and 20.3125% high, a 0.8125 ratio; on a
            // 1080-pixel screen that is 270 by 219. The size is set only at inflation, since
            // recycled rows keep these params.
            holder.item_image.getLayoutParams().width = (int) (Variable.WIDTH * 0.25);
            holder.item_image.getLayoutParams().height = (int) (Variable.WIDTH * 0.203125);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.item_layout.getLayoutParams();
        // Every row after the first gets a 7dp gap above it.
        if (position != 0) {
            layoutParams.topMargin = Util.toDip(7);
        }

        RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) holder.item_right_layout.getLayoutParams();
        rightParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // same height as the item image
        rightParams.height = (int) (Variable.WIDTH * 0.203125);
        final SellerBean bean = items.get(position);
        // The image is requested at the same pixel size the image view was given.
        GroupBuyApi.loadImage(mContext, bean.getIndexpic(), holder.item_image, (int) (Variable.WIDTH * 0.25), (int) (Variable.WIDTH * 0.203125), ImageLoaderUtil.def_330x210);

        // With no distance the text is cleared, so a recycled row does not keep its old value.
        if (!Util.isEmpty(bean.getDistance())) {
            holder.item_distance.setText(bean.getDistance() + "km");
        } else {
            holder.item_distance.setText("");
        }

        // When the category name is empty the type label is hidden, not just left blank.
        if (!Util.isEmpty(bean.getCategory_name())) {
            holder.item_type.setVisibility(View.VISIBLE);
            holder.item_type.setText(bean.getCategory_name());
        } else {
            holder.item_type.setVisibility(View.GONE);
        }

        if (!Util.isEmpty(bean.getStreet())) {
            // Shows "area/street", or the area alone when the street is empty.
            holder.item_place.setText(bean.getArea_show() + "/" + bean.getStreet());
        } else {
            holder.item_place.setText(bean.getArea_show());
        }

        // The business name is preferred; the bean title is used only when the business name is
        // empty.
        if (!Util.isEmpty(bean.getBusiness_name())) {
            holder.item_tile.setText(bean.getBusiness_name());
        } else {
            holder.item_tile.setText(bean.getTitle());
        }

        // The mark must parse as a float or parseFloat throws; when empty, the rating is zero and
        // the number label is cleared.
        if (!Util.isEmpty(bean.getMark())) {
            float rat = Float.parseFloat(bean.getMark());
            holder.ratnum.setText(bean.getMark() + "分");
            holder.rat.setCurNum(rat);
        } else {
            holder.ratnum.setText("");
            holder.rat.setCurNum(0);
        }

        ArrayList<GroupBuyCouponsBean> couponsList = bean.getGoodsData();
        if (null != couponsList && couponsList.size() > 0) {// 显示团购卷图标
            holder.item_add_layout.setVisibility(View.VISIBLE);
            // Cleared first because a recycled row may still hold the coupon views of an earlier
            // seller.
            holder.item_add_layout.removeAllViews();
            addGoodsDataView(holder.item_add_layout, couponsList);
        } else {
            holder.item_add_layout.setVisibility(View.GONE);
        }

        // Runs on every bind, so the checkmark matches both the current mode and the stored flag.
        checkIsEdited(holder, position);

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // position and bean are captured at bind time, so the listener acts on the row it
                // was bound for.
                if (isEditting) {
                    setChecked(position);
                } else {
                    GroupBuyApi.goSellerDetail(mContext, bean.getId());
                }
            }
        });

        return convertView;
    }

    /**
     * Flips the flag for this position. It relies on checkIsEdited having already put an entry
     * there, which happens when the row is bound in edit mode. notifyDataSetChanged then rebinds
     * the rows so the new checkmark image shows.
     */
    protected void setChecked(int position) {
        if (!checkedMap.get(position)) {
            checkedMap.put(position, true);
        } else {
            checkedMap.put(position, false);
        }
        notifyDataSetChanged();
    }

    private void checkIsEdited(ViewHolder holder, int position) {
        if (isEditting) {
            holder.item_checkmark.setVisibility(View.VISIBLE);
            // Comparing with size() assumes positions are put in order from 0, so keys stay
            // contiguous. A new row starts unchecked, and its checkmark image is set to unchecked on
            // that first bind.
            if (position >= checkedMap.size()) {
                checkedMap.put(position, false);
                holder.item_checkmark.setImageResource(R.drawable.groupbuy_pay_uncheck);
            } else {
                if (checkedMap.get(position)) {
                    holder.item_checkmark.setImageResource(R.drawable.groupbuy_pay_check);
                } else {
                    holder.item_checkmark.setImageResource(R.drawable.groupbuy_pay_uncheck);
                }
            }

        } else {
            // Outside edit mode each bound row's flag is reset to false, so leaving edit mode
            // drops a row's selection once that row is redrawn.
            checkedMap.put(position, false);
            holder.item_checkmark.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates one entry per goods item. A good_type of "1" shows the goods tag, "2" shows the
     * coupon tag, and any other value leaves the flag image as the layout defines it.
     */
    private void addGoodsDataView(LinearLayout addLayout, ArrayList<GroupBuyCouponsBean> itemList) {

        for (int i = 0; i < itemList.size(); i++) {
            View inflate = LayoutInflater.from(mContext).inflate(R.layout.groupbuy_coupons_item_layout, null);
            ImageView flag = (ImageView) inflate.findViewById(R.id.coupons_item_flag);
            TextView brife = (TextView) inflate.findViewById(R.id.coupons_item_brife);
            if (itemList.get(i).getGood_type().equals("1")) {
                flag.setImageResource(R.drawable.groupbuy_goods_tag);
            } else if (itemList.get(i).getGood_type().equals("2")) {
                flag.setImageResource(R.drawable.groupbuy_coupons_tag);
            }
            brife.setText(itemList.get(i).getTitle());
            addLayout.addView(inflate);
        }
    }

    class ViewHolder {
        LinearLayout item_layout;
        ImageView item_image, item_checkmark;
        TextView item_tile;
        RelativeLayout item_mid_layout;
        TextView ratnum;
        RatingBarLayout rat;
        TextView item_type;
        TextView item_place;
        TextView item_distance;
        View viewLine;
        LinearLayout item_add_layout;
        RelativeLayout item_right_layout;
    }
}
