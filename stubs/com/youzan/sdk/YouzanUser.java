/* Stand-in for the Youzan shop SDK's YouzanUser: a plain holder of the user synced to shop pages. */
package com.youzan.sdk;

/** The app user as the shop sees it. */
public class YouzanUser {
	private String mUserId;
	private String mAvatar;
	private String mNickName;
	private String mUserName;
	private int mGender;
	private String mTelephone;

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public void setAvatar(String avatar) {
		mAvatar = avatar;
	}

	public void setNickName(String nickName) {
		mNickName = nickName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public void setGender(int gender) {
		mGender = gender;
	}

	public void setTelephone(String telephone) {
		mTelephone = telephone;
	}
}
