/*
 * Hosts the animated guide. A SurfaceGuideView fills one layout, and a separate view is placed
 * over the button that CircleView draws, so a tap there opens the main screen once the animation
 * has set SurfaceGuideView.isGuideFinished. Going back on a first launch also clears the
 * first-open flag and opens the main screen.
 */
package com.zenbefen.android.wuxiwireless.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenbefen.android.library.basewx.BaseActivity;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.guide.view.SurfaceGuideView;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;

public class GuideActivity3 extends BaseActivity {

    @InjectByName
    private RelativeLayout guide3_surface_layout;
    @InjectByName
    private View guide3_open;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_layout_3);

        // Runs before the annotated fields are first read on the lines below.
        Injection.init(this);

        guide3_surface_layout.addView(new SurfaceGuideView(this), new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        RelativeLayout.LayoutParams openpar = (RelativeLayout.LayoutParams) guide3_open.getLayoutParams();
        // Places guide3_open over the drawn button, which spans about 0.35–0.65 of the width and
        // 0.812–0.869 of the height. For example, 1080×1920 gives 327×109 px with a 1559 px top
        // margin.
        openpar.width = (int) (Variable.WIDTH * 0.65 - Variable.WIDTH * 0.347);
        openpar.height = (int) (Variable.HEIGHT * 0.869 - Variable.HEIGHT * 0.812);
        openpar.setMargins(0, (int) (Variable.HEIGHT * 0.812), 0, 0);
        guide3_open.setLayoutParams(openpar);

        guide3_open.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps do nothing until CircleView.drawOpen has faded the button in fully and set
                // the flag.
                if (SurfaceGuideView.isGuideFinished) {
                    go2Main();
                }
            }
        });
    }

    @Override
    public void left2Right() {
    }

    @Override
    public void goBack() {
        if (Variable.IS_FIRST_OPEN) {
            Variable.IS_FIRST_OPEN = false;
            go2Main();
        }
        super.goBack();
    }

    private void go2Main() {
        try {
            Util.showStausBar(mContext);
            Intent intent = new Intent(Variable.PACKAGE_NAME + ".maintype." + Variable.MAIN_TYPE);
            startActivity(intent);
            finish();
        } catch (Exception e) {
        }
    }
}
