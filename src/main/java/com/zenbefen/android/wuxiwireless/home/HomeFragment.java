/*
 * Runs the home screen: a pull-to-refresh list of cards, a weather widget and a shortcut menu in
 * the action bar. Cards are first shown from the local cache under HOME_CARD and then replaced by
 * the network response, which is cached again when it looks valid. setListViewData adds up to
 * three card-level ad rows, flattens cards into header and item rows, and gives them to
 * HomeAdapter. getContentView registers a broadcast receiver and a message-bus subscriber, and
 * onDestroy unregisters both. Slideshows in the list are started or stopped by scroll state and
 * lifecycle through the adapter's position map.
 */
package com.zenbefen.android.wuxiwireless.home;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.CustomAdBean;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.ModuleBean;
import com.zenbefen.android.library.basewx.bean.YoudaoAdBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.slide.SlideImageView;
import com.zenbefen.android.library.basewx.utils.AppJsonParse;
import com.zenbefen.android.library.basewx.utils.ConvertUtils;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.LogUtil;
import com.zenbefen.android.library.basewx.utils.MessageBus;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.adapter.HomeShortCutAdapter;
import com.zenbefen.android.wuxiwireless.bean.CardBean;
import com.zenbefen.android.wuxiwireless.bean.CardItemBean;
import com.zenbefen.android.wuxiwireless.utils.CardUtil;
import com.zenbefen.android.wuxiwireless.utils.WUtil;
import com.zenbefen.android.wuxiwireless.utils.YouDaoAdUtil;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {
    /**
     * Built once in getContentView. Pull-to-refresh, the refresh broadcast and the failure-page
     * retry all request this same address.
     */
    private String url = null;
    /**
     * True when no cached card data was found. The network error handler uses it to decide whether
     * to show the failure page.
     */
    private boolean mDBIsNull = true;
    /**
     * Database key under which the raw card response is cached.
     */
    public final static String HOME_CARD = "HOME_CARD";
    public static String REFRESH_MODULE_LIST = "com.zenbefen.android.wuxiwireless.REFRESH_MODULE_LIST";
    private HomeAdapter adapter;
    private XListView mXListView;
    private RefreshModuleListBR mRefreshModuleListBR;
    private TextView weather_info,weather_icon;
    private ImageView menuView;
    /**
     * Id of the shortcut button, matched in onMenuClick. The weather view uses the literal id 102.
     */
    private static final int RIGHT_MENU = 11;
    private PopupWindow popupWindow;

    /**
     * Shortcut modules for the popup menu, filled from the cache and then from the network by
     * getShortCutData.
     */
    private ArrayList<ModuleBean> list = new ArrayList<ModuleBean>();
    private ArrayList<YoudaoAdBean.YouDaoeChildAdBean> cardAd;// 存放卡片级别的广告

    @Override
    protected View getContentView(LayoutInflater inflater) {
        mInflater = LayoutInflater.from(getActivity());
        mContentView = inflater.inflate(R.layout.home_fragment, null);

        // initViews must come first: it creates the adapter and list view that getDataFromDB, via
        // setListViewData, immediately uses.
        initViews();
        url = Util.getUrl("card", null) + "&app_type=android" + "&app_version=" + Util.getVersionName(mContext);
        initBR();

        // The cached body is shown before the network request, and a later network result replaces
        // it through appendData.
        getDataFromDB(url);
        getDataFromNet(url);
        getWeather();
        getShortCutData();

        // Lets getBusEvent receive CustomAdBean posts; the adapter already exists at this point,
        // so the handler can use it.
        MessageBus.getInstance().register(HomeFragment.this);

        return mContentView;
    }

    @Override
    public void initActionBar() {
        super.initActionBar();

        ImageView imageLogo = new ImageView(mContext);
        imageLogo.setImageResource(R.drawable.home_header_logo);
        imageLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams imagepar = new LinearLayout.LayoutParams(Util.toDip(128), Util.toDip(32));
        imageLogo.setLayoutParams(imagepar);
        actionBar.setTitleView(imageLogo);

        menuView = new ImageView(mContext);
        menuView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams menupar = new LinearLayout.LayoutParams(Util.toDip(22), Util.toDip(22));
        menupar.setMargins(0, 0, Util.toDip(14), 0);
        menuView.setLayoutParams(menupar);
        menuView.setImageResource(R.drawable.nav_icon_add);
        actionBar.addMenu(RIGHT_MENU, menuView, true);

        View mView = mInflater.inflate(R.layout.home_title_weather_view, null);
        weather_icon = (TextView) mView.findViewById(R.id.weather_icon);
        weather_info = (TextView) mView.findViewById(R.id.weather_info);
        //设置字体
        Typeface mtf=Typeface.createFromAsset(mContext.getAssets(),"fonts/weathericons-regular-webfont.ttf");  
        weather_icon.setTypeface(mtf); 
        LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(Util.toDip(45), Util.toDip(45));
        par.leftMargin = Util.dip2px(5);
        mView.setLayoutParams(par);

        // The id 102 given here is the one onMenuClick handles by opening the weather target.
        actionBar.setActionView(mView, 102);
    }

    @Override
    protected boolean isBelowActionBar() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds visible rows when returning to the screen.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Restarts only the slideshows near the visible range, while onStop stops every one.
        setSlideImageAnim(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        setSlideImageAnim(true);
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        initBaseViews();

        mXListView = (XListView) mContentView.findViewById(R.id.home_xlistview);
        adapter = new HomeAdapter(mContext);
        mXListView.setAdapter(adapter);
        mXListView.setDividerHeight(0);

        // Only pull-to-refresh is used, so onLoadMore is left empty.
        mXListView.setPullLoadEnable(false);
        mXListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // A refresh reloads weather, shortcuts and cards together.
                getWeather();
                getShortCutData();
                getDataFromNet(url);
            }

            @Override
            public void onLoadMore() {

            }
        });

        mXListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // On any scroll state change, it re-picks which slideshows should play for the new
                // visible range.
                setSlideImageAnim(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * 控制幻灯片的播放
     * 
     * @param isStop
     */
    private void setSlideImageAnim(boolean isStop) {
        // Reads keys 0 to size minus one as list positions. When resuming, rows from one above the
        // first visible position to one below the last play and the rest stop; for example,
        // visible rows 3 to 6 start positions 2 to 7.
        if (adapter != null && adapter.getSlideImageViews().size() > 0) {
            int j = adapter.getSlideImageViews().size();
            SlideImageView itemview = null;
            for (int i = 0; i < j; i++) {
                itemview = adapter.getSlideImageViews().get(i);
                if (itemview != null) {
                    if (isStop) {
                        itemview.setPageStop();
                    } else {
                        if (i >= mXListView.getFirstVisiblePosition() - 1 && i <= mXListView.getLastVisiblePosition() + 1) {// 防闪
                            itemview.setPageStart();
                        } else {// 停止非可见区域的播放，防闪
                            itemview.setPageStop();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onMenuClick(int id, View v) {
        super.onMenuClick(id, v);
        switch (id) {
            case RIGHT_MENU:
                createShortCut();
                break;
            case 102:
                // The weather view hands the "weather#" target to WUtil.goWhich with the other
                // fields empty.
                WUtil.goWhich(mContext, "", "", "", "weather#");
                break;
        }
    }

    private void getDataFromDB(final String url) {
        // Cached data is passed with a null url, so a cache that fails to parse never brings up
        // the failure page. Its save time becomes the list's refresh time.
        DBListBean bean = Util.find(fdb, DBListBean.class, HOME_CARD);
        mDBIsNull = true;
        if (bean != null) {
            mDBIsNull = false;
            setListViewData(bean.getData(), null, bean.getSave_time());
        }
    }

    private void getDataFromNet(final String url) {
        // Clears YouDaoAdUtil.youdaoMap before every card request.
        YouDaoAdUtil.youdaoMap.clear();
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String t) {
                // The response can arrive after the fragment has left its activity; then nothing
                // is touched.
                if (getActivity() == null) {
                    return;
                }
                // A body is cached only when it is non-empty and lacks "ErrorText", but it is
                // still parsed either way. An unparsable body then ends the refresh and may show
                // the failure page.
                if (!TextUtils.isEmpty(t) && !t.contains("ErrorText")) {
                    Util.save(fdb, DBListBean.class, t, HOME_CARD);
                }
                setListViewData(t, url, String.valueOf(System.currentTimeMillis()));
            }

        }, new DataRequestUtil.ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                if (getActivity() == null) {
                    return;
                }
                // The toast tells "no connection" apart from other request errors.
                if (!Util.isConnected()) {
                    showToast(getResources().getString(R.string.no_connection));
                } else {
                    showToast(getResources().getString(R.string.error_connection));
                }
                mXListView.stopRefresh();
                // The failure page is shown only when no cache was found or the list is empty, so
                // cached content stays visible after a failed refresh.
                if (mDBIsNull || adapter == null || adapter.getCount() == 0) {
                    showFailurePage(url);
                }
            }

        });
    }

    /** Shows the failure page; a tap on it asks url again. */
    private void showFailurePage(final String url) {
        showLoadingFailureContainer(true, mXListView);
        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mRequestLayout.setVisibility(View.VISIBLE);
                mLoadingFailureLayout.setVisibility(View.GONE);
                getDataFromNet(url);
            }
        });
    }

    /**
     * Parses cards, inserts at most one ad row into each of cards 1, 2 and 3 (the ad at the same
     * index minus one), flattens cards into rows, and hands them to the adapter. A body with no
     * cards ends any refresh and, from the network with nothing on screen, shows the failure page.
     */
    private void setListViewData(String t, String url, String saveTime) {
        List<CardBean> list = null;
        try {
            // Any parse exception is printed and leaves list null, which takes the failure branch
            // below.
            list = CardUtil.parseCard(t);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (list == null) {
            mXListView.stopRefresh();
            if (url != null && adapter.getCount() == 0) {
                showFailurePage(url);
            }
        } else {
            // Ads come from the shared Variable.YD_AD_BEAN. For example, with two card ads, card 1
            // gets ad 0 and card 2 gets ad 1, while card 3 gets none. An ad with an empty id is
            // skipped.
            cardAd = Variable.YD_AD_BEAN != null ? Variable.YD_AD_BEAN.getCard() : null;
            if (cardAd != null) {// 有广告
                int j = list.size();
                for (int i = 0; i < j; i++) {
                    // 制作广告数据
                    if (i == 1 && cardAd.size() >= 1 && !TextUtils.isEmpty(cardAd.get(0).getAd_id())) {
                        CardItemBean youdaoadbean = new CardItemBean();
                        youdaoadbean.setAD(true);
                        // Rows built here start with no cssid unless the ad supplies one; the
                        // flattening loop then gives such rows style "6".
                        youdaoadbean.setAd_id(cardAd.get(0).getAd_id());// 用于唯一标识广告，保证ad数据不被缓存出错
                        youdaoadbean.setYoudao_ad_id(cardAd.get(0).getAd_id());// 有道广告的需要用到
                        youdaoadbean.setCssid(cardAd.get(0).getCssid());
                        // The ad row is added at the end of that card's items, so the flattening
                        // loop below marks it as the card's last item.
                        list.get(i).getCardItems().add(youdaoadbean);
                    }
                    if (i == 2 && cardAd.size() >= 2 && !TextUtils.isEmpty(cardAd.get(1).getAd_id())) {
                        CardItemBean youdaoadbean = new CardItemBean();
                        youdaoadbean.setAD(true);
                        youdaoadbean.setAd_id(cardAd.get(1).getAd_id());
                        youdaoadbean.setYoudao_ad_id(cardAd.get(1).getAd_id());
                        youdaoadbean.setCssid(cardAd.get(1).getCssid());
                        list.get(i).getCardItems().add(youdaoadbean);
                    }
                    if (i == 3 && cardAd.size() >= 3 && !TextUtils.isEmpty(cardAd.get(2).getAd_id())) {
                        CardItemBean youdaoadbean = new CardItemBean();
                        youdaoadbean.setAD(true);
                        youdaoadbean.setAd_id(cardAd.get(2).getAd_id());
                        youdaoadbean.setYoudao_ad_id(cardAd.get(2).getAd_id());
                        youdaoadbean.setCssid(cardAd.get(2).getCssid());
                        list.get(i).getCardItems().add(youdaoadbean);
                    }
                }
            }

            // 将卡片展开为列表数据
            CardBean bean = null;
            CardItemBean header = null;
            CardItemBean itembean = null;
            ArrayList<CardItemBean> itemlist = new ArrayList<CardItemBean>();

            int j = list.size();
            for (int i = 0; i < j; i++) {
                bean = list.get(i);

                // A title card adds its own header row before its items. A card with a title, two
                // items and an ad flattens to four rows: header, item, item, ad.
                if (ConvertUtils.toBoolean(bean.getIs_title())) {
                    header = new CardItemBean();
                    header.setTitle(bean.getTitle());
                    header.setIs_front_title(bean.getIs_front_title());
                    header.setFront_color(bean.getFront_color());
                    header.setIs_title(bean.getIs_title());
                    itemlist.add(header);
                }

                if (bean.getCardItems() != null && bean.getCardItems().size() > 0) {
                    int k = bean.getCardItems().size();
                    for (int n = 0; n < k; n++) {
                        itembean = bean.getCardItems().get(n);
                        // Exactly one row per card, its final one, is flagged as last.
                        itembean.setLastItem(n == k - 1);
                        // Default styles for rows with no cssid: ads get "6", module "tuji" gets
                        // "4", and everything else gets "2".
                        if(TextUtils.isEmpty(itembean.getCssid())){
                            if(itembean.isAD()){
                                itembean.setCssid("6");
                            }else if (TextUtils.equals(itembean.getModule_id(), "tuji")) {
                                itembean.setCssid("4");
                            }else{
                                itembean.setCssid("2");
                            }
                        }
                        itemlist.add(itembean);
                    }
                }
            }
            if (itemlist != null && itemlist.size() > 0) {
                showContentView(true, mXListView);
                // appendData replaces all rows, so cached rows are dropped when network rows
                // arrive.
                adapter.appendData(itemlist);
                mXListView.setRefreshTime(saveTime);
                mXListView.stopRefresh();
            } else {
                // Cards that parse but yield no rows show the failure container without a retry
                // click handler.
                showLoadingFailureContainer(true, mXListView);
            }
        }
    }

    private void initBR() {
        mRefreshModuleListBR = new RefreshModuleListBR();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(REFRESH_MODULE_LIST);
        // Registered on mContext, which is why onDestroy unregisters it there.
        mContext.registerReceiver(mRefreshModuleListBR, intentFilter);
    }

    public class RefreshModuleListBR extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast reloads only the cards, not weather or shortcuts.
            getDataFromNet(url);
        }

    }

    private void getWeather() {
        // When offline, only a toast is shown and no request is made.
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);
        } else {
            String url = Util.getUrl("weather.php?name=无锡", null);
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
                @Override
                public void successResponse(String t) {
                    try {
                        JSONArray jsonArray = new JSONArray(t);
                        // Only the first element of the returned array is read.
                        JSONObject obj = jsonArray.getJSONObject(0);
                        String iconstr = obj.getString("weather_font");
                        if(TextUtils.isEmpty(iconstr)){
                            weather_icon.setText(Html.fromHtml("&#xf002;"));
                        }else{
                            // weather_font carries the hex part of a character entity, which
                            // Html.fromHtml turns into a glyph of the icon font. An empty value
                            // uses a fixed fallback entity.
                            weather_icon.setText(Html.fromHtml("&#x" + iconstr+";"));
                        }
                        
                        // The "realtime" field holds JSON text, so it is parsed a second time
                        // before temperature is read.
                        JSONObject advise_obj = new JSONObject(obj.getString("realtime"));

                        weather_info.setText(JsonUtil.parseJsonBykey(advise_obj, "temperature") + " ℃");
                    } catch (Exception e) {
                    }
                }
            }, null);
        }
    }

    /**
     * 初始化快捷方式数据
     */
    public void getShortCutData() {
        final String url = Util.getUrl("app_shortcut.php", null);
        // The cache key is the request url itself, so the cached module list is shown before the
        // network answers.
        DBListBean dbBean = Util.find(fdb, DBListBean.class, url);
        if (dbBean != null) {
            try {
                JSONObject obj = new JSONObject(dbBean.getData());
                String module = JsonUtil.parseJsonBykey(obj, "module");
                if (!TextUtils.isEmpty(module)) {
                    list = (ArrayList<ModuleBean>) AppJsonParse.getModuleData(module, mContext);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String t) {
                // The list is replaced, and the response cached, only when the data is valid and
                // its "module" field is non-empty.
                if (Util.isValidData(t)) {
                    try {
                        JSONObject obj = new JSONObject(t);
                        String module = JsonUtil.parseJsonBykey(obj, "module");
                        if (!TextUtils.isEmpty(module)) {
                            list = (ArrayList<ModuleBean>) AppJsonParse.getModuleData(module, mContext);
                            Util.save(fdb, DBListBean.class, t, url);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, null);
    }

    /**
     * 生成RightMenu选择列表
     */

    public void createShortCut() {
        // The button toggles: when the popup is already open it closes and returns, without the
        // rotate-back animation that dismissPopWindow plays.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            return;
        } else if (list == null || list.size() == 0) {
            showToast("没有相关数据");
            return;
        }
        // The icon turns 0 to 45 degrees on open, and dismissPopWindow turns it back.
        menuView.startAnimation(Util.getRotateAnim(0, 45));
        View popupWindow_view = LayoutInflater.from(mContext).inflate(R.layout.shortcut_grid_layout, null, false);
        ListView listView = (ListView) popupWindow_view.findViewById(R.id.list_layout);
        // A full-size focusable popup is shown below the action bar. Each instance is new and is
        // dropped when dismissed.
        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        HomeShortCutAdapter adapter = new HomeShortCutAdapter(mContext, menuView, popupWindow, list);
        listView.setAdapter(adapter);
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.showAsDropDown(actionBar);
        popupWindow_view.setFocusable(true);
        popupWindow_view.setFocusableInTouchMode(true);// 这个和下面的这个命令必须要设置了，才能监听back事件。
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Any touch on the popup content closes it. Returning false leaves the event for
                // the list items.
                dismissPopWindow();
                return false;
            }
        });

        popupWindow_view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back closes the popup and is consumed, so it does not leave the screen.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissPopWindow();
                    return true;
                }
                return false;
            }

        });
    }

    private void dismissPopWindow() {
        // The rotate-back animation runs even when no popup is showing.
        menuView.startAnimation(Util.getRotateAnim(45, 0));
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
    
    @Subscribe
    public void getBusEvent(CustomAdBean cBean){
        LogUtil.d(cBean.getAd_id());
        // Records the ad by id in the adapter's map, which appendData empties on every new row
        // set.
        adapter.getAdReportedMap().put(cBean.getAd_id(), cBean);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRefreshModuleListBR != null) {
            // This balances the registerReceiver in initBR and the bus registration in
            // getContentView, so neither outlives the fragment.
            mContext.unregisterReceiver(mRefreshModuleListBR);
        }

        MessageBus.getInstance().unregister(HomeFragment.this);
    }
}
