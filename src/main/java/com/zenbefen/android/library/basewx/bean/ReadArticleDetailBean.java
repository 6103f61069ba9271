/*
 * Keeps one article's full detail as a FinalDb row: a string dataId, the issue it belongs to, its
 * text fields and two neighbour ids. The int id is the table key and dataId is a separate string,
 * so lookups by one must not be given the other.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 阅读文章详情表，FinalDb 存储。
 */
public class ReadArticleDetailBean {
	/**
	 * Left at 0 on a fresh instance; only setId changes it in this class.
	 */
	private int id; // FinalDb主键
	private String dataId;
	private String issueId;
	private String title;
	private String brief;
	private String content;
	/**
	 * preId and nextId are plain strings; nothing here checks that they name an existing row, so
	 * callers must handle a null, empty or unmatched neighbour.
	 */
	private String preId;
	private String nextId;
	private String sortName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getIssueId() {
		return issueId;
	}

	public void setIssueId(String issueId) {
		this.issueId = issueId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPreId() {
		return preId;
	}

	public void setPreId(String preId) {
		this.preId = preId;
	}

	public String getNextId() {
		return nextId;
	}

	public void setNextId(String nextId) {
		this.nextId = nextId;
	}

	public String getSortName() {
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}
}
