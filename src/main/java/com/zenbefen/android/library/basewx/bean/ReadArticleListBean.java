/*
 * Keeps one article list row for FinalDb: the article and issue identifiers, an orderId, display
 * text and two image fields. All of them except the int key are strings and are stored exactly as
 * given, with no validation.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 阅读文章列表表，FinalDb 存储。
 */
public class ReadArticleListBean {
	private int id; // FinalDb主键
	private String dataId;
	private String issueId;
	/**
	 * A string, so any ordering done on it compares text, where "10" sorts before "9" unless the
	 * value is converted to a number first.
	 */
	private String orderId;
	private String title;
	private String brief;
	private String sortName;
	/**
	 * indexPic and picPath are independent strings; this class does not derive one from the other
	 * or keep them in step.
	 */
	private String indexPic;
	private String picPath;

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

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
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

	public String getSortName() {
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	public String getIndexPic() {
		return indexPic;
	}

	public void setIndexPic(String indexPic) {
		this.indexPic = indexPic;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
}
