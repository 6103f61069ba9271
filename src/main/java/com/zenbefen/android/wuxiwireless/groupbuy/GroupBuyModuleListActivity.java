/*
 * Fills the content view with GroupBuyFlashFragment(1), whose arguments are the intent's Bundle
 * under extra; a missing extra gives null arguments.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.os.Bundle;

import com.zenbefen.android.library.basewx.BaseActivity;

/**
 * 分类下的商家列表：Bundle "extra"（title、id）作为GroupBuyFlashFragment(1)的参数
 */
public class GroupBuyModuleListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GroupBuyFlashFragment fragment = new GroupBuyFlashFragment(1);
		fragment.setArguments(getIntent().getBundleExtra("extra"));
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}
}
