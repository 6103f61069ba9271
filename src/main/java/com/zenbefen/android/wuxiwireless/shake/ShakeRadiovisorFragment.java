/*
 * Builds the shake-TV home screen: the layout is inflated once, and each of three entry views
 * opens its own activity when tapped.
 */
package com.zenbefen.android.wuxiwireless.shake;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.wuxiwireless.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 摇电视（模块yao）首页：摇电视识别节目、试玩摇奖、中奖记录三个入口
 */
public class ShakeRadiovisorFragment extends BaseFragment {
	/** 领奖流程中打开着的页面（EditOrderActivity、ShowOrderInfoActivity），供相互关闭 */
	public static Map<String, Activity> activity_map = new HashMap<String, Activity>();

	public ShakeRadiovisorFragment() {
	}

	public ShakeRadiovisorFragment(String title) {
		super(title);
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		// open looks up ids inside mContentView, so the layout must be inflated before the three
		// calls below.
		mContentView = inflater.inflate(R.layout.shake_radiovisor_main, null);
		open(R.id.shake_entry_vr, ShakeRadiovisorVPRActivity.class);
		open(R.id.shake_entry_try, ShakeRadiovisorInteractionActivity.class);
		open(R.id.shake_entry_record, ShakeRadiovisorWinRecordActivity.class);
		return mContentView;
	}

	/**
	 * The click listener captures screen, and each tap starts a new activity of that class from
	 * mContext.
	 */
	private void open(int id, final Class<?> screen) {
		mContentView.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, screen));
			}
		});
	}
}
