/*
 * Seeds favourites straight into the database through FavoriteUtil and Util.getFinalDb, and opens
 * FavoriteActivity the way the "shoucang" module does. It then checks listing, filtering by module
 * with the spinner, opening a row and deleting by long press. rows builds every row from the
 * wrapped adapter, so it sees all items without layout. The test calls rows again after each
 * change because the views are built fresh each time.
 */
package com.zenbefen.android.wuxiwireless.favor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.Spinner;

import com.zenbefen.android.library.basewx.bean.FavorBean;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.news.InformationTest;
import com.zenbefen.android.wuxiwireless.news.NewsDetailActivity;
import com.zenbefen.android.wuxiwireless.utils.WUtil;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class FavoriteActivityTest extends BackendTest {

	private static void favor(String id, String module, String title, long time) {
		FavorBean bean = new FavorBean();
		bean.setData_id(id);
		bean.setModule_id(module);
		bean.setTitle(title);
		// save_time is stored as the decimal string of the long, so the times 1000 and 2000 give
		// the two favourites a fixed order; the test expects the 2000 row second.
		bean.setSave_time(String.valueOf(time));
		FavoriteUtil.addFavor(Util.getFinalDb(), bean);
	}

	/** Opens the favourites as the "shoucang" module does. */
	private static FavoriteActivity open() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// goFixedModule returns true when it handled the module id; the intent it started is then
		// built into a real activity.
		assertTrue(WUtil.goFixedModule(from, "shoucang"));
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(FavoriteActivity.class.getName(), intent.getComponent().getClassName());
		FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class, intent).setup().get();
		// Idles 100 ms so that loading posted to the main looper has run before rows are read.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		return favorites;
	}

	private static List<View> rows(FavoriteActivity favorites) {
		XListView list = (XListView) favorites.findViewById(R.id.listView);
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(adapter.getView(i, null, list));
		}
		return rows;
	}

	@Test
	public void favouritesAreListedFilteredOpenedAndDeletedByALongPress() throws Exception {
		favor("7", "news", "地铁三号线开通", 1000L);
		favor("8", "vod", "通车视频", 2000L);
		FavoriteActivity favorites = open();
		assertEquals(2, rows(favorites).size());
		assertTrue(InformationTest.texts(rows(favorites).get(1)).contains("通车视频"));

		Spinner filter = (Spinner) InformationTest.all(favorites.getWindow().getDecorView()).stream()
				.filter(v -> v instanceof Spinner).findFirst().get();
		// Robolectric's spinner fires a pick without its view unless asked to select as Android does.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			// Position 1 of the filter keeps only the news favourite, so the list drops from 2
			// rows to 1.
			filter.setSelection(1);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		} finally {
			// Cleared in finally so the property cannot change spinner behaviour in other tests,
			// even if the selection throws.
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
		List<View> news = rows(favorites);
		assertEquals(1, news.size());
		assertTrue(InformationTest.texts(news.get(0)).contains("地铁三号线开通"));

		news.get(0).performClick();
		Intent detail = shadowOf(favorites).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("7", detail.getStringExtra("id"));

		news.get(0).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete's UI updates are posted, so the looper is idled before checking. The no-data
		// layout shows because the filtered list held only the deleted news row, while the vod
		// favourite is still stored.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!FavoriteUtil.isFavor(Util.getFinalDb(), "7", "news"));
		assertEquals(View.VISIBLE, favorites.findViewById(R.id.favor_no_data_layout).getVisibility());
		assertTrue(FavoriteUtil.isFavor(Util.getFinalDb(), "8", "vod"));
	}

	@Test
	public void withNoFavouritesTheNoDataLayoutShows() throws Exception {
		FavoriteActivity favorites = open();
		assertEquals(View.VISIBLE, favorites.findViewById(R.id.favor_no_data_layout).getVisibility());
		assertEquals(View.GONE, favorites.findViewById(R.id.listView).getVisibility());
	}
}
