/*
 * Requests a single position fix per call. getLocation builds a fresh client with GPS on and
 * bd09ll coordinates, registers a listener and starts it. The listener stops the client on its
 * first callback and drops error results through hasNoFix. It then writes latitude and longitude
 * to Variable.LAT/LNG before notifying the caller. When an address was asked for, it also passes
 * the address list and the city name trimmed by getCityName.
 */
package com.zenbefen.android.library.basewx.utils;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.listener.CurrentLocationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位工具：one location request through the Baidu location client per call.
 */
public class LocationUtil {

	/**
	 * Reports success (and stores the position in Variable.LAT/LNG) or failure; with needAddress
	 * it then also reports the address and the city name without its "市" suffix.
	 */
	public static void getLocation(Context context, final boolean needAddress, final CurrentLocationListener listener) {
		// Each call gets its own client, so overlapping calls each receive their own callback; it
		// is final because the anonymous listener captures it.
		final LocationClient client = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(needAddress);
		client.setLocOption(option);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// One answer per call.
				client.stop();
				if (hasNoFix(location)) {
					listener.onReceiveLocationFail();
					return;
				}
				// Appending to an empty string gives the default double text, e.g. 31.5 becomes
				// "31.5".
				String latitude = location.getLatitude() + "";
				String longitude = location.getLongitude() + "";
				// The shared fields are written before the success callback, so the listener can
				// already read Variable.LAT/LNG.
				Variable.LAT = latitude;
				Variable.LNG = longitude;
				listener.onReceiveLocationSuccess(latitude, longitude);
				if (needAddress) {
					// The list holds at most one entry and is empty when the service returned no
					// address text.
					List<String> addresses = new ArrayList<String>();
					if (!TextUtils.isEmpty(location.getAddrStr())) {
						addresses.add(location.getAddrStr());
					}
					listener.onGetAccurateLocation(addresses, getCityName(location.getCity()));
				}
			}
		});
		client.start();
	}

	// No answer, or one of the error types the location service reports instead of a fix.
	static boolean hasNoFix(BDLocation location) {
		return location == null || location.getLocType() == BDLocation.TypeNone
				|| location.getLocType() == BDLocation.TypeNetWorkException
				|| location.getLocType() == BDLocation.TypeServerError
				|| location.getLocType() == BDLocation.TypeCriteriaException;
	}

	// "无锡市" -> "无锡": callers compare with the bare name.
	private static String getCityName(String city) {
		// Only a trailing 市 is removed; null comes back as null.
		if (city != null && city.endsWith("市")) {
			return city.substring(0, city.length() - 1);
		}
		return city;
	}
}
