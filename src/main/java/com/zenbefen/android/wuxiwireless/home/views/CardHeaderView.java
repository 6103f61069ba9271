/*
 * Card for a section header: it inflates the header layout plus a spacer layout that starts
 * hidden. setData shows the title row only when is_title converts to true. In that case it draws a
 * small rounded mark filled with front_color when is_front_title is true and sets the title text.
 * When is_title is false, the main layout is removed from this view instead of being hidden.
 */
package com.zenbefen.android.wuxiwireless.home.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.zenbefen.android.library.basewx.utils.ConvertUtils;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.bean.CardItemBean;

public class CardHeaderView extends BaseItemView {

    public static CardHeaderView getInstance(Context context) {
        return new CardHeaderView(context);
    }

    public CardHeaderView(Context context) {
        super(context);
        init();
    }

    private void init() {
        View view = mInflater.inflate(R.layout.home_card_header, null);
        addView(view);

        // This extra spacer layout is added but kept GONE; the visible gap comes from
        // card_item_space, which the base setData toggles.
        View spce = mInflater.inflate(R.layout.carditem_space, null);
        spce.setVisibility(GONE);
        addView(spce);
    }

    @Override
    public void setData(CardViewHolder holder,CardItemBean itemBean) {
        super.setData(holder,itemBean);
        String is_title = itemBean.getIs_title();
        if(ConvertUtils.toBoolean(is_title)){
            holder.card_main_layout.setVisibility(VISIBLE);

            if(ConvertUtils.toBoolean(itemBean.getIs_front_title())) {

                holder.card_header_mark.setVisibility(VISIBLE);
                GradientDrawable mark_bg = new GradientDrawable();
                // Color.parseColor throws IllegalArgumentException if front_color cannot be
                // parsed; the mark's corners all use a radius of Util.toDip(2).
                mark_bg.setColor(Color.parseColor(itemBean.getFront_color()));
                int r = Util.toDip(2);
                mark_bg.setCornerRadii(new float[]{r, r, r, r, r, r, r,r});
                holder.card_header_mark.setBackgroundDrawable(mark_bg);
            }else {
                holder.card_header_mark.setVisibility(GONE);
            }

            holder.card_title_tv.setText(itemBean.getTitle());
        }else{
            // removeView detaches the main layout; nothing in this class adds it back.
            removeView(holder.card_main_layout);
        }
    }


}
