/*
 * Each list is copied into its own OtherAdapter and shown in a four-column grid; taps only move
 * items between the two adapters, and storage changes when goBack deletes every stored channel and
 * saves both adapters' lists. Reset instead deletes the stored channels at once and rebuilds both
 * adapters from the default lists.
 */
package com.zenbefen.android.wuxiwireless.life;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.ChannelItem;
import com.zenbefen.android.library.basewx.bean.ModuleBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.ConvertUtils;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.views.draggrid.ChannelManage;
import com.zenbefen.android.wuxiwireless.views.draggrid.OtherAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * "定制" screen of the life tab: picks which modules the home module card shows (the user
 * channels of ChannelManage). A tap on a chosen module moves it to the other modules and back;
 * modules with is_open "1" stay fixed. The lists are saved when the screen is left; the reset
 * menu restores the defaults.
 */
public class LifeSortActivity extends BaseDetailActivity {

	private static final int MENU_RESET = 104;
	/**
	 * Passed to both the grids and the adapters, so one value governs the column count of each.
	 */
	private static final int COLUMN_NUM = 4;

	private GridView mUserGridView, mOtherGridView;
	private OtherAdapter mUserAdapter, mOtherAdapter;
	private ChannelManage mChannelManage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.life_sort_layout);
		mUserGridView = (GridView) findViewById(R.id.userGridView);
		mOtherGridView = (GridView) findViewById(R.id.otherGridView);
		mUserGridView.setNumColumns(COLUMN_NUM);
		mOtherGridView.setNumColumns(COLUMN_NUM);

		mChannelManage = ChannelManage.getManage(fdb);
		mChannelManage.setDefaultOtherChannels();
		// Copies, so that editing never changes ChannelManage's default lists.
		setData(new ArrayList<ChannelItem>(mChannelManage.getUserChannel()),
				new ArrayList<ChannelItem>(mChannelManage.getOtherChannel()));
		setListeners();
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("定制");
		TextView reset = new TextView(this);
		reset.setText(R.string.life_sort_reset);
		reset.setTextSize(17);
		reset.setGravity(Gravity.CENTER_VERTICAL);
		reset.setPadding(0, 0, Util.toDip(14), 0);
		// The colour resource is read as a string and parsed, so it must hold a value
		// Color.parseColor accepts.
		reset.setTextColor(Color.parseColor(getString(R.color.navbar_header_text_color)));
		actionBar.addMenu(MENU_RESET, reset, true);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		if (mid == MENU_RESET) {
			// Stored choices are dropped and the default lists shown again.
			mChannelManage.deleteAllChannel();
			ChannelManage.setDefaultUserChannels();
			mChannelManage.setDefaultOtherChannels();
			// Fresh copies go into fresh adapters, so moves made before the reset are dropped.
			setData(new ArrayList<ChannelItem>(ChannelManage.defaultUserChannels),
					new ArrayList<ChannelItem>(ChannelManage.defaultOtherChannels));
		}
	}

	private void setData(List<ChannelItem> userList, List<ChannelItem> otherList) {
		mUserAdapter = new OtherAdapter(this, userList, COLUMN_NUM);
		mUserAdapter.resetList();
		mUserGridView.setAdapter(mUserAdapter);
		mOtherAdapter = new OtherAdapter(this, otherList, COLUMN_NUM);
		mOtherAdapter.resetList();
		mOtherGridView.setAdapter(mOtherAdapter);
	}

	private void setListeners() {
		mUserGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChannelItem item = mUserAdapter.getItem(position);
				// Filler cells and fixed modules ignore taps; the other grid checks only for
				// filler cells.
				if (ConvertUtils.toBoolean(item.isNull()) || isFixed(item)) {
					return;
				}
				// The item is read before removal, then the same object is handed to the other
				// adapter.
				mUserAdapter.setRemove(position);
				mUserAdapter.remove();
				mOtherAdapter.addItem(item);
			}
		});
		mOtherGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChannelItem item = mOtherAdapter.getItem(position);
				if (ConvertUtils.toBoolean(item.isNull())) {
					return;
				}
				mOtherAdapter.setRemove(position);
				mOtherAdapter.remove();
				mUserAdapter.addItem(item);
			}
		});
	}

	/**
	 * is_open "1" 的模块不可编辑，ChannelManage 总把它们放在最前
	 */
	private boolean isFixed(ChannelItem item) {
		// A module id missing from Variable.mAppMap counts as editable.
		ModuleBean bean = Variable.mAppMap.get(item.getModule_id());
		return bean != null && "1".equals(bean.getIs_open());
	}

	@Override
	public void goBack() {
		// Both lists are stored anew, without the filler cells, in their shown order.
		mChannelManage.deleteAllChannel();
		mChannelManage.saveUserChannel(mUserAdapter.getChannnelLst());
		mChannelManage.saveOtherChannel(mOtherAdapter.getChannnelLst());
		super.goBack();
	}
}
