/*
 * Holds one user's profile, login token, points and grade details, verification state and linked
 * third-party account data as a single object with only accessors. Apart from the int key and the
 * bindMap map, every value is text, so callers parse numbers and compare flags by exact string.
 * All fields are non-transient, so every one of them goes into the serialized form.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 用户信息和登录平台信息；经 intent 传递，所以可序列化；FinalDb 存储，按 access_token 查询。
 */
public class SettingBean implements Serializable {
	/**
	 * A fixed value keeps older serialized copies readable after compatible changes such as adding
	 * a field; changing it makes those copies fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Starts at 0 on a new instance; only setId changes it here.
	 */
	private int id; // FinalDb主键
	private String member_id;
	private String member_name;
	private String nick_name;
	private String name; // 真实姓名
	private String identification; // 身份证号
	/**
	 * Nothing in this class keeps the token unique, so a lookup by it may match more than one
	 * stored row.
	 */
	private String access_token;
	private String password;
	private String avatar;
	private String type;
	private String mark; // 登录平台标识
	private String phone;
	private String email;
	private String extensionTel;
	/**
	 * The getter returns this very map, so edits to it change the bean; it is null until set, and
	 * it serializes only while its keys and values stay serializable, as Strings are.
	 */
	private HashMap<String, String> bindMap; // 绑定的平台
	/**
	 * credit1 and credit2 are text; Integer.parseInt throws NumberFormatException on empty or
	 * non-numeric values, so guard before arithmetic.
	 */
	private String credit1;
	private String credit2;
	private String copywriting_credit;
	/**
	 * digital, digitalname, graname and nextgrade are kept as raw strings; nothing here links or
	 * checks them against one another.
	 */
	private String digital;
	private String digitalname;
	private String graname;
	private String nextgrade;
	/**
	 * isSign and isVerify are text flags: compare them with equals and treat null, the unset
	 * value, separately.
	 */
	private String isSign;
	private String isVerify;
	/**
	 * The accessor names follow this spelling, so renaming the field also renames
	 * getVerfy_refuse_desc and breaks anything mapped by name.
	 */
	private String verfy_refuse_desc;
	private String comment_num;
	private String about;
	/**
	 * The sina_ and tencent_ fields keep per-platform profile values apart from bindMap; nothing
	 * keeps the two in step.
	 */
	private String sina_name;
	private String sina_avatar_url;
	private String tencent_nick;
	private String tencent_head;
	private String tencent_openid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdentification() {
		return identification;
	}

	public void setIdentification(String identification) {
		this.identification = identification;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getExtensionTel() {
		return extensionTel;
	}

	public void setExtensionTel(String extensionTel) {
		this.extensionTel = extensionTel;
	}

	public HashMap<String, String> getBindMap() {
		return bindMap;
	}

	public void setBindMap(HashMap<String, String> bindMap) {
		this.bindMap = bindMap;
	}

	public String getCredit1() {
		return credit1;
	}

	public void setCredit1(String credit1) {
		this.credit1 = credit1;
	}

	public String getCredit2() {
		return credit2;
	}

	public void setCredit2(String credit2) {
		this.credit2 = credit2;
	}

	public String getCopywriting_credit() {
		return copywriting_credit;
	}

	public void setCopywriting_credit(String copywriting_credit) {
		this.copywriting_credit = copywriting_credit;
	}

	public String getDigital() {
		return digital;
	}

	public void setDigital(String digital) {
		this.digital = digital;
	}

	public String getDigitalname() {
		return digitalname;
	}

	public void setDigitalname(String digitalname) {
		this.digitalname = digitalname;
	}

	public String getGraname() {
		return graname;
	}

	public void setGraname(String graname) {
		this.graname = graname;
	}

	public String getNextgrade() {
		return nextgrade;
	}

	public void setNextgrade(String nextgrade) {
		this.nextgrade = nextgrade;
	}

	public String getIsSign() {
		return isSign;
	}

	public void setIsSign(String isSign) {
		this.isSign = isSign;
	}

	public String getIsVerify() {
		return isVerify;
	}

	public void setIsVerify(String isVerify) {
		this.isVerify = isVerify;
	}

	public String getVerfy_refuse_desc() {
		return verfy_refuse_desc;
	}

	public void setVerfy_refuse_desc(String verfy_refuse_desc) {
		this.verfy_refuse_desc = verfy_refuse_desc;
	}

	public String getComment_num() {
		return comment_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public String getSina_name() {
		return sina_name;
	}

	public void setSina_name(String sina_name) {
		this.sina_name = sina_name;
	}

	public String getSina_avatar_url() {
		return sina_avatar_url;
	}

	public void setSina_avatar_url(String sina_avatar_url) {
		this.sina_avatar_url = sina_avatar_url;
	}

	public String getTencent_nick() {
		return tencent_nick;
	}

	public void setTencent_nick(String tencent_nick) {
		this.tencent_nick = tencent_nick;
	}

	public String getTencent_head() {
		return tencent_head;
	}

	public void setTencent_head(String tencent_head) {
		this.tencent_head = tencent_head;
	}

	public String getTencent_openid() {
		return tencent_openid;
	}

	public void setTencent_openid(String tencent_openid) {
		this.tencent_openid = tencent_openid;
	}

	/**
	 * Declared after the accessors but an ordinary instance field, serialized with the rest; as
	 * text, it must be parsed before any use as a number.
	 */
	private String nextgraderate;

	public String getNextgraderate() {
		return nextgraderate;
	}

	public void setNextgraderate(String nextgraderate) {
		this.nextgraderate = nextgraderate;
	}
}
