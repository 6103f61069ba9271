/* Stand-in for the Baidu search SDK's PoiCitySearchOption: a plain holder of the keyword and city. */
package com.baidu.mapapi.search.poi;

/** What to search in a city. */
public class PoiCitySearchOption {
	String keyword;
	String city;

	public PoiCitySearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public PoiCitySearchOption city(String city) {
		this.city = city;
		return this;
	}
}
