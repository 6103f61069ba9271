/*
 * Parses a JSON array string into VodBean objects, copying each object's string fields. Each image
 * address is built by joining host, dir, filepath and filename from the nested indexpic object. A
 * list is returned in every case: if the outer array fails to parse, it holds the beans read
 * before the failure, possibly none.
 */
package com.zenbefen.android.wuxiwireless.vod;

import com.zenbefen.android.library.basewx.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VodJsonUtil {
	
	public static List<VodBean>  getVodColumnList(String data){
		List<VodBean> list = new ArrayList<VodBean>();
		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				VodBean bean = new VodBean();
				JSONObject obj = array.getJSONObject(i);
				bean.setId(JsonUtil.parseJsonBykey(obj, "id"));
				bean.setName(JsonUtil.parseJsonBykey(obj, "name"));
				bean.setLinkUrl(JsonUtil.parseJsonBykey(obj, "linkurl"));
				bean.setTitle(JsonUtil.parseJsonBykey(obj, "title"));
				bean.setModule_id(JsonUtil.parseJsonBykey(obj, "module_id"));
				bean.setIs_audio(JsonUtil.parseJsonBykey(obj, "is_audio"));
				// A missing or malformed indexpic leaves the image unset, but the bean is still
				// added.
				try {
					JSONObject img_obj = new JSONObject(JsonUtil.parseJsonBykey(obj, "indexpic"));
					bean.setIndexPic(JsonUtil.parseJsonBykey(img_obj, "host") + JsonUtil.parseJsonBykey(img_obj, "dir")
							+ JsonUtil.parseJsonBykey(img_obj, "filepath") + JsonUtil.parseJsonBykey(img_obj, "filename"));
				} catch (Exception e) {
				}

				list.add(bean);
			}
		} catch (Exception e) {
			// A malformed array or element stops the loop, and the beans parsed before it are
			// kept.
			e.printStackTrace();
		}
		return list;
	}
}
