/*
 * Holds one microblog post with its author's details, forwarded content, image addresses and
 * counters, and moves it between Android components as a Parcelable. writeToParcel writes twenty
 * string fields, and CREATOR.createFromParcel reads them back in the same order into a new bean
 * through its setters. The two SpannableString fields are not parceled, so a rebuilt copy has them
 * null until they are set again. Counters such as fans and comments stay as text, so no arithmetic
 * happens here.
 */
package com.zenbefen.android.library.basewx.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;

public class WeiboBean  implements Parcelable{
	private String id;// 唯一标识
	private String weibo_id;
	private String user_name; // 微博博主的姓名
	private String user_img; // 微博博主的头像
	private String brief;
	private String from_plat; // 来源：新浪微博，腾讯微博
	private String forward_content;// 转发
	private String forward_img;// 转发的小图
	private String forward_large_img;// 转发的大图
	private String forward_user_name;// 转发用户的姓名
	private String update_time; // 微博发送的日期
	private String content;// 微博内容
	private String content_img;// 微博内容小图
	private String content_large_img;// 微博内容大图
	/**
	 * Counts are strings as received. Callers parse them if they need numbers, and an empty or
	 * non-numeric value is not checked here.
	 */
	private String fans_count;// 用户的粉丝数
	private String attention_count;// 用户的关注数
	private String weibo_count;// 微博数
	private String forward_count;// 转发数
	private String comment_count;// 评论数
	private String praise_count;// 赞数
	
	/**
	 * Styled text kept beside the plain content string. The setter stores the given object, and
	 * nothing here builds it from content, so the two are filled separately.
	 */
	private SpannableString weiboContentSpannableString; //微博每一条的其它用户的话题
	/**
	 * Same arrangement as the field above, but for forward_content; it is also left out of the
	 * parcel.
	 */
	private SpannableString weiboForwardContentSpannableString; //转发的话题
	
	public SpannableString getWeiboForwardContentSpannableString() {
		return weiboForwardContentSpannableString;
	}

	public void setWeiboForwardContentSpannableString(
			SpannableString weiboForwardContentSpannableString) {
		this.weiboForwardContentSpannableString = weiboForwardContentSpannableString;
	}

	public SpannableString getWeiboContentSpannableString() {
		return weiboContentSpannableString;
	}

	public void setWeiboContentSpannableString(
			SpannableString weiboContentSpannableString) {
		this.weiboContentSpannableString = weiboContentSpannableString;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWeibo_id() {
		return weibo_id;
	}

	public void setWeibo_id(String weibo_id) {
		this.weibo_id = weibo_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_img() {
		return user_img;
	}

	public void setUser_img(String user_img) {
		this.user_img = user_img;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getFrom_plat() {
		return from_plat;
	}

	public void setFrom_plat(String from_plat) {
		this.from_plat = from_plat;
	}

	public String getForward_content() {
		return forward_content;
	}

	public void setForward_content(String forward_content) {
		this.forward_content = forward_content;
	}

	public String getForward_img() {
		return forward_img;
	}

	public void setForward_img(String forward_img) {
		this.forward_img = forward_img;
	}

	public String getForward_large_img() {
		return forward_large_img;
	}

	public void setForward_large_img(String forward_large_img) {
		this.forward_large_img = forward_large_img;
	}

	public String getForward_user_name() {
		return forward_user_name;
	}

	public void setForward_user_name(String forward_user_name) {
		this.forward_user_name = forward_user_name;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent_img() {
		return content_img;
	}

	public void setContent_img(String content_img) {
		this.content_img = content_img;
	}

	public String getContent_large_img() {
		return content_large_img;
	}

	public void setContent_large_img(String content_large_img) {
		this.content_large_img = content_large_img;
	}

	public String getFans_count() {
		return fans_count;
	}

	public void setFans_count(String fans_count) {
		this.fans_count = fans_count;
	}

	public String getAttention_count() {
		return attention_count;
	}

	public void setAttention_count(String attention_count) {
		this.attention_count = attention_count;
	}

	public String getWeibo_count() {
		return weibo_count;
	}

	public void setWeibo_count(String weibo_count) {
		this.weibo_count = weibo_count;
	}

	public String getForward_count() {
		return forward_count;
	}

	public void setForward_count(String forward_count) {
		this.forward_count = forward_count;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public String getPraise_count() {
		return praise_count;
	}

	public void setPraise_count(String praise_count) {
		this.praise_count = praise_count;
	}

	@Override
	public int describeContents() {
		
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This sequence is the parcel layout: createFromParcel must read the same 20 strings in
		// the same order, so adding, removing or reordering a field means editing both places
		// together.
		dest.writeString(id);
		dest.writeString(weibo_id);
		dest.writeString(user_name);
		dest.writeString(user_img);
		dest.writeString(brief);
		dest.writeString(from_plat);
		dest.writeString(forward_content);
		dest.writeString(forward_img);
		dest.writeString(forward_large_img);
		
		dest.writeString(forward_user_name);
		dest.writeString(update_time);
		dest.writeString(content);
		dest.writeString(content_img);
		dest.writeString(content_large_img);
		
		dest.writeString(fans_count);
		dest.writeString(attention_count);
		dest.writeString(weibo_count);
		dest.writeString(forward_count);
		dest.writeString(comment_count);
		
		// Output ends with praise_count. Neither SpannableString field is written, which matches
		// the reader, since it reads exactly 20 strings.
		dest.writeString(praise_count);
	}
	public static final Parcelable.Creator<WeiboBean> CREATOR = new Creator<WeiboBean>(){

		@Override
		public WeiboBean[] newArray(int size) {
			
			// Only allocates the array, leaving every slot null.
			return new WeiboBean[size];
		}

		@Override
		public WeiboBean createFromParcel(Parcel source) {
			// A fresh bean starts with every field null. Each readString below fills the next
			// field in write order, and a string written as null reads back as null.
			WeiboBean weiboBean = new WeiboBean();
			weiboBean.setId(source.readString());
			weiboBean.setWeibo_id(source.readString());
			weiboBean.setUser_name(source.readString());
			weiboBean.setUser_img(source.readString());
			weiboBean.setBrief(source.readString());
			weiboBean.setFrom_plat(source.readString());
			weiboBean.setForward_content(source.readString());
			weiboBean.setForward_img(source.readString());
			weiboBean.setForward_large_img(source.readString());
			weiboBean.setForward_user_name(source.readString());
			weiboBean.setUpdate_time(source.readString());
			weiboBean.setContent(source.readString());
			weiboBean.setContent_img(source.readString());
			weiboBean.setContent_large_img(source.readString());
			
			weiboBean.setFans_count(source.readString());
			weiboBean.setAttention_count(source.readString());
			weiboBean.setWeibo_count(source.readString());
			weiboBean.setForward_count(source.readString());
			weiboBean.setComment_count(source.readString());
			
			// This last read stays paired with the last write. The styled-text fields stay null on
			// the new bean.
			weiboBean.setPraise_count(source.readString());
			return weiboBean;
		}
		
	};
}
