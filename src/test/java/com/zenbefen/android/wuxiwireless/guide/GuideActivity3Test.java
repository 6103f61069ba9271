/*
 * Checks that the third guide screen's open button starts nothing while the static
 * SurfaceGuideView.isGuideFinished flag is false. After the test draws CircleView frames until
 * that flag turns true, a second click must start an intent whose action resolves to MainActivity.
 */
package com.zenbefen.android.wuxiwireless.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.zenbefen.android.wuxiwireless.MainActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.guide.view.CircleView;
import com.zenbefen.android.wuxiwireless.guide.view.SurfaceGuideView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivity3Test {

	@Test
	public void openButtonStartsMainTypeOnceTheAnimationEnds() {
		GuideActivity3 guide = Robolectric.buildActivity(GuideActivity3.class).setup().get();
		// The flag is static and outlives a single activity, so it is reset here; otherwise a true
		// value left by an earlier run would let the first click through.
		SurfaceGuideView.isGuideFinished = false;
		guide.findViewById(R.id.guide3_open).performClick();
		assertNull(shadowOf(guide).getNextStartedActivity());

		// Robolectric's surface hands out no canvas, so the test draws the guide's frames itself.
		CircleView frames = new CircleView(guide);
		Canvas canvas = new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888));
		// The 500-frame cap keeps the loop finite if the flag never flips; in that case no
		// activity is started and the assertions below fail.
		for (int frame = 0; frame < 500 && !SurfaceGuideView.isGuideFinished; frame++) {
			frames.drawSelf(canvas);
		}
		guide.findViewById(R.id.guide3_open).performClick();

		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals("com.zenbefen.android.wuxiwireless.maintype.1", next.getAction());
		// The intent is matched by its action rather than an explicit component, so resolving it
		// checks that the manifest maps that action to MainActivity.
		ResolveInfo target = guide.getPackageManager().resolveActivity(next, 0);
		assertEquals(MainActivity.class.getName(), target.activityInfo.name);
	}
}
