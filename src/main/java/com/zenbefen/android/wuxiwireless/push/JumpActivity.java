/*
 * Routes an incoming intent to a destination and then closes itself. An "outlink" extra wins.
 * Otherwise "module_id", with the optional "id", is joined into a "module#id" target for
 * WUtil.goWhich. With neither extra it opens MainActivity in a new task.
 */
package com.zenbefen.android.wuxiwireless.push;

import android.content.Intent;
import android.os.Bundle;

import com.zenbefen.android.library.basewx.BaseActivity;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.MainActivity;
import com.zenbefen.android.wuxiwireless.utils.WUtil;

public class JumpActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent=getIntent();
		if(intent!=null){
			String module_id=intent.getStringExtra("module_id");
			String id=intent.getStringExtra("id");
			String outlink=intent.getStringExtra("outlink");
			if(!Util.isEmpty(outlink)){
				//有外链
				WUtil.goWhich(this, null, null, null, outlink);
			}else if(!Util.isEmpty(module_id)){
				// Example: module_id "news" with no id gives "news#"; with id "12" it gives
				// "news#12".
				if(Util.isEmpty(id)){
					//传入module_id
					WUtil.goWhich(this, null, null, null, module_id+"#");
				}else {
					//传入module_id和id
					WUtil.goWhich(this, null, null, null, module_id+"#"+id);
				}
			}else {
				Intent it=new Intent(this,MainActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
			}
		}
		// Reached on every path, including a null intent, so this activity does not stay on
		// screen.
		this.finish();
	}
}
