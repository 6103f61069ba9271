/*
 * Opens ModuleActivity for module "zhengwu" and checks that it hosts GovernmentFragment as its
 * content. The test checks the first column's list request and rows, then taps the "区县" tab. That
 * tab builds a strip of district radio buttons whose first entry becomes checked and loads its own
 * column list. Every check waits with idleUntil or timed idling because the tabs, strip and lists
 * are all filled asynchronously.
 */
package com.zenbefen.android.wuxiwireless.gov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.news.InformationTest;
import com.zenbefen.backend.StandInBackend;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GovernmentFragmentTest extends BackendTest {

	@Test
	public void govNewsListsItsColumnsAndTheLastTabADistrictStrip() throws Exception {
		StandInBackend backend = startBackend("information/gov");
		ModuleActivity module = Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("module_id", "zhengwu")).setup().get();
		assertTrue(module.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof GovernmentFragment);
		View root = module.findViewById(android.R.id.content);
		// Lets the fragment's posted setup run before polling for the first list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		idleUntil("the first column", () -> InformationTest.rows(root).contains("市政府常务会议召开"));
		assertEquals("11", backend.requests("/zw_list.php").get(0).query.get("column_id"));
		assertTrue(InformationTest.texts(root).contains("政务要闻"));

		// Tabs are found by their label, since they have no id here; every TextView showing that
		// label is clicked.
		for (View v : InformationTest.all(root)) {
			if (v instanceof TextView && "区县".equals(((TextView) v).getText().toString())) {
				v.performClick();
			}
		}
		// The strip is filled from a request, so the test waits until it holds the 2 district
		// buttons the "information/gov" setup serves.
		idleUntil("the district strip", () -> ((android.view.ViewGroup) root.findViewById(R.id.metro_information_group)).getChildCount() == 2);
		RadioButton first = (RadioButton) ((android.view.ViewGroup) root.findViewById(R.id.metro_information_group)).getChildAt(0);
		assertEquals("梁溪区", first.getText().toString());
		// The first button is checked after a delay, so the clock is advanced before asserting it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(first.isChecked());
		idleUntil("the district's list", () -> backend.requests("/zw_list.php").size() >= 2
				&& java.util.Collections.frequency(InformationTest.rows(root), "政务服务再提速") == 2);
		// The second request carries the district's column 21, not the first column 11.
		assertEquals("21", backend.requests("/zw_list.php").get(1).query.get("column_id"));
		assertTrue(InformationTest.texts(root).contains("视频"));
	}
}
