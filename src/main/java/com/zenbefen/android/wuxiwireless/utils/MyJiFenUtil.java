/*
 * Turns the points-history JSON into beans. parseMyjiFen walks a top-level array of groups, each
 * with a dateline and a nested lists array that parseMyJiFenItem turns into item beans. Each
 * item's optional icon object goes through parsePic, which assembles one image URL. An error in a
 * group's lists or an item's icon is caught and printed, so that group or item is still kept with
 * the field unset. Malformed top-level JSON is thrown to the caller.
 */
package com.zenbefen.android.wuxiwireless.utils;

import android.text.TextUtils;

import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.wuxiwireless.bean.MyJiFenBean;
import com.zenbefen.android.wuxiwireless.bean.MyJiFenItemBean;
import com.zenbefen.android.wuxiwireless.bean.PicBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyJiFenUtil {

	public static ArrayList<MyJiFenBean> parseMyjiFen(String json) throws Exception {
		// Stays null, not an empty list, when json is empty or the array has no elements, so
		// callers must check for null.
		ArrayList<MyJiFenBean> declist=null;
		if (!TextUtils.isEmpty(json)) {
			JSONArray json_arr = new JSONArray(json);
			if (json_arr != null && json_arr.length() != 0) {
				declist = new ArrayList<MyJiFenBean>();
				for (int i = 0; i < json_arr.length(); i++) {
					JSONObject obj = json_arr.getJSONObject(i);
					if (obj != null) {
						MyJiFenBean jfBean = new MyJiFenBean();

						jfBean.setDateline(JsonUtil.parseJsonBykey(obj, "dateline"));
						
						try {
							// lists holds a nested JSON array as a string. If it is missing or
							// cannot be parsed, the exception is printed and this group is added
							// without lists.
							String lists = JsonUtil.parseJsonBykey(obj, "lists");
							ArrayList<MyJiFenItemBean> liststr = parseMyJiFenItem(lists);
							jfBean.setLists(liststr);
						} catch (Exception e) {
							e.printStackTrace();
						}
						declist.add(jfBean);
					}
				}
			}
		}
		return declist;
	}

	
	public static ArrayList<MyJiFenItemBean> parseMyJiFenItem(String json) throws Exception {
		ArrayList<MyJiFenItemBean> declist=null;
		// Invalid JSON throws here, and parseMyjiFen catches it around its call. As above, an
		// empty array yields null rather than an empty list.
		JSONArray json_arr = new JSONArray(json);

		if (json_arr != null && json_arr.length() != 0) {
			declist = new ArrayList<MyJiFenItemBean>();
			int ilength=json_arr.length();
			for (int i = 0; i < ilength; i++) {
				JSONObject obj = json_arr.getJSONObject(i);

				if (obj != null) {
					MyJiFenItemBean iBean = new MyJiFenItemBean();
					iBean.setTitle(JsonUtil.parseJsonBykey(obj, "title"));
					iBean.setRemark(JsonUtil.parseJsonBykey(obj, "remark"));
					iBean.setCredit1(JsonUtil.parseJsonBykey(obj, "credit1"));
					iBean.setCredit2(JsonUtil.parseJsonBykey(obj, "credit2"));
					iBean.setDateline(JsonUtil.parseJsonBykey(obj, "dateline"));
					
					try {
						// getJSONObject throws when icon is absent or not an object, so the item
						// is kept without an icon instead of failing.
						JSONObject indexObj = obj.getJSONObject("icon");
						if (indexObj != null) {
							iBean.setIcon(parsePic(indexObj));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					declist.add(iBean);
				}

			}

		}
		return declist;
	}
	

	public static PicBean parsePic(JSONObject indexObj) {
		String picurl = "";//图片地址
		String host = JsonUtil.parseJsonBykey(indexObj, "host");//图片域名
		String dir = JsonUtil.parseJsonBykey(indexObj, "dir");
		String filepath = JsonUtil.parseJsonBykey(indexObj, "filepath");//图片路径
		String filename = JsonUtil.parseJsonBykey(indexObj, "filename");//图片名称
		// The URL is a plain concatenation with no separators added. host h/, dir d/, filepath p/
		// and filename f.jpg give h/d/p/f.jpg, so each part must carry its own slashes.
		picurl = host + dir + filepath + filename;
		// Width and height stay strings as parsed; no numeric conversion is done.
		String imgwidth = JsonUtil.parseJsonBykey(indexObj, "imgwidth");
		String imgheight = JsonUtil.parseJsonBykey(indexObj, "imgheight");
		PicBean pBean = new PicBean();
		pBean.setUrl(picurl);
		pBean.setImgheight(imgheight);
		pBean.setImgwidth(imgwidth);
		return pBean;
	}
	
	
	
}
