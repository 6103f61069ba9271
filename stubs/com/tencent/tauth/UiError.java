/* Stand-in for the Tencent QQ SDK's UiError: a plain holder of an error message (never made here). */
package com.tencent.tauth;

/** A QQ call error. */
public class UiError {
	/**
	 * Only the message here; the QQ SDK's UiError also carries errorCode and errorDetail.
	 */
	public String errorMessage;
}
