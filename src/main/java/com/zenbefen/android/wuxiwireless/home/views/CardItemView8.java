/*
 * Shows the user's channel list as a paged grid with a row of page dots. On each bind, it reads
 * the user's channels from the database, adds a "更多" entry, and splits the list into pages of two
 * rows of grid_column items. Each page becomes a grid in the ViewPager. The card height is taken
 * from the first page's row count, and the dots are rebuilt to match the page count. Page changes
 * move the highlighted dot.
 */
package com.zenbefen.android.wuxiwireless.home.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenbefen.android.library.basewx.bean.ChannelItem;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.file.SharedPreferenceService;
import com.zenbefen.android.library.basewx.slide.SlideIndicatorDrawable;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.bean.CardItemBean;
import com.zenbefen.android.wuxiwireless.home.HomeModuleAdapter;
import com.zenbefen.android.wuxiwireless.news.HomeSlidPagerAdapter;
import com.zenbefen.android.wuxiwireless.views.NoScrollGridView;
import com.zenbefen.android.wuxiwireless.views.draggrid.ChannelManage;

import java.util.ArrayList;
import java.util.List;

public class CardItemView8 extends BaseItemView{

    /**
     * There are 5 columns, so each pager page holds up to 10 channels (grid_column * 2).
     */
    private int grid_column = 5;

    private ArrayList<ChannelItem> userChannelList;
    private ArrayList<ImageView> mPointViews = new ArrayList<ImageView>();
    /**
     * Index 0 is the plain circle for pages that are not selected. Index 1 is the dot for the
     * current page.
     */
    private Drawable[] page_indicatorId = {SlideIndicatorDrawable.getCircleDrawable(Color.parseColor("#d9d9d9")),SlideIndicatorDrawable.getDotDrawable(Color.parseColor("#d5d5d5"))};

    /**
     * These are the page views handed to the pager adapter. The list is cleared and rebuilt on
     * every bind.
     */
    private List<View> mModuleViews = new ArrayList<View>();

    public CardItemView8(Context context) {
        super(context);
        init();
    }

    public static CardItemView8 getInstance(Context context){
        return new CardItemView8(context);
    }

    private void init(){

        View view = mInflater.inflate(R.layout.home_card_8,null);
        addView(view);

        View spce  = mInflater.inflate(R.layout.carditem_space,null);
        addView(spce);
    }

    @Override
    public void setData(CardViewHolder holder, CardItemBean itemBean) {
        super.setData(holder, itemBean);
        userChannelList = (ArrayList<ChannelItem>) ChannelManage.getManage(fdb).getUserChannel();
        // The "更多" entry is appended after the stored channels, so it always ends up on the last
        // page.
        userChannelList.add(new ChannelItem("更多","life",0,0));
        initModuleGridViews(holder,userChannelList);
    }



    private void initModuleGridViews(final CardViewHolder hv,final ArrayList<ChannelItem> data_list) {
        mModuleViews.clear();

        // For example, 14 entries split into pages of 10 and 4.
        List<List> pagerList = Util.splitList(data_list, grid_column*2);
        int tCount = 0;
        if(pagerList != null){
            tCount = pagerList.size();
        }
        int grid_height = 0;
        for (int i = 0, l = pagerList.size(); i < l; i++) {


            ArrayList<ChannelItem> item_list = (ArrayList<ChannelItem>) pagerList.get(i);

            View view = mInflater.inflate(R.layout.home_modulegrid_pager, null);
            NoScrollGridView gridView = (NoScrollGridView) view.findViewById(R.id.home_modulegrid_grid);

            // The height is set only from the first page. If there are several pages, it uses two
            // full rows. If there is a single page, it uses that page's row count, rounded up. For
            // example, 7 items gives 7 / 5 = 1, remainder 2, so 2 rows.
            if(grid_height == 0){
                if(l > 1){
                    // Each row is 12% of Variable.WIDTH plus 34 dp. Two rows are always used here,
                    // so a shorter last page keeps the same height.
                    grid_height = (int)((( Variable.WIDTH*0.12) +  Util.dip2px(34))*2);
                }else{
                    int i1;
                    if(item_list.size() % grid_column == 0){
                        i1 = item_list.size()/grid_column;
                    }else{
                        i1 = item_list.size()/grid_column + 1;
                    }
                    grid_height = (int)((( Variable.WIDTH*0.12) +  Util.dip2px(34))*i1);
                }
            }

            // The adapter receives whether this is the first page (i == 0) and the column count.
            gridView.setAdapter(new HomeModuleAdapter(mContext, item_list, SharedPreferenceService.getInstance(mContext), i == 0,grid_column));
            mModuleViews.add(view);
        }

        // An extra 5 dp is added below the grid rows.
        LinearLayout.LayoutParams layoutpar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(grid_height + Util.dip2px(5)));
        holder.card_item_layout.setLayoutParams(layoutpar);

        holder.viewpager.setAdapter(new HomeSlidPagerAdapter(mModuleViews));
        holder.viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int arg0) {
                scrollModulePoint(hv,arg0);
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // The dots are built after the adapter is set. The first dot is highlighted, to match the
        // pager's starting page.
        initModulePoint(hv,tCount);
    }

    private void initModulePoint(CardViewHolder hv,int totle_count) {
        // The dots are cleared first, so repeated binds do not stack them. With 0 or 1 pages, no
        // dots are shown at all.
        holder.indicator_layout.removeAllViews();
        mPointViews.clear();
        if(totle_count == 0 || totle_count == 1)
            return;
        for (int count = 0; count < totle_count; count++) {
            ImageView pointView = new ImageView(mContext);
            LinearLayout.LayoutParams pointpar = new LinearLayout.LayoutParams(Util.toDip(6),Util.toDip(6));
            pointpar.leftMargin = Util.toDip(3);
            pointpar.rightMargin = Util.toDip(3);

            Drawable page_indicator;
            // Only the first dot created gets the selected drawable.
            if (mPointViews.isEmpty()) {
                page_indicator = page_indicatorId[1];
            } else {
                page_indicator = page_indicatorId[0];
            }
            pointView.setBackgroundDrawable(page_indicator);
            mPointViews.add(pointView);
            holder.indicator_layout.addView(pointView, pointpar);
        }

    }

    /**
     * new_position is the page index from the pager. The dot at that index gets the selected
     * drawable, and every other dot is reset to the plain circle.
     */
    private void scrollModulePoint(CardViewHolder hv,int new_position) {
        for (int i = 0; i < mPointViews.size(); i++) {
            if (new_position != i) {
                mPointViews.get(i).setBackgroundDrawable(page_indicatorId[0]);
            } else {
                mPointViews.get(new_position).setBackgroundDrawable(page_indicatorId[1]);
            }
        }
    }
}
