/*
 * A plain data holder for one on-demand column entry, with one getter and setter per field and no
 * logic. Every field, including ids and the audio flag, is a String and starts null until set.
 */
package com.zenbefen.android.wuxiwireless.vod;

/**
 * 点播栏目项。
 */
public class VodBean {
	private String id;
	private String name;
	private String title;
	private String linkUrl;
	private String module_id;
	private String is_audio; // 1 为音频
	private String indexPic;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getModule_id() {
		return module_id;
	}

	public void setModule_id(String module_id) {
		this.module_id = module_id;
	}

	/**
	 * Returns the raw flag string; callers compare it to "1" themselves to tell audio from other
	 * entries.
	 */
	public String getIs_audio() {
		return is_audio;
	}

	public void setIs_audio(String is_audio) {
		this.is_audio = is_audio;
	}

	public String getIndexPic() {
		return indexPic;
	}

	public void setIndexPic(String indexPic) {
		this.indexPic = indexPic;
	}
}
