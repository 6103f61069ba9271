/* Stand-in for the Baidu search SDK's VehicleInfo: a plain holder of a transit ride's station count. */
package com.baidu.mapapi.search.core;

/** The vehicle of one transit step. */
public class VehicleInfo {
	private int mPassStationNum;

	public int getPassStationNum() {
		return mPassStationNum;
	}

	public void setPassStationNum(int passStationNum) {
		mPassStationNum = passStationNum;
	}
}
