/*
 * Card with one large image, used both for a Youdao native ad and for regular or third-party ad
 * content. initView sizes the index image to cardWidth by 34% of it. setData first re-attaches the
 * main layout at the top if an earlier bind removed it. A Youdao ad id then loads the ad and its
 * image asynchronously, fills title and image, reports the impression and routes clicks to the
 * SDK; failure at either step removes the main layout. Without one, it binds title, read color,
 * play button, image and ad label, and a click builds a ModuleBean, navigates and reports ad
 * clicks.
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

public class CardItemView1 extends BaseItemView {

    public CardItemView1(Context context) {
        super(context);
        init();
    }

    public static CardItemView1 getInstance(Context context) {
        return new CardItemView1(context);
    }

    private void init() {
        View view = mInflater.inflate(R.layout.home_card_1, null);
        addView(view);

        View spce = mInflater.inflate(R.layout.carditem_space, null);
        addView(spce);

    }

    @Override
    public void initView(HomeAdapter adapter, CardViewHolder holder, View convertView, FinalDb fdb) {
        super.initView(adapter, holder, convertView, fdb);
        holder.card_index_img.setLayoutParams(mBigImageLayoutParams);
    }
    @Override
    public void setData(final CardViewHolder holder,final CardItemBean itemBean) {
        // A failed ad load removes card_main_layout from this view, so a reused view must get it
        // back at index 0, above the spacer, before binding.
        if (holder.card_main_layout.getParent() == null) {
            addView(holder.card_main_layout, 0);
        }
        super.setData(holder,itemBean);
        // Youdao ads never show the play button or module label, so both are hidden before the
        // asynchronous load.
        if (!TextUtils.isEmpty(itemBean.getYoudao_ad_id())) {
            BaseUtil.setVisibility(holder.card_playbtn_img, View.GONE);
            BaseUtil.setVisibility(holder.modulelab_tv, View.GONE);

            YouDaoAdUtil.loadYoudaoAdData(mContext, itemBean.getYoudao_ad_id(), holder.card_index_img, new YouDaoAdUtil.YouDaoAdDataListener() {
                @Override
                public void success(final NativeResponse nativeResponse) {

                    YouDaoAdUtil.loadYoudaoAdImage(mContext, nativeResponse, new YouDaoAdUtil.YouDaoAdImageListener() {
                        @Override
                        public void success(Bitmap bitmap) {
                            // An empty ad title hides the title row rather than leaving blank
                            // space.
                            if(TextUtils.isEmpty(nativeResponse.getTitle())){
                                holder.card_title_tv.setVisibility(GONE);
                            }else{
                                holder.card_title_tv.setText(nativeResponse.getTitle());
                                holder.card_title_tv.setVisibility(VISIBLE);
                            }
                            holder.card_index_img.setImageBitmap(bitmap);
                            // The impression is reported only once the bitmap is on screen;
                            // upLoadYoudaoAdData skips ad ids the adapter already has in its
                            // reported map.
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
                            // Failure at either load step drops the whole card content; the next
                            // setData on this view re-attaches it.
                            removeView(holder.card_main_layout);
                        }
                    });

                }

                @Override
                public void failed() {
                    removeView(holder.card_main_layout);
                }
            });

        } else {

            String title = itemBean.getTitle();
            if(TextUtils.isEmpty(title)){
                holder.card_title_tv.setVisibility(GONE);
            }else{
                holder.card_title_tv.setText(title);
                holder.card_title_tv.setVisibility(VISIBLE);
            }
            setReadedText(holder.card_title_tv, itemBean, false);

            final String moudleId = itemBean.getModule_id();
            // The play icon shows only for the "live" and "vod" modules.
            if(TextUtils.equals("live", moudleId) || TextUtils.equals("vod", moudleId)){
                holder.card_playbtn_img.setVisibility(VISIBLE);
            }else{
                holder.card_playbtn_img.setVisibility(GONE);
            }

            if (itemBean.getIndexpic()!=null) {
                // Image is requested at the card size, e.g. 1020 × 346 for a cardWidth of 1020.
                ImageLoaderUtil.loadingImg(mContext, itemBean.getIndexpic().getUrl(), holder.card_index_img, ImageLoaderUtil.def_600x200,cardWidth,(int) (cardWidth * 0.34));
            }

            // Ads get a label pill styled by module and color, and their material image is loaded
            // into the same view. The impression is reported only when that image is ready, and a
            // failed load reports nothing.
            if(itemBean.isAD()){
                holder.modulelab_tv.setText(itemBean.getCard_mark());
                setMakerData(holder.modulelab_tv,moudleId, itemBean.getCard_mark_color());

                ImageLoaderUtil.loadingImg(mContext, itemBean.getMaterial(), holder.card_index_img, ImageLoaderUtil.def_600x200,new ImageLoaderUtil.LoadingImageListener() {
                    @Override
                    public <T> void onResourceReady(T t) {
                        upLoadAdData("1", itemBean);
                    }

                    @Override
                    public void onLoadFailed() {

                    }
                },cardWidth,(int) (cardWidth * 0.34));
            }

            holder.card_main_layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Ads navigate with type "2", the ad outlink and the bean itself; other items
                    // use their own outlink. Both carry content id and module id.
                    ModuleBean wb = new ModuleBean();
                    wb.setId(itemBean.getContent_id());
                    wb.setModule_id(itemBean.getModule_id());
                    if (itemBean.isAD()) {
                        wb.setType("2");
                        wb.setOutlink(itemBean.getAd_outlink());
                        wb.setAdBean(itemBean);
                    }else{
                        wb.setOutlink(itemBean.getOutlink());
                    }
                    goDetail(wb);

                    // The click report is sent after navigation has started, and only for ad
                    // items.
                    if (itemBean.isAD()) {
                        upLoadAdData("2", itemBean);
                    }
                    // Re-checked after 500 ms so the title turns to the read color after
                    // goDetail's posted work has run.
                    setReadedText(holder.card_title_tv, itemBean, true);

                }
            });
        }
    }


}
