/* Stand-in for the Baidu search SDK's PoiResult: a plain holder of the places found and the suggested cities. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/** A POI search answer. */
public class PoiResult extends SearchResult {
	private List<PoiInfo> mAllPoi;
	private List<CityInfo> mSuggestCityList;

	public List<PoiInfo> getAllPoi() {
		return mAllPoi;
	}

	public void setAllPoi(List<PoiInfo> allPoi) {
		mAllPoi = allPoi;
	}

	public List<CityInfo> getSuggestCityList() {
		return mSuggestCityList;
	}

	public void setSuggestCityList(List<CityInfo> suggestCityList) {
		mSuggestCityList = suggestCityList;
	}
}
