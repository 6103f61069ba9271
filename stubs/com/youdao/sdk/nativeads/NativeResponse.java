/* Stand-in for the Youdao ads SDK's NativeResponse: a loaded ad. None ever loads here, so nothing implements it. */
package com.youdao.sdk.nativeads;

import android.view.View;

/** A loaded native ad. */
public interface NativeResponse {
	String getTitle();

	String getIconImageUrl();

	String getMainImageUrl();

	void recordImpression(View view);

	void handleClick(View view);
}
