/*
 * Base class for detail pages that keep the action bar which BaseActivity hides. onCreate runs the
 * shared setup, shows the bar and styles it with a background, back icon and title color, text
 * size and divider color; clicking the back icon calls goBack.
 */
package com.zenbefen.android.library.basewx;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zenbefen.android.library.basewx.actionbar.HogeActionBar;
import com.zenbefen.android.library.basewx.common.Variable;

public abstract class BaseDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        actionBar.setVisibility(View.VISIBLE);
        initActionBar();
        Variable.ACTIVITY_LIST.add(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Passes true where BaseActivity passes false.
        setContentView(layoutResID, true);
    }

    public void setTitle(String title) {
        // An empty or null title is ignored and the previous title stays.
        if (!TextUtils.isEmpty(title)) {
            actionBar.setTitle(title);
        }
    }

    @Override
    public void setTitle(int rid) {
        // Throws Resources.NotFoundException for an unknown id.
        actionBar.setTitle(getResources().getString(rid));
    }

    public void initActionBar() {
        actionBar.setBackgroundResource(R.color.navbar_bg);
        actionBar.setActionView(R.drawable.navbar_icon_back_3x);

        actionBar.setTitleTextSize(20);
        // The color resources are read as strings for Color.parseColor, which throws
        // IllegalArgumentException if the text is not a color it can parse.
        actionBar.setTitleColor(Color.parseColor(getString(R.color.navbar_header_text_color)));
        actionBar.setDividerColor(Color.parseColor(getString(R.color.navbar_line_color)));
    }

    @Override
    public void onMenuClick(int mid, View v) {
        switch (mid) {
        // The back icon closes the page with goBack's slide-out-right transition.
        case HogeActionBar.ACTIONBAR_ICON: // 返回按钮
            goBack();
            break;

        default:
            break;
        }
    }
}
