/*
 * Holds the flattened home-screen rows (card headers, card items and ad rows) and turns each one
 * into a BaseItemView whose class is picked from the row's cssid. getView builds a view for a new
 * row, or rebinds a recycled one through the CardViewHolder kept in its tag. It also records each
 * row's SlideImageView by list position, so HomeFragment can start and stop slideshows. appendData
 * replaces every row at once and resets both tracking maps.
 */
package com.zenbefen.android.wuxiwireless.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenbefen.android.library.basewx.bean.CustomAdBean;
import com.zenbefen.android.library.basewx.slide.SlideImageView;
import com.zenbefen.android.library.basewx.utils.ConvertUtils;
import com.zenbefen.android.library.basewx.utils.ReflectUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.bean.CardItemBean;
import com.zenbefen.android.wuxiwireless.home.views.BaseItemView;
import com.zenbefen.android.wuxiwireless.home.views.CardHeaderView;
import com.zenbefen.android.wuxiwireless.home.views.CardItemView17;
import com.zenbefen.android.wuxiwireless.home.views.CardItemView2;
import com.zenbefen.android.wuxiwireless.home.views.CardViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<CardItemBean> itemlist = new ArrayList<CardItemBean>();
    /**
     * Keyed by list position. The value is whatever getSlideImageView returned for that row, so it
     * may be null for rows without a slideshow.
     */
    private SparseArray<SlideImageView> slideImageViews = new SparseArray<SlideImageView>();// 用于保存已生成的viewpager的控件
    /**
     * Keyed by ad id. HomeFragment fills it from message-bus events, and appendData empties it.
     */
    private HashMap<String, CustomAdBean> adReportedMap = new HashMap<String, CustomAdBean>();// 用于统计列表广告上报

    public HomeAdapter(Context context) {
        mContext = context;
    }

    public SparseArray<SlideImageView> getSlideImageViews() {
        return slideImageViews;
    }

    public HashMap<String, CustomAdBean> getAdReportedMap() {
        return adReportedMap;
    }

    /**
     * Replaces the rows rather than adding to them. Slideshows of the old rows are destroyed, and
     * both maps are cleared before the new items are copied in and the list is redrawn. The loop
     * reads keys 0 to size minus one as positions.
     */
    public void appendData(ArrayList<CardItemBean> items) {
        int j = slideImageViews.size();
        for (int i = 0; i < j; i++) {
            SlideImageView sView = slideImageViews.get(i);
            if (sView != null) {
                sView.destoryView();
            }
        }
        slideImageViews.clear();
        // 删除掉已上传过的数据记录，以便重新服务器刷新新的数据
        adReportedMap.clear();

        itemlist.clear();
        itemlist.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemlist == null ? 0 : itemlist.size();
    }

    public int getSize() {
        return itemlist.size();
    }

    @Override
    public Object getItem(int position) {
        return itemlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ArrayList<CardItemBean> getItems() {
        return itemlist;
    }

    /**
     * The view type is the row's cssid read as a number, so "17" gives type 17. A row with an
     * empty cssid gets 0 if it is a title row, otherwise 2.
     */
    @Override
    public int getItemViewType(int position) {
        String cssid = null;
        CardItemBean bean = itemlist.get(position);
        cssid = bean.getCssid();
        if (TextUtils.isEmpty(cssid)) {// 自行解析cssid
            if (TextUtils.equals("tuji", cssid)) {
                cssid = "4";
            } else {
                if (ConvertUtils.toBoolean(bean.getIs_title())) {
                    cssid = "0";
                } else {// 默认都为2样式
                    cssid = "2";
                }
            }
        }
        return ConvertUtils.toInt(cssid, 2);
    }

    /**
     * Every cssid used as a view type must stay within 0 to 49, because ListView only accepts
     * types below this count.
     */
    @Override
    public int getViewTypeCount() {
        return 50;
    }

    /**
     * A recycled convertView keeps the holder it was given when it was first built. So only new
     * views go through getViewByCssid and initView, which receives this adapter, the holder and
     * the FinalDb.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CardItemBean bean = itemlist.get(position);

        BaseItemView mView = (BaseItemView) convertView;
        CardViewHolder holder;
        if (mView == null) {
            holder = new CardViewHolder();
            mView = getViewByCssid(bean);
            mView.initView(this, holder, mView, Util.getFinalDb());
            mView.setTag(holder);
        } else {
            holder = (CardViewHolder) mView.getTag();
        }

        // 当view重复利用时，destory之前的view，初始化，否则会出现ui重叠问题
        if (mView instanceof CardItemView17)
            if (mView.getSlideImageView() != null)
                mView.getSlideImageView().destoryView();

        // After binding, the row's current slide view is stored under its position, which replaces
        // any entry left there by a view recycled from another row.
        mView.setData(holder, bean);
        slideImageViews.put(position, mView.getSlideImageView());

        return mView;
    }

    /**
     * A title row always gets a CardHeaderView. Otherwise ReflectUtil looks up the class named
     * CardItemView plus the cssid, passing mContext to the constructor and to getInstance; for
     * example, cssid "17" names CardItemView17. An empty cssid, or nothing returned, falls back to
     * CardItemView2.
     */
    public BaseItemView getViewByCssid(CardItemBean bean) {
        BaseItemView mView = null;
        if (ConvertUtils.toBoolean(bean.getIs_title())) {
            mView = CardHeaderView.getInstance(mContext);
        } else {
            String cssid = bean.getCssid();
            if (!TextUtils.isEmpty(cssid)) {
                String className = "com.zenbefen.android.wuxiwireless.home.views.CardItemView" + cssid;
                mView = (BaseItemView) ReflectUtil.invokeByConstructor(className, new Class[] { Context.class }, new Object[] { mContext }, "getInstance",
                        new Class[] { Context.class }, new Object[] { mContext });
            }
        }

        // 服务器没有对应的头视图，采用样式2
        if (mView == null) {
            mView = CardItemView2.getInstance(mContext);
        }
        return mView;
    }
}
