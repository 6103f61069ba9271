/*
 * Checks the full-screen image viewer, which gets a url extra built from Constants.API_HOST and a
 * file name. A picture the backend serves is shown with progress at 100 and the progress view
 * gone. A missing one toasts a failure and finishes the activity. open initializes the system
 * properties before reading API_HOST.
 */
package com.zenbefen.android.wuxiwireless.pub_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.library.basewx.component.ProgressView;
import com.zenbefen.android.library.basewx.constant.Constants;
import com.zenbefen.android.library.basewx.utils.SystemPropertyUtil;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ImageViewerActivityTest extends BackendTest {

	private ImageViewerActivity open(String name) {
		SystemPropertyUtil.initSystemProperties(RuntimeEnvironment.getApplication(), null);
		Intent intent = new Intent().putExtra("url", Constants.API_HOST + name);
		return Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
	}

	@Test
	public void theDownloadedImageIsShownWhenProgressReaches100() throws Exception {
		startBackend("images");
		ImageViewerActivity viewer = open("a.png");
		ImageView image = (ImageView) viewer.findViewById(R.id.photo_pager_img);
		idleUntil("the image", () -> image.getDrawable() != null && image.getVisibility() == View.VISIBLE);
		ProgressView progress = (ProgressView) viewer.findViewById(R.id.progressView);
		assertEquals(100, progress.getProgress());
		assertEquals(View.GONE, progress.getVisibility());
		// An intrinsic width of 30 checks that the drawable was decoded from the served file.
		assertEquals(30, image.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void aMissingImageToastsAndCloses() throws Exception {
		startBackend("images");
		ImageViewerActivity viewer = open("missing.png");
		idleUntil("the failure", () -> "图片加载失败".equals(ShadowToast.getTextOfLatestToast()));
		// isFinishing shows finish was called along with the toast.
		assertTrue(viewer.isFinishing());
	}
}
