/*
 * Checks that the package-scoped viewimgs action resolves to ImagesPreviewActivity, and that the
 * activity opens on the given position and loads that position's image from the backend. The
 * neighbouring image may be requested at most once.
 */
package com.zenbefen.android.wuxiwireless.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.zenbefen.android.library.basewx.constant.Constants;
import com.zenbefen.android.library.basewx.utils.SystemPropertyUtil;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ImagesPreviewActivityTest extends BackendTest {

	@Test
	public void viewImgsShowsTheImageAtThePosition() throws Exception {
		startBackend("images");
		// System properties are initialised before the activity is built.
		SystemPropertyUtil.initSystemProperties(RuntimeEnvironment.getApplication(), null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication().getPackageName() + ".viewimgs");
		intent.putStringArrayListExtra("urls", new ArrayList<String>(Arrays.asList(
				Constants.API_HOST + "a.png", Constants.API_HOST + "b.png")));
		intent.putExtra("position", 1);
		assertEquals(ImagesPreviewActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo.name);

		ImagesPreviewActivity preview = Robolectric.buildActivity(ImagesPreviewActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) preview.findViewById(R.id.viewpager);
		assertEquals(1, pager.getCurrentItem());
		// Position 1 is b.png, so its request is awaited first.
		idleUntil("the image at position 1", () -> backend.requests("/b.png").size() == 1);
		// b.png is twice as tall as wide, a.png three times as wide as tall, the placeholder wide too.
		idleUntil("the image shown", () -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				Drawable shown = ((ImageView) pager.getChildAt(i)).getDrawable();
				// Tells b.png apart by shape: a drawable passes only if its height is over 1.5
				// times its width. For example, 100 wide and 200 tall gives 200 > 150, while the
				// wide a.png and the wide placeholder fail.
				if (shown != null && shown.getIntrinsicHeight() > shown.getIntrinsicWidth() * 3 / 2) {
					return true;
				}
			}
			return false;
		});
		// The neighbouring page may preload a.png once, but never more.
		assertTrue(backend.requests("/a.png").size() <= 1);
	}
}
