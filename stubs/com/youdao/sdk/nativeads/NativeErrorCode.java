/* Stand-in for the Youdao ads SDK's NativeErrorCode: why an ad did not load (here always: no ad). */
package com.youdao.sdk.nativeads;

/** Ad load failure reasons. */
public enum NativeErrorCode {
	NO_AD
}
