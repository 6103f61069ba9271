/*
 * Keeps a horizontal strip of tag views and a pager in step: clicking a tag sets the pager's
 * current item, and each page selection runs checkTag, which marks the matching tag, centres it in
 * the scroll view and then tells the optional listener. setTagAdapter and setViewPagerAdapter both
 * end with checkTag, so the current page is marked whichever of them is called last.
 */
package com.zenbefen.android.widget.tab_viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zenbefen.android.wuxiwireless.R;

/**
 * A strip of tags over a ViewPager: a tag click turns the page, a page turn checks its tag.
 */
public class TagViewPagerLayout2 extends LinearLayout {

	public MyViewPager mViewPager;
	private View mEmptyHeaderView;
	private HorizontalScrollView mTagScrollView;
	private LinearLayout mTagLayout;
	private OnViewPagerScrollListener mOnViewPagerScrollListener;

	public TagViewPagerLayout2(Context context) {
		super(context);
		init(context);
	}

	public TagViewPagerLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.tagviewpager_layout2, this, true);
		mEmptyHeaderView = findViewById(R.id.tag_empty_header);
		mTagScrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
		mTagLayout = (LinearLayout) findViewById(R.id.tag_layout);
		mViewPager = (MyViewPager) findViewById(R.id.viewpager);
		// ViewPager keeps only one listener set this way, so setting another on mViewPager
		// elsewhere stops the tags following the pages.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				checkTag(position);
				if (mOnViewPagerScrollListener != null) {
					mOnViewPagerScrollListener.onPageChangeListener(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	public void hideEmptyHeaderView() {
		mEmptyHeaderView.setVisibility(View.GONE);
	}

	public void setOnViewPagerScrollListener(OnViewPagerScrollListener listener) {
		mOnViewPagerScrollListener = listener;
	}

	/** Puts one tag view from the adapter for each of its items into the strip. */
	public void setTagAdapter(BaseAdapter adapter) {
		// Old tags are dropped first, so a second call replaces the strip.
		mTagLayout.removeAllViews();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			// No view is recycled; child index i is adapter position i, and checkTag treats it as
			// pager page i.
			View tag = adapter.getView(i, null, mTagLayout);
			final int position = i;
			tag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 splits the row equally: four tags in a 400px row get about
			// 100px each.
			if (mWeight) {
				tag.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			mTagLayout.addView(tag);
		}
		checkTag(mViewPager.getCurrentItem());
	}

	public void setViewPagerAdapter(PagerAdapter adapter) {
		mViewPager.setAdapter(adapter);
		checkTag(mViewPager.getCurrentItem());
	}

	public void setCurrentItem(int position) {
		mViewPager.setCurrentItem(position);
	}

	public int getCurrentPisition() {
		return mViewPager.getCurrentItem();
	}

	/** Checks the tag at position, unchecks the others, and scrolls it into the middle of the strip. */
	private void checkTag(int position) {
		int count = mTagLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			View tag = mTagLayout.getChildAt(i);
			if (tag instanceof CompoundButton) {
				((CompoundButton) tag).setChecked(i == position);
			}
			tag.setSelected(i == position);
		}
		// Only a page that has a tag scrolls the strip; extra pages just uncheck every tag.
		if (position < count) {
			View tag = mTagLayout.getChildAt(position);
			// Centring: a 100px tag at left 500 in a 300px scroll view gives 500 - (300 - 100) / 2
			// = 400, so the tag spans 500 to 600 of the visible 400 to 700. Before layout these
			// sizes are 0 and the target is 0.
			mTagScrollView.smoothScrollTo(tag.getLeft() - (mTagScrollView.getWidth() - tag.getWidth()) / 2, 0);
		}
	}

	/**
	 * Told when the pager turns to another page.
	 */
	public interface OnViewPagerScrollListener {
		public void onPageChangeListener(int position);
	}

	private boolean mWeight;

	/** true: the tags share the strip's width equally (set before setTagAdapter). */
	public void setWeight(boolean weight) {
		mWeight = weight;
		// Fill viewport stretches the row to the scroll view's width; without it, weighted tags of
		// width 0 have no room to share.
		mTagScrollView.setFillViewport(weight);
	}
}
