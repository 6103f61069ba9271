/*
 * Shows a screen with one button that starts whatever activity handles the action made from the
 * package name plus ".STARTEWM". Going back closes the screen with a fade-in and
 * slide-out-to-right animation.
 */
package com.zenbefen.android.wuxiwireless.pub_module;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.wuxiwireless.R;

public class EwmActivity extends BaseDetailActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ewm);
		initViews();
	}
	
	private void initViews(){
		Button startEwmBtn = (Button) findViewById(R.id.start_ewm_btn);
		startEwmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// The action is built at run time from the package name, so the intent reaches
				// only a component with a filter for this exact action.
				intent.setAction(mContext.getPackageName()+".STARTEWM");
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle(R.string.setting_erweima);
	}
	
	@Override
	public void goBack(){
		finish();
		overridePendingTransition(R.anim.anim_fade_in, R.anim.slide_out_right);
	}
}
