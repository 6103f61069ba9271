/*
 * Tests push handling. PushReceiver turns a JSON payload in the data extra into notification 110,
 * whose content intent targets JumpActivity. JumpActivity then forwards by module_id, to
 * PhotoDetailActivity for a gallery or to MainActivity for a tab. push reads notification 110 back
 * from the shadow NotificationManager and gets null when none was posted. jump builds JumpActivity
 * from an intent and returns the activity it started next.
 */
package com.zenbefen.android.wuxiwireless.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zenbefen.android.library.basewx.file.SharedPreferenceService;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.MainActivity;
import com.zenbefen.android.wuxiwireless.photo.PhotoDetailActivity;
import com.zenbefen.android.wuxiwireless.receiver.PushReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends BackendTest {

	private final Context app = RuntimeEnvironment.getApplication();

	private Notification push(String data) {
		new PushReceiver().onReceive(app, new Intent().putExtra("com.avos.avoscloud.Data", data));
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(110);
	}

	private Intent jump(Intent intent) {
		JumpActivity jump = Robolectric.buildActivity(JumpActivity.class, intent).setup().get();
		return shadowOf(jump).getNextStartedActivity();
	}

	@Test
	public void aPushShowsNotification110WhichOpensTheContent() throws Exception {
		startBackend("main");
		Notification notification = push("{\"title\":\"新图集\",\"alert\":\"周末看展\",\"module_id\":\"tuji\",\"id\":\"5\"}");
		assertEquals("新图集", shadowOf(notification).getContentTitle().toString());
		assertEquals("周末看展", shadowOf(notification).getContentText().toString());
		// getSavedIntent gives the intent the notification's PendingIntent will fire.
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(JumpActivity.class.getName(), opens.getComponent().getClassName());

		Intent next = jump(opens);
		assertEquals(PhotoDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("5", next.getStringExtra("id"));
	}

	@Test
	public void aPushNamingATabOpensThatTab() throws Exception {
		startBackend("main");
		Intent next = jump(new Intent(app, JumpActivity.class).putExtra("module_id", "mine"));
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// JumpActivity passes the module_id on to MainActivity unchanged.
		assertEquals("mine", next.getStringExtra("module_id"));
	}

	@Test
	public void noPushIsShownWhenNotificationsAreOff() {
		// With is_receive_notify stored as false, the receiver posts nothing, so notification 110
		// is null.
		SharedPreferenceService.getInstance(app).put("is_receive_notify", false);
		assertNull(push("{\"alert\":\"周末看展\"}"));
	}
}
