/*
 * Serializable record of an int id, a like flag, and the strings savetime, sign, userId, commentId
 * and access_token, each with a getter and a setter. It declares no serialVersionUID, so Java
 * derives one from the class's shape, and any change to the fields changes it.
 */
package com.zenbefen.android.wuxiwireless.groupbuy.util;

import java.io.Serializable;

public class GroupBuyPraiseBean implements Serializable {

	private int id;
	/**
	 * boolean, so the getter is isLike and a new object starts as false.
	 */
	private boolean like;
	private String savetime;
	private String sign;
	private String userId;
	private String commentId;
	private String access_token;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isLike() {
		return like;
	}

	public void setLike(boolean like) {
		this.like = like;
	}

	public String getSavetime() {
		return savetime;
	}

	public void setSavetime(String savetime) {
		this.savetime = savetime;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

}
