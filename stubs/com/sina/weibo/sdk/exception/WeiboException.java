/* Stand-in for the Sina weibo SDK's WeiboException: a sign-in error (never raised here). */
package com.sina.weibo.sdk.exception;

/** A Sina weibo error. */
public class WeiboException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
