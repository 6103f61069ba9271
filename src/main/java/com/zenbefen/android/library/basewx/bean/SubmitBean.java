/*
 * One class serves two shapes: a column record (dataId, name, brief) and a submitted report (user,
 * time, opinion, text, media, pictures, audit state). Whatever the source does not fill stays
 * null, so readers must not assume fields from the other shape are present. All values are text
 * except picList, whose getter returns the stored list itself.
 */
package com.zenbefen.android.library.basewx.bean;

import java.util.ArrayList;

/**
 * 投稿栏目，也是一条报料（用户、时间、内容、媒体、图片、审核状态）。
 */
public class SubmitBean {
	private String dataId;
	private String name;
	private String brief;

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	/**
	 * Declared after the column accessors; these fields describe a single submitted report.
	 */
	private String userName;
	private String tel;
	private String client;
	/**
	 * Raw time text, never parsed here.
	 */
	private String create_time;
	private String avatarUrl;
	private String opinion;
	private String title;
	private String text;
	/**
	 * A text flag; compare it by its exact value and treat null as unset.
	 */
	private String is_audio;
	/**
	 * videoSource and videoUrl are independent strings; this class does not derive one from the
	 * other.
	 */
	private String videoSource;
	private String videoUrl;
	private String indexPic;
	/**
	 * Null until set; the getter returns this list itself, so edits made through it change the
	 * bean.
	 */
	private ArrayList<String> picList;
	/**
	 * The audit state is text compared by exact value; it is null when never set.
	 */
	private String audit;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getIs_audio() {
		return is_audio;
	}

	public void setIs_audio(String is_audio) {
		this.is_audio = is_audio;
	}

	public String getVideoSource() {
		return videoSource;
	}

	public void setVideoSource(String videoSource) {
		this.videoSource = videoSource;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getIndexPic() {
		return indexPic;
	}

	public void setIndexPic(String indexPic) {
		this.indexPic = indexPic;
	}

	public ArrayList<String> getPicList() {
		return picList;
	}

	public void setPicList(ArrayList<String> picList) {
		this.picList = picList;
	}

	public String getAudit() {
		return audit;
	}

	public void setAudit(String audit) {
		this.audit = audit;
	}
}
