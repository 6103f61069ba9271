/* Stand-in for the AVOS cloud SDK's SaveCallback. */
package com.avos.avoscloud;

/** Told when a background save ends; the exception is null on success. */
public abstract class SaveCallback {
	public abstract void done(AVException e);
}
