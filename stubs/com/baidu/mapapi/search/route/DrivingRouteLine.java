/* Stand-in for the Baidu search SDK's DrivingRouteLine: a plain holder of one route (metres, seconds, ends). */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;

/** One driving route. */
public class DrivingRouteLine extends RouteLine {
}
