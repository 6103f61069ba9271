/*
 * Stand-in for the zxing Android app's LocaleManager (com.google.zxing.client.android is not served
 * by a registry; zxing core is). Only the member the app calls.
 */
package com.google.zxing.client.android;

import java.util.Locale;

public final class LocaleManager {

	private LocaleManager() {
	}

	/** The Google top-level domain for product search in the device's country. */
	public static String getProductSearchCountryTLD() {
		String country = Locale.getDefault().getCountry();
		if ("GB".equals(country)) {
			return "co.uk";
		}
		if ("DE".equals(country) || "FR".equals(country) || "JP".equals(country)) {
			return country.toLowerCase(Locale.ENGLISH);
		}
		return "com";
	}
}
