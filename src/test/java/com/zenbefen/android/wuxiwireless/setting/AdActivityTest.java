/*
 * Checks that AdActivity loads the start picture from the "welcome-ad" reply set, shows its save
 * button, and saves the picture as a numbered PNG under Variable.FILE_PATH with a toast naming the
 * path.
 */
package com.zenbefen.android.wuxiwireless.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.constant.Constants;
import com.zenbefen.android.library.basewx.file.SharedPreferenceService;
import com.zenbefen.android.library.basewx.utils.SystemPropertyUtil;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AdActivityTest extends BackendTest {

	@Test
	public void theStartPictureShowsAndSavesAsAPng() throws Exception {
		startBackend("welcome-ad");
		Context app = RuntimeEnvironment.getApplication();
		// System properties and the AD_IMG preference are set before the activity is built, so the
		// screen finds ad.png on API_HOST when it starts.
		SystemPropertyUtil.initSystemProperties(app, null);
		SharedPreferenceService.getInstance(app).put("AD_IMG", Constants.API_HOST + "ad.png");
		AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
		View save = ad.findViewById(R.id.ad_download);
		idleUntil("the picture", () -> save.getVisibility() == View.VISIBLE);
		assertTrue(((ImageView) ad.findViewById(R.id.ad_img)).getDrawable() != null);

		// The folder may not exist yet, in which case listFiles returns null and the count before
		// the save is 0.
		File[] before = new File(Variable.FILE_PATH).listFiles();
		save.performClick();
		// Only names made of digits followed by ".png" count as saved pictures, so one save must
		// raise the count by exactly one.
		File[] pngs = new File(Variable.FILE_PATH).listFiles((dir, name) -> name.matches("\\d+\\.png"));
		assertEquals((before == null ? 0 : before.length) + 1, pngs.length);
		assertTrue(pngs[0].length() > 0);
		assertEquals("图片已保存到" + pngs[0].getPath(), ShadowToast.getTextOfLatestToast());
	}
}
