/* Stand-in for the Baidu map SDK's OverlayOptions: the base of the overlay descriptions. */
package com.baidu.mapapi.map;

/** Describes an overlay to add. */
public abstract class OverlayOptions {
}
