/*
 * Shows five full-screen guide images in a swipeable pager and closes itself when the user drags
 * on from the last page or taps it. Both exits go through goBack. On a first launch that did not
 * come from settings, goBack clears the shared first-open flag and opens the main screen through
 * an intent action built from the package name and main type.
 */
package com.zenbefen.android.wuxiwireless.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenbefen.android.library.basewx.BaseActivity;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.live.MyPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity2 extends BaseActivity {

    /**
     * Filled by setItems with one ImageView per entry of guide_imgs, in the same order.
     */
    private List<View> views;
    private ViewPager mPager;

    private int guide_imgs[] = {
            R.drawable.guide_1,
            R.drawable.guide_2,
            R.drawable.guide_3,
            R.drawable.guide_4,
            R.drawable.guide_5,
    };

    /**
     * Page position from the most recent onPageScrolled call, checked when a drag begins.
     */
    private int last = 0;

    /**
     * True when the launching intent carries IS_FROM_SETTINGS; goBack then only finishes and never
     * opens the main screen.
     */
    private boolean isSettings = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_guide);
        isSettings = getIntent().getBooleanExtra("IS_FROM_SETTINGS", false);
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                last = arg0;
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // State 1 is ViewPager.SCROLL_STATE_DRAGGING, so a drag that starts while the last
                // reported position is the final page (index 4) leaves the guide.
                if (last == guide_imgs.length - 1 && arg0 == 1) {
                    goBack();
                }
            }
        });

        // Must run before the next statement, because views stays null until setItems builds it.
        setItems();

        views.get(guide_imgs.length - 1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });

    }

    @Override
    public void left2Right() {
    }

    @Override
    public void goBack() {
        if (!isSettings && Variable.IS_FIRST_OPEN) {
            Variable.IS_FIRST_OPEN = false;
            go2Main();
        }
        // Runs even when go2Main swallowed an exception, so the guide closes either way.
        finish();
    }

    private void setItems() {
        views = new ArrayList<View>();
        // One params object, sized to the full Variable.WIDTH by Variable.HEIGHT, is shared by
        // every page.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(Variable.WIDTH, Variable.HEIGHT);
        for (int i = 0; i < guide_imgs.length; i++) {
            ImageView view = new ImageView(mContext);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoaderUtil.loadingImg(mContext, guide_imgs[i], view);
            view.setLayoutParams(params1);
            views.add(view);
        }

        mPager.setAdapter(new MyPagerAdapter(views));
        mPager.setCurrentItem(0);
    }

    private void go2Main() {
        try {
            Util.showStausBar(mContext);
            // Any exception here, such as no activity matching this action, is swallowed; the
            // caller's finish still closes the guide.
            Intent intent = new Intent(Variable.PACKAGE_NAME + ".maintype." + Variable.MAIN_TYPE);
            startActivity(intent);
            finish();
        } catch (Exception e) {
        }
    }
}
