/* Stand-in for the Baidu search SDK's CityInfo: a plain holder of a city name suggested by a POI search. */
package com.baidu.mapapi.search.core;

/** A city with results. */
public class CityInfo {
	public String city;
}
