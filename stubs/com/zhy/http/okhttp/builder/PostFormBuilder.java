/* Part of the okhttputils replacement: builds a form POST, multipart when files are added. */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** Builds a form POST request. */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final List<FileInput> files = new ArrayList<FileInput>();

	private static class FileInput {
		String name;
		String filename;
		File file;
	}

	public PostFormBuilder addParams(String key, String val) {
		params.put(key, val);
		return this;
	}

	public PostFormBuilder addFile(String name, String filename, File file) {
		FileInput input = new FileInput();
		input.name = name;
		input.filename = filename;
		input.file = file;
		files.add(input);
		return this;
	}

	@Override
	public RequestCall build() {
		RequestBody body;
		if (files.isEmpty()) {
			FormBody.Builder form = new FormBody.Builder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				form.add(param.getKey(), param.getValue());
			}
			body = form.build();
		} else {
			MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for (Map.Entry<String, String> param : params.entrySet()) {
				multipart.addFormDataPart(param.getKey(), param.getValue());
			}
			for (FileInput input : files) {
				String type = URLConnection.guessContentTypeFromName(input.filename);
				MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
				multipart.addFormDataPart(input.name, input.filename, RequestBody.create(mediaType, input.file));
			}
			body = multipart.build();
		}
		return new RequestCall(newRequestBuilder().post(body).build());
	}
}
