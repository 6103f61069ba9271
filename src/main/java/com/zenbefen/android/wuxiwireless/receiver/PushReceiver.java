/*
 * Turns an incoming push broadcast into a system notification. The payload is JSON read from the
 * "com.avos.avoscloud.Data" extra: "title" and "alert" fill the notification text, while
 * "module_id", "id" and "outlink" are copied onto an intent for JumpActivity, which starts when
 * the notification is tapped. Nothing is posted when the stored "is_receive_notify" preference is
 * false.
 */
package com.zenbefen.android.wuxiwireless.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.LogUtil;
import com.zenbefen.android.library.basewx.file.SharedPreferenceService;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.push.JumpActivity;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.log.d("intent = " + intent.getExtras());
        try {
            // The preference defaults to true, so a user who never changed the setting still gets
            // notifications.
            boolean isReceiveNotify = SharedPreferenceService.getInstance(context).get("is_receive_notify", true);
            if (!isReceiveNotify) {
                return;
            }
            // Malformed JSON throws JSONException, and the catch at the bottom swallows it, so
            // that push posts no notification.
            JSONObject json = new JSONObject(intent.getExtras().getString("com.avos.avoscloud.Data"));
            LogUtil.log.d("push json = " + json);

            // The app name is the fallback title. A payload with no "title", or with an empty one,
            // keeps it; {"title":"A"} shows "A".
            String title = AVOSCloud.applicationContext.getResources().getString(R.string.appname);
            if (json.has("title") && !Util.isEmpty(json.getString("title"))) {
                title = json.getString("title");
            }
            String alert = "";
            if (json.has("alert") && !Util.isEmpty(json.getString("alert"))) {
                alert = json.getString("alert");
            }

            Intent resultIntent = new Intent(AVOSCloud.applicationContext, JumpActivity.class);
            // Each extra is copied only when it is present and non-empty, so JumpActivity finds
            // the extra absent rather than set to an empty string.
            if (json.has("module_id") && !Util.isEmpty(json.getString("module_id"))) {
                resultIntent.putExtra("module_id", json.getString("module_id"));
            }
            if (json.has("id") && !Util.isEmpty(json.getString("id"))) {
                resultIntent.putExtra("id", json.getString("id"));
            }
            if (json.has("outlink") && !Util.isEmpty(json.getString("outlink"))) {
                resultIntent.putExtra("outlink", json.getString("outlink"));
            }
            // Every push uses request code 0 and the same target component. FLAG_UPDATE_CURRENT
            // therefore reuses one PendingIntent and replaces its extras with this push's values.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(AVOSCloud.applicationContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AVOSCloud.applicationContext)
                    .setSmallIcon(R.drawable.appicon)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setContentTitle(title)
                    .setContentText(alert)
                    .setTicker(alert)
                    .setAutoCancel(true);

            mBuilder.setContentIntent(resultPendingIntent);
            NotificationManager mNotificationManager = (NotificationManager) AVOSCloud.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id means a new push replaces the notification already shown instead of
            // adding a second one.
            mNotificationManager.notify(110, mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log.d("e = " + e);
        }
    }

}
