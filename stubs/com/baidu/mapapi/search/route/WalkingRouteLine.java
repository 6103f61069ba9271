/* Stand-in for the Baidu search SDK's WalkingRouteLine: a plain holder of one route (metres, seconds, ends). */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;

/** One walking route. */
public class WalkingRouteLine extends RouteLine {
}
