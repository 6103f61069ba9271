/*
 * Keeps one magazine issue as a FinalDb row with its issue number, year, publish date, cover,
 * titles, issue total, download flag and picture path. Every value except the int key is text, so
 * callers must parse numbers and dates themselves.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 阅读杂志表，FinalDb 存储。
 */
public class ReadMagazineBean {
	private int id; // FinalDb主键
	private String dataId;
	private String issue;
	private String year;
	private String pubDate;
	private String indexPic;
	private String title;
	private String name;
	/**
	 * issue and totalIssue are strings; to compare them, parse them to int first, because as text
	 * "12" sorts before "9".
	 */
	private String totalIssue;
	/**
	 * Stored as text, and null when never set; callers must treat null apart from any flag value
	 * they store.
	 */
	private String isDownload;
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

	public String getIssue() {
		return issue;
	}

	public void setIssue(String issue) {
		this.issue = issue;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getIndexPic() {
		return indexPic;
	}

	public void setIndexPic(String indexPic) {
		this.indexPic = indexPic;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTotalIssue() {
		return totalIssue;
	}

	public void setTotalIssue(String totalIssue) {
		this.totalIssue = totalIssue;
	}

	public String getIsDownload() {
		return isDownload;
	}

	public void setIsDownload(String isDownload) {
		this.isDownload = isDownload;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
}
