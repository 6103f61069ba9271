/* Stand-in for the Baidu map SDK's MapPoi: a place label on the map that a user tapped (never tapped here). */
package com.baidu.mapapi.map;

/** A tapped place label. */
public class MapPoi {
}
