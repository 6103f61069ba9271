/*
 * Turns JSON text from the LBS screens into bean lists: detail-page categories with their tag
 * subsets, place entries with phone lists, category and area filters, and form fields. Each public
 * method parses its own string on its own. Scalar fields are read through JsonUtil.parseJsonBykey.
 * Nested image objects become one URL string made of host, dir, filepath and filename appended in
 * that order. Every method except getTagBeanList empties its list when the outer parse throws, so
 * callers get all items or none. Optional nested parts fail quietly for each item instead.
 */
package com.zenbefen.android.library.basewx.utils;

import com.zenbefen.android.library.basewx.bean.LBSCategoryBean;
import com.zenbefen.android.library.basewx.bean.LBSFieldBean;
import com.zenbefen.android.library.basewx.bean.LBSListBean;
import com.zenbefen.android.library.basewx.bean.LBSSortBean;
import com.zenbefen.android.library.basewx.bean.TagBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LBSJsonParse {

	/**
	 * lbs详情页中的门类数据
	 */
	public static List<LBSListBean> getLBSListData(String data) {
		List<LBSListBean> beanList = new ArrayList<LBSListBean>();
		try {
			// The input must be a top-level JSON array. Text that is not one throws here, and the
			// method returns an empty list.
			JSONArray array = new JSONArray(data);
			int length = array.length();
			JSONObject object;
			LBSListBean bean;
			for (int i = 0; i < length; i++) {
				object = array.getJSONObject(i);
				bean = new LBSListBean();
				bean.setId(JsonUtil.parseJsonBykey(object, "id"));
				bean.setName(JsonUtil.parseJsonBykey(object, "name"));
				bean.setIs_last(JsonUtil.parseJsonBykey(object, "is_last"));

				try {
					JSONObject o = object.getJSONObject("image");
					StringBuilder sb = new StringBuilder();
					// The four parts are joined with no separators, so any slashes must already be
					// in the data. For example, "h/" + "d/" + "p/" + "f.jpg" gives "h/d/p/f.jpg".
					// A missing image object leaves the image unset and keeps the item.
					sb.append(JsonUtil.parseJsonBykey(o, "host")).append(JsonUtil.parseJsonBykey(o, "dir")).append(JsonUtil.parseJsonBykey(o, "filepath")).append(JsonUtil.parseJsonBykey(o, "filename"));
					bean.setImage(sb.toString());
				} catch (Exception e) {
				}

				List<TagBean> subset;
				try {
					// The subset is read through getString and its text is parsed again by
					// getTagBeanList. If it is missing, the item gets an empty list rather than
					// none.
					subset = getTagBeanList(object.getString("subset"));
				} catch (Exception e) {
					subset = new ArrayList<TagBean>();
				}
				bean.setSubset(subset);
				beanList.add(bean);
			}
		} catch (Exception e) {
			// This drops items that were already parsed, so one bad element yields an empty result
			// instead of a partial one.
			beanList.clear();
		}
		return beanList;
	}

	/**
	 * LBS中的二级标签
	 */
	public static ArrayList<TagBean> getTagBeanList(String data) {
		ArrayList<TagBean> beanList = new ArrayList<TagBean>();
		try {
			TagBean bean;
			JSONObject object;
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				bean = new TagBean();
				object = array.getJSONObject(i);
				bean.setId(JsonUtil.parseJsonBykey(object, "id"));
				bean.setName(JsonUtil.parseJsonBykey(object, "name"));

				try {
					JSONObject o = object.getJSONObject("image");
					StringBuilder sb = new StringBuilder();
					sb.append(JsonUtil.parseJsonBykey(o, "host")).append(JsonUtil.parseJsonBykey(o, "dir")).append(JsonUtil.parseJsonBykey(o, "filepath")).append(JsonUtil.parseJsonBykey(o, "filename"));
					bean.setImg_url(sb.toString());
				} catch (Exception e) {
				}

				beanList.add(bean);
			}
		} catch (Exception e) {
			// Unlike the other methods, this one keeps the tags parsed before a failure, so it can
			// return a partial list.
			e.printStackTrace();
		}
		return beanList;
	}

	/**
	 * lbs详情中孙标签下面的列表数据
	 */
	public static List<LBSSortBean> getLBSSortData(String data) {
		List<LBSSortBean> beanList = new ArrayList<LBSSortBean>();
		try {
			JSONArray array = new JSONArray(data);
			int length = array.length();
			JSONObject object;
			LBSSortBean bean;
			for (int i = 0; i < length; i++) {
				object = array.getJSONObject(i);
				bean = new LBSSortBean();
				bean.setId(JsonUtil.parseJsonBykey(object, "id"));
				bean.setSort_id(JsonUtil.parseJsonBykey(object, "sort_id"));
				bean.setTitle(JsonUtil.parseJsonBykey(object, "title"));
				bean.setAddress(JsonUtil.parseJsonBykey(object, "address"));
				bean.setBaidu_longitude(JsonUtil.parseJsonBykey(object, "baidu_longitude"));
				bean.setBaidu_latitude(JsonUtil.parseJsonBykey(object, "baidu_latitude"));
				bean.setDistance(JsonUtil.parseJsonBykey(object, "distance"));

				try {
					// Each tel entry is an object whose own "tel" key is taken, which flattens the
					// entries into plain strings. Any failure here leaves the bean's tel unset.
					JSONArray JsonTel = object.getJSONArray("tel");
					ArrayList<String> tel = new ArrayList<String>();
					int count = JsonTel.length();
					for (int j = 0; j < count; j++) {
						tel.add(JsonUtil.parseJsonBykey(JsonTel.getJSONObject(j), "tel"));
					}
					bean.setTel(tel);
				} catch (Exception e) {
				}

				beanList.add(bean);
			}
		} catch (Exception e) {
			beanList.clear();
		}
		return beanList;
	}

	/**
	 * lbs分类下面的数据
	 */
	public static List<LBSCategoryBean> getCategoryData(String data) {
		List<LBSCategoryBean> beanList = new ArrayList<LBSCategoryBean>();
		try {
			// The input here is an object whose "sort" key holds the array, not a bare array.
			JSONArray array = new JSONObject(data).getJSONArray("sort");
			int length = array.length();
			JSONObject object;
			LBSCategoryBean bean;
			for (int i = 0; i < length; i++) {
				object = array.getJSONObject(i);
				bean = new LBSCategoryBean();
				bean.setId(JsonUtil.parseJsonBykey(object, "id"));
				bean.setName(JsonUtil.parseJsonBykey(object, "name"));
				bean.setSelected(JsonUtil.parseJsonBykey(object, "selected"));
				List<TagBean> subset;
				try {
					// Subsets here go through JsonUtil.getTagBeanList, not this class's own method
					// of the same name.
					subset = JsonUtil.getTagBeanList(object.getString("subset"));
				} catch (Exception e) {
					subset = new ArrayList<TagBean>();
				}
				bean.setSubset(subset);
				beanList.add(bean);
			}
		} catch (Exception e) {
			beanList.clear();
		}
		return beanList;
	}

	/**
	 * Same shape as getCategoryData, but it reads the "areas" array and sets no selected value.
	 */
	public static List<LBSCategoryBean> getAreaData(String data) {
		List<LBSCategoryBean> beanList = new ArrayList<LBSCategoryBean>();
		try {
			JSONArray allTypes = new JSONObject(data).getJSONArray("areas");
			int length = allTypes.length();
			JSONObject jsonObject;
			LBSCategoryBean bean;
			for (int i = 0; i < length; i++) {
				jsonObject = allTypes.getJSONObject(i);
				bean = new LBSCategoryBean();
				bean.setId(JsonUtil.parseJsonBykey(jsonObject, "id"));
				bean.setName(JsonUtil.parseJsonBykey(jsonObject, "name"));
				List<TagBean> subset;
				try {
					subset = JsonUtil.getTagBeanList(jsonObject.getString("subset"));
				} catch (Exception e) {
					subset = new ArrayList<TagBean>();
				}
				bean.setSubset(subset);
				beanList.add(bean);
			}
		} catch (Exception e) {
			beanList.clear();
		}
		return beanList;
	}

	/**
	 * 获取二级页面的数据
	 */
	public static List<LBSFieldBean> getFieldData(String data) {
		List<LBSFieldBean> beanList = new ArrayList<LBSFieldBean>();
		try {
			JSONArray array = new JSONArray(data);
			int length = array.length();
			JSONObject object;
			LBSFieldBean bean;
			for (int i = 0; i < length; i++) {

				/********基本数据********/
				object = array.getJSONObject(i);
				bean = new LBSFieldBean();
				bean.setId(JsonUtil.parseJsonBykey(object, "id"));
				bean.setField(JsonUtil.parseJsonBykey(object, "field"));
				bean.setBatch(JsonUtil.parseJsonBykey(object, "batch"));
				bean.setRemark(JsonUtil.parseJsonBykey(object, "remark"));
				bean.setType(JsonUtil.parseJsonBykey(object, "type"));
				bean.setZh_name(JsonUtil.parseJsonBykey(object, "zh_name"));

				// The "type" value decides how "selected" is read. For "img" it is an array of
				// image objects, and for any other type it is a single value.
				if (JsonUtil.parseJsonBykey(object, "type").equals("img")) {
					ArrayList<String> imgs = new ArrayList<String>();
					try {
						// If an image fails, the ones built before it are kept. imgs is still set,
						// possibly empty.
						JSONArray arrayImg = object.getJSONArray("selected");
						int count = arrayImg.length();
						for (int j = 0; j < count; j++) {
							JSONObject oImg = arrayImg.getJSONObject(j);
							StringBuilder sb = new StringBuilder();
							sb.append(JsonUtil.parseJsonBykey(oImg, "host")).append(JsonUtil.parseJsonBykey(oImg, "dir")).append(JsonUtil.parseJsonBykey(oImg, "filepath")).append(JsonUtil.parseJsonBykey(oImg, "filename"));
							imgs.add(sb.toString());
						}
					} catch (Exception e) {

					}
					bean.setImgs(imgs);
				} else {
					bean.setSelected(JsonUtil.parseJsonBykey(object, "selected"));
				}

				beanList.add(bean);
			}
		} catch (Exception e) {
			beanList.clear();
		}
		return beanList;
	}

}
