/* Stand-in for the AVOS cloud SDK's AVException: the error a cloud call reports (never raised here). */
package com.avos.avoscloud;

/** A cloud call error. */
public class AVException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Only a message is kept, while the SDK's exception also carries a numeric error code.
	 */
	public AVException(String message) {
		super(message);
	}
}
