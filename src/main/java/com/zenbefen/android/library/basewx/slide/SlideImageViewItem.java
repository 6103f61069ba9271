/*
 * Wraps one ImageView in a RelativeLayout so it fills the whole item and is center-cropped,
 * letting an image of any aspect ratio cover the area. Both constructors store the context and run
 * the same setup, and callers load images through getImageView.
 */
package com.zenbefen.android.library.basewx.slide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 轮播图中的单个图片项，图片铺满并居中裁剪
 */
public class SlideImageViewItem extends RelativeLayout {
    private Context mContext;
    private ImageView imageView;
    private View suspend_line;
    private TextView suspend_title;
    private TextView suspend_date;
    private View slider_suspend_view;

    public SlideImageViewItem(Context context) {
        super(context);
        // initView builds its child from mContext, so the context must be stored before that call.
        mContext = context;
        initView();
    }

    public SlideImageViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        imageView = new ImageView(mContext, null);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        this.addView(imageView, new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // CENTER_CROP scales uniformly until both sides cover the view; a 400x200 image in a
        // 200x200 item stays at scale 1 and loses 100 px on each side.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public View getSlider_suspend_view() {
        return slider_suspend_view;
    }

    public TextView getSuspend_date() {
        return suspend_date;
    }

    public View getSuspend_line() {
        return suspend_line;
    }

    public TextView getSuspend_title() {
        return suspend_title;
    }
}
