/*
 * Carries a Weibo user's profile (name, avatar address, description, and follower, friend and
 * status counts, all as Strings). It implements Parcelable so it can go into an Intent or Bundle.
 * writeToParcel and CREATOR together define the parcel format, which is just the six strings in a
 * fixed order.
 */
package com.zenbefen.android.library.basewx.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 微博用户：姓名、头像、简介、粉丝数、关注数、微博数，可放入 Intent。
 */
public class WeiboUserBean implements Parcelable {
	private String name;
	private String imgUrl;
	private String description;
	private String followers_count;
	private String friends_count;
	private String status_count;

	public WeiboUserBean() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFollowers_count() {
		return followers_count;
	}

	public void setFollowers_count(String followers_count) {
		this.followers_count = followers_count;
	}

	public String getFriends_count() {
		return friends_count;
	}

	public void setFriends_count(String friends_count) {
		this.friends_count = friends_count;
	}

	public String getStatus_count() {
		return status_count;
	}

	public void setStatus_count(String status_count) {
		this.status_count = status_count;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order must match the read order in createFromParcel exactly. Reading in any
		// other order silently swaps values; for example, the avatar address would land in
		// description. Any new field has to be added at the same position in both methods.
		dest.writeString(name);
		dest.writeString(imgUrl);
		dest.writeString(description);
		dest.writeString(followers_count);
		dest.writeString(friends_count);
		dest.writeString(status_count);
	}

	/**
	 * Android looks up this public static final field named CREATOR to rebuild the object, so
	 * renaming or removing it breaks unparcelling.
	 */
	public static final Parcelable.Creator<WeiboUserBean> CREATOR = new Parcelable.Creator<WeiboUserBean>() {
		@Override
		public WeiboUserBean createFromParcel(Parcel source) {
			WeiboUserBean bean = new WeiboUserBean();
			bean.name = source.readString();
			bean.imgUrl = source.readString();
			bean.description = source.readString();
			bean.followers_count = source.readString();
			bean.friends_count = source.readString();
			bean.status_count = source.readString();
			return bean;
		}

		@Override
		public WeiboUserBean[] newArray(int size) {
			return new WeiboUserBean[size];
		}
	};
}
