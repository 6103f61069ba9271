/*
 * Carries a member's profile as ten strings and moves it between Android components as a
 * Parcelable. writeToParcel writes the fields in one fixed order, and CREATOR.createFromParcel
 * reads them back in that same order into a fresh bean through its setters.
 */
package com.zenbefen.android.library.basewx.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UserBean implements Parcelable {

	private String id;
	private String name;

	private String age;
	private String cardNo;
	private String barcodeImg;
	private String day;
	private String marketID;
	private String memberID;
	private String mouth;
	private String phoneNo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getBarcodeImg() {
		return barcodeImg;
	}

	public void setBarcodeImg(String barcodeImg) {
		this.barcodeImg = barcodeImg;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getMarketID() {
		return marketID;
	}

	public void setMarketID(String marketID) {
		this.marketID = marketID;
	}

	public String getMemberID() {
		return memberID;
	}

	public void setMemberID(String memberID) {
		this.memberID = memberID;
	}

	public String getMouth() {
		return mouth;
	}

	public void setMouth(String mouth) {
		this.mouth = mouth;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is the wire format: createFromParcel reads id, name, age, cardNo,
		// barcodeImg, day, marketID, memberID, mouth, phoneNo in exactly this sequence, so adding
		// or moving a field means changing both methods alike, or every later value lands in the
		// wrong field.
		dest.writeString(id);
		dest.writeString(name);

		dest.writeString(age);
		dest.writeString(cardNo);
		dest.writeString(barcodeImg);
		dest.writeString(day);
		dest.writeString(marketID);
		dest.writeString(memberID);
		dest.writeString(mouth);
		dest.writeString(phoneNo);
	}

	public static final Parcelable.Creator<UserBean> CREATOR = new Creator<UserBean>() {

		@Override
		public UserBean[] newArray(int size) {
			return new UserBean[size];
		}

		@Override
		public UserBean createFromParcel(Parcel source) {
			UserBean bean = new UserBean();
			// Parcel.readString returns null for a field that was written as null, so unset fields
			// survive the round trip as null.
			bean.setId(source.readString());
			bean.setName(source.readString());

			bean.setAge(source.readString());
			bean.setCardNo(source.readString());
			bean.setBarcodeImg(source.readString());
			bean.setDay(source.readString());
			bean.setMarketID(source.readString());
			bean.setMemberID(source.readString());
			bean.setMouth(source.readString());
			bean.setPhoneNo(source.readString());

			return bean;
		}
	};

}
