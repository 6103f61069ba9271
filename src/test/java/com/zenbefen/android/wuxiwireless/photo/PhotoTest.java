/*
 * Tests the galleries module against StandInBackend. The list part covers paging through the
 * footer, opening a gallery by id, reading from cache once the backend is gone, and keeping shown
 * rows after an empty refresh. The detail part covers pages with index and description, a like,
 * saving the shown page's picture, the share panel, and the no-data view for a reply that is not a
 * list. The inherited backend field is set by startBackend; tests stop it and null it when they go
 * on to read from cache or switch folders.
 */
package com.zenbefen.android.wuxiwireless.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.share.IShare;
import com.zenbefen.android.wuxiwireless.share.SharePlatsActivity;
import com.zenbefen.android.wuxiwireless.share.ShareUtils;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PhotoTest extends BackendTest {

	private static ModuleActivity openGalleries() {
		return Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("module_id", "tuji")).setup().get();
	}

	@Test
	public void galleriesListCachesPagesOnAndOpensTheTappedGallery() throws Exception {
		startBackend("read-vote/photo");
		ModuleActivity module = openGalleries();
		XListView list = (XListView) module.findViewById(R.id.list_view);
		// Waiting for more than three adapter entries means galleries have arrived besides the
		// headers and the footer.
		idleUntil("the galleries", () -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
		// Header views come first in the adapter, so first is the position of the first gallery.
		int first = list.getHeaderViewsCount();
		View row = list.getAdapter().getView(first, null, list);
		assertEquals("太湖晨光", text(row, R.id.item_description));
		assertEquals("8", text(row, R.id.item_num));
		// The first page is requested with count 10.
		assertEquals("10", backend.requests("/tuji_list.php").get(0).query.get("count"));

		// The footer asks for more, from the number already shown.
		ListAdapter adapter = list.getAdapter();
		// The footer is the adapter's last entry, and clicking a freshly inflated footer view asks
		// for the next page.
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		// first + 4 + 1 is the headers, four galleries across both pages, and the footer.
		idleUntil("the next page", () -> list.getAdapter().getCount() == first + 4 + 1);
		assertEquals("2", backend.requests("/tuji_list.php").get(1).query.get("offset"));

		// A tap on the last gallery opens it by its id.
		int last = first + 3;
		// last = first + 3 is the fourth gallery, whose id must be 32.
		shadowOf(list).performItemClick(last);
		Intent detail = shadowOf(module).getNextStartedActivity();
		assertEquals(PhotoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("32", detail.getStringExtra("id"));

		// Without the backend the cached list still shows.
		backend.stop();
		backend = null;
		ModuleActivity again = openGalleries();
		XListView cached = (XListView) again.findViewById(R.id.list_view);
		// Nothing answers requests now, so the second gallery's title can only come from the
		// cached list.
		assertEquals("鼋头渚樱花", text(cached.getAdapter().getView(first + 1, null, cached), R.id.item_description));
	}

	@Test
	public void aRefreshAnsweredWithNoGalleriesKeepsTheShownOnesOpenable() throws Exception {
		startBackend("read-vote/photo");
		ModuleActivity module = openGalleries();
		XListView list = (XListView) module.findViewById(R.id.list_view);
		idleUntil("the galleries", () -> rows(list) == 2);
		backend.stop();

		startBackend("read-vote/photo-empty");
		// XListView keeps its refresh listener in a private field, so it is fetched by reflection
		// and onRefresh is called as a pull would trigger it.
		ReflectionHelpers.<XListView.IXListViewListener>getField(list, "mListViewListener").onRefresh();
		String cache = Util.getUrl("tuji_list.php?count=10", null);
		// The empty answer overwrites the cached first-page entry, keyed by the URL with count=10,
		// with an empty JSON array.
		idleUntil("the empty refresh", () -> "[]".equals(Util.find(Util.getFinalDb(), DBListBean.class, cache).getData()));
		// The rows already shown survive the empty refresh: tapping the first still opens gallery
		// 31.
		shadowOf(list).performItemClick(list.getHeaderViewsCount());
		assertEquals("31", shadowOf(module).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void galleryShowsPagesZansSavesAndSharesWithFavourite() throws Exception {
		startBackend("read-vote/photo");
		// User id and token are static settings that make the like a signed-in one.
		Variable.SETTING_USER_ID = "u1";
		Variable.SETTING_USER_TOKEN = "tok-1";
		PhotoDetailActivity photo = Robolectric.buildActivity(PhotoDetailActivity.class, new Intent().putExtra("id", "31")).setup().get();
		View root = photo.getWindow().getDecorView();
		TextView zan = (TextView) photo.findViewById(R.id.zan_num_tv);
		TextView comments = (TextView) photo.findViewById(R.id.comment_num_tv);
		// The index 1/3, like count 6 and comment count 4 all come from the first load.
		idleUntil("the gallery", () -> "1/3".equals(text(root, R.id.photo_pager_index)) && "6".equals(zan.getText().toString())
				&& "4".equals(comments.getText().toString()));
		assertEquals("太湖晨光", text(root, R.id.photo_pager_title));
		// The description joins the picture's text, source and author with a newline and two tabs.
		assertEquals("湖面日出\n来源:无锡日报\t\t作者:小王", text(root, R.id.photo_pager_description));

		ViewPager pager = (ViewPager) photo.findViewById(R.id.photo_pager);
		pager.setCurrentItem(1);
		idleUntil("the second page", () -> "2/3".equals(text(root, R.id.photo_pager_index)));
		assertEquals("渔船归港\n来源:无锡日报\t\t作者:小王", text(root, R.id.photo_pager_description));

		photo.findViewById(R.id.zan_layout).performClick();
		// One tap raises the count from 6 to 7 immediately, and the single request carries the
		// gallery id 31.
		assertEquals("7", zan.getText().toString());
		idleUntil("the zan", () -> backend.requests("/news_zan_create.php").size() == 1);
		assertEquals("31", backend.requests("/news_zan_create.php").get(0).query.get("id"));

		// A long press offers to save the page's picture, which is downloaded to the files folder.
		// The saved picture is the shown page's, whichever page view is pressed.
		View page = pager.getChildAt(0);
		page.findViewById(R.id.photo_pager_img).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("保存到相册", dialog.getListView().getAdapter().getItem(0));
		// The picture URL names another host, so it is routed to the backend before the download
		// is chosen.
		routeOtherHostsToBackend();
		String url = "http://pics.example/pics/p2.jpg";
		// The file is named by the md5 of the picture URL plus .png inside Variable.FILE_PATH.
		File saved = new File(Variable.FILE_PATH, Util.md5(url) + ".png");
		// The files folder outlives a test in this JVM: start without an earlier copy.
		saved.delete();
		shadowOf(dialog).clickOnItem(0);
		// Both a non-empty file and a toast are awaited, since the toast reports where the picture
		// went.
		idleUntil("the saved picture", () -> saved.length() > 0 && ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片已保存到"));
		photo.findViewById(R.id.share_layout).performClick();
		assertEquals(SharePlatsActivity.class.getName(), shadowOf(photo).getNextStartedActivity().getComponent().getClassName());
		List<IShare> plats = ShareUtils.getSharePlats(photo);
		// The favourite entry is the last of the share platforms.
		assertEquals("收藏", plats.get(plats.size() - 1).getName());
	}

	@Test
	public void aGalleryThatIsNotAListShowsTheNoDataPictureWithoutFooter() throws Exception {
		startBackend("read-vote/photo-not-array");
		PhotoDetailActivity photo = Robolectric.buildActivity(PhotoDetailActivity.class, new Intent().putExtra("id", "31")).setup().get();
		View noData = photo.findViewById(R.id.photo_detail_no_data_bg);
		idleUntil("the no-data picture", () -> noData.getVisibility() == View.VISIBLE);
		// The footer is gone whenever the no-data picture is shown.
		assertEquals(View.GONE, photo.findViewById(R.id.detail_footer).getVisibility());
	}
}
