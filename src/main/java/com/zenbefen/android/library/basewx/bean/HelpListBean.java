/*
 * Holds one help request as a flat set of strings plus a list of picture strings, with getters and
 * setters only. Counters and flags are held as strings, so callers must compare or parse them
 * themselves; nothing here converts or validates.
 */
package com.zenbefen.android.library.basewx.bean;

import java.util.List;

/**
 * 互助：一条求助（seekhelp.php 等）；member_avatar、pic、video_pic 为图片地址。
 */
public class HelpListBean {
	private String id;
	private String title;
	private String member_name;
	private String member_avatar;
	private String account_name;
	private String account_id;
	/**
	 * Time values are kept as raw strings, with no parsing or format check here.
	 */
	private String create_time;
	private String pass_time;
	/**
	 * This flag is a string, as are is_recommend and is_audio, so a check must use equals on the
	 * expected text rather than a boolean test.
	 */
	private String is_reply;
	private String is_recommend;
	/**
	 * These counts are strings. An empty or non-numeric value makes Integer.parseInt throw
	 * NumberFormatException, so parse with care before doing arithmetic.
	 */
	private String joint_num;
	private String comment_num;
	/**
	 * getPic returns this list itself and setPic stores the caller's list, so both sides share one
	 * list. It stays null until set.
	 */
	private List<String> pic;
	/**
	 * This media string, is_audio and video_pic are set separately, and the bean does not make
	 * them agree.
	 */
	private String m3u8;
	private String is_audio;
	private String video_pic;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getMember_avatar() {
		return member_avatar;
	}

	public void setMember_avatar(String member_avatar) {
		this.member_avatar = member_avatar;
	}

	public String getAccount_name() {
		return account_name;
	}

	public void setAccount_name(String account_name) {
		this.account_name = account_name;
	}

	public String getAccount_id() {
		return account_id;
	}

	public void setAccount_id(String account_id) {
		this.account_id = account_id;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getPass_time() {
		return pass_time;
	}

	public void setPass_time(String pass_time) {
		this.pass_time = pass_time;
	}

	public String getIs_reply() {
		return is_reply;
	}

	public void setIs_reply(String is_reply) {
		this.is_reply = is_reply;
	}

	public String getIs_recommend() {
		return is_recommend;
	}

	public void setIs_recommend(String is_recommend) {
		this.is_recommend = is_recommend;
	}

	public String getJoint_num() {
		return joint_num;
	}

	public void setJoint_num(String joint_num) {
		this.joint_num = joint_num;
	}

	public String getComment_num() {
		return comment_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}

	public List<String> getPic() {
		return pic;
	}

	public void setPic(List<String> pic) {
		this.pic = pic;
	}

	public String getM3u8() {
		return m3u8;
	}

	public void setM3u8(String m3u8) {
		this.m3u8 = m3u8;
	}

	public String getIs_audio() {
		return is_audio;
	}

	public void setIs_audio(String is_audio) {
		this.is_audio = is_audio;
	}

	public String getVideo_pic() {
		return video_pic;
	}

	public void setVideo_pic(String video_pic) {
		this.video_pic = video_pic;
	}
}
