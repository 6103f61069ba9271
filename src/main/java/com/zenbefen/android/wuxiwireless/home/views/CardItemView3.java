/*
 * Binds a home-feed card with a thumbnail, title, play icon and module label taken from the item
 * bean, with extra handling when the bean is marked as an ad. initView sizes the thumbnail from
 * the screen width. setData fills the views and loads the index picture, and for ads also the
 * material image, which sends a "1" report once ready. A click builds a ModuleBean for goDetail,
 * reports "2" for ads and then calls setReadedText with true.
 */
package com.zenbefen.android.wuxiwireless.home.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenbefen.android.library.basewx.bean.ModuleBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.bean.CardItemBean;
import com.zenbefen.android.wuxiwireless.home.HomeAdapter;
import com.zenbefen.android.wuxiwireless.utils.ModuleUtil;

import net.tsz.afinal.db.FinalDb;

public class CardItemView3 extends BaseItemView {

    public static CardItemView3 getInstance(Context mContext) {
        return new CardItemView3(mContext);
    }

    public CardItemView3(Context context) {
        super(context);
        init();
    }

    private void init() {
        View view = mInflater.inflate(R.layout.home_card_3, null);
        addView(view);
        View spce = mInflater.inflate(R.layout.carditem_space, null);
        this.addView(spce);
    }

    @Override
    public void initView(HomeAdapter adapter, CardViewHolder holder, View convertView, FinalDb fdb) {
        super.initView(adapter, holder, convertView, fdb);
        RelativeLayout.LayoutParams item_fra_par = (RelativeLayout.LayoutParams) holder.card_index_img.getLayoutParams();
        // Integer scaling of a 750-wide design: a screen width of 750 gives 200 by 112, and 1080
        // gives 288 by 161. The content minimum height keeps the text area at least as tall as the
        // image.
        item_fra_par.width = Variable.WIDTH * 200 / 750;
        item_fra_par.height = Variable.WIDTH * 112 / 750;
        holder.card_index_img.setLayoutParams(item_fra_par);
        holder.card_content_layout.setMinimumHeight(Variable.WIDTH * 112 / 750);
    }

    @Override
    public void setData(final CardViewHolder holder, final CardItemBean itemBean) {
        super.setData(holder, itemBean);

        String moudleId = itemBean.getModule_id();
        holder.card_title_tv.setText(itemBean.getTitle());
        // Only the "live" and "vod" modules show the play icon; a null module id matches neither.
        if (TextUtils.equals("live", moudleId) || TextUtils.equals("vod", moudleId)) {
            holder.card_playbtn_img.setVisibility(View.VISIBLE);
        } else {
            holder.card_playbtn_img.setVisibility(View.GONE);
        }

        setReadedText(holder.card_title_tv, itemBean, false);

        ModuleUtil.getModuleLabModuleText(holder.modulelab_tv, moudleId);
        if (itemBean.getIndexpic() != null) {
            ImageLoaderUtil.loadingImg(mContext, itemBean.getIndexpic().getUrl(), holder.card_index_img, ImageLoaderUtil.def_600x200, Variable.WIDTH * 200 / 750,
                    Variable.WIDTH * 112 / 750);
        }

        // Ads get a single-line title, a brief only when it is non-empty, and the card mark in
        // place of the module label. The material image loads into the same thumbnail, "1" is
        // reported from its ready callback, and a failed load reports nothing.
        if (itemBean.isAD()) {
            holder.card_title_tv.setSingleLine();
            if (!TextUtils.isEmpty(itemBean.getBrief())) {
                holder.card_brief_tv.setText(itemBean.getBrief());
                Util.setVisibility(holder.card_brief_tv, View.VISIBLE);
            }
            holder.modulelab_tv.setText(itemBean.getCard_mark());
            setMakerData(holder.modulelab_tv, moudleId, itemBean.getCard_mark_color());
            ImageLoaderUtil.loadingImg(mContext, itemBean.getMaterial(), holder.card_index_img, ImageLoaderUtil.def_600x200, new ImageLoaderUtil.LoadingImageListener() {
                @Override
                public <T> void onResourceReady(T t) {
                    upLoadAdData("1", itemBean);
                }

                @Override
                public void onLoadFailed() {
                }
            }, Variable.WIDTH * 200 / 750, Variable.WIDTH * 112 / 750);
        }

        holder.card_main_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ModuleBean wb = new ModuleBean();
                wb.setId(itemBean.getContent_id());
                wb.setModule_id(itemBean.getModule_id());
                // Ads open the ad outlink with type "2" and the bean attached, while other items
                // use their plain outlink. The "2" report is sent after goDetail.
                if (itemBean.isAD()) {
                    wb.setType("2");
                    wb.setOutlink(itemBean.getAd_outlink());
                    wb.setAdBean(itemBean);
                } else {
                    wb.setOutlink(itemBean.getOutlink());
                }
                goDetail(wb);
                if (itemBean.isAD()) {
                    upLoadAdData("2", itemBean);
                }
                setReadedText(holder.card_title_tv, itemBean, true);
            }
        });
    }
}
