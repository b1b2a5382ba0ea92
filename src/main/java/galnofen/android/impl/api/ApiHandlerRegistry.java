package galnofen.android.impl.api;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the handler of each API method; a later one for the same method replaces the earlier.
 */
public class ApiHandlerRegistry {
	private final ConcurrentHashMap<String, ApiHandler> handlers = new ConcurrentHashMap<String, ApiHandler>();

	public void registerApiHandler(ApiHandler handler) {
		handlers.put(handler.getApiMethod(), handler);
	}

	public ApiHandler getApiHandler(String method) {
		return handlers.get(method);
	}
}
