/*
 * Carries a store's details and implements Parcelable so it can travel inside a Bundle.
 * writeToParcel flattens the fields in a fixed order and CREATOR reads them back in that same
 * order to rebuild a new instance. Accessors expose the fields, and the lists they return are the
 * stored ones, not copies.
 */
package com.zenbefen.android.library.basewx.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 超市门店（sc_get_store.php），随标记的Bundle传递。
 */
public class StoreBean implements Parcelable {
	private String id;
	private String name;
	private String address;
	private String openTime;
	private String traffic;
	private String latitude;
	private String longitude;
	private ArrayList<String> tels;
	private ArrayList<String> pics;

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getOpenTime() {
		return openTime;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public String getTraffic() {
		return traffic;
	}

	public void setTraffic(String traffic) {
		this.traffic = traffic;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public ArrayList<String> getTels() {
		return tels;
	}

	public void setTels(ArrayList<String> tels) {
		this.tels = tels;
	}

	public ArrayList<String> getPics() {
		return pics;
	}

	public void setPics(ArrayList<String> pics) {
		this.pics = pics;
	}

	/**
	 * Returns 0 because no field is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the read order in createFromParcel field for field; adding a
	 * field means adding it at the same position in both, or every later value is read into the
	 * wrong field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(address);
		dest.writeString(openTime);
		dest.writeString(traffic);
		dest.writeString(latitude);
		dest.writeString(longitude);
		// A null list is written as a marker, and createStringArrayList then returns null, so a
		// missing list comes back null, not empty.
		dest.writeStringList(tels);
		dest.writeStringList(pics);
	}

	/**
	 * Must stay public static final and named CREATOR, because the framework finds it by that name
	 * when unmarshalling.
	 */
	public static final Parcelable.Creator<StoreBean> CREATOR = new Creator<StoreBean>() {
		@Override
		public StoreBean[] newArray(int size) {
			return new StoreBean[size];
		}

		@Override
		public StoreBean createFromParcel(Parcel source) {
			// Uses the implicit no-arg constructor and assigns private fields directly, which is
			// allowed because the creator sits inside the class.
			StoreBean bean = new StoreBean();
			bean.id = source.readString();
			bean.name = source.readString();
			bean.address = source.readString();
			bean.openTime = source.readString();
			bean.traffic = source.readString();
			bean.latitude = source.readString();
			bean.longitude = source.readString();
			// createStringArrayList builds a new ArrayList, so the unparcelled copy shares no list
			// with the sender.
			bean.tels = source.createStringArrayList();
			bean.pics = source.createStringArrayList();
			return bean;
		}
	};
}
