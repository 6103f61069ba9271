/*
 * Reads "name" and "id" from the intent, passes the name to the MobileFragment constructor and the
 * id as a fragment argument, and puts the fragment in the activity's content area.
 */
package com.zenbefen.android.wuxiwireless.mobile;

import android.os.Bundle;

import com.zenbefen.android.library.basewx.BaseActivity;

/**
 * Hosts a MobileFragment for one sub-category: the "id" extra is the category whose children it
 * lists, the "name" extra its title.
 */
public class MobileActivity extends BaseActivity {

	private MobileFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragment = new MobileFragment(getIntent().getStringExtra("name"));
		Bundle bundle = new Bundle();
		bundle.putString("id", getIntent().getStringExtra("id"));
		mFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mFragment).commit();
	}
}
