package com.zenbefen.android.library.basewx.listener;

import java.util.List;

/**
 * 用于定位的接口
 * 
 * 
 */
public abstract class CurrentLocationListener {
	/**
	 * 精确定位（定位城市\区域）
	 */
	public void onGetAccurateLocation(List<String> citys, String districtName) {

	};

	/**
	 * 定位成功
	 */
	public void onReceiveLocationSuccess(String latitude, String longitude) {

	};

	/**
	 * 定位失败
	 */
	public void onReceiveLocationFail() {

	};

}
