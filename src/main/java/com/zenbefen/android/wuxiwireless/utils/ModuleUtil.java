/*
 * Maps module ids to small on-screen labels: whether a module gets a footer overlay, which label
 * text (if any) a TextView shows, and which string resource describes a module's content type. All
 * checks are exact string matches, and TextUtils.equals lets a null id simply match nothing.
 */
package com.zenbefen.android.wuxiwireless.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.wuxiwireless.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ModuleUtil {
	/**
	 * 判断是否有 底部 遮盖
	 * @param module
	 * @return
	 */
	public static boolean isFooter(String module){
		// A fresh list is built on every call, and a null or unknown module returns false.
		String[] strs={"live","vod","news","special","tuji"};
		List<String> mList = new ArrayList<String>(Arrays.asList(strs));
		return mList.contains(module);
	}
	public static void getModuleLabModuleText(TextView module_text,String module){
		getModuleLabModuleText(module_text, module, false);
	}
	public static void getModuleLabModuleText(TextView module_text,String module_id,boolean is_nav){
		String lab_text="";
		// live and vod never get a label here, so their TextView is always hidden; news is
		// labelled only when is_nav is true.
		if(!(TextUtils.equals("live", module_id))&&!(TextUtils.equals("vod", module_id))){
			if(TextUtils.equals("special", module_id)){
				lab_text="专题";
			}else if(TextUtils.equals("tuji", module_id)){
				lab_text="图集";
			}else if(TextUtils.equals("newfeature", module_id)){
				lab_text="新功能";
			}else if(TextUtils.equals("news", module_id)&&is_nav){
				lab_text="资讯";
			}
		}
		if(TextUtils.isEmpty(lab_text)){
			module_text.setVisibility(View.GONE);
		}else{
			module_text.setVisibility(View.VISIBLE);
			module_text.setText(lab_text);
		}
	}
	public static int getModuleLabText(String module_id){
		// Unlisted ids return 0. live and vod share one string resource, as do special and news.
		int res=0;
		if(TextUtils.equals("live", module_id)){
			res=R.string.module_lab_text_video;
		}else if(TextUtils.equals("vod", module_id)){
			res=R.string.module_lab_text_video;
		}else if(TextUtils.equals("special", module_id)){
			res=R.string.module_lab_text_alltext;
		}else if(TextUtils.equals("tuji", module_id)){
			res=R.string.module_lab_text_photo;
		}else if(TextUtils.equals("news", module_id)){
			res=R.string.module_lab_text_alltext;
		}
		return res;
	}
	public static void getModuleLabModuleText(String module_id,TextView module_text){
		// Unlike the overload with is_nav, this one also labels live, vod and news. It always sets
		// the text and leaves visibility unchanged, so an unknown id sets empty text on a possibly
		// visible view.
		String lab_text="";
		if(TextUtils.equals("live", module_id)){
			lab_text="直播";
		}else if(TextUtils.equals("vod", module_id)){
			lab_text="视频";
		}else if(TextUtils.equals("special", module_id)){
			lab_text="专题";
		}else if(TextUtils.equals("tuji", module_id)){
			lab_text="图集";
		}else if(TextUtils.equals("newfeature", module_id)){
			lab_text="新功能";
		}else if(TextUtils.equals("news", module_id)){
			lab_text="资讯";
		}
		module_text.setText(lab_text);
	}
}
