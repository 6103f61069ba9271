/*
 * Opens the order info screen for order 502 and waits until the receiver's name arrives from
 * my_record_detail. It then checks the receiver fields and decodes the displayed QR image with
 * ZXing to confirm the encoded text. Finally, the share menu must open the edit form for the same
 * id, and the screen must be registered in ShakeRadiovisorFragment.activity_map, which
 * ShakeTestBase clears after each test.
 */
package com.zenbefen.android.wuxiwireless.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenbefen.android.wuxiwireless.R;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ShakeRadiovisorShowOrderInfoActivityTest extends ShakeTestBase {

	private static String text(ShakeRadiovisorShowOrderInfoActivity show, int id) {
		return ((TextView) show.findViewById(id)).getText().toString();
	}

	@Test
	public void theOrderShowsTheReceiverAndTheQrCodeAndIsEdited() throws Exception {
		startBackend("shake/order");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShakeRadiovisorShowOrderInfoActivity.class).putExtra("id", "502");
		ShakeRadiovisorShowOrderInfoActivity show = Robolectric.buildActivity(ShakeRadiovisorShowOrderInfoActivity.class, intent).setup().get();
		// A non-empty name is the signal that the order has loaded.
		runUntil("the order", () -> text(show, R.id.name_tv).length() > 0);
		assertEquals("502", lottery("my_record_detail").get(0).query.get("id"));
		assertEquals("王五", text(show, R.id.name_tv));
		assertEquals("13800000000", text(show, R.id.tel_tv));
		assertEquals("人民路1号", text(show, R.id.address_tv));

		ImageView qr = (ImageView) show.findViewById(R.id.image_iv);
		assertEquals(View.VISIBLE, qr.getVisibility());
		Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		// The bitmap's ARGB pixels are copied row by row, with the width as the stride, into the
		// array RGBLuminanceSource needs.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
		// PURE_BARCODE tells the reader the image holds only the code, so it decodes without
		// searching a larger picture.
		assertEquals("http://qr.example/502", new QRCodeReader().decode(binary, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());

		// MENU_SHARE is the item that opens the edit form here; a null second argument is accepted
		// on this path.
		show.onMenuClick(show.MENU_SHARE, null);
		assertEquals("502", started(show, ShakeRadiovisorEditOrderActivity.class).getStringExtra("id"));
		// assertSame requires that this exact instance is stored under the key
		// "ShowOrderInfoActivity", not merely an equal one.
		assertSame(show, ShakeRadiovisorFragment.activity_map.get("ShowOrderInfoActivity"));
	}
}
