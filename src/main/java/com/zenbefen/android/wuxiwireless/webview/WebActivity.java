/*
 * Activity that shows a single WebFragment for a URL passed in the intent extras, along with an
 * optional title and ad bean. The back key first steps back through the web history and only
 * leaves the activity once there is nothing left to go back to.
 */
package com.zenbefen.android.wuxiwireless.webview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zenbefen.android.library.basewx.BaseActivity;
import com.zenbefen.android.library.basewx.bean.CustomAdBean;

public class WebActivity extends BaseActivity {

    private String outlink;
    private String title;
    private CustomAdBean adBean;
    private WebFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        outlink = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        adBean = (CustomAdBean) getIntent().getSerializableExtra("ad_bean");

        // Without a "url" extra no fragment is added, so mFragment stays null and back calls
        // goBack directly.
        if (!TextUtils.isEmpty(outlink)) {
            mFragment = new WebFragment(title, outlink, "flag", adBean);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mFragment).commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always reported as consumed. Every other key goes to the base class.
        boolean b = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFragment != null) {
                if (mFragment.canGoBack()) {
                    mFragment.webGoBack();
                } else {
                    goBack();
                }
            } else {
                goBack();
            }
        } else {
            b = super.onKeyDown(keyCode, event);
        }

        return b;
    }

    /**
     * Overridden with an empty body, so the base class version of this hook does not run here.
     */
    @Override
    public void left2Right() {

    }
}
