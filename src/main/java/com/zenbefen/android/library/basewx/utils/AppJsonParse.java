/*
 * Turns server JSON strings into module lists, icon URLs, ad settings and config values.
 * parseModule and getLifeModuleList hand each module array to getModuleData, which also caches
 * every titled module under "m_" plus its module_id. The icon, ad and config parsers return
 * nothing and instead write static fields of Variable or SharedPreferenceService entries, which
 * callers read afterwards. Every image address is built by joining host, dir, filepath and
 * filename from an image object. Parse errors are caught and either ignored or printed, leaving an
 * empty list or partly updated state.
 */
package com.zenbefen.android.library.basewx.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zenbefen.android.library.basewx.MainApplication;
import com.zenbefen.android.library.basewx.bean.CustomAdBean;
import com.zenbefen.android.library.basewx.bean.LifeModuleBean;
import com.zenbefen.android.library.basewx.bean.ModuleBean;
import com.zenbefen.android.library.basewx.bean.YoudaoAdBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.file.SharedPreferenceService;
import com.zenbefen.android.library.basewx.interfaces.AdDownLoadListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppJsonParse {


	public static List<ModuleBean> parseModule(String data) {
        // Empty or null input returns null, but invalid JSON or a missing "module" key returns an
        // empty list, so callers must handle both.
        List<ModuleBean> list = null;
		if (TextUtils.isEmpty(data)) {
			return list;
		}
        list = new ArrayList<>();
		try {
			JSONObject dObj = new JSONObject(data);
			// getString turns a JSON array value into its JSON text, which getModuleData then
			// parses again as an array.
			String module_s = dObj.getString("module");
			list.addAll(getModuleData(module_s, MainApplication.getInstance()));
		} catch (Exception e) {
            list.clear();
		}
		return list;
	}

    /**
     * 方法描述：解析固定模块图标
     * @param data
     * 返回类型：void
     */
    public static void parseFixedModuleIcon(String data) {
        if (TextUtils.isEmpty(data))
            return;

        // The shared list is cleared before parsing, so malformed data leaves it empty; empty
        // input returns earlier and keeps the old icons.
        Variable.mFixedAppIconList.clear();

        List<String> list = new ArrayList<>();
        try {
            JSONObject dObj = new JSONObject(data);
            JSONArray event_icon_a = dObj.getJSONArray("event_icon");
            int len = event_icon_a.length();
            for (int index = 0; index < len; index++) {
                JSONObject itemObj = event_icon_a.getJSONObject(index);
                {
                    JSONObject imgObj = itemObj.getJSONObject("icon");
                    StringBuilder sb = new StringBuilder();
                    // The parts are joined with no separator: host "h/", dir "d/", filepath "p/"
                    // and filename "f.png" give "h/d/p/f.png". Any slashes must therefore come
                    // from the data itself.
                    sb.append(JsonUtil.parseJsonBykey(imgObj, "host")).append(JsonUtil.parseJsonBykey(imgObj, "dir")).append(JsonUtil.parseJsonBykey(imgObj, "filepath")).append(JsonUtil.parseJsonBykey(imgObj, "filename"));
                    list.add(sb.toString());
                }
            }
        } catch (Exception e) {
            // A failure at any entry discards the icons gathered so far, so the result is all or
            // nothing.
            list.clear();
        }

        Variable.mFixedAppIconList.addAll(list);
    }

    /**
     * 方法描述：解析生活模块列表
     * @param data
     * @return
     * 返回类型：ArrayList<LifeModuleBean>
     */
    public static ArrayList<LifeModuleBean> getLifeModuleList(String data) {
        ArrayList<LifeModuleBean> moduleList = null;
		if (TextUtils.isEmpty(data)) {
			return moduleList;
		}
        moduleList = new ArrayList<>();
		try {
			JSONObject obj = new JSONObject(data);
			JSONArray module_a = obj.getJSONArray("module");
			int len = module_a.length();
			for (int index = 0; index < len; index++) {
				JSONObject itemObj = module_a.getJSONObject(index);

                LifeModuleBean lifeModuleBean = new LifeModuleBean();
                lifeModuleBean.setName(JsonUtil.parseJsonBykey(itemObj, "name"));

                // A missing "modules" field only leaves this entry's modules unset; the entry is
                // still added with its name.
                try {
                    lifeModuleBean.setModules(getModuleData(itemObj.getString("modules"), MainApplication.getInstance()));
                } catch (Exception e) {
                }

                moduleList.add(lifeModuleBean);
			}
		} catch (Exception e) {
            e.printStackTrace();
            // Invalid JSON, a missing "module" array or a non-object entry empties the whole list.
            moduleList.clear();
		}
		return moduleList;
	}

    /**
     * 方法描述：解析模块数据
     * @param data
     * @param mContext
     * @return
     * 返回类型：List<ModuleBean>
     */
	public static List<ModuleBean> getModuleData(String data, Context mContext) {
        // Never returns null; data that is not a valid array yields an empty list.
        List<ModuleBean> moduleList = new ArrayList<>();
        SharedPreferenceService mSharedPreferenceService = SharedPreferenceService.getInstance(mContext);
		try {
			JSONArray obj = new JSONArray(data);
			int len = obj.length();
			for (int index = 0; index < len; index++) {
				JSONObject itemObj = obj.getJSONObject(index);
                ModuleBean moduleBean = new ModuleBean();
                moduleBean.setId(JsonUtil.parseJsonBykey(itemObj, "id"));
                moduleBean.setTitle(JsonUtil.parseJsonBykey(itemObj, "name"));
                moduleBean.setModule_id(JsonUtil.parseJsonBykey(itemObj, "module_id"));
                moduleBean.setType(JsonUtil.parseJsonBykey(itemObj, "type"));
                moduleBean.setOutlink(JsonUtil.parseJsonBykey(itemObj, "url"));
                moduleBean.setIs_new_module(JsonUtil.parseJsonBykey(itemObj, "is_new_module"));
                moduleBean.setIs_open(JsonUtil.parseJsonBykey(itemObj, "is_open"));

				// Each icon object is optional and has its own try, so a missing one leaves only
				// that icon unset. Force is set again by each icon that is present, so the last
				// present one of icon, icon1 and icon2 decides it.
				try {
					StringBuilder sb = new StringBuilder();
					JSONObject imgObj = itemObj.getJSONObject("icon");
					moduleBean.setForce(JsonUtil.parseJsonBykey(imgObj, "force"));
					sb.append(JsonUtil.parseJsonBykey(imgObj, "host")).append(JsonUtil.parseJsonBykey(imgObj, "dir")).append(JsonUtil.parseJsonBykey(imgObj, "filepath")).append(JsonUtil.parseJsonBykey(imgObj, "filename"));
                    moduleBean.setIcon(sb.toString());
				} catch (Exception e) {
				}

				try {
					StringBuilder sb = new StringBuilder();
					JSONObject imgObj = itemObj.getJSONObject("icon1");
					moduleBean.setForce(JsonUtil.parseJsonBykey(imgObj, "force"));
					sb.append(JsonUtil.parseJsonBykey(imgObj, "host")).append(JsonUtil.parseJsonBykey(imgObj, "dir")).append(JsonUtil.parseJsonBykey(imgObj, "filepath")).append(JsonUtil.parseJsonBykey(imgObj, "filename"));
                    moduleBean.setIcon1(sb.toString());
				} catch (Exception e) {
				}

				try {
					StringBuilder sb = new StringBuilder();
					JSONObject imgObj = itemObj.getJSONObject("icon2");
					moduleBean.setForce(JsonUtil.parseJsonBykey(imgObj, "force"));
					sb.append(JsonUtil.parseJsonBykey(imgObj, "host")).append(JsonUtil.parseJsonBykey(imgObj, "dir")).append(JsonUtil.parseJsonBykey(imgObj, "filepath")).append(JsonUtil.parseJsonBykey(imgObj, "filename"));
                    moduleBean.setIcon2(sb.toString());
				} catch (Exception e) {
				}

                moduleList.add(moduleBean);

                // Titles are cached under "m_" plus module_id; module_id "12" gives key "m_12".
                // Entries missing either value are still listed but not cached.
                if (!TextUtils.isEmpty(moduleBean.getModule_id()) && !TextUtils.isEmpty(moduleBean.getTitle())) {
                    mSharedPreferenceService.put("m_" + moduleBean.getModule_id(), moduleBean.getTitle());
                }

            }
		} catch (Exception e) {
            // A failure at a later entry clears the modules already parsed, but titles already
            // written to preferences stay.
            moduleList.clear();
        }
        return moduleList;
	}

    /**
     * 方法描述：解析广告数据
     * @param data
     * 返回类型：void
     */
	public static void parseAd(String data, final AdDownLoadListener mAdDownLoadListener) {
		try {
			JSONObject dObj = new JSONObject(data);
            {
                // If "ad_out" is absent, ad_outObj is null. The out-of-app ad bean is only
                // replaced when is_ad converts to true; otherwise the previous bean is kept.
                JSONObject ad_outObj = (dObj.has("ad_out")) ? dObj.getJSONObject("ad_out") : null;
                String is_ad = JsonUtil.parseJsonBykey(ad_outObj, "is_ad");
                if (ConvertUtils.toBoolean(is_ad)) {
                    String android = JsonUtil.parseJsonBykey(ad_outObj, "android");
                    // The "android" value is read as a string and deserialized; the anonymous
                    // TypeToken subclass carries the target type.
                    Variable.YD_AD_BEAN = JSONUtils.fromJson(android, new TypeToken<YoudaoAdBean>() {
                    });
                }
            }

            JSONObject adObj = (dObj.has("ad")) ? dObj.getJSONObject("ad") : null;

            try {
                // This step has its own try, so a missing "ad" object or a malformed pull-down
                // entry skips only this step and leaves PULL_DOWN_AD unchanged.
                JSONObject jsonObject = (adObj.has("pull_down_adv")) ? adObj.getJSONObject("pull_down_adv") : null;
                if (jsonObject != null) {
                    JSONObject pulladObj = jsonObject.getJSONObject("material");
                    StringBuilder sb = new StringBuilder();
                    sb.append(JsonUtil.parseJsonBykey(pulladObj, "host"))
                            .append(JsonUtil.parseJsonBykey(pulladObj, "dir"))
                            .append(JsonUtil.parseJsonBykey(pulladObj, "filepath"))
                            .append(JsonUtil.parseJsonBykey(pulladObj, "filename"));
                    Variable.PULL_DOWN_AD = sb.toString();
                }
            } catch (Exception e) {
            }

            JSONObject beObj = null;
			try {
                // beObj stays null when "ad" or "before" is missing.
                beObj = (adObj.has("before")) ? adObj.getJSONObject("before") : null;
            } catch (Exception e) {
            }

            JSONObject imgObj = null;
            try {
                // imgObj stays null when "before" or "image" is missing, and that sends control to
                // the empty-image branch below.
                imgObj = (beObj.has("image")) ? beObj.getJSONObject("image") : null;
            } catch (Exception e) {
            }

			/*
             * 图像数据
             */
            if (imgObj != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(JsonUtil.parseJsonBykey(imgObj, "host")).append(JsonUtil.parseJsonBykey(imgObj, "dir")).append(JsonUtil.parseJsonBykey(imgObj, "filepath")).append(JsonUtil.parseJsonBykey(imgObj, "filename"));
                Variable.adimg = sb.toString();
            } else {
                // The image is reset so that an ad image from an earlier parse is not kept once
                // the data has none.
                Variable.adimg = "";
            }

            // Timing and display flags come from the "before" object, and a new CustomAdBean
            // replaces the previous one each time this point is reached.
            Variable.adforce = JsonUtil.parseJsonBykey(beObj, "force");
            Variable.adtime = JsonUtil.parseJsonBykey(beObj, "time");
            Variable.is_over = JsonUtil.parseJsonBykey(beObj, "is_over");
            Variable.forceShowAdImage = JsonUtil.parseJsonBykey(beObj, "forceShowAdImage");

            Variable.adBean = new CustomAdBean();
            Variable.adBean.setAd_id(JsonUtil.parseJsonBykey(beObj, "ad_id"));
            Variable.adBean.setAd_title(JsonUtil.parseJsonBykey(beObj, "title"));
            Variable.adBean.setAd_brief(JsonUtil.parseJsonBykey(beObj, "brief"));
            Variable.adBean.setImptracker(JsonUtil.parseJsonBykey(beObj, "imptracker"));
            Variable.adBean.setClktracker(JsonUtil.parseJsonBykey(beObj, "clktracker"));
            Variable.adBean.setAd_outlink(JsonUtil.parseJsonBykey(beObj, "link"));

		} catch (Exception e) {
            // An exception stops the remaining assignments, but the caching below still runs with
            // whatever Variable holds, which may include values from an earlier call.
            e.printStackTrace();
		}

        SharedPreferenceService mSharedPreferenceService = SharedPreferenceService.getInstance(MainApplication.getInstance());

		// 缓存广告数据
        if (Util.isEmpty(Variable.adimg))
			Variable.adimg = "";
        // Image, time and over flag are written to preferences every time; the bean is stored as
        // JSON only when one exists.
        mSharedPreferenceService.put("AD_IMG", Variable.adimg);
        mSharedPreferenceService.put("AD_TIME", Variable.adtime);
        mSharedPreferenceService.put("AD_ISOVER", Variable.is_over);
        if (Variable.adBean != null) {
            String adBean = JSONHelper.getJsonFromObject(Variable.adBean);
            mSharedPreferenceService.put("AD_BEAN", adBean);
        }

        // The listener is notified after caching, whether or not parsing succeeded.
        if (mAdDownLoadListener != null)
            mAdDownLoadListener.onNext();
	}

    /**
     * 方法描述：解析config配置文件
     * @param data
     * 返回类型：void
     */
    public static void parseConfig(String data) {
        SharedPreferenceService sf = SharedPreferenceService.getInstance(MainApplication.getInstance());
        // The event link and tip are reset first, so empty data or a config with no event clears
        // them. WEBURL is written only when a "config" object exists.
        sf.put("APP_EVENT_OUTLINK","");
        sf.put("APP_EVENT_TIPS","");
        if(TextUtils.isEmpty(data))
            return;

        try {
            JSONObject dObj = new JSONObject(data);
            JSONObject configJ = (dObj.has("config")) ? dObj.getJSONObject("config") : null;
            if (configJ == null)
                return;

            String weburl = JsonUtil.parseJsonBykey(configJ, "weburl");
            sf.put("WEBURL", weburl);

            try {
                // The event values are read from config.event.yao; if either level is missing, the
                // reset values written at the start remain.
                JSONObject eventJ = configJ.getJSONObject("event");
                JSONObject yaoJ = eventJ.getJSONObject("yao");
                sf.put("APP_EVENT_OUTLINK",JsonUtil.parseJsonBykey(yaoJ, "outlink"));
                sf.put("APP_EVENT_TIPS",JsonUtil.parseJsonBykey(yaoJ, "tip"));
            } catch (Exception e) {
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
