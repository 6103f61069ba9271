/* Part of the okhttputils replacement: saves the reply body to destFileDir/destFileName, reporting inProgress(progress, total), and hands over the File. */
package com.zhy.http.okhttp.callback;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/** A callback that downloads to a file. */
public abstract class FileCallBack extends Callback<File> {
	private final String destFileDir;
	private final String destFileName;

	public FileCallBack(String destFileDir, String destFileName) {
		this.destFileDir = destFileDir;
		this.destFileName = destFileName;
	}

	@Override
	public File parseNetworkResponse(Response response) throws IOException {
		ResponseBody body = response.body();
		final long total = body.contentLength();
		File dir = new File(destFileDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, destFileName);
		InputStream in = body.byteStream();
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[2048];
			long sum = 0;
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				sum += len;
				// Progress is posted only when the reply's length is known and above zero, so an
				// unknown length (-1) reports none; okhttputils posts it after every chunk.
				if (total > 0) {
					final float progress = sum * 1.0f / total;
					OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
						@Override
						public void run() {
							inProgress(progress, total);
						}
					});
				}
			}
			out.flush();
		} finally {
			in.close();
			out.close();
		}
		return file;
	}
}
