/* Stand-in for the Baidu map SDK's BitmapDescriptorFactory: wraps a resource id, loads nothing. */
package com.baidu.mapapi.map;

/** Makes marker images. */
public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
