/*
 * Base fragment that builds a RelativeLayout once per instance, with subclass content and a
 * HogeActionBar on top, and returns that same layout from every onCreateView. Subclasses supply
 * the content through getContentView, choose its placement through isBelowActionBar, and set up
 * the bar in initActionBar, which runs after both views are added.
 */
package com.zenbefen.android.library.basewx.actionbar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class HogeActionBarFragment extends Fragment implements
		HogeActionBar.OnMenuClickListener {
	private final int ACTIONBAR_ID = 1;
	protected HogeActionBar actionBar;
	protected RelativeLayout layout = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is built only on the first call; later calls reuse it, so the view state
		// survives when the view is recreated.
		if (layout == null) {
			layout = new RelativeLayout(getActivity());
			layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			actionBar = new HogeActionBar(getActivity(), null);
			actionBar.setMenuClickListener(this);
			actionBar.setId(ACTIONBAR_ID);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			if (isBelowActionBar()) {
				lp.addRule(RelativeLayout.BELOW, this.ACTIONBAR_ID);
			}
			// Content goes in before the action bar, so the bar draws over it.
			layout.addView(getContentView(inflater), lp);
			layout.addView(actionBar);
			initActionBar();
		}
		// 复用已创建的layout时先从旧的父容器中移除
		ViewGroup parent = (ViewGroup) layout.getParent();
		// Android refuses to add a view that still has a parent, so returning the old layout
		// without this removal would fail when the fragment's view is attached again.
		if (parent != null) {
			parent.removeView(layout);
		}
		return layout;
	}

	/**
	 * 初始化actionbar
	 */
	protected void initActionBar() {
	}

	/**
	 * 初始化内容layout
	 */
	protected View getContentView(LayoutInflater inflater) {
		return null;
	}

	/**
	 * 是否在actionbar的下方
	 */
	protected boolean isBelowActionBar() {
		return true;
	}

	@Override
	public void onMenuClick(int mid, View v) {
	}

	/**
	 * findviewbyid
	 */
	protected View findViewById(int id) {
		// Searches this fragment's own layout, which covers both the content and the action bar.
		return layout.findViewById(id);
	}

}
