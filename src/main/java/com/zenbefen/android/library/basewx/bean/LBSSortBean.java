/*
 * Holds one place with its ids, title, address, coordinates, distance and a list of phone numbers,
 * and implements Parcelable so it can be put into an Intent. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in exactly the same order, because a Parcel
 * carries no field names.
 */
package com.zenbefen.android.library.basewx.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 身边的地点（lbs.php），随Intent传到地图页。
 */
public class LBSSortBean implements Parcelable {
	private String id;
	private String sort_id;
	private String title;
	private String address;
	/**
	 * Coordinates are strings. Double.parseDouble is needed before use, and it throws on null or
	 * empty text.
	 */
	private String baidu_longitude;
	private String baidu_latitude;
	private String distance;
	private ArrayList<String> tel;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSort_id() {
		return sort_id;
	}

	public void setSort_id(String sort_id) {
		this.sort_id = sort_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBaidu_longitude() {
		return baidu_longitude;
	}

	public void setBaidu_longitude(String baidu_longitude) {
		this.baidu_longitude = baidu_longitude;
	}

	public String getBaidu_latitude() {
		return baidu_latitude;
	}

	public void setBaidu_latitude(String baidu_latitude) {
		this.baidu_latitude = baidu_latitude;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public ArrayList<String> getTel() {
		return tel;
	}

	public void setTel(ArrayList<String> tel) {
		this.tel = tel;
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is id, sort_id, title, address, longitude, latitude, distance, tel. A
		// new field must be added at the same position in createFromParcel.
		dest.writeString(id);
		dest.writeString(sort_id);
		dest.writeString(title);
		dest.writeString(address);
		dest.writeString(baidu_longitude);
		dest.writeString(baidu_latitude);
		dest.writeString(distance);
		// A null list is written as a -1 length and comes back as null, not as an empty list.
		dest.writeStringList(tel);
	}

	/**
	 * Android looks this field up by the name CREATOR, so it must stay public static final.
	 */
	public static final Parcelable.Creator<LBSSortBean> CREATOR = new Creator<LBSSortBean>() {
		@Override
		public LBSSortBean[] newArray(int size) {
			return new LBSSortBean[size];
		}

		@Override
		public LBSSortBean createFromParcel(Parcel source) {
			LBSSortBean bean = new LBSSortBean();
			bean.id = source.readString();
			bean.sort_id = source.readString();
			bean.title = source.readString();
			bean.address = source.readString();
			bean.baidu_longitude = source.readString();
			bean.baidu_latitude = source.readString();
			bean.distance = source.readString();
			// Read last to mirror writeStringList, which is the last write.
			bean.tel = source.createStringArrayList();
			return bean;
		}
	};
}
