/*
 * Base activity that puts a RelativeLayout around the whole screen and places a HogeActionBar in
 * it, then sends every setContentView call into that layout, below the bar unless told otherwise.
 * onCreate must run before any setContentView call, because the overloads add to the layout it
 * creates. Tapping the bar's icon finishes the activity.
 */
package com.zenbefen.android.library.basewx.actionbar;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;

public class HogeActionBarActivity extends FragmentActivity implements
        HogeActionBar.OnMenuClickListener {

	/**
	 * Fixed view id for the action bar, so content can be placed with RelativeLayout.BELOW
	 * relative to it.
	 */
	private final int ACTIONBAR_ID = 1;
	protected HogeActionBar actionBar;
	protected RelativeLayout layout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout = new RelativeLayout(this);

		// Calls super directly because this class's own setContentView overloads add into layout
		// instead of replacing the window content.
		super.setContentView(layout);

		actionBar = new HogeActionBar(this, null);
		actionBar.setMenuClickListener(this);
		actionBar.setId(ACTIONBAR_ID);
		layout.addView(actionBar);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		setContentView(layoutResID, true);
	}

	public void setContentView(int layoutResID, boolean isBelowActionBar) {
		// Inflating with a null parent drops the root's layout_ attributes; the MATCH_PARENT
		// params set below take their place.
		View v = getLayoutInflater().inflate(layoutResID, null);
		setContentView(v, isBelowActionBar);
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, true);
	}

	/**
	 * Each call adds another view and keeps what was there before, so calling it twice stacks both
	 * contents.
	 */
	public void setContentView(View view, boolean isBelowActionBar) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		if (isBelowActionBar) {
			lp.addRule(RelativeLayout.BELOW, ACTIONBAR_ID);
		}
		// 内容插在最底层,actionbar保持在上面
		layout.addView(view, 0, lp);
		
	}
	
	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		// Only the icon id is handled, by closing the activity; all other ids are ignored.
		case HogeActionBar.ACTIONBAR_ICON:
			finish();
			break;
		default:
			break;
		}
	}

}
