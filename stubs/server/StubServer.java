/*
 * Stand-in for the app's backend, which we don't have: a small working server (the JDK's HTTP server
 * and Gson) that answers the paths of com.cyrotec.bean.HttpUrls under /http, computed from the data
 * in stubs/server/data.json, which it keeps in memory. Tests start it in their own JVM; on its own:
 * java server.StubServer [port] [data file].
 */
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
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
import java.util.concurrent.Executors;

public class StubServer {

	public static final String DATA_FILE = "stubs/server/data.json";
	static final String PHOTO_DIR = "stubs/server/photo";

	/** One request: its path below /http and its query and form parameters together. */
	public static class Request {
		public final String path;
		public final Map<String, String> params;

		Request(String path, Map<String, String> params) {
			this.path = path;
			this.params = params;
		}

		public String get(String name) {
			return params.get(name);
		}
	}

	/** Answers one path: a String or byte[] is sent as it is, anything else as JSON. */
	public interface Api {
		Object answer(Request request) throws Exception;
	}

	private final HttpServer http;
	private final Map<String, Api> apis = new HashMap<String, Api>();
	private final Gson gson = new Gson();
	private final String dataFile;
	/** The data as it stands; the Apis read it on each request. */
	public volatile Data data;

	private StubServer(int port, String dataFile) throws IOException {
		this.dataFile = dataFile;
		data = Data.load(dataFile);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/http/", this::handle);
		http.createContext("/photo/", this::photo);
		new UserApi(this);
		new ParkApi(this);
		new NoticeApi(this);
		new VersionApi(this);
		new AccountApi(this);
		new CartApi(this);
		new OrderApi(this);
		new CustomerApi(this);
		new IncomeApi(this);
	}

	/** Starts a server with the data file's contents on this port (0: any free port). */
	public static StubServer start(int port, String dataFile) throws IOException {
		StubServer server = new StubServer(port, dataFile);
		server.http.start();
		return server;
	}

	/** Goes back to the data file's contents. */
	public void reset() throws IOException {
		Data fresh = Data.load(dataFile);
		synchronized (this) {
			data = fresh;
		}
	}

	public void stop() {
		http.stop(0);
	}

	/** This server's address, for the app's HttpUrls.BASE_URL setting. */
	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/http";
	}

	/** Where the users' photos are, for the app's HttpUrls.USER_PHOTO setting. */
	public String photoUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/photo/";
	}

	void register(String path, Api api) {
		apis.put(path, api);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/http".length());
		Api api = apis.get(path);
		int status = 200;
		byte[] body;
		try {
			if (api == null) {
				status = 404;
				body = ("no such path: " + path).getBytes(StandardCharsets.UTF_8);
			} else {
				Map<String, String> params = new HashMap<String, String>();
				parse(exchange.getRequestURI().getRawQuery(), params);
				parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
				Object answer;
				synchronized (this) {
					answer = api.answer(new Request(path, params));
				}
				body = answer instanceof byte[] ? (byte[]) answer
						: (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Serves the files of stubs/server/photo. */
	private void photo(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/photo/".length());
		java.io.File file = new java.io.File(PHOTO_DIR, name);
		byte[] body = file.isFile() && !name.contains("/") ? Files.readAllBytes(file.toPath()) : new byte[0];
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static void parse(String encoded, Map<String, String> params) {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	/** The common answer: {"result": result, "message": message}, to which an Api adds its fields. */
	static Map<String, Object> answer(int result, String message) {
		Map<String, Object> answer = new HashMap<String, Object>();
		answer.put("result", result);
		answer.put("message", message);
		return answer;
	}

	public static void main(String[] args) throws IOException {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? args[1] : DATA_FILE);
		System.out.println("stub server at " + server.baseUrl() + ", photos at " + server.photoUrl());
	}
}
