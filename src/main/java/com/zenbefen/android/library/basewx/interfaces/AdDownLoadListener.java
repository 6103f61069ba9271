/*
 * Declares one no-argument callback, onNext, for implementers.
 */
package com.zenbefen.android.library.basewx.interfaces;

public interface AdDownLoadListener {
	
	void onNext();

}
