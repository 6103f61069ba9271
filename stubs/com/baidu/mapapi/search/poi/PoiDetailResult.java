/* Stand-in for the Baidu search SDK's PoiDetailResult: a place-detail answer (never asked for here). */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/** A POI detail answer. */
public class PoiDetailResult extends SearchResult {
}
