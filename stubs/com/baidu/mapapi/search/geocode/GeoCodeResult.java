/* Stand-in for the Baidu search SDK's GeoCodeResult: an address-to-point answer (never asked for here). */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/** A geocode answer. */
public class GeoCodeResult extends SearchResult {
}
