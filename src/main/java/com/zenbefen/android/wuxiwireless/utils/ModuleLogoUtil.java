/*
 * Chooses the image for a module's icon view. setCustomizeModuleIcon first prefers a fixed icon
 * URL picked by index from Variable.mFixedAppIconList. Failing that, it falls back to the module
 * id: a bundled drawable for life, a remote icon from the module's entry in Variable.mAppMap when
 * Util.isConnected() reports a connection, or a bundled customize_ drawable when offline.
 * setModuleIcon follows the same online/offline split, using a URL the caller passes in and the
 * module_ drawable set. Neither method clears the ImageView when nothing matches, so a view keeps
 * whatever image it last showed.
 */
package com.zenbefen.android.wuxiwireless.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zenbefen.android.library.basewx.bean.ModuleBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.constant.MainModule;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

public class ModuleLogoUtil {
	/**
	 * 定制界面图标显示
	 * @param mContext
	 * @param module
	 * @param icon
	 * @param index   选中图标的下标
	 */
	public static void setCustomizeModuleIcon(Context mContext,String module,ImageView icon,int index){
		// index -1 means no fixed slot, and any other index is used only while it falls inside the
		// fixed list. With three fixed URLs, index 2 loads the third URL, while index 3 skips to
		// the module-id lookup below.
		if(index!=-1&&Variable.mFixedAppIconList.size()>index){ //固定栏目
			String imageurl=Variable.mFixedAppIconList.get(index);
			ImageLoaderUtil.loadingImgWithOutAnim(mContext, imageurl, icon);
		}else {
			// An empty or null module id returns at once and leaves the icon untouched.
			if (TextUtils.isEmpty(module)) {
				return;
			}
			// life is always drawn from a bundled image, online or not, and needs no entry in
			// mAppMap.
			if (TextUtils.equals(module,MainModule.life.toString())) {
				icon.setImageResource(R.drawable.customize_icon_life);
			}else {
				// A module missing from mAppMap gets no icon at all, not even the offline
				// drawable, because the offline table below is reached only through this non-null
				// check.
				ModuleBean module_app=Variable.mAppMap.get(module);
				if(module_app!=null){
					// Online, the icon URL comes from the module bean's getIcon rather than from a
					// local table.
					if(Util.isConnected()){
						ImageLoaderUtil.loadingImgWithOutAnim(mContext, module_app.getIcon(), icon);
					}else {
						// Offline fallback by module id. Ids are matched exactly and
						// case-sensitively, and huigou1/huigou and trafficManage/violate each
						// share one image. An id not listed here leaves the icon as it was.
						if(module.equals("news") ){
							icon.setImageResource(R.drawable.customize_icon_news);
						}else if(module.equals("zhengwu")){
							icon.setImageResource(R.drawable.customize_icon_goverment);
						}else if(module.equals("special")){
							icon.setImageResource(R.drawable.customize_icon_topic);
						}else if(module.equals("live")){
							icon.setImageResource(R.drawable.customize_icon_live);
						}else if(module.equals("vod")){
							icon.setImageResource(R.drawable.customize_icon_vod);
						}else if(module.equals("tuji")){
							icon.setImageResource(R.drawable.customize_icon_photo);
						}else if(module.equals("research")){
							icon.setImageResource(R.drawable.customize_icon_research);
						}else if(module.equals("gongjiao")){
							icon.setImageResource(R.drawable.customize_icon_bus);
						}else if(module.equals("lukuang")){
							icon.setImageResource(R.drawable.customize_icon_lukuang);
						}else if(module.equals("read")){
							icon.setImageResource(R.drawable.customize_icon_reading);
						}else if(module.equals("bloggroup")){
							icon.setImageResource(R.drawable.customize_icon_weibo);
						}else if(module.equals("weather")){
							icon.setImageResource(R.drawable.customize_icon_weather);
						}else if(module.equals("piaowu")){
							icon.setImageResource(R.drawable.customize_icon_ticket);
						}else if(module.equals("contribute")){
							icon.setImageResource(R.drawable.customize_icon_contribute);
						}else if(module.equals("travel")){
							icon.setImageResource(R.drawable.customize_icon_travel);
						}else if(module.equals("publicbicycle")){
							icon.setImageResource(R.drawable.customize_icon_bicycle);
						}else if(module.equals("jifenshangcheng")){
							icon.setImageResource(R.drawable.customize_icon_market);
						}else if(module.equals("supermarket")){
							icon.setImageResource(R.drawable.customize_icon_shangchao);
						}else if(module.equals("huigou1")||module.equals("huigou")){
							icon.setImageResource(R.drawable.customize_icon_huigou);
						}else if(module.equals("4g")){
							icon.setImageResource(R.drawable.customize_icon_4g);
						}else if(module.equals("metro")){
							icon.setImageResource(R.drawable.customize_icon_metro);
						}else if(module.equals("telephone")){
							icon.setImageResource(R.drawable.customize_icon_tel);
						}else if(module.equals("seekhelp")){
							icon.setImageResource(R.drawable.customize_icon_help);
						}else if(module.equals("taxi")){
							icon.setImageResource(R.drawable.customize_icon_taxi);
						}else if(module.equals("lbs")){
							icon.setImageResource(R.drawable.customize_icon_lbs);
						}else if(module.equals("hospital")){
							icon.setImageResource(R.drawable.customize_icon_hospital);
						}else if(module.equals("trafficManage") || module.equals("violate")){
							icon.setImageResource(R.drawable.customize_icon_violation);
						}else if(module.equals("yao")){
							icon.setImageResource(R.drawable.customize_icon_yao);
						}else if(module.equals("lieche")){
							icon.setImageResource(R.drawable.customize_icon_lieche);
						}else if(module.equals("keyun")){
							icon.setImageResource(R.drawable.customize_icon_keyun);
						}else if(module.equals("hangban")){
							icon.setImageResource(R.drawable.customize_icon_hangban);
						}else if(module.equals("yuehui")){
							icon.setImageResource(R.drawable.customize_icon_yuehui);
						}else if(module.equals("yinhang")){
							icon.setImageResource(R.drawable.customize_icon_yinhang);
						}else if(module.equals("price")){
							icon.setImageResource(R.drawable.customize_icon_price);
						}
					}
				}
			}
		}

	}
	/**
	 * 模块图标显示
	 * @param mContext
	 * @param module
	 * @param icon
	 * @param icon_url
	 */
	public static void setModuleIcon(Context mContext,String module_name,String module,ImageView icon,String icon_url){
		// When connected, only icon_url is used and the module id is never read.
		if(Util.isConnected()){
			ImageLoaderUtil.loadingImgWithOutAnim(mContext, icon_url, icon);
		}else {
			// Offline, module must be non-null because equals is called on it directly, with no
			// empty check as in setCustomizeModuleIcon. The ids mirror the customize table but map
			// to module_ drawables, and unknown ids leave the icon unchanged.
			if(module.equals("news") ){
				icon.setImageResource(R.drawable.module_icon_news);
			}else if(module.equals("zhengwu")){
				icon.setImageResource(R.drawable.module_icon_goverment);
			}else if(module.equals("special")){
				icon.setImageResource(R.drawable.module_icon_topic);
			}else if(module.equals("live")){
				icon.setImageResource(R.drawable.module_icon_live);
			}else if(module.equals("vod")){
				icon.setImageResource(R.drawable.module_icon_vod);
			}else if(module.equals("tuji")){
				icon.setImageResource(R.drawable.module_icon_photo);
			}else if(module.equals("research")){
				icon.setImageResource(R.drawable.module_icon_research);
			}else if(module.equals("gongjiao")){
				icon.setImageResource(R.drawable.module_icon_bus);
			}else if(module.equals("lukuang")){
				icon.setImageResource(R.drawable.module_icon_lukuang);
			}else if(module.equals("read")){
				icon.setImageResource(R.drawable.module_icon_reading);
			}else if(module.equals("bloggroup")){
				icon.setImageResource(R.drawable.module_icon_weibo);
			}else if(module.equals("weather")){
				icon.setImageResource(R.drawable.module_icon_weather);
			}else if(module.equals("piaowu")){
				icon.setImageResource(R.drawable.module_icon_ticket);
			}else if(module.equals("contribute")){
				icon.setImageResource(R.drawable.module_icon_contribute);
			}else if(module.equals("travel")){
				icon.setImageResource(R.drawable.module_icon_travel);
			}else if(module.equals("publicbicycle")){
				icon.setImageResource(R.drawable.module_icon_bicycle);
			}else if(module.equals("jifenshangcheng")){
				icon.setImageResource(R.drawable.module_icon_market);
			}else if(module.equals("supermarket")){
				icon.setImageResource(R.drawable.module_icon_shangchao);
			}else if(module.equals("huigou1")||module.equals("huigou")){
				icon.setImageResource(R.drawable.module_icon_huigou);
			}else if(module.equals("4g")){
				icon.setImageResource(R.drawable.module_icon_4g);
			}else if(module.equals("metro")){
				icon.setImageResource(R.drawable.module_icon_metro);
			}else if(module.equals("telephone")){
				icon.setImageResource(R.drawable.module_icon_tel);
			}else if(module.equals("seekhelp")){
				icon.setImageResource(R.drawable.module_icon_help);
			}else if(module.equals("taxi")){
				icon.setImageResource(R.drawable.module_icon_taxi);
			}else if(module.equals("lbs")){
				icon.setImageResource(R.drawable.module_icon_lbs);
			}else if(module.equals("hospital")){
				icon.setImageResource(R.drawable.module_icon_hospital);
			}else if(module.equals("trafficManage") || module.equals("violate")){
				icon.setImageResource(R.drawable.module_icon_trafficmanage);
			}else if(module.equals("yao")){
				icon.setImageResource(R.drawable.module_icon_yao);
			}else if(module.equals("lieche")){
				icon.setImageResource(R.drawable.module_icon_lieche);
			}else if(module.equals("keyun")){
				icon.setImageResource(R.drawable.module_icon_keyun);
			}else if(module.equals("hangban")){
				icon.setImageResource(R.drawable.module_icon_hangban);
			}else if(module.equals("yuehui")){
				icon.setImageResource(R.drawable.module_icon_yuehui);
			}else if(module.equals("yinhang")){
				icon.setImageResource(R.drawable.module_icon_yinhang);
			}else if(module.equals("price")){
				icon.setImageResource(R.drawable.module_icon_price);
			}
	}
}
}
