/* Stand-in for Umeng update's UmengUpdateListener. */
package com.umeng.update;

/** Receives the result of an update check. */
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
