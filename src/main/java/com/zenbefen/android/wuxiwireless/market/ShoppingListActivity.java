/*
 * Shows a static shopping-list detail screen by setting its layout; it loads no data, and its
 * onDestroy only calls the base class.
 */
package com.zenbefen.android.wuxiwireless.market;

import android.os.Bundle;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.wuxiwireless.R;

/**
 * 购物清单详情页面
 *
 */
public class ShoppingListActivity extends BaseDetailActivity {
	public static final String TAG = "ShoppingListActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_list_detail_layout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
