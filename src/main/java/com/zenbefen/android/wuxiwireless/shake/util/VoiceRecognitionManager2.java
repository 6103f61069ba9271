/*
 * Runs a record-then-submit loop on one shared instance. init must come first, because it sets the
 * cache file and the main-thread handler. run resets the count and starts a round. Each round
 * records on a new thread, passes the print back to the main looper and posts it; a miss starts
 * another round. running is the only brake: stop, uninit and finish all clear it, and every stage
 * checks it, so a run reports to at most one handler.
 */
package com.zenbefen.android.wuxiwireless.shake.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;

/**
 * 声纹识别：录一段声音，算出声纹（每帧能量比上一帧高记1，否则记0，十六进制），以hash参数提交到识别地址；
 * 返回stream_code时把stream_code、stream_name交给成功handler，否则重录再提交，直到maxRequests次后交给失败handler
 */
public class VoiceRecognitionManager2 {
	private static final String TAG = "VoiceRecognitionManager";
	private static final int SAMPLE_RATE = 8000;
	/**
	 * 16000 samples at 8000 Hz; with frames of 800 samples, a round reads 20 frames.
	 */
	private static final int RECORD_SAMPLES = SAMPLE_RATE * 2;// 每次录2秒
	private static final int FRAME = SAMPLE_RATE / 10;// 每帧0.1秒

	private static VoiceRecognitionManager2 instance;

	private File recordFile;
	private Handler mainHandler;
	private volatile boolean running = false;
	private int requestCount;

	public static synchronized VoiceRecognitionManager2 get() {
		if (instance == null) {
			instance = new VoiceRecognitionManager2();
		}
		return instance;
	}

	public boolean init(Context context) {
		recordFile = new File(context.getCacheDir(), "voice_print.pcm");
		mainHandler = new Handler(Looper.getMainLooper());
		// Returns false when the device cannot record 8 kHz mono 16-bit PCM, so the caller can
		// skip recognition.
		return AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) > 0;
	}

	/**
	 * 开始识别
	 */
	public void run(final String url, final Handler ok, final Handler fail, final int maxRequests) {
		running = true;
		requestCount = 0;
		recordAndPost(url, ok, fail, maxRequests);
	}

	private void recordAndPost(final String url, final Handler ok, final Handler fail, final int maxRequests) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String print = record();
				// The print is handed to the main looper, so the request and everything after it
				// start from the main thread. If stop was called during recording, the posted step
				// does nothing.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (running) {
							post(print, url, ok, fail, maxRequests);
						}
					}
				});
			}
		}).start();
	}

	private void post(String print, final String url, final Handler ok, final Handler fail, final int maxRequests) {
		// A null print means recording failed; the run ends at once with a message to the fail
		// handler that carries no data.
		if (print == null) {
			finish(fail, null);
			return;
		}
		// The count rises before the request is sent. With maxRequests 3, the third miss ends the
		// run; even with maxRequests 0, one request is sent.
		requestCount++;
		OkHttpUtils.post().url(url).addParams("hash", print).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				next(url, ok, fail, maxRequests);
			}

			@Override
			public void onResponse(String response) {
				// If the run was stopped while the request was in flight, the reply is discarded.
				if (!running) {
					return;
				}
				try {
					JSONObject obj = new JSONObject(response);
					String stream_code = JsonUtil.parseJsonBykey(obj, "stream_code");
					if (!TextUtils.isEmpty(stream_code)) {
						Bundle data = new Bundle();
						data.putString("stream_code", stream_code);
						data.putString("stream_name", JsonUtil.parseJsonBykey(obj, "stream_name"));
						finish(ok, data);
						return;
					}
				} catch (Exception e) {
					// A reply that cannot be parsed counts as a miss and falls through to the next
					// round.
					Log.d(TAG, "no match: " + response);
				}
				next(url, ok, fail, maxRequests);
			}
		});
	}

	private void next(String url, Handler ok, Handler fail, int maxRequests) {
		if (!running) {
			return;
		}
		if (requestCount < maxRequests) {
			recordAndPost(url, ok, fail, maxRequests);
		} else {
			finish(fail, null);
		}
	}

	private void finish(Handler handler, Bundle data) {
		running = false;
		Message msg = handler.obtainMessage();
		if (data != null) {
			msg.setData(data);
		}
		handler.sendMessage(msg);
	}

	/**
	 * 录音并写入录音文件，返回声纹；录不到声音时返回null
	 */
	private String record() {
		// The buffer holds at least one frame of 16-bit samples (1600 bytes), even when the device
		// minimum is smaller.
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), FRAME * 2);
		AudioRecord recorder = null;
		FileOutputStream out = null;
		try {
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			recorder.startRecording();
			out = new FileOutputStream(recordFile);
			StringBuilder print = new StringBuilder();
			short[] frame = new short[FRAME];
			long lastEnergy = 0;
			int bits = 0;
			int bitCount = 0;
			// stop ends this loop early; the partial print is then dropped, because the posted
			// step finds running false.
			for (int read = 0; read < RECORD_SAMPLES && running; read += FRAME) {
				int n = recorder.read(frame, 0, FRAME);
				if (n <= 0) {
					return null;
				}
				// Each sample is written low byte first, so the file holds raw little-endian
				// 16-bit PCM.
				byte[] bytes = new byte[n * 2];
				long energy = 0;
				for (int i = 0; i < n; i++) {
					energy += Math.abs(frame[i]);
					bytes[i * 2] = (byte) frame[i];
					bytes[i * 2 + 1] = (byte) (frame[i] >> 8);
				}
				out.write(bytes);
				// Each frame gives one bit: 1 when its summed absolute amplitude is greater than
				// the previous frame's. The first frame is compared with 0, so any sound gives 1.
				bits = (bits << 1) | (energy > lastEnergy ? 1 : 0);
				lastEnergy = energy;
				if (++bitCount == 4) {
					// Four bits make one hex digit, so 20 frames give 5 digits; for example, bits
					// 1,0,1,1 append "b". Leftover bits fewer than four are not appended.
					print.append(Integer.toHexString(bits));
					bits = 0;
					bitCount = 0;
				}
			}
			return print.toString();
		} catch (Exception e) {
			Log.e(TAG, "record failed", e);
			return null;
		} finally {
			if (recorder != null) {
				try {
					recorder.stop();
				} catch (Exception e) {
					Log.d(TAG, "stop", e);
				}
				recorder.release();
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.d(TAG, "close", e);
				}
			}
		}
	}

	/**
	 * 停止识别
	 */
	public void stop() {
		running = false;
	}

	/**
	 * @param clearRecord true时删除录音文件
	 */
	public void uninit(boolean clearRecord) {
		running = false;
		if (clearRecord && recordFile != null) {
			recordFile.delete();
		}
	}
}
