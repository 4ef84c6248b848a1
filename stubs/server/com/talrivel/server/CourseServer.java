package com.talrivel.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Replacement of the course server (compiled with the tests). One small HTTP server on the JDK's
 * com.sun.net.httpserver that answers the app's addresses from stubs/server/data.json: images, the CC
 * endpoint that serves a video's bytes, the live lists (by the clock, a page at a time), course
 * details and the answers of Courses.
 */
public class CourseServer {
	static final File DIR = new File("stubs/server");
	static final JSONObject DATA = read();
	static final int PAGE_SIZE = 2;
	private static final Set<String> failing = ConcurrentHashMap.newKeySet();
	private static final Map<String, String> answers = new ConcurrentHashMap<>();
	private static String host;

	/** Starts the server once per JVM on a free loopback port and points talrivel.host at it. */
	public static synchronized String start() throws IOException {
		if (host == null) {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", CourseServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "course-server");
				t.setDaemon(true);
				return t;
			}));
			server.start();
			host = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
			System.setProperty("talrivel.host", host);
		}
		return host;
	}

	/** The next request to this path gets an error answer (500). */
	public static void failNext(String path) {
		failing.add(path);
	}

	/** The next request to this path gets this body, as a server with other data would answer. */
	public static void answerNext(String path, String body) {
		answers.put(path, body);
	}

	private static JSONObject read() {
		try {
			return JSON.parseObject(new String(Files.readAllBytes(new File(DIR, "data.json").toPath()), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = params(exchange);
			String answer = answers.remove(path);
			if (failing.remove(path)) {
				send(exchange, 500, new byte[0]);
			} else if (answer != null) {
				send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/images/") || path.startsWith("/audio/")) {
				File file = new File(DIR, path.substring(1));
				send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
			} else if (path.equals("/cc/video")) {
				video(exchange, params.get("videoId"));
			} else if (path.startsWith("/app/live/")) {
				json(exchange, Lives.list(path.substring("/app/live/".length()), params));
			} else if (path.equals("/app/course/details")) {
				JSONObject course = Courses.details(params);
				json(exchange, course != null ? course : Lives.details(params));
			} else if (path.equals("/app/website/verify")) {
				json(exchange, Courses.switches());
			} else if (path.equals("/app/course/verify")) {
				json(exchange, Courses.verify(params));
			} else if (path.equals("/app/video/type")) {
				json(exchange, Courses.playType());
			} else if (path.equals("/app/collect/add") || path.equals("/app/collect/cancel")) {
				json(exchange, Courses.collect(params, path.endsWith("add")));
			} else if (path.equals("/app/study/record")) {
				json(exchange, Courses.studyRecord(params));
			} else if (path.equals("/app/course/discuss")) {
				json(exchange, Courses.comments(params));
			} else if (path.equals("/app/login")) {
				json(exchange, Courses.login(params));
			} else if (path.equals("/app/feedback")) {
				json(exchange, Courses.feedback(params));
			} else if (path.equals("/app/atlas") && Courses.atlas(params) != null) {
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
				send(exchange, 200, Courses.atlas(params).getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 404, new byte[0]);
			}
		} catch (RuntimeException e) {
			send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	/** The query string and a form body, as one map. */
	static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		String body;
		try (InputStream in = exchange.getRequestBody()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	static void json(HttpExchange exchange, Object answer) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(exchange, 200, JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
	}

	/** {success, message, entity} as the app reads it. */
	static JSONObject answer(boolean success, String message, JSONObject entity) {
		JSONObject answer = new JSONObject();
		answer.put("success", success);
		answer.put("message", message);
		answer.put("entity", entity);
		return answer;
	}

	static int intParam(Map<String, String> params, String name) {
		try {
			return Integer.parseInt(params.get(name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			exchange.getResponseBody().write(body);
		}
	}

	/** A video's bytes from the Range start, at a bounded rate like a remote download. */
	private static void video(HttpExchange exchange, String videoId) throws IOException {
		Long size = videoId == null ? null : DATA.getJSONObject("videos").getLong(videoId);
		if (size == null) {
			send(exchange, 404, new byte[0]);
			return;
		}
		long from = 0;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			from = Math.min(size, Long.parseLong(range.substring(6, range.indexOf('-'))));
		}
		exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
		exchange.sendResponseHeaders(from > 0 ? 206 : 200, size - from == 0 ? -1 : size - from);
		OutputStream out = exchange.getResponseBody();
		byte[] chunk = new byte[32 * 1024];
		try {
			for (long at = from; at < size; at += chunk.length) {
				int n = (int) Math.min(chunk.length, size - at);
				for (int i = 0; i < n; i++) {
					chunk[i] = (byte) ((at + i) % 251);
				}
				out.write(chunk, 0, n);
				out.flush();
				Thread.sleep(40);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
