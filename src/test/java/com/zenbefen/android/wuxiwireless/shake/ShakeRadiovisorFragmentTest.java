/*
 * Opens ModuleActivity for module "yao" and checks that its three entry buttons start voice
 * identification, the try-out shake screen with no extras, and the prize records, in that order.
 */
package com.zenbefen.android.wuxiwireless.shake;

import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShakeRadiovisorFragmentTest extends ShakeTestBase {

	@Test
	public void theYaoModuleOpensIdentifyingTheTryOutAndThePrizeRecords() throws Exception {
		startBackend("shake/records");
		Activity module = Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("module_id", "yao")).setup().get();
		// Idling lets the module's content settle before its entries are clicked.
		idleFor(300);
		module.findViewById(R.id.shake_entry_vr).performClick();
		started(module, ShakeRadiovisorVPRActivity.class);
		module.findViewById(R.id.shake_entry_try).performClick();
		// Having no extras is what marks the try-out; the interaction tests show this makes the
		// draw local, with no is_win request.
		assertNull(started(module, ShakeRadiovisorInteractionActivity.class).getExtras());
		module.findViewById(R.id.shake_entry_record).performClick();
		started(module, ShakeRadiovisorWinRecordActivity.class);
	}
}
