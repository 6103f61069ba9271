/*
 * Shows a swipeable page of weather and horoscope data for each saved city. Each time the fragment
 * resumes, getCityService reads the comma-separated city list from the local store after a 300 ms
 * delay. On the first run it builds one page per city, then loads cached data and network data
 * into each page. On later runs it adds or removes only the pages whose cities changed. Cached and
 * network results are parsed on background threads and handed to setDataToView through the
 * main-thread handler. All pages share one vertical scroll offset and one horoscope bean, so
 * scrolling, the today/tomorrow choice and sign changes are copied to every page.
 */
package com.zenbefen.android.wuxiwireless.weather;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.MainApplication;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.HoroscopeBean;
import com.zenbefen.android.library.basewx.bean.WeatherBean;
import com.zenbefen.android.library.basewx.bean.WeatherIndexBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.MMProgress;
import com.zenbefen.android.library.basewx.utils.BaseUtil;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.StorageUtils;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.share.ScreenShotUtil;
import com.zenbefen.android.wuxiwireless.share.ShareUtils;
import com.stay.pull.lib.ObservableScrollView;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshScrollView;
import com.stay.pull.lib.ScrollViewListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 天气模块
 */
@SuppressLint("InflateParams")
public class WeatherFragment extends BaseFragment implements ScrollViewListener {
    /**
     * Local-store key under which the city list is kept as one comma-separated string, for example
     * "无锡,", which getCityService splits on commas while skipping empty pieces.
     */
    public static final String CITY_URL = "getCity";
    // 用于记录每个城市的view
    private Map<String, View> city_viewMap = new HashMap<String, View>();
    // 用于记录每个城市的天气信息
    private Map<String, WeatherBean> city_weatherMap = new HashMap<String, WeatherBean>();
    // 用于记录每个pullToRefreshScrollView
    private Map<String, PullToRefreshScrollView> mPullToRefreshScrollViewMap = new HashMap<String, PullToRefreshScrollView>();
    // 用于标记数据是否是从数据库加载
    private Map<String, Boolean> mWeatherDBMap = new HashMap<String, Boolean>();
    private ViewPager mViewPager;
    /**
     * Pages shown by the ViewPager, in adapter order. createCityWeather appends to it, so a page's
     * position matches the position of its scroll view in scrollViewList and the city's place in
     * the order of creation.
     */
    private List<View> mViews;
    /**
     * One LayoutParams instance shared by every city header. Its top margin pushes the header
     * toward the bottom of the first screen.
     */
    private LinearLayout.LayoutParams lp;
    private WeatherPagerAdapter adapter;
    /**
     * Scratch list refilled on each tap of the add-city button and passed to WeatherCityActivity
     * beside city_list, so both lists share the same positions.
     */
    private List<WeatherBean> city_weather = new ArrayList<WeatherBean>();
    /**
     * Inner scroll views of all pages. onScrollChanged and onPageSelected use it to keep every
     * page at the same offset, and the share button reads the entry at the current page position.
     */
    private List<ObservableScrollView> scrollViewList = new ArrayList<ObservableScrollView>();
    /**
     * Cities in the order last read from the store. getCityService compares it with the stored
     * list to find added and removed cities.
     */
    private List<String> city_list = new ArrayList<String>();
    /**
     * Overlay background images, one per page. Their alpha follows the shared vertical scroll
     * offset.
     */
    private List<ImageView> weather_bgList = new ArrayList<ImageView>();
    private LayoutInflater mInflater;
    /**
     * True when the horoscope shown is for today, false for tomorrow. It selects the "fun"
     * argument of loadAstrology and which radio button is checked on every page.
     */
    private boolean isTodayAstrology = true;
    /**
     * True until the first getCityService run has built the pages. After that, later resumes take
     * the diff path.
     */
    private boolean isFirstCreate = true;
    /**
     * Zero-based star sign index. It is read from the "getAstrology" store entry or from
     * AstrologyActivity, is sent to the server as index + 1, and is mapped to an icon by
     * getAstrologyDrawable.
     */
    private int index = 0;
    /**
     * Last shared scroll offset. Newly created pages start at it, and onPageSelected restores it.
     */
    private int x = 0;
    private int y = 0;
    /**
     * Position of the last selected page, written by onPageSelected.
     */
    private int scrollPosition = 0;
    /**
     * Loading dialog shown by initView and dismissed by initData once the pages exist.
     */
    private Dialog myProgressDialog;
    /**
     * Share progress dialog. It is created on the first share tap and cleared to null by
     * doShareAction, so the next tap creates a new one.
     */
    private ProgressDialog mDialog;
    /**
     * Day names indexed 0 to 6 from Sunday, matching Calendar.DAY_OF_WEEK minus one.
     */
    private String[] dayNames = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * Indices into dayNames for the days two, three and four days after today, computed once in
     * initView.
     */
    private int day1, day2, day3;
    /**
     * Width in pixels of one of the five segments of the air-quality bar, used to place the
     * indicator in setDataToView.
     */
    private int avgWidth;
    private RelativeLayout mLayout;
    /**
     * Cached background picture for the default city, decoded from disk by getWuxiBg and recycled
     * in onDestroy.
     */
    private Bitmap bitmap = null;
    /**
     * Most recent horoscope data. It is kept so that pages rebuilt by getCityService can be filled
     * again without a new request.
     */
    private HoroscopeBean bean;
    private List<WeatherBean> data_list;
    /**
     * First-run guide overlay. It is set to null once it is hidden, whether that happens at start
     * or on the first touch.
     */
    private ImageView guide_imageView;

    /**
     * Created in onCreate on the main thread, so every Runnable posted to it, including those
     * posted from the parsing threads, runs on the UI thread.
     */
    private Handler handler = null;

    /**
     * Weather URL of the latest loadDataFromNet call. Each call overwrites it, which is why each
     * request keeps its own copy for saving the response.
     */
    private String url = "";


    public WeatherFragment() {

    }

    /**
     * Passes the call type to BaseFragment, which stores and uses it.
     */
    public WeatherFragment(String callType) {
        super(callType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before onResume, because getCityService posts to it.
        handler = new Handler();
    }

    /**
     * Builds the fragment's view. initBaseViews comes first, then initView, which finds the pager
     * and shows the loading dialog, and then setListener, which needs mViewPager to be set. The
     * city pages are created later, from onResume.
     */
    @Override
    protected View getContentView(LayoutInflater inflater) {
        mInflater = inflater;
        mContentView = inflater.inflate(R.layout.weather_layout, null);
        initBaseViews();

        initView();
        setListener();

        return mContentView;
    }

    /**
     * Makes the action bar transparent with a white title. It shows a back icon only when the
     * hosting context is exactly ModuleActivity. The class is looked up by name, so the fragment
     * compiles without a direct reference to it, and a failed lookup only prints the trace and
     * skips the icon.
     */
    @Override
    public void initActionBar() {
        super.initActionBar();
        actionBar.hideDivider();
        actionBar.setTitleColor(Color.WHITE);
        actionBar.setBackgroundResource(0);
        Class cls = null;
        try {
            cls = Class.forName("com.zenbefen.android.wuxiwireless.ModuleActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (cls != null && mContext.getClass() == cls) {
            actionBar.setActionView(R.drawable.navbar_icon_back_white_3x);
        }
    }

    /**
     * Prepares state that does not depend on the city list: the weekday labels, the loading
     * dialog, the pager, the background, the layout sizes and the first-run guide. The city pages
     * themselves are built later by getCityService.
     */
    private void initView() {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(new Date());
        // Adding to DAY_OF_WEEK moves the whole date by that many days. For example, from a Monday
        // (DAY_OF_WEEK 2), adding 2 gives Wednesday (4), so day1 is 3 and shows "周三"; the next two
        // steps give Thursday and Friday.
        calendar.add(Calendar.DAY_OF_WEEK, 2);
        day1 = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        calendar.add(Calendar.DAY_OF_WEEK, 1);
        day2 = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        calendar.add(Calendar.DAY_OF_WEEK, 1);
        day3 = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        // This dialog stays up through the 300 ms delay in getCityService and is dismissed in
        // initData.
        myProgressDialog = MMProgress.showProgressDlg(mContext, null, "正在获取城市信息...", false,
                true, null);
        myProgressDialog.show();

        mViewPager = (ViewPager) mContentView.findViewById(R.id.pager);
        mLayout = (RelativeLayout) mContentView.findViewById(R.id.main_layout);
        // getWuxiBg sets the bitmap field as a side effect, which the following null check and
        // createCityWeather both read.
        getWuxiBg();
        if (bitmap != null) {
            mLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
        // Splits the screen width, minus 50 dp of padding, into five segments. For example, a
        // width of 1080 px at density 3 gives (1080 - 150) / 5 = 186 px per segment.
        avgWidth = (int) ((Variable.WIDTH - 50 * Variable.DESITY) / 5f);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Places the city header 240 dp above the bottom of the screen. For example, a 1920 px
        // screen at density 3 gives 1920 - 720 = 1200 px.
        lp.topMargin = Variable.HEIGHT - (int) (240 * Variable.DESITY);
        lp.leftMargin = (int) (16 * Variable.DESITY);
        if (data_list == null) {
            data_list = new ArrayList<WeatherBean>();
        }

        guide_imageView = (ImageView) mContentView.findViewById(R.id.guide_img);
        // If the marker entry already exists the guide is hidden at once. Otherwise the guide is
        // shown and the first touch hides it; returning false lets the touch reach the views
        // below.
        DBListBean bean = Util.find(fdb, DBListBean.class, "weather_is_first_open");
        if (null != bean) {
            guide_imageView.setVisibility(View.GONE);
            guide_imageView = null;
        } else {
            guide_imageView.setBackgroundResource(R.drawable.weather_guide);
            guide_imageView.setVisibility(View.VISIBLE);
            guide_imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    guide_imageView.setVisibility(View.GONE);
                    guide_imageView = null;
                    return false;
                }
            });

        }
        // Writes the marker on every start, so the guide appears only the first time this fragment
        // opens.
        Util.save(fdb, DBListBean.class, "weather_is_first_open", "weather_is_first_open");
    }

    /**
     * Runs 300 ms after each resume. It reloads the stored sign index and city list, then either
     * builds all pages on the first run or, on later runs, changes only the pages that differ from
     * city_list. Because it runs after onActivityResult, changes made in WeatherCityActivity are
     * picked up here.
     */
    private void getCityService() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The stored sign index must be set before any page is created, because
                // createCityWeather uses it to choose the horoscope icon.
                DBListBean b = Util.find(fdb, DBListBean.class, "getAstrology");
                if (b != null)
                    index = Integer.parseInt(b.getData());

                DBListBean bean = Util.find(fdb, DBListBean.class, CITY_URL);
                List<String> city_list = new ArrayList<String>();
                String data = null;
                if (bean != null) {
                    data = bean.getData();
                }

                // When no city list is stored, the default city is used and also saved with a
                // trailing comma, so the next read splits it into the same one-city list.
                if (TextUtils.isEmpty(data)) {
                    city_list.add("无锡");
                    Util.save(fdb, DBListBean.class, "无锡,", CITY_URL);
                } else {
                    String[] city_array = data.split(",");
                    for (String ct : city_array) {
                        if (!TextUtils.isEmpty(ct)) {
                            city_list.add(ct);
                        }
                    }
                }

                // Later resumes: pages of removed cities are taken out of mViews and
                // scrollViewList, and pages for new cities are appended by createCityWeather. The
                // entries for removed cities stay in the maps.
                if (!isFirstCreate) {
                    boolean isChanged = false;
                    List<String> cur_city_list = city_list;
                    List<String> add_city_list = new ArrayList<String>();
                    for (String ct : WeatherFragment.this.city_list) {
                        if (!cur_city_list.contains(ct)) {
                            mViews.remove(city_viewMap.get(ct));
                            // Pages and their scroll views keep the same positions, which share reads.
                            scrollViewList.remove(mPullToRefreshScrollViewMap.get(ct).getRefreshableView());
                            isChanged = true;
                        }
                    }
                    // Only the cities that are new get a page and a network load. Pages of cities
                    // that are kept keep their data and are not reloaded.
                    for (String cct : cur_city_list) {
                        if (!WeatherFragment.this.city_list.contains(cct)) {
                            createCityWeather(cct);
                            add_city_list.add(cct);
                            isChanged = true;
                        }
                    }

                    // The adapter is replaced, not just notified, so the pager rebuilds its pages
                    // from the changed mViews. The stored horoscope bean is then applied again so
                    // that new pages show it at once.
                    if (isChanged) {
                        mViewPager.setAdapter(null);
                        adapter = new WeatherPagerAdapter();
                        mViewPager.setAdapter(adapter);
                        setAstrologyDataToView(WeatherFragment.this.bean);
                    }

                    for (String act : add_city_list) {
                        loadDataFromNet(act);
                    }

                    // Saved only after the diff, because both loops above compare the stored list
                    // against the old city_list.
                    WeatherFragment.this.city_list = cur_city_list;
                    // Titles the page the pager is currently on, using the new list.
                    actionBar.setTitle(city_list.get(mViewPager.getCurrentItem()) + "天气");
                    return;
                }

                // The first run stores the list before initData, which loops over city_list.
                WeatherFragment.this.city_list = city_list;
                initData();

                isFirstCreate = false;
            }
        }, 300);
    }

    /**
     * Builds a page for every city, attaches the adapter, titles the pager with the first city,
     * closes the loading dialog and starts loading data. mViews is created here, so nothing that
     * reads it may run before this first call.
     */
    private void initData() {

        mViews = new ArrayList<View>();
        for (String ct : city_list) {
            createCityWeather(ct);
        }

        // The pager starts at position 0, so the title uses the first city.
        actionBar.setTitle(city_list.get(0) + "天气");
        adapter = new WeatherPagerAdapter();
        mViewPager.setAdapter(adapter);
        myProgressDialog.dismiss();

        // Must come after the pages are created, because the loaders find each city's page through
        // city_viewMap.
        loadData();
    }

    /**
     * Inflates one city page and records it in mViews, scrollViewList, weather_bgList,
     * city_viewMap and the two per-city maps. The order of these appends keeps each page at the
     * same position as its scroll view and overlay image. The city name is captured by the button
     * and pull-to-refresh handlers, so each page refreshes and reloads only its own city.
     */
    private void createCityWeather(final String city_name) {
        final View view = mInflater.inflate(R.layout.weather_pager_layout, null);
        PullToRefreshScrollView mPullRefreshScrollView = (PullToRefreshScrollView) view
                .findViewById(R.id.pull_refresh_scrollview);
        ObservableScrollView mScrollView = mPullRefreshScrollView.getRefreshableView();
        mScrollView.setFadingEdgeLength(0);
        mScrollView.setScrollViewListener(this);
        // Moves a page created later to the offset already shared by the other pages.
        mScrollView.scrollBy(x, y);

        scrollViewList.add(mScrollView);

        ImageView weather_bg = (ImageView) view.findViewById(R.id.weather_bg2);
        weather_bgList.add(weather_bg);
        // The overlay is hidden below API level 11, because its fading relies on View.setAlpha,
        // which needs that level.
        if (Build.VERSION.SDK_INT < 11) {
            weather_bg.setVisibility(View.GONE);
        } else {
            weather_bg.setVisibility(View.VISIBLE);
        }

        mPullToRefreshScrollViewMap.put(city_name, mPullRefreshScrollView);
        // False means no weather data has been shown yet. The pull-to-refresh handler and
        // setFailureDataToView read this flag to decide whether to show the loading spinner and
        // the failure text.
        mWeatherDBMap.put(city_name, false);
        View contentView = mInflater.inflate(R.layout.weather_pager_item_layout, null);
        final LinearLayout mCityLayout = (LinearLayout) contentView.findViewById(R.id.city_layout);
        ImageView astrology_img = (ImageView) contentView.findViewById(R.id.cur_astrology_img);
        ImageView astrology_setting = (ImageView) contentView.findViewById(R.id.astrology_settting);
        TextView mCityName = (TextView) contentView.findViewById(R.id.city_name);
        ImageView addCityBtn = (ImageView) contentView.findViewById(R.id.weather_add_city);
        ImageView refreshCityBtn = (ImageView) contentView.findViewById(R.id.weather_refresh);

        // Only the default city's page gets the cached background at once, before any data has
        // loaded.
        if (city_name.equals("无锡") && bitmap != null) {
            ImageView mBgImageView = (ImageView) view.findViewById(R.id.weather_bg);
            mBgImageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }

        astrology_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AstrologyActivity.class);
                startActivityForResult2(intent, 0);
            }
        });

        astrology_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AstrologyActivity.class);
                startActivityForResult2(intent, 0);
            }
        });

        refreshCityBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showToast(city_name + "天气更新中...");
                loadDataFromNet(city_name);
                // Reloads the horoscope for whichever day is currently selected. The flag keeps
                // its value in either branch.
                if (isTodayAstrology) {
                    loadAstrology("");
                    isTodayAstrology = true;
                } else {
                    loadAstrology("tomorrow");
                    isTodayAstrology = false;
                }
            }
        });

        addCityBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rebuilds the list of weather beans in city_list order. A city with no data yet
                // adds null at its position.
                city_weather.clear();
                Intent intent = new Intent(getActivity(), WeatherCityActivity.class);
                for (String ct : city_list) {
                    WeatherBean bean = city_weatherMap.get(ct);
                    city_weather.add(bean);
                }

                // The city list field is created as an ArrayList, which makes this cast hold.
                intent.putStringArrayListExtra("city_list", (ArrayList<String>) city_list);
                intent.putParcelableArrayListExtra("city_weather", (ArrayList<WeatherBean>) city_weather);
                startActivityForResult2(intent, 1);
            }
        });

        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            // The spinner and the cleared summary are shown only when the page has no data yet, so
            // cached or earlier results stay visible during the refresh. The reload itself waits
            // 3000 ms and then reloads both the weather and the horoscope for the selected day.
            @Override
            public void onRefresh() {
                // 判断是否从数据库加载
                if (!mWeatherDBMap.get(city_name)) {
                    final View view = city_viewMap.get(city_name);
                    ProgressBar mProgressBar = (ProgressBar) view
                            .findViewById(R.id.weather_loading_progress);
                    TextView mWeatherBrief = (TextView) view.findViewById(R.id.weather_brief);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mWeatherBrief.setText("");
                }
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loadDataFromNet(city_name);
                        if (isTodayAstrology) {
                            loadAstrology("");
                        } else {
                            loadAstrology("tomorrow");
                        }

                    }
                }, 3000);
            }

        });

        // Every header shares the lp instance built in initView.
        mCityLayout.setLayoutParams(lp);
        mScrollView.addView(contentView);

        mCityName.setText(city_name);
        // Uses the sign index loaded in getCityService, so the icon matches the stored choice from
        // the start.
        Drawable drawable = getAstrologyDrawable(index);
        astrology_img.setImageDrawable(drawable);

        // 将加载的view加入到ViewPager指定的集合中
        mViews.add(view);
        city_viewMap.put(city_name, view);
    }

    /**
     * On each page change the title is updated and every page is moved to the shared offset.
     * mCanL2R becomes true only on the first page.
     */
    private void setListener() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                actionBar.setTitle(city_list.get(position) + "天气");
                for (ObservableScrollView scrollView : scrollViewList) {
                    scrollView.scrollTo(x, y);
                }
                scrollPosition = position;
                mCanL2R = position == 0;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * Cached data for all cities is requested first, so pages fill quickly, and then every city is
     * requested from the network. Network results that arrive later replace the cached ones
     * through setDataToView. Today's horoscope is loaded last.
     */
    private void loadData() {
        for (String ct : city_list) {
            loadDataFromDB(ct);
        }

        for (String ct : city_list) {
            loadDataFromNet(ct);
        }

        loadAstrology("");
    }

    /**
     * Looks up the last saved response, using the same URL key that loadDataFromNet saves under.
     * If one is found it is parsed on a new thread and posted to the main thread for display. A
     * missing entry does nothing, and parse errors are only printed.
     */
    private void loadDataFromDB(final String city_name) {
        try {
            String url = Util.getUrl("weather_new.php?name=" + URLEncoder.encode(city_name, "UTF-8"),
                    null);
            final DBListBean bean = Util.find(fdb, DBListBean.class, url);
            if (bean != null) {
                // The page is chosen by the city name inside the parsed data at index 1, not by
                // the city_name argument.
                new Thread() {

                    @Override
                    public void run() {
                        try {
                            final List<WeatherBean> data_list = JsonUtil.getWeatherList(bean.getData());
                            WeatherBean b = data_list.get(1);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setDataToView(city_viewMap.get(b.getCity_name()), data_list, bean.getSave_time());
                                }
                            });
                            // Runs on the parsing thread, possibly before the posted display call
                            // has run.
                            mWeatherDBMap.put(b.getCity_name(), true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests fresh weather for one city. A success saves the raw response under that city's URL
     * key, parses it off the main thread and posts it for display with the current time in
     * milliseconds as the refresh time. A failure ends the pull-to-refresh animation and chooses a
     * toast by connectivity.
     */
    private void loadDataFromNet(final String city_name) {
        try {
            url = Util.getUrl(
                    "weather_new.php?name=" + URLEncoder.encode(city_name, "UTF-8"), null);
            // 每个城市的缓存键单独保留，避免被后续请求覆盖
            final String requestUrl = url;
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

                @Override
                public void successResponse(final String response) {
                    // The callback can arrive after the fragment has left its activity. The guard
                    // skips that case, because the code below uses resources and views.
                    if (getActivity() == null)
                        return;
                    new Thread() {

                        @Override
                        public void run() {
                            try {
                                // The response is saved before it is parsed, so a response that
                                // fails to parse is still cached.
                                Util.save(fdb, DBListBean.class, response, requestUrl);
                                final List<WeatherBean> data_list = JsonUtil.getWeatherList(response);

                                // As in loadDataFromDB, the target page comes from the city name
                                // at index 1 of the parsed list.
                                WeatherBean b = data_list.get(1);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setDataToView(city_viewMap.get(b.getCity_name()), data_list, System.currentTimeMillis() + "");
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();

                }
            }, new DataRequestUtil.ErrorResponseListener() {

                @Override
                public void errorResponse(String error) {
                    // Ends the spinner on this page, and shows "更新失败" only when the page has no
                    // data yet. The toast names no network when there is no connection and a
                    // general load failure otherwise.
                    if (getActivity() == null)
                        return;

                    PullToRefreshScrollView mPullRefreshScrollView = mPullToRefreshScrollViewMap
                            .get(city_name);
                    mPullRefreshScrollView.onRefreshComplete();
                    setFailureDataToView(city_name);
                    if (!Util.isConnected()) {
                        showToast(getResources().getString(R.string.no_connection));
                    } else {
                        showToast(getResources().getString(R.string.load_failure));
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the horoscope for sign index + 1. "fun" is "" for today or "tomorrow". A success
     * caches the response under the request URL and applies it to all pages. A failure falls back
     * to the cached response for that exact URL, if there is one.
     */
    private void loadAstrology(String fun) {
        // The URL includes the sign and the day, so each sign-and-day pair has its own cache
        // entry. For example, index 2 for tomorrow gives id=3&fun=tomorrow.
        final String url = Util.getUrl("constellation.php?id=" + (index + 1) + "&fun=" + fun, null);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String response) {
                if (getActivity() == null)
                    return;

                try {
                    Util.save(fdb, DBListBean.class, response, url);
                    bean = JsonUtil.getHoroscopeList(response);
                    setAstrologyDataToView(bean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                if (getActivity() == null)
                    return;

                // Without a cached copy the pages keep whatever horoscope they already show.
                DBListBean b = Util.find(fdb, DBListBean.class, url);
                if (b != null) {
                    bean = JsonUtil.getHoroscopeList(b.getData());
                    setAstrologyDataToView(bean);
                }
            }
        });
    }

    /**
     * Fills one city page from a parsed list of at least six entries. Entry 1 is the main day and
     * supplies the summary, the air data and the indexes. The six forecast slots show entries 0 to
     * 5 in order. This method also stops the refresh animation, marks the city as having data and
     * connects the share, more-indexes and horoscope day controls.
     */
    private void setDataToView(final View view, final List<WeatherBean> data_list, final String refresh_time) {
        // Lists shorter than six entries are ignored whole, because entries 0 to 5 are all read
        // below.
        if (data_list == null || data_list.size() < 6) {
            return;
        }
        final RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams((int) (6 * Variable.DESITY),
                (int) (12 * Variable.DESITY));

        // The city name in this entry, not the page the data was meant for, selects the maps
        // updated below.
        WeatherBean bean = data_list.get(1);
        city_weatherMap.put(bean.getCity_name(), bean);
        mWeatherDBMap.put(bean.getCity_name(), true);

        // When the default city has a background URL, loadBgPic stores the image on disk so the
        // next start can show it at once through getWuxiBg.
        if (bean.getCity_name().equals("无锡") && !TextUtils.isEmpty(bean.getBg_img_url())) {
            loadBgPic(bean.getBg_img_url());
        }

        // 获取背景图
        ImageView mBgImageView = (ImageView) view.findViewById(R.id.weather_bg);
        // Pages without a background URL fall back to a bundled image.
        if (!TextUtils.isEmpty(bean.getBg_img_url())) {
            ImageLoaderUtil.loadingImg(mContext, bean.getBg_img_url(), mBgImageView,
                    ImageLoaderUtil.def_transparent, Variable.WIDTH, Variable.HEIGHT);
        } else {
            mBgImageView.setBackgroundDrawable(new BitmapDrawable(BaseUtil
                    .getBackgroundResouceBitMap(MainApplication.getInstance(), R.drawable.test)));
        }
        ProgressBar mProgressBar = (ProgressBar) view
                .findViewById(R.id.weather_loading_progress);
        mProgressBar.setVisibility(View.GONE);
        PullToRefreshScrollView mPullRefreshScrollView = mPullToRefreshScrollViewMap.get(bean
                .getCity_name());
        // Both cached and network results end the pull-to-refresh state. refresh_time is the saved
        // time for cached data and the current milliseconds for network data.
        mPullRefreshScrollView.onRefreshComplete();
        mPullRefreshScrollView.setRefreshTime(refresh_time);

        final ImageView shareWeatherBtn = (ImageView) view.findViewById(R.id.weather_share);
        shareWeatherBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            @SuppressLint("NewApi")
            public void onClick(View v) {
                // Removes the button's pressed background so it stays out of the capture, and
                // restores the selector after sharing.
                shareWeatherBtn.setBackgroundColor(Color.parseColor("#00000000"));
                // Every page and the overlay alpha are reset to the top before the capture, so the
                // screenshot starts at offset 0 and the overlay is fully transparent.
                for (ObservableScrollView scrollView : scrollViewList) {
                    scrollView.scrollTo(0, 0);
                }
                x = 0;
                y = 0;
                if (Build.VERSION.SDK_INT >= 11) {
                    for (ImageView mWeatherBg : weather_bgList) {
                        mWeatherBg.setAlpha((float) y / Variable.HEIGHT);
                    }
                }

                // The dialog is reused while it exists. doShareAction closes it and sets it to
                // null after each share.
                if (null == mDialog) {
                    mDialog = MMProgress.showProgressDlg(mContext, null,
                            getString(R.string.share_loading), false, true, null);
                }

                // Captures the page the pager is on now, while the text comes from the bean this
                // page was filled with.
                ObservableScrollView scrollView = scrollViewList.get(mViewPager.getCurrentItem());
                doShareAction(bean, scrollView);

                shareWeatherBtn.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.weather_btn_selector));
            }
        });

        TextView mCityName = (TextView) view.findViewById(R.id.city_name);// 城市名称
        final ImageView mWeatherImg = (ImageView) view.findViewById(R.id.weather_img_icon);// 天气图片icon1
        TextView mWeatherBrief = (TextView) view.findViewById(R.id.weather_brief);// 天气概览
        TextView mCurTemp = (TextView) view.findViewById(R.id.temperature);// 当前气温
        TextView mUpdateTime = (TextView) view.findViewById(R.id.release_time);// 更新时间
        final ImageView mWeatherImg2 = (ImageView) view.findViewById(R.id.weather_img);// 天气图片2
        TextView mTempRange = (TextView) view.findViewById(R.id.temperature_range);// 气温范围
        TextView mWindLevel = (TextView) view.findViewById(R.id.weather_wind);// 风力
        TextView mHumidity = (TextView) view.findViewById(R.id.weather_humidity);// 湿度
        TextView mRay = (TextView) view.findViewById(R.id.weather_ray);// 紫外线等级

        // 多日天气
        ImageView weather_icon1 = (ImageView) view.findViewById(R.id.weather_icon1);
        TextView weather_temp1 = (TextView) view.findViewById(R.id.weather_temp1);
        final ImageView weather_icon2 = (ImageView) view.findViewById(R.id.weather_icon2);
        TextView weather_temp2 = (TextView) view.findViewById(R.id.weather_temp2);
        ImageView weather_icon3 = (ImageView) view.findViewById(R.id.weather_icon3);
        TextView weather_temp3 = (TextView) view.findViewById(R.id.weather_temp3);
        ImageView weather_icon4 = (ImageView) view.findViewById(R.id.weather_icon4);
        TextView weather_temp4 = (TextView) view.findViewById(R.id.weather_temp4);

        ImageView weather_icon5 = (ImageView) view.findViewById(R.id.weather_icon5);
        TextView weather_temp5 = (TextView) view.findViewById(R.id.weather_temp5);
        ImageView weather_icon6 = (ImageView) view.findViewById(R.id.weather_icon6);
        TextView weather_temp6 = (TextView) view.findViewById(R.id.weather_temp6);

        TextView day1 = (TextView) view.findViewById(R.id.day1);
        TextView day2 = (TextView) view.findViewById(R.id.day2);
        TextView day3 = (TextView) view.findViewById(R.id.day3);

        TextView weather_date1 = (TextView) view.findViewById(R.id.date1);
        TextView weather_date2 = (TextView) view.findViewById(R.id.date2);
        TextView weather_date3 = (TextView) view.findViewById(R.id.date3);
        TextView weather_date4 = (TextView) view.findViewById(R.id.date4);
        TextView weather_date5 = (TextView) view.findViewById(R.id.date5);
        TextView weather_date6 = (TextView) view.findViewById(R.id.date6);


        ImageView weather_icon1_1 = (ImageView) view.findViewById(R.id.weather_icon1_1);
        TextView weather_temp1_1 = (TextView) view.findViewById(R.id.weather_temp1_1);
        ImageView weather_icon2_2 = (ImageView) view.findViewById(R.id.weather_icon2_2);
        TextView weather_temp2_2 = (TextView) view.findViewById(R.id.weather_temp2_2);
        ImageView weather_icon3_3 = (ImageView) view.findViewById(R.id.weather_icon3_3);
        TextView weather_temp3_3 = (TextView) view.findViewById(R.id.weather_temp3_3);
        ImageView weather_icon4_4 = (ImageView) view.findViewById(R.id.weather_icon4_4);
        TextView weather_temp4_4 = (TextView) view.findViewById(R.id.weather_temp_4_4);
        ImageView weather_icon5_5 = (ImageView) view.findViewById(R.id.weather_icon5_5);
        TextView weather_temp5_5 = (TextView) view.findViewById(R.id.weather_temp5_5);
        ImageView weather_icon6_6 = (ImageView) view.findViewById(R.id.weather_icon6_6);
        TextView weather_temp6_6 = (TextView) view.findViewById(R.id.weather_temp6_6);


        ImageView mAirIndicator = (ImageView) view.findViewById(R.id.weather_air_index_indicator);
        TextView mAirRefreshTime = (TextView) view.findViewById(R.id.air_q_index_refresh_time);
        TextView mAirIndex = (TextView) view.findViewById(R.id.air_quality_index);
        TextView mAirLevel = (TextView) view.findViewById(R.id.air_quality_level);
        TextView mPm25 = (TextView) view.findViewById(R.id.pm2_5_txt);
        TextView mPm10 = (TextView) view.findViewById(R.id.pm10_txt);
        TextView mNO2 = (TextView) view.findViewById(R.id.no2_txt);
        TextView mSO2 = (TextView) view.findViewById(R.id.so2_txt);
        TextView mCO = (TextView) view.findViewById(R.id.co_txt);
        TextView mO3 = (TextView) view.findViewById(R.id.o3_txt);

        // 100 is kept when the value does not parse, which puts the indicator at the end of the
        // first segment.
        int air_index = 100;

        try {
            air_index = Integer.parseInt(bean.getAir_index());
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        }

        // The bar has five segments of avgWidth. Values from 0 to 100 fill the first segment, 100
        // to 200 fill the next two at 50 per segment, 200 to 300 fill the fourth, and values above
        // 300 use 200 per segment. The 3 dp subtracted centers the 6 dp wide marker. For example,
        // with avgWidth 186 and density 3, a value of 150 gives 186 + 3.72 * 50 - 9 = 363 px.
        if (air_index <= 100) {
            lp2.leftMargin = (int) (avgWidth / 100f * air_index - 3 * Variable.DESITY);
        }

        if (air_index > 100 && air_index <= 200) {
            lp2.leftMargin = (int) (avgWidth + (avgWidth / 50f) * (air_index - 100) - 3
                    * Variable.DESITY);
        }

        // Starts at avgWidth * 3, which is where the 100 to 200 range ends, so the position stays
        // continuous at 200.
        if (air_index > 200 && air_index <= 300) {
            lp2.leftMargin = (int) (avgWidth * 3 + (avgWidth / 100f) * (air_index - 200) - 3
                    * Variable.DESITY);
        }

        // Above 300 there is no upper limit, so values beyond 500 put the marker past the fifth
        // segment.
        if (air_index > 300) {
            lp2.leftMargin = (int) (avgWidth * 4 + (avgWidth / 200f) * (air_index - 300) - 3
                    * Variable.DESITY);
        }

        mAirIndicator.setLayoutParams(lp2);

        // 加载多个指数
        LinearLayout index_layout1 = (LinearLayout) view.findViewById(R.id.index_layout1);
        ImageView index_img1 = (ImageView) view.findViewById(R.id.index_img1);
        TextView index_name1 = (TextView) view.findViewById(R.id.index_name1);
        TextView index_brief1 = (TextView) view.findViewById(R.id.index_brief1);
        TextView index_advise1 = (TextView) view.findViewById(R.id.index_advise1);

        LinearLayout index_layout2 = (LinearLayout) view.findViewById(R.id.index_layout2);
        ImageView index_img2 = (ImageView) view.findViewById(R.id.index_img2);
        TextView index_name2 = (TextView) view.findViewById(R.id.index_name2);
        TextView index_brief2 = (TextView) view.findViewById(R.id.index_brief2);
        TextView index_advise2 = (TextView) view.findViewById(R.id.index_advise2);

        LinearLayout index_layout3 = (LinearLayout) view.findViewById(R.id.index_layout3);
        ImageView index_img3 = (ImageView) view.findViewById(R.id.index_img3);
        TextView index_name3 = (TextView) view.findViewById(R.id.index_name3);
        TextView index_brief3 = (TextView) view.findViewById(R.id.index_brief3);
        TextView index_advise3 = (TextView) view.findViewById(R.id.index_advise3);

        LinearLayout index_layout4 = (LinearLayout) view.findViewById(R.id.index_layout4);
        ImageView index_img4 = (ImageView) view.findViewById(R.id.index_img4);
        TextView index_name4 = (TextView) view.findViewById(R.id.index_name4);
        TextView index_brief4 = (TextView) view.findViewById(R.id.index_brief4);
        TextView index_advise4 = (TextView) view.findViewById(R.id.index_advise4);

        LinearLayout index_layout5 = (LinearLayout) view.findViewById(R.id.index_layout5);
        ImageView index_img5 = (ImageView) view.findViewById(R.id.index_img5);
        TextView index_name5 = (TextView) view.findViewById(R.id.index_name5);
        TextView index_brief5 = (TextView) view.findViewById(R.id.index_brief5);
        TextView index_advise5 = (TextView) view.findViewById(R.id.index_advise5);

        LinearLayout index_layout6 = (LinearLayout) view.findViewById(R.id.index_layout6);
        ImageView index_img6 = (ImageView) view.findViewById(R.id.index_img6);
        TextView index_name6 = (TextView) view.findViewById(R.id.index_name6);
        TextView index_brief6 = (TextView) view.findViewById(R.id.index_brief6);
        TextView index_advise6 = (TextView) view.findViewById(R.id.index_advise6);

        final LinearLayout more_index_layout = (LinearLayout) view
                .findViewById(R.id.more_index_layout);
        final Button more_index_button = (Button) view.findViewById(R.id.more_index_button);
        more_index_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches the extra index rows between shown and hidden and changes the button
                // text to match.
                if (more_index_layout.getVisibility() == View.GONE) {
                    more_index_layout.setVisibility(View.VISIBLE);
                    more_index_button.setText("收起指数");
                } else {
                    more_index_layout.setVisibility(View.GONE);
                    more_index_button.setText("更多指数");
                }
            }
        });

        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.astrology_rg);
        // Checking today or tomorrow reloads the horoscope for that day and then checks the same
        // button on every page, so all pages show the same choice.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.today_astrology:
                        loadAstrology("");
                        isTodayAstrology = true;
                        break;
                    case R.id.tomorrow_astrology:

                        loadAstrology("tomorrow");
                        isTodayAstrology = false;
                        break;
                }
                checkIsTodayAstrology();
            }
        });

        // A newly filled page would start with its default radio state, so it is moved to tomorrow
        // when that is the current choice.
        if (!isTodayAstrology) {
            checkIsTodayAstrology();
        }

        mCityName.setText(bean.getCity_name());
        mWeatherBrief.setText(bean.getWeather_brief());
        mCurTemp.setText(bean.getCur_temp());
        mUpdateTime.setText(bean.getUpdate_time() + " 发布");
        mTempRange.setText(bean.getTemp_range());
        mWindLevel.setText(bean.getWind_level());
        mHumidity.setText(bean.getHumidity());
        mRay.setText(bean.getRay());


        // 天气图片
        WeatherBean bean0 = data_list.get(0);
        // Slot one shows entry 0. The first image URL is used for the upper icon and the second,
        // when there is one, for the lower icon; with a single URL both icons use it.
        Util.setText(bean0.getLow_temp(), weather_temp1_1);
        if (bean0.getImage_url_list() != null && bean0.getImage_url_list().size() > 0) {
            ImageLoaderUtil.loadingImg(mContext, bean0.getImage_url_list().get(0), weather_icon1, R.drawable.weather_icon_loading);
            ImageLoaderUtil.loadingImg(mContext, (bean0.getImage_url_list().size() == 1) ? bean0.getImage_url_list().get(0) : bean0.getImage_url_list().get(1), weather_icon1_1, R.drawable.weather_icon_loading);
        }
        weather_date1.setText(bean0.getFormat_date());
        Util.setText(bean0.getHigh_temp(), weather_temp1);


        // Slot three shows only the upper icon. Its lower icon is not set here.
        WeatherBean bean2 = data_list.get(2);

        if (bean2.getImage_url_list() != null && bean2.getImage_url_list().size() > 0) {
            ImageLoaderUtil.loadingImg(mContext, bean2.getImage_url_list().get(0), weather_icon3, R.drawable.weather_icon_loading);
        }

        WeatherBean bean3 = data_list.get(3);

        if (bean3.getImage_url_list() != null && bean3.getImage_url_list().size() > 0) {
            ImageLoaderUtil.loadingImg(mContext, bean3.getImage_url_list().get(0), weather_icon4, R.drawable.weather_icon_loading);
            // Slots four to six follow the same rule as slot one: the second URL is used when
            // present, otherwise the first.
            ImageLoaderUtil.loadingImg(mContext, bean3.getImage_url_list().size() == 1 ? bean3.getImage_url_list().get(0) :
                    bean3.getImage_url_list().get(1), weather_icon4_4, R.drawable.weather_icon_loading);
        }

        WeatherBean bean4 = data_list.get(4);

        if (bean4.getImage_url_list() != null && bean4.getImage_url_list().size() > 0) {
            ImageLoaderUtil.loadingImg(mContext, bean4.getImage_url_list().get(0), weather_icon5, R.drawable.weather_icon_loading);
            ImageLoaderUtil.loadingImg(mContext, bean4.getImage_url_list().size() == 1 ? bean4.getImage_url_list().get(0) :
                    bean4.getImage_url_list().get(1), weather_icon5_5, R.drawable.weather_icon_loading);
        }

        WeatherBean bean5 = data_list.get(5);

        if (bean5.getImage_url_list() != null && bean5.getImage_url_list().size() > 0) {
            ImageLoaderUtil.loadingImg(mContext, bean5.getImage_url_list().get(0), weather_icon6, R.drawable.weather_icon_loading);
            ImageLoaderUtil.loadingImg(mContext, bean5.getImage_url_list().size() == 1 ? bean5.getImage_url_list().get(0) :
                    bean5.getImage_url_list().get(1), weather_icon6_6, R.drawable.weather_icon_loading);
        }

        // Slot two shows the main entry at index 1, and slots three to six show entries 2 to 5.
        weather_temp2.setText(bean.getHigh_temp());
        weather_temp3.setText(bean2.getHigh_temp());
        weather_temp4.setText(bean3.getHigh_temp());
        weather_temp5.setText(bean4.getHigh_temp());
        weather_temp6.setText(bean5.getHigh_temp());

        weather_temp2_2.setText(bean.getLow_temp());
        weather_temp3_3.setText(bean2.getLow_temp());
        weather_temp4_4.setText(bean3.getLow_temp());
        weather_temp5_5.setText(bean4.getLow_temp());
        weather_temp6_6.setText(bean5.getLow_temp());

        //天气图片
        if (bean.getImage_url_list() != null && bean.getImage_url_list().size() > 0) {
            // The main entry's first image fills both large weather icons and the upper icon of
            // slot two.
            ImageLoaderUtil.loadingImg(mContext, bean.getImage_url_list().get(0), mWeatherImg, R.drawable.weather_icon_loading);
            ImageLoaderUtil.loadingImg(mContext, bean.getImage_url_list().get(0), mWeatherImg2, R.drawable.weather_icon_loading);
            ImageLoaderUtil.loadingImg(mContext, bean.getImage_url_list().get(0), weather_icon2, R.drawable.weather_icon_loading);
            ImageLoaderUtil.loadingImg(mContext, (bean.getImage_url_list().size() == 1) ? bean.getImage_url_list().get(0) :
                    bean.getImage_url_list().get(1), weather_icon2_2, R.drawable.weather_icon_loading);
        }
        weather_date2.setText(bean.getFormat_date());
        weather_date3.setText(bean2.getFormat_date());
        weather_date4.setText(bean3.getFormat_date());
        weather_date5.setText(bean4.getFormat_date());
        weather_date6.setText(bean5.getFormat_date());
        // The three fixed day labels come from initView, not from the data, so they always name
        // the days two to four days after today.
        day1.setText(dayNames[this.day1]);
        day2.setText(dayNames[this.day2]);
        day3.setText(dayNames[this.day3]);

        mAirRefreshTime.setText(bean.getAir_refresh_time() + " 发布");
        mAirIndex.setText(bean.getAir_index());
        mAirLevel.setText(bean.getAir_quality());
        mPm25.setText(bean.getPm2_5());
        mPm10.setText(bean.getPm10());
        mNO2.setText(bean.getNo2());
        mSO2.setText(bean.getSo2());
        mCO.setText(bean.getCo());
        mO3.setText(bean.getO3());
        // Fills up to six index rows in list order. Extra entries fall through the switch, a
        // failing entry is skipped, and a null list is caught by the outer try.
        try {
            List<WeatherIndexBean> index_list = bean.getWeather_index_list();
            int l = index_list.size();
            for (int i = 0; i < l; i++) {
                try {
                    WeatherIndexBean index_bean = index_list.get(i);

                    switch (i) {
                        case 0:
                            index_name1.setText(index_bean.getName());
                            index_brief1.setText(index_bean.getHint());
                            index_advise1.setText(index_bean.getDes());
                            // Util.setText is called with the row's layout as well, on top of the
                            // plain setText above.
                            Util.setText(index_bean.getName(), index_name1, index_layout1);
                            break;
                        case 1:
                            index_name2.setText(index_bean.getName());
                            index_brief2.setText(index_bean.getHint());
                            index_advise2.setText(index_bean.getDes());
                            Util.setText(index_bean.getName(), index_name2, index_layout2);
                            break;
                        case 2:
                            index_name3.setText(index_bean.getName());
                            index_brief3.setText(index_bean.getHint());
                            index_advise3.setText(index_bean.getDes());
                            Util.setText(index_bean.getName(), index_name3, index_layout3);
                            break;
                        case 3:
                            index_name4.setText(index_bean.getName());
                            index_brief4.setText(index_bean.getHint());
                            index_advise4.setText(index_bean.getDes());
                            Util.setText(index_bean.getName(), index_name4, index_layout4);
                            break;
                        case 4:
                            index_name5.setText(index_bean.getName());
                            index_brief5.setText(index_bean.getHint());
                            index_advise5.setText(index_bean.getDes());
                            Util.setText(index_bean.getName(), index_name5, index_layout5);
                            break;
                        case 5:
                            index_name6.setText(index_bean.getName());
                            index_brief6.setText(index_bean.getHint());
                            index_advise6.setText(index_bean.getDes());
                            Util.setText(index_bean.getName(), index_name6, index_layout6);
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Bitmap bmpCenter = null;

    /**
     * Shares a text summary of the weather. It captures the scroll view, writes header, capture
     * and footer as one image to a timestamped file, and adds its path to the bundle. If the
     * capture runs out of memory or returns null, only the text is shared. The progress dialog is
     * closed on both paths before the share screen opens.
     */
    private void doShareAction(WeatherBean bean, ObservableScrollView mScrollView) {
        // Joins city, summary, temperature range, wind, air quality and PM2.5 with Chinese
        // punctuation, then adds the app's share signature.
        String content = bean.getCity_name() + "今天" + bean.getWeather_brief() + "，"
                + bean.getTemp_range() + "，" + bean.getWind_level() + "，空气质量"
                + bean.getAir_quality() + "，" + "PM2.5值" + bean.getPm2_5() + "。 "
                + getString(R.string.share_by_user);

        final Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString("pic_url", "");

        // Creates the screenshot folder under the app storage path if it is missing. mkdir does
        // not create missing parents.
        File file = new File(StorageUtils.getPath(mContext) + "screenshot" + "/");
        if (!file.exists()) {
            file.mkdir();
        }
        // Names each file by the second, so two shares within the same second use the same path.
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String date = format.format(new Date());
        String path = StorageUtils.getPath(mContext) + "screenshot" + "/" + date + ".png";
        ArrayList<Bitmap> bmps = new ArrayList<Bitmap>();
        // OutOfMemoryError is caught so that a long page can still be shared as text.
        try {
            bmpCenter = ScreenShotUtil.getBitmapByScrollView(mScrollView, R.drawable.welcome_bg);
        } catch (OutOfMemoryError e) {
            // 捕捉OOM并处理
            bmpCenter = null;
        }
        if (bmpCenter == null) {
            // 截图失败，只分享文字内容
            if (null != mDialog) {
                mDialog.cancel();
                mDialog.dismiss();
                mDialog = null;
            }
            ShareUtils.GoToShareActivity(mContext, bundle);
        } else {
            // 生成成功
            Bitmap bmpHeader = BitmapFactory.decodeResource(getResources(), R.drawable.share_header);
            Bitmap bmpFooter = BitmapFactory.decodeResource(getResources(), R.drawable.share_footer);

            bmps.add(bmpHeader);
            bmps.add(bmpCenter);
            bmps.add(bmpFooter);

            // The three images are passed to makeJPG in the order header, capture, footer.
            Bitmap shareBmp = ScreenShotUtil.makeJPG(bmps);

            if (shareBmp != null) {
                ScreenShotUtil.savePic(shareBmp, path);
                if (bmpCenter != null && bmpCenter.isRecycled()) {
                    bmpCenter.recycle();
                }

                if (shareBmp != null && shareBmp.isRecycled()) {
                    shareBmp.recycle();
                }
                // pic_path is added only when an image was built. Otherwise the bundle carries
                // only the text and the empty pic_url.
                bundle.putString("pic_path", path);
            }


            if (null != mDialog) {
                mDialog.cancel();
                mDialog.dismiss();
                mDialog = null;
            }
            ShareUtils.GoToShareActivity(mContext, bundle);
        }
    }

    /**
     * Applies one horoscope result to every page. The four ratings replace their star rows, and
     * the six text fields are trimmed. A rating is applied only when it parses to a value from 1
     * to 5; any other value leaves that row as it was.
     */
    private void setAstrologyDataToView(HoroscopeBean bean) {
        // 星座运势尚未加载时不更新
        if (bean == null) {
            return;
        }

        // Goes through mViews, so pages added later get the data only when getCityService calls
        // this method again with the stored bean.
        for (View view : mViews) {
            LinearLayout zhys_layout = (LinearLayout) view.findViewById(R.id.zhys_layout);
            LinearLayout aqys_layout = (LinearLayout) view.findViewById(R.id.aqys_layout);
            LinearLayout gzzk_layout = (LinearLayout) view.findViewById(R.id.gzzk_layout);
            LinearLayout tzlc_layout = (LinearLayout) view.findViewById(R.id.tzlc_layout);

            TextView health_index = (TextView) view.findViewById(R.id.health_index); // 健康指数
            TextView business_index = (TextView) view.findViewById(R.id.business_index); // 商谈指数
            TextView lucky_color = (TextView) view.findViewById(R.id.lucky_color); // 幸运颜色
            TextView lucky_num = (TextView) view.findViewById(R.id.lucky_num); // 幸运数字
            TextView match_astrology = (TextView) view.findViewById(R.id.match_astrology); // 速配星座
            TextView lucky_summary = (TextView) view.findViewById(R.id.lucky_summary); // 综合概述


            // 综合运势
            if (!Util.isEmpty(bean.getZhys())) {
                try {
                    // The rating picks one of five star layouts. For example, "3" inflates
                    // star_layout3 and puts it in place of the row's current children.
                    switch (Integer.parseInt(bean.getZhys())) {
                        case 1:
                            View starView1 = mInflater.inflate(R.layout.star_layout1, null);
                            zhys_layout.removeAllViews();
                            zhys_layout.addView(starView1);
                            break;
                        case 2:
                            View starView2 = mInflater.inflate(R.layout.star_layout2, null);
                            zhys_layout.removeAllViews();
                            zhys_layout.addView(starView2);
                            break;
                        case 3:
                            View starView3 = mInflater.inflate(R.layout.star_layout3, null);
                            zhys_layout.removeAllViews();
                            zhys_layout.addView(starView3);
                            break;
                        case 4:
                            View starView4 = mInflater.inflate(R.layout.star_layout4, null);
                            zhys_layout.removeAllViews();
                            zhys_layout.addView(starView4);
                            break;
                        case 5:
                            View starView5 = mInflater.inflate(R.layout.star_layout5, null);
                            zhys_layout.removeAllViews();
                            zhys_layout.addView(starView5);
                            break;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // 爱情
            if (!Util.isEmpty(bean.getAqys())) {
                try {
                    switch (Integer.parseInt(bean.getAqys())) {
                        case 1:
                            View starView1 = mInflater.inflate(R.layout.star_layout1, null);
                            aqys_layout.removeAllViews();
                            aqys_layout.addView(starView1);
                            break;
                        case 2:
                            View starView2 = mInflater.inflate(R.layout.star_layout2, null);
                            aqys_layout.removeAllViews();
                            aqys_layout.addView(starView2);
                            break;
                        case 3:
                            View starView3 = mInflater.inflate(R.layout.star_layout3, null);
                            aqys_layout.removeAllViews();
                            aqys_layout.addView(starView3);
                            break;
                        case 4:
                            View starView4 = mInflater.inflate(R.layout.star_layout4, null);
                            aqys_layout.removeAllViews();
                            aqys_layout.addView(starView4);
                            break;
                        case 5:
                            View starView5 = mInflater.inflate(R.layout.star_layout5, null);
                            aqys_layout.removeAllViews();
                            aqys_layout.addView(starView5);
                            break;

                    }
                } catch (Exception e) {

                }
            }

            // 工作状况
            if (!Util.isEmpty(bean.getGzzk())) {
                try {
                    switch (Integer.parseInt(bean.getGzzk())) {
                        case 1:
                            View starView1 = mInflater.inflate(R.layout.star_layout1, null);
                            gzzk_layout.removeAllViews();
                            gzzk_layout.addView(starView1);
                            break;
                        case 2:
                            View starView2 = mInflater.inflate(R.layout.star_layout2, null);
                            gzzk_layout.removeAllViews();
                            gzzk_layout.addView(starView2);
                            break;
                        case 3:
                            View starView3 = mInflater.inflate(R.layout.star_layout3, null);
                            gzzk_layout.removeAllViews();
                            gzzk_layout.addView(starView3);
                            break;
                        case 4:
                            View starView4 = mInflater.inflate(R.layout.star_layout4, null);
                            gzzk_layout.removeAllViews();
                            gzzk_layout.addView(starView4);
                            break;
                        case 5:
                            View starView5 = mInflater.inflate(R.layout.star_layout5, null);
                            gzzk_layout.removeAllViews();
                            gzzk_layout.addView(starView5);
                            break;

                    }
                } catch (Exception e) {

                }
            }

            // 投资理财
            if (!Util.isEmpty(bean.getLctz())) {
                try {
                    switch (Integer.parseInt(bean.getLctz())) {
                        case 1:
                            View starView1 = mInflater.inflate(R.layout.star_layout1, null);
                            tzlc_layout.removeAllViews();
                            tzlc_layout.addView(starView1);
                            break;
                        case 2:
                            View starView2 = mInflater.inflate(R.layout.star_layout2, null);
                            tzlc_layout.removeAllViews();
                            tzlc_layout.addView(starView2);
                            break;
                        case 3:
                            View starView3 = mInflater.inflate(R.layout.star_layout3, null);
                            tzlc_layout.removeAllViews();
                            tzlc_layout.addView(starView3);
                            break;
                        case 4:
                            View starView4 = mInflater.inflate(R.layout.star_layout4, null);
                            tzlc_layout.removeAllViews();
                            tzlc_layout.addView(starView4);
                            break;
                        case 5:
                            View starView5 = mInflater.inflate(R.layout.star_layout5, null);
                            tzlc_layout.removeAllViews();
                            tzlc_layout.addView(starView5);
                            break;

                    }
                } catch (Exception e) {

                }
            }

            // Empty values become "". Only the summary is left untrimmed, and &nbsp; is removed
            // from the matching sign text.
            health_index.setText(TextUtils.isEmpty(bean.getJkzs()) ? "" : bean.getJkzs().trim());
            business_index.setText(TextUtils.isEmpty(bean.getStzs()) ? "" : bean.getStzs().trim());
            lucky_color.setText(TextUtils.isEmpty(bean.getXyys()) ? "" : bean.getXyys().trim());
            lucky_num.setText(TextUtils.isEmpty(bean.getXysz()) ? "" : bean.getXysz().trim());
            match_astrology.setText(TextUtils.isEmpty(bean.getSpxz()) ? "" : bean.getSpxz()
                    .replace("&nbsp;", "").trim());
            lucky_summary.setText(TextUtils.isEmpty(bean.getZhgs()) ? "" : bean.getZhgs());
        }
    }

    /**
     * Shows "更新失败" and hides the spinner only on pages that have no data yet. Pages that already
     * show cached or earlier data keep it unchanged.
     */
    private void setFailureDataToView(String city_name) {

        // 判断是否从数据库加载
        if (!mWeatherDBMap.get(city_name)) {
            View view = city_viewMap.get(city_name);
            ProgressBar mProgressBar = (ProgressBar) view
                    .findViewById(R.id.weather_loading_progress);
            TextView mWeatherBrief = (TextView) view.findViewById(R.id.weather_brief);

            mProgressBar.setVisibility(View.GONE);
            mWeatherBrief.setText("更新失败");
        }

    }

    /**
     * getCityService runs on every resume. It builds the pages on the first call and picks up
     * changes from WeatherCityActivity on later ones.
     */
    @Override
    public void onResume() {
        super.onResume();
        getCityService();
    }

    /**
     * Request 0 returns a new sign index from AstrologyActivity. Request 1 returns the page
     * position chosen in WeatherCityActivity. Results that are not RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                // The icon is updated on every page, then the horoscope is reloaded for the new
                // sign and the day currently selected.
                index = data.getIntExtra("index", 0);

                Drawable drawable = getAstrologyDrawable(index);
                for (View view : mViews) {
                    final ImageView astro_img = (ImageView) view.findViewById(R.id.cur_astrology_img);
                    astro_img.setImageDrawable(drawable);
                }

                if (isTodayAstrology) {
                    loadAstrology("");
                } else {
                    loadAstrology("tomorrow");
                }

            } else if (requestCode == 1) {
                // Android delivers the result before onResume, so the page is selected before
                // getCityService rebuilds the adapter for any city changes.
                int position = data.getIntExtra("position", 0);
                mViewPager.setCurrentItem(position);
            }
        }
    }


    /**
     * Maps a sign index to its icon, in the order starting from Aquarius. -1 is treated as 0, and
     * any value outside 0 to 11 returns null.
     */
    private Drawable getAstrologyDrawable(int index) {
        Drawable drawable = null;
        if (index == -1) {
            index = 0;
        }
        switch (index) {
            case 0:
                drawable = getResources().getDrawable(R.drawable.weather_astrology_aquarius_2x);
                break;
            case 1:
                drawable = getResources().getDrawable(R.drawable.weather_astrology_pisces_2x);
                break;
            case 2:
                drawable = getResources().getDrawable(R.drawable.weather_astrology_aries_2x);
                break;
            case 3:
                drawable = getResources().getDrawable(R.drawable.weather_astrology_taurus_2x);
                break;
            case 4:
                drawable = getResources().getDrawable(R.drawable.weather_astrology_gemini_2x);
                break;
            case 5:
                drawable = getResources().getDrawable(R.drawable.weather_astrology_cancer_2x);
                break;
            case 6:
                drawable = getResources().getDrawable(R.drawable.weather_astrology_leo_2x);
                break;
            case 7:
                drawable = getResources().getDrawable(R.drawable.weather_astrology_virgo_2x);
                break;
            case 8:
                drawable = getResources().getDrawable(R.drawable.weather_astrology_libra_2x);
                break;
            case 9:
                drawable = getResources().getDrawable(R.drawable.weather_astrology_scorpio_2x);
                break;
            case 10:
                drawable = getResources().getDrawable(R.drawable.weather_astrology_sagittarius_2x);
                break;
            case 11:
                drawable = getResources().getDrawable(R.drawable.weather_astrology_capricorn_2x);
                break;
        }

        return drawable;
    }

    /**
     * Serves the views in mViews directly. Pages are never recreated, only added to or removed
     * from the pager.
     */
    private class WeatherPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // When the list has shrunk, the position may no longer match the old view, so the
            // object the pager passed in is removed instead.
            if (position < mViews.size()) {
                ((ViewPager) container).removeView(mViews.get(position));
            } else {
                ((ViewPager) container).removeView((View) object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view that still has a parent is only logged and returned, so that adding it twice
            // cannot fail. Any other view is added at child index 0.
            View v = mViews.get(position);
            if (v.getParent() != null) {
                Log.e("debug", "v.getParent():" + v.getParent().getClass().getSimpleName());
            } else {
                ((ViewPager) container).addView(v, 0);
            }
            return v;
        }

    }

    /**
     * Copies one page's scroll offset to every page and stores it in x and y for pages created
     * later and for page changes. On API level 11 and above it fades in the overlays in proportion
     * to the offset. For example, an offset of half the screen height gives alpha 0.5.
     */
    @SuppressLint("NewApi")
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        for (ObservableScrollView scrollView2 : scrollViewList) {
            scrollView2.scrollTo(x, y);
        }
        this.x = x;
        this.y = y;
        if (Build.VERSION.SDK_INT >= 11) {
            for (ImageView mWeatherBg : weather_bgList) {
                mWeatherBg.setAlpha((float) y / Variable.HEIGHT);
            }
        }
    }

    /**
     * 检查星座运势是当日还是次日
     */
    private void checkIsTodayAstrology() {
        // Checks today or tomorrow on every page according to isTodayAstrology.
        for (View view : mViews) {
            RadioButton today_astro = (RadioButton) view.findViewById(R.id.today_astrology);
            RadioButton tomorrow_astro = (RadioButton) view.findViewById(R.id.tomorrow_astrology);
            if (isTodayAstrology) {
                today_astro.setChecked(true);
            } else {
                tomorrow_astro.setChecked(true);
            }
        }

    }

    /**
     * 下载无锡背景(无锡默认位置)
     */
    private void loadBgPic(String imgUrl) {
        // Downloads the background at screen size into the app storage path under the name that
        // getWuxiBg reads back on the next start.
        mDataRequestUtil.downLoad(Util.getImageUrlByWidthHeight(imgUrl, Variable.WIDTH, Variable.HEIGHT),
                StorageUtils.getPath(mContext), Variable.WEATHER_BG_NAME, null, null, null);
    }


    /**
     * 获取天气模块无锡背景
     */
    private Bitmap getWuxiBg() {
        Bitmap bitmap = null;
        // Reads the file stored by loadBgPic. Without it, null is returned and the bitmap field is
        // left unchanged.
        File smapleFile = new File(StorageUtils.getPath(mContext), Variable.WEATHER_BG_NAME);
        if (smapleFile.exists()) {
            InputStream is;
            try {
                is = new FileInputStream(smapleFile);
                // Also stores the bitmap in the field, which initView and createCityWeather read.
                this.bitmap = BaseUtil.getBackgroundResouceBitMap(is);
                bitmap = this.bitmap;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Recycles the cached background bitmap and clears the field once the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
