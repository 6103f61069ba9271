/*
 * Only holds the two nested callback interfaces; the class itself has no state or methods.
 */
package com.zenbefen.android.wuxiwireless.submit;

/**
 * Callbacks of a multipart upload: bytes sent so far, and the end of the upload.
 */
public class CEntity {

	public interface ProgressListener {
		void transferred(long num);
	}

	public interface CompleteListener {
		void complete();
	}
}
