/*
 * Binds a home-feed card with a thumbnail, title, play icon and module label, filled either from a
 * Youdao native ad or from the item bean. For a Youdao item, ad data is fetched and then its
 * image; on success the ad title and image are shown, a "1" report is sent, and a card click sends
 * a "2" report. Any failure on that path removes the card's main layout from this view. For other
 * items the title, play icon, label and picture come from the bean; ad beans also load their
 * material image, report "1" once it is ready, and a click builds a ModuleBean for goDetail.
 * initView sizes the thumbnail from the screen width before binding.
 */
package com.zenbefen.android.wuxiwireless.home.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenbefen.android.library.basewx.bean.ModuleBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.BaseUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.bean.CardItemBean;
import com.zenbefen.android.wuxiwireless.home.HomeAdapter;
import com.zenbefen.android.wuxiwireless.utils.ModuleUtil;
import com.zenbefen.android.wuxiwireless.utils.YouDaoAdUtil;
import com.youdao.sdk.nativeads.NativeResponse;

import net.tsz.afinal.db.FinalDb;

public class CardItemView2 extends BaseItemView {

    public static CardItemView2 getInstance(Context mContext) {
        return new CardItemView2(mContext);
    }

    public CardItemView2(Context context) {
        super(context);
        init();
    }

    private void init() {
        View view = mInflater.inflate(R.layout.home_card_2, null);
        addView(view);
        View spce = mInflater.inflate(R.layout.carditem_space, null);
        this.addView(spce);
    }

    @Override
    public void initView(HomeAdapter adapter, CardViewHolder holder, View convertView, FinalDb fdb) {
        super.initView(adapter, holder, convertView, fdb);
        RelativeLayout.LayoutParams item_fra_par = (RelativeLayout.LayoutParams) holder.card_index_img.getLayoutParams();
        // The thumbnail is 200 by 112 of a 750-wide design scaled to the screen with integer
        // division, so a width of 1080 gives 288 by 161. The content layout gets the same minimum
        // height, so it is at least as tall as the image.
        item_fra_par.width = Variable.WIDTH * 200 / 750;
        item_fra_par.height = Variable.WIDTH * 112 / 750;
        holder.card_index_img.setLayoutParams(item_fra_par);
        holder.card_content_layout.setMinimumHeight(Variable.WIDTH * 112 / 750);
    }

    @Override
    public void setData(final CardViewHolder holder, final CardItemBean itemBean) {
        // A failed Youdao load in an earlier bind removes card_main_layout; it is put back at
        // index 0, above the spacer, before this bind fills it.
        if (holder.card_main_layout.getParent() == null) {
            addView(holder.card_main_layout, 0);
        }
        super.setData(holder, itemBean);

        if (!TextUtils.isEmpty(itemBean.getYoudao_ad_id())) {                    // 有道广告
            // The play icon and module label are hidden for Youdao ads.
            BaseUtil.setVisibility(holder.card_playbtn_img, View.GONE);
            BaseUtil.setVisibility(holder.modulelab_tv, View.GONE);
            YouDaoAdUtil.loadYoudaoAdData(mContext, itemBean.getYoudao_ad_id(), holder.card_index_img, new YouDaoAdUtil.YouDaoAdDataListener() {
                @Override
                public void success(final NativeResponse nativeResponse) {
                    YouDaoAdUtil.loadYoudaoAdImage(mContext, nativeResponse, new YouDaoAdUtil.YouDaoAdImageListener() {
                        @Override
                        public void success(Bitmap bitmap) {
                            // An ad without a title hides the title view instead of showing empty
                            // text.
                            if (TextUtils.isEmpty(nativeResponse.getTitle())) {
                                holder.card_title_tv.setVisibility(View.GONE);
                            } else {
                                holder.card_title_tv.setText(nativeResponse.getTitle());
                                holder.card_title_tv.setVisibility(View.VISIBLE);
                            }
                            holder.card_index_img.setImageBitmap(bitmap);
                            // Reports "1" only after the image is shown, passing the image view
                            // along with the response.
                            upLoadYoudaoAdData("1", itemBean, nativeResponse, holder.card_index_img);
                            holder.card_main_layout.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    upLoadYoudaoAdData("2", itemBean, nativeResponse, v);
                                }
                            });
                        }

                        @Override
                        public void failed() {
                            // Both failure paths drop the card body but keep the spacer in this
                            // view.
                            removeView(holder.card_main_layout);
                        }
                    });
                }

                @Override
                public void failed() {
                    removeView(holder.card_main_layout);
                }
            });
        } else {                      // 非有道广告
            String moudleId = itemBean.getModule_id();
            holder.card_title_tv.setText(itemBean.getTitle());
            // Only the "live" and "vod" modules show the play icon; TextUtils.equals treats a null
            // module id as unequal.
            if (TextUtils.equals("live", moudleId) || TextUtils.equals("vod", moudleId)) {
                holder.card_playbtn_img.setVisibility(View.VISIBLE);
            } else {
                holder.card_playbtn_img.setVisibility(View.GONE);
            }

            // Called with false at bind time and with true after a click.
            setReadedText(holder.card_title_tv, itemBean, false);

            ModuleUtil.getModuleLabModuleText(holder.modulelab_tv, moudleId);
            if (itemBean.getIndexpic() != null) {
                ImageLoaderUtil.loadingImg(mContext, itemBean.getIndexpic().getUrl(), holder.card_index_img, ImageLoaderUtil.def_600x200, Variable.WIDTH * 200 / 750,
                        Variable.WIDTH * 112 / 750);
            }

            // Ad items show a single-line title, a brief only when it is non-empty, and the card
            // mark with its colour. The material image loads into the same image view as the index
            // picture, and "1" is reported from the ready callback. A failed load reports nothing.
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
                    // Ads open their ad outlink with type "2" and the bean attached. goDetail runs
                    // before the "2" click report.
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
}
