/* Stand-in for the Baidu location SDK's BDLocation: a plain holder of one location answer. */
package com.baidu.location;

/** A location answer; getLocType() is TypeNone, or one of the error types, when there is no fix. */
public class BDLocation {
	/**
	 * These values differ from the SDK's numeric codes, so compare with the named constants rather
	 * than literal numbers.
	 */
	public static final int TypeNone = 0;
	public static final int TypeGpsLocation = 1;
	public static final int TypeCriteriaException = 2;
	public static final int TypeNetWorkException = 3;
	public static final int TypeServerError = 4;

	private int mLocType = TypeNone;
	private double mLatitude;
	private double mLongitude;
	private String mCity;
	private String mAddrStr;

	BDLocation() {
	}

	BDLocation(double latitude, double longitude, String city, String addrStr) {
		mLocType = TypeGpsLocation;
		mLatitude = latitude;
		mLongitude = longitude;
		mCity = city;
		mAddrStr = addrStr;
	}

	public int getLocType() {
		return mLocType;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String getCity() {
		return mCity;
	}

	public String getAddrStr() {
		return mAddrStr;
	}
}
