/*
 * Walks the picture picker from start to end. A ContentProvider registered under the MediaStore
 * authority supplies three pictures in two folders, and ImagesSelectionActivity lists the folders.
 * ImageGroupBuyGridActivity lists one folder's pictures after a camera tile, and
 * CustomCameraActivity adds a shot. Picks live in Bimp's static lists, which all three activities
 * share, so the @After method empties them. The test ends by checking that finishing the camera
 * moves the shot and the pick into Bimp.drr and closes every screen.
 */
package com.zenbefen.android.wuxiwireless.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.zenbefen.android.wuxiwireless.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImagesSelectionActivityTest {

	/**
	 * Paths under the test resources, used as the DATA column of the two Camera pictures; B is the
	 * path the pick must yield.
	 */
	public static final String A = "src/test/resources/backend/images/a.png", B = "src/test/resources/backend/images/b.png";

	/** The phone's pictures: a.png and b.png in the folder "Camera", one in "Download". */
	public static class Pictures extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The full column set in fixed order; each column the caller asks for is looked up
			// here by name.
			String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
					MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
			Object[][] rows = { { "1", "10", A, "Camera" }, { "2", "10", B, "Camera" },
					{ "3", "20", "/sdcard/Download/3.jpg", "Download" } };
			// The cursor is built with the caller's projection, so any column order the activity
			// asks for is answered. A column missing from columns gives indexOf -1, and the array
			// access throws.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Object[] row : rows) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					// For example, projection {DATA, _ID} turns the first row into {A, "1"}.
					values[i] = row[Arrays.asList(columns).indexOf(projection[i])];
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@After
	public void clearPicks() {
		Bimp.drr.clear();
		Bimp.cameradrr.clear();
		Bimp.tempSelectBitmap.clear();
	}

	@Test
	public void aPickAndAShotMoveIntoBimpDrrOnFinish() {
		// Registered before the activity is built, because the folders are already counted right
		// after setup.
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
		ImagesSelectionActivity albums = Robolectric.buildActivity(ImagesSelectionActivity.class).setup().get();
		GridView folders = (GridView) albums.findViewById(R.id.gridview);
		// Two folders: Camera, bucket 10 with two pictures, and Download, bucket 20 with one.
		assertEquals(2, folders.getAdapter().getCount());
		// Folders show last first: position 1 is "Camera".
		folders.performItemClick(folders.getChildAt(1), 1, 1);
		Intent openFolder = shadowOf(albums).getNextStartedActivity();

		ImageGroupBuyGridActivity grid = Robolectric.buildActivity(ImageGroupBuyGridActivity.class, openFolder).setup().get();
		GridView pictures = (GridView) grid.findViewById(R.id.gridview);
		// Three tiles: the camera tile plus the folder's two pictures.
		assertEquals(3, pictures.getAdapter().getCount());
		// Position 1 is the folder's last picture; position 0 is the camera.
		pictures.getChildAt(1).findViewById(R.id.image).performClick();
		// A pick goes into tempSelectBitmap first, not yet into drr.
		assertEquals(B, Bimp.tempSelectBitmap.get(0).imagePath);
		pictures.getChildAt(0).findViewById(R.id.image).performClick();
		Intent openCamera = shadowOf(grid).getNextStartedActivity();

		CustomCameraActivity camera = Robolectric.buildActivity(CustomCameraActivity.class, openCamera).setup().get();
		Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// A JPEG of a 40x30 bitmap is handed straight to the camera callback; the count of 2 is
		// the earlier pick plus this shot.
		camera.onPictureTaken(jpeg.toByteArray(), null);
		assertEquals("2", ((android.widget.TextView) camera.findViewById(R.id.camera_preview_pics_num)).getText().toString());
		camera.findViewById(R.id.camera_preview_finish_layout).performClick();

		assertEquals(2, Bimp.drr.size());
		// drr holds the shot first, as a file on disk, and then the picked B.
		assertTrue(new File(Bimp.drr.get(0)).isFile());
		assertEquals(Arrays.asList(B), Bimp.drr.subList(1, 2));
		// Finishing empties the temporary lists after moving their contents into drr.
		assertTrue(Bimp.tempSelectBitmap.isEmpty() && Bimp.cameradrr.isEmpty());
		assertTrue(camera.isFinishing() && grid.isFinishing() && albums.isFinishing());
	}
}
