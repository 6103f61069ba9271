/*
 * Shows an image carousel: a RelativeLayout around an inflated layout that holds a ViewPager, a
 * title TextSwitcher and a row of page indicators. Callers configure it through chained setters
 * such as setImages, setTitles and setPageIndicator, then call show(), which builds the indicators
 * and title row, attaches the adapter and starts auto-scrolling. With more than one image the
 * adapter reports Integer.MAX_VALUE pages, so paging never ends, and every virtual position is
 * reduced modulo the image count before indexing. A java.util.Timer drives auto-scrolling and
 * posts each step to the UI thread, and destoryView stops the timer and releases the adapter,
 * listener and views.
 */
package com.zenbefen.android.library.basewx.slide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zenbefen.android.library.basewx.R;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.slide.transforms.DefaultTransformer;
import com.zenbefen.android.library.basewx.utils.BaseUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.library.basewx.utils.ViewPagerScroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 滑动图片的封装
 *
 */
public class SlideImageView extends RelativeLayout implements ViewPager.OnPageChangeListener
{

    /**
     * 指示器显示位置
     */
    public enum PageIndicatorAlign
    {
        ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL;
    }

    /**
     * Inflated without a parent and then added as the only child, so the root attributes of the
     * layout file are not applied.
     */
    private View slideView;// 包括了viewpager和TextSwitcher
    private SlideViewPager viewPager;// 显示图片的控件，继承了ViewPager
    private ViewGroup indicator_layout;// 图标显示的layout
    private ArrayList<ImageView> mPointViews;// 显示图标的ImageView数组
    private TextSwitcher titleView; // 标题的
    private Context mContext;
    private List<String> titles;// 标题数组
    /**
     * Virtual pager position, which can run far beyond the image count; it is reduced modulo
     * mCount before it indexes titles or indicators.
     */
    private int currentPos = 0;// 当前显示的图片
    /**
     * Milliseconds before the first auto-advance and between later ones; setPageStart does nothing
     * when this is zero or negative.
     */
    private int scollTime = 5000;

    private int width;
    private int height;
    /**
     * 根据显示的style显示不同的标示
     */
    private int indicatorStyle = -1;
    /**
     * 颜色和轮廓
     */
    private String cursor_color = "#2f8dd4";
    private String cursor_color_def = "#f5f5f5";
    /**
     * 是否显示标题
     */
    private boolean showTitle = true;
    private int titleBgRes;
    private int textColor = Color.WHITE;

    /**
     * Image count: it decides whether the adapter repeats, whether the timer starts and whether
     * the indicators show.
     */
    private int mCount;
    private Timer timer;

    /**
     * Each entry may be an Integer resource id or a Drawable; every use checks with instanceof,
     * and initPageIndicator fills it with Drawables.
     */
    private Object[] page_indicatorId;// 0, 和1分别是默认的标识和当前点的标识

    private RelativeLayout titlelayout;

    private ViewPagerAdapter adapter;

    private OnPageSelectListener pageSelectListener;

    // 显示圆点
    public final static int CIRCLEPOINT = 0;
    // 显示短线
    public final static int DASHPOINT = 1;
    // 在下方显示细线
    public final static int UNDERLINEPOINT = 2;

    /**
     * Indicator building and the adapter index these items; setImages fills the list and
     * destoryView clears it.
     */
    private ArrayList<SlideImageViewItem> views;// 下载的视图集合

    /**
     * Width and height are in pixels and are applied to the pager and to each item. The instance
     * is added to Variable.SLIDE_LAYOUT_LIST, which keeps a reference to it.
     */
    public SlideImageView(Context context, int width, int height)
    {
        super(context);
        this.mContext = context;
        this.width = width;
        this.height = height;
        initBaseView();
        Variable.SLIDE_LAYOUT_LIST.add(this);
    }

    @SuppressLint("InflateParams")
    private void initBaseView()
    {
        slideView = LayoutInflater.from(getContext()).inflate(R.layout.slider_image_view, null);
        viewPager = (SlideViewPager) slideView.findViewById(R.id.viewpager);
        titlelayout = (RelativeLayout) slideView.findViewById(R.id.slider_title_layout);
        titleView = (TextSwitcher) slideView.findViewById(R.id.slider_title);
        indicator_layout = (ViewGroup) slideView.findViewById(R.id.indicator_layout);
        viewPager.setLayoutParams(new LayoutParams(width, height));
        // Registers this view for page changes, so onPageSelected keeps the title and indicators
        // in step with swipes and timer ticks.
        viewPager.setOnPageChangeListener(this);
        viewPager.setPageTransformer(true, new DefaultTransformer());
        addView(slideView);
        mPointViews = new ArrayList<ImageView>();
        initTextSwitcher();
        // Runs after viewPager is assigned, because the reflection writes into that pager.
        initViewPagerScroll();
    }

    private void initTextSwitcher()
    {
        if (titleView != null)
        {
            titleView.setFactory(new ViewSwitcher.ViewFactory()
            {
                @Override
                public View makeView()
                {
                    TextView tv = new TextView(getContext());
                    tv.setSingleLine(true);
                    // Each TextView takes textColor when the switcher creates it.
                    tv.setTextColor(textColor);
                    tv.setTextSize(15);
                    tv.setEllipsize(TextUtils.TruncateAt.END);
                    return tv;
                }
            });

            Animation in = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
            Animation out = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);

            titleView.setInAnimation(in);
            titleView.setOutAnimation(out);
        }
    }

    /**
     * 获得ViewPager的控件
     *
     * @return
     */
    public ViewPager getPager()
    {
        return viewPager;
    }

    /**
     * 获得当前的pos
     *
     * @return
     */
    public int getCurrentPos()
    {
        if (viewPager != null && views != null && views.size() > 0)
        {
            // Maps the virtual item to a real index; for example, item 10 with 3 views gives 1.
            return viewPager.getCurrentItem() % views.size();
        }
        return 0;
    }

    /**
     * 设置显示的点或线的位置，左右或者居中
     *
     * @param align
     * @return
     */
    public SlideImageView setPageIndicatorAlign(PageIndicatorAlign align)
    {
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) indicator_layout.getLayoutParams();
        // A value of -1 (RelativeLayout.TRUE) sets a rule and 0 clears it, so exactly one of the
        // three alignments stays active.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? -1 : 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? -1 : 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, align == PageIndicatorAlign.CENTER_HORIZONTAL ? -1 : 0);
        indicator_layout.setLayoutParams(layoutParams);
        return this;
    }

    /**
     * 开始轮播
     *
     * @return
     */
    public SlideImageView setPageStart()
    {
        // Stopping first means repeated calls replace the timer instead of stacking extra timers.
        if (mCount > 1 && scollTime > 0)
        {
            setPageStop();
            if (timer == null)
            {
                timer = new Timer();
                // The first tick comes after scollTime and later ticks follow at that same fixed
                // rate.
                timer.schedule(new MyTimeTask(), scollTime, scollTime);
            }
        }
        return this;
    }

    /**
     * 停止轮播
     *
     * @return
     */
    public SlideImageView setPageStop()
    {
        if (timer != null)
        {
            timer.cancel();
            // Cleared so that the next setPageStart creates a fresh Timer, because a cancelled
            // Timer cannot schedule tasks again.
            timer = null;
        }
        return this;
    }

    public void destoryView()
    {
        // The timer stops before the adapter and views are released; a tick already posted to the
        // UI thread does nothing once views is null.
        setPageStop();
        viewPager.setOnPageChangeListener(null);
        pageSelectListener = null;
        viewPager.setAdapter(null);
        if (views != null)
        {
            views.clear();
            views = null;
        }
    }

    /**
     * 设置滑动时间
     *
     * @param scollTime 默认5000
     * @return
     */
    public SlideImageView setScollTime(int scollTime)
    {
        this.scollTime = scollTime;
        return this;
    }

    public SlideImageView setShowTitle(boolean showTitle)
    {
        this.showTitle = showTitle;
        return this;
    }

    /**
     * 设置标题数据
     *
     * @param titles
     * @return
     */
    public SlideImageView setTitles(List<String> titles)
    {
        this.titles = titles;
        return this;
    }


    /**
     * 初始化图片数据
     *
     * @param mCount
     * @param callback
     * @return
     */
    public SlideImageView setImages(int mCount, LoadImageCallback callback)
    {
        // Must run before show(), because the adapter and indicators read mCount and views. The
        // callback runs synchronously for each index from 0 to mCount-1; since i is below mCount,
        // i % mCount equals i.
        this.mCount = mCount;
        views = new ArrayList<SlideImageViewItem>();
        for (int i = 0; i < mCount; i++)
        {
            SlideImageViewItem slidItem = new SlideImageViewItem(getContext());
            slidItem.setLayoutParams(new LayoutParams(width, height));
            callback.loadImage(i % mCount, slidItem);
            views.add(slidItem);
        }
        return this;
    }

    /**
     * 删除一个view
     *
     * @param view 要删除的view
     * @return
     */
    public SlideImageView removeItemImage(View view)
    {
        if (views != null)
        {
            // After a removal the count and indicators are rebuilt from the list; with one item
            // left, the adapter count drops to 1 and auto-scrolling is not restarted here.
            views.remove(view);
            mCount = views.size();
            initPageIndicator();
        }
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
        return this;
    }

    public ArrayList<SlideImageViewItem> getImages()
    {
        return views;
    }

    /**
     * 设置标识的样式
     *
     * @param indicatorStyle 提供了几个常用的样式
     * @return
     */
    public SlideImageView setPageIndicator(int indicatorStyle, String cursor_color_def, String cursor_color)
    {
        // The colours are parsed with Color.parseColor when indicators are built, so they need a
        // form such as "#2f8dd4"; an unparseable string throws IllegalArgumentException from
        // show() or removeItemImage.
        this.indicatorStyle = indicatorStyle;
        this.cursor_color_def = cursor_color_def;
        this.cursor_color = cursor_color;
        return this;
    }

    /**
     * 调用该方法显示
     */
    public SlideImageView show()
    {
        currentPos = 0;
        // Indicators are built before changPinctureText runs, because that method indexes
        // mPointViews.
        initPageIndicator();
        initTitleLayout();
        adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);
        changPinctureText();
        viewPager.setId(1);
        setPageStart();
        return this;
    }

    /**
     * 是否显示标题
     */
    private void initTitleLayout()
    {
        // When titles show, the indicators move right to share the row; otherwise the title is
        // hidden, the row shrinks and turns transparent, and the indicators are centred.
        if (showTitle && titles != null && titles.size() > 0)
        {
            BaseUtil.setVisibility(titleView, VISIBLE);
            setPageIndicatorAlign(PageIndicatorAlign.ALIGN_PARENT_RIGHT);
        }
        else
        {
            final RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) titlelayout.getLayoutParams();
            par.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            titlelayout.setLayoutParams(par);
            BaseUtil.setVisibility(titleView, GONE);
            titlelayout.setBackgroundColor(Color.TRANSPARENT);
            setPageIndicatorAlign(PageIndicatorAlign.CENTER_HORIZONTAL);
        }
    }

    @Override
    public void setVisibility(int visibility)
    {
        // slideView is null until initBaseView runs, and the call forwards the visibility to the
        // inflated content as well.
        if (slideView != null)
        {
            slideView.setVisibility(visibility);
        }
        super.setVisibility(visibility);
    }

    //通过反射机制修改ViewPager的动画的切换时间，减慢滑动动画
    private void initViewPagerScroll()
    {
        try
        {
            Field mScroller;
            // Reads the private "mScroller" field of the support ViewPager and replaces it with a
            // ViewPagerScroller. If the field is missing or inaccessible, the stack trace is
            // printed and the default scroller stays.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(viewPager.getContext());
            mScroller.set(viewPager, scroller);
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        // Stores the virtual position so that the timer advances from the page now showing,
        // including one the user swiped to.
        currentPos = position;
        changPinctureText();
        if (pageSelectListener != null && views != null)
        {
            // Listeners receive the real image index, not the virtual position.
            pageSelectListener.onPageSelect(position % views.size());
        }
    }

    public void setPageSelectListener(OnPageSelectListener pageSelectListener)
    {
        this.pageSelectListener = pageSelectListener;
    }

    /**
     * Runs on the Timer's own thread, so it casts the constructor's context to Activity to post
     * work to the UI thread; the context must be an Activity.
     */
    private class MyTimeTask extends TimerTask
    {
        @Override
        public void run()
        {
            ((Activity) mContext).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (views != null && views.size() > 0)
                    {
                        // Moves forward one virtual page with smooth scrolling; because the count
                        // is Integer.MAX_VALUE, the modulo wraps the images around.
                        viewPager.setCurrentItem(currentPos + 1, true);
                    }
                }
            });
        }
    }

    /**
     * 初始化指示器的图片
     */
    private void initPageIndicator()
    {
        // Sizes come from Util.toDip: dots are 6 by 6, dashes 15 by 2, and underlines 6 by 1.
        int indicatorwidth = Util.toDip(6);
        int indicatorheight = Util.toDip(6);
        switch (indicatorStyle)
        {
            case CIRCLEPOINT:
                page_indicatorId = new Object[]{SlideIndicatorDrawable.getDotDrawable(Color.parseColor(cursor_color_def)), SlideIndicatorDrawable.getDotDrawable(Color.parseColor(cursor_color))};
                break;
            case DASHPOINT:
                indicatorwidth = Util.toDip(15);
                indicatorheight = Util.toDip(2);
                page_indicatorId = new Object[]{SlideIndicatorDrawable.getLineDrawable(Color.parseColor(cursor_color_def)), SlideIndicatorDrawable.getLineDrawable(Color.parseColor(cursor_color))};
                break;
            case UNDERLINEPOINT:
                indicatorheight = Util.toDip(1);
                page_indicatorId = new Object[]{SlideIndicatorDrawable.getLineDrawable(Color.parseColor(cursor_color_def)), SlideIndicatorDrawable.getLineDrawable(Color.parseColor(cursor_color))};
                break;
            // Any other style, including the unset -1, gets dot drawables, but changPinctureText
            // still hides the indicators when the style is -1.
            default:
                page_indicatorId = new Object[]{SlideIndicatorDrawable.getDotDrawable(Color.parseColor(cursor_color_def)), SlideIndicatorDrawable.getDotDrawable(Color.parseColor(cursor_color))};
                break;

        }
        indicator_layout.removeAllViews();
        mPointViews.clear();
        if (views != null)
        {
            for (int count = 0; count < views.size(); count++)
            {
                ImageView pointView = new ImageView(getContext());
                final LinearLayout.LayoutParams pointpar = new LinearLayout.LayoutParams(indicatorwidth, indicatorheight);
                pointpar.leftMargin = Util.toDip(3);
                pointpar.rightMargin = Util.toDip(3);
                Object page_indicator;
                // Only the first point created starts with the active drawable, which matches
                // currentPos 0 in show().
                if (mPointViews.isEmpty())
                {
                    page_indicator = page_indicatorId[1];
                }
                else
                {
                    page_indicator = page_indicatorId[0];
                }
                if (page_indicator instanceof Integer)
                {
                    pointView.setImageResource((Integer) page_indicator);
                }
                else if (page_indicator instanceof Drawable)
                {
                    pointView.setBackgroundDrawable((Drawable) page_indicator);
                }
                mPointViews.add(pointView);
                indicator_layout.addView(pointView, pointpar);
            }
        }
    }

    /**
     * 根据标题和点是否显示等定制图片的文字
     */
    private void changPinctureText()
    {
        // Reduces the virtual position to the real index and treats negatives and a zero mCount as
        // 0.
        final int pos = mCount == 0 || currentPos % mCount < 0 ? 0 : currentPos % mCount;
        if (titles != null)
        {
            if (titleView != null)
            {
                // A title list shorter than the image list shows an empty title instead of
                // indexing past its end.
                titleView.setText(pos >= titles.size() ? "" : titles.get(pos));
            }
        }
        // Indicators appear only with more than one image and an explicitly chosen style.
        if (mCount > 1 && indicatorStyle != -1)
        {
            BaseUtil.setVisibility(indicator_layout, VISIBLE);
            for (int i = 0; i < mPointViews.size(); i++)
            {
                if (page_indicatorId[1] instanceof Integer)
                {
                    // Each pass sets the active drawable on pos and then skips pos, so after the
                    // loop only pos is active. This relies on mPointViews having mCount entries,
                    // as both are set from the views list.
                    mPointViews.get(pos).setImageResource((Integer) page_indicatorId[1]);
                }
                else if (page_indicatorId[1] instanceof Drawable)
                {
                    mPointViews.get(pos).setBackgroundDrawable((Drawable) page_indicatorId[1]);
                }
                if (pos == i)
                {
                    continue;
                }
                if (page_indicatorId[0] instanceof Integer)
                {
                    mPointViews.get(i).setImageResource((Integer) page_indicatorId[0]);
                }
                else if (page_indicatorId[0] instanceof Drawable)
                {
                    mPointViews.get(i).setBackgroundDrawable((Drawable) page_indicatorId[0]);
                }

            }
        }
        else
        {
            BaseUtil.setVisibility(indicator_layout, GONE);
        }
    }

    private class ViewPagerAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            // A single image, or none, gives a count of 1, so that case neither repeats nor
            // auto-scrolls.
            return mCount > 1 ? Integer.MAX_VALUE : 1;
        }

        /**
         * Pages are left attached, and instantiateItem detaches a view from its old parent before
         * adding it, because one item serves many virtual positions.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return (arg0 == arg1);
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View v = null;
            try
            {
                // For example, position 1000 with 3 views uses index 1. Any exception is printed
                // and null is returned as the key.
                v = views.get(position % views.size());
                if (v.getParent() != null)
                {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
                container.addView(v);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return v;
        }
    }

    public interface OnPageSelectListener
    {
        /**
         * Receives the real image index, from 0 to the image count minus one.
         */
        void onPageSelect(int pos);
    }


    public interface LoadImageCallback
    {

        /**
         * Called once per item, synchronously during setImages, with pos ranging from 0 to the
         * count minus one.
         */
        void loadImage(int pos, SlideImageViewItem imgView);

    }

}
