/*
 * Holds one section of a topic summary as a title and content pair, both plain strings.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 专题导读的一段：标题与内容
 */
public class Summary {

	private String title;
	private String content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
