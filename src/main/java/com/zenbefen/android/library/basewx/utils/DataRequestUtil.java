package com.zenbefen.android.library.basewx.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

public class DataRequestUtil {

	/**
	 * Connect timeout in milliseconds, used whenever a caller passes 0 as connTimeout.
	 */
	public static final int DEFAULT_TIMEOUT_MS = 30000;

	/**
	 * Holds one instance per Context. getInstance fills it and cancel removes the entry.
	 */
	private static HashMap<Context, DataRequestUtil> mDataRequestUtilMap = new HashMap<>();

	private Context mContext;

	/**
	 * Synchronized so that two threads asking for the same Context cannot create and store two
	 * different instances.
	 */
	public static synchronized DataRequestUtil getInstance(Context context) {
		DataRequestUtil util = mDataRequestUtilMap.get(context);
		if (util == null) {
			util = new DataRequestUtil(context);
			mDataRequestUtilMap.put(context, util);
		}

		return util;
	}

	public DataRequestUtil(Context context) {
		mContext = context;
	}

	/**
	 * Passes 0 as the timeout, which the overload below turns into DEFAULT_TIMEOUT_MS.
	 */
	public void request(String url, final SuccessResponseListener successResponseListener, final ErrorResponseListener errorResponseListener) {
		request(url, 0, successResponseListener, errorResponseListener);
	}

	public void request(String url, int connTimeout, final SuccessResponseListener successResponseListener, final ErrorResponseListener errorResponseListener) {
		if (TextUtils.isEmpty(url)) {
			if (errorResponseListener != null) {
				errorResponseListener.errorResponse("接口异常");
			}
		} else {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				url = ConvertUtils.convertChinese(url);

				// With connTimeout 0 the request uses 30000 ms; with 5000 it uses 5000. The tag is
				// mContext, which is what cancel matches on.
				OkHttpUtils.get().tag(mContext).url(url).headers(Util.getRequestHeader(mContext)).build().connTimeOut(connTimeout == 0 ? DEFAULT_TIMEOUT_MS : connTimeout).execute(new StringCallback() {
					@Override
					public void onResponse(String response) {
						if (successResponseListener != null) {
							successResponseListener.successResponse(response);
						}
					}

					@Override
					public void onError(Call call, Exception e) {
						if (errorResponseListener != null) {
							// Appending "" turns a null exception message into the text "null", so
							// the listener never receives a null string here.
							errorResponseListener.errorResponse(e.getMessage() + "");
						}
					}
				});
			} else {
				if (errorResponseListener != null) {
					errorResponseListener.errorResponse("接口异常");
				}
			}
		}
	}

	public void post(String url, final SuccessResponseListener successResponseListener, final ErrorResponseListener errorResponseListener, HashMap<String, Object> parameters) {
		post(url, 0, successResponseListener, errorResponseListener, parameters);
	}

	/**
	 * A plain POST is a postWithProgress call with no progress listener, so inProgress simply
	 * skips reporting.
	 */
	public void post(String url, int connTimeout, final SuccessResponseListener successResponseListener, final ErrorResponseListener errorResponseListener, HashMap<String, Object> parameters) {
		postWithProgress(url, connTimeout, successResponseListener, errorResponseListener, null, parameters);
	}

	public void postWithProgress(String url, final SuccessResponseListener successResponseListener, final ErrorResponseListener errorResponseListener, final ProgressResponseListener progressResponseListener, HashMap<String, Object> parameters) {
		postWithProgress(url, 0, successResponseListener, errorResponseListener, progressResponseListener, parameters);
	}

	public void postWithProgress(String url, int connTimeout, final SuccessResponseListener successResponseListener, final ErrorResponseListener errorResponseListener, final ProgressResponseListener progressResponseListener, HashMap<String, Object> parameters) {
		if (TextUtils.isEmpty(url)) {
			if (errorResponseListener != null) {
				errorResponseListener.errorResponse("接口异常");
			}
		} else {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				url = ConvertUtils.convertChinese(url);

				// Tagging the builder with mContext lets cancel(mContext) abort this upload.
				PostFormBuilder postFormBuilder = OkHttpUtils.post().tag(mContext);
				// Each value is mapped by type. A File becomes a file part named after the file, a
				// String is sent as is, and an Integer is sent through String.valueOf. An
				// ArrayList is expanded below, and values of any other type are left out of the
				// form.
				Set<Map.Entry<String, Object>> entries = parameters.entrySet();
				for (Map.Entry<String, Object> entry : entries) {
					if (entry.getValue() instanceof File) {
						File uploadfile = (File) entry.getValue();
						postFormBuilder.addFile(entry.getKey(), uploadfile.getName(), uploadfile);
					} else if (entry.getValue() instanceof String) {
						postFormBuilder.addParams(entry.getKey(), (String) entry.getValue());
					} else if (entry.getValue() instanceof Integer) {
						postFormBuilder.addParams(entry.getKey(), String.valueOf(entry.getValue()));
					} else if (entry.getValue() instanceof ArrayList) {
						ArrayList objectArrayList = (ArrayList) entry.getValue();
						// For example, key "imgs" holding a File and then the String "a" becomes a
						// file part imgs[0] and a field imgs[1]="a". Non-File items are cast to
						// String, and an empty list adds nothing.
						if (objectArrayList != null && objectArrayList.size() > 0) {
							// list items are sent as key[0], key[1], ...
							for (int i = 0; i < objectArrayList.size(); i++) {
								if (objectArrayList.get(i) instanceof File) {
									File uploadfile = (File) objectArrayList.get(i);
									postFormBuilder.addFile(entry.getKey() + "[" + i + "]", uploadfile.getName(), uploadfile);
								} else {
									postFormBuilder.addParams(entry.getKey() + "[" + i + "]", (String) objectArrayList.get(i));
								}
							}
						}
					}
				}

				postFormBuilder.url(url).headers(Util.getRequestHeader(mContext)).build().connTimeOut(connTimeout == 0 ? DEFAULT_TIMEOUT_MS : connTimeout).execute(new StringCallback() {
					@Override
					public void inProgress(float progress) {
						super.inProgress(progress);
						if (progressResponseListener != null) {
							// Scales the fraction to a whole percentage by truncation, so 0.456 is
							// reported as 45.
							progressResponseListener.progressResponse((int) (progress * 100));
						}
					}

					@Override
					public void onResponse(String response) {
						if (successResponseListener != null) {
							successResponseListener.successResponse(response);
						}
					}

					@Override
					public void onError(Call call, Exception e) {
						if (errorResponseListener != null) {
							errorResponseListener.errorResponse(e.getMessage() + "");
						}
					}
				});

			} else {
				if (errorResponseListener != null) {
					errorResponseListener.errorResponse("接口异常");
				}
			}
		}
	}

	/**
	 * Saves the body to fileName inside fileDir through FileCallBack. Unlike GET and POST, it sets
	 * no connect timeout and no tag, and it passes the exception message to the error listener
	 * unchanged.
	 */
	public void downLoad(String url, String fileDir, String fileName, final FileResponseListener fileResponseListener, final ErrorResponseListener errorResponseListener, final ProgressResponseListener progressResponseListener) {
		if (TextUtils.isEmpty(url)) {
			if (errorResponseListener != null) {
				errorResponseListener.errorResponse("接口异常");
			}
		} else {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				url = ConvertUtils.convertChinese(url);
				OkHttpUtils.get().url(url).headers(Util.getRequestHeader(mContext)).build().execute(new FileCallBack(fileDir, fileName) {
					@Override
					public void onResponse(File response) {
						if (fileResponseListener != null) {
							fileResponseListener.successResponse(response);
						}
					}

					@Override
					public void onError(Call call, Exception e) {
						if (errorResponseListener != null) {
							errorResponseListener.errorResponse(e.getMessage());
						}
					}

					@Override
					public void inProgress(float progress, long total) {
						// Calls the one-argument super.inProgress, then reports the same truncated
						// percentage as the POST path.
						super.inProgress(progress);
						if (progressResponseListener != null) {
							progressResponseListener.progressResponse((int) (progress * 100));
						}
					}
				});
			} else {
				if (errorResponseListener != null) {
					errorResponseListener.errorResponse("接口异常");
				}
			}
		}
	}

	/**
	 * Cancels every call tagged with this Context and removes its cached instance, so the next
	 * getInstance for it builds a new one.
	 */
	public void cancel(Context context) {
		OkHttpUtils.getInstance().cancelTag(context);
		mDataRequestUtilMap.remove(context);
	}

	public interface StartResponseListener {
		void startResponse();
	}

	/**
	 * Receives the response body as a string.
	 */
	public interface SuccessResponseListener {
		void successResponse(String response);
	}

	public interface ErrorResponseListener {
		void errorResponse(String error);
	}

	public interface FileResponseListener {
		void successResponse(File response);
	}

	/**
	 * Receives progress as a whole percentage, derived from the callback fraction times 100.
	 */
	public interface ProgressResponseListener {
		void progressResponse(int progress);
	}

}
