package server.galnofen;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Galnofen game server, on 127.0.0.1:18081 (manifest galnofen.server_url).
 * <p>Request: one JSON object POSTed to "/": {"method", "params": {...}, "appId", "installId",
 * "via": {...}}. Reply (HTTP 200): {"method", "params": {...}} on success, {"method", "error":
 * {"code", "message"}} on failure (code "unknownMethod", "badParams" or "badRequest").</p>
 * <p>Each method is a {@link Method} in {@link #METHODS}; other parts add theirs with one line,
 * {@code GalnofenServer.METHODS.put("name", request -> ...)}, before or after start(). A message
 * given to {@link #deliver} waits in {@link #MESSAGES} under its installation id, and goes to that
 * installation as the "messages" array of its next reply. Every request is reported through
 * System.out and kept in {@link #REQUESTS}.</p>
 */
public class GalnofenServer {
	public static final int PORT = 18081;

	/**
	 * Gives a method's reply params for a request; an IllegalArgumentException is a bad-params error.
	 */
	public interface Method {
		JSONObject handle(JSONObject request) throws Exception;
	}

	public static final Map<String, Method> METHODS = new ConcurrentHashMap<String, Method>();
	public static final List<JSONObject> REQUESTS = new CopyOnWriteArrayList<JSONObject>();
	public static final Map<String, Queue<JSONObject>> MESSAGES = new ConcurrentHashMap<String, Queue<JSONObject>>();

	private static HttpServer server;

	static {
		METHODS.put("getEnvars", request -> new JSONObject(
				new String(Files.readAllBytes(Paths.get("stubs/server/data/galnofen/envars.json")), StandardCharsets.UTF_8)));
		METHODS.put("talk", GalnofenServer::talk);
		PushMethods.register();
		CouponMethods.register();
	}

	/**
	 * Echoes the "message" param, with the "via" block the request came with.
	 */
	private static JSONObject talk(JSONObject request) throws Exception {
		JSONObject params = request.getJSONObject("params");
		if (!(params.opt("message") instanceof String)) {
			throw new IllegalArgumentException("talk needs a string \"message\"");
		}
		return new JSONObject().put("echo", params.getString("message")).put("via", request.opt("via"));
	}

	public static void deliver(String installId, JSONObject message) {
		MESSAGES.computeIfAbsent(installId, id -> new ConcurrentLinkedQueue<JSONObject>()).add(message);
	}

	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot listen on port " + PORT, e);
		}
		server.createContext("/", GalnofenServer::serve);
		server.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "galnofen-server");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		System.out.println("[galnofen-server] " + body);
		String text;
		try {
			JSONObject reply = new JSONObject();
			JSONObject request;
			try {
				request = new JSONObject(body);
				request.getJSONObject("params");
			} catch (Exception e) {
				reply.put("error", error("badRequest", String.valueOf(e.getMessage())));
				request = null;
			}
			if (request != null) {
				REQUESTS.add(request);
				String name = request.optString("method");
				reply.put("method", name);
				Method method = METHODS.get(name);
				if (method == null) {
					reply.put("error", error("unknownMethod", "No method " + name));
				} else {
					try {
						reply.put("params", method.handle(request));
					} catch (IllegalArgumentException e) {
						reply.put("error", error("badParams", e.getMessage()));
					}
				}
			}
			JSONArray messages = new JSONArray();
			Queue<JSONObject> waiting = request == null ? null : MESSAGES.get(request.optString("installId"));
			for (JSONObject message; waiting != null && (message = waiting.poll()) != null;) {
				messages.put(message);
			}
			if (messages.length() > 0) {
				reply.put("messages", messages);
			}
			text = reply.toString();
		} catch (Exception e) {
			text = "{\"error\": {\"code\": \"serverError\", \"message\": " + JSONObject.quote(String.valueOf(e)) + "}}";
		}
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static JSONObject error(String code, String message) throws Exception {
		return new JSONObject().put("code", code).put("message", message);
	}
}
