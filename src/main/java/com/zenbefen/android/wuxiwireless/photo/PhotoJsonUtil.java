/*
 * Parses gallery-list and gallery-detail JSON into PhotoBean lists. Neither method throws: a
 * malformed top level returns an empty list, and a failure at element i keeps the beans added
 * before it. Image URLs are built by joining host, dir, filepath and filename from a nested
 * object.
 */
package com.zenbefen.android.wuxiwireless.photo;

import android.text.TextUtils;

import com.zenbefen.android.library.basewx.utils.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoJsonUtil {

	/**
	 * 获取图集列表
	 * */
	public static ArrayList<PhotoBean> getPhotoList(String result){
		ArrayList<PhotoBean> items = new ArrayList<PhotoBean>();
		try {
			JSONArray jsonArray = new JSONArray(result);
			items = new ArrayList<PhotoBean>();
			// Each array element becomes one bean carrying id, image URL, title and child count.
			for(int i=0; i<jsonArray.length(); i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				PhotoBean item = new PhotoBean();
				item.setId(JsonUtil.parseJsonBykey(jsonObject, "id"));
				try{
					// This inner try means a missing or non-object indexpic leaves the image unset
					// but keeps the item.
					if(!TextUtils.isEmpty(JsonUtil.parseJsonBykey(jsonObject, "indexpic"))){
						JSONObject json = jsonObject.getJSONObject("indexpic");
						item.setIndexpic(JsonUtil.parseJsonBykey(json, "host")
								+JsonUtil.parseJsonBykey(json, "dir")
								+JsonUtil.parseJsonBykey(json, "filepath")
								+JsonUtil.parseJsonBykey(json, "filename"));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				item.setTitle(JsonUtil.parseJsonBykey(jsonObject, "title"));
				item.setChild_num(JsonUtil.parseJsonBykey(jsonObject, "child_num"));
				
				items.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}
	
	
	/**
	 * 获取图集详情数据
	 * */
	public static ArrayList<PhotoBean> getPhotoBean(String result){
		ArrayList<PhotoBean> items = new ArrayList<PhotoBean>();
		try {
			// Only the first element of the top-level array is read; its "tuji_pics" array holds
			// one entry per picture.
			JSONObject jsonObject = new JSONArray(result).getJSONObject(0);
			JSONArray jsonArray = jsonObject.getJSONArray("tuji_pics");
			items = new ArrayList<PhotoBean>();
			for(int i=0; i<jsonArray.length(); i++){
				JSONObject json = jsonArray.getJSONObject(i);
				PhotoBean item = new PhotoBean();
				// Each picture also gets content_url set to the gallery's content_url, "#", and
				// the picture id; for example "page" and "7" give "page#7".
				item.setBrief(JsonUtil.parseJsonBykey(json, "brief"));
				try{
					if(!TextUtils.isEmpty(JsonUtil.parseJsonBykey(json, "pic"))){
						JSONObject js = json.getJSONObject("pic");
						item.setIndexpic(JsonUtil.parseJsonBykey(js, "host")
								+JsonUtil.parseJsonBykey(js, "dir")
								+JsonUtil.parseJsonBykey(js, "filepath")
								+JsonUtil.parseJsonBykey(js, "filename"));
					}
				}catch(Exception e){e.printStackTrace();}
				//多个图集id
				item.setContent_url(JsonUtil.parseJsonBykey(jsonObject, "content_url")
						+"#"+JsonUtil.parseJsonBykey(json, "id"));
				items.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}
	 
}
