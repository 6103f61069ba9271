/*
 * Builds a home-feed card that holds an image slider. Its pages are the item's child pictures plus
 * ad slots taken from the global Youdao slider ad list. setData calls initSliderView, which merges
 * the ad entries into the bean's child list, builds a SlideImageView sized to the screen width,
 * and hands each page to initImageView through a load callback. Youdao pages first load their ad
 * data and then their image, caching the response and image view by ad id in two maps that the
 * page-select listener reads when it reports the ad. A page whose ad fails to load at either step
 * is removed from the slider.
 */
package com.zenbefen.android.wuxiwireless.home.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.library.basewx.bean.ModuleBean;
import com.zenbefen.android.library.basewx.bean.YoudaoAdBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.slide.SlideImageView;
import com.zenbefen.android.library.basewx.slide.SlideImageViewItem;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.LogUtil;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.bean.CardItemBean;
import com.zenbefen.android.wuxiwireless.bean.PicBean;
import com.zenbefen.android.wuxiwireless.utils.WUtil;
import com.zenbefen.android.wuxiwireless.utils.YouDaoAdUtil;
import com.youdao.sdk.nativeads.NativeResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CardItemView17 extends BaseItemView {

    /**
     * Read once when the view is created, so ads set in Variable afterwards are not seen by this
     * instance; it is null when no ad bean is set.
     */
    private ArrayList<YoudaoAdBean.YouDaoeChildAdBean> sliderAdList = Variable.YD_AD_BEAN != null ? Variable.YD_AD_BEAN.getSlider() : null;

    /**
     * Native ad responses keyed by Youdao ad id, filled when a page's ad data loads and read when
     * that page is selected.
     */
    private HashMap<String, NativeResponse> nativeResponseMap = new HashMap<>();

    /**
     * Image view of each Youdao page keyed by ad id, filled together with nativeResponseMap and
     * passed with code "1" to upLoadYoudaoAdData on page select.
     */
    private HashMap<String, View> viewMap = new HashMap<>();

    public static CardItemView17 getInstance(Context mContext) {
        return new CardItemView17(mContext);
    }

    public CardItemView17(Context context) {
        super(context);
        init();
    }

    private void init() {
        // The card body is added first and a spacer layout below it; CardItemView2, 3, 4 and 5
        // build themselves the same way.
        View view = mInflater.inflate(R.layout.home_card_17, null);
        addView(view);
        View spce = mInflater.inflate(R.layout.carditem_space, null);
        this.addView(spce);
    }

    @Override
    public void setData(CardViewHolder holder, final CardItemBean itemBean) {
        super.setData(holder, itemBean);
        initSliderView(holder, itemBean);
    }

    /**
     * Slider entries with an empty ad id are skipped, so the ad list can end up empty but
     * non-null. An empty list replacing a null child list leaves size 0, and the holder's item
     * layout is then removed.
     */
    private void initSliderView(final CardViewHolder holder, final CardItemBean itemBean) {
        ArrayList<PicBean> youdaoadlist = null;
        if (sliderAdList != null && sliderAdList.size() > 0) {
            youdaoadlist = new ArrayList<PicBean>();
            for (YoudaoAdBean.YouDaoeChildAdBean b : sliderAdList) {
                if (!TextUtils.isEmpty(b.getAd_id())) {
                    PicBean youdaopic = new PicBean();
                    youdaopic.setYoudao_ad_id(b.getAd_id());
                    youdaopic.setAD(true);
                    youdaoadlist.add(youdaopic);
                }
            }
        }
        if (youdaoadlist != null) {
            if (itemBean.getChilds_data() == null) {
                itemBean.setChilds_data(youdaoadlist);
            } else {
                // This mutates the bean itself, so ad entries with the same ids from an earlier
                // bind are removed first and the slider gains no duplicates.
                List<PicBean> childs = itemBean.getChilds_data();
                // Walking backwards keeps the remaining indexes valid while entries are removed.
                for (int i = childs.size() - 1; i >= 0; i--) {
                    PicBean old = childs.get(i);
                    if (old != null && old.isAD() && hasYoudaoAdId(youdaoadlist, old.getYoudao_ad_id())) {
                        childs.remove(i);
                    }
                }
                // Ads are appended after the existing pictures, e.g. two pictures and ad ids A and
                // B give pages picture, picture, A, B.
                childs.addAll(youdaoadlist);
            }
        }

        if (itemBean.getChilds_data() != null && itemBean.getChilds_data().size() != 0) {
            // Height is 34% of the screen width truncated to int, e.g. a width of 1080 gives 367.
            // The page count is fixed here at the list size, and initImageView relies on that when
            // it indexes the list by page position.
            slideImageView = new SlideImageView(mContext, Variable.WIDTH, (int) (Variable.WIDTH * 0.34)).setShowTitle(true)
                    .setPageIndicator(0, "#c0ffffff", "#23aee6")
                    .setImages(itemBean.getChilds_data().size(), new SlideImageView.LoadImageCallback() {
                        @Override
                        public void loadImage(int pos, SlideImageViewItem slideImageViewItem) {
                            initImageView(itemBean.getChilds_data(), pos, slideImageViewItem);
                        }
                    })
                    .show();
            slideImageView.setPageSelectListener(new SlideImageView.OnPageSelectListener() {
                @Override
                public void onPageSelect(int position) {
                    LogUtil.d("position:" + position);
                    // The bounds check keeps get from throwing if the list is shorter than the
                    // page index. Only ad pages report: Youdao pages pass the cached response and
                    // view, which stay null until that page's ad data has loaded, and other ads
                    // use upLoadAdData.
                    if (itemBean != null && itemBean.getChilds_data() != null && position < itemBean.getChilds_data().size()) {
                        PicBean picbean = itemBean.getChilds_data().get(position);
                        if (picbean != null && picbean.isAD()) {
                            if (!TextUtils.isEmpty(picbean.getYoudao_ad_id())) {
                                NativeResponse nativeResponse = nativeResponseMap.get(picbean.getYoudao_ad_id());
                                View view = viewMap.get(picbean.getYoudao_ad_id());
                                upLoadYoudaoAdData("1", picbean, nativeResponse, view);
                            } else {
                                upLoadAdData("1", picbean);
                            }
                        }
                    }
                }
            });
            // Each call adds a newly built slider to the holder's item layout.
            holder.card_item_layout.addView(slideImageView);
        } else {
            removeView(holder.card_item_layout);
        }
    }

    /**
     * Returns false for a null or empty id, so old ad entries without a Youdao id never match and
     * are kept in the child list.
     */
    private static boolean hasYoudaoAdId(List<PicBean> list, String adId) {
        if (TextUtils.isEmpty(adId)) {
            return false;
        }
        for (PicBean b : list) {
            if (adId.equals(b.getYoudao_ad_id())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Youdao pages load in two steps, ad data then the image taken from that response. The click
     * handler is set only after the image arrives, and a failure at either step removes this
     * page's item from the slider. Other pictures load from their URL.
     */
    private void initImageView(final List<PicBean> childs_data, int pos, final SlideImageViewItem slideImageViewItem) {
        if (childs_data != null) {
            final ImageView imageView = slideImageViewItem.getImageView();
            final PicBean picbean = childs_data.get(pos);
            if (!TextUtils.isEmpty(picbean.getYoudao_ad_id())) {             // 有道广告
                YouDaoAdUtil.loadYoudaoAdData(mContext, picbean.getYoudao_ad_id(), imageView, new YouDaoAdUtil.YouDaoAdDataListener() {
                    @Override
                    public void success(final NativeResponse nativeResponse) {

                        // Cached before the image loads, so a page selected after the data arrives
                        // but before its image does still reports with this response.
                        nativeResponseMap.put(picbean.getYoudao_ad_id(), nativeResponse);
                        viewMap.put(picbean.getYoudao_ad_id(), imageView);

                        YouDaoAdUtil.loadYoudaoAdImage(mContext, nativeResponse, new YouDaoAdUtil.YouDaoAdImageListener() {
                            @Override
                            public void success(Bitmap bitmap) {
                                imageView.setImageBitmap(bitmap);
                                imageView.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        upLoadYoudaoAdData("2", picbean, nativeResponse, v);
                                    }
                                });
                            }

                            @Override
                            public void failed() {
                                if (slideImageView != null) {
                                    slideImageView.removeItemImage(slideImageViewItem);
                                }
                            }
                        });
                    }

                    @Override
                    public void failed() {
                        if (slideImageView != null) {
                            slideImageView.removeItemImage(slideImageViewItem);
                        }
                    }
                });
            } else {
                String imgurl = picbean.getUrl();
                // Loaded at the slider's own size, width by 34% of width.
                ImageLoaderUtil.loadingImg(mContext, imgurl, imageView, ImageLoaderUtil.def_600x200, null, Variable.WIDTH, (int) (Variable.WIDTH * 0.34));
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ModuleBean wb = new ModuleBean();
                        // Ad pictures open the ad outlink and report the click of that ad.
                        if (picbean.isAD()) {
                            wb.setType("2");
                            wb.setAdBean(picbean);
                            wb.setOutlink(picbean.getAd_outlink());
                        } else {
                            wb.setOutlink(picbean.getOutlink());
                        }
                        if (picbean.isAD()) {
                            upLoadAdData("2", picbean);
                        }
                        // Non-ad pictures carry only their outlink; in both cases the ModuleBean
                        // is handed to WUtil.goWhich.
                        WUtil.goWhich(mContext, wb);
                    }
                });
            }
        }
    }
}
