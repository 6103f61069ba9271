/*
 * Tests the travel module: the list of areas under module_id "travel", an area's tabs with their
 * spot lists and paging, the folding summary, and a spot's detail with its comment and share
 * buttons. The backend folders "travel" and "travel_summary" supply the replies. Each screen is
 * built directly, and the looper is moved past its delays before the test waits for the loaded
 * rows.
 */
package com.zenbefen.android.wuxiwireless.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.comment.CreateCommentActivity;
import com.zenbefen.android.wuxiwireless.share.SharePlatsActivity;
import com.zenbefen.backend.StandInBackend;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TravelTest extends BackendTest {

	@Test
	public void areasComeThreeARowAndATapOpensTheArea() throws Exception {
		startBackend("travel");
		Activity module = Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("module_id", "travel")).setup().get();
		// The cache is read after 300 ms, the request sent 200 ms later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		ListView list = (ListView) module.findViewById(R.id.travel_xlistview);
		// The areas arrive after the delayed request, so the test waits on the row count.
		idleUntil("the areas", () -> rows(list) == 2);
		// The first view found with id layout3 is the third cell of the first row; it opens the
		// area with id 13.
		module.findViewById(R.id.layout3).performClick();
		Intent area = shadowOf(module).getNextStartedActivity();
		assertEquals(TravelDetailActivity.class.getName(), area.getComponent().getClassName());
		assertEquals("13", area.getStringExtra("id"));
	}

	@Test
	public void anAreasTabListsItsSpotsAndLoadsMoreAfterTheRowsItHolds() throws Exception {
		StandInBackend backend = startBackend("travel");
		TravelDetailActivity area = Robolectric.buildActivity(TravelDetailActivity.class,
				new Intent().putExtra("id", "11").putExtra("title", "鼋头渚")).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// The tab's list view exists only once the tabs are built, so it is looked up and
		// null-checked on every poll.
		idleUntil("the spots", () -> area.findViewById(R.id.tag_listView) != null && rows((ListView) area.findViewById(R.id.tag_listView)) == 2);
		ListView list = (ListView) area.findViewById(R.id.tag_listView);
		// The first spot request asks for column 201 of area 11.
		assertEquals("201", backend.requests("/travel_spot.php").get(0).query.get("column_id"));

		// onLoadMore is called directly, as a pull at the end of the list would call it.
		area.onLoadMore();
		// 200 ms lets the delayed request for the next page go out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		idleUntil("the next spots", () -> rows(list) == 4);
		// The offset equals the rows already held: two rows before loading more gives offset "2",
		// and the list then holds four.
		assertEquals("2", backend.requests("/travel_spot.php").get(1).query.get("offset"));

		// The child at index 2 opens spot 81.
		list.getChildAt(2).performClick();
		Intent spot = shadowOf(area).getNextStartedActivity();
		assertEquals(SpotDetailActivity.class.getName(), spot.getComponent().getClassName());
		assertEquals("81", spot.getStringExtra("id"));
	}

	@Test
	public void theSummaryOpensWholeOnItsFirstTap() throws Exception {
		startBackend("travel_summary");
		TravelDetailActivity area = Robolectric.buildActivity(TravelDetailActivity.class,
				new Intent().putExtra("id", "11").putExtra("title", "鼋头渚")).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		idleUntil("the summary", () -> area.findViewById(R.id.tag_listView) != null && rows((ListView) area.findViewById(R.id.tag_listView)) == 1);
		// In the summary folder, the child at index 2 is the summary row.
		View row = ((ListView) area.findViewById(R.id.tag_listView)).getChildAt(2);
		TextView label = (TextView) row.findViewById(R.id.open_close_detail);
		assertEquals("详情", label.getText().toString());
		row.performClick();
		// One tap unfolds the summary completely: the label changes to "收回" and the brief's line
		// limit becomes Integer.MAX_VALUE.
		assertEquals("收回", label.getText().toString());
		assertEquals(Integer.MAX_VALUE, ((TextView) row.findViewById(R.id.brief)).getMaxLines());
	}

	@Test
	public void aSpotShowsItsTextAndTakesCommentsAndShares() throws Exception {
		startBackend("travel");
		SpotDetailActivity spot = Robolectric.buildActivity(SpotDetailActivity.class,
				new Intent().putExtra("id", "81").putExtra("title", "小笼包")).setup().get();
		TextView content = (TextView) spot.findViewById(R.id.content);
		// The spot's text arrives asynchronously, so the test waits until it contains the expected
		// words.
		idleUntil("the spot", () -> content.getText().toString().contains("无锡名点"));

		spot.findViewById(R.id.font_img).performClick();
		Intent comment = shadowOf(spot).getNextStartedActivity();
		assertEquals(CreateCommentActivity.class.getName(), comment.getComponent().getClassName());
		// The comment screen gets the spot id as "cmid" inside the "extra" bundle.
		assertEquals("81", comment.getBundleExtra("extra").getString("cmid"));

		spot.findViewById(R.id.share_img).performClick();
		Intent share = shadowOf(spot).getNextStartedActivity();
		assertEquals(SharePlatsActivity.class.getName(), share.getComponent().getClassName());
		// The share intent's extras hold a link that ends in the spot id, 81.
		assertTrue(share.getExtras().toString().contains("http://127.0.0.1:1/81"));
	}
}
