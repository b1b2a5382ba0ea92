/*
 * Turns an API method and its params into one JSON request and posts it over HTTP on a single
 * background thread. The reply comes back on the main thread. execute builds the request on the
 * caller's thread and queues it. post turns any status other than 200 into an error reply, and
 * execute turns any exception into a "network" error, so each queued call produces one reply.
 * deliver routes the reply's pushed messages, then passes the reply to the ApiHandler registered
 * for the method.
 */
package galnofen.android.impl.api;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import galnofen.android.CallbackContext;
import galnofen.android.core.messages.MessageHandlerRegistry;
import galnofen.android.core.messages.MessageRouter;
import galnofen.android.impl.DefaultExtraApiHeader;
import galnofen.android.impl.GalnofenContext;
import galnofen.android.impl.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends each API call to the game server as one JSON request, off the main thread, and hands the
 * reply on the main thread to the handler registered for its method.
 * <p>Request (POSTed to the server URL): the extra header's fields, then "method", "params",
 * "appId" and "installId". Reply: {"params": {...}} on success, {"error": {"code", "message"}}
 * on failure, either with an optional "messages" array routed by "type".</p>
 */
public class ApiManager {
	private static final Logger LOGGER = new Logger(ApiManager.class);

	private final GalnofenContext galnofenContext;
	private final ApiHandlerRegistry apiHandlerRegistry;
	private final MessageHandlerRegistry messageHandlerRegistry;
	private final ExtraApiHeader extraApiHeader = new DefaultExtraApiHeader();
	/**
	 * There is only one daemon thread, so requests go out one at a time in the order execute
	 * queued them, and a slow call delays the ones behind it.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "galnofen-api");
			thread.setDaemon(true);
			return thread;
		}
	});

	public ApiManager(GalnofenContext galnofenContext, ApiHandlerRegistry apiHandlerRegistry,
			MessageHandlerRegistry messageHandlerRegistry) {
		this.galnofenContext = galnofenContext;
		this.apiHandlerRegistry = apiHandlerRegistry;
		this.messageHandlerRegistry = messageHandlerRegistry;
	}

	public void execute(String method, JSONObject params) {
		execute(method, params, null, null);
	}

	/**
	 * The cargo and callback context stay on the client and come back with the reply.
	 */
	public void execute(String method, JSONObject params, final JSONObject cargo, final CallbackContext callbackContext) {
		final Api api = new Api(method);
		final JSONObject request = extraApiHeader.getExtraApiHeader();
		try {
			request.put("method", method);
			request.put("params", params);
			request.put("appId", galnofenContext.getAppId());
			request.put("installId", galnofenContext.getDeviceId().getInstallId());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject reply;
				try {
					reply = post(request);
				} catch (Exception e) {
					LOGGER.w("API " + api.getMethod() + " failed", e);
					reply = error("network", String.valueOf(e));
				}
				final ApiPayload payload = new ApiPayload(reply, cargo, callbackContext);
				// Delivery goes through the main looper, so message routing and the API handler
				// both run on the main thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						deliver(api, payload);
					}
				});
			}
		});
	}

	private JSONObject post(JSONObject request) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(galnofenContext.getServerUrl()).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// The limits are ten seconds to connect and thirty to read; a timeout throws and
			// becomes a network error in execute.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			try {
				out.write(request.toString().getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
			int status = connection.getResponseCode();
			// Below 400 the body comes from the normal stream, otherwise from the error stream;
			// that stream can be null, and then the body stays empty.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				try {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1; ) {
						body.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
			}
			String text = body.toString(StandardCharsets.UTF_8.name());
			// Only 200 counts as success: a 503 with body "busy" becomes {"error": {"code":
			// "http503", "message": "busy"}}.
			if (status != HttpURLConnection.HTTP_OK) {
				return error("http" + status, text);
			}
			return new JSONObject(text);
		} finally {
			connection.disconnect();
		}
	}

	private static JSONObject error(String code, String message) {
		JSONObject error = new JSONObject();
		try {
			error.put("error", new JSONObject().put("code", code).put("message", message));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return error;
	}

	private void deliver(Api api, ApiPayload payload) {
		// Pushed messages are routed in array order before the API handler runs, and entries that
		// are not objects are skipped.
		JSONArray messages = payload.getPayload().optJSONArray("messages");
		if (messages != null) {
			for (int i = 0; i < messages.length(); i++) {
				JSONObject message = messages.optJSONObject(i);
				if (message != null) {
					MessageRouter.routeMessage(message, messageHandlerRegistry);
				}
			}
		}
		ApiHandler handler = apiHandlerRegistry.getApiHandler(api.getMethod());
		// Without a registered handler the reply is only logged, although its messages were
		// already routed.
		if (handler == null) {
			LOGGER.w("No handler for API " + api.getMethod());
		} else if (payload.getApiError() != null) {
			handler.handleFailure(api, payload);
		} else {
			handler.handleResponse(api, payload);
		}
	}
}
