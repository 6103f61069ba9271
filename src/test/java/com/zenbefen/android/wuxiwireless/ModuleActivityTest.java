/*
 * Checks how ModuleActivity resolves its module_id extra against the registry in the "main"
 * backend data. A known id puts that module's fragment into the content view, and an unknown id
 * makes the screen finish.
 */
package com.zenbefen.android.wuxiwireless;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zenbefen.android.wuxiwireless.mobile.MobileFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ModuleActivityTest extends BackendTest {

	private ModuleActivity open(String moduleId) {
		return Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("module_id", moduleId)).setup().get();
	}

	@Test
	public void theRegistryNamesTheModulesFragment() throws Exception {
		startBackend("main");
		ModuleActivity module = open("telephone");
		assertTrue(module.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof MobileFragment);
	}

	@Test
	public void aModuleTheRegistryLacksClosesTheScreen() throws Exception {
		startBackend("main");
		// isFinishing is read straight after setup(), so the screen must already call finish
		// during its own startup when the id is unknown.
		assertTrue(open("no-such-module").isFinishing());
	}
}
