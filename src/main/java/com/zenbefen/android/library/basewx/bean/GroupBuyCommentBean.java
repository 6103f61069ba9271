/*
 * One user comment on a group-buy item: author name and avatar, text, praise count, score, time,
 * attached images, and the commented goods in spare along with content_id. Nested values reuse
 * IndexPicBean and GroupBuyGoodsBean. Writing a comment with Java serialization also writes those
 * nested objects, so they must themselves be serializable.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupBuyCommentBean implements Serializable {

	private String user_name;
	private String content;
	private String praise_num;
	/**
	 * score and praise_num are numbers held as text. Parse them before averaging or sorting,
	 * because as strings "9" sorts after "10".
	 */
	private String score;
	private String create_time;
	private ArrayList<IndexPicBean> imagesinfo;
	private IndexPicBean avatar;
	private String id;
	/**
	 * spare carries a whole GroupBuyGoodsBean, so a serialized comment includes that goods record
	 * and everything it nests.
	 */
	private GroupBuyGoodsBean spare;
	private String content_id;

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPraise_num() {
		return praise_num;
	}

	public void setPraise_num(String praise_num) {
		this.praise_num = praise_num;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public ArrayList<IndexPicBean> getImagesinfo() {
		return imagesinfo;
	}

	public void setImagesinfo(ArrayList<IndexPicBean> imagesinfo) {
		this.imagesinfo = imagesinfo;
	}

	public IndexPicBean getAvatar() {
		return avatar;
	}

	public void setAvatar(IndexPicBean avatar) {
		this.avatar = avatar;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public GroupBuyGoodsBean getSpare() {
		return spare;
	}

	public void setSpare(GroupBuyGoodsBean spare) {
		this.spare = spare;
	}

	public String getContent_id() {
		return content_id;
	}

	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}

}
