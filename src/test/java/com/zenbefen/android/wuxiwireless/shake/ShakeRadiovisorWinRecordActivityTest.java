/*
 * Loads the prize records list and checks how rows render, how the load-more footer pages, and how
 * a row opens the prize detail. A resume is then shown to fetch the list again. Rows are built
 * through the adapter of the XListView, so header and footer rows count alongside the records.
 */
package com.zenbefen.android.wuxiwireless.shake;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;

import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;
import com.zenbefen.backend.StandInBackend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ShakeRadiovisorWinRecordActivityTest extends ShakeTestBase {

	/**
	 * The values are Unix seconds, multiplied by 1000 for Date's milliseconds and formatted in the
	 * default time zone, so the expected text matches the screen as long as it uses the same zone.
	 */
	private static String date(long seconds, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
	}

	@Test
	public void theRecordsListWithDatesAndStatesLoadMoreAndOpenTheDetail() throws Exception {
		startBackend("shake/records");
		ActivityController<ShakeRadiovisorWinRecordActivity> controller = Robolectric.buildActivity(ShakeRadiovisorWinRecordActivity.class).setup();
		ShakeRadiovisorWinRecordActivity records = controller.get();
		XListView list = (XListView) records.findViewById(R.id.list_view);
		ListAdapter adapter = list.getAdapter();
		// 2 + 10 + 1 counts two rows before the records, the ten records of the first page, and a
		// footer row.
		runUntil("the records", () -> adapter.getCount() == 2 + 10 + 1);
		assertEquals("tok", lottery("my_win_record").get(0).query.get("access_token"));

		// Index 2 is the first record, after the two leading rows.
		View first = adapter.getView(2, null, list);
		assertEquals("电影票兑换券2张", text(first, R.id.item_content_title));
		assertEquals(date(1765765800, "MM/dd"), text(first, R.id.item_time1));
		assertEquals(date(1765765800, "HH:mm"), text(first, R.id.item_time2));
		assertEquals("使用有效期" + date(1767196800, "yyyy年MM月dd日"), text(first, R.id.item_content_brief));
		assertEquals(View.GONE, first.findViewById(R.id.item_shade).getVisibility());
		View expired = adapter.getView(3, null, list);
		// An expired record shows a claim-deadline label instead of the validity label, and its
		// shade becomes visible.
		assertEquals("领取截止时间" + date(1767196800, "yyyy年MM月dd日"), text(expired, R.id.item_content_brief));
		assertEquals(View.VISIBLE, expired.findViewById(R.id.item_shade).getVisibility());

		// Clicking the last row, the footer, asks for the next page with offset 10 (the records
		// already held) and count 10.
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		StandInBackend.Request more = lottery("my_win_record", 2).get(1);
		assertEquals("10", more.query.get("count"));
		assertEquals("10", more.query.get("offset"));
		assertEquals("tok", more.query.get("access_token"));
		// The second page adds ten more records: 2 + 20 + 1 rows.
		runUntil("the next page", () -> adapter.getCount() == 2 + 20 + 1);

		first.performClick();
		assertEquals("501", started(records, ShakeRadiovisorWinningInformationActivity.class).getStringExtra("id"));
		// Pausing and resuming makes the screen send a third my_win_record request, which this
		// waits for.
		controller.pause().resume();
		lottery("my_win_record", 3);
	}
}
