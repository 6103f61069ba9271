/*
 * Builds and posts the ongoing playback notification from a custom RemoteViews layout, and removes
 * it again. show reads the current program and name from SharedPreferenceService. It wires play,
 * pause and cancel buttons to BroadcastService through PendingIntents that carry a "play" extra,
 * and points the notification body at the live or on-demand detail screen. Each call rebuilds the
 * notification and posts it under the same id, replacing the previous one; remove cancels that id.
 */
package com.zenbefen.android.wuxiwireless.live;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.zenbefen.android.library.basewx.file.SharedPreferenceService;
import com.zenbefen.android.library.basewx.utils.LogUtil;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.vod.VodBCDetailActivity;

public class RadioNotification {
	private SharedPreferenceService mSharedPreferenceService;
	private Notification mNotification;
	private NotificationManager mNotificationManager;
	private RemoteViews mRemoteView;

	/**
	 * Shared by show and remove, so this class keeps at most one such notification posted.
	 */
	private static final int NOTIFICATION_ID = 1;

	public RadioNotification(Context context) {
		this.mSharedPreferenceService = SharedPreferenceService
				.getInstance(context);
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * mPlayingState 0 shows the pause button and 1 shows the play button; other values set neither
	 * button's visibility or action. Below API 11 nothing is posted.
	 */
	public void show(Context context, int mPlayingState) {
		if (Build.VERSION.SDK_INT >= 11) {
			mRemoteView = new RemoteViews(context.getPackageName(),
					R.layout.radio_notification_layout);
			// Title and description are set only when the stored values are non-empty; otherwise
			// the layout's own text stays.
			if (!TextUtils.isEmpty(mSharedPreferenceService.get(
					"play_program", ""))) {
				LogUtil.d("play_program:   "
						+ mSharedPreferenceService.get("play_program", ""));
				mRemoteView.setTextViewText(R.id.notify_title,
						mSharedPreferenceService.get("play_program", ""));
			}
			if (!TextUtils
					.isEmpty(mSharedPreferenceService.get("play_name", ""))) {
				LogUtil.d("play_name:   "
						+ mSharedPreferenceService.get("play_name", ""));
				mRemoteView.setTextViewText(R.id.notify_desc,
						mSharedPreferenceService.get("play_name", ""));
			}
			if (mPlayingState == 0) {
				Intent mPauseIntent = new Intent(context,
						BroadcastService.class);
				mPauseIntent.putExtra("play", "pause");
				// Request codes differ (1 pause, 0 play, 2 stop) because PendingIntents for the
				// same service that differ only in extras count as equal, and FLAG_UPDATE_CURRENT
				// would overwrite the earlier extras.
				PendingIntent mPausePendingIntent = PendingIntent.getService(
						context, 1, mPauseIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				mRemoteView.setViewVisibility(R.id.notify_play, View.GONE);
				mRemoteView.setViewVisibility(R.id.notify_pause, View.VISIBLE);
				mRemoteView.setOnClickPendingIntent(R.id.notify_pause,
						mPausePendingIntent);
			}
			if (mPlayingState == 1) {
				Intent mPlayIntent = new Intent(context, BroadcastService.class);
				mPlayIntent.putExtra("play", "playing");
				PendingIntent mPlayPendingIntent = PendingIntent.getService(
						context, 0, mPlayIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				mRemoteView.setViewVisibility(R.id.notify_play, View.VISIBLE);
				mRemoteView.setViewVisibility(R.id.notify_pause, View.GONE);
				mRemoteView.setOnClickPendingIntent(R.id.notify_play,
						mPlayPendingIntent);
			}

			Intent mCancelIntent = new Intent(context, BroadcastService.class);
			mCancelIntent.putExtra("play", "stop");
			PendingIntent mCancelPendingIntent = PendingIntent.getService(
					context, 2, mCancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mRemoteView.setOnClickPendingIntent(R.id.notify_cancel,
					mCancelPendingIntent);

			mNotification = new Notification();
			mNotification.icon = R.drawable.appicon;
			// The user cannot clear it and it is listed as ongoing; remove() cancels it.
			mNotification.flags = Notification.FLAG_NO_CLEAR
					| Notification.FLAG_ONGOING_EVENT;
			mNotification.contentView = mRemoteView;
			PendingIntent contentPendingIntent = null;
			// Opens the live detail screen only when a live id is stored and play_module is
			// "live"; otherwise it opens the VOD detail screen with the stored vod_play_id, which
			// may be empty.
			if (!TextUtils.isEmpty(mSharedPreferenceService
					.get("live_play_id", ""))
					&& mSharedPreferenceService.get("play_module", "").equals(
							"live")) {
				Intent intent = new Intent(context, LiveBCDetailActivity.class);
				intent.putExtra("id", mSharedPreferenceService.get(
						"live_play_id", ""));
				contentPendingIntent = PendingIntent.getActivity(context, 0,
						intent, PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				Intent intent = new Intent(context, VodBCDetailActivity.class);
				intent.putExtra("id", mSharedPreferenceService.get(
						"vod_play_id", ""));
				contentPendingIntent = PendingIntent.getActivity(context, 0,
						intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}

			mNotification.contentIntent = contentPendingIntent;
			mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		}
	}

	/**
	 * Cancels the notification posted by show; it does nothing if none is showing.
	 */
	public void remove() {
		mNotificationManager.cancel(NOTIFICATION_ID);
	}
}
