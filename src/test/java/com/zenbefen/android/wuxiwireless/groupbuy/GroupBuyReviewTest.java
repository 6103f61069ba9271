/*
 * Opens the review screen through GroupBuyApi.goPublishCommentDetail, picks a photo on the image
 * grid screen and posts the review as multipart, checking the body field by field. A second
 * backend folder answers with a rejection, so the error toast can be checked. Picked photos travel
 * through the static Bimp lists, which link the picker to the review screen and are cleared after
 * every test.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.zenbefen.android.wuxiwireless.groupbuy.util.GroupBuyApi;
import com.zenbefen.android.wuxiwireless.images.Bimp;
import com.zenbefen.android.wuxiwireless.images.ImageGroupBuyGridActivity;
import com.zenbefen.android.wuxiwireless.images.ImageItem;
import com.zenbefen.android.wuxiwireless.images.ImagesSelectionActivity;
import com.zenbefen.backend.StandInBackend;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class GroupBuyReviewTest extends GroupBuyOrderTestBase {

	@After
	public void noPicks() {
		// The Bimp lists are statics shared by the picker and the review screen; left filled, they
		// would add photos to the next test's post.
		Bimp.drr.clear();
		Bimp.tempSelectBitmap.clear();
	}

	/** The review screen as my orders open it. */
	private ActivityController<GroupBuyPublishCommentActivity> review() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		GroupBuyApi.goPublishCommentDetail(from, "GB1002", "坚果礼盒", "6");
		// The controller is returned rather than the activity, so the first test can pause and
		// resume the screen after the picker closes.
		return Robolectric.buildActivity(GroupBuyPublishCommentActivity.class, started(from, GroupBuyPublishCommentActivity.class)).setup();
	}

	private static void write(View root, String text) {
		((EditText) find(root, "publish_comment_content")).setText(text);
	}

	private static void star(View root, int n) {
		((ViewGroup) find(root, "publish_comment_merchant_star")).getChildAt(n - 1).performClick();
		idleFor(0);
	}

	@Test
	public void aReviewWithScoreTextAndAPickedPhotoIsPostedAndCloses() throws Exception {
		ActivityController<GroupBuyPublishCommentActivity> controller = review();
		Activity screen = controller.get();
		View root = screen.getWindow().getDecorView();
		assertEquals("坚果礼盒", text(root, "publish_comment_title"));
		tap(find(root, "publish_comment_commit"));
		// Committing with no text only toasts and sends nothing, so the later await's first
		// request is the real post.
		assertEquals("说点什么吧!", ShadowToast.getTextOfLatestToast());

		File photo = File.createTempFile("review", ".png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A real 4x4 PNG is written so the upload has a readable file with a name.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ImageItem item = new ImageItem();
		item.imageId = "1";
		item.imagePath = photo.getPath();
		item.thumbnailPath = photo.getPath();
		ArrayList<ImageItem> album = new ArrayList<ImageItem>();
		album.add(item);
		Activity picker = Robolectric.buildActivity(ImageGroupBuyGridActivity.class,
				new Intent().putExtra(ImagesSelectionActivity.EXTRA_IMAGE_LIST, album).putExtra("max_count", 9)).setup().get();
		GridView grid = (GridView) find(picker.getWindow().getDecorView(), "gridview");
		// The cell is built straight from the adapter, so it exists without a layout pass. The
		// photo is at position 1, not 0.
		View cell = grid.getAdapter().getView(1, null, grid);
		find(cell, "image").performClick();
		assertEquals("完成(1)", text(picker.getWindow().getDecorView(), "pics_groupbuy_done"));
		find(picker.getWindow().getDecorView(), "pics_groupbuy_done").performClick();
		assertTrue(picker.isFinishing());
		assertEquals(photo.getPath(), Bimp.drr.get(0));
		// Pausing and resuming makes the review screen read Bimp.drr again; its grid then has two
		// cells, the one photo and one other.
		controller.pause().resume();
		assertEquals(2, ((GridView) find(root, "publish_comment_gridView")).getAdapter().getCount());

		write(root, "很好吃");
		star(root, 4);
		assertEquals("4分  比较好", text(root, "publish_comment_rat_brife"));
		tap(find(root, "publish_comment_commit"));
		StandInBackend.Request post = await("/index.php", null, 1).get(0);
		assertEquals("groupbuy/commentlea_create.php", post.query.get("__hgActionType"));
		// The photo must go up as a multipart part named photos[0], carrying the temp file's name.
		assertTrue(post.body.contains("name=\"photos[0]\"; filename=\"" + photo.getName() + "\""));
		for (String[] field : new String[][] { { "content_id", "6" }, { "paramToken", "GB1002" }, { "score", "4" }, { "content", "很好吃" }, { "access_token", "tok" } }) {
			// Each text part passes with or without a Content-Length header. The length counts
			// UTF-8 bytes, so the three-character content counts 9.
			assertTrue(field[0], post.body.contains("name=\"" + field[0] + "\"\r\nContent-Length: " + field[1].getBytes("UTF-8").length + "\r\n\r\n" + field[1] + "\r\n")
					|| post.body.contains("name=\"" + field[0] + "\"\r\n\r\n" + field[1] + "\r\n"));
		}
		awaitToast("评价成功");
		assertTrue(screen.isFinishing());
		photo.delete();
	}

	@Test
	public void aRejectedReviewToastsTheReasonAndStays() throws Exception {
		// The base setup already started groupbuy-order, so that backend is stopped before the
		// rejecting folder starts in its place.
		backend.stop();
		startBackend("groupbuy-order-rejected");
		Activity screen = review().get();
		View root = screen.getWindow().getDecorView();
		write(root, "不错");
		star(root, 5);
		tap(find(root, "publish_comment_commit"));
		await("/index.php", null, 1);
		awaitToast("该订单已评价");
		// A rejected post shows the server's reason as a toast and leaves the screen open.
		assertFalse(screen.isFinishing());
	}
}
