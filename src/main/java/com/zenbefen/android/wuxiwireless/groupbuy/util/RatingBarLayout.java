/*
 * Shows a row of star images for a rating and can let the user pick a rating by tapping.
 * setStarsToView rebuilds every star from curnum and starnum whenever the rating changes. All
 * stars share the single LayoutParams built by setStarsLayoutParams, so size and spacing changes
 * appear only after the next rebuild.
 */
package com.zenbefen.android.wuxiwireless.groupbuy.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

public class RatingBarLayout extends LinearLayout{

    public RatingBarLayout(Context context) {
        this(context, null);
    }

    public RatingBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
	public RatingBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private Context context;

    private OnStarClickListener mOnStarClickListener;
    // 当前星星数量(整数的时候不要改范围大小！)
    private float curnum = 1;
    // 总星星数量
    private int starnum = 5;
    // 星星大小
    private int size = Util.toDip(15);
    // 空星之间距离
    private int space = Util.toDip(2);
    private LayoutParams par;

    private void initView(Context context) {
        this.context = context;
        setOrientation(HORIZONTAL);
        // par must exist before setStarsToView adds stars with it, so it is built first.
        setStarsLayoutParams(size, space);
        setStarsToView();
    }

    /**
     * 设置空星间距样式
     */
    public void setStarsLayoutParams(int size, int space) {
        // Only replaces par; stars already shown keep the old params until setCurNum or a tap
        // rebuilds the row.
        this.size = size;
        this.space = space;
        par = new LayoutParams(size, size);
        par.setMargins(0, 0, space, 0);
    }

    /**
     * 设置当前星星数量
     */
    public void setCurNum(float num) {
        // Any float is accepted without clamping: values above starnum fill every star, and values
        // at or below 0 leave all stars empty.
        this.curnum = num;
        setStarsToView();
    }

    /**
     * 添加星星点击监听
     */
    public void setmOnStarClickListener(OnStarClickListener mOnStarClickListener) {
        this.mOnStarClickListener = mOnStarClickListener;
    }

    /**
     * 将星星View加入该布局
     */
    private void setStarsToView() {
        // Rebuilding from scratch keeps stars from piling up across updates; the addView calls
        // below request the new layout.
        removeAllViewsInLayout();
        // With curnum 3.5, hasHalf is true, stars 1 to 3 are full, star 4 (3 + 1) is half and star
        // 5 is empty. With 3.0, stars 4 and 5 are empty. Any fraction, even 3.1, shows a half
        // star.
        boolean hasHalf = curnum - (int) curnum > 0;
        for (int i = 1; i < starnum + 1; i++) {
            ImageView star = new ImageView(context);
            if (i <= curnum) {// 该位置应放实星
                star.setImageResource(R.drawable.groupbuy_star_1);
            } else if (hasHalf && (i == (int) curnum + 1)) {// 该位置应放半星
                star.setImageResource(R.drawable.groupbuy_star_2);
            } else {// 该位置应放空星
                star.setImageResource(R.drawable.groupbuy_star_0);
            }
            // The 1-based position is stored as the tag so the click code knows which star was
            // tapped.
            star.setTag(i);
            star.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Without a listener, a tap does nothing: the rating neither changes nor
                    // redraws. With one, the listener is told first, then the row is rebuilt at
                    // the whole-star rating k, which drops any half star.
                    if (mOnStarClickListener != null) {
                        int k = (Integer) v.getTag();
                        mOnStarClickListener.click(v, k);
                        curnum = k;
                        setStarsToView();
                    }
                }
            });
            addView(star, par);
        }
    }

    public interface OnStarClickListener {
        public void click(View v, int k);
    }
    

}
