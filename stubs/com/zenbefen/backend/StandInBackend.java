/*
 * Stand-in for the app's backend (the *.php API that Util.getUrl addresses): a small HTTP server on
 * 127.0.0.1 that answers each request with a file from the folder its caller names. The file is
 * chosen by the request's path ("/app.php" -> "app.php"), and where one path serves several actions,
 * by the path with its action parameters ("/x.php?c=news&a=list" -> "x.php_c_news_a_list"; an
 * "__hgActionType=g/y.php" adds "_hg_g_y.php"). Anything
 * else gets 404. It keeps no data and no logic of its own; it records what it was sent.
 */
package com.zenbefen.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInBackend {

	/** One request as it arrived. */
	public static class Request {
		public final String method;
		public final String path;
		public final Map<String, String> query;
		public final String body;

		Request(String method, String path, Map<String, String> query, String body) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.body = body;
		}
	}

	private final File folder;
	private final HttpServer server;
	private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

	public StandInBackend(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::answer);
	}

	public StandInBackend start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** What was sent so far, oldest first. */
	public List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<Request>(requests);
		}
	}

	/** The requests sent to one path, e.g. "/app.php". */
	public List<Request> requests(String path) {
		List<Request> list = new ArrayList<Request>();
		for (Request request : requests()) {
			if (request.path.equals(path)) {
				list.add(request);
			}
		}
		return list;
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		requests.add(new Request(exchange.getRequestMethod(), path, query, body));

		String name = path.substring(1);
		if (query.containsKey("c")) {
			name += "_c_" + query.get("c");
		}
		if (query.containsKey("a")) {
			name += "_a_" + query.get("a");
		}
		if (query.containsKey("__hgActionType")) {
			name += "_hg_" + query.get("__hgActionType").replace('/', '_');
		}
		File file = new File(folder, name);
		byte[] reply = !name.isEmpty() && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
		if (reply != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		}
		exchange.close();
	}

	private static Map<String, String> parse(String rawQuery) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (rawQuery == null) {
			return map;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(decode(key), decode(value));
		}
		return map;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
