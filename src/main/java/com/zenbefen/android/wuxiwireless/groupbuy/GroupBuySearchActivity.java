/*
 * Puts a new GroupBuySearchMianFragment in android.R.id.content, replacing any fragment already
 * there.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.os.Bundle;

import com.zenbefen.android.library.basewx.BaseActivity;

/**
 * 团购搜索：显示GroupBuySearchMianFragment
 */
public class GroupBuySearchActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, new GroupBuySearchMianFragment()).commit();
	}
}
