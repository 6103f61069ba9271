/*
 * Shakes the voice-print screen and follows what it does with the backend's answers. It POSTs a
 * hash to /hash, then looks up the recognised live id with activity_live. Depending on the answer,
 * it opens the shake-to-win screen with the programme's extras or shows a toast.
 */
package com.zenbefen.android.wuxiwireless.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zenbefen.backend.StandInBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ShakeRadiovisorVPRActivityTest extends ShakeTestBase {

	private ShakeRadiovisorVPRActivity shakeAtTheTv(String folder) throws Exception {
		startBackend(folder);
		addAccelerometer();
		ShakeRadiovisorVPRActivity vpr = Robolectric.buildActivity(ShakeRadiovisorVPRActivity.class).setup().get();
		shake();
		return vpr;
	}

	@Test
	public void aShakeSendsTheVoicePrintAndTheProgrammesActivityOpensTheShakeToWin() throws Exception {
		ShakeRadiovisorVPRActivity vpr = shakeAtTheTv("shake/identify");
		Intent interaction = started(vpr, ShakeRadiovisorInteractionActivity.class);
		assertEquals("12", interaction.getStringExtra("activity_id"));
		assertEquals("无锡新闻", interaction.getStringExtra("title"));
		assertEquals("pw", interaction.getStringExtra("co_attend_password"));
		assertEquals("100", interaction.getStringExtra("co_request_probality"));

		StandInBackend.Request hash = backend.requests("/hash").get(0);
		assertEquals("POST", hash.method);
		// The body must be exactly "hash=" followed by lowercase hex digits and nothing else.
		assertTrue(hash.body.matches("hash=[0-9a-f]+"));
		assertEquals("wxtv1", lottery("activity_live").get(0).query.get("live_id"));
	}

	@Test
	public void aProgrammeWithoutAnActivityToastsTheServersErrorText() throws Exception {
		ShakeRadiovisorVPRActivity vpr = shakeAtTheTv("shake/noactivity");
		// Waiting for the lookup first keeps the toast check from running before the request that
		// causes it.
		lottery("activity_live", 1);
		runUntil("the toast", () -> ShadowToast.showedToast("无锡都市资讯：活动未开始"));
		// After the error toast the screen stays open, so the user can shake again.
		assertFalse(vpr.isFinishing());
	}

	@Test
	public void noProgrammeRecognisedAfterTheLastTryToastsToTurnUpTheVolume() throws Exception {
		shakeAtTheTv("shake/records");
		runUntil("the toast", () -> ShadowToast.showedToast("没有识别到节目，调大电视音量试试"));
		// When no programme is recognised, the screen sends /hash exactly ten times before giving
		// up, and never looks up an activity.
		assertEquals(10, backend.requests("/hash").size());
		assertTrue(lottery("activity_live").isEmpty());
	}
}
