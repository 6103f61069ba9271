/* Stand-in for the Baidu search SDK's WalkingRouteResult: a walking answer (never asked for here). */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/** A walking route answer. */
public class WalkingRouteResult extends SearchResult {
}
