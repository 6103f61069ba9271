/* Stand-in for the Tencent QQ SDK's IUiListener. */
package com.tencent.tauth;

/** Receives the end of a QQ call. */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
