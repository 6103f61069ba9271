/*
 * Turns the mutual-help API replies into HelpListBean and HelpAccountBean lists. Each parser walks
 * a top-level JSON array and reads scalar fields through JsonUtil.parseJsonBykey, so a missing key
 * becomes "". Image addresses are built from image objects by joining four parts. Any exception
 * clears the list, so callers get either every item or none.
 */
package com.zenbefen.android.library.basewx.utils;

import com.zenbefen.android.library.basewx.bean.HelpAccountBean;
import com.zenbefen.android.library.basewx.bean.HelpListBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 互助接口解析：JSON数组转为bean；图片对象取 host+dir+filepath+filename。回复不是数组时为空列表。
 */
public class HelpJsonParse {

	/** 求助列表（seekhelp.php、seekhelp_selfcomment.php、seekhelp_account_show_reply.php 等） */
	public static ArrayList<HelpListBean> getHelpListData(String data) {
		ArrayList<HelpListBean> list = new ArrayList<HelpListBean>();
		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				HelpListBean bean = new HelpListBean();
				bean.setId(JsonUtil.parseJsonBykey(obj, "id"));
				bean.setTitle(JsonUtil.parseJsonBykey(obj, "title"));
				bean.setMember_name(JsonUtil.parseJsonBykey(obj, "member_name"));
				bean.setMember_avatar(getImageUrl(obj.optJSONObject("member_avatar")));
				bean.setAccount_name(JsonUtil.parseJsonBykey(obj, "account_name"));
				bean.setAccount_id(JsonUtil.parseJsonBykey(obj, "account_id"));
				bean.setCreate_time(JsonUtil.parseJsonBykey(obj, "create_time"));
				bean.setPass_time(JsonUtil.parseJsonBykey(obj, "pass_time"));
				bean.setIs_reply(JsonUtil.parseJsonBykey(obj, "is_reply"));
				bean.setIs_recommend(JsonUtil.parseJsonBykey(obj, "is_recommend"));
				bean.setJoint_num(JsonUtil.parseJsonBykey(obj, "joint_num"));
				bean.setComment_num(JsonUtil.parseJsonBykey(obj, "comment_num"));
				List<String> pics = new ArrayList<String>();
				JSONArray picArray = obj.optJSONArray("pic");
				// The null check sits in the loop condition, so a reply without pic gives an empty
				// list rather than null. An element that is not an object yields "" from
				// getImageUrl.
				for (int j = 0; picArray != null && j < picArray.length(); j++) {
					pics.add(getImageUrl(picArray.optJSONObject(j)));
				}
				bean.setPic(pics);
				// 视频在video，语音在vodeo_audio，同HelpDetailActivity.parseData
				JSONArray video = obj.optJSONArray("video");
				if (video != null && video.length() > 0) {
					JSONObject v = video.getJSONObject(0);
					bean.setM3u8(JsonUtil.parseJsonBykey(v, "m3u8"));
					bean.setIs_audio(JsonUtil.parseJsonBykey(v, "is_audio"));
					bean.setVideo_pic(getImageUrl(v.optJSONObject("img")));
				}
				JSONArray audio = obj.optJSONArray("vodeo_audio");
				// Only the first element of each media array is read. When both video and
				// vodeo_audio are present, the audio entry runs second and its m3u8 and is_audio
				// replace the video ones, while video_pic from the video entry is kept.
				if (audio != null && audio.length() > 0) {
					JSONObject a = audio.getJSONObject(0);
					bean.setM3u8(JsonUtil.parseJsonBykey(a, "m3u8"));
					bean.setIs_audio(JsonUtil.parseJsonBykey(a, "is_audio"));
				}
				list.add(bean);
			}
		} catch (Exception e) {
			list.clear();
		}
		return list;
	}

	/** 专家列表（seekhelp_account.php、seekhelp_joint.php） */
	public static ArrayList<HelpAccountBean> getAccountListData(String data) {
		ArrayList<HelpAccountBean> list = new ArrayList<HelpAccountBean>();
		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				// An element that is not an object makes getJSONObject throw, which empties the
				// whole result.
				JSONObject obj = array.getJSONObject(i);
				HelpAccountBean bean = new HelpAccountBean();
				bean.setId(JsonUtil.parseJsonBykey(obj, "id"));
				bean.setName(JsonUtil.parseJsonBykey(obj, "name"));
				bean.setBrief(JsonUtil.parseJsonBykey(obj, "brief"));
				bean.setAvatar(getImageUrl(obj.optJSONObject("avatar")));
				bean.setSort_id(JsonUtil.parseJsonBykey(obj, "sort_id"));
				list.add(bean);
			}
		} catch (Exception e) {
			list.clear();
		}
		return list;
	}

	private static String getImageUrl(JSONObject img) {
		if (img == null) {
			return "";
		}
		// Missing parts read as "" and simply drop out. For example, host "h/", dir "d/", filepath
		// "p/" and filename "x.png" give "h/d/p/x.png", and with no dir the result is "h/p/x.png".
		return JsonUtil.parseJsonBykey(img, "host") + JsonUtil.parseJsonBykey(img, "dir") + JsonUtil.parseJsonBykey(img, "filepath")
				+ JsonUtil.parseJsonBykey(img, "filename");
	}
}
