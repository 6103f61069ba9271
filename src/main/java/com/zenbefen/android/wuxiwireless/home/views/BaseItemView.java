/*
 * Base row view for home-feed cards: a vertical white LinearLayout that computes the card width
 * and a big-image size once. It then gives subclasses shared binding and helper logic. initView
 * must run before setData and the helpers, because it stores the adapter, database and holder and
 * fills the holder's view fields from convertView. The helpers style a module label as an outlined
 * pill and tint a title once its item counts as read. They also report ad impressions and clicks,
 * skipping impressions whose ad id is already in the adapter's reported map. goDetail navigates
 * and then records the item as read and refreshes the adapter.
 */
package com.zenbefen.android.wuxiwireless.home.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.CustomAdBean;
import com.zenbefen.android.library.basewx.bean.ModuleBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.slide.SlideImageView;
import com.zenbefen.android.library.basewx.utils.LogUtil;
import com.zenbefen.android.library.basewx.utils.MessageBus;
import com.zenbefen.android.library.basewx.utils.ReadedUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.bean.CardItemBean;
import com.zenbefen.android.wuxiwireless.home.HomeAdapter;
import com.zenbefen.android.wuxiwireless.utils.WUtil;
import com.youdao.sdk.nativeads.NativeResponse;

import net.tsz.afinal.db.FinalDb;

public class BaseItemView extends LinearLayout implements IHomeBaseList {

    protected int cardWidth = 0;
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected CardItemBean itemBean = null;
    protected HomeAdapter adapter;
    protected FinalDb fdb;
    protected View convertView;
    protected SlideImageView slideImageView;

    protected RelativeLayout.LayoutParams mBigImageLayoutParams;

    protected CardViewHolder holder;


    public BaseItemView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.WHITE);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // Card width is Variable.WIDTH less 20 dp of side margin; for example 1080 at a density of
        // 3 gives 1080 − 60 = 1020.
        cardWidth = Variable.WIDTH - Util.dip2px(20);
        initLayoutParams();
    }

    private void initLayoutParams() {
        // Big image height is 34% of card width, truncated: 1020 × 0.34 = 346.8, so 346.
        mBigImageLayoutParams = new RelativeLayout.LayoutParams(cardWidth, (int) (cardWidth * 0.34));
    }

    @Override
    public void initView(final HomeAdapter adapter, CardViewHolder holder, View convertView, FinalDb fdb) {
        this.adapter = adapter;
        this.fdb = fdb;
        this.holder = holder;
        this.convertView = convertView;
        holder.card_item_space = convertView.findViewById(R.id.card_item_space);
        holder.card_main_layout = (LinearLayout) convertView.findViewById(R.id.card_main_layout);
        holder.card_item_layout = (RelativeLayout)convertView.findViewById(R.id.card_item_layout);
        holder.card_header_mark = convertView.findViewById(R.id.card_header_mark);
        holder.card_content_layout = (LinearLayout) convertView.findViewById(R.id.card_content_layout);
        holder.card_title_tv = (TextView) convertView.findViewById(R.id.card_title_tv);
        holder.card_brief_tv = (TextView) convertView.findViewById(R.id.card_brief_tv);
        holder.card_index_img = (ImageView) convertView.findViewById(R.id.card_index_img);
        holder.card_playbtn_img = (ImageView)convertView.findViewById(R.id.card_playbtn_img);
        holder.modulelab_tv = (TextView)convertView.findViewById(R.id.modulelab_tv);
        holder.card_index_img_layout = (LinearLayout) convertView.findViewById(R.id.card_index_img_layout);
        holder.card_img1 = (ImageView) convertView.findViewById(R.id.card_img1);
        holder.card_img2 = (ImageView) convertView.findViewById(R.id.card_img2);
        holder.card_img3 = (ImageView) convertView.findViewById(R.id.card_img3);
        holder.viewpager = (ViewPager) convertView.findViewById(R.id.viewpager);
        holder.indicator_layout = (LinearLayout) convertView.findViewById(R.id.indicator_layout);

        // Spacer spans the full width with a fixed height from Util.toDip(12); setData only
        // toggles whether it is shown.
        holder.card_item_space.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,Util.toDip(12)));

    }

    @Override
    public void setData(CardViewHolder holder,CardItemBean itemBean) {
        this.itemBean = itemBean;
        // The spacer is visible only under the last item, and removed from layout (GONE) for all
        // others.
        Util.setVisibility(holder.card_item_space, itemBean.isLastItem()?View.VISIBLE:View.GONE);
    }

    /**
     * 给title设置样式
     * @param marker
     * @param color
     */
    protected void setMakerData(TextView marker,String moduleId, String color) {
        if (marker != null) {
            marker.setVisibility(View.VISIBLE);
            int bg_color;
            // An empty or null color falls back to white. Any other value goes through
            // Color.parseColor, which throws IllegalArgumentException for strings it cannot parse.
            if(TextUtils.isEmpty(color)) {
                bg_color = Color.WHITE;
            }else{
                bg_color = Color.parseColor(color);
            }

            // The "special" and "vote" modules override the passed color with fixed resource
            // colors, whatever color was given.
            if(!TextUtils.isEmpty(moduleId)){
                if(moduleId.equals("special")){
                    bg_color = mContext.getResources().getColor(R.color.card_lab_special);
                }else if(moduleId.equals("vote")){
                    bg_color = mContext.getResources().getColor(R.color.card_lab_vote);
                }
            }

            // Pill outline: a transparent fill with a 1 dp stroke in the chosen color. The same
            // color is used for the text, and all eight radii (x and y for four corners) are 11.5
            // dp.
            GradientDrawable mark_bg = new GradientDrawable();
            mark_bg.setColor(Color.TRANSPARENT);
            mark_bg.setStroke(Util.dip2px(1), bg_color);

            int r = Util.dip2px(11.5f);
            mark_bg.setCornerRadii(new float[]{r, r, r, r, r, r, r, r});
            marker.setBackgroundDrawable(mark_bg);
            marker.setTextColor(bg_color);

        }
    }

    /**
     * 设置阅读状体
     * @param text
     * @param bean
     * @param delayed
     */
    protected void setReadedText(final TextView text, final CardItemBean bean, boolean delayed) {
        // The delay is 0 ms on first bind or 500 ms after a click. The runnable only ever sets the
        // read color; it never restores the unread color.
        int time = 0;
        if (delayed) {
            time = 500;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bean.isRead() || Variable.READED_ITEM_IDS.contains(bean.getContent_id())) {
                    text.setTextColor(mContext.getResources().getColor(R.color.list_item_after_click));
                }
            }
        },time);

    }

    /**
     * 加载有道的广告后处理数据和视图
     * @param type
     * @param adBean
     * @param nativeResponse
     * @param view
     */
    protected void upLoadYoudaoAdData(String type, CustomAdBean adBean, NativeResponse nativeResponse, View view) {
        // Does nothing unless the ad bean, the native response and the view are all present.
        if (adBean != null && nativeResponse != null && view != null) {

            if (TextUtils.equals(type, "2")) {//点击
                nativeResponse.handleClick(view);
            } else if (TextUtils.equals(type, "1")) {//显示
                // Impressions for an ad id already in the adapter's reported map are skipped.
                // Click reports ("2") have no such check and go to handleClick on each click.
                if(adapter.getAdReportedMap().containsKey(adBean.getAd_id())){
                    LogUtil.d("有道上报过了");
                    return;
                }else{
                    nativeResponse.recordImpression(view);
                    MessageBus.getInstance().post(adBean);
                }
            }
        }
    }

    /**
     * 加载第三方自定义广告的处理
     * @param type
     * @param adBean
     */
    protected void upLoadAdData(String type, CustomAdBean adBean) {
        // Type "2" sends the click tracker URL and type "1" the impression tracker. Any other type
        // leaves secondUrl null but still calls customADStatistics.
        if (adBean != null) {
            String secondUrl = null;
            if (TextUtils.equals(type, "2")) {
                secondUrl = adBean.getClktracker();
            } else if (TextUtils.equals(type, "1")) {
                if(adapter.getAdReportedMap().containsKey(adBean.getAd_id())){
                    LogUtil.d("已经上报过了");
                    return;
                }else {
                    secondUrl = adBean.getImptracker();
                    MessageBus.getInstance().post(adBean);
                }
            }
            Util.customADStatistics(mContext, type, adBean.getAd_outlink(), adBean.getAd_id(), adBean.getAd_title(), secondUrl);
        }
    }

    /**
     * 点击子项后跳转到详情
     * @param wb
     */
    protected void goDetail(final ModuleBean wb) {
        // Navigation happens first. Saving the id as read under "news" and refreshing the adapter
        // is posted to run afterwards, and is skipped when the id is empty.
        WUtil.goWhich(mContext, wb);
        if (!TextUtils.isEmpty(wb.getId())) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ReadedUtil.saveReaded(fdb, "news", wb.getId());
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public SlideImageView getSlideImageView() {
        // Returns the protected field as it stands; nothing in this class assigns it.
        return slideImageView;
    }
}
