/*
 * Binds a home-feed card showing a title, a module label and three pictures of equal size from the
 * item's child list. initView computes the picture size from cardWidth and applies it to all three
 * image views, and setData reuses that size for loading. setData hides an empty title, loads up to
 * three child pictures, and on click opens the item through goDetail, then calls setReadedText
 * with true.
 */
package com.zenbefen.android.wuxiwireless.home.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.zenbefen.android.library.basewx.bean.ModuleBean;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.bean.CardItemBean;
import com.zenbefen.android.wuxiwireless.bean.PicBean;
import com.zenbefen.android.wuxiwireless.home.HomeAdapter;
import com.zenbefen.android.wuxiwireless.utils.ModuleUtil;

import java.util.List;

import net.tsz.afinal.db.FinalDb;

public class CardItemView4 extends BaseItemView {

    private int width, hight;// 图片宽高

    public static CardItemView4 getInstance(Context mContext) {
        return new CardItemView4(mContext);
    }

    public CardItemView4(Context context) {
        super(context);
        init();
    }

    private void init() {
        View view = mInflater.inflate(R.layout.home_card_4, null);
        addView(view);
        View spce = mInflater.inflate(R.layout.carditem_space, null);
        this.addView(spce);
    }

    @Override
    public void initView(HomeAdapter adapter, CardViewHolder holder, View convertView, FinalDb fdb) {
        super.initView(adapter, holder, convertView, fdb);
        // The three pictures share the card width less a 10 dp margin, at a 230 by 128 ratio with
        // integer division; e.g. a cardWidth of 1000 and a margin of 30 px give width 323 and
        // hight 179.
        width = (cardWidth - Util.dip2px(10.0F)) / 3;
        hight = width * 128 / 230;

        LinearLayout.LayoutParams par1 = (LinearLayout.LayoutParams) holder.card_img1.getLayoutParams();
        par1.height = hight;
        par1.width = width;
        holder.card_img1.setLayoutParams(par1);

        LinearLayout.LayoutParams par2 = (LinearLayout.LayoutParams) holder.card_img2.getLayoutParams();
        par2.height = hight;
        par2.width = width;
        holder.card_img2.setLayoutParams(par2);

        LinearLayout.LayoutParams par3 = (LinearLayout.LayoutParams) holder.card_img3.getLayoutParams();
        par3.height = hight;
        par3.width = width;
        holder.card_img3.setLayoutParams(par3);
    }

    @Override
    public void setData(final CardViewHolder holder, final CardItemBean itemBean) {
        super.setData(holder, itemBean);
        String title = itemBean.getTitle();
        String moudleId = itemBean.getModule_id();
        if (TextUtils.isEmpty(title)) {
            holder.card_title_tv.setVisibility(View.GONE);
        } else {
            holder.card_title_tv.setVisibility(View.VISIBLE);
            holder.card_title_tv.setText(title);
        }

        setReadedText(holder.card_title_tv, itemBean, false);

        ModuleUtil.getModuleLabModuleText(holder.modulelab_tv, moudleId);

        List<PicBean> pics = itemBean.getChilds_data();
        // Each slot is loaded in its own try block. With a null list, or a list shorter than
        // three, the missing slots throw, the exception is caught, and those slots get no new
        // image while the other slots still load.
        try {
            if (pics.get(0) != null) {
                ImageLoaderUtil.loadingImg(mContext, pics.get(0).getUrl(), holder.card_img1, ImageLoaderUtil.def_580x330, width, hight);
            }
        } catch (Exception e) {
        }
        try {
            if (pics.get(1) != null) {
                ImageLoaderUtil.loadingImg(mContext, pics.get(1).getUrl(), holder.card_img2, ImageLoaderUtil.def_580x330, width, hight);
            }
        } catch (Exception e) {
        }
        try {
            if (pics.get(2) != null) {
                ImageLoaderUtil.loadingImg(mContext, pics.get(2).getUrl(), holder.card_img3, ImageLoaderUtil.def_580x330, width, hight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.card_main_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ModuleBean wb = new ModuleBean();
                wb.setId(itemBean.getContent_id());
                wb.setModule_id(itemBean.getModule_id());
                // There is no ad branch here: the click always uses the plain outlink, with no
                // type and no report.
                wb.setOutlink(itemBean.getOutlink());
                goDetail(wb);
                setReadedText(holder.card_title_tv, itemBean, true);
            }
        });
    }
}
