/*
 * Hosts three group-buy tabs and swaps a child fragment into the content frame for the tab that is
 * tapped. getContentView inflates the layout, fills the injected fields and hides the action bar.
 * It copies the "module_id" argument into a static field on GroupBuyApi, where other group-buy
 * code can read it. It then wires one shared listener to all three tab buttons and clicks the home
 * tab, so the first child appears. Child fragments are cached per tab in fragmentMap, and onDetach
 * clears the inherited child fragment manager field by reflection.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.groupbuy.util.GroupBuyApi;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupBuyFragment extends BaseFragment {

	@InjectByName
	private LinearLayout groupbuy_home_btn, groupbuy_flash_btn, groupbuy_mine_btn;
	@InjectByName
	private ImageView groupbuy_home_img, groupbuy_flash_img, groupbuy_mine_img;
	@InjectByName
	private TextView groupbuy_home_text, groupbuy_flash_text, groupbuy_mine_text;
	@InjectByName
	private FrameLayout groupbuy_content;
	@InjectByName
	private View divider;
	/**
	 * Both lists are filled in home, flash, mine order, matching mTabBg and mTabClicked, so one
	 * index i addresses all four.
	 */
	private List<TextView> mTabTexts = null;
	private List<ImageView> mTabImgs = null;
	/**
	 * Passed to GroupBuyFlashFragment only when the flash tab's fragment is first built.
	 */
	private final int GROUPBUY_SHOP = 0x00;
	private int[] mTabBg = { R.drawable.groupbuy_home_tab_2x, R.drawable.groupbuy_flash_tab_2x, R.drawable.groupbuy_mine_tab_2x };

	private int[] mTabClicked = { R.drawable.groupbuy_home_tab_active_2x, R.drawable.groupbuy_flash_tab_active_2x, R.drawable.groupbuy_mine_tab_active_2x };

	/**
	 * Keys are the tab index as a string ("0", "1", "2"), and each holds the fragment last shown
	 * for that tab, so returning to a tab reuses that instance.
	 */
	private Map<String, Fragment> fragmentMap;

	public GroupBuyFragment() {
		fragmentMap = new HashMap<String, Fragment>();
	}

	public GroupBuyFragment(String contentId) {
		super(contentId);
		fragmentMap = new HashMap<String, Fragment>();
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		mContentView = (RelativeLayout) inflater.inflate(R.layout.groupbuy_layout, null);
		// Must run before initViews and setListeners, which dereference the injected fields.
		Injection.init(this, mContentView);
		actionBar.setVisibility(View.GONE);
		// getArguments() must return a Bundle here, or this line throws; the value is static, so
		// it stays shared after this fragment is gone.
		GroupBuyApi.module_id = getArguments().getString("module_id");
		initViews();
		setListeners();
		// Runs after setListeners so the listener handles it; because index starts at -1, this
		// first click is never skipped.
		groupbuy_home_btn.performClick();
		return mContentView;
	}

	@Override
	protected boolean isBelowActionBar() {
		return true;
	}

	private void initViews() {
		mTabImgs = new ArrayList<ImageView>();
		mTabImgs.add(groupbuy_home_img);
		mTabImgs.add(groupbuy_flash_img);
		mTabImgs.add(groupbuy_mine_img);

		mTabTexts = new ArrayList<TextView>();
		mTabTexts.add(groupbuy_home_text);
		mTabTexts.add(groupbuy_flash_text);
		mTabTexts.add(groupbuy_mine_text);
	}

	private void setListeners() {
		TabClickListener mTabClickListener = new TabClickListener();
		groupbuy_home_btn.setOnClickListener(mTabClickListener);
		groupbuy_flash_btn.setOnClickListener(mTabClickListener);
		groupbuy_mine_btn.setOnClickListener(mTabClickListener);
	}

	private class TabClickListener implements View.OnClickListener {
		/**
		 * Remembers the selected tab; -1 means none yet.
		 */
		private int index = -1;

		@Override
		public void onClick(View v) {
			int tempIndex = 0;
			if (v == GroupBuyFragment.this.groupbuy_home_btn) {
				tempIndex = 0;
			} else if (v == GroupBuyFragment.this.groupbuy_flash_btn) {
				tempIndex = 1;
			} else if (v == GroupBuyFragment.this.groupbuy_mine_btn) {
				tempIndex = 2;
			} else {
				return;
			}
			// Tapping the tab that is already selected does nothing, so its child fragment is not
			// replaced again.
			if (tempIndex == index) {
				return;
			}

			index = tempIndex;
			// The bound 3 matches the sizes of the two lists and two drawable arrays.
			for (int i = 0; i < 3; i++) {
				if (i == index) {
					// The selected tab gets the active text color and drawable, and the others are
					// reset to the inactive pair.
					mTabTexts.get(i).setTextColor(Color.parseColor("#23AEE6"));
					mTabImgs.get(i).setImageResource(mTabClicked[i]);
				} else {
					mTabTexts.get(i).setTextColor(Color.parseColor("#888888"));
					mTabImgs.get(i).setImageResource(mTabBg[i]);
				}
			}

			// index + "" turns, for example, 1 into the key "1".
			if (fragmentMap.get(index + "") != null) {
				replaceFragment(fragmentMap.get(index + ""), index + "");
			} else {
				switch (index) {
				case 1:
					//限时抢
					replaceFragment(new GroupBuyFlashFragment(GROUPBUY_SHOP), index + "");
					break;
				case 2:
					replaceFragment(new GroupBuyMineFragment(), index + "");
					break;

				// Covers index 0, the home tab.
				default:
					replaceFragment(new GroupBuyHomeFragment(), index + "");
					break;
				}
			}

		}
	}

	private void replaceFragment(Fragment mFragment, String fragmentTag) {

		// Cached before the transaction, so a reused fragment is stored again under the same key.
		fragmentMap.put(fragmentTag, mFragment);

		FragmentManager mFragMgr = getChildFragmentManager();
		FragmentTransaction mFragTrans = mFragMgr.beginTransaction();
		// replace removes whatever child currently sits in groupbuy_content; commit() schedules
		// the transaction rather than running it at once.
		mFragTrans.replace(R.id.groupbuy_content, mFragment);
		mFragTrans.commit();
	}

	@Override
	public void left2Right() {
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// After the base detach, the support Fragment's private mChildFragmentManager is set
			// to null, so the old child manager is no longer held by this fragment.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			// If the field is missing or inaccessible, the checked exception is rethrown unchecked
			// and detaching fails.
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

}
