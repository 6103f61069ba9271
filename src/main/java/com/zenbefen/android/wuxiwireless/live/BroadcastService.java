/*
 * One MediaPlayer lives for the whole service; each command changes mPrepared, mPlayWhenReady and
 * the static playing, and the outcome is reported three ways: a state broadcast, the saved
 * "broadcast_play" preference and RadioNotification. Preparing is asynchronous, so playback starts
 * in onPrepared unless a pause arrived first. A handler loop broadcasts progress every second and
 * a receiver takes seek requests for as long as the service exists.
 */
package com.zenbefen.android.wuxiwireless.live;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import com.zenbefen.android.library.basewx.file.SharedPreferenceService;

import java.io.IOException;

/**
 * Plays the radio and on-demand audio in the background. Each start carries a command in the
 * "play" extra: "play" (a new stream, in "url"), "playing" (resume), "pause" or "stop".
 */
public class BroadcastService extends Service {
	/** True while a stream is playing. */
	public static boolean playing = false;

	private static final String ACTION_PROGRESS = "com.zenbefen.android.wuxiwireless.progress";
	private static final String ACTION_STATE = "com.zenbefen.android.wuxiwireless.media.state";
	private static final String ACTION_COMPLETE = "com.zenbefen.android.wuxiwireless.complete";
	private static final String ACTION_SEEK = "com.zenbefen.android.wuxiwireless.seekBar";

	private MediaPlayer mPlayer;
	/**
	 * True only between onPrepared and the next reset, stop or error; duration, seek and pause
	 * calls are made only while it holds.
	 */
	private boolean mPrepared = false;
	/** False after a pause, so a stream that finishes loading then stays paused. */
	private boolean mPlayWhenReady = false;
	private SharedPreferenceService mSharedPreferenceService;
	private RadioNotification mRadioNotification;
	private Handler mHandler = new Handler();

	/** Reports the position once a second while playing. */
	private Runnable mProgressTask = new Runnable() {
		@Override
		public void run() {
			// The loop runs on the main thread and keeps rescheduling while paused or stopped;
			// only onDestroy ends it.
			if (mPrepared && mPlayer.isPlaying()) {
				Intent intent = new Intent(ACTION_PROGRESS);
				intent.putExtra("position", (long) mPlayer.getCurrentPosition());
				intent.putExtra("total", (long) mPlayer.getDuration());
				sendBroadcast(intent);
			}
			mHandler.postDelayed(this, 1000);
		}
	};

	/** Seeks to the 0-100 seek bar value sent by the detail screens. */
	private BroadcastReceiver mSeekReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int percent = intent.getIntExtra("seekBarPosition", 0);
			if (mPrepared && mPlayer.getDuration() > 0) {
				// Live streams report no positive duration and are not sought. The product is
				// taken in long, since 30,000,000 ms at 100 would overflow int; 240,000 ms at 25
				// seeks to 60,000.
				mPlayer.seekTo((int) ((long) mPlayer.getDuration() * percent / 100));
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mSharedPreferenceService = SharedPreferenceService.getInstance(this);
		mRadioNotification = new RadioNotification(this);
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				// Otherwise the prepared stream waits silently for a "playing" command to call
				// start.
				if (mPlayWhenReady) {
					start();
				}
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// finish broadcasts "stop" first, so receivers see the stop state before the
				// completion.
				finish();
				sendBroadcast(new Intent(ACTION_COMPLETE));
			}
		});
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Cleared first so finish skips stop() on a failed player; returning true marks
				// the error handled, so onCompletion is not called as well.
				mPrepared = false;
				finish();
				return true;
			}
		});
		registerReceiver(mSeekReceiver, new IntentFilter(ACTION_SEEK));
		mHandler.post(mProgressTask);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or an unknown command changes nothing.
		String command = intent == null ? null : intent.getStringExtra("play");
		if ("play".equals(command)) {
			mSharedPreferenceService.put("broadcast_play", "play");
			mPlayWhenReady = true;
			open(intent.getStringExtra("url"));
		} else if ("playing".equals(command)) {
			mSharedPreferenceService.put("broadcast_play", "playing");
			mPlayWhenReady = true;
			// Before preparation ends, the flag alone makes onPrepared start playback.
			if (mPrepared) {
				start();
			}
		} else if ("pause".equals(command)) {
			mSharedPreferenceService.put("broadcast_play", "pause");
			mPlayWhenReady = false;
			if (mPrepared && mPlayer.isPlaying()) {
				mPlayer.pause();
			}
			playing = false;
			sendState("pause");
			mRadioNotification.show(this, 1);
		} else if ("stop".equals(command)) {
			finish();
			// finish runs first so the stop state goes out before the service ends; onDestroy then
			// releases the player.
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	/** Starts loading a new stream; it plays once prepared. */
	private void open(String url) {
		mPrepared = false;
		playing = false;
		// reset returns the player to idle from any state, which setDataSource requires.
		mPlayer.reset();
		try {
			mPlayer.setDataSource(url);
			mPlayer.prepareAsync();
		} catch (IOException e) {
			// On a failed read the service reports stop and keeps running.
			e.printStackTrace();
			finish();
		}
	}

	private void start() {
		mPlayer.start();
		playing = true;
		sendState("playing");
		mRadioNotification.show(this, 0);
	}

	/** Stops playing: clears the saved state, tells the screens and removes the notification. */
	private void finish() {
		if (mPrepared) {
			mPlayer.stop();
			mPrepared = false;
		}
		playing = false;
		mSharedPreferenceService.put("broadcast_play", "");
		sendState("stop");
		mRadioNotification.remove();
	}

	private void sendState(String state) {
		Intent intent = new Intent(ACTION_STATE);
		intent.putExtra("state", state);
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		// Undoes the loop and receiver started in onCreate.
		mHandler.removeCallbacks(mProgressTask);
		unregisterReceiver(mSeekReceiver);
		mPlayer.release();
		mPrepared = false;
		playing = false;
		mRadioNotification.remove();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
