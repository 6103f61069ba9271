/* Stand-in for the Baidu search SDK's OnGetPoiSearchResultListener. */
package com.baidu.mapapi.search.poi;

/** Receives POI answers. */
public interface OnGetPoiSearchResultListener {
	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);
}
