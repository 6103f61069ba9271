/*
 * Binds a text-only home-feed card with a title and a brief; the click target is built once per
 * bind, opened through goDetail, and then setReadedText is called with true.
 */
package com.zenbefen.android.wuxiwireless.home.views;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.library.basewx.bean.ModuleBean;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.bean.CardItemBean;

public class CardItemView5 extends BaseItemView {

    public static CardItemView5 getInstance(Context mContext) {
        return new CardItemView5(mContext);
    }

    public CardItemView5(Context context) {
        super(context);
        init();
    }

    private void init() {
        View view = mInflater.inflate(R.layout.home_card_5, null);
        addView(view);
        View spce = mInflater.inflate(R.layout.carditem_space, null);
        this.addView(spce);
    }

    @Override
    public void setData(final CardViewHolder holder, final CardItemBean itemBean) {
        super.setData(holder, itemBean);
        holder.card_title_tv.setText(itemBean.getTitle());
        holder.card_brief_tv.setText(itemBean.getBrief());

        setReadedText(holder.card_title_tv, itemBean, false);

        // Built at bind time, so a click uses the bean's values as they were then. Ads take their
        // ad outlink, but unlike CardItemView2 and CardItemView3 they get no type "2", no ad bean
        // and no click report.
        final ModuleBean wb = new ModuleBean();
        wb.setId(itemBean.getContent_id());
        wb.setModule_id(itemBean.getModule_id());
        wb.setOutlink(itemBean.isAD() ? itemBean.getAd_outlink() : itemBean.getOutlink());
        holder.card_main_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                goDetail(wb);
                setReadedText(holder.card_title_tv, itemBean, true);
            }
        });
    }
}
