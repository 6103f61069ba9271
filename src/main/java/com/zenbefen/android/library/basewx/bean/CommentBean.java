/*
 * Serializable comment record holding ids, author and user names, title and content, the quoted
 * original comment, the publish time, the target content id, a usefulness value, a table name and
 * an avatar address. All fields are Strings with plain accessors, and nothing here checks their
 * values.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;

public class CommentBean implements Serializable {
	/**
	 * Because the id is declared, adding or removing fields does not change it; older serialized
	 * comments still load, with any new fields left null.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String memberId;
	private String author;
	private String userName; // 用户昵称
	private String userID;
	private String title;
	private String content;
	/**
	 * The three ori_ fields are independent of title, content and userName; setting one group
	 * never changes the other.
	 */
	private String ori_title;// 原评论标题
	private String ori_content;// 原评论内容
	private String ori_username;// 原评论用户名
	private String pubTime;
	private String contentID;
	private String useful;
	/**
	 * tablename is stored as given and is not checked against anything here.
	 */
	private String tablename;
	private String avatar;// 头像地址

	/**
	 * Static accessor that reads the version constant and needs no instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getAuthor() {
		return author;
	}

	public String getContent() {
		return content;
	}

	public String getContentID() {
		return contentID;
	}

	public String getId() {
		return id;
	}

	public String getMemberId() {
		return memberId;
	}

	public String getPubTime() {
		return pubTime;
	}

	public String getTitle() {
		return title;
	}

	public String getUserID() {
		return userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setContentID(String contentID) {
		this.contentID = contentID;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public void setPubTime(String pubTime) {
		this.pubTime = pubTime;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getOri_title() {
		return ori_title;
	}

	public void setOri_title(String ori_title) {
		this.ori_title = ori_title;
	}

	public String getOri_content() {
		return ori_content;
	}

	public void setOri_content(String ori_content) {
		this.ori_content = ori_content;
	}

	public String getOri_username() {
		return ori_username;
	}

	public void setOri_username(String ori_username) {
		this.ori_username = ori_username;
	}

	public String getUseful() {
		return useful;
	}

	public void setUseful(String useful) {
		this.useful = useful;
	}

	public String getTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

}
