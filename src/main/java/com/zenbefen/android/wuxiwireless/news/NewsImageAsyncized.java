/*
 * Downloads one news image on a background thread into a cache directory, naming the file by the
 * URL's md5, and reuses a non-empty existing file without touching the network. On the UI thread
 * it records the outcome in the shared map and calls the page script with the md5, so the page
 * shows the image or a reload prompt. It then calls DownLoadImageListener.doNext, which lets a
 * caller start the next download.
 */
package com.zenbefen.android.wuxiwireless.news;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;

import com.zenbefen.android.library.basewx.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class NewsImageAsyncized extends AsyncTask<String, Integer, String> {
	private Context mContext;
	private String path = null;
	private String imgSrcUrl = null;
	private WebView mWebView;
	private DownLoadImageListener mDownLoadImageListener;
	/**
	 * Shared with the caller: keyed by image URL, true after a successful load and false after a
	 * failure; written only in onPostExecute on the UI thread.
	 */
	private HashMap<String,Boolean> isSuccessLoadImageMap;

	public NewsImageAsyncized(Context context, String path, WebView mWebView, HashMap<String,Boolean> isSuccessLoadImageMap, DownLoadImageListener listener) {
		this.mContext = context;
		this.path = path;
		this.mWebView = mWebView;
		this.isSuccessLoadImageMap = isSuccessLoadImageMap;
		this.mDownLoadImageListener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		HttpURLConnection conn = null;
		FileOutputStream out1 = null;
		File file = null;
		// Only the first argument is used, so execute must be given the image URL.
		imgSrcUrl = params[0];

		Log.d("app_factory", "imgSrcUrl = " + imgSrcUrl);
		String fileName = imgSrcUrl;
		try {
			File pathFile = new File(path);
			if (!pathFile.exists()) {
				pathFile.mkdirs();
			}
			file = new File(path, Util.md5(fileName));
			if (!file.exists()) {
				file.createNewFile();
			} else {
				if (file.length() > 0) {
					return "Success";
				}
			}
			out1 = new FileOutputStream(file);
			URL url1 = new URL(imgSrcUrl);
			conn = (HttpURLConnection) url1.openConnection();
			// 设置超时间为60秒
			conn.setConnectTimeout(60 * 1000);
			conn.setRequestMethod("GET");

			// 得到输入流
			int cc = conn.getResponseCode();
			// A non-200 response writes nothing; the empty file is deleted and "Failure" returned
			// so the page offers a reload.
			if (cc == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = conn.getInputStream();

				float length = conn.getContentLength();
				byte[] buffer = new byte[2048];
				int len = 0;
				float count = 0;
				while ((len = inputStream.read(buffer)) != -1) {
					out1.write(buffer, 0, len);
					count += len;
					// Percentage of Content-Length read so far; for example 1024 of 4096 bytes
					// gives 25.
					publishProgress((int) (count / length * 100));
				}

			} else {
				file.delete();
				return "Failure";
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (file != null) {
				file.delete();
			}
			return "Failure";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (out1 != null) {
				try {
					out1.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return "Success";
	}

	@Override
	protected void onPostExecute(String result) {
		if (result.equals("Success")) {
			isSuccessLoadImageMap.put(imgSrcUrl, true);
			mWebView.loadUrl("javascript:showPic('" + Util.md5(imgSrcUrl) + "')");
		} else {
			isSuccessLoadImageMap.put(imgSrcUrl, false);
			mWebView.loadUrl("javascript:showReloadPic('" + Util.md5(imgSrcUrl) + "')");
		}
		// doNext runs after both success and failure, so a chain of downloads continues past a
		// broken image.
		if (mDownLoadImageListener != null) {
			mDownLoadImageListener.doNext();
		}

	};

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		
	}

	public interface DownLoadImageListener {
		void doNext();
	}
}
