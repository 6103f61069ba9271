/*
 * Records microphone audio as AMR narrow-band into the file set by setSavePath for as long as the
 * button is pressed. A press creates and starts a MediaRecorder. Releasing stops it and reports
 * the path to the listener. A cancelled gesture stops it and deletes the file. mRecorder is the
 * state that the touch handler and the two helpers share: it is non-null only between a successful
 * start and the next stop.
 */
package com.zenbefen.android.wuxiwireless.submit;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.File;
import java.io.IOException;

/**
 * A button that records audio (AMR) to its save path while it is held down.
 */
public class RecordButton extends Button {
	/**
	 * Must be set before a press; while it is null a press records nothing and the listener is
	 * never called.
	 */
	private String mSavePath;
	/**
	 * Null whenever no recording is running; stopRecording uses that to tell whether there is
	 * anything to stop.
	 */
	private MediaRecorder mRecorder;
	private OnFinishedRecordListener mFinishedListener;

	public RecordButton(Context context) {
		super(context);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setSavePath(String path) {
		mSavePath = path;
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		mFinishedListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startRecording();
			break;
		case MotionEvent.ACTION_UP:
			// Releasing the button keeps the recording.
			if (stopRecording() && mFinishedListener != null) {
				mFinishedListener.onFinishedRecord(mSavePath);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled touch drops what was recorded.
			if (stopRecording()) {
				new File(mSavePath).delete();
			}
			break;
		}
		super.onTouchEvent(event);
		// Returning true keeps the rest of the touch stream coming after ACTION_DOWN, so the
		// matching UP or CANCEL reaches stopRecording.
		return true;
	}

	private void startRecording() {
		// With no path, mRecorder stays null and the later UP or CANCEL finds nothing to stop.
		if (mSavePath == null) {
			return;
		}
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(mSavePath);
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			e.printStackTrace();
			// Releasing here and nulling the field makes the matching UP return false from
			// stopRecording, so a failed start is never reported.
			mRecorder.release();
			mRecorder = null;
		}
	}

	/** Stops and releases the recorder; false when nothing was recorded. */
	private boolean stopRecording() {
		if (mRecorder == null) {
			return false;
		}
		boolean recorded = true;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stop() fails when the press was too short to record anything.
			recorded = false;
			new File(mSavePath).delete();
		}
		// Runs on both the success and failure paths, so every recorder that is started is
		// released exactly once.
		mRecorder.release();
		mRecorder = null;
		return recorded;
	}

	public interface OnFinishedRecordListener {
		public void onFinishedRecord(String audioPath);
	}
}
