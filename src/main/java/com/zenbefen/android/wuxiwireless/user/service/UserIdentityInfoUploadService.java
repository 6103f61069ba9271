/*
 * Uploads the identity photos named in the start intent to the given address on a worker thread
 * and reports the outcome to the rest of the app. onStartCommand stores the paths and address in
 * fields and starts a thread that runs sendData, which builds the request map and hands three
 * callbacks to DataRequestUtil. The callbacks never touch the UI themselves; they post numbered
 * Messages to the handler, which shows toasts, broadcasts start, update, success or fail states
 * under one action, and stops the service on a final result.
 */
package com.zenbefen.android.wuxiwireless.user.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.zenbefen.android.library.basewx.component.CustomToast;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户身份信息上传service
 * 
 */

@SuppressLint("HandlerLeak")
public class UserIdentityInfoUploadService extends Service implements Runnable {

	/**
	 * Endpoint read from the start intent; an empty value makes sendData report failure through
	 * the handler without sending anything.
	 */
	private String uploadUrl;
	/**
	 * Photo file paths from the start intent, replaced on each start command.
	 */
	private List<String> picUrlList = new ArrayList<String>();
	/**
	 * Last progress value that was broadcast; the handler only moves it forward in steps of five.
	 */
	private int currentCount = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		// Broadcast once when the service is created, before any start command delivers the
		// photos.
		sendBroad("start");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A restart after the process was killed has no intent and nothing to upload.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		picUrlList = intent.getStringArrayListExtra("picUrlList");

		uploadUrl = intent.getStringExtra("uploadUrl");

		// The upload runs on a new thread so onStartCommand returns at once; another start command
		// starts another thread that reads the same fields.
		new Thread(this).start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void run() {
		sendData();
	}

	/**
	 * Both overloads use the same action string, so one receiver registered for it gets the start,
	 * update, success and fail states.
	 */
	private void sendBroad(String state) {
		Intent upload_intent = new Intent();
		upload_intent.setAction("UserIdentityVerification_Updata");
		upload_intent.putExtra("upload_state", state);
		sendBroadcast(upload_intent);
	}

	private void sendBroad(String state, int progress) {
		Intent upload_intent = new Intent();
		upload_intent.setAction("UserIdentityVerification_Updata");
		upload_intent.putExtra("upload_state", state);
		upload_intent.putExtra("progress", progress);
		sendBroadcast(upload_intent);
	}

	private void sendData() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Every non-empty path is stored under the same key, so the map ends up holding only the
		// file of the last non-empty path; empty paths are skipped.
		for (int i = 0; i < picUrlList.size(); i++) {
			String photoPath = picUrlList.get(i);
			if (!TextUtils.isEmpty(photoPath)) {
				map.put("real_name_certificate", new File(photoPath));
			}
		}

		// Checked after the map is built; an empty address posts what 3, which toasts the text and
		// broadcasts fail.
		if (TextUtils.isEmpty(uploadUrl)) {
			Message message = new Message();
			message.what = 3;
			message.obj = "无效地址";
			handler.sendMessage(message);
			return;
		}
		// Message codes used by the callbacks: 0 success with text, 1 failure, 2 progress in arg1,
		// 3 failure with text.
		DataRequestUtil.getInstance(this).postWithProgress(uploadUrl,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String response) {
						// A response containing ErrorText is handled before notice; its parsed
						// value becomes the failure toast, and unparseable JSON falls back to what
						// 1.
						if (!TextUtils.isEmpty(response)
								&& response.contains("ErrorText")) {
							try {
								JSONObject jObj = new JSONObject(response);
								String error = JsonUtil.parseJsonBykey(jObj,
										"ErrorText");
								Message message = new Message();
								message.obj = error;
								message.what = 3;
								handler.sendMessage(message);
							} catch (JSONException e) {
								handler.sendEmptyMessage(1);
							}
						} else if (!TextUtils.isEmpty(response)
								&& response.contains("notice")) {
							try {
								String showText = "上传成功";

								JSONObject jObj = new JSONObject(response);
								String notice = JsonUtil.parseJsonBykey(jObj,
										"notice");
								String copywriting_credit = JsonUtil
										.parseJsonBykey(jObj,
												"copywriting_credit");

								// Example: notice "A" and copywriting_credit "B" give "A，B"; with
								// no notice the default success text is followed by "，B".
								if (!TextUtils.isEmpty(notice)) {
									showText = notice;
								}
								if (!TextUtils.isEmpty(copywriting_credit)) {
									showText += "，" + copywriting_credit;
								}

								Message message = new Message();
								message.obj = showText;
								message.what = 0;
								handler.sendMessage(message);
							} catch (JSONException e) {
								handler.sendEmptyMessage(1);
							}
						} else {
							Message message = new Message();
							message.obj = "上传成功";
							message.what = 0;
							handler.sendMessage(message);
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String response) {
						handler.sendEmptyMessage(1);
					}
				}, new DataRequestUtil.ProgressResponseListener() {

					@Override
					public void progressResponse(final int progress) {
						Message message1 = new Message();
						message1.what = 2;
						message1.arg1 = progress;
						handler.sendMessage(message1);
					}
				}, map);
	}

	/**
	 * Created in a field initializer on the thread that constructs the service, so messages are
	 * handled on that thread's Looper rather than on the upload thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				CustomToast.showToast(getApplicationContext(), (String) msg.obj,
						102);
				sendBroad("success");
				stopSelf();
				break;
			case 1:
				CustomToast.showToast(getApplicationContext(), (String) msg.obj,
						101);
				sendBroad("fail");
				stopSelf();
				break;
			case 2:
				// Only a value exactly five above the last broadcast one is sent: from 0, progress
				// 5 is broadcast and stored, 7 is ignored, 10 is broadcast next.
				if (msg.arg1 == currentCount + 5) {
					currentCount = msg.arg1;
					sendBroad("update", msg.arg1);
				}
				break;
			case 3:
				CustomToast.showToast(getApplicationContext(), (String) msg.obj,
						0);
				sendBroad("fail");
				stopSelf();
				break;
			}
		};
	};
}
