/*
 * Hosts three child pages, news, photos and video, in a ViewPager under a three-button radio bar,
 * and keeps bar and pager in step in both directions. Checking a button restyles the bar through
 * changeLayout and moves the pager; swiping calls changeLayout with the new position, which checks
 * the matching button. changeLayout(0) runs at view creation so the first tab starts highlighted.
 */
package com.zenbefen.android.wuxiwireless.news;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.photo.PhotoFragment;
import com.zenbefen.android.wuxiwireless.vod.VodFragment;

import java.util.ArrayList;
import java.util.List;

public class InformationFragment extends BaseFragment {

	private RadioGroup mRadioLayout;
	private RadioButton mNewsLayoutTv;
	private RadioButton mTujiLayoutTv;
	private RadioButton mVodLayoutTv;
	private ViewPager mViewPager;

	/**
	 * List order fixes page indexes: 0 news, 1 photos, 2 video, the same indexes used by the radio
	 * switch and by changeLayout.
	 */
	private List<Fragment> fragmentList = new ArrayList<>();

	public InformationFragment(String fromId) {
		super(fromId);
	}
	
	public InformationFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.info_layout, null);
		initViews();
		setListener();
		changeLayout(0);
		return mContentView;
	}

	private void initViews() {
		mRadioLayout = (RadioGroup) mContentView
				.findViewById(R.id.info_top_radiogroup);
		mNewsLayoutTv = (RadioButton) mContentView
				.findViewById(R.id.info_top_news_tv);
		mTujiLayoutTv = (RadioButton) mContentView
				.findViewById(R.id.info_top_tuji_tv);
		mVodLayoutTv = (RadioButton) mContentView
				.findViewById(R.id.info_top_vod_tv);
		// Below API 11 the left and right buttons get alternate backgrounds; the middle button
		// keeps its default.
		if (Build.VERSION.SDK_INT < 11) {
			mNewsLayoutTv.setBackgroundResource(R.drawable.info_top_left_bg_2);

			mVodLayoutTv.setBackgroundResource(R.drawable.info_top_right_bg_2);
		}

		mViewPager = (ViewPager) mContentView.findViewById(R.id.view_pager);
		addFragmentForViewPager();
		FragmentManager fm = getActivity().getSupportFragmentManager();
		// The adapter holds this same list, so the pages are those added just above.
		mViewPager.setAdapter(new MyPagerAdapter(fm, fragmentList));

	}

	private void setListener() {
		mRadioLayout
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.info_top_news_tv:
							changeLayout(0);
							mViewPager.setCurrentItem(0);
							break;
						case R.id.info_top_tuji_tv:
							changeLayout(1);
							mViewPager.setCurrentItem(1);
							break;
						case R.id.info_top_vod_tv:
							changeLayout(2);
							mViewPager.setCurrentItem(2);
							break;
						}
					}
				});
		// setChecked inside changeLayout can fire the radio listener, which calls changeLayout
		// again and sets the pager to the index it already shows; the repeat only sets the same
		// state again.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				changeLayout(position);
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
	 * The selected button gets the main colour and is checked, the other two turn white and
	 * unchecked; positions outside 0 to 2 change nothing.
	 */
	private void changeLayout(int position) {
		switch (position) {
		case 0:
			mNewsLayoutTv.setTextColor(getResources().getColor(
					R.color.main_color));
			mTujiLayoutTv.setTextColor(Color.WHITE);
			mVodLayoutTv.setTextColor(Color.WHITE);
			mNewsLayoutTv.setChecked(true);
			mVodLayoutTv.setChecked(false);
			mTujiLayoutTv.setChecked(false);
			break;
		case 1:
			mNewsLayoutTv.setChecked(false);
			mTujiLayoutTv.setTextColor(getResources().getColor(
					R.color.main_color));
			mVodLayoutTv.setTextColor(Color.WHITE);
			mNewsLayoutTv.setTextColor(Color.WHITE);
			mTujiLayoutTv.setChecked(true);
			mVodLayoutTv.setChecked(false);
			break;
		case 2:
			mVodLayoutTv.setTextColor(getResources()
					.getColor(R.color.main_color));
			mTujiLayoutTv.setTextColor(Color.WHITE);
			mNewsLayoutTv.setTextColor(Color.WHITE);
			mVodLayoutTv.setChecked(true);
			mTujiLayoutTv.setChecked(false);
			mNewsLayoutTv.setChecked(false);
			break;
		default:
			break;
		}
	}

	/**
	 * 为viewPager添加sonFragment
	 */
	private void addFragmentForViewPager() {
		fragmentList.add(new NewsFragment(false));
		fragmentList.add(new PhotoFragment(false));
		fragmentList.add(new VodFragment(false));
	}

	class MyPagerAdapter extends FragmentStatePagerAdapter {

		private List<Fragment> fragmentList;

		public MyPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		/**
		 * Because super is not called, the base class neither removes these fragments nor saves
		 * their state, so each page keeps its views once created.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// pages are kept instead of being destroyed
		}

		@Override
		public Fragment getItem(int position) {
			Log.i("info", "getItem()被执行");
			// An empty list returns null, but getCount then reports 0, so the pager has no
			// position to request.
			if (fragmentList == null || fragmentList.size() == 0) {
				return null;
			} else {
				return fragmentList.get(position);
			}
		}

		@Override
		public int getCount() {
			return fragmentList == null ? 0 : fragmentList.size();
		}
	}

}
