/*
 * Fills one recycled home-list card that shows a single wide image, either from an ad service or
 * from the item's own picture. It first puts the card body back if an earlier ad failure removed
 * it. If the item has an ad-service id, it loads the ad, then its image, and reports the ad as
 * shown and then as clicked. Otherwise it loads the item's picture (and the ad material, for ads)
 * and opens the detail screen on click.
 */
package com.zenbefen.android.wuxiwireless.home.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.zenbefen.android.library.basewx.bean.ModuleBean;
import com.zenbefen.android.library.basewx.utils.BaseUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.bean.CardItemBean;
import com.zenbefen.android.wuxiwireless.home.HomeAdapter;
import com.zenbefen.android.wuxiwireless.utils.YouDaoAdUtil;
import com.youdao.sdk.nativeads.NativeResponse;

import net.tsz.afinal.db.FinalDb;

public class CardItemView6 extends BaseItemView {
    public static CardItemView6 getInstance(Context context){
        return new CardItemView6(context);
    }

    public CardItemView6(Context context) {
        super(context);
        init();
    }

    private void init(){

        // The card layout is added before the spacer, so the spacer always sits below the card.
        View view = mInflater.inflate(R.layout.home_card_6,null);
        addView(view);

        View spce  = mInflater.inflate(R.layout.carditem_space,null);
        addView(spce);
    }

    @Override
    public void  initView(HomeAdapter adapter, CardViewHolder holder, View convertView,
     FinalDb fdb) {
        super.initView(adapter, holder, convertView, fdb);

        // The image size comes from the shared mBigImageLayoutParams of the base view, not from a
        // size set in this class.
        holder.card_index_img.setLayoutParams(mBigImageLayoutParams);
    }

    @Override
    public void setData(final CardViewHolder holder, final CardItemBean itemBean) {
        // Both ad-failure callbacks below detach card_main_layout from this view. A recycled
        // holder may arrive without it, so it is re-inserted at index 0 to keep it above the
        // spacer.
        if (holder.card_main_layout.getParent() == null) {
            addView(holder.card_main_layout, 0);
        }
        super.setData(holder,itemBean);
        if(!TextUtils.isEmpty(itemBean.getYoudao_ad_id())){
            // The module label is hidden for ad-service cards, so no card mark is shown on them.
            BaseUtil.setVisibility(holder.modulelab_tv,View.GONE);
            // This runs in two stages. The ad data comes first, and only on success is its image
            // requested. A failure at either stage removes the whole card body.
            YouDaoAdUtil.loadYoudaoAdData(mContext, itemBean.getYoudao_ad_id(),  holder.card_index_img,new YouDaoAdUtil.YouDaoAdDataListener() {
                @Override
                public void success(final NativeResponse nativeResponse) {
                    YouDaoAdUtil.loadYoudaoAdImage(mContext, nativeResponse, new YouDaoAdUtil.YouDaoAdImageListener() {
                        @Override
                        public void success(Bitmap bitmap) {
                            holder.card_index_img.setImageBitmap(bitmap);
                            // "1" is reported once the image is shown. The click listener below
                            // reports "2" for the same response.
                            upLoadYoudaoAdData("1",itemBean,nativeResponse,holder.card_index_img);
                            holder.card_main_layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    upLoadYoudaoAdData("2",itemBean,nativeResponse,holder.card_index_img);
                                }
                            });
                        }

                        @Override
                        public void failed() {
                            removeView(holder.card_main_layout);
                        }
                    });
                }

                @Override
                public void failed() {
                    removeView(holder.card_main_layout);
                }
            });

        }else{
            final String moudleId = itemBean.getModule_id();
            // The height is 0.34 of the card width. For example, a card 1000 px wide gets an image
            // 340 px tall.
            if(itemBean.getIndexpic() != null) {
                ImageLoaderUtil.loadingImg(mContext, itemBean.getIndexpic().getUrl(), holder.card_index_img, ImageLoaderUtil
                                .def_600x200,
                        cardWidth, (int) (cardWidth * 0.34));
            }
            if(itemBean.isAD()){
                if(!TextUtils.isEmpty(itemBean.getCard_mark())){
                    holder.modulelab_tv.setText(itemBean.getCard_mark());
                    setMakerData(holder.modulelab_tv, moudleId, itemBean.getCard_mark_color());
                }
                // For ads, the material image is loaded into the same ImageView and replaces the
                // index picture. The ad is reported as shown ("1") only when this image is ready.
                ImageLoaderUtil.loadingImg(mContext, itemBean.getMaterial(), holder.card_index_img, ImageLoaderUtil.def_600x200, new ImageLoaderUtil.LoadingImageListener() {
                    @Override
                    public <T> void onResourceReady(T t) {
                        upLoadAdData("1",itemBean);
                    }
                    @Override
                    public void onLoadFailed() {

                    }
                },cardWidth, (int) (cardWidth * 0.34));
            }
            // Each bind sets a new listener, so a recycled holder keeps no click behaviour from
            // its previous item.
            holder.card_main_layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ModuleBean wb = new ModuleBean();
                    wb.setId(itemBean.getContent_id());
                    wb.setModule_id(itemBean.getModule_id());
                    // Ads open their ad_outlink with type "2" and carry the item bean. Plain items
                    // open their outlink.
                    if(itemBean.isAD()){
                        wb.setType("2");//2是广告
                        wb.setOutlink(itemBean.getAd_outlink());
                        wb.setAdBean(itemBean);
                    }else{
                        wb.setOutlink(itemBean.getOutlink());
                    }
                    goDetail(wb);
                    // The click is reported as "2" only after goDetail has been called.
                    if(itemBean.isAD()){
                        upLoadAdData("2",itemBean);
                    }
                }
            });
        }
    }
}
