/*
 * Shows a single module fragment full screen, built by WUtil.getModuleNormal from the "module_id"
 * extra and the preference stored under "m_" plus that id. The id goes in as a fragment argument
 * and the "index" extra as its column bar index; fragments can swap the content through
 * changeBaseFragment. A null fragment ends the screen through goBack, and swipe gestures are
 * forwarded to the current fragment.
 */
package com.zenbefen.android.wuxiwireless;

import android.os.Bundle;
import android.view.KeyEvent;

import com.zenbefen.android.library.basewx.BaseActivity;
import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.wuxiwireless.utils.WUtil;
import com.umeng.analytics.MobclickAgent;

public class ModuleActivity extends BaseActivity {
	
	private BaseFragment mFragment;
	/**
	 * Column bar index from the "index" extra, default 0, applied to every fragment shown.
	 */
	private int index;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		String module_id = getIntent().getStringExtra("module_id");
		index = getIntent().getIntExtra("index", 0);
		mFragment = getFragment(module_id);
		if (mFragment != null) {
			Bundle bundle = new Bundle();
			bundle.putString("module_id", module_id);
			mFragment.setArguments(bundle);
		}
		go2Fragment(mFragment);
	}
	
	@Override
	public void changeBaseFragment(BaseFragment fragment, String module_id) {
		// With no fragment supplied, one is rebuilt from the id, but without the module_id
		// argument set in onCreate.
		if (fragment == null) {
			mFragment = getFragment(module_id);
		} else {
			mFragment = fragment;
		}
		go2Fragment(mFragment);
	}
	
	public void go2Fragment(BaseFragment fragment) {
		if (fragment != null) {
			fragment.setColumnBarIndex(index);
			// Replacing android.R.id.content swaps the previous module fragment out instead of
			// stacking it.
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
		} else {
			goBack();
		}
	}

	public BaseFragment getFragment(String module_id) {
		BaseFragment fragment = WUtil.getModuleNormal(module_id, mSharedPreferenceService.get("m_"+module_id, null));
		return fragment;
	}

	@Override
	public void left2Right() {
		if (mFragment != null) {
			mFragment.left2Right();
		}
	}

	@Override
	public void right2Left() {
		if (mFragment != null) {
			mFragment.right2Left();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back always leaves through goBack, and the key is reported as unhandled.
			goBack();
		}
		return false;
	}
}
