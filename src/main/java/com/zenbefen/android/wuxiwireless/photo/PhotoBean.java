/*
 * Serializable holder for one photo entry, with each field a String read and written through its
 * own getter and setter and no checks or conversion. The detail screen fills only some fields
 * depending on where its data came from, so any getter may return null.
 */
package com.zenbefen.android.wuxiwireless.photo;

import java.io.Serializable;

public class PhotoBean implements Serializable {

	/**
	 * The fixed value lets instances written earlier still deserialize while the class keeps
	 * matching this UID.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String brief;
	private String content_url;
	private String indexpic;
	private String child_num;
	private String title;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getContent_url() {
		return content_url;
	}

	public void setContent_url(String content_url) {
		this.content_url = content_url;
	}

	public String getIndexpic() {
		return indexpic;
	}

	public void setIndexpic(String indexpic) {
		this.indexpic = indexpic;
	}

	public String getChild_num() {
		return child_num;
	}

	public void setChild_num(String child_num) {
		this.child_num = child_num;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
}
