/*
 * Holds one message as an id and a content string, with plain getters and setters and no logic.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 超市给会员的提示（sc_get_message.php）。
 */
public class MessageBean {
	private String id;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
