/* Stand-in for the Baidu search SDK's TransitRouteResult: a transit answer (never asked for here). */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/** A transit route answer. */
public class TransitRouteResult extends SearchResult {
}
